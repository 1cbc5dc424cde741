package com.wm.xmldata;

import com.wm.data.IData;

/**
 * Dynamic traversal cursor. Provides movement methods for navigating and updating
 * IData structures that are described by an XML model.
 */
public interface XmlDataCursor {
    /**
     * Returns the IData root object of the data structure being traversed by this cursor.
     * @return <tt>IData</tt> object for the data structure being traversed
     */
    public IData data();

    /**
     * Returns a shared view cursor object, which is another cursor object on the
     * same data as the original cursor.
     * @return duplicate cursor object
     */
    public XmlDataCursor copyCursor();

    /**
     * Initializes a new shared view cursor on a different <tt>IData</tt> data object.
     * @param other replacement data
     * @return cursor for new shared view
     */
    public XmlDataCursor newCursor(IData other);

    /**
     * Declares whether values will be recast before they are written
     * back to their underlying fields.<br>
     * @param on - flag to enable recasting
     */
    public void recast(boolean on);

    /**
     * Returns the current recast status.
     * @return true if recasting has been enabled for values obtained from cursor calls
     */
    public boolean isRecast();

    /**
     * Returns the tag of the positioned IData element.
     *
     * @return parameter tag
     */
    public XmlDataContentTag getTag();

    /**
     * Returns the value tag of the positioned IData element.
     * @param qualifiers optional qualifiers
     * @return value tag
     */
    public XmlDataContentTag getValueTag(int... qualifiers);

    /**
     * Returns the object stored in the current parameter.
     *
     * @return the contents of the datum as an <tt>Object</tt>.
     */
    public Object getObject();

    /**
     * Returns the repetition count of the positioned parameter.
     *
     * @return repetition count of current parameter
     */
    public int count();

    /**
     * Determines if the current element is an "any" tag
     */
    public boolean isAny();

    /**
     * Determines if the current element is a substitution field
     */
    public boolean isSubstitution();

    /**
     * Returns the "any" tag of the current element
     * @param qualifiers optional qualifiers
     */
    public XmlDataContentTag getAnyTag(int... qualifiers);

    /**
     * Determines if the current element is a "group" tag
     */
    public boolean isGroup();

    /**
     * Determines if the current element is repeating
     */
    public boolean isRepeating();

    /**
     * Determines if the current element is empty
     */
    public boolean isEmpty(int... qualifiers);

	/**
	 * Returns an indication of whether a field at a position
	 * qualified by the current position qualifiers holds a simple value<br>
	 * @param qualifiers Optional qualifier(s) for a repeating field
	 * @return true if simple
	 */
	public boolean isSimpleValue(int... qualifiers);

	/**
	 * Returns an indication of whether a field at a position
	 * qualified by the current position qualifiers holds a complex value.
     * @param qualifiers Optional qualifier(s) for a repeating field
     * @return true if complex
     */
	public boolean isComplexValue(int... qualifiers);

	/**
	 * Returns an indication of whether a field at a position
	 * qualified by the current position qualifiers holds a group.<br>
	 * @param qualifiers Optional qualifier(s) for a repeating field
	 * @return true if group
	 */
	public boolean isGroupValue(int... qualifiers);

    /**
     * Indicates whether the current cursor position is at the home pointer.
     * @return <tt>boolean</tt> value indicating home state
     */
    public boolean isHome();

    /**
     * Relocates the cursor to the beginning of the parameter list.
     */
    public void home();

    /**
     * Moves the cursor forward by <tt>1</tt> position.
     *
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - the
     *         end of the result set has been reached
     */
    public boolean next();

    /**
     * Moves the cursor forward to <tt>tag</tt>.
     * @param tag name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - no such entry
     */
    public boolean next(XmlDataContentTag tag);

    /**
     * Moves the cursor forward to a tag matching <tt>pattern</tt>.
     * @param pattern name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - no such entry
     */
    public boolean nextPartial(XmlDataContentTag pattern);

    /**
     * Moves the cursor backward by <tt>1</tt> position.
     *
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - the
     *         beginning of the result set has been reached
     */
    public boolean previous();

    /**
     * Repositions the cursor to <tt>tag</tt>.<br>
     * @param tag name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - no such entry
     */
    public boolean previous(XmlDataContentTag tag);

    /**
     * Repositions the cursor to a tag matching <tt>pattern</tt>.
     * @param pattern name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - no such entry
     */
    public boolean previousPartial(XmlDataContentTag pattern);

