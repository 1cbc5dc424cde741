package com.wm.xmldata;

import com.wm.data.IData;

/**
 * <code>XmlDataTreeCursor</code> extends <code>XmlDataCursor</code> to 
 * allow for recursive traversal of the nodes of an <code>IData</code> tree.
 * Implementations of this interface support traversal methods such as 
 * <code>firstChild()</code>, <code>parent()</code> and <code>lastChild()</code>.
 * <p>
 * An <code>XmlDataTreeCursor</code> is stateful. It maintains a current item
 * location for a given position in an <code>IData</code> node. Calls to
 * <code>nextItem()</code> and <code>previousItem()</code> move the current
 * position within the current node. Methods taking an optional index operate
 * on the current item when no index is supplied.
 */
public interface XmlDataTreeCursor extends XmlDataCursor
{
    /**
     * Return the position of the current item.
     * @return int The position of the current item.
     */
    int currentIndex();
    
    /**
     * Deletes the item at the supplied index, or at the current index if no index
     * is supplied.
     * @param index optional index of the item to delete
     * @return boolean true if the underlying cursor reports a following item after the deletion.
     */     
    boolean deleteItem(int... index);

    /**
     * Deletes the current item and moves to the item before it.
     * If no item remains, the cursor is moved to the home position.
     * @return boolean true if the cursor is still positioned after the deletion.
     * @throws UnpositionedCursor    if the cursor is at the home position.
     */     
    boolean deleteBackward();

    /**
     * Deletes the current item and moves to the item following it.
     * If no item follows, the cursor is moved to the home position.
     * @return boolean true if the cursor is still positioned after the deletion.
     * @throws UnpositionedCursor    if the cursor is at the home position.
     */     
    boolean deleteForward();

    /**
     * Returns the depth of the current position of the TreeCursor within
     * the original node.
     * @return int; the depth
     */
    int depth();

    /**
     * Moves the cursor to the first child of the current item.
     * @return  boolean true if a child was found.
     */     
    boolean firstChild();
    
    /**
     * Moves to the first item of the current node.
     *
     * @return  boolean true if a first item exists.
     */     
    boolean firstItem();

    /**
     * Gets the "anyXmlTag" of the item at the supplied index or the current index.
     *
     * @param index optional index
     * @return XmlDataContentTag
     */
    XmlDataContentTag getAnyTag(int... index);

    /**
     * Gets the names of the attributes associated with either the current item, or the 
     * supplied index position.
     *
     * @param index optional index
     * @return     XmlDataAttributeTag[] - array of attribute names
     */     
    XmlDataAttributeTag[] getAttributeNames(int... index);

    /**
     * Returns an IData representation of all attributes.
     * @param     index optional index
     * @return    IData containing all attributes for the supplied index position.
     */     
    IData getAttributes(int... index);

    /**
     * Gets the value of an attribute at the supplied index position. 
     * @param attributeTag - The attribute for which its associated value is sought.
     * @param index - The index position for which the attribute is sought. This argument
     * is optional, and if omitted, will default to the cursor's current position.
     * @return String - The value of the attribute.
     */
    String getAttributeValue(XmlDataAttributeTag attributeTag, int... index);

    /**
     * Gets the content of the item at the supplied index or the current index.
     * @param index optional index
     * @return Object The content at the index.
     */
    Object getContent(int... index);

    /**
     * Gets the complex value content of the item at the supplied index or the current index.
     * @param index optional index
     * @return Object The complex content of the item
     */
    Object getComplexValueContent(int... index);

    /**
     * Gets an instance property of the item at the supplied index or the current index.
     */
    String getInstanceProp(String prop, int... optionalIndex);

    /**
     * Gets the item at the supplied index or the current index.
     *
     * @param index optional index
     * @return     Object
     */     
    Object getItem(int... index);
    
    /**
     * Retrieves an XML namespace declaration for the supplied prefix.
     * @param     prefix desired prefix
     * @return  the namespace URI
     */     
    String getNamespaceDecl(String prefix, int... optionalIndex);

