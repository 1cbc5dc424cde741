/*
 * Builds the record for a sequence, choice or all from its items; subclasses call getRecord and
 * then set the model type.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

/**
* <b> A construct that groups the items that 
* can occur at its position in a schema. The actual structure presented 
* is a Record whose modelType tells sequence / choice / all 
*/
public abstract class XmlGroup implements  XmlModelItem, XmlContent  {
    int min;
    int max;
    XmlDataWorkspace ws;
    XmlModelItem[] items;

    protected XmlGroup(XmlDataWorkspace ws, int min, int max, XmlModelItem... items) {
        this.min = min;
        this.max = max;
        this.ws = ws;
        this.items = items;
    }

     protected NSRecord getRecord() {
        // The record is named *group and passes 1 as its third argument only when max exceeds 1,
        // so max 3 gives 1 and max 1 gives 0.
        NSRecord rec = new NSRecord(ws.getNs(), "*group", max>1 ? 1 : 0);
        rec.setMax(max);
        rec.setMin(min);
        for(XmlModelItem item: items) {          
            // Each item adds one field in order: elements and element refs add their field, nested
            // groups their record (built recursively), and any adds its field; any other item kind
            // throws.
            if (item instanceof XmlElement) {
                rec.addField(((XmlElement)item).getField());
            } else if (item instanceof XmlGroup) {
                rec.addField(((XmlGroup)item).getRecord());
            } else if (item instanceof XmlElementRef) {
                rec.addField(((XmlElementRef)item).getField());
            } else if (item instanceof XmlAny) {
                rec.addField(((XmlAny)item).getField());
            } else {
                throw new RuntimeException("chump");
            }
        }
        ws.setProps(rec);
        return rec;
    }

     /**
      * Static variant with fixed ##local## domains, used by XmlElement for global simple fields.
      */
     static void setProps(NSField f) {
        f.setDocTypeDomain("##local##" );
        f.setSchemaDomain("##local##");
        f.setXml(true);
        f.setNillable(false);
        if(f instanceof NSRecord) {
            ((NSRecord)f).setModifiable(false);
            ((NSRecord)f).setRecordType(2);
        }   
    }
}
