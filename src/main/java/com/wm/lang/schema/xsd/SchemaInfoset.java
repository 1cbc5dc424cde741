package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.Name;

/**
 * A schema document as the compiler passes see it: its source, its target namespace (for an
 * included document without one, the includer's: the chameleon namespace), its form defaults,
 * its default attribute group, and whether the rename pass has taken it.
 */
public class SchemaInfoset
{
    static final Name TARGET_NAMESPACE = Name.create("targetNamespace");
    static final Name ATTRIBUTE_FORM_DEFAULT = Name.create("attributeFormDefault");
    static final Name ELEMENT_FORM_DEFAULT = Name.create("elementFormDefault");

    private final XSDSource _source;
    private final String _targetNamespace;
    private final String _chameleonNS;
    private final boolean _attributeFormDefaultQualified;
    private final boolean _elementFormDefaultQualified;
    /**
     * Null until setCurrentDefaultAttributes is called; package-private so the compiler passes
     * read it directly.
     */
    AttributeGroup _defaultAttributesDef;
    private boolean _processed;

    /**
     * @param source the document
     * @param chameleonNS the target namespace of the including document when this one is
     *        included without a target namespace of its own, else null
     */
    public SchemaInfoset(XSDSource source, String chameleonNS)
    {
        _source = source;
        ElementNode schema = source.getSchema();
        String tns = schema.getAttributeValue(null, TARGET_NAMESPACE);
        // An empty targetNamespace counts as none, so such an included document takes the
        // includer's namespace.
        if (tns != null && tns.isEmpty())
        {
            tns = null;
        }
        // Set only when the document has no namespace of its own. A document with one gets null
        // here even when the includer passed a namespace.
        _chameleonNS = tns == null ? chameleonNS : null;
        // Included into "urn:a" without one: target and chameleon are both "urn:a". With
        // targetNamespace "urn:b": the target is "urn:b" and the chameleon is null.
        _targetNamespace = tns != null ? tns : chameleonNS;
        // Only the exact value "qualified" counts. An absent attribute or any other value means
        // unqualified.
        _attributeFormDefaultQualified = "qualified".equals(schema.getAttributeValue(null, ATTRIBUTE_FORM_DEFAULT));
        _elementFormDefaultQualified = "qualified".equals(schema.getAttributeValue(null, ELEMENT_FORM_DEFAULT));
    }

    public XSDSource getSource()
    {
        return _source;
    }

    /**
     * The schema element of the document.
     */
    public ElementNode getSchema()
    {
        // Read from the source on each call, not cached.
        return _source.getSchema();
    }

    public String getTargetNamespace()
    {
        return _targetNamespace;
    }

    public String getChameleonNS()
    {
        return _chameleonNS;
    }

    public boolean getAttributeFormDefaultQualified()
    {
        return _attributeFormDefaultQualified;
    }

    public boolean getElementFormDefaultQualified()
    {
        return _elementFormDefaultQualified;
    }

    public void setCurrentDefaultAttributes(AttributeGroup group)
    {
        _defaultAttributesDef = group;
    }

    public boolean isRedefineTarget()
    {
        return _source.isRedefineTarget();
    }

    public boolean isProcessed()
    {
        return _processed;
    }

    public void markProcessed()
    {
        _processed = true;
    }
}
