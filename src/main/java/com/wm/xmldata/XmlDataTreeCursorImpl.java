package com.wm.xmldata;

import com.wm.data.IData;

import java.util.ArrayDeque;

/**
 * An <code>XmlDataTreeCursor</code> that wraps another cursor.  It provides movement through
 * the Content items, and has methods for navigating parent-child relationships.  
 * @see XmlDataTreeCursor
 */
public class XmlDataTreeCursorImpl implements XmlDataTreeCursor
{
	/**Current XmlDataCursor*/
	private XmlDataCursor curCursor;
	/**Current index of the current XmlDataCursor*/
  private int curIndex = -1;
	/**Stack of parent cursors*/
	private ArrayDeque<XmlDataCursor> cursors = new ArrayDeque<XmlDataCursor>();
	/**Stack of parent indexes*/
	private ArrayDeque<Integer> indexes = new ArrayDeque<Integer>();
  
	/**Constructor: XmlDataTreeCursorImpl 
	 * @param xdc the cursor to wrap
	 */
	XmlDataTreeCursorImpl (XmlDataCursor xdc) {
	  this.curCursor = xdc;
	}

	/**Copy constructor: XmlDataTreeCursorImpl 
	 * @param that the tree cursor to copy
	 */
	XmlDataTreeCursorImpl (XmlDataTreeCursorImpl that) {
	  // The wrapped cursor is duplicated with copyCursor(), like the parent cursors, so this copy
	  // and the source move independently.
	  this.curCursor = that.curCursor.copyCursor();
		this.curIndex = that.curIndex;
  	// The parent cursors and their saved indexes are copied in stack order, so each entry in
  	// cursors still lines up with its entry in indexes.
  	for (XmlDataCursor xdc : that.cursors) this.cursors.add(xdc.copyCursor());
		for (int i : that.indexes) this.indexes.add(i);
	}

	/**
	 * Gets a copy of the current tree cursor.
	 * @return XmlDataTreeCursor 
 	 */
	public XmlDataTreeCursor copyCursor() {
	  return new XmlDataTreeCursorImpl(this);
	}
	
	/**
	 * Gets a count of the XmlDataCursor values
	 * @return int
 	 */
	public int count() {
	  return this.curCursor.count();
	}

	/**
	 * Get the current index
	 * @return int
 	 */
	public int currentIndex() {
		return this.curIndex;
	}

	/**
	 *   Get the current IData
	 * @return IData
 	 */
	public IData data() {
	  return this.curCursor.data();
	}


	/** Delete the item at the position supplied, or at the current position
	 *
	 * @param index optional index
	 * @return boolean
 	 */
	public boolean deleteItem(int... index) {	  
	  // The count is taken before deletion, because the branches below compare it with the count
	  // after deletion.
	  int num = count();
	  int delIndex;
	  if (index.length == 0)
	    delIndex = this.curIndex;
	  else
	    delIndex = index[0];
	  boolean hasNext = this.curCursor.deleteItem(delIndex);
		if (hasNext) {
			// The wrapped cursor has moved on to a following position, so the index restarts at
			// its first item.
			this.curIndex = 0;
			return true;
		}
		else if (this.isHome()) {
			this.curIndex = -1;
			return false;
		}
		else if (num == 1) {
		  // A single-item position was removed and the wrapped cursor is still positioned, so the
		  // index moves to the last item of whatever it now points to.
		  this.curIndex = count() - 1;
			return false;
		}
		else if (this.curIndex >= count()) 
		  this.curIndex = count() - 1;
		return false;
	}

	/**
	 * Delete the current item and move to the item before it. If no item
	 * remains, position at the home location.
	 *
	 * @throws UnpositionedCursor	
 	 */
	public boolean deleteBackward() {
	  // Deletion is relative to the current item, so an unpositioned cursor is rejected before
	  // anything is removed.
	  if (this.isHome())
			throw new XmlDataException.UnpositionedCursor();

	  int num = count();
	  boolean next = this.curCursor.deleteItem(this.curIndex);
    if (next) {
    	// After a deletion that moved forward, step back one position; its last item becomes
    	// current, and if there is no earlier position the cursor goes home.
    	if (this.curCursor.previous()) {
        this.curIndex = count() - 1;
        return true;
      }
      else {
      	this.curCursor.home();
        this.curIndex = -1;
        return false;
      }
    }
		else if ((num == 1) || (this.curIndex == 0)) {
  		if (!this.isHome()) {
    		this.curIndex = count() - 1;
    		return true;
			}
			else {
			  this.curIndex = -1;
  			return false;
			}
		}
    else 
      this.curIndex--;
    return true;
	}
	
