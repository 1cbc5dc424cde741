package com.wm.xmldata;

/**
 * XML structural subgroup. Used to disambiguate and organize
 * the sequencing of members of an inherently ordered data structure
 * like XML.
 *
 *
 */
public class XmlDataGroupTag extends XmlDataContentTag {
    /**
     * Creates an XML Group core tag with particle ID 1
     */
    public XmlDataGroupTag() {
        // Group names use '*group', which element tags reject, so the two cannot collide.
        this(1);
    }

    /**
     * Creates an XML Group core tag with a specific particle ID
     */
    public XmlDataGroupTag(int particle) {
        super("*group", null, particle);
    }

    /**
     * Creates an XML Group core tag with a specific particle ID and index
     */
    public XmlDataGroupTag(int particle, int index) {
        super("*group", particle, index);
    }

    /**
     * Creates an XML Group core tag with a specific particle ID and iterator
     */
    public XmlDataGroupTag(int particle, XmlDataIteratorTag iterator) {
        super("*group", particle, iterator);
    }

    private XmlDataGroupTag(boolean gen, String name, int index) {
        super(gen, name);
        this.index = index;
    }

    private XmlDataGroupTag(boolean gen, String name, XmlDataIteratorTag iterator) {
        super(gen, name);
        this.iterator = iterator;
    }

    /**
     * Attempts to create a GroupTag from a decorated path name
     * @param path
     */
    public static XmlDataGroupTag createFromPath(String path) {
        // Same suffix parsing as element tags, but the name is kept as given without namespace
        // resolution or decoding, and a leading "{" is taken as an existing particle prefix.
        if (path == null) {
            return null;
        }

        // Fixed index, if any
        int index = -1;

        XmlDataIteratorTag iter = null;
        if (path.endsWith("]")) {
            int i = path.lastIndexOf("[");
            if (i < 0) {
                throw new XmlDataException.TagSyntaxError(path);
            }
            String ix = path.substring(i + 1, path.length() - 1);
            if (ix.startsWith("!")) { // Active record iteration!
                iter = new XmlDataIteratorTag(ix);
            } else { // fixed index
                index = Integer.parseInt(ix);
            }
            path = path.substring(0, i);
        } else if (path.contains("[")) {
            throw new XmlDataException.TagSyntaxError(path);
        }

        // Without a particle prefix the group gets particle 1, for example "*group[2]" becomes
        // "{1}*group" at index 2.
        if (!path.startsWith("{")) { // no particle ID present
            path = "{1}" + path;
        }

        XmlDataGroupTag item;
        if (iter == null) { // simple group
            item = new XmlDataGroupTag(true, path, index);
        } else { // indirect reference
            item = new XmlDataGroupTag(true, path, iter);
        }
        return item;
    }

}
