package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * The Schema interface is the base interface of a schema representation.
 * <br/>
 * The <i>Schema</i> is a collection utility which puts together the elements,
 * attributes, and types defined in an XML definition. The type instance
 * stored in a Schema object may be <i>null</i>.
 * 
 * @see com.wm.lang.ns.NSSchema
 */
public interface Schema extends ContentType
{
	/**
	 * Kind codes for schema components.
	 */
	static final int ELEMENT_DECL = 1;
	static final int ATTRIBUTE_DECL = 2;
	static final int TYPE_DEF = 3;
	static final int SIMPLE_TYPE_DEF = 4;
	static final int COMPLEX_TYPE_DEF = 5;
	
    /**
     * Return the target name space of the schema.
     *
     * @return a string that is the associated target namespace
     */
	public String getTargetNamespace();

    /**
     * Return the user-defined domain name of the schema.
     *
     * @return a string that is the associated domain name
     */
	public String getSchemaDomain();
	
	/**
	 * Return <i>true</i> if this Schema can validate XML Data nodes contained in xs:any nodes.
	 *
	 * @return true if this Schema can validate XML Data nodes contained in xs:any nodes
	 */
    public boolean isXmlData();
	
    /**
     * Returns true if this Schema contains an Attribute with the specified
     * name.
     *
     * @param  aName  the attribute name
     * @return true if this Schema contains an Attribute with the specified
     * name
     */
    public boolean containsAttribute(String aName);
	
    /**
     * Returns true if this Schema contains an Element with the specified
     * name.
     *
     * @param  aName  the element name
     * @return true if this Schema contains an Element with the specified
     * name
     */
    public boolean containsElement(String aName);

    /**
     * Returns true if this Schema contains a Type with the specified
     * name.
     *
     * @param  aName  the type name
     * @return true if this Schema contains a Type with the specified
     * name
     */
    public boolean containsType(String aName);
	
    /**
     * Returns true if this Schema contains a SimpleType with the specified
     * name.
     *
     * @param  aName  the SimpleType name
     * @return true if this Schema contains a SimpleType with the specified
     * name
     */
    public boolean containsSimpleType(String aName);
	
    /**
     * Returns true if this Schema contains a ComplexType with the specified
     * name.
     *
     * @param  aName  the ComplexType name
     * @return true if this Schema contains a ComplexType with the specified
     * name
     */
    public boolean containsComplexType(String aName);
  
    /**
     * Returns an enumeration of the attributes in this Schema.
     *
     * @return  an enumeration of the attributes
     */
    public Enumeration attributes();

    /**
     * Returns an enumeration of the elements in this Schema.
     *
     * @return  an enumeration of the elements
     */
    public Enumeration elements();

    /**
     * Returns an enumeration of the content types (either ComplexTypes or
     * SimpleTypes) in this Schema.
     *
     * @return  an enumeration of the types
     */
    public Enumeration types();

    /**
     * Returns the object with the specified name.
     *
     * @param  aName  the attribute, element, or type name
     *
     * @return the Object with the specified name
     */
    public Object get(String aName);

    /**
     * Returns the Attribute with the specified name. If the name is not
     * found, it returns null.
     *
     * @param  aName  the attribute name
     * @return the Attribute with the specified name. If the name is not found,
     * it returns null.
     */
    public WmAttribute getAttribute(String aName);

	 /**
     * Returns the attributes defined on this Schema
     *
     * @return  an array of attributes
     */
    public WmAttribute[] getAttributes();

    /**
     * Returns the Element with the specified name. If the name is not found,
     * it returns null.
	  *
     * @param  aName  the element name
     * @return the Element with the specified name. If the name is not found,
     * it returns null.
     */
    public WmElement getElement(String aName);

	/**
     * Returns the elements defined on this Schema
     *
     * @return  an array of elements
     */
    public WmElement[] getElements();

    /**
     * Returns the ContentType with the specified name. If the name is not found,
     * it returns null.
	  *
     * @param  aName  the type name
     * @return the ContentType with the specified name. If the name is not found,
     * it returns null.
     */
    public ContentType getType(String aName);

    /**
     * Returns the Types defined on this Schema.
     *
     * @return  an array of Types
     */
    public TypeDef[] getTypes();

    /**
     * Returns the SimpleType with the specified name. If the name is not found,
     * it returns null.
	  *
     * @param  aName  the type name
     * @return the SimpleType with the specified name. If the name is not found,
     * it returns null.
     */
    public SimpleType getSimpleType(String aName);