	/**
	 * Delete the current item and move to the item following it. If no item
	 * follows, return the cursor to the home location and return false.
	 * @throws UnpositionedCursor	
 	 */
	public boolean deleteForward() {
	  if (this.isHome())
			throw new XmlDataException.UnpositionedCursor();

	  int num = count();
	  boolean next = this.curCursor.deleteItem(this.curIndex);
    if (next) {
    	this.curIndex = 0;
			return true;
		}
		else if (num == 1) {
		  this.curIndex = -1;
      this.curCursor.home();
			return false;
		}
		else if (this.curIndex >= count()) {
		  if (this.next()) {
		    this.curIndex = 0;
				return true;
		  }
			else {
			  this.curIndex = -1;
        this.curCursor.home();
			  return false;
			}
		}
    else return true;
	}
	
	/** 
   * Delete the entire object the wrapped cursor is pointing to.
   */
	public boolean deleteObject() {
	  boolean forward = this.curCursor.deleteObject();
		// On a forward move the index restarts at 0; otherwise, if the cursor is still positioned,
		// it points at the last item.
		if (forward)
		  this.curIndex = 0;
	  else if (!this.curCursor.isHome())
	    this.curIndex = this.curCursor.count() - 1;
		return forward;
	}

	/**
	 * Get the current depth of the tree cursor
	 * @return int. The number of parent levels above the current node.
	 * @see isTop()
 	 */
	public int depth() {
		return this.cursors.size();
	}

	/**
	 * Destroy this cursor and any cursors under this one 
 	 */
	public void destroy() {
	  // Climbs to the top first, so every child cursor is destroyed through parent() before the
	  // root cursor is destroyed.
	  this.top();
	  this.curCursor.destroy();
	}

	/**
	 *   Place pointer at the first index.
   * Return a value of true if the first index exists, or a false otherwise.
	 * @return boolean
 	 */
	public boolean first() {
	  boolean hasFirst = this.curCursor.first();
		if (hasFirst)
		  this.curIndex = 0;
	  return hasFirst;
	}

	/**
	 *   Place current position at the first index of the given key
	 * @param tag 
	 * @return boolean. If the method could not find a matching value, returns false 
 	 */
	public boolean first(XmlDataContentTag tag) {
	  boolean hasFirst = this.curCursor.first(tag);
		if (hasFirst)
		  this.curIndex = 0;
	  return hasFirst;
	}

	/**
	 * Set the position at the first item whose tag partially matches, i.e. 
   * the tag name matches but a different namespace may be used.
	 * @param tag
	 * @return boolean. Return false if a value is not found
 	 */
	public boolean firstPartial(XmlDataContentTag tag) {
	  boolean hasFirst = this.curCursor.firstPartial(tag);
		if (hasFirst)
		  this.curIndex = 0;
	  return hasFirst;
	}
	
	/**
	 * Moves down to the first child of the current item. If the current value is
	 * not an IData node, or an array containing one, this method does not perform
	 * the move and returns a value of false.
	 * @return boolean
	 * @throws FormatError the current value has an unexpected type
 	 */
	public boolean firstChild() {
	  Object v = this.curCursor.getItem(this.curIndex);
	  if ((v instanceof String) || (v == null))
	    return false;
	  else if (this.curCursor.isAny()) {
	    v = XmlData.getAnyItemObject((IData)v);
	    if ((v instanceof String) || (v == null))
	      return false;
	  }
	  if (v instanceof IData) {
      // A child cursor is created only when it has at least one item; an empty child is destroyed
      // and the position stays unchanged.
      XmlDataCursor tempCursor = this.curCursor.newCursor((IData)v);
      if (tempCursor.first()) {
  	    // Push the parent cursor and its index as a pair; parent() pops them as a pair, and
  	    // depth() counts only cursors.
  	    this.cursors.push(this.curCursor);
        this.indexes.push(this.curIndex);
        this.curCursor = tempCursor;
			  this.curIndex = 0;
        return true;
      }
      else {
        tempCursor.destroy();
        return false;
      }
	  }
    else if (v instanceof Object[]) {
      // For an array value, the first element that is an IData with at least one item is entered;
      // non-IData elements and empty nodes are skipped.
      Object[] oa = (Object[])v; 
			int i = -1;
      for (Object oi : oa) {
			  i++;
        if (oi instanceof IData) {
          IData t = (IData)oi;
          XmlDataCursor tempCursor = this.curCursor.newCursor(t);
			    boolean hasChild = tempCursor.first();
			    if (hasChild) {
      	    this.cursors.push(this.curCursor);
            this.indexes.push(this.curIndex);
            this.curCursor = tempCursor;
			      // The index in the child is set to its first item, whatever the element's
			      // position in the array.
			      this.curIndex = 0;
				    return true;
				  }
					else {
            tempCursor.destroy();
					}
        }
      }
      // No element could be entered, so the cursor stays on the current item.
      return false;
    }
		else
		  throw new XmlDataException.FormatError();
	}

	/**
	 *   Set current position to the first index position.
	 * @return boolean
 	 */
	public boolean firstItem() {
	  boolean hasFirst = this.first();
		if (hasFirst)
		  this.curIndex = 0;
		return hasFirst;
  }

