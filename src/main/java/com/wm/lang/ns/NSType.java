package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

/**
 * The NSType provides information about the type of a node, for example, 
 * a 'service' or 'transformer' or 'flow'. The type can also be created
 * using the static create() methods.
 *
 */
public class NSType implements IDataPortable
{

  public static final String UNKNOWN = "unknown";
  
  String type = NSType.UNKNOWN;
  String subType = NSType.UNKNOWN;

  static final String KEY_TYPE_NAME = "type_name";
  static final String KEY_SUB_TYPE_NAME = "subtype_name";

  public NSType() {
  }

  /**
   * Creates a new NSType object with the specified type.
   * @param type The NSType to assign to this NSType.
   */
  protected NSType(String type) {
    // Unlike the two-argument constructor, a null type is kept as null here.
    this.type = type;
  }

  /**
   * Creates a new NSType object with the specified type and subtype.
   * @param type The NSType to assign to this NSType.
   * @param subType The subtype.
   */
  protected NSType(String type, String subType) {
    this.type=type;
    this.subType = subType != null ? subType : UNKNOWN;
  }

  public static NSType create()
  {
    return new NSType(UNKNOWN, UNKNOWN);
  }

  /**
   * Create a type using the specified string.
   * @param type The string value to use for the type.
   * @return The new type.
   */
  public static NSType create(String type)
  {
    return new NSType(type, UNKNOWN);
  }

  /**
   * Create a type using the specified string.
   * @param type The string value to use for type.
   * @param subType The sub-type.
   * @return The new type.
   */
  public static NSType create(String type, String subType)
  {
    return new NSType(type, subType);
  }

  /**
   * Tests if this type equals the given.
   * @param type The type to test its equality to this type.
   * @return True if the types are equal; otherwise, false.
   */
  public boolean equals(NSType type)
  {
    // A null argument matches only when this type is null or "unknown".
    if(type != null)
      return equals(type.getValue());
    else
      return (this.type == null || UNKNOWN.equals(this.type));
  }

  /**
   * Tests if this type equals the given.
   * @param type_name The type to test its equality to this type.
   * @return True if the types are equal; otherwise, false.
   */
  public boolean equals(String type_name)
  {
    // Null on either side counts as "unknown", and a trailing "/unknown" is stripped before
    // comparing. For example, "flow/unknown" equals "flow".
    String t = getValue();
    if (t == null) t = UNKNOWN;
    if (type_name == null) type_name = UNKNOWN;
    
    // eliminate '*/UNKNOWN' ending
    if (t.endsWith("/"+UNKNOWN)) t = t.substring(0,t.lastIndexOf('/'));
    if (type_name.endsWith("/"+UNKNOWN)) type_name = type_name.substring(0,type_name.lastIndexOf('/'));
    
    return type_name.equals(t);
  }

  /**
   * Tests if this type and sub type equal the given.
   * @param type_name The type to test its equality to this type.
   * @param sub_type_name The sub type to test its equality to this sub type.
   * @return True if the types are equal; otherwise, false.
   */
  public boolean equals(String type_name, String sub_type_name)
  {
    // Stricter than equals(String): no "/unknown" stripping here, so "flow/unknown" does not equal
    // "flow".
    String t = getValue();
    if (t == null) t = UNKNOWN;
    if (type_name == null) type_name = UNKNOWN;

    String s = getSubType();
    if (s == null) s = UNKNOWN;
    if (sub_type_name == null) sub_type_name = UNKNOWN;

    return (type_name.equals(t)&&sub_type_name.equals(s));
  }
  
  @Override
  public String toString()
  {
          // Returns null when type is null, unlike most toString implementations.
          return getValue();
  }  

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type=type;
  }

  public String getSubType()
  {
    return subType;
  }

  public void setSubType(String type)
  {
    subType=type;
  }

  /**
   * Sets the value of the  type.
   *
   * @param v the value of the type
   */
  public void setValue(String v) {
	type = v;
    }

    /**
     * Returns the value of the type.
     *
     * @return the value of the type
     */
    public String getValue() {
	return(type);
    }

    /**
     * Returns an IData object that represents this type.
     *
     * @return IData object that represents this type
     */
  @Override
  public IData getAsData() {

    // Null fields are written as-is, and setFromData restores only subType to "unknown".
    IData values = IDataFactory.create();
    IDataCursor ic = values.getCursor();
    ic.insertAfter(KEY_TYPE_NAME, type);
    ic.insertAfter(KEY_SUB_TYPE_NAME, subType);
    ic.destroy();
    return values;
  }

    /**
     * Sets the type from an IData representation. 
     *
     * @param values The IData representation of the type 
     */
  @Override
  public void setFromData(IData values) {

    IDataCursor ic = values.getCursor();
    // A missing type name leaves type null, while a missing subtype becomes "unknown".
    type = IDataUtil.getString(ic, KEY_TYPE_NAME);
    subType = IDataUtil.getString(ic, KEY_SUB_TYPE_NAME);
    if (subType == null) subType = UNKNOWN;
    ic.destroy();
  }
}
