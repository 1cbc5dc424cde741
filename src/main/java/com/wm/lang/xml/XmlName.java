package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.util.Name;

/**
 * A qualified XML name or name pattern, split into namespace prefix and local name, e.g.
 * "p:item", "item", "*", "p:*" or "*:item". Both parts are interned Names; "*" is the Name "*".
 */
public class XmlName {

  /** the prefix, or null when the name has none */
  public Name nsPrefix;
  public Name localName;

  /**
   * Parses and checks the name.
   * @throws WMDocumentException when a part is empty or not an XML name or "*"
   */
  public XmlName(String qualifiedName) throws WMDocumentException {
    // Null is rejected with the same invalid-name error as a malformed name.
    if (qualifiedName == null) throw invalid(qualifiedName);
    // Splits at the first colon only, so "a:b:c" fails because the local part "b:c" contains ':'.
    int colon = qualifiedName.indexOf(':');
    String p = colon >= 0 ? qualifiedName.substring(0, colon) : null;
    String l = qualifiedName.substring(colon + 1);
    // A leading colon leaves an empty prefix, which is rejected; "*" is allowed only as a whole
    // part, so "a*" fails.
    if ((p != null && !isNameOrWildcard(p)) || !isNameOrWildcard(l)) throw invalid(qualifiedName);
    nsPrefix = p == null ? null : Name.create(p);
    localName = Name.create(l);
  }

  /**
   * Returns the prefix of a qualified name, or null when it has none.
   */
  static Name prefixOf(String qName) {
    // Unlike the constructor, nothing is checked here, and ":x" has no prefix because the colon
    // must follow at least one character.
    int colon = qName.indexOf(':');
    return colon > 0 ? Name.create(qName.substring(0, colon)) : null;
  }

  /**
   * Returns the local part of a qualified name.
   */
  static Name localNameOf(String qName) {
    // Without a colon, indexOf gives -1, so the whole string is the local name.
    return Name.create(qName.substring(qName.indexOf(':') + 1));
  }

  private static WMDocumentException invalid(String s) {
    return new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.INVALID_NAME, "", s);
  }

  static boolean isNameOrWildcard(String s) {
    if (s.equals("*")) return true;
    if (s.length() == 0 || !isNameStart(s.charAt(0))) return false;
    for (int i = 1; i < s.length(); i++) {
      char c = s.charAt(i);
      // Name characters are letters, '_', letter numbers, digits, '-', '.', middle dot and
      // combining marks.
      if (!isNameStart(c) && !Character.isDigit(c) && c != '-' && c != '.' && c != '\u00B7'
          && Character.getType(c) != Character.NON_SPACING_MARK)
        return false;
    }
    return true;
  }

  static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_' || Character.getType(c) == Character.LETTER_NUMBER;
  }

  public String toString() {
    return nsPrefix == null ? String.valueOf(localName) : nsPrefix + ":" + localName;
  }
}
