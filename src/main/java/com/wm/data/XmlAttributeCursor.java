package com.wm.data;

/**
 * A cursor over the attributes of one element value, in the order they were set. A new cursor is
 * unpositioned; next() moves to the first attribute.
 */
public interface XmlAttributeCursor {

    /** Role of an ordinary attribute; its key is a QName. */
    int ATTRIBUTE = 5;
    /** Role of a namespace declaration; its key is the prefix, "" for the default namespace. */
    int NAMESPACE_DECLARATION = 6;
    /** Role of an xsi attribute; its key is the local name, such as "nil". */
    int XSI_ATTRIBUTE = 7;

    boolean next();

    /**
     * Returns ATTRIBUTE, NAMESPACE_DECLARATION or XSI_ATTRIBUTE; the role decides whether getKey
     * gives a QName or a String.
     */
    int role();

    Object getKey();

    Object getValue();
}
