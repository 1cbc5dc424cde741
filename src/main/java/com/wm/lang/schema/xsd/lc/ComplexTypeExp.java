package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A complexType definition: its children, translated while a complex type is being created,
 * give the element declarations, the content model, the attributes (with the document's default
 * attributes unless the type opts out) and for simple content the simple type; these make a
 * WmComplexType that a named definition puts into the compiled schema and an anonymous one
 * hands to its parent. A named type is checked for extension cycles through its base types.
 */
public class ComplexTypeExp extends TypeExp
{
    /**
     * Model types passed to Model.create. MODEL_SEQUENCE has the same value as
     * SequenceExp.MODEL_TYPE.
     */
    static final int MODEL_SEQUENCE = 2;
    static final int MODEL_MIXED = 4;
    static final int MODEL_EMPTY = 7;

    static final com.wm.util.Name ABSTRACT_ATTR = com.wm.util.Name.create("abstract");

    public ComplexTypeExp()
    {
        super();
        setBaseIdentifier("complexType");
    }

    void customize(final Type t)
    {
        // Attributes typed by this type fail the Type.SIMPLE check in AttributeDeclExp and get
        // XSDC-003.
        t.setAbstractionType(Type.COMPLEX);
    }

    void setBaseType(final Type t, final QName base)
    {
        t.setBaseType(base);
    }

    public void symbolize(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        // A type renamed by a redefine is registered by symbolizeRenamed. Otherwise the inherited
        // registration applies.
        if (!SimpleTypeExp.symbolizeRenamed(this, node, ws, bid))
        {
            super.symbolize(node, ws, bid);
        }
    }

    public void redefine(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        SimpleTypeExp.redefineType(node, ws);
    }

    public void rename(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        ws.renameType(SimpleTypeExp.definedName(node, ws));
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        String name = node.getAttributeValue(null, NAME);
        Space aux = new Space();
        // Only a named type starts an extension cycle check. The cyclic status is saved and popped
        // in finally, so a nested named definition leaves the outer check as it was.
        if (name != null)
        {
            ws.pushCyclicStatus();
            ws.initCyclicExtensionCheck(QName.create(ws.getCurrentTargetNamespace(), name));
            ws.needsCyclicCheck = true;
            try
            {
                collectContent(node, ws, aux, bid);
            }
            finally
            {
                ws.popCyclicStatus();
            }
        }
        else
        {
            collectContent(node, ws, aux, bid);
        }

        // The type is built after the cyclic status has been restored.
        WmComplexType ct = create(node, ws, aux);
        if (name == null)
        {
            // An anonymous type goes to the parent's space, together with its type hierarchy.
            space.put(ct);
            copy(aux.typeHeirarchy, space.typeHeirarchy);
        }
        else
        {
            // A named type takes its redefine-aware name from SimpleTypeExp.typeName.
            ct.setName(SimpleTypeExp.typeName(node, ws));
            SimpleTypeExp.putType(ct, node, ws, bid);
        }
    }

    /**
     * Translates the content of a complex type definition into a space, as the type itself and
     * the types deriving from it by extension or restriction see it.
     */
    public static void collect(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        String mixed = node.getAttributeValue(null, MIXED);
        // Only an explicit mixed attribute changes space.mixed. Without one, a value already in
        // the space stays.
        if (mixed != null)
        {
            space.mixed = mixed.equals("true");
        }
        // While in this state the children translate themselves. reset in finally restores the
        // state even on failure.
        ws.setState(State.CREATING_COMPLEXTYPE);
        try
        {
            for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
            {
                // Node type 1 is an element. Text and comment nodes are skipped.
                if (child.getNodeType() == 1)
                {
                    com.wm.lang.schema.xsd.XSDCompiler.SLAVE.translate((ElementNode) child, ws, space, bid);
                }
            }
        }
        finally
        {
            ws.reset();
        }
        // Default attributes apply when the attribute is absent or "true". Any other value opts
        // out. They come after the type's own attributes, and duplicates are skipped.
        String apply = node.getAttributeValue(null, DEFAULT_ATTR_APPLY);
        AttributeGroup defaults = ws.getCurrentDefaultAttributes();
        if (defaults != null && (apply == null || apply.equals("true")))
        {
            for (Enumeration e = defaults.attributes(); e.hasMoreElements(); )
            {
                Object attr = e.nextElement();
                if (!space.attributes.contains(attr))
                {
                    space.attributes.addElement(attr);
                }
            }
        }
    }

