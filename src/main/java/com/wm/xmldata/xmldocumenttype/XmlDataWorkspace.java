package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.util.text.UUID;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataElementTag;
import com.wm.xmldata.XmlDataException;
import com.wm.xmldata.XmlDataTypeTag;
import com.wm.xmldata.XmlNamespaceMap;

import java.util.HashMap;
import java.util.HashSet;

/**
* <p>
* <b>Represents a workspace for schema editing</b>
*/
public class XmlDataWorkspace {
    /**
     * Prefix for every node name this workspace builds or looks up; changing it after nodes are
     * stored means later lookups miss them.
     */
    String folder = "temp";
    /**
     * Domain id stamped on every field by setProps, so all fields built through one workspace
     * share it and fields from another workspace differ.
     */
    String uuid = UUID.generate();
    Namespace ns;
    public Namespace getNs() {
        return ns;
    }

    boolean readOnly;
    /**
     * Substitution groups keyed by the head's partial name; the value is the set of member partial
     * names, filled by XmlSubstitution.
     */
    HashMap<String, HashSet<String>> subs = new HashMap<String, HashSet<String>>();
    

   /**
    * * <b>Create a workspace given a namespace</b>
    */
    public XmlDataWorkspace(Namespace ns) {
        this.ns = ns;
    }

    /**
     * <b>Create a temporary workspace</b>
     */
    public XmlDataWorkspace() {
        // Temporary namespace, so nodes stored here never reach a caller-supplied namespace.
        this.ns = new XmlDataTempNamespace();
    }

    /**
     * <b>Create a workspace for a given namespace and set the read only property</b>
     */
    public XmlDataWorkspace(Namespace ns, boolean readOnly) {
        this.ns = ns;
        this.readOnly  = readOnly;
    }

    /**
     * <b>Convert the given xsd into this workspace using the supplied namespace declarations.
     * To specify them as a map use {@link XmlNamespaceMap}
     * </b>
     */
    public void convertSchema(String script, String namespaceDecls) {
        XmlDataSchemaConverter conv = new XmlDataSchemaConverter(this);
        conv.parseSchema(script,  namespaceDecls);
    }

    /**
     * <b>Convert the given xsd into this workspace. </b>
     */
    public void convertSchema(String script) {
        XmlDataSchemaConverter conv = new XmlDataSchemaConverter(this);
        conv.parseSchema(script, (String) null);
    }

    /**
     * <b>Convert the given xsd into this workspace given  namespace declarations in the supplied map</b>
     */
    public void convertSchema(String script, XmlNamespaceMap map) {
        XmlDataSchemaConverter conv = new XmlDataSchemaConverter(this);
        conv.parseSchema(script, map);
    }

    /**
     * <b>Create an XS:All element</b>
     */
    public XmlAll all(XmlModelItem... items) {
        return new XmlAll(this, items);
    }

    /**
     * <b>Create an XS:Any element</b>
     */
    public XmlAny any(int min, int max, String process, String... namespaces) {
        return new XmlAny(this, min, max, process, namespaces);
    }

    /**
     * <b>Create an XS:AnyType</b>
     */
    public XmlAnyType anyType() {
        return new XmlAnyType(this);
    }

    /**
     * <b>Create an XS:Attribute</b>
     */
    public XmlAttribute attribute(XmlDataAttributeTag aName) {
        // The attribute object is built even on a read-only workspace; only storing it in the
        // namespace is refused.
        XmlAttribute attr = new XmlAttribute(this, aName, null);
        // A null tag gives an attribute that is returned but never stored, and is allowed even
        // when read-only.
        if(aName != null) {
            if (readOnly) {
                throw new XmlDataException.ReadOnlyWorkspace();
            }
            // Stored under the name from getAttributeNSName, so getAttribute can find it later.
            ns.putNode(attr.getField());
        }
        return attr;
    }

