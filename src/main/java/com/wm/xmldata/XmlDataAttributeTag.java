/*
 * Represents attribute names, built from a local name with an optional namespace or parsed from a
 * full name string whose prefix is resolved through a namespace map.
 */
package com.wm.xmldata;

public class XmlDataAttributeTag extends XmlDataTag
{
    public XmlDataAttributeTag(String name)
    {
        super(name);
    }

    public XmlDataAttributeTag(String name, String namespace)
    {
        super(name, namespace);
    }

    private XmlDataAttributeTag(boolean internal, String name)
    {
        super(internal, name);
    }

    public static XmlDataAttributeTag createFromFullName(String name)
    {
        // The string is stored as given, with no prefix lookup.
        XmlDataAttributeTag item = new XmlDataAttributeTag(true, name);

        return item;
    }

    public static XmlDataAttributeTag createFromFullName(String name, XmlNamespaceMap nsDecls)
    {
        // Names containing "#" and names without a colon skip prefix resolution and are kept
        // whole.
        if (name.contains("#"))
            return createFromFullName(name);

        int px = name.indexOf(":");

        if (px < 0)
            return createFromFullName(name);

        String pxn = name.substring(0, px);

        // A prefixed name needs a map that knows the prefix, otherwise TagSyntaxError; for example
        // "p:id" with p mapped to namespace N becomes local name "id" in N.
        if (nsDecls == null)
            throw new XmlDataException.TagSyntaxError(name);

        String ns = nsDecls.get(pxn);

        if (ns == null)
            throw new XmlDataException.TagSyntaxError(name);

        return new XmlDataAttributeTag(name.substring(px + 1), ns);
    }

    public static XmlDataAttributeTag createFromFullName(String name, String pairs)
    {
        // Builds the map from the pairs string before resolving.
        return createFromFullName(name, XmlNamespaceMap.createFromPairs(pairs));
    }

    @Override
    public String getNcName()
    {
        return super.getNcName();
    }

    @Override
    public String getXmlNs()
    {
        return super.getXmlNs();
    }

    @Override
    public String getFullName()
    {
        return super.getFullName();
    }
}
