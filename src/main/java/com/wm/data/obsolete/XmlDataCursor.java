package com.wm.data.obsolete;

import com.wm.data.IData;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataContentTag;
import com.wm.xmldata.XmlDataElementTag;

/**
 * Cursor over the contents of an XmlData object, including its
 * elements and their attributes.
 */



public interface XmlDataCursor {

	/**
	   Returns the number of elements of this cursor.

	   @return The number of elements of this cursor.
	*/
	int count();
	
	/**
	 * Removes the entry at the cursor, or the occurrence at the given index when the element
	 * repeats; returns whether something was removed.
	 */
	boolean delete(int... theIndex);
	
	
	/** Invalidates this cursor. */
	void destroy();
	
    boolean first();

    /**
     * Moves to the first entry with the given content tag and returns false when there is none.
     */
    boolean first(XmlDataContentTag theContentTag);

    /**
       Returns the cursor position to its initial state.
    */
    void home();

    boolean isHome();

    boolean last();

    boolean last(XmlDataContentTag theContentTag);

    boolean next();

    boolean next(XmlDataContentTag grp);

    boolean previous();

    boolean previous(XmlDataContentTag grp);

    /**
	   Retrieves the key of the element to which the cursor points.
    
	   @return The element's key.
    */
   XmlDataContentTag getKey();

   void setKey(XmlDataContentTag theKey);

	 /**
	  * The index argument selects one occurrence of a repeating element; without it the whole
	  * value is meant.
	  */
	 Object getObject(int... theIndex);

   Object getValue(int... index);	   
   
   void setValueKey (XmlDataContentTag theKey, int... theIndex);
   
   XmlDataElementTag getValueKey (int...theIndex);
   
   void setValue(Object theData, int... theIndex);

	void setObject(Object theData, int... theIndex);
	   
	void setContent(Object theContent, int... theIndex);
	
	Object getContent (int...theIndex);
	
    /**
     * Inserts a new entry after the current position; a cursor must be destroyed after use.
     */
    void insertAfter(XmlDataContentTag theName, Object theData);

    void insertBefore(XmlDataContentTag theName, Object theData);

    /**
     * Adds one occurrence to a repeating value at the given index.
     */
    void insertValueAfter(Object theData, int theIndex);

    void insertValueBefore(Object theData, int theIndex);

    boolean isSubstitution();

    boolean isAny();

    boolean isGroup();

    boolean isRepeating();

	// Attribute methods
    
	boolean hasAttributes(int...theIndex);
    
    IData getAttributes (int...theIndex);
    
	void setAttributes(IData theAttributes, int... theIndex);

    XmlDataAttributeTag[] getAttributeNames(int...theIndex);
    
    String getAttributeValue (XmlDataAttributeTag theName, int...theIndex);
    
    void setAttributeValue (XmlDataAttributeTag theName, String theValue, int...theIndex);
    
    boolean removeAttribute (XmlDataAttributeTag theName, int...theIndex);

	/**
	 * Returns an independent cursor, so moving one does not move the other.
	 */
	XmlDataCursor getCopy();
}