    /**
     * <b>Create an XS:Attribute</b>
     */
    public XmlAttribute attribute(XmlDataAttributeTag aName, boolean required) {
        // This form never stores the attribute in the namespace and never checks readOnly.
        return new XmlAttribute(this, aName, null, required);
    }

    /**
     * <b>Create an XS:AttributeList</b>
     */
    public XmlAttributeList attributeList(XmlAttributeItem... attributes) {
        return new XmlAttributeList(this, attributes);
    }

    /**
     * <b>Create an XS:AttributeRef</b>
     */
    public XmlAttributeRef attributeRef(XmlDataAttributeTag aName, boolean required) {
        return new XmlAttributeRef(this, aName, required);
    }

    /**
     * <b>Create an XS:Choice</b>
     */
    public XmlChoice choice(XmlModelItem... items) {
        // Plain choice occurs exactly once (min 1, max 1).
        return new XmlChoice(this, 1, 1, items);
    }

    public XmlChoice choice(int min, int max, XmlModelItem... items) {
        return new XmlChoice(this, min, max, items);
    }

     /**
     * <b>Create an XS:ComplexType</b>
     */
    public XmlComplexType complexType(XmlContent model, XmlAttributeList aList) {
        return new XmlComplexType(this, model, aList);
    }   

    /**
     * <b>Create a named XS:ComplexType</b>
     */
    public XmlComplexType complexType(XmlDataTypeTag typeName, XmlContent content,  XmlAttributeList aList) {
        // Construction runs before the readOnly check, so a failure in the type's constructor
        // shows before ReadOnlyWorkspace does.
        XmlComplexType ct  = new XmlComplexType(this, typeName, content, aList);
        if (readOnly) {
            throw new XmlDataException.ReadOnlyWorkspace();
        }
        // Stored so complexTypeRef and getType can resolve it by name.
        ns.putNode(ct.getField());
        return ct;
    }

    /**
     * <b>Create an XS:ComplexTypeRef</b>
     */
    public XmlComplexTypeRef complexTypeRef(XmlDataTypeTag typeName) {
        return new XmlComplexTypeRef(this, typeName);
    }

     /**
     * <b>Create an XS:Element</b>
     */    
    public  XmlElement  element(XmlDataElementTag eTag, XmlType model) {
        // Global element: built in GLOBAL mode and stored, so element refs and substitution groups
        // can look it up.
        XmlElement e = new XmlElement(this, eTag, model);
        if (readOnly) {
            throw new XmlDataException.ReadOnlyWorkspace();
        }
        ns.putNode(e.getField());
        return e;
    }

    /**
     * <b>Create an XS:Element</b>
     */    
    public  XmlElement  element(XmlDataElementTag eTag, XmlType model, int min, int max) {
        // Local element with occurrence limits: never stored and never checks readOnly; it only
        // lives inside the group that holds it.
        XmlElement e = new XmlElement(this,  eTag, model, min, max);
        return e;
    }

    /**
     * <b>Create an XS:ElementRef</b>
     */    
    public  XmlElementRef  elementRef(XmlDataElementTag eTag, int min, int max, boolean useFieldRef) {
        XmlElementRef e = new XmlElementRef(this,  eTag, min, max, useFieldRef);
        return e;        
    }

   /**
     * <b>Get an NSField that corresponds to this attribute name. </b>
     */    
    public NSField getAttribute(XmlDataAttributeTag name) {        
        return (NSField)ns.getNode(getAttributeNSName(name));
    }

    /**
     * <b>Get the  NSName that corresponds to this attribute name. </b>
     */    
    public NSName getAttributeNSName(XmlDataAttributeTag name) {
        // Attribute, element, type and wrapper names all start with the current folder, so
        // setFolder affects every later lookup.
        return XmlDocumentConverter.getAttributeNSName(getFolder(), name.getXmlNs(), name.getNcName());
    }    

    /**
     * <b>Get an NSField that corresponds to this element name. </b>
     */    
    public NSField getElement(XmlDataElementTag name) {
        return (NSField)ns.getNode(getElementNSName(name));        
    }

