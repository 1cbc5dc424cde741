/*
 * Presents IData documents to the query engine as a tree of Entry nodes that are created as the
 * evaluation walks down. getRoot wraps the queried tree, and collect makes one Entry per key, or
 * per element of an array value, as children or as attributes. Each Entry records the container,
 * cursor index and array index it came from, which defines equality, and takes a sequence number
 * from the QueryContext that serves as its document position. toResult unwraps an Entry to its
 * value, and the text and source methods render values as text or as XML markup.
 */
package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.token.EntityTable;

import java.util.List;

/**
 * The object model of IData documents (Values included). Each key is an element named by the
 * key; the elements of an array value are repeated elements of that name. Keys that start with
 * '@' are attributes and the key "*body" holds the text of a document, as in documents made
 * from XML. Queries return the values themselves.
 */
class IDataModel extends ObjectModel
{
    /**
     * This key holds the body text of a record: it is never a child and is used only as text.
     */
    static final String BODY = "*body";

    /**
     * A value of the document, seen as a node: where it is held and the order in which it was
     * met during the evaluation.
     */
    static final class Entry
    {
        /**
         * The IData the value was read from, or null for the root entry.
         */
        final Object container;
        /**
         * The cursor position of the key in the container, counting every key including skipped
         * ones; -1 for the root.
         */
        final int index;
        /**
         * The element's index when the key holds an array spread into repeated elements, else -1.
         */
        final int arrayIndex;
        final String key;
        final Object value;
        final Entry parent;
        /**
         * Taken from cx.nextSequence when the entry is made, so entries made earlier in the walk
         * sort earlier.
         */
        final int seq;

        Entry(Object container, int index, int arrayIndex, String key, Object value, Entry parent, int seq)
        {
            this.container = container;
            this.index = index;
            this.arrayIndex = arrayIndex;
            this.key = key;
            this.value = value;
            this.parent = parent;
            this.seq = seq;
        }

        /**
         * The root has a null key and is never an attribute.
         */
        boolean isAttribute()
        {
            return key != null && key.startsWith("@");
        }

        String name()
        {
            return key == null ? "" : isAttribute() ? key.substring(1) : key;
        }

        /**
         * Two entries for the same slot of the same container object are equal whatever their
         * sequence numbers, so a value reached twice counts once; root entries have no container
         * and compare their values by identity instead.
         */
        public boolean equals(Object o)
        {
            if (!(o instanceof Entry)) return false;
            Entry e = (Entry)o;
            return e.container == container && e.index == index && e.arrayIndex == arrayIndex
                   && (container != null || e.value == value);
        }

        /**
         * Uses identity hashes of the container, or of the value for the root, so the hash agrees
         * with equals.
         */
        public int hashCode()
        {
            return System.identityHashCode(container != null ? container : value) * 31 + index * 7 + arrayIndex;
        }
    }

    /**
     * Cached root entry; it is reused while the context's tree is the same object and replaced
     * when the tree changes.
     */
    private Entry root;

    Object getRoot(QueryContext cx, Object node)
    {
        if (root == null || root.value != cx.getTree()) root = new Entry(null, -1, -1, null, cx.getTree(), null, 0);
        return root;
    }

    Object wrapTree(QueryContext cx, Object tree)
    {
        return getRoot(cx, tree);
    }

    void addChildren(QueryContext cx, Object node, NameTest test, List<Object> out)
    {
        collect(cx, (Entry)node, test, false, out);
    }

    void addAttributes(QueryContext cx, Object node, NameTest test, List<Object> out)
    {
        collect(cx, (Entry)node, test, true, out);
    }

    /**
     * Only IData values have children. Keys that are null, "*body", or of the wrong kind for the
     * request are skipped. A key holding an Object[] that is not an Object[][] becomes one child
     * per element; for instance, "item" holding {"a","b"} gives entries with array indexes 0 and
     * 1. Two-dimensional arrays and attribute values stay single entries.
     */
    private void collect(QueryContext cx, Entry e, NameTest test, boolean attributes, List<Object> out)
    {
        if (!(e.value instanceof IData)) return;
        IData data = (IData)e.value;
        IDataCursor c = data.getCursor();
        try {
            for (int i = 0; c.next(); i++) {
                String key = c.getKey();
                if (key == null || key.equals(BODY) || key.startsWith("@") != attributes) continue;
                Object v = c.getValue();
                if (!attributes && v instanceof Object[] && !(v instanceof Object[][])) {
                    Object[] a = (Object[])v;
                    for (int j = 0; j < a.length; j++) {
                        Entry child = new Entry(data, i, j, key, a[j], e, cx.nextSequence());
                        if (test == null || matches(child, test)) out.add(child);
                    }
                }
                else {
                    Entry child = new Entry(data, i, -1, key, v, e, cx.nextSequence());
                    if (test == null || matches(child, test)) out.add(child);
                }
            }
        } finally {
            // The cursor is destroyed even when a name test throws.
            c.destroy();
        }
    }

    /**
     * Names are compared as plain strings with no namespace, so a key "p:item" is matched by its
     * whole name.
     */
    boolean matches(Object node, NameTest test)
    {
        return test.matches(((Entry)node).name());
    }

    Object getParent(QueryContext cx, Object node)
    {
        return ((Entry)node).parent;
    }