	/**
	 * Return the "anyXmlTag" of the item at the given or current index.
	 * @param index optional index
	 * @return XmlDataContentTag
 	 */
	public XmlDataContentTag getAnyTag(int... index) {
	  // With no index given, the tree cursor's own current index is passed on, because the wrapped
	  // cursor's position alone does not select an item.
	  if (index.length == 0)
	    return this.curCursor.getAnyTag(this.curIndex);
	  else
	    return this.curCursor.getAnyTag(index);
	}

	/**
	 * Returns the attribute names of the item at the given or current index.
	 * @param index optional index
	 * @return - an array of attribute names - XmlDataAttributeTag[]
 	 */
	public XmlDataAttributeTag[] getAttributeNames(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getAttributeNames(this.curIndex);
	  else
	    return this.curCursor.getAttributeNames(index);
	}

	/**
	 * Gets attributes for this item.
	 * @return IData
 	 */
	public IData getAttributes(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getAttributes(this.curIndex);
	  else
	    return this.curCursor.getAttributes(index);
	}

	/**
	 * Gets the value associated with an attribute.
	 * @param    tag the attribute
	 * @param index optional index
	 * @return    The value
 	 */
	public String getAttributeValue(XmlDataAttributeTag tag, int... index) {
	  if (index.length == 0)
	    return this.curCursor.getAttributeValue(tag, this.curIndex);
	  else
	    return this.curCursor.getAttributeValue(tag, index);
	}

	/**
	 *   Get the content of the item at the given or current index.
   *   
	 * @param index optional index
	 * @return Object
 	 */
	public Object getContent(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getContent(this.curIndex);
	  else
	    return this.curCursor.getContent(index);
	}

  /**
   * Get the complex value content of the item at the given or current index.
   *
   * @param index optional index
   * @return     Object
   */
	public Object getComplexValueContent(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getComplexValueContent(this.curIndex);
	  else
	    return this.curCursor.getComplexValueContent(index);
	}

	/**
	 *   Get an instance property of the item at the given or current index.
	 * @param attributeName the name of the desired property
	 * @return String the value of the property
 	 */
	public String getInstanceProp(String attributeName, int... index) {
	  if (index.length == 0)
	    return this.curCursor.getInstanceProp(attributeName, this.curIndex);
	  else
	    return this.curCursor.getInstanceProp(attributeName, index);
	}

	/**
	 * Get the item at the current position of the TreeCursor
	 * @return Object. The object at this position.
 	 */
	public Object getItem(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getItem(this.curIndex);
	  else
	    return this.curCursor.getItem(index);
	}

	/**
	 * Get the namespace declaration for the given prefix
	 * @return String value
 	 */
	public String getNamespaceDecl(String prefix, int... index) {
	  if (index.length == 0)
	    return this.curCursor.getNamespaceDecl(prefix, this.curIndex);
	  else
	    return this.curCursor.getNamespaceDecl(prefix, index);
	}

	/**
	 *   Get the namespace declarations of the item at the given or current index.
	 * @return IData
 	 */
	public IData getNamespaceDecls(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getNamespaceDecls(this.curIndex);
	  else
	    return this.curCursor.getNamespaceDecls(index);
	}

	/**
	 * Get the tag of the wrapped cursor.
	 * @return XmlDataContentTag
 	 */
	public XmlDataContentTag getTag() {
	  return this.curCursor.getTag();
	}

  /**
   *   Get the object of the wrapped cursor.
   * @return Object
   */
	public Object getObject() {
	  return this.curCursor.getObject();
	}
	
	/**
	 * Gets the value at a particular position.
	 * @param index - optional index. If not supplied, the current index is used.
	 * @return Object - The Object at the given position.
 	 */
	public Object getValue(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getValue(this.curIndex);
	  else
	    return this.curCursor.getValue(index);
	}

	/**
	 * Gets a cursor over the value at the current index or alternatively
	 * a specified index.
	 * @param index  An optional first argument may specify an index to use.
 	 */
	public XmlDataCursor getValueCursor(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getValueCursor(this.curIndex);
	  else
	    return this.curCursor.getValueCursor(index);
	}

	/**
	 * Returns the value tag of the item at the given or current index.
	 * @param   index    The index desired
	 * @return  XmlDataContentTag     the content tag of the object at the index
	 */
	public XmlDataContentTag getValueTag(int... index) {
	  if (index.length == 0)
	    return this.curCursor.getValueTag(this.curIndex);
	  else
	    return this.curCursor.getValueTag(index);
	}

	/**
	 * Indicates whether the item at the given or current index has attributes.
	 * @param index An optional index.
	 * @return boolean
 	 */
	public boolean hasAttributes(int... index) {
	  if (index.length == 0)
	    return this.curCursor.hasAttributes(this.curIndex);
	  else
	    return this.curCursor.hasAttributes(index);
	}

	/**
	 * Moves the current cursor to home position.
 	 */
	public void home() {
		this.curCursor.home();
	  this.curIndex = -1;
	}

  /**
   *   Inserts an object after the current item. After this call the current item is the inserted item. 
   * @param object The object to insert.
   */
	public void insertItemAfter(Object object) {
	  this.insertItemAfter(object, this.curIndex);
  }

