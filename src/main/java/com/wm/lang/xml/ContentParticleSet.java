package com.wm.lang.xml;

import java.util.Vector;

/**
 * A group of content particles: a sequence "(a,b)" or a choice "(a|b)"; the mixed content
 * "(#PCDATA|a|b)*" is a choice whose first particle is "#PCDATA".
 */
public class ContentParticleSet extends ContentParticle {

  int type;
  Vector children = new Vector();

  public ContentParticleSet(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  /**
   * Returns the particles of the group in declaration order.
   */
  public Vector getChildren() {
    return children;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < children.size(); i++) {
      // Any type other than SEQUENCE is joined with '|', so a choice of a and b prints "(a|b)".
      if (i > 0) sb.append(type == SEQUENCE ? ',' : '|');
      sb.append(children.elementAt(i));
    }
    // The occurrence marker follows the closing parenthesis, e.g. "(a,b)*".
    return sb.append(')').append(occurrenceString()).toString();
  }
}
