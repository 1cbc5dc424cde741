package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * An attribute declaration of a DTD: name, type and default.
 */
public class AttributeDef {

  /** attribute types */
  public static final int CDATA       = 0;
  public static final int ID          = 1;
  public static final int IDREF       = 2;
  public static final int IDREFS      = 3;
  public static final int ENTITY      = 4;
  public static final int ENTITIES    = 5;
  public static final int NMTOKEN     = 6;
  public static final int NMTOKENS    = 7;
  public static final int NOTATION    = 8;
  public static final int ENUMERATION = 9;

  static final String[] TYPE_NAMES = {
    "CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "NOTATION", "ENUMERATION"
  };

  /** default declarations */
  public static final int IMPLIED  = 0;
  public static final int REQUIRED = 1;
  public static final int FIXED    = 2;
  public static final int DEFAULT  = 3;

  String name;
  Name prefix;
  Name localName;
  int type;
  String[] enumeration;
  int defaultType;
  String defaultValue;

  /**
   * Creates a declaration from the parts of an attribute-list declaration.
   * @param name the attribute name as written
   * @param typeSpec CDATA, ID, ..., "(a|b)" or "NOTATION (a|b)"
   * @param mode #IMPLIED, #REQUIRED, #FIXED or null for a plain default
   * @param value the default value or null
   */
  public AttributeDef(String name, String typeSpec, String mode, String value) {
    this.name = name;
    prefix = XmlName.prefixOf(name);
    localName = XmlName.localNameOf(name);
    String t = typeSpec.trim();
    // ENUMERATION is the starting value and stays for a bare "(a|b)" group.
    type = ENUMERATION;
    if (t.startsWith("NOTATION")) {
      type = NOTATION;
      // 8 is the length of "NOTATION"; the remaining text is its name group.
      t = t.substring(8).trim();
    }
    if (t.startsWith("(")) {
      // This is the text between "(" and the last ")", split on "|" with each value trimmed: "( a
      // | b )" gives [a, b].
      String[] parts = t.substring(1, t.lastIndexOf(')')).split("\\|");
      for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
      enumeration = parts;
    }
    else {
      // The loop stops before the last name, so the text "ENUMERATION" is never matched as a type.
      for (int i = 0; i < TYPE_NAMES.length - 1; i++)
        if (TYPE_NAMES[i].equals(t)) type = i;
    }
    if ("#IMPLIED".equals(mode)) defaultType = IMPLIED;
    else if ("#REQUIRED".equals(mode)) defaultType = REQUIRED;
    else if ("#FIXED".equals(mode)) defaultType = FIXED;
    else defaultType = value == null ? IMPLIED : DEFAULT;
    // The value is kept for every mode; for #FIXED it is the fixed value.
    defaultValue = value;
  }

  public Name getNSPrefix() {
    return prefix;
  }

  public Name getLocalName() {
    return localName;
  }

  /**
   * Returns CDATA, ID, IDREF, IDREFS, ENTITY, ENTITIES, NMTOKEN, NMTOKENS, NOTATION or
   * ENUMERATION.
   */
  public String getAttributeType() {
    // type indexes TYPE_NAMES; the constants 0 to 9 follow its order.
    return TYPE_NAMES[type];
  }

  /**
   * Returns the allowed values of an enumerated or NOTATION attribute, else null.
   */
  public String[] getEnumeration() {
    return enumeration;
  }

  public boolean isRequired() {
    return defaultType == REQUIRED;
  }

  public boolean isFixed() {
    return defaultType == FIXED;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(name).append(' ');
    // A NOTATION type is written with its group, for example "NOTATION (a|b)".
    if (type == NOTATION) sb.append("NOTATION ");
    if (enumeration != null) sb.append('(').append(String.join("|", enumeration)).append(')');
    else sb.append(getAttributeType());
    if (defaultType == IMPLIED) sb.append(" #IMPLIED");
    else if (defaultType == REQUIRED) sb.append(" #REQUIRED");
    else if (defaultType == FIXED) sb.append(" #FIXED");
    if (defaultValue != null) sb.append(" \"").append(defaultValue).append('"');
    return sb.toString();
  }
}
