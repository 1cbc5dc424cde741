/*
 * Turns an element declaration into the NSField that represents it, choosing the shape by mode and
 * by the kind of type it was given. The three-argument constructor makes a GLOBAL element, which
 * XmlDataWorkspace.element stores in the namespace, and the constructor with occurrence limits
 * makes a LOCAL element that groups embed in their records. A global element that heads a
 * substitution group becomes a record holding the head and references to each registered member.
 * So XmlDataWorkspace.substitution must run, and each member must already be in the namespace,
 * before the head's getField is called.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSFieldRef;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.xmldata.XmlDataElementTag;

import java.util.HashSet;

/**
*  Represents an xml schema element construct, either a global element
*  or a local one with occurrence limits.
*/
public class XmlElement implements  XmlModelItem  {
     XmlDataElementTag name;
     XmlType dataModel;
     /**
      * GLOBAL or LOCAL, fixed by the constructor used; getField picks its branch from it.
      */
     int mode;
     /**
      * Only the LOCAL branch reads these; the global constructor leaves both at zero.
      */
     int minOccur,maxOccur;
     NSField item;
     XmlDataWorkspace ws;
     boolean useFieldRef;
     final static int GLOBAL = 1;
     final static int LOCAL = 2;
    
    public XmlElement(XmlDataWorkspace ws, XmlDataElementTag eTag, XmlType model) {
       this.mode = GLOBAL;
       this.name = eTag;
	   this.ws = ws;
	   this.dataModel = model;
    }    

    public XmlElement(XmlDataWorkspace ws, XmlDataElementTag eTag, XmlType model, int min, int max) {
       this.mode = LOCAL;
       this.name =  eTag;
       this.dataModel = model;
	   this.minOccur = min;
       this.maxOccur = max;
	   this.ws = ws;
    }

