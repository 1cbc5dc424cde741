package com.wm.lang.xml;

/**
 * A content particle of an element declaration in a DTD: a name (see
 * {@link ContentParticleName}) or a sequence or choice group of particles (see
 * {@link ContentParticleSet}), with an occurrence indicator. Mixed content "(#PCDATA|a)*" is a
 * choice whose first particle is the name "#PCDATA".
 */
public abstract class ContentParticle {

  /** particle types */
  public static final int NAME     = 0;
  public static final int SEQUENCE = 1;
  public static final int CHOICE   = 2;

  /** name of the particle that stands for character data in mixed content */
  public static final String PCDATA = "#PCDATA";

  /** occurrence indicators */
  public static final int ONCE         = 0;   // no indicator
  public static final int OPTIONAL     = 1;   // ?
  public static final int ZERO_OR_MORE = 2;   // *
  public static final int ONE_OR_MORE  = 3;   // +

  int occurrence = ONCE;

  /**
   * Returns the particle type: NAME, SEQUENCE or CHOICE.
   */
  public abstract int getType();

  public int getMinOccurs() {
    // ? and * allow zero occurrences; no indicator and + need one.
    return (occurrence == OPTIONAL || occurrence == ZERO_OR_MORE) ? 0 : 1;
  }

  /**
   * Returns the maximum number of occurrences, -1 for unbounded.
   */
  public int getMaxOccurs() {
    return (occurrence == ZERO_OR_MORE || occurrence == ONE_OR_MORE) ? -1 : 1;
  }

  String occurrenceString() {
    switch (occurrence) {
    case OPTIONAL: return "?";
    case ZERO_OR_MORE: return "*";
    case ONE_OR_MORE: return "+";
    default: return "";
    }
  }

  /**
   * Parses a content model as written in an element declaration, e.g. "(a,(b|c)*,d?)+" or
   * "(#PCDATA|a)*". EMPTY and ANY have no particle and give null.
   */
  static ContentParticle parse(String model) throws WMDocumentException {
    // Whitespace is removed first so the parser never meets any: "( a , b )" parses as "(a,b)".
    String m = model.replaceAll("\\s+", "");
    if (m.equals("EMPTY") || m.equals("ANY")) return null;
    // A one-element array serves as a cursor shared by the recursive calls.
    int[] pos = { 0 };
    ContentParticle cp = parseParticle(m, pos, model);
    // Text left after the top particle, as in "(a)b", is an error.
    if (pos[0] != m.length()) throw invalid(model);
    return cp;
  }

  private static ContentParticle parseParticle(String m, int[] pos, String model) throws WMDocumentException {
    ContentParticle cp;
    if (pos[0] < m.length() && m.charAt(pos[0]) == '(') {
      pos[0]++;
      // Every group starts as a sequence; the first separator seen fixes its kind.
      ContentParticleSet set = new ContentParticleSet(SEQUENCE);
      char sep = 0;
      // #PCDATA is recognized only as the first particle of a group, and it forces '|' for the
      // rest.
      if (m.startsWith(PCDATA, pos[0])) {
        set.children.addElement(new ContentParticleName(PCDATA));
        pos[0] += PCDATA.length();
        sep = '|';
      }
      else set.children.addElement(parseParticle(m, pos, model));
      while (pos[0] < m.length() && m.charAt(pos[0]) != ')') {
        char c = m.charAt(pos[0]++);
        // Mixing ',' and '|' in one group, as in "(a,b|c)", is rejected.
        if ((c != ',' && c != '|') || (sep != 0 && c != sep)) throw invalid(model);
        sep = c;
        set.children.addElement(parseParticle(m, pos, model));
      }
      // The input ended before the closing ')'.
      if (pos[0] >= m.length()) throw invalid(model);
      pos[0]++;
      // A group of one particle, like "(a)", stays a sequence.
      set.type = sep == '|' ? CHOICE : SEQUENCE;
      cp = set;
    }
    else {
      int start = pos[0];
      while (pos[0] < m.length() && "()|,?*+".indexOf(m.charAt(pos[0])) < 0) pos[0]++;
      // An empty name, as in "()" or "(a,)", is an error.
      if (start == pos[0]) throw invalid(model);
      cp = new ContentParticleName(m.substring(start, pos[0]));
    }
    if (pos[0] < m.length()) {
      int i = "?*+".indexOf(m.charAt(pos[0]));
      if (i >= 0) {
        // The indicator's index in "?*+" plus one gives OPTIONAL, ZERO_OR_MORE or ONE_OR_MORE.
        cp.occurrence = i + 1;
        pos[0]++;
      }
    }
    return cp;
  }

  private static WMDocumentException invalid(String model) {
    return new WMDocumentException(com.wm.lang.xml.resources.WMDocumentExceptionBundle.class,
        com.wm.lang.xml.resources.WMDocumentExceptionBundle.INVALID_CONTENT_MODEL, "", model, "");
  }
}
