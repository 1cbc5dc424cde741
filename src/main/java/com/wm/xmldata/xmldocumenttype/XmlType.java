package com.wm.xmldata.xmldocumenttype;

/**
* <b> An interface for defining types for XML.</b>
*/
public interface XmlType {
    
}