    /**
     * Returns the ComplexType with the specified name. If the name is not found,
     * it returns null.
	  *
     * @param  aName  the type name
     * @return the ComplexType with the specified name. If the name is not found,
     * it returns null.
     */
    public ComplexType getComplexType(String aName);
	
    /**
     * Rename the target namespace of the schema to the specified argument.
     *
     * @param aString the null or non-null namespace to rename the current namespace
	  *	@throws TNSException if there is already a TNS set that does not match the one
	  *		being set
     */
    public void setTargetNamespace(String aString) throws TNSException;
	
    /**
     * Sets the user-defined domain name of this schema
     *
     * @param  aDomain  the user-defined domain name
     */
	public void setSchemaDomain(String aDomain);
	
	/** Set this Schema to be one that can validate XML Data nodes, i.e, nodes that contain part of XML Documents and element trees contained in xs:any nodes. */
    public void setXml(boolean isXml);

    /**
     * Add an attribute definition to the schema object. If an attribute
     * with the same name exists, it replaces the existing one and then returns
     * that previously defined attribute.
     *
     * @param anAttribute the attribute to add to the schema object
	  *
	  * @return the previously defined attribute, if there was one
	  *
	  * @throws TNSException if there is a problem with consistency of the attribute
	 */
    public WmAttribute put(WmAttribute anAttribute) throws TNSException;

    /**
     * Add an element definition to the schema object. If an element
     * with the same name exists, it replaces the existing one and then returns
     * that previously defined element.
     *
     * @param anElement the element to add to the schema object
	  *
	  * @return the previously defined element, if there was one
	  *
	  * @throws TNSException if there is a problem with consistency of the element
	 */
    public WmElement put(WmElement anElement) throws TNSException;

    /**
     * Add a ContentType (base type of a schema type system) to the schema object. If
	  * a simple type or complex type with the same name exists, it replaces the existing
	  * one and then returns that previously defined type.
     *
     * @param aType the ContentType to add to the schema object
	  *
	  * @return the previously defined ContentType, if there was one
	  *
	  * @throws TNSException if there is a problem with consistency of the type
		*
	  * @see com.wm.lang.schema.SimpleType
		*
	  * @see com.wm.lang.schema.ComplexType
	 */
    public ContentType put(ContentType aType) throws TNSException;
	
    /**
     * Remove an attribute definition from the schema object. If an attribute
     * with the same name exists, it is removed and then returned.
     *
     * @param attributeName the name of the attribute to remove
	  *
	  * @return the previously defined attribute, if there was one
	  *
	  * @throws TNSException if the attribute cannot be removed
	 */
	public WmAttribute removeAttribute(String attributeName) throws TNSException;
	
    /**
     * Remove an element definition from the schema object. If an element
     * with the same name exists, it is removed and then returned.
     *
     * @param elementName the name of the element to remove
	  *
	  * @return the previously defined element, if there was one
	 */
	public WmElement removeElement(String elementName);

    /**
     * Remove a ContentType from the schema object. If a type definition
	  * with the same name exists, it is removed and then returned.
     *
     * @param typeName the name of the type to remove
	  *
	  * @return the previously defined ContentType, if there was one
	 */
	public ContentType removeType(String typeName);

	/**
	 * Validates the given element node against this schema.
	 */
    public boolean validate(ElementNode node,Object context);
    
    /**
     * Returns the name space root of this object.
	  *
     * @return the namespace root
     */
	public Namespace getNamespace();

    /**
     * Returns the names of the Elements defined in this Schema.
	  * The names consist of the XML Uri and the tag name (for
	  * example http://schemas.example/:MyElement).
	  *
	  * @return An array containing the names of the defined Elements.
     * @return null if no elements are defined.
     */
	public String[] getNamesOfElements();

    /**
     * Returns the qualified names of the Elements defined in this Schema.
	  *
	  * @return An array containing the names of the defined Elements.
     * @return null if no elements are defined.
     */
	public QName[] getQNamesOfElements();

    /**
     * Returns the names of the Types defined in this Schema.
	  * The names consist of only the tag name (for
	  * example MyType).
	  *
	  * @return An array containing the names of the locally named
	  *			SimpleTypes.
     * @return null if no simple types are defined.
     */
	public String[] getNamesOfSimpleTypes();    

	/**
	 * Reports whether the schema holds no declarations.
	 */
	public boolean isEmpty();
}
