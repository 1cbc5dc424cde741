/*
 * Builds the same record as its group base and changes only the model type, to 2.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSRecord;

public class XmlChoice extends XmlGroup {
 public XmlChoice(XmlDataWorkspace ws, int min, int max, XmlModelItem... items) {
    super(ws, min, max,items);
  }
  
  public NSRecord getRecord() { 
    NSRecord r = super.getRecord();
    r.setModelType(2);
    return r;
  }
  
}
