/*
 * Resolves the base named by the extension, redirects it inside a redefine to the renamed original
 * type, and passes it to extend. extend is public and static, so it can be called without an
 * instance. It translates the base into one space and the extension's children into another, then
 * merges both into the caller's space with the base first.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.lc.ComplexTypeExp;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * An extension (of simpleContent or complexContent): the content of the base type comes first,
 * then the extension's own. A simple base gives simple content with the extension's attributes;
 * a complex base gives its elements, attributes and simple content, and its particles followed
 * by the extension's in a sequence. An extension of anyType adds only its own content. A base
 * that extends the type being defined, directly or not, is an error (XSDC-020).
 */
public class ExtensionExp extends Expression
{
    /**
     * Model kind passed to Model.create when both sides have particles; the result is cast to
     * ComplexModel.
     */
    static final int MODEL_SEQUENCE = 2;

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        // Null when the base attribute is absent; the redefine handling is then skipped, and
        // extend adds no base content and reports no error.
        QName base = computeQName(node.getAttributeValue(null, BASE), node, ws, bid);
        if (ws.isProcessingRedefine() && base != null)
        {
            QName redefName = ws.getCurrentRedefineName();
            if (redefName != null)
            {
                // Inside a redefine, the base must be the type being redefined, or XSDC-017 is
                // reported. The name is then cleared, so only the first base met is checked.
                if (base != redefName)
                {
                    ws.addError(bid, getSource(node), "XSDC-017", new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH, ""));
                }
                ws.setCurrentRedefineName(null);
                ws.setBaseSpecified(true);
            }
            // A non-null rename keeps the namespace and swaps the local name, so the base resolves
            // to the kept original rather than to the new definition.
            String renamed = ws.calcTypeRename(base.getNCName());
            if (renamed != null)
            {
                base = QName.create(base.getNamespace(), renamed);
            }
        }
        extend(base, node, ws, space, bid);
    }

    /**
     * Puts into space the content of base followed by the content the children of node give.
     */
    public static void extend(QName base, ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        Space baseSpace = new Space();
        Type type = base != null ? (Type) ws.types.get(base) : null;
        // For anyType, only its name goes into the hierarchy and baseSpace stays empty, so only
        // the extension's own content follows.
        if (base != null && ANY_TYPE_NAMES.contains(base))
        {
            space.typeHeirarchy.add(base);
        }
        else if (base != null && type != null && type.getAbstractionType() == Type.COMPLEX)
        {
            // Checked only while cycle tracking is on. A cycle returns before any child is
            // translated, leaving space unchanged.
            if (ws.cyclicExtension != null && ws.checkCyclicExtension(base))
            {
                ws.addError(bid, getSourceForNode(node), "XSDC-020", new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_CYCLIC_TYPE_EXTENSION, ""));
                return;
            }
            ComplexTypeExp.collect(type.getDefinition(), ws, baseSpace, bid);
            baseSpace.typeHeirarchy.add(base);
        }
        else if (type != null)
        {
            RestrictionCommon.processSimpleBase(base, type, node, ws, baseSpace, bid);
            baseSpace.typeHeirarchy.add(base);
        }
        else if (com.wm.lang.schema.xsd.BuiltIns.current().containsKey(base))
        {
            RestrictionCommon.cloneBuiltIn(base, ws, baseSpace);
            baseSpace.typeHeirarchy.add(base);
        }
        else if (base != null)
        {
            ws.addError(bid, getSourceForNode(node), "XSDC-005", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, ""));
        }

        Space local = new Space();
        // Children translate as complex-type content. The finally block resets the state even when
        // a child throws.
        ws.setState(State.CREATING_COMPLEXTYPE);
        try
        {
            for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
            {
                // Node type 1 means element nodes only; text and comments are skipped.
                if (child.getNodeType() == 1)
                {
                    XSDCompiler.SLAVE.translate((ElementNode) child, ws, local, bid);
                }
            }
        }
        finally
        {
            ws.reset();
        }

        copy(baseSpace.elements, space.elements);
        copy(local.elements, space.elements);
        // With one side empty, the particles are copied as they are. If the base has [seqA] and
        // the extension has [choiceB], the result is one sequence holding seqA and then choiceB.
        if (baseSpace.models.isEmpty() || local.models.isEmpty())
        {
            copy(baseSpace.models, space.models);
            copy(local.models, space.models);
        }
        else
        {
            Model seq = Model.create(MODEL_SEQUENCE);
            for (int i = 0; i < baseSpace.models.size(); i++)
            {
                ((ComplexModel) seq).addModel((Model) baseSpace.models.elementAt(i));
            }
            for (int i = 0; i < local.models.size(); i++)
            {
                ((ComplexModel) seq).addModel((Model) local.models.elementAt(i));
            }
            space.models.addElement(seq);
        }

        boolean baseWildcard = false;
        for (int i = 0; i < baseSpace.attributes.size(); i++)
        {
            Object attr = baseSpace.attributes.elementAt(i);
            baseWildcard |= attr instanceof AnyAttribute;
            space.attributes.addElement(attr);
        }
        // A local attribute wildcard is dropped when the base already has one, so at most one
        // wildcard is kept.
        for (int i = 0; i < local.attributes.size(); i++)
        {
            WmAttribute attr = (WmAttribute) local.attributes.elementAt(i);
            // the wildcard of an extension is the union of both, which the base's one stands for
            if (attr instanceof AnyAttribute && baseWildcard)
            {
                continue;
            }
            space.attributes.addElement(attr);
        }
        // Only the extension's prohibited attributes are carried over.
        copy(local.prohibited, space.prohibited);

        // The base's simple type wins, and the local one is used only when the base gives none.
        if (baseSpace.getType() != null)
        {
            space.put(baseSpace.getType());
        }
        else if (local.getType() != null)
        {
            space.put(local.getType());
        }
        space.mixed |= baseSpace.mixed || local.mixed;
        // anyType was already added to space directly, so this copies only the other bases' names.
        copy(baseSpace.typeHeirarchy, space.typeHeirarchy);
    }
}
