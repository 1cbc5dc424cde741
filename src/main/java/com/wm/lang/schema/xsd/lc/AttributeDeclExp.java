/*
 * Handles an attribute declaration across the compiler passes. Symbolize records the global
 * declaration node by its qualified name and flags a second declaration with the same name.
 * Prepare translates it only while an attribute group is being created. Translate builds the
 * WmAttribute with createAttribute and sends it to the parent space or the compiled schema.
 * AttributeRefExp also calls createAttribute to build a referenced attribute from its stored
 * declaration node.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * An attribute declaration: an attribute of the simple type its type attribute names or its
 * simpleType child defines (else the ur-type), with its default or fixed value (not both:
 * XSDC-014) and use. A local one (of a complex type or attribute group) goes to its parent,
 * qualified by its form or the document's attributeFormDefault; use="prohibited" only names the
 * attribute as prohibited. A global one goes into the compiled schema.
 */
public class AttributeDeclExp extends Expression
{
    public AttributeDeclExp()
    {
        super();
        setBaseIdentifier("attribute");
    }

    public void symbolize(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        // The node is stored before the duplicate check, so a second declaration with the same
        // name is still recorded in attributeDecls.
        QName name = QName.create(ws.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        ws.attributeDecls.put(name, node);
        // attributeNames holds each name already symbolized. A hit reports XSDC-001 but does not
        // stop the pass.
        if (ws.attributeNames.contains(name))
        {
            ws.addError(bid, getSource(node), "XSDC-001", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, ""));
        }
        ws.attributeNames.add(name);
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
        spitOut(node, ws);
        WmAttribute attr = createAttribute(node, ws, bid);
        // Local declarations stop here and never reach the compiled schema. Anything else is
        // treated as global.
        if (ws.isCreatingComplexType() || ws.isCreatingAttributeGroup())
        {
            // ns stays null for an unqualified attribute, which then keeps the name without a
            // namespace that createAttribute gave it.
            String ns = qualifiedNamespace(node, ws);
            if (ns != null)
            {
                attr.setNamespaceURI(ns);
                attr.setFormQualified(true);
            }
            // A prohibited use records only the QName and drops the built attribute. Its type and
            // value checks in createAttribute have already run and reported any errors.
            if ("prohibited".equals(node.getAttributeValue(null, USE)))
            {
                space.prohibited.addElement(attr.getQName());
            }
            else
            {
                space.attributes.addElement(attr);
            }
            return;
        }

        WmAttribute dup = null;
        try
        {
            // A non-null result is taken as an earlier declaration of the same name. A
            // TNSException leaves dup null, so only the warning path runs.
            dup = ws.cSchema.put(attr);
        }
        catch (TNSException tns)
        {
            String tnsname = ws.cSchema.getTargetNamespace();
            // The XSDC-080 warning is skipped for a schema without a target namespace and for a
            // namespace listed in XSDSourcePackagerHack.schemaMap.
            if (tnsname != null && !XSDSourcePackagerHack.schemaMap.containsKey(tnsname))
            {
                ws.addWarning(bid, getSource(node), "XSDC-080", new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, "", tns.getSchemaName()));
            }
        }
        if (dup != null)
        {
            ws.addError(bid, getSource(node), "XSDC-001", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, ""));
        }
    }

    /**
     * The namespace of a local attribute: the target namespace when its form, or else the
     * document's attributeFormDefault, is qualified; null for an unqualified one.
     */
    protected String qualifiedNamespace(ElementNode node, XSDWorkspace ws)
    {
        String form = node.getAttributeValue(null, FORM);
        if ((form == null && ws.getCurrentAttributeFormDefaultQualified()) || "qualified".equals(form))
        {
            return ws.getCurrentTargetNamespace();
        }
        return null;
    }

    /**
     * The attribute a declaration defines, without its namespace.
     */
    WmAttribute createAttribute(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        // The children are translated into a separate space so that an inline simpleType can be
        // picked up through aux.getType().
        Space aux = new Space();
        super.translate(node, ws, aux, bid);

        WmAttribute attr = new WmAttribute(node.getAttributeValue(null, NAME));
        String type = node.getAttributeValue(null, TYPE);
        ContentType ct = null;
        // A type attribute takes precedence over an inline simpleType. It must name a simple type
        // of this workspace or a built-in. Otherwise XSDC-003 is reported and ct stays null, so
        // the ur-type is used.
        if (type != null)
        {
            QName typeName = computeQName(type, node, ws, bid);
            Type typeDef = (Type) ws.types.get(typeName);
            Name nsuri = node.getNamespaceUri();
            if ((typeDef != null && typeDef.getAbstractionType() == Type.SIMPLE)
                || BuiltIns.current().containsKey(typeName))
            {
                ct = DatatypeFactory.createReference(nsuri != null ? nsuri.toString() : null, typeName);
            }
            else
            {
                ws.addError(bid, getSource(node), "XSDC-003", new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
            }
        }
        else if (aux.getType() != null)
        {
            ct = aux.getType();
        }
        if (ct == null)
        {
            ct = createURTypeDefinition(node);
        }
        attr.setType(ct);

        String defaultValue = node.getAttributeValue(null, DEFAULT);
        String fixedValue = node.getAttributeValue(null, FIXED);
        // Both values are still stored after XSDC-014, so the attribute carries both a default and
        // a fixed value.
        if (defaultValue != null && fixedValue != null)
        {
            ws.addError(bid, getSource(node), "XSDC-014", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, ""));
        }
        attr.setDefaultValue(defaultValue);
        attr.setFixedValue(fixedValue);
        // Any use other than required, including a missing use attribute, leaves the attribute
        // optional.
        attr.setRequired("required".equals(node.getAttributeValue(null, USE)));
        return attr;
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        return composeRelativeIdentifierUsingName(node);
    }
}
