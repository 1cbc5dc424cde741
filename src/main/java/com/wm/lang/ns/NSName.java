/*
 * Represents a namespace name such as "a.b:svc": an interface path of dot-separated words,
 * optionally followed by ':' and one node word. It also validates such names before they are
 * created. create interns instances in a shared concurrent map keyed by the full string, so equal
 * names share one object. The private constructor parses the string through setValue into the
 * interface name, its path segments, the node name and an interface flag. validateName walks the
 * separators and calls validateWord for each segment; both return a localized message from
 * getValidationMessage on failure, or null when valid, and the parsed path also maps a name onto a
 * directory tree.
 */
package com.wm.lang.ns;

import com.wm.lang.ns.resources.ValidationBundle;
import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.coder.StringCodable;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class to represent a name in namespace. Note that this is not an NSNode.
 */
public final class NSName implements StringCodable {

  /**
   * Message keys into the validation resource bundle; the validators pass them to
   * getValidationMessage and return the formatted text instead of throwing.
   */
  public static String EMPTY_WORD_MSG = ValidationBundle.EMPTY_WORD_MSG;

  public static String EMPTY_WORD_INTERFACE_MSG = ValidationBundle.EMPTY_WORD_INTERFACE_MSG;

  public static String EMPTY_WORD_NODE_MSG = ValidationBundle.EMPTY_WORD_NODE_MSG;

  public static String EXTRA_WORDS_MSG = ValidationBundle.EXTRA_WORDS_MSG;

  public static String NO_INTERFACE_MSG = ValidationBundle.NO_INTERFACE_MSG;

  public static String LEADING_DIGIT_MSG = ValidationBundle.LEADING_DIGIT_MSG;

  public static String ILLEGAL_CHAR_MSG = ValidationBundle.ILLEGAL_CHAR_MSG;

  public static String RESERVED_WORD_MSG = ValidationBundle.RESERVED_WORD_MSG;

  public static String UNEXPECTED_TOKEN_MSG = ValidationBundle.UNEXPECTED_TOKEN_MSG;

  public static String AT_INDEX_MSG = ValidationBundle.AT_INDEX_MSG;

  public static String ILLEGAL_CHAR_MSG_NDX = ValidationBundle.ILLEGAL_CHAR_MSG_NDX;

  /**
   * Characters refused anywhere in a word, obtained once at class load through Config.getProperty
   * with the setting name watt.server.illegalNSChars; the array is fixed after that, and
   * getIllegalChars hands out this same array.
   */
  public static final char[] ILLEGAL_CHARS = Config.getProperty(
      "?'- \\#&@^\\!%*\\:$./\\`;,~+\\=)(|}{][><\"", "watt.server.illegalNSChars").toCharArray(); //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Matching is exact and case-sensitive, so "Class" passes while "class" is refused.
   */
  public static final HashSet RESERVED_WORDS = initReservedWords();

  public final static String INTERFACE_SEP = "."; //$NON-NLS-1$

  public final static String NODE_SEP = ":"; //$NON-NLS-1$

  public final static String SEPS = "." + NODE_SEP; //$NON-NLS-1$

  private static HashSet initReservedWords() {
    Object[] o = {
        "abstract", "assert", "boolean", "break", "byte", "byvalue", "case", "cast", "default",
        "do", "double", "else", "extends", "false", "final", "goto", "if", "implements", "import",
        "inner", "instanceof", "int", "operator", "outer", "package", "private", "protected",
        "public", "rest", "synchronized", "this", "throw", "throws", "transient", "true", "try",
        "catch",

        "char", "class", "const", "continue", "finally", "float", "for", "future", "generic",
        "interface", "long", "native", "new", "null", "return", "short", "static", "super",
        "switch", "var", "void", "volatile", "while",

        /* Java Object method names. */
        "clone", "equals", "finalize", "getClass", "hashCode", "notify", "notifyAll", "toString",
        "wait",

        /* C and C++ reserved words. */
        "auto", "enum", "extern", "register", "signed", "sizeof", "static", "struct", "typedef",
        "union", "unsigned", "asm", "delete", "friend", "inline", "template", "virtual"

    };
    int l = o.length;
    // Sized to the entry count with load factor 1 so the set does not resize while filling; the
    // repeated "static" entry collapses to one.
    HashSet h = new HashSet(l, 1f);
    for (int i = 0; i < l; i++) {
      h.add(o[i]);
    }
    return h;
  }

  public static String validateWord(String word) {
    return validateWord(word, Locale.getDefault());
  }