	/**
	 *   Inserts an object after the specified item. The inserted item becomes the current item.
   * @param object The object to insert.
   * @param index The position after which the object will be added.
    */
	public void insertItemAfter(Object object, int index)  {
	  this.curCursor.insertItemAfter(object, index);
	  // The inserted item sits right after index, so it becomes current. For example, inserting
	  // after 1 makes 2 current.
	  this.curIndex = index+1;
  }

  /**
   *   Inserts an object after the current object.
   * @param key the tag for the object to be inserted. 
   * @param object The object to insert.
   */
	public void insertObjectAfter(XmlDataContentTag key, Object object) {
	  this.curCursor.insertObjectAfter(key, object);
    // The wrapped cursor moves to the inserted object, so the index restarts at its first item.
    this.curIndex = 0;
  }

  /**
   *   Inserts an object before the current object.
   * @param key the tag for the object to be inserted. 
   * @param object The object to insert.
   */
	public void insertObjectBefore(XmlDataContentTag key, Object object) {
	  this.curCursor.insertObjectBefore(key, object);
    this.curIndex = 0;
  }

  /**
   *   Inserts an object before the current item. After this call the current item is the inserted item. 
   * @param token The object to insert.
   */
	public void insertItemBefore(Object token) {
		this.insertItemBefore(token,this.curIndex);
  }

  /**
   *   Inserts an object before the specified item. The inserted item is the current item. 
   * 
   * @param object The object to insert.
   * @param index The position before which the object will be added.
   */
	public void insertItemBefore(Object object, int index)  {
	  this.curCursor.insertItemBefore(object, index);
	  // The inserted item takes the position of index, pushing the old item forward, so index now
	  // names the new item.
	  this.curIndex = index;
  }

  /**
   *   Inserts a value after the current item. After this call the current item is the inserted value. 
   * @param tag the tag for this value
   * @param value the object representing the value to be inserted
   */
	public void insertValueAfter(XmlDataContentTag tag, Object value) {
	  this.insertValueAfter(tag,value,this.curIndex);
  }

	/**
	 *   Inserts a value after the supplied index. The inserted value becomes the current item.
	 * @param    tag the tag for this value
	 * @param    value the value to insert
	 * @param    index the position after which the value will be added
	 */
	public void insertValueAfter(XmlDataContentTag tag, Object value, int index) {
	  this.curCursor.insertValueAfter(tag, value, index);
    // The new value is at index+1, directly after the anchor item.
    this.curIndex = index+1;
  }

	/**
	 * Inserts a value before the current item. After this call the current item is the inserted value. 
	 * @param tag the tag for this value
	 * @param value the object representing the value to be inserted
	 */
	public void insertValueBefore(XmlDataContentTag tag, Object value) {
	  this.insertValueBefore(tag,value,this.curIndex);
  }

  /**
   *  Inserts a value before the supplied index. The inserted value becomes the current item.
   * @param tag the tag for this value
   * @param value the value to insert
   * @param index the position before which the value will be added
   */
	public void insertValueBefore(XmlDataContentTag tag, Object value, int index) {
	  this.curCursor.insertValueBefore(tag, value, index);
	  // The new value takes over index, and the previous occupant moves to index+1.
	  this.curIndex = index;
  }

	/**
	 *   Indicates whether the wrapped cursor is over a loosely defined ("any") node.
   * @return boolean
   */
	public boolean isAny() {
	  return this.curCursor.isAny();
	}

	/**
	 * Indicates whether the item at the supplied index has a complex value.
	 * @param index An index to check. If there is no index in this array, the current index is checked
	 * @return boolean
	 */
	public boolean isComplexValue(int... index) {
	  if (index.length == 0) 
	    return this.curCursor.isComplexValue(this.curIndex);
	  else
	    return this.curCursor.isComplexValue(index);
	}

  /**
   * Indicates whether the item at the supplied or current index is empty.
   * @return     boolean
   */
	public boolean isEmpty(int... index) {
	  if (index.length == 0) 
	    return this.curCursor.isEmpty(this.curIndex);
	  else
	    return this.curCursor.isEmpty(index);
	}
	
	/**
	 * Indicates whether the current node is a group.
	 * @return boolean
 	 */
	public boolean isGroup() {
		return this.curCursor.isGroup();
	}
	
	/**
	 * Indicates whether the item at the supplied index is a group.
	 * @param index An index to check. If there is no index in this array, the current index is checked
	 * @return boolean
	 */
	public boolean isGroupValue(int... index) {
	  if (index.length == 0) 
	    return this.curCursor.isGroupValue(this.curIndex);
	  else
	    return this.curCursor.isGroupValue(index);
	}
	
  /**
   *   Return true when the cursor's pointer is at the home position.
   * @return     boolean
   */
	public boolean isHome() {
	  return this.curCursor.isHome();
	}
	
	/**
	 * Indicates whether items within the scope of this cursor are considered recast.
	 *
	 * @return boolean.
	 */
	public boolean isRecast() {
	  return this.curCursor.isRecast();
	}
	