    /**
     * Gets the namespace declarations of the item at the supplied index or the current index.
     * @return    IData
     */     
    IData getNamespaceDecls(int... optionalIndex);

    /**
     * Retrieves the value of the item at the supplied index or the current index.
     * @param  index optional index
     * @return Object the value at the index
     */
    Object getValue(int... index);
    
    /**
     * Returns the value tag of the item at the supplied index or the current index.
     * 
     * @param     index optional index
     * @return  XmlDataContentTag     the content tag of the object at the index
     */     
    XmlDataContentTag getValueTag(int... index);

    /**
     * Indicates whether the item at the supplied index or the current index has attributes.
     * @param index optional index
     * @return boolean
     */
    boolean hasAttributes(int... index);

    /**
     * Inserts an item after the current item; the inserted item becomes the current item.
     * @param item the item to insert
     */
    void insertItemAfter(Object item);

    /**
     * Inserts an item before the current item; the inserted item becomes the current item.
     * @param item the item to insert
     */
    void insertItemBefore(Object item);

    /**
     * Inserts a value after the current item; the inserted value becomes the current item.
     * @param tag the tag of the value
     * @param value the value to insert
     */
    void insertValueAfter(XmlDataContentTag tag, Object value);

    /**
     * Inserts a value before the current item; the inserted value becomes the current item.
     * @param tag the tag of the value
     * @param value the value to insert
     */
    void insertValueBefore(XmlDataContentTag tag, Object value);

    /**
     * Returns true if the item at a supplied index has a complex value.
     * @return boolean
     */
    boolean isComplexValue(int... index);

    /**
     * Returns true if the item at a supplied index is empty.
     * @return boolean
     */   
    boolean isEmpty(int... index);

    /**
     * Returns true if the item at a supplied index is a group.
     * @return boolean
     */
    boolean isGroupValue(int... index);
    
    /**
     * Indicates whether the element is a simple value.
     * @param index optional index. When no index is specified 
     *                          the current index of this cursor is used.
     * @return     boolean
     */
    boolean isSimpleValue(int... index);
    
     /**
     * Determines whether the cursor is pointing to the top 
     * of an IData node.
     * @return boolean If true the cursor is at the top level.
     */
    boolean isTop();
    
    /**
     * Moves the cursor to the last child of the current item.
     * @return  boolean true if a child was found.
     */     
    boolean lastChild(); 

    /**
     * Moves to the last item of the current node.
     *
     * @return  boolean true if a last item exists.
     */     
    boolean lastItem();
    
    /**
     * Moves to the next item in tree order: the first child, else the next item,
     * else the next item of an ancestor.
     * 
     * @return  the change in depth, or null when the enumeration is complete.
     */     
    Integer nextInOrder();

    /**
     * Moves to the next item of the current node. From the home position this
     * moves to the first item.
     * 
     * @return     boolean true if the cursor was moved.
     */     
    boolean nextItem();

    /**
     * Moves to the next item whose tag matches the supplied tag by partial name.
     * If none is found, the position is not changed.
     * @param tag a tag object
     * @return boolean true if a matching item is found.
     */     
    boolean nextItem(XmlDataContentTag tag);

    /**
     * Moves to the next item whose value tag matches the supplied tag by partial name.
     * If none is found, the position is not changed.
     *
     * @param     tag
     * @return  boolean true if a matching item is found.
     */     
    boolean nextValueTag(XmlDataContentTag tag);
    
    /**
     * Moves the cursor to the parent of the current node. The current
     * cursor is destroyed if the move is successful.
     *
     * @return  boolean true if a parent exists.
     */     
     boolean parent();
    
    /**
     * Moves to the previous item in tree order: the deepest last descendant of the
     * previous item, else the parent.
     * 
     * @return  the change in depth, or null when the enumeration is complete.
     */     
    Integer previousInOrder();

