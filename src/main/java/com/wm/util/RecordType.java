package com.wm.util;

import com.wm.data.IData;

import java.lang.reflect.Constructor;

public class RecordType {
// RV types
  public final static int RECORD_TYPE_UNKNOWN = 0;
  /**
   * These constants index record_types, record_classes and record_constructors; type values must
   * stay in 0..2.
   */
  public final static int RECORD_TYPE_IDATA = 1;
  public final static int RECORD_TYPE_XMLDATA = 2;

  // names of the record types
  private final static String[] record_types = {"UNKNOWN", "IData", "XmlData"};
  /**
   * Both data kinds map to IData.class. Index 0 (unknown) maps to null.
   */
  private final static Class[] record_classes =
    new Class[]{null, IData.class, IData.class};
  private static Constructor[] record_constructors = null;
  private static String[] _displayNames = null;

  // class initialization
  static {
    try {
      // Every slot is null, so getRecordTypeConstructor always returns null for 0..2.
      record_constructors = new Constructor[] {null, null, null};
    }
    catch (SecurityException ex) {
      System.err.println(ex.toString());
    }
    // end try
  }
  // end static init

  // --------------------------------------------------------------------------------
  // getters for data
  public static String[] getNames() {
    return record_types;
  }
  // end getNames

  public static Class[] getClasses() {
    return record_classes;
  }
  // end getClasses

  public static Class getClazz(int type) {
    // Throws ArrayIndexOutOfBoundsException for a type outside 0..2.
    return record_classes[type];
  }
  // end getClazz

  public static String[] getDisplayNames() {
    // lazy init listables displayNames
    if (_displayNames == null) {
      // Only the first 3 slots are filled from record_types; slots 3 to 11 stay null. This lazy
      // init is not synchronized, and callers receive the shared array.
      _displayNames = new String[12];
      System.arraycopy(
        record_types,
        0,
        _displayNames,
        0,
        3);
    }
    // end if

    return _displayNames;
  }
  // end getDisplayNames

  @Deprecated
public static Constructor getRecordTypeConstructor(int type) {
    if (record_constructors == null)
      return null;
    return record_constructors[type];
  }
  // end getRecordTypeConstructor
} // end class