	/**
	 * Checks whether the current node is repeating.
	 *
	 * @return boolean.
	 */     
	public boolean isRepeating() {
	  return this.curCursor.isRepeating();
	}
	
	/**
	 * Indicates whether the item is a simple item.
	 * @param index an optional index. If not supplied, the current index is used.
	 * @return a value of true indicates that this item is a simple value.
	 */
	public boolean isSimpleValue(int... index) {
	  if (index.length == 0)
	    return this.curCursor.isSimpleValue(this.curIndex);
	  else
	    return this.curCursor.isSimpleValue(index);
	}

	/**
	 * Checks whether this node is a substitution.
	 *
	 * @return boolean.
 	 */ 
	public boolean isSubstitution() {
	  return this.curCursor.isSubstitution();
	}
	
	/**
	 * Determines whether the cursor is at the "top" of the tree, that is, there are 
	 * no parent nodes above this one.
	 * @return boolean. If true the cursor is at the top (root) level.
	 * @see isHome
   */
	public boolean isTop() {
	  // Top means no saved parents. This is the same test as depth() == 0.
	  return (this.cursors.size() == 0) ? true : false;
	}

	/**
	 *   Move the wrapped cursor to its last position.
	 * @return boolean
 	 */
	public boolean last() {
	  boolean hasLast =  this.curCursor.last();
		if (hasLast)
		  this.curIndex = 0;
	  return hasLast;
	} 

  /**
   *   Move the current pointer to the last position of the items with the
   * given key.
   * 
   * @return boolean True if the position can be moved to the last of the supplied tag
   */
	public boolean last(XmlDataContentTag key) {
	  boolean hasLast = this.curCursor.last(key);
		if (hasLast)
		  this.curIndex = this.curCursor.count() - 1;
	  return hasLast;
	} 

	/**
	 *   Move the current pointer to the last position where the item
	 *   is a partial match, that is, the tag is the same but the namespace
	 *   may be different.
	 * @return boolean
 	 */
	public boolean lastPartial(XmlDataContentTag key) {
	  boolean hasLast = this.curCursor.lastPartial(key);
		if (hasLast)
		  this.curIndex = this.curCursor.count() - 1;
	  return hasLast;
	} 

  /**
   *   Move the current pointer down to the last item of the current item's value. If
   * no child exists then a value of false is returned.
   * @return boolean
	 * @throws UnpositionedCursor 
	 */
	public boolean lastChild() {
	  // Moving down needs a current item, so the home position is rejected before the value is
	  // read.
	  if (this.curCursor.isHome())
			throw new XmlDataException.UnpositionedCursor();
		
	  Object o = this.curCursor.getValue(this.curIndex);
	  if ((o == null) || (o instanceof String))
	    return false;

    XmlDataCursor tempCursor = null;
    boolean hasChild = false;
    if (o instanceof Object[]) {
      Object[] oa = (Object[])o;
      for (int i = oa.length - 1; i >= 0 && !hasChild; i--) {
        if (!(oa[i] instanceof IData)) continue;
        if (tempCursor != null) tempCursor.destroy();
        tempCursor = this.curCursor.newCursor((IData)oa[i]);
        hasChild = tempCursor.last();
      }
      if (tempCursor == null) return false;
    }
    else {
      tempCursor = this.curCursor.newCursor((IData)o);
      hasChild = tempCursor.last();
    }
	  if (!hasChild) {
      tempCursor.destroy();
			return false;
    }
		else {
  	  this.cursors.push(this.curCursor);
      this.indexes.push(this.curIndex);
      this.curCursor = tempCursor;
			// The child cursor was moved to its last position, and the index is set to its last
			// item.
			this.curIndex = this.count() - 1;
      return true;
		}
	}

	/** 
	 *   Move the current pointer to the last item.
	 * @return boolean
 	 */
	public boolean lastItem() {
	  // last() sets the index to 0, and this overrides it with the last item of that position.
	  boolean hasLast = this.last();
		if (hasLast)
		  this.curIndex = this.count() - 1;
	  return hasLast;
	}

	/** 
	 *   Creates a new XmlDataTreeCursorImpl for an IData object
	 * @param data that is to be wrapped by the new XmlDataTreeCursorImpl
	 * @return XmlDataTreeCursor
	 */
	public XmlDataTreeCursor newCursor(IData data) {
		// The new tree cursor has no parents, so it starts at depth 0 over the given data.
		return new XmlDataTreeCursorImpl(this.curCursor.newCursor(data));
	}
	
  /**
   *   Move the wrapped cursor to its next position.
   * @return     boolean true if the next position exists
   */
	public boolean next() {
	  // Any successful move of the wrapped cursor resets the index to the first item of the new
	  // position.
	  boolean hasNext = this.curCursor.next();
		if (hasNext)
		  this.curIndex = 0;
	  return hasNext;
	}
	
