package com.wm.xmldata.xmldocumenttype;

/**
* <p>This is the simple type container for xml schema. An element
* with a simple type is represented by a plain field.
*/
public class XmlSimpleType implements  XmlType, XmlContent  {
    /**
     * Holds only the workspace; a simple-type element is built as a plain field with no extra
     * settings from here.
     */
    XmlDataWorkspace ws;
    
    public XmlSimpleType(XmlDataWorkspace ws) {
        this.ws = ws;
    }
}