    /**
     * Moves to the previous item of the current node. From the home position this
     * moves to the last item.
     *
     * @return  boolean true if the cursor was moved.
     */     
    boolean previousItem();

    /**
     * Moves to the previous item whose tag matches the supplied tag by partial name.
     * If none is found, the position is not changed.
     *
     * @param     tag    The tag to locate.
     * @return  boolean true if a matching item is found.
     */     
    boolean previousItem(XmlDataContentTag tag);

    /**
     * Moves to the previous item whose value tag matches the supplied tag by partial name.
     * If none is found, the position is not changed.
     *
     * @param     tag    The tag to match
     * @return  boolean true if a matching item is found.
     */     
    boolean previousValueTag(XmlDataContentTag tag);
    
    /**
     * Removes the supplied attribute, at a supplied index if provided.
     *
     * @param attributeTag
     * @param index optional index
     * @return boolean
     */     
    boolean removeAttribute(XmlDataAttributeTag attributeTag, int... index);

    /**
     * Sets the "anyXmlTag" of the item at the supplied index or the current index.
     *
     * @param tag - The tag representing the anyXml tag
     * @param index optional index
     */
    void setAnyTag(XmlDataContentTag tag, int... index);

    /**
     * Sets the attributes of the item at the supplied index or the current index.
     * @param attributes An IData object whose top level keys correspond to the attribute names.
     * @param index optional index
     */
    void setAttributes(IData attributes, int... index);
    
    /**
     * Sets a particular attribute of the item at the supplied index or the current index.
     * @param attributeTag The desired attribute.
     * @param attributeValue The value for the attribute
     * @param index optional index
     */
    void setAttributeValue(XmlDataAttributeTag attributeTag, String attributeValue, int... index);
    
    /**
     * Sets the complex value content of the item at the supplied index or the current index.
     * @param data The value to set. 
     * @param index optional index
     */
    void setComplexValueContent(Object data, int... index);

    /**
     * Sets the content of the item at the supplied index or the current index.
     * @param data The value to set. 
     * @param index optional index
     */
    void setContent(Object data, int... index) ;

    /**
     * Sets the current position of the cursor. 
     * 
     * @param index The position to set. This must be greater than or equal to -1, and less than the
     * number of items pointed to by this cursor. When a value of -1 is provided, the
     * index is set to the last position. 
     * @throws	IndexOutOfRange		the index is outside of that range.
     * @throws  UnpositionedCursor  the cursor is unpositioned ("home").
     */
    void setIndex(int index);  

    /**
     * Sets an instance property of the item at the supplied index or the current index.
     *
     * @param propName - The instance property name
     * @param propValue - The value to set as the instance property
     * @param optionalIndex - optional index. If not supplied defaults to cursor's current index.
     */
    void setInstanceProp(String propName, String propValue, int... optionalIndex);

    /**
     * Sets a namespace declaration of the item at the supplied index or the current index. 
     * @param prefix
     * @param uri
     * @param index optional index
     */
    void setNamespaceDecl(String prefix, String uri, int... index);

    /**
     * Sets the namespace declarations of the item at the supplied index or the current
     * index as an IData of prefix - value pairs.
     *
     * @param nsDecls
     * @param index optional index
     */
    void setNamespaceDecls(IData nsDecls, int... index);

    /**
     * Sets the item at the supplied index or the current index.
     * @param object the new item
     */
    void setItem(Object object, int...index);

    /**
     * Sets the value at the supplied index or the current index. When an index is
     * supplied it becomes the current index.
     * 
     * @param object the value
     * @param index optional index
     */
    void setValue(Object object, int...index);

    /**
     * Sets the value tag of the item at the supplied index or the current index.
     *
     * @param tag the value tag
     * @param index optional index
     */
    void setValueTag(XmlDataContentTag tag, int... index);
    
    /**
     * Moves the cursor up to the top of the tree.
     */     
    void top();
    
}
