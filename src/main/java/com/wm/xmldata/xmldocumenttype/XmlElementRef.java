package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSFieldRef;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataElementTag;

/**
*  Represents an xml schema element reference, for example &lt;xs:element ref='fg:test'/&gt;.
*  The reference points to the global element of the same name in the workspace folder.
*/
public class XmlElementRef implements  XmlModelItem  {
     XmlDataElementTag name;
     int minOccur,maxOccur;
     NSField item;
     XmlDataWorkspace ws;
     boolean useFieldRef; 
     public XmlElementRef(XmlDataWorkspace ws, XmlDataElementTag eTag, int min, int max, boolean useFieldRef) {
        this.minOccur = min;
        this.maxOccur = max;
	    this.ws = ws;
        this.name = eTag;
        this.useFieldRef = useFieldRef;
    }    
    
    /**
     * <p>
     * <b>Return an actual element field definition suitable for inserting into an 
     * NSRecord</b>
     * <p>
     *@return The NSField instance representing this element reference &lt;xs:element ref='fg:test'/&gt;.
     */
    public NSField getField() {
        // if useFieldRef is true this is a field reference,
        // otherwise a record reference to the global element
       NSName targetName = XmlDocumentConverter.getElementNSName(ws.getFolder(), name.getXmlNs(), name.getNcName());
        // Either way the target is the global element's node name in the current folder; nothing
        // here checks that it exists.
        if(useFieldRef){
            NSFieldRef fr = new NSFieldRef(ws.getNs(), name.getNcName(), targetName, 0);
            fr.setRole((byte) 2);
            fr.setMax(maxOccur);
            fr.setMin(minOccur);
            ws.setProps(fr);
            return fr;
        }
      NSRecordRef rr = new NSRecordRef(ws.getNs(), name.getNcName(), targetName, 0);
      rr.setRole((byte) 2);
      rr.setMax(maxOccur);
      rr.setMin(minOccur);
      ws.setProps(rr);
      return rr;
    }    
}
