package com.wm.lang.xml.token;

/**
 * Escaping of text into XML character data with the predefined entities of XML.
 */
public final class EntityTable {

  private EntityTable() {
  }

  /**
   * Escapes a string for use as XML content: &amp;, &lt; and &gt; become entity references. For
   * an attribute value the quotes become references as well, and tab, line feed and carriage
   * return become character references so that they survive attribute value normalization.
   * Returns the string itself when nothing needs escaping; null stays null.
   */
  public static String getXmlString(String s, boolean isAttribute) {
    // Null stays null.
    if (s == null) return null;
    StringBuilder sb = null;
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      String rep = null;
      switch (c) {
      case '&': rep = "&amp;"; break;
      case '<': rep = "&lt;"; break;
      case '>': rep = "&gt;"; break;
      // Quotes are escaped only in attributes, where the value is written inside double quotes.
      case '"': if (isAttribute) rep = "&quot;"; break;
      case '\'': if (isAttribute) rep = "&apos;"; break;
      case '\t': if (isAttribute) rep = "&#9;"; break;
      case '\n': if (isAttribute) rep = "&#10;"; break;
      // Carriage return is escaped in content too, because XML line-end handling would otherwise
      // turn it into a line feed.
      case '\r': rep = "&#13;"; break;
      default: break;
      }
      if (rep != null) {
        // The builder is created on the first escape and takes the untouched prefix, e.g. "a<b"
        // gives "a&lt;b".
        if (sb == null) sb = new StringBuilder(len + 16).append(s, 0, i);
        sb.append(rep);
      }
      else if (sb != null) sb.append(c);
    }
    // Returns the very same instance when nothing was escaped.
    return sb == null ? s : sb.toString();
  }
}
