/*
 * Sequence group whose getRecord marks the built record with model type 1, the value used here for
 * sequences.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSRecord;

/**
* <p><code>XmlSequence</code> represents an xml schema sequence record. 
*/
public class XmlSequence extends XmlGroup{

    public XmlSequence(XmlDataWorkspace ws, int min, int max, XmlModelItem... items) {
        super(ws, min, max, items);
    }

   @Override
   public NSRecord getRecord(){
      NSRecord r = super.getRecord();
      r.setModelType(1);
      return r;
    }

}