  /**
   * Move the wrapped cursor to the next position matching the supplied tag.
   * @param key The tag to match.
   * @return     boolean true if a matching node is found.
   */
	public boolean next(XmlDataContentTag key) {
	  boolean hasNext = this.curCursor.next(key);
		if (hasNext)
		  this.curIndex = 0;
	  return hasNext;
	}
	
  /**
   * Move the wrapped cursor to the next position where a partial match of the
   * name is found.
   * @param key The tag to match.
   * @return     boolean true if a matching node is found.
   */
	public boolean nextPartial(XmlDataContentTag key) {
	  boolean hasNext = this.curCursor.nextPartial(key);
		if (hasNext)
		  this.curIndex = 0;
	  return hasNext;
	}

  /**
   * Moves to the next item in tree order.
   * @return     the change in depth, or null when the enumeration is complete.
   */
	public Integer nextInOrder() {
	  // From home, tree order starts with the first item of this node, so the depth change is 0.
	  if (this.isHome()) {
			if (this.nextItem())
			  return 0;
	    else 
			  return null;
		}
		// Depth-first order: children come before siblings, and siblings before the siblings of
		// ancestors.
		if (this.firstChild())
		  return 1;
		else if (this.nextItem())
		  return 0;
		// Each parent() step lowers the depth by one. For example, climbing two levels before
		// finding a next item returns -2.
		int count = 0;
		while (this.parent()) {
		  count--;
			if (this.nextItem())
			  return count;
	  }
		// All ancestors are exhausted. The cursor is now at the top, on the last position of the
		// root.
		return null;
	}


	/** 
	 *   Moves to the next item in this node. This method positions the cursor at the next
   * position, and indicates whether the position exists.
	 * @return boolean true if the next index can be positioned.
 	 */
	public boolean nextItem() {
	  // From home, nextItem behaves as firstItem.
	  if (this.curCursor.isHome()) return this.firstItem();
		// Past the last item of this position, the wrapped cursor moves to its next position and
		// the index restarts at 0.
		if (this.curIndex + 1 >= this.count()) {
		  boolean hasNext = this.next();
		  if (hasNext)
			  this.curIndex = 0;
		  return hasNext;
	  }
		else {
		  this.curIndex++;
		  return true;					
		}
	}

  /**
   * Moves to the next item whose tag matches that of the supplied tag argument by partial name.
   * @param key    
   *           The tag to match.
   * @return     boolean true if a matching node is found.
   */
	public boolean nextItem(XmlDataContentTag key) {
	  // A copy and the index are saved so that a failed search leaves the position unchanged. The
	  // search may cross into later wrapped positions through next().
	  XmlDataCursor save = this.curCursor.copyCursor();
		int saveIndex = this.curIndex;
	  while (nextItem()) {
		  XmlDataContentTag et = this.getTag();
		  // Only partial names are compared, so tags that differ only in namespace count as a
		  // match.
		  if (et.getPartialName().equals(key.getPartialName()))
			  return true;
		}
		// Nothing matched. The saved copy becomes the current cursor, and the position before the
		// search is restored.
		this.curCursor = save;
		this.curIndex = saveIndex;
	  return false;
	}
		
	/**
	 *   Moves to the next item whose value tag matches that of the supplied tag
   * argument by partial name.
   * 
   * @param key    
   *           The tag to match.
   * @return     boolean true if a matching node is found.
   */
	public boolean nextValueTag(XmlDataContentTag key) {
	  XmlDataCursor save = this.curCursor.copyCursor();
		int saveIndex = this.curIndex;
	  while (nextItem()) {
		  XmlDataContentTag et = this.getValueTag();
		  if (et.getPartialName().equals(key.getPartialName()))
			  return true;
	  }
		this.curCursor = save;
		this.curIndex = saveIndex;
	  return false;
	}

	/**
	 *   Move the current position of this cursor up one node, destroying the
   * current child cursor.
   * 
   * @return     boolean true if a parent exists
	 */
	public boolean parent() {
		// The cursors and indexes stacks are always pushed and popped together, so an empty
		// cursors stack means there is no saved index either.
		if (this.cursors.size() == 0) return false;
		// The child cursor is destroyed before the parent is restored, so any reference kept to it
		// elsewhere must not be used after this call.
		this.curCursor.destroy();
	  this.curCursor = this.cursors.pop();
	  // Restores the position the parent was at when the child was entered, so tree traversal
	  // resumes from the item that held the child.
	  this.curIndex = this.indexes.pop();
	  return true;
	}

	/**
	 *   Move the wrapped cursor to its previous position.
	 * @return boolean
	 */
	public boolean previous() {
		boolean hasPrev = this.curCursor.previous();
		if (hasPrev)
		  this.curIndex = 0;
		return hasPrev;
  }

  /**
   *   Move the wrapped cursor to the previous position matching the supplied tag.
   *
   * @return boolean True if a matching position is found
   */
	public boolean previous(XmlDataContentTag key) {
		boolean hasPrev = this.curCursor.previous(key);
		if (hasPrev)
		  this.curIndex = 0;
		return hasPrev;
  }