    /**
     * Moves the cursor to the first item in a group
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - cursor is not a key node
     */
    public boolean first();

    /**
     * Moves the cursor to a named item in a group
     * @param tag name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - cursor is not a key node
     */
    public boolean first(XmlDataContentTag tag);

    /**
     * Moves the cursor to the first item in a group with a fuzzy match
     * @param pattern name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - cursor is not a key node
     */
    public boolean firstPartial(XmlDataContentTag pattern);

    /**
     * Moves the cursor to the last item in a group
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - cursor is not a key node
     */
    public boolean last();

    /**
     * Moves the cursor to the last named item in a group
     * @param tag name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - cursor is not a key node
     */
    public boolean last(XmlDataContentTag tag);

    /**
     * Moves the cursor to the last item in a group with a name that satisfies a fuzzy match
     * @param pattern name of tag to move to
     * @return <tt>true</tt> - cursor points to a valid location; <tt>false</tt> - cursor is not a key node
     */
    public boolean lastPartial(XmlDataContentTag pattern);

    /**
     * Returns the content stored in the current parameter.
     * @return the content present in the current parameter
     */
    public Object getContent(int... qualifiers);

    /**
     * Returns the complex value content stored in the current parameter.
     * @param qualifiers optional qualifiers
     * @return complex value content
     */
    public Object getComplexValueContent(int... qualifiers);

    /**
     * Returns the value stored in the current parameter.
     * @param qualifiers optional qualifiers
     * @return object pointed to by the cursor
     */
    public Object getValue(int... qualifiers);

    /**
     * Returns a new cursor positioned on the value selected by the specified qualifiers
     * @param qualifiers qualifiers to resolve before commencing traversal of new cursor
     * @return new cursor
     */
    public XmlDataCursor getValueCursor(int... qualifiers);

    /**
     * Returns a list of attributes on the current parameter<br>
     * @param qualifiers optional qualifiers
     * @return attribute list
     */
    public XmlDataAttributeTag[] getAttributeNames(int... qualifiers);

    /**
     * Returns a boolean indicating whether the element has XML attributes.
     * @return <tt>true</tt> if XML attributes are specified
     */
    public boolean hasAttributes(int... qualifiers);

    /**
     * Returns the value of the requested XML Attribute
     * @param local name of attribute to fetch
     * @param qualifiers qualifiers to resolve before reading value
     * @return value of XML attribute
     */
    public String getAttributeValue(XmlDataAttributeTag local, int... qualifiers);

    /**
     * Returns the value of a requested instance property assigned to current field
     * @param propName name of instance property
     * @param qualifiers qualifiers to apply during resolution
     * @return value of instance property
     */
    public String getInstanceProp(String propName, int... qualifiers);

    /**
     * Returns the XML Namespace declaration in scope for a specified
     * namespace prefix.<br>
     * @param prefix namespace prefix
     * @param qualifiers qualifiers to resolve before searching for namespace declaration
     * @return namespace URI associated with prefix
     */
    public String getNamespaceDecl(String prefix, int... qualifiers);

    /**
     * Returns the XML Namespace declarations at the current position
     * in <tt>IData</tt> form.
     * @param qualifiers optional qualifiers
     * @return key:value map of XML prefix:namespace
     */
    public IData getNamespaceDecls(int... qualifiers);

    /**
     * Retrieves the collection of XML Attribute declarations as an
     * <tt>IData</tt> object.
     * @param qualifiers qualifiers to apply before selecting attributes
     * @return <tt>IData</tt> containing key:value pair of current attributes at field pointed to by the cursor
     */
    public IData getAttributes(int... qualifiers);

    /**
     * Sets the values of multiple attributes using a <tt>IData</tt> input object
     * @param attr attribute values
     * @param qualifiers qualifiers to apply to field before setting attributes
     */
    public void setAttributes(IData attr, int... qualifiers);

    /**
     * Remove attribute state from field
     * @param localName localName of attribute to remove
     * @param qualifiers qualifiers to apply to field before remapping attributes
     * @return true if successful
     */
    public boolean removeAttribute(XmlDataAttributeTag localName, int... qualifiers);

    /**
     * Sets an attribute for the positioned field
     * @param localName local name of attribute to modify
     * @param value value to assign
     * @param qualifiers qualifiers to apply to field before updating attribute
     */
    public void setAttributeValue(XmlDataAttributeTag localName, String value, int... qualifiers);

