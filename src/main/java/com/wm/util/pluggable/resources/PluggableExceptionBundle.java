package com.wm.util.pluggable.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * English texts of the errors raised by the pluggable list types such as Table.
 */
public class PluggableExceptionBundle extends B2BListResourceBundle
{
  /** An index out of range; takes the index and the number of rows. */
  public static final String TABLE_INDEX = String.valueOf( 9101 );

  public int getFacility()
  {
    return 76;
  }

  public Object[][] getContents()
  {
    // Returns the shared array itself, not a copy.
    return PluggableExceptionBundle.contents;
  }

  /**
   * The text takes {0} and {1} in order: the index, then the row count.
   */
  final static Object[][] contents =
  {
    { PluggableExceptionBundle.TABLE_INDEX,
      "Index {0} is out of range: the table has {1} rows." },
  };
}