  /**
   * Checks run in a fixed order and the first failure wins: empty, leading digit, configured
   * illegal characters, characters above 255, then reserved words. For "9a?b" the leading-digit
   * message is returned even though a later check would also fail; null means the word is
   * acceptable.
   */
  public static String validateWord(String word, Locale locale) {
    if (locale == null) {
      locale = Locale.getDefault();
    }

    if (word == null || word.length() < 1) {
      return getValidationMessage(EMPTY_WORD_MSG, locale);
    }

    char c = word.charAt(0);
    if (Character.isDigit(c)) {
      return getValidationMessage(LEADING_DIGIT_MSG, locale, c);
    }

    for (int i = 0; i < ILLEGAL_CHARS.length; i++) {
      if (word.indexOf(ILLEGAL_CHARS[i]) >= 0) {
        return getValidationMessage(ILLEGAL_CHAR_MSG, locale, ILLEGAL_CHARS[i]);
      }
    }

    // Reject characters outside Latin-1.
    int len = word.length();
    for (int i = 0; i < len; i++) {
      char ch = word.charAt(i);
      if (ch > 255) {
        // Reports both the character and its position in the word.
        return getValidationMessage(ILLEGAL_CHAR_MSG_NDX, locale, ch, i);
      }
    }

    if (RESERVED_WORDS.contains(word)) {
      return getValidationMessage(RESERVED_WORD_MSG, locale, word);
    }

    return null;
  }

  public static String validateName(String name) {
    return validateName(name, Locale.getDefault());
  }

  /**
   * Tokenizes on '.' and ':' with the separators kept as tokens, so "a.b:svc" yields a . b : svc.
   * The first word, each word after a '.', and the single word after ':' go through validateWord,
   * and the first error found is returned, else null.
   */
  public static String validateName(String name, Locale locale) {
    if (locale == null) {
      locale = Locale.getDefault();
    }

    if (name == null || name.length() < 1) {
      return getValidationMessage(EMPTY_WORD_MSG, locale);
    }

    StringTokenizer st = new StringTokenizer(name, SEPS, true);
    String err = null;
    if (!st.hasMoreTokens()) {
      err = getValidationMessage(EMPTY_WORD_MSG, locale);
    } else {
      String first = st.nextToken();
      // A name that starts with a separator, such as ".a" or ":svc", has no leading interface
      // word.
      if (first.equals(NODE_SEP) || first.equals(INTERFACE_SEP)) {
        err = getValidationMessage(NO_INTERFACE_MSG, locale);
      } else {
        err = validateWord(first, locale);
      }
    }

    if (err != null) {
      return err;
    }

    boolean expectSvc = false;

    // Consumes separator-word pairs until ':' switches to the node word; a trailing '.', as in
    // "a.", reports an empty interface word.
    while (st.hasMoreTokens()) {
      String dot = st.nextToken();
      if (dot.equals(NODE_SEP)) {
        expectSvc = true;
        break;
      } else if (!dot.equals(INTERFACE_SEP)) {
        err = getValidationMessage(UNEXPECTED_TOKEN_MSG, locale, dot);
        continue;
      }

      if (!st.hasMoreTokens()) {
        err = getValidationMessage(EMPTY_WORD_INTERFACE_MSG, locale);
        break;
      }

      String ifc = st.nextToken();
      err = validateWord(ifc, locale);
      if (err != null) {
        break;
      }
    }

    if (err != null) {
      return err;
    }

    // Exactly one word must follow ':', so "a:" yields the empty-node message.
    if (expectSvc) {
      if (!st.hasMoreTokens()) {
        err = getValidationMessage(EMPTY_WORD_NODE_MSG, locale);
      } else {
        String svc = st.nextToken();
        err = validateWord(svc, locale);
      }
    }

    // Anything left over is reported as extra; in "a:b:c" the second ':' is the token named in the
    // message.
    if (st.hasMoreTokens()) {
      String token = st.nextToken();
      err = getValidationMessage(EXTRA_WORDS_MSG, locale, token, token);
    }

    return err;
  }

  /**
   * Interning cache shared by all threads; nothing here removes entries, so every distinct name
   * passed to create stays referenced.
   */
  static final ConcurrentHashMap<String, NSName> names = new ConcurrentHashMap<String, NSName>(503);

  /**
   * Filled by setValue from the full name: the text before ':', its dot-separated segments, the
   * node word, and whether the name had no ':' part.
   */
  String fullName;
  Name ifcName;
  Name node;
  Name[] ifcPath;
  boolean isInterface;

  /**
   * Returns null for null or empty input; otherwise two calls with "a.b:svc" return the same
   * cached object.
   */
  public static NSName create(String name) {
    if (name == null || name.length() == 0) {
      return null;
    }

    NSName n = names.get(name);
    if (n == null) {
      n = new NSName(name);
      // Use putIfAbsent rather than put to avoid two NSName objects
      // created for the same name.
      NSName alreadyCached = names.putIfAbsent(name, n);
      if (alreadyCached != null) {
        n = alreadyCached;
      }
    }
    return n;
  }