    /**
     * Assigns XML value to an instance property field<br>
     * @param prop property name
     * @param value new value
     * @param qualifiers optional qualifiers for finding property
     */
    public void setInstanceProp(String prop, String value, int... qualifiers);

    /**
     * Sets the XML Namespace declaration for a namespace prefix
     * @param prefix namespace prefix
     * @param namespace namespace URI
     * @param qualifiers optional qualifiers
     */
    public void setNamespaceDecl(String prefix, String namespace, int... qualifiers);

    /**
     * Sets the XML Namespace declarations from an <tt>IData</tt> object
     * @param decls key:value map of XML prefix:namespace
     * @param qualifiers optional qualifiers
     */
    public void setNamespaceDecls(IData decls, int... qualifiers);

    /**
     * Inserts the specified parameter in front of the current one.
     * @param tag tag of the new object
     * @param value The content to be stored in a data object.
     */
    public void insertObjectBefore(XmlDataContentTag tag, Object value);

    /**
     * Place object after the object that the cursor is pointed at
     * @param tag tag of the new object
     * @param value The content to be stored in a data object.
     */
    public void insertObjectAfter(XmlDataContentTag tag, Object value);

    /**
     * Inserts the specified parameter in front of the current one.
     * @param tag tag of the data object.
     * @param value The content to be stored in a data object.
     * @param index qualifier to enable positional sensitivity for a repeating object
     */
    public void insertValueBefore(XmlDataContentTag tag, Object value, int index);

    /**
     * Sets the value of the current parameter with the specified <tt>Object</tt>.
     * @param value value to set
     */
    public void setObject(Object value);

    /**
     * Place object after the object that the cursor is pointed at
     * @param tag tag of the data object
     * @param value The content to be stored in a data object.
     * @param index qualifier to enable positional sensitivity for a repeating object
     */
    public void insertValueAfter(XmlDataContentTag tag, Object value, int index);

    /**
     * Sets the XML name of the underlying field object.<br>
     * @param tag New tag value
     */
    public void setTag(XmlDataContentTag tag);

    /**
     * Sets the XML value of the underlying field object.<br>
     * @param value field value
     * @param qualifiers zero or more integer qualifiers to apply to the current tag position
     */
    public void setContent(Object value, int... qualifiers);

    /**
     * Sets a complex type value for the current field<br>
     * @param field new value for field
     * @param qualifiers zero or more integer qualifiers to apply to the current tag position
     */
    public void setComplexValueContent(Object field, int... qualifiers);

    /**
     * Sets the value of the current field.
     * @param fieldValue new value for the field
     * @param qualifiers zero or more integer qualifiers to apply to the current tag position
     */
    public void setValue(Object fieldValue, int... qualifiers);

    /**
     * Sets the value tag of the current field.
     * @param nsName new value tag
     * @param qualifiers zero or more integer qualifiers to apply to the current tag position
     */
    public void setValueTag(XmlDataContentTag nsName, int... qualifiers);

    /**
     * Sets the "any" tag for the current field.
     * @param nsName tag to set
     * @param qualifiers optional qualifiers for the element at which the tag should be set
     */
    public void setAnyTag(XmlDataContentTag nsName, int... qualifiers);

    /**
     * Releases the cursor.
     */
    public void destroy();

    /**
     * Deletes the current item from the IData object.
     *
     * @return <tt>true</tt> after successful delete operation
     */
    public boolean deleteObject();

    /**
     * Deletes an item at a position defined by <tt>qualifiers</tt>
     * @param qualifiers qualifiers to apply to field before deleting member
     * @return true if the operation is successful
     */
    public boolean deleteItem(int... qualifiers);

    /**
     * Returns an object at a position defined by <tt>qualifiers</tt>
     * @param qualifiers positional qualifiers to apply to the field
     * @return object from IData object
     */
    public Object getItem(int... qualifiers);

    /**
     * Applies <tt>newObject</tt> at a position defined by <tt>qualifiers</tt>
     * @param newObject new value to apply
     * @param qualifiers positional qualifiers to apply to the field
     */
    public void setItem(Object newObject, int... qualifiers);

    /**
     * Insert <tt>newObject</tt> before the position defined by <tt>index</tt>
     * @param newObject object to insert into IData object
     * @param index position in the field
     */
    public void insertItemBefore(Object newObject, int index);

    /**
     * Insert <tt>newObject</tt> after the position defined by <tt>index</tt>
     * @param newObject new value to apply
     * @param index position in the field
     */
    public void insertItemAfter(Object newObject, int index);
}