	/**
	 *   Move the wrapped cursor to the previous position where the item
   * is a partial name match.
	 * @return boolean
	 */
	public boolean previousPartial(XmlDataContentTag key) {
		boolean hasPrev = this.curCursor.previousPartial(key);
		if (hasPrev)
		  this.curIndex = 0;
		return hasPrev;
  } 

  /**
   * Moves to the previous item in tree order.
   * @return     the change in depth, or null when the enumeration is complete.
   */
	public Integer previousInOrder() {
	  // From home, reverse tree order starts at the deepest last descendant of the last item.
	  if (this.isHome()) {
			if (this.lastItem()) {
			  Integer d = this.lastTreeItem();
			  return (d == null) ? 0 : d;
			}
	    else 
			  return null;
		}
		boolean hasPrev = this.previousItem();
		// Descend to the deepest last item under the new position
		if (hasPrev) {
		  // The previous sibling's deepest last descendant comes just before the current item in
		  // reverse order. The depth change is the number of levels descended, or 0 if there was
		  // none.
		  Integer i = this.lastTreeItem();
			if (i == null)
			  return 0;
			else
          return i;
		}
		else if (this.parent())
		  return -1;
		else 
		  return null;
	}
	
	/** 
	 * Moves to the previous item in this node. If the cursor has no
   * previous position the method returns false.
   *
   * @return boolean true if a previous index exists.
   */
	public boolean previousItem()	{
	  // From home, previousItem behaves as lastItem.
	  if (this.curCursor.isHome()) return this.lastItem();
		if (this.curIndex == 0) {
		  // At index 0 the wrapped cursor steps back one position, and that position's last item
		  // becomes current.
		  boolean hasPrev = this.previous();
		  if (hasPrev)
			  this.curIndex = this.count() - 1;
		  return hasPrev;
	  }
		else {
		  this.curIndex--;
		  return true;
		}
	}

	/** 
	 *   Move to the previous item whose tag matches the supplied key by partial name
   * @param key the tag to match
   * @return     boolean true if a matching node is found.
   */
	public boolean previousItem(XmlDataContentTag key) {
	  // Saves the position so that a failed backward search restores it.
	  XmlDataCursor save = this.curCursor.copyCursor();
		int saveIndex = this.curIndex;
	  while (previousItem()) {
		  XmlDataContentTag et = this.getTag();
		  if (et.getPartialName().equals(key.getPartialName()))
			  return true;
	  }
		this.curCursor = save;
		this.curIndex = saveIndex;
	  return false;
	}
	
  /**
   * Moves to the previous item whose value tag matches the supplied key by partial name
   * @param key the tag to match
   * @return     boolean true if a matching node is found.
   */
	public boolean previousValueTag(XmlDataContentTag key) {
	  XmlDataCursor save = this.curCursor.copyCursor();
		int saveIndex = this.curIndex;
	  while (previousItem()) {
		  XmlDataContentTag et = this.getValueTag();
		  if (et.getPartialName().equals(key.getPartialName()))
			  return true;
	  }
		this.curCursor = save;
		this.curIndex = saveIndex;
	  return false;
	}

  /**
   * Set the recast mode of the wrapped cursor.
   * See more documentation on XmlDataCursor.
   */
	public void recast(boolean mode) {
	  this.curCursor.recast(mode);
	}
	
	/**
	 * Remove the given attribute of the item at the given or current index.
	 * @param tag the tag of the attribute
	 * @return boolean
 	 */ 
	public boolean removeAttribute(XmlDataAttributeTag tag, int... index) {
	  if (index.length == 0)
	    return this.curCursor.removeAttribute(tag, this.curIndex);
	  else
	    return this.curCursor.removeAttribute(tag, index);
	}

	/**
	 * Sets the "anyXmlTag" of the item at the given or current index.
	 *
	 * @param tag
	 * @param index If provided, the method uses the index in the array as the position to
   * set the tag. If not provided, the method uses the current index.
   */
	public void setAnyTag(XmlDataContentTag tag, int... index) {
	  if (index.length != 0)
	    this.curCursor.setAnyTag(tag, index);
	  else
	    this.curCursor.setAnyTag(tag, this.curIndex);
	}

  /**
   * Sets all of the attributes of the item at the given or current index.
   * @param attrs An IData object whose element names are the names of the 
   * attributes. 
   */
	public void setAttributes(IData attrs, int... index) {
	  if (index.length != 0)
	    this.curCursor.setAttributes(attrs, index);
	  else
	    this.curCursor.setAttributes(attrs, this.curIndex);
	}

  /**
   * Sets the value of an attribute. 
   * @param tag - The attribute tag representing the desired attribute.
   * @param value - the value of the attribute to set
   * @param index - optional index.
   */
	public void setAttributeValue(XmlDataAttributeTag tag, String value, int... index) {
	  if (index.length != 0)
	    this.curCursor.setAttributeValue(tag, value, index);
	  else
	    this.curCursor.setAttributeValue(tag, value, this.curIndex);
	}