   /**
     * <b>Get the  NSName that corresponds to this element name. </b>
     */   
     public NSName getElementNSName(XmlDataElementTag name) {        
        return XmlDocumentConverter.getElementNSName(getFolder(), name.getXmlNs(), name.getNcName());
    }    

     /**
     * <b>Get the wrapper that is defined for this element in this workspace </b>
     */   
   public NSField getWrapper(XmlDataElementTag name) {
       return (NSField)ns.getNode(getWrapperNSName(name));
    }

    /**
     * <b>Get the  NSName that corresponds to the wrapper name for this element. </b>
     */   
   public NSName getWrapperNSName(XmlDataElementTag name) {
        return XmlDocumentConverter.getRootNSName(getFolder(), name.getXmlNs(), name.getNcName());
    }   

    /**
     * <b>Get the folder used for the node names of this workspace. </b>
     */   
   public String getFolder() {
        return this.folder;
    }

    /**
     * <b>Get a node if you already know the full name. </b>
     */   
    public NSNode getNodeByFullName(String fullName) {
        // Expects a name already in full form including the folder; no folder is added here.
        return ns.getNode(NSName.create(fullName));
    }

    /**
     * <b>Get the type in the namespace that corresponds to the supplied tag.</b>
     */   
    public NSField getType(XmlDataTypeTag name) {
        return (NSField)ns.getNode(getTypeNSName(name));        
    }

    /**
     * <b>Get the  NSName that corresponds to this type. </b>
     */  
     public NSName getTypeNSName(XmlDataTypeTag name) {
        return XmlDocumentConverter.getTypeNSName(getFolder(), name.getXmlNs(), name.getNcName());
    }

    /**
     * <b>Create an XS:Sequence</b>
     */   
    public XmlSequence sequence(XmlModelItem... items) {
        // Plain sequence occurs exactly once (min 1, max 1).
        return new XmlSequence(this, 1, 1, items);
    }

    public XmlSequence sequence(int min, int max, XmlModelItem... items) {
        return new XmlSequence(this, min, max, items);
    }

    /**
     * <b>Set the folder used for the node names of this workspace</b>
     */ 
    public void setFolder(String name) {
        // Nodes stored under the old folder stay there and are not found through the get methods
        // afterwards.
        folder = name;
    }

    /**
     * <b>Create an XS:SimpleType</b>
     */  
    public XmlSimpleType simpleType() {
        return new XmlSimpleType(this);
    }

    /**
     * <b>Register a substitution group: the first tag is the head element,
     * the remaining tags are its members.</b>
     */  
    public XmlSubstitution substitution(XmlDataElementTag... tags) {
        // The first tag is the head; with no tags nothing is registered. Calling again for the
        // same head replaces its member set.
        return new XmlSubstitution(this, tags);
    }

    /**
     * <b>Create a wrapper record for the given element and store it in the namespace.</b>
     */  
   public  XmlWrapper  wrapper(XmlDataElementTag elementName, boolean useFieldRef) {
        XmlWrapper wrap = new XmlWrapper(this, elementName, useFieldRef);
         if (readOnly) {
            throw new XmlDataException.ReadOnlyWorkspace();
        }
        ns.putNode(wrap.getRecord());
         return wrap;
    }
   
   // marks the field as xml data belonging to this workspace's domain
   void setProps(NSField f) {
      // Both domains are set to this workspace's uuid, unlike XmlGroup.setProps, which uses a
      // fixed local domain.
      f.setDocTypeDomain( uuid);
      f.setSchemaDomain( uuid);
      f.setXml(true);
      f.setNillable(false);
      // Records become non-modifiable and get record type 2; plain fields keep their own settings.
      if(f instanceof NSRecord) {
          ((NSRecord)f).setModifiable(false);
          ((NSRecord)f).setRecordType(2);
      }   
  }     
}
