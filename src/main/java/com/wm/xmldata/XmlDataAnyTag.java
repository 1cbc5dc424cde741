/*
 * Models the wildcard content tag, always named "*any", which can carry a particle id, a numeric
 * index or an iterator tag in place of the index, and an optional qualifier tag for the wildcard's
 * content. Public constructors build the tag from its parts and then store the qualifier.
 * createFromPath parses a path string back into the same pieces. getPathName writes them out
 * again, putting the brace-wrapped qualifier after any index bracket, which is the order in which
 * createFromPath strips them.
 */
package com.wm.xmldata;

/**
 * An 'Any Content' tag.
 */
public class XmlDataAnyTag extends XmlDataContentTag
{
    // -------------------------------------------------------------------------
    private XmlDataContentTag contentName;

    // -------------------------------------------------------------------------
    public XmlDataAnyTag()
    {
        // The no-argument form uses particle 1, the same default createFromPath assumes when a
        // path has no leading "{n}".
        this(1);
    }

    public XmlDataAnyTag(int particleId)
    {
        super("*any", particleId);
    }

    public XmlDataAnyTag(int particle, int index)
    {
        super("*any", particle, index);
    }

    public XmlDataAnyTag(int particle, XmlDataIteratorTag indexIterator)
    {
        super("*any", particle, indexIterator);
    }

    // -------------------------------------------------------------------------
    public XmlDataAnyTag(XmlDataElementTag indirectQualifier)
    {
        // Each qualifier constructor first delegates to the matching plain constructor, so the
        // superclass sets particle, index or iterator before the qualifier is stored.
        this();
        contentName = indirectQualifier;
    }

    public XmlDataAnyTag(int particle, int index, XmlDataElementTag indirectQualifier)
    {
        this(particle, index);
        contentName = indirectQualifier;
    }

    public XmlDataAnyTag(int particle, XmlDataIteratorTag indexIterator, XmlDataElementTag indirectQualifier)
    {
        this(particle, indexIterator);
        contentName = indirectQualifier;
    }

    // -------------------------------------------------------------------------
    public XmlDataAnyTag(XmlDataSubstitutionTag indirectQualifier)
    {
        this();
        contentName = indirectQualifier;
    }

    public XmlDataAnyTag(int particle, int index, XmlDataSubstitutionTag indirectQualifier)
    {
        this(particle, index);
        contentName = indirectQualifier;
    }

    public XmlDataAnyTag(int particle, XmlDataIteratorTag indexIterator, XmlDataSubstitutionTag indirectQualifier)
    {
        this(particle, indexIterator);
        contentName = indirectQualifier;
    }

    // -------------------------------------------------------------------------
    public XmlDataAnyTag(int particle, int index, XmlDataIteratorTag qualifierIterator)
    {
        // An iterator tag can fill two separate slots: the index position (indexIterator) and the
        // qualifier (qualifierIterator).
        this(particle, index);
        contentName = qualifierIterator;
    }

    public XmlDataAnyTag(int particle, XmlDataIteratorTag indexIterator, XmlDataIteratorTag qualifierIterator)
    {
        this(particle, indexIterator);
        contentName = qualifierIterator;
    }

    // -------------------------------------------------------------------------
    private XmlDataAnyTag(boolean internal, String name, int index, XmlDataContentTag content)
    {
        // The private constructors take an already formatted name such as "{2}*any" with
        // internal=true, and set the inherited index or iterator field directly instead of passing
        // a particle id.
        super(internal, name);
        this.index = index;
        contentName = content;
    }

    private XmlDataAnyTag(boolean internal, String name, XmlDataIteratorTag iter, XmlDataContentTag content)
    {
        super(internal, name);
        this.iterator = iter;
        contentName = content;
    }

