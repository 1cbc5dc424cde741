/*
 * Converts a complex type into a record whose layout depends on which of attributes and content
 * are present. With attributes, a model-type-6 record holds the attribute record and then an
 * optional body. Without them, simple content, group content and no content each get their own
 * shape. A type name, when given, finally sets the result's NSName, name and namespace.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataTypeTag;

public class XmlComplexType implements XmlType {
	
  XmlContent content;
  XmlDataTypeTag typeName;
  XmlDataWorkspace ws;
  XmlAttributeList aList;
  
  public XmlComplexType(XmlDataWorkspace ws, XmlContent content, XmlAttributeList list) {
    this(ws,null, content, list);
  }
  
  public XmlComplexType(XmlDataWorkspace ws, XmlDataTypeTag typeName, XmlContent content, XmlAttributeList list) {
    this.content = content;
    this.typeName = typeName;
    this.ws = ws;
    aList = list;
  }
  
  public NSField getField() {
  
    NSField result = null;
    
    // attributes
    if (aList != null) {
    
      //link to record
      NSRecord rec = new NSRecord(ws.getNs(), "",0);
    
      ws.setProps(rec);
      rec.setRole((byte) 3);
      
      rec.setModelType(6);
    
      //attributes
      NSRecord child = aList.getRecord();
      rec.addField(child);
    
      //content
      if (content == null) {
        // Content must be null, an XmlSimpleType or an XmlGroup; anything else fails the XmlGroup
        // cast below.
        result = rec;
      } else if (content instanceof XmlSimpleType) { 
        NSField body = new NSField(ws.getNs(),
        		"*simple");
        body.setRole((byte) 8);
        rec.addField(body);
        result = rec;
      } else if (content != null) { 
        child = ((XmlGroup)content).getRecord();
        child.setRole((byte) 7);
        rec.addField(child);
        result = rec;
      }
    } else if (content instanceof XmlSimpleType) { 
      
      //record
      NSRecord rec = new NSRecord(ws.getNs(), "", 0);
      ws.setProps(rec);
      rec.setRole((byte) 3);
      
      rec.setModelType(5);
      
      //field simple type
      NSField body = new NSField(ws.getNs(), "*simple");
      ws.setProps(body);
      body.setRole((byte) 8);
      rec.addField(body);
      
      result = rec; 
      
    } else if (content != null) {
    
      NSRecord rec = ((XmlGroup)content).getRecord();
      
      // A group occurring at most once is used directly as the type record. A sequence with max 3,
      // for example, is instead given role 7 and wrapped in a new model-type-1 record named after
      // the type.
      if (rec.getMax() <= 1)
        rec.setRole((byte) 3);
      else { 
      
        NSRecord child = rec;
        
        child.setRole((byte) 7);
        
        //complex type with content sequence
        rec = new NSRecord(ws.getNs(),
        		typeName == null ? "" : typeName.getNcName(), 0);
        
        XmlGroup.setProps(rec);
        rec.setRole((byte) 3);
        
        rec.setModelType(1);
    
        rec.addField(child);
      }
      result = rec;
    // empty type
    } else {
      // With no attributes and no content, the result is an empty model-type-4 record fixed at
      // exactly one occurrence.
      NSRecord rec = new NSRecord(ws.getNs(), "", 0);
      rec.setMax(1);
      rec.setMin(1);
      ws.setProps(rec);
      rec.setRole((byte) 3);
      rec.setModelType(4);
      result = rec;
    }
    
    //name
    if (typeName != null) {
      // Overrides the empty name set above with the type's local name.
      result.setNSName(XmlDocumentConverter.getTypeNSName(ws.getFolder(), typeName.getXmlNs(), typeName.getNcName()));
      result.setName(typeName.getNcName());
      result.setXmlNamespaceFromString(typeName.getXmlNs());
    }
    
    return result;
  }
}