     /**
     * <p>
     * <b>Return an actual element field definition suitable for inserting into an 
     * NSRecord</b>
     * <p>
     *@return The NSField instance representing this element.
     */
    public NSField  getField() {
        if (mode == LOCAL) {
            // A missing or simple type gives a plain leaf field carrying the occurrence limits, so
            // min 0 and max 1 make an optional element.
            if(dataModel == null || dataModel instanceof XmlSimpleType){
                NSField f = new NSField(ws.getNs(), name.getNcName(), 1, 0);
                f.setMax(maxOccur);
	            f.setMin(minOccur);
                f.setRole((byte) 1);
                f.setXmlNamespaceFromString(name.getXmlNs());
                ws.setProps(f);
                return f;
            }  
            NSField f = null; 
            if(dataModel instanceof XmlComplexTypeRef) {
                NSName targetName = ((XmlComplexTypeRef)dataModel).ref;
                NSRecordRef rr = new NSRecordRef(ws.getNs(), name.getNcName(), targetName, 0);
                f = rr;
               ws.setProps(f);
            }  else if(dataModel instanceof XmlComplexType) {
                // An inline complex type's field is taken and given this element's name and
                // namespace.
                f = ((XmlComplexType)dataModel).getField();
                f.setName(name.getNcName());
                f.setXmlNamespaceFromString(name.getXmlNs()); 
                ws.setProps(f);                
            }
            f.setMax(maxOccur);
	        f.setMin(minOccur);
            f.setRole((byte) 1);
            return f; 
        }else if (mode != GLOBAL){
            throw new RuntimeException("chump");
        } 
        //
        // A global element definition
        NSField f = null;
        if(dataModel instanceof XmlSimpleType || dataModel == null) {
            f = new NSField(ws.getNs(), name.getNcName(), 1, 0);
            f.setRole((byte) 1);
            f.setXmlNamespaceFromString(name.getXmlNs());
            // Unlike the other branches, this field gets the fixed ##local## domains from XmlGroup
            // rather than the workspace uuid.
            XmlGroup.setProps(f);
            // Global fields carry the element NSName built from the workspace folder, namespace
            // and local name, the same name getElement looks up.
            f.setNSName(XmlDocumentConverter.getElementNSName(ws.getFolder(), name.getXmlNs(), name.getNcName()));
        } else if (dataModel instanceof XmlAnyType) {
            f = ((XmlAnyType)dataModel).getField();
            f.setRole((byte) 1);
            ws.setProps(f);
            f.setName(name.getNcName());
            f.setXmlNamespaceFromString(name.getXmlNs());
            f.setNSName(XmlDocumentConverter.getElementNSName(ws.getFolder(), name.getXmlNs(), name.getNcName())); 
        } else {//OK, we definitely have a record now
                if(dataModel instanceof XmlComplexTypeRef){
                    // we need to get ref complex type
                    NSField rr = ((XmlComplexTypeRef)dataModel).getField();
                    rr.setName(name.getNcName());
                    rr.setXmlNamespaceFromString(name.getXmlNs());
                    f = rr;
                    ws.setProps(f);
                }else if ( dataModel instanceof XmlComplexType){
                    f = ((XmlComplexType)dataModel).getField();
                    f.setName(name.getNcName());
                    f.setXmlNamespaceFromString(name.getXmlNs()); 
                     ws.setProps(f);                
                }
            // Every record built from a type reference or an inline complex type is marked
            // wrapped, so unless it heads a substitution group it is returned inside a wrapper
            // record below.
            f.setRole((byte) 1);
            ((NSRecord)f).setWrapped(true);
        }    
        // if this global element is the head of a substitution group
        // we need to create a choice record holding the head and its members
        HashSet<String> members = ws.subs.get(name.getPartialName());
        // Members come from XmlSubstitution, keyed by the head's partial name; an empty member set
        // is treated like no group.
        if(members != null && members.size() != 0){
            String xmlns = name.getXmlNs();
            // For local name test in namespace urn:a the record is named *substitution-test#urn:a;
            // with a null or empty namespace it is *substitution-test.
            NSRecord rec = new NSRecord(ws.getNs(), "*substitution-"+name.getNcName() + (xmlns != null && !xmlns.isEmpty()?"#" +xmlns:""), 0);
            rec.setRole((byte) 11);

            rec.setModelType(2);
            ws.setProps(rec);
            rec.setNSName(XmlDocumentConverter.getElementNSName(ws.getFolder(), xmlns, name.getNcName()));
            // add the head
            rec.addField(f);
            //
            for(String s: members){
                XmlDataElementTag t = XmlDataElementTag.createFromPath(s);
                NSName nn = XmlDocumentConverter.getElementNSName(ws.getFolder(), t.getXmlNs(), t.getNcName());
                NSNode n = ws.getNs().getNode(nn);
                // A member not yet in the namespace stops the build with a RuntimeException.
                if(n == null){
                    throw new RuntimeException("aint no thing");
                }
                // Members stored as records get a record reference and all others a field
                // reference; both kinds have empty names.
                if(n instanceof NSRecord){
                    NSRecordRef fr = new NSRecordRef(ws.getNs(), "", nn, 0);
                    fr.setRole((byte) 2);
                    ws.setProps(fr);
                    rec.addField(fr);
                }else{
                    NSFieldRef fr = new NSFieldRef(ws.getNs(), "", nn, 0);
                    fr.setRole((byte) 2);
                    ws.setProps(fr);
                    rec.addField(fr);
                }
            }
            return rec;
        }
       // if the record is wrapped, create a wrapper record and return that
       // instead of the record itself

       if( !( f instanceof NSRecord) ) 
           return f;
       // Non-record fields and records not marked wrapped return unchanged; a wrapped record goes
       // inside a wrapper that carries the element's name, namespace and NSName.
       NSRecord r = (NSRecord)f;
        if (!r.isWrapped())
           return r;
    NSRecord wrapper = new NSRecord(ws.getNs(), f.getNCName(), 0);
    wrapper.setRole((byte) 1);
    wrapper.setWrapper(true);
    wrapper.setXmlNamespaceFromString(name.getXmlNs());
    wrapper.addField(f);
    ws.setProps(wrapper);
    wrapper.setNSName(XmlDocumentConverter.getElementNSName(ws.getFolder(), name.getXmlNs(), name.getNcName()));
    return wrapper;
    }    
}
