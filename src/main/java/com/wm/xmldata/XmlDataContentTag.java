/*
 * Base for content tags that adds a position within repeated content: either a numeric index,
 * where -1 means none, or an iterator tag standing in for it. Subclasses pass a reserved name such
 * as "*any" or "*group". The is* tests classify a tag by that name, and getPathName appends the
 * position in brackets after the inherited path.
 */
package com.wm.xmldata;

public class XmlDataContentTag extends XmlDataTag
{
    /**
     * Package-private so that classes in this package, such as XmlDataAnyTag, can set it directly.
     */
    int index = -1;

    protected XmlDataIteratorTag iterator;

    protected XmlDataContentTag(boolean internal, String name)
    {
        super(internal, name);
    }

    protected XmlDataContentTag(String name, String namespace, int particleId)
    {
        super(name, namespace, particleId);
    }

    protected XmlDataContentTag(String name, String namespace, int particleId, int index)
    {
        super(name, namespace, particleId);
        this.index = index;
    }

    protected XmlDataContentTag(String name, String namespace, int particleId, XmlDataIteratorTag iterator)
    {
        super(name, namespace, particleId);
        this.iterator = iterator;
    }

    public XmlDataContentTag(String name)
    {
        super(name);
    }

    protected XmlDataContentTag(String name, int particle)
    {
        super(name, particle);
    }

    protected XmlDataContentTag(String name, int particle, int index)
    {
        super(name, particle);
        this.index = index;
    }

    protected XmlDataContentTag(String name, int particle, XmlDataIteratorTag iterator)
    {
        super(name, particle);
        this.iterator = iterator;
    }

    /**
     * This two-argument namespace form fixes the particle id at 1.
     */
    protected XmlDataContentTag(String name, String namespace)
    {
        super(name, namespace, 1);
    }

    public boolean isGroup()
    {
        return getNcName().equals("*group");
    }

    public boolean isAny()
    {
        return getNcName().equals("*any");
    }

    /**
     * Iterator names begin with "!", matching the "[!...]" form that XmlDataAnyTag.createFromPath
     * accepts.
     */
    public boolean isIterator()
    {
        return getNcName().startsWith("!");
    }

    public boolean isSubstitution()
    {
        return getNcName().startsWith("*substitution");
    }

    @Override
    public String getPathName()
    {
        String name = super.getPathName();

        // The index wins when both are set; index 2 adds "[2]", while an iterator adds its own
        // path inside the brackets.
        if (index >= 0)
            name += "[" + String.valueOf(index) + "]";
        else if (iterator != null)
            name += "[" + iterator.getPathName() + "]";

        return name;
    }

    @Override
    public String getPathName(XmlNamespaceMap nsDecls)
    {
        // A null map falls back to the map-free form.
        if (nsDecls == null)
            return getPathName();

        String name = super.getPathName(nsDecls);

        if (index >= 0)
            name += "[" + String.valueOf(index) + "]";
        else if (iterator != null)
            name += "[" + iterator.getPathName(nsDecls) + "]";

        return name;
    }

    public int getIndex()
    {
        return index;
    }

    @Override
    public int getParticleId()
    {
        return super.getParticleId();
    }

    public XmlDataIteratorTag getIndexIterator()
    {
        return iterator;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (!(other instanceof XmlDataContentTag))
        {
            return false;
        }
        else
        {
            // Tags of different content subclasses compare equal here when their full names match,
            // unless a subclass overrides equals, as XmlDataAnyTag does.
            String thisName = this.getFullName();
            String otherName = ((XmlDataContentTag) other).getFullName();
            return thisName.equals(otherName);
        }

    }

}
