package com.wm.data.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * English texts of the errors raised by the IData cursors. The codes are the ids the cursors pass
 * to DataException.
 */
public class DataExceptionBundle extends B2BListResourceBundle
{
  /**
   * These codes are the ids the cursors pass to DataException. Renaming one leaves cursors that
   * still use the old id without a text.
   */
  public static final String NO_KEY = "BAC.0004.0012";
  public static final String NO_VALUE = "BAC.0004.0013";
  public static final String NO_VALUE_REFERENCE = "BAC.0004.0014";
  public static final String UNPOSITIONED_CURSOR = "BAC.0004.0015";

  public Object[][] getContents()
  {
    return DataExceptionBundle.contents;
  }

  /**
   * Each row pairs a code with its English text.
   */
  final static Object[][] contents =
  {
    { DataExceptionBundle.NO_KEY, "Cannot read the key: the cursor is not positioned on an entry." },
    { DataExceptionBundle.NO_VALUE, "Cannot read the value: the cursor is not positioned on an entry." },
    { DataExceptionBundle.NO_VALUE_REFERENCE, "Cannot read the value reference: the cursor is not positioned on an entry." },
    { DataExceptionBundle.UNPOSITIONED_CURSOR, "The cursor is not positioned on an entry." },
  };
}
