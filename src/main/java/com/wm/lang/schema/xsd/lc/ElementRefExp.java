/*
 * Turns an element ref into a particle. It checks the referenced name, applies the reference's
 * occurrence and adds both the model and a WmElementRef to the enclosing space. The prepare pass
 * handles it only inside a model group being created. Translate ignores it outside a complex type
 * or model group.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * A reference to a global element inside a complex type or model group: an element reference
 * and its particle with the reference's occurrence. A reference into the namespace being
 * compiled must name a declared element (XSDC-004).
 */
public class ElementRefExp extends Expression
{
    public ElementRefExp()
    {
        super();
        setBaseIdentifier("element");
    }

    public void prepare(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        if (ws.isCreatingModelGroup())
        {
            translate(node, ws, space, bid);
        }
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        if (!ws.isCreatingComplexType() && !ws.isCreatingModelGroup())
        {
            return;
        }
        spitOut(node, ws);
        QName ref = computeQName(node.getAttributeValue(null, REF), node, ws, bid);
        String tns = ws.getCurrentTargetNamespace();
        // Only references into the current target namespace are checked, and a null namespace
        // matches a null target. A missing declaration in another namespace passes silently. A
        // reference that reports an error still yields a particle.
        if (ws.elementDecls.get(ref) == null
            && (tns == null ? ref.getNamespace() == null : tns.equals(ref.getNamespace())))
        {
            ws.addError(bid, getSource(node), "XSDC-004", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION, ""));
        }
        Model model = Model.create(ref);
        applyOccurrence(model, node, ws, bid);
        // The model and the element reference are added together or not at all, so a prohibited
        // particle leaves no element behind.
        if (!isProhibited(model))
        {
            space.models.addElement(model);
            space.elements.addElement(new WmElementRef(ref));
        }
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        return composeRelativeIdentifierUsingRef(node);
    }
}
