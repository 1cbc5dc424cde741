/*
 * Represents a use of a named complex type as a record reference to its NSName, configured by the
 * workspace.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataTypeTag;

public class XmlComplexTypeRef implements XmlType{

  NSName ref;
  XmlDataWorkspace ws;
  
  public XmlComplexTypeRef(XmlDataWorkspace ws, XmlDataTypeTag type) {
    this.ws = ws;
    // The target NSName is resolved once, here, from the workspace folder at construction time.
    ref = XmlDocumentConverter.getTypeNSName(ws.getFolder(), type.getXmlNs(), type.getNcName());
  }
  
  public NSField getField() { 
    NSRecordRef rr = new NSRecordRef(ws.getNs(), "", ref, 0);
    ws.setProps(rr);
    return rr;
  }
}
