/*
 * Builds a field reference to a global attribute, resolving its NSName from the workspace folder,
 * the namespace and the local name; the reference field keeps the local name.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSFieldRef;
import com.wm.lang.ns.NSName;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataAttributeTag;

public class XmlAttributeRef implements XmlAttributeItem {

  XmlDataAttributeTag aName;
  boolean req;

  XmlDataWorkspace ws;

  public XmlAttributeRef(XmlDataWorkspace ws, XmlDataAttributeTag aNameRef, boolean required) { 
    aName = aNameRef; 
    req = required;
    this.ws = ws;
  }
  
  public NSField getField() { 
    NSName targetName = XmlDocumentConverter.getAttributeNSName(ws.getFolder(), aName.getXmlNs(), aName.getNcName());
    NSFieldRef fr = new NSFieldRef(ws.getNs(), aName.getNcName(), targetName, 0);
    fr.setRole((byte) 6);
    ws.setProps(fr);
    // Without required, the reference becomes optional through a minimum of 0.
    if (!req)
      fr.setMin(0);
    return  fr;
  }
}
