package com.wm.data;

import javax.xml.namespace.QName;

/**
 * A cursor over the items of an XData. A new cursor is unpositioned; next() moves to the first
 * item. An element item holds one or more values (a repeated element) and the attributes of each
 * value; the other items hold one value.
 */
public interface XDataCursor {

    /** Role of a body text item; its value is the text. */
    int TEXT = 2;

    /** Moves to the next item; false, without moving, when there is none. */
    boolean next();

    /**
     * Returns the role of the item: 1 an element (its key a QName or a String, its values String
     * or XData), TEXT, 3 a processing instruction (its value a String[] of target and data) or 4
     * a comment (its value the text).
     */
    int role();

    /** Returns the key of the item. */
    Object getKey();

    /** Returns the number of values of the item. */
    int count();

    /** Returns the first value of the item. */
    Object getValue();

    /** Returns value i of the item. */
    Object getValue(int i);

    /** Returns a cursor over the attributes of value i, or null when it has none. */
    XmlAttributeCursor getXmlAttributeCursor(int i);

    /** Inserts an item with one value after the current one (at the end when unpositioned) and moves onto it. */
    void insertItemAfter(int role, Object key, Object value);

    /** Inserts a body text item after the current one and moves onto it. */
    void insertTextAfter(String key, String text);

    /** Adds a value to the current item after its value at index. */
    void insertValueAfter(Object value, int index);

    /** Sets an xsi attribute (such as nil or type) of the first value of the current item. */
    void setXsiValue(String localName, String value);

    /** Sets an xsi attribute of value i of the current item. */
    void setXsiValue(String localName, String value, int i);

    /** Declares a namespace prefix ("" for the default namespace) on the first value. */
    void setNsDeclaration(String prefix, String uri);

    /** Declares a namespace prefix on value i. */
    void setNsDeclaration(String prefix, String uri, int i);

    /** Sets an attribute of the first value of the current item. */
    void setAttributeValue(QName name, String value);

    /** Sets an attribute of value i of the current item. */
    void setAttributeValue(QName name, String value, int i);
}