  /**
   *   Set the complex value content of the item at the given or current index.
   * @param obj the value to set
	 */
	public void setComplexValueContent(Object obj, int... index) {
 	  if (index.length != 0)
	    this.curCursor.setComplexValueContent(obj, index);
	  else
	    this.curCursor.setComplexValueContent(obj, this.curIndex);
  }

  /**
   *   Sets the content of the item at the current or supplied index position. 
   * @param object the value to set
	 */
	public void setContent(Object object, int... index) {
 	  if (index.length != 0)
	    this.curCursor.setContent(object, index);
	  else
	    this.curCursor.setContent(object, this.curIndex);
	}

  /**
   * Sets the current index. A value of -1 selects the last item.
   * @param index the requested index. 
   * @throws  UnpositionedCursor	   The cursor is at the home position.
   * @throws  IndexOutOfRange	       The index is less than -1 or not less than count().
	 */
	public void setIndex(int index)	{
	  // An index is meaningful only inside a positioned cursor.
	  if (this.isHome())
			throw new XmlDataException.UnpositionedCursor();
	  // The valid range is -1 to count()-1, where -1 means the last item. For example, with 3
	  // items -1 becomes 2.
	  if (index < this.count() && index >= -1) {
		  if (index == -1)
		    index = this.count() - 1;
		  this.curIndex = index;
	  }
	  else
		  throw new XmlDataException.IndexOutOfRange(index);
	}

  /**
   * Set the instance property for the item at the supplied or current index.
   * @param propName - the key of the property value to set
   * @param propValue - the value of the property to set
   * @param index - optional index. If not provided uses current index.
	 */
	public void setInstanceProp(String propName, String propValue, int... index) {
	  if (index.length > 0)
	    this.curCursor.setInstanceProp(propName, propValue, index);
	  else
	    this.curCursor.setInstanceProp(propName, propValue, this.curIndex);
	}

  /**
   *   Set a namespace prefix-value pair for the item at the supplied or current index.
   */
	public void setNamespaceDecl(String prefix, String value, int... index) {
	  if (index.length > 0)
	    this.curCursor.setNamespaceDecl(prefix, value, index);
	  else
	    this.curCursor.setNamespaceDecl(prefix, value, this.curIndex);
	}

  /**
   *   Set namespace prefix-value pairs for the item at the supplied or current index.
   */
	public void setNamespaceDecls(IData decls, int... index) {
	  if (index.length > 0)
	    this.curCursor.setNamespaceDecls(decls, index);
	  else
	    this.curCursor.setNamespaceDecls(decls, this.curIndex);
	}

	/**
	 * Set an item at the supplied or current position.
	 * @param object the item to set
	 */
	public void setItem(Object object, int... index)	{
	  if (index.length != 0)
	    this.curCursor.setItem(object, index);
	  else
	    this.curCursor.setItem(object, this.curIndex);
	}

	/**
	 * Set the object associated with this XmlDataTreeCursor. 
	 * @param object the object to set. 
	 */
	public void setObject(Object object)	{
	  this.curCursor.setItem(object);
	  // The wrapped cursor's object is replaced, so the index restarts at its first item.
	  this.curIndex = 0; 
	}

	/**
	 * Set the tag of the wrapped cursor.
	 * @param key the new tag
	 */
	public void setTag(XmlDataContentTag key) {
	  this.curCursor.setTag(key);
	}

	/**
	 * Sets the value at the supplied index location, which then becomes the current index.
	 * @param obj - the value to set
	 * @param index	- optional index. 
	 */
	public void setValue(Object obj, int...index) {
	  if (index.length != 0) {
	    this.curCursor.setValue(obj, index);
	    // Unlike the other setters, a supplied index also becomes the current index.
	    this.curIndex = index[0];
	  }
	  else
	    this.curCursor.setValue(obj, this.curIndex);
	}

  /**
   * Set the value tag of the item at the supplied or current index.
   *
   * @param   key            The value tag
   * @param   index   (optional) The index at which to set the tag
   */
	public void setValueTag(XmlDataContentTag key, int... index)	{
	  if (index.length != 0)
	    this.curCursor.setValueTag(key, index);
	  else
	    this.curCursor.setValueTag(key, this.curIndex);
	}


	/**
	 *  Move up to the top of the ancestor chain. 
	 */
	public void top() {
	  while (!isTop()) this.parent();
	}

	/**
	 * Returns a string representation of the cursor object
	 * @return String
	 */
	public String toString() {
		return this.curCursor.toString();
	}

	/**
	 * Descends through last children as far as possible. Returns null if no
	 * child exists, otherwise the number of levels descended.
	 */
		private Integer lastTreeItem() {
		// Returns null without moving when the current item has no children. Otherwise it counts
		// the levels descended; for example, two successful steps return 2.
		boolean hasLastChild = this.lastChild();
		if (!hasLastChild)
		  return null;
		int count = 1;
		while(this.lastChild()) count++;
		return count;
	}

}
