package com.wm.xmldata;

/**
 * Describes an XML element
 *
 *
 */
public class XmlDataElementTag extends XmlDataContentTag {
    /**
     * Creates a new XML Element core tag and assigns it to the empty XML namespace.
     * @param ncName Tag name without a qualifying namespace prefix
     */
    public XmlDataElementTag(String ncName) {
        // Element names may not contain '*', which marks generated names such as the group tag.
        super(ncName, null, 1);
        if ( ncName.contains("*") )
        	throw new IllegalArgumentException();
    }

    /**
     * Creates a new XML Element core tag with a particle ID.
     * @param name Tag name
     * @param particleId Particle ID for tag
     */
    public XmlDataElementTag(String name, int particleId) {
        super(name, particleId);
        if ( name.contains("*") )
        	throw new IllegalArgumentException();
    }

    /**
     * Creates a new XML Element tag in the given namespace
     * @param ncName Tag name without a qualifying namespace prefix
     * @param namespace Optional namespace URI associated with tag
     */
    public XmlDataElementTag(String ncName, String namespace) {
        super(ncName, namespace, 1);
        if ( ncName.contains("*") )
        	throw new IllegalArgumentException();
    }

    /**
     * Creates a new XML Element tag in the given namespace
     * @param name Tag name without a qualifying namespace prefix
     * @param namespace Optional namespace URI associated with tag
     * @param particleId Particle ID for tag
     */
    public XmlDataElementTag(String name, String namespace, int particleId) {
        super(name, namespace, particleId);
        if ( name.contains("*") )
        	throw new IllegalArgumentException();
    }

    /**
     * Creates a new XML Element tag in the given namespace
     * @param ncName Tag name without a qualifying namespace prefix
     * @param namespace Optional namespace URI associated with tag
     * @param particleId Particle ID for tag
     * @param index Optional integer index for tag
     */
    public XmlDataElementTag(String ncName, String namespace, int particleId, int index) {
        super(ncName, namespace, particleId, index);
        if ( ncName.contains("*") )
        	throw new IllegalArgumentException();
    }

    /**
     * Creates a new XML Element tag in the given namespace
     * @param ncName Tag name without a qualifying namespace prefix
     * @param namespace Optional namespace URI associated with tag
     * @param particleId Particle ID for tag
     * @param iterator Item iterator request
     */
    public XmlDataElementTag(String ncName, String namespace, int particleId, XmlDataIteratorTag iterator) {
        super(ncName, namespace, particleId, iterator);
        if ( ncName.contains("*") )
        	throw new IllegalArgumentException();
    }

    /**
     * Used by createFromPath; the name is already fully encoded, so no '*' check is applied.
     */
    private XmlDataElementTag(boolean gen, String name, int index) {
        super(gen, name);
        this.index = index;
    }

    private XmlDataElementTag(boolean gen, String name, XmlDataIteratorTag iterator) {
        super(gen, name);
        this.iterator = iterator;
    }

    /**
     * Attempts to create an element tag from a decorated path name
     * @param path
     */
    public static XmlDataElementTag createFromPath(String path) {
        return createFromPath(path, (XmlNamespaceMap) null);
    }

    /**
     * Attempts to create an element tag from a decorated path name
     * @param path
     * @param nsPairs
     */
    public static XmlDataElementTag createFromPath(String path, String nsPairs) {
        return createFromPath(path, XmlNamespaceMap.createFromPairs(nsPairs));
    }

    /**
     * Performs tag creation using an externally supplied namespace map.
     * @param path Decorated path name
     * @param nsDecls Custom namespace declarations
     * @return new XmlDataElementTag
     */
    public static XmlDataElementTag createFromPath(String path, XmlNamespaceMap nsDecls) {
        // Parses an optional "[n]" or "[!iter]" suffix, an optional "{particle}" prefix and a
        // prefixed, "#"-qualified or %-encoded name. For example "{2}a:b[3]" with a bound to urn:x
        // gives "{2}b#urn:x" at index 3. Null input returns null.
        String token = path;
        if (path == null) {
            return null;
        }

        // Fixed index, if any
        int index = -1;
        // A trailing brace means a particle prefix with no name after it.
        if (path.endsWith("}")) {
            throw new XmlDataException.TagSyntaxError(token);
        }

        XmlDataIteratorTag iter = null;
        if (path.endsWith("]")) {
            int i = path.lastIndexOf("[");
            if (i < 0) {
                throw new XmlDataException.TagSyntaxError(token);
            }
            String ix = path.substring(i + 1, path.length() - 1);
            // A leading '!' marks an iterator name rather than a numeric index; a non-numeric
            // index without it makes parseInt throw NumberFormatException.
            if (ix.startsWith("!")) { // Active record iteration!
                iter = new XmlDataIteratorTag(ix);
            } else { // fixed index
                index = Integer.parseInt(ix);
            }
            path = path.substring(0, i);
        } else if (path.contains("[")) {
            throw new XmlDataException.TagSyntaxError(token);
        }

        int particle = 1;
        if (path.startsWith("{")) { // particle ID present
            int i = path.indexOf("}");
            if (i < 0) {
                throw new IllegalArgumentException(token);
            }
            particle = Integer.parseInt(path.substring(1, i));
            path = path.substring(i + 1);
        }

        if (path.isEmpty()) {
            throw new XmlDataException.TagSyntaxError(token);
        }

        // Percent-decoding applies only when no namespace map is supplied.
        if (path.contains("%")
            && (nsDecls == null)) { // Path-encoded tag
            path = pathDecode(path);
        } else if (path.contains("#")) { // no namespace decoding required
            ;
        } else { // resolve namespace prefix to URI, if present
            // A prefix needs a map that declares it; an undeclared prefix or empty local name is a
            // syntax error.
            int p = path.indexOf(":");
            if (p >= 0) {
                String px = path.substring(0, p);
                if (nsDecls == null) { // no namespace declarations have been declared
                    throw new XmlDataException.TagSyntaxError(token);
                }
                String ns = nsDecls.get(px);
                if (ns == null) {
                    throw new XmlDataException.TagSyntaxError(token);
                }
                path = path.substring(p + 1);
                if (path.isEmpty()) {
                    throw new XmlDataException.TagSyntaxError(token);
                }
                path = path + "#" + ns;
            }
        }

        // Explicitly encode the particle.
        path = "{" + particle + "}" + path;

        XmlDataElementTag item;
        if (iter == null) { // simple item
            item = new XmlDataElementTag(true, path, index);
        } else { // iterator-
            item = new XmlDataElementTag(true, path, iter);
        }
        return item;
    }

    /**
     * Returns a fully-qualified name representation for the tag
     */
    @Override
	public String getFullName() {
        return super.getFullName();
    }
}