    /**
     * The complex type of a translated space: its elements and attributes; simple content when
     * the space has a simple type and no particle, else the content model (several particles in
     * a sequence, none an empty model), inside a mixed model for mixed content.
     */
    WmComplexType create(ElementNode node, XSDWorkspace ws, Space aux)
    {
        WmComplexType ct = new WmComplexType();
        for (int i = 0; i < aux.elements.size(); i++)
        {
            ct.addElement((WmElement) aux.elements.elementAt(i));
        }
        for (int i = 0; i < aux.attributes.size(); i++)
        {
            ct.addAttribute((WmAttribute) aux.attributes.elementAt(i));
        }

        Vector models = aux.models;
        TypeDef type = aux.getType();
        // Simple content requires no particle and no mixed content. The model is then empty, next
        // to the simple type.
        if (models.isEmpty() && type instanceof SimpleType && !aux.mixed)
        {
            ct.setSimpleType((SimpleType) type);
            ct.setModel(Model.create(MODEL_EMPTY));
        }
        else
        {
            Model model;
            if (models.isEmpty())
            {
                // Mixed content with no particle gives a mixed model with no child, rather than an
                // empty model inside it.
                model = aux.mixed ? null : Model.create(MODEL_EMPTY);
            }
            else if (models.size() == 1)
            {
                model = (Model) models.elementAt(0);
            }
            else
            {
                // Several top-level particles, e.g. the base content and then the extension's, are
                // wrapped in one sequence in their order.
                model = Model.create(MODEL_SEQUENCE);
                for (int i = 0; i < models.size(); i++)
                {
                    ((ComplexModel) model).addModel((Model) models.elementAt(i));
                }
            }
            if (aux.mixed)
            {
                Model mixedModel = Model.create(MODEL_MIXED);
                if (model != null)
                {
                    ((ComplexModel) mixedModel).addModel(model);
                }
                model = mixedModel;
            }
            ct.setModel(model);
        }
        ct.setTypeHeirarchy(aux.typeHeirarchy);
        String isAbstract = node.getAttributeValue(null, ABSTRACT_ATTR);
        ct.setAbstract(isAbstract != null && isAbstract.equals("true"));
        ct.setDefaultAttributesApply(retrieveDefAttr(node));
        boolean[] sag = retrieveSAGTypeAttribs(node);
        ct.setCompliantMode(sag[0], sag[1]);
        ct.setTextMode(sag[2], sag[3], sag[4], sag[5], sag[6], sag[7]);
        return ct;
    }

    /**
     * The content of a definition of the 1999 drafts: its children, a content attribute
     * (textOnly: string content; mixed; empty) and a base type with derivedBy extension, whose
     * content comes first.
     */
    protected void collectContent(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        String base = node.getAttributeValue(null, BASE);
        String derivedBy = node.getAttributeValue(null, DERIVED_BY);
        // Extension is assumed when base is given without derivedBy. Any other derivation
        // translates only the children.
        if (base != null && (derivedBy == null || derivedBy.equals("extension")))
        {
            com.wm.lang.schema.xsd.cr.ExtensionExp.extend(computeQName(base, node, ws, bid), node, ws, space, bid);
        }
        else
        {
            collect(node, ws, space, bid);
        }
        String content = node.getAttributeValue(null, CONTENT);
        if ("mixed".equals(content))
        {
            space.mixed = true;
        }
        else if ("textOnly".equals(content) && space.getType() == null)
        {
            space.put(createURTypeDefinition(node));
        }
    }
}
