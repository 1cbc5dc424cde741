/*
 * Turns one attribute declaration into an attribute field named by the tag's local name, with its
 * namespace; global attributes also get a resolved NSName.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataAttributeTag;

public class XmlAttribute implements XmlAttributeItem  {

  XmlDataWorkspace ws;
  XmlDataAttributeTag name;  
  boolean req;
  boolean global;
  
  /**
   * Marks the attribute global and leaves req false; the simple type argument is not stored.
   */
  public XmlAttribute(XmlDataWorkspace ws, XmlDataAttributeTag aName, XmlSimpleType st) { 
    this.ws = ws;
    name = aName;
    global = true;
  }

  public XmlAttribute(XmlDataWorkspace ws, XmlDataAttributeTag atName, XmlSimpleType st, boolean required) { 
    this.ws = ws;
    name = atName;
    req = required;
  }

  public NSField getField() { 
    NSField field = new NSField(ws.getNs(), name.getNcName());
    ws.setProps(field);
    field.setAttribute(true);
    field.setRole((byte) 5);
    // Only local attributes that are not required are made optional; global ones keep the field's
    // default minimum.
    if (!req && !global)
      field.setMin(0);
    field.setXmlNamespaceFromString(name.getXmlNs());
    if (global) {
      NSName targetName = XmlDocumentConverter.getAttributeNSName(ws.getFolder(), name.getXmlNs(), name.getNcName());
      field.setNSName(targetName);
    }
    
    return field;
  }
}
