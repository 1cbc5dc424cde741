/*
 * Builds the root record that wraps a single reference to a global element;
 * XmlDataWorkspace.wrapper stores it in the namespace.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataElementTag;

/**
* <b> Wrapper creator that builds a record holding a reference
* to a global element.</b>
*/
public class XmlWrapper  {
    XmlDataElementTag elementName;
    XmlDataWorkspace ws;
    boolean useFieldRef;

    public XmlWrapper(XmlDataWorkspace ws, XmlDataElementTag eName, boolean useFieldRef) {
       this.elementName = eName;
       this.ws = ws;
       this.useFieldRef = useFieldRef;
    }

    public NSRecord getRecord() {
    NSRecord rec = new NSRecord(ws.getNs(), "", 0);
    ws.setProps(rec);
    rec.setModelType(1);
    // The reference always occurs exactly once and is a field or a record reference depending on
    // useFieldRef.
    XmlElementRef eRef = new  XmlElementRef(ws, elementName, 1, 1, useFieldRef);
    rec.setRole((byte) 3);
    rec.addField(eRef.getField());
    // Named by the root NSName, so getWrapper finds it.
    rec.setNSName(XmlDocumentConverter.getRootNSName(ws.getFolder(), elementName.getXmlNs(), elementName.getNcName()));
    return rec;
    }
}