    // -------------------------------------------------------------------------
    public static XmlDataAnyTag createFromPath(String name, XmlNamespaceMap nsDecls)
    {
        String token = name;

        // A null path yields null rather than an exception.
        if (name == null)
            return null;

        int index = -1;
        String qual = null;

        // The qualifier is removed first because it trails the index, as in "*any[0]{...}";
        // stripping it leaves the bracket at the end for the next step.
        if (name.endsWith("}"))
        {
            // j is the opening brace that lastMatchingOpen pairs with the final one; the text
            // between them becomes qual and everything before j stays as the name.
            int j = lastMatchingOpen(name, name.length() - 1);
            qual = name.substring(j + 1, name.length() - 1);
            name = name.substring(0, j);
        }

        XmlDataIteratorTag iter = null;

        // A "[" anywhere without a bracket closing the name is rejected as a syntax error.
        if (name.endsWith("]"))
        {
            int i = name.lastIndexOf("[");
            if (i < 0)
                throw new XmlDataException.TagSyntaxError(token);
            String ix = name.substring(i + 1, name.length() - 1);
            // A bracket starting with "!" holds an iterator name; anything else must be a decimal
            // index, and Integer.parseInt throws NumberFormatException for other text.
            if (ix.startsWith("!"))
                iter = new XmlDataIteratorTag(ix);
            else
                index = Integer.parseInt(ix);
            name = name.substring(0, i);
        }
        else if (name.contains("["))
            throw new XmlDataException.TagSyntaxError(token);

        // get particle id
        int particle = 1;
        if (name.startsWith("{"))
        {
            int i = name.indexOf("}");

            if (i < 0)
                throw new IllegalArgumentException();

            // Trace: "{2}*any[3]" first yields index 3, then particle 2 here, leaving "*any"; the
            // tag is built with name "{2}*any" and index 3.
            particle = Integer.parseInt(name.substring(1, i));
            name = name.substring(i + 1);
        }

        if (!name.equals("*any"))
            throw new XmlDataException.TagSyntaxError(token);

        // The particle is always written back into the name, so a bare "*any" becomes "{1}*any".
        name = "{" + particle + "}" + name;

        if (qual != null)
        {
            // The qualifier must parse to an element, substitution or iterator tag; any other kind
            // raises IllegalArgumentException carrying the qualifier text.
            XmlDataTag temp = XmlDataTag.createInstanceFromFullName(qual, true, nsDecls);

            if (temp instanceof XmlDataElementTag || temp instanceof XmlDataSubstitutionTag || temp instanceof XmlDataIteratorTag)
            {
                // An iterator from the bracket is used if present; otherwise index stays -1 when
                // the path had no bracket.
                if (iter != null)
                {
                    return new XmlDataAnyTag(true, name, iter, (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(qual, true, nsDecls));
                }
                else
                {
                    return new XmlDataAnyTag(true, name, index, (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(qual, true, nsDecls));
                }
            }
            else
                throw new IllegalArgumentException(qual);
        }
        else if (iter == null)
            return new XmlDataAnyTag(true, name, index, null);
        else
            return new XmlDataAnyTag(true, name, iter, null);
    }

    public static XmlDataAnyTag createFromPath(String name)
    {
        return createFromPath(name, null);
    }

    // -------------------------------------------------------------------------
    public XmlDataContentTag getIndirectQualifier()
    {
        return contentName;
    }

    @Override
    public boolean equals(Object otherAnyTag)
    {
        if (otherAnyTag == null)
        {
            return false;
        }

        if (!(otherAnyTag instanceof XmlDataAnyTag))
        {
            return false;
        }
        else
        {
            // Only full names are compared, so index, iterator and qualifier matter only as far as
            // getFullName reflects them.
            return this.getFullName().equals(((XmlDataAnyTag) otherAnyTag).getFullName());
        }
    }

    @Override
    public String getPathName()
    {
        String s = super.getPathName();
        if (contentName == null)
            return s;
        // With base path P and qualifier path Q the result is "P{Q}", the trailing-brace form
        // createFromPath strips first.
        return s + "{" + contentName.getPathName() + "}";
    }

    @Override
    public String getPathName(XmlNamespaceMap nsDecls)
    {
        String s = super.getPathName(nsDecls);

        if (contentName == null)
            return s;

        // Same layout as the map-free form, with both parts rendered through the namespace map.
        return s + "{" + contentName.getPathName(nsDecls) + "}";
    }
}