  /**
   * Passes the interface, the ':' separator and the node to Strings.cat, and interns the result
   * through create(String).
   */
  public static NSName create(String ifc, String node) {
    return create(Strings.cat(ifc, NODE_SEP, node));
  }

  private NSName(String name) {
    setValue(name);
  }

  public String getValue() {
    return toString();
  }

  /**
   * Splits on ':' and reads at most two parts, so anything after a second ':' is ignored; because
   * StringTokenizer skips empty tokens, ":svc" parses as interface "svc". "a.b:svc" gives ifcName
   * a.b, path [a, b], node svc and isInterface false, while "a.b.c" gives path [a, b, c], node c
   * and isInterface true. A string made only of ':' sets none of the parsed fields.
   */
  public void setValue(String name) {
    fullName = name;

    StringTokenizer is = new StringTokenizer(name, NODE_SEP);

    if (is.hasMoreTokens()) {
      ifcName = Name.create(is.nextToken());

      StringTokenizer ifc = new StringTokenizer(ifcName.toString(), INTERFACE_SEP);
      ifcPath = new Name[ifc.countTokens()];
      for (int i = 0; i < ifcPath.length; i++) {
        ifcPath[i] = Name.create(ifc.nextToken());
      }

      if (is.hasMoreTokens()) {
        node = Name.create(is.nextToken());
        isInterface = false;
      } else {
        // Name is an interface. Default node name is last portion of path.
        if (ifcPath.length > 0) {
          node = ifcPath[ifcPath.length - 1];
          isInterface = true;
        }
      }
    }
  }

  public static char[] getIllegalChars() {
    return ILLEGAL_CHARS;
  }

  public Name[] getInterfacePath() {
    return ifcPath;
  }

  public Name getInterfaceName() {
    return ifcName;
  }

  /**
   * Goes through create, so the result is the interned instance for the interface name.
   */
  public NSName getInterfaceNSName() {
    return create(ifcName.toString());
  }

  /**
   * Return the parent of the node as an <code>NSName</code>. Returns null if
   * this node has no parent (e.g is a top level package).
   *
   * @return Parent name
   */
  public NSName getParent() {
    // For interface "a.b.c" this gives "a.b"; for a node "a.b:svc" it gives "a.b", the interface
    // that holds it. A single-segment interface gives null.
    if (!isInterface) {
      return getInterfaceNSName();
    }
    String ifcStr = ifcName.toString();
    int lastDot = ifcStr.lastIndexOf(INTERFACE_SEP);
    if (lastDot >= 0) {
      return create(ifcStr.substring(0, lastDot));
    }
    return null;
  }

  public boolean isInterface() {
    return isInterface;
  }

  public Name getNodeName() {
    return node;
  }

  public String getFullName() {
    return fullName;
  }

  public String toString() {
    return getFullName();
  }

  /**
   * Builds on getInterfaceDir and adds the node word only for non-interfaces: root/a/b/svc for
   * "a.b:svc", root/a/b/c for interface "a.b.c".
   */
  public File getNodeDir(File nsRoot) {
    nsRoot = getInterfaceDir(nsRoot);

    if (!isInterface) {
      nsRoot = new File(nsRoot, getNodeName().toString());
    }

    return nsRoot;
  }

  public File getInterfaceDir(File nsRoot) {
    Name[] path = getInterfacePath();
    for (int i = 0; i < path.length; i++) {
      nsRoot = new File(nsRoot, path[i].toString());
    }

    return nsRoot;
  }

  /**
   * Loads the bundle for the locale on every call and fills the pattern's placeholders from args
   * with MessageFormat. A missing bundle or key gives an empty string rather than an exception, so
   * the validators still return a non-null failure.
   */
  public static String getValidationMessage(String key, Locale locale, Object... args) {
    if (locale == null)
      locale = Locale.getDefault();

    try {
      ResourceBundle rb = ResourceBundle
          .getBundle("com.wm.lang.ns.resources.ValidationBundle", locale);
      if (rb == null)
        return "";

      String msg = rb.getString(key);
      return MessageFormat.format(msg, args);

    } catch (MissingResourceException mre) {
      return "";
    }
  }

  /**
   * Hashes the full name, consistent with equals below, which compares full names
   * case-sensitively.
   */
  public int hashCode() {
    return getFullName().hashCode();
  }

  public boolean equals(NSName anNSName) {
    if (anNSName == null) {
      return false;
    }
    return this.fullName.equals(anNSName.getFullName());
  }

}