    /**
     * The position is the creation sequence, so document order follows the order in which the walk
     * visited the entries.
     */
    int getPosition(QueryContext cx, Object node)
    {
        return ((Entry)node).seq;
    }

    boolean isAttribute(Object target)
    {
        return target instanceof Entry && ((Entry)target).isAttribute();
    }

    Object toResult(Object node)
    {
        return node instanceof Entry ? ((Entry)node).value : node;
    }

    String getNodeName(Object node)
    {
        return ((Entry)node).name();
    }

    /**
     * Takes the part after the first colon, so "p:item" gives "item" and "item" stays "item".
     */
    String getNodeNameBase(Object node)
    {
        String n = ((Entry)node).name();
        return n.substring(n.indexOf(':') + 1);
    }

    /**
     * Takes the part before the first colon, and gives "" when there is no colon or it comes
     * first.
     */
    String getNodeNamePrefix(Object node)
    {
        String n = ((Entry)node).name();
        int colon = n.indexOf(':');
        return colon > 0 ? n.substring(0, colon) : "";
    }

    /**
     * IData keys carry no namespaces, so the URI is always empty.
     */
    String getNodeNamespaceUri(Object node)
    {
        return "";
    }

    /**
     * The root is a document, '@' keys are attributes, and every other entry is an element, scalar
     * values included.
     */
    Integer getNodeTypeInteger(Object node)
    {
        Entry e = (Entry)node;
        return Integer.valueOf(e.parent == null ? org.w3c.dom.Node.DOCUMENT_NODE
                               : e.isAttribute() ? org.w3c.dom.Node.ATTRIBUTE_NODE : org.w3c.dom.Node.ELEMENT_NODE);
    }

    String getNodeTypeString(Object node)
    {
        return com.wm.lang.xml.Node.typeString(getNodeTypeInteger(node).intValue());
    }

    /**
     * The text of a record is its "*body" value, else the text of its values in order; other
     * values give their string form.
     */
    String getNodeText(Object node)
    {
        return textOf(((Entry)node).value);
    }

    private static String textOf(Object v)
    {
        if (v == null) return null;
        if (v instanceof IData) {
            IDataCursor c = ((IData)v).getCursor();
            try {
                if (c.first(BODY) && c.getValue() instanceof String) return (String)c.getValue();
                StringBuilder sb = new StringBuilder();
                for (boolean more = c.first(); more; more = c.next()) {
                    if (c.getKey() != null && c.getKey().startsWith("@")) continue;
                    String t = textOf(c.getValue());
                    if (t != null) sb.append(t);
                }
                return sb.toString();
            } finally {
                c.destroy();
            }
        }
        if (v instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Object[])v) {
                String t = textOf(o);
                if (t != null) sb.append(t);
            }
            return sb.toString();
        }
        return v.toString();
    }

    /**
     * Raw text is the same as text, since neither form trims.
     */
    String getNodeRawText(Object node)
    {
        return getNodeText(node);
    }

    /**
     * An attribute is written as name="value"; the root writes its content alone with no wrapping
     * element; any other entry is written as an element named by its key.
     */
    String getNodeSource(Object node)
    {
        StringBuilder sb = new StringBuilder();
        Entry e = (Entry)node;
        if (e.isAttribute()) sb.append(e.name()).append("=\"").append(EntityTable.getXmlString(textOf(e.value), true)).append('"');
        else if (e.parent == null) appendContent(e.value, sb);
        else appendMarkup(e.name(), e.value, sb);
        return sb.toString();
    }

    /**
     * An array writes one element per item under the same name. Every element gets both an open
     * and a close tag, never a self-closing one, so name "a" with value "x<y" gives <a>x&lt;y</a>;
     * an IData adds its '@' keys as attributes.
     */
    private static void appendMarkup(String name, Object v, StringBuilder sb)
    {
        if (v instanceof Object[] && !(v instanceof IData)) {
            for (Object o : (Object[])v) appendMarkup(name, o, sb);
            return;
        }
        sb.append('<').append(name);
        if (v instanceof IData) {
            IDataCursor c = ((IData)v).getCursor();
            while (c.next())
                if (c.getKey() != null && c.getKey().startsWith("@"))
                    sb.append(' ').append(c.getKey().substring(1)).append("=\"")
                      .append(EntityTable.getXmlString(textOf(c.getValue()), true)).append('"');
            c.destroy();
        }
        sb.append('>');
        appendContent(v, sb);
        sb.append("</").append(name).append('>');
    }

    /**
     * For an IData, non-attribute keys are written in cursor order, with "*body" as escaped text
     * and other keys as child elements. A null value writes nothing, and any other value is
     * written as escaped text.
     */
    private static void appendContent(Object v, StringBuilder sb)
    {
        if (v instanceof IData) {
            IDataCursor c = ((IData)v).getCursor();
            while (c.next()) {
                String key = c.getKey();
                if (key == null || key.startsWith("@")) continue;
                if (key.equals(BODY)) sb.append(EntityTable.getXmlString(textOf(c.getValue()), false));
                else appendMarkup(key, c.getValue(), sb);
            }
            c.destroy();
        }
        else if (v != null) sb.append(EntityTable.getXmlString(textOf(v), false));
    }

    /**
     * The attribute's text is returned unescaped.
     */
    String getAttributeRawText(Object attr)
    {
        return textOf(((Entry)attr).value);
    }
}
