package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * A reference to a global attribute inside a complex type or attribute group: the attribute the
 * global declaration defines, in the declaration's namespace, with the use of the reference. A
 * reference to an attribute of the xml namespace gives a string attribute; one to an undeclared
 * attribute is an error (XSDC-004).
 */
public class AttributeRefExp extends Expression
{
    static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    /**
     * Only createAttribute is used, so the referenced declaration's type, value constraint and use
     * come with it.
     */
    private final AttributeDeclExp _decl = new AttributeDeclExp();

    public AttributeRefExp()
    {
        super();
        setBaseIdentifier("attribute");
    }

    public void prepare(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        if (ws.isCreatingAttributeGroup())
        {
            translate(node, ws, space, bid);
        }
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        if (!ws.isCreatingComplexType() && !ws.isCreatingAttributeGroup())
        {
            return;
        }
        spitOut(node, ws);
        QName ref = computeQName(node.getAttributeValue(null, REF), node, ws, bid);
        ElementNode decl = ws.attributeDecls.get(ref);
        WmAttribute attr;
        if (decl != null)
        {
            attr = _decl.createAttribute(decl, ws, bid);
        }
        else if (XML_NAMESPACE.equals(ref.getNamespace()))
        {
            // Any name in the xml namespace is accepted without a declaration.
            attr = new WmAttribute(ref.getNCName());
            attr.setType(createURTypeDefinition(node));
        }
        else
        {
            ws.addError(bid, getSource(node), "XSDC-004", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION, ""));
            return;
        }
        // The namespace always comes from the reference's QName. The attribute is qualified
        // exactly when that namespace is non-null, whatever the declaration's form.
        attr.setNamespaceURI(ref.getNamespace());
        attr.setFormQualified(ref.getNamespace() != null);
        String use = node.getAttributeValue(null, USE);
        // Prohibited keeps only the name, after the declaration has still been built and checked.
        if ("prohibited".equals(use))
        {
            space.prohibited.addElement(ref);
            return;
        }
        // Without use, the declaration's own use stays. With one, any value but required makes the
        // attribute optional.
        if (use != null)
        {
            attr.setRequired(use.equals("required"));
        }
        // The check runs after use is applied and never changes the attribute.
        applyValueConstraint(attr, node, ws, bid);
        space.attributes.addElement(attr);
    }

    /**
     * The drafts give a reference no value constraint of its own; the declaration's stays.
     */
    protected void applyValueConstraint(WmAttribute attr, ElementNode node, XSDWorkspace ws, String bid)
        throws WMDocumentException
    {
        if (node.getAttributeValue(null, DEFAULT) != null || node.getAttributeValue(null, FIXED) != null)
        {
            ws.addWarning(bid, getSource(node), "XSDC-013", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, ""));
        }
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        return composeRelativeIdentifierUsingRef(node);
    }
}
