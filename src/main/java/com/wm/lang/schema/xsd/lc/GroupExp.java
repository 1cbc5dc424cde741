package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * A compositor (sequence, choice, all): the particles of its children, in a model of its kind
 * with its occurrence, go to the parent with the element declarations they bring. A compositor
 * that may not occur (maxOccurs 0) gives nothing.
 */
public abstract class GroupExp extends Expression
{
    /**
     * The model type of the compositor.
     */
    protected abstract int getModelType();

    public void prepare(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        if (ws.isCreatingModelGroup())
        {
            translate(node, ws, space, bid);
        }
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        Space aux = new Space();
        // Children fill a scratch space. Only their particles and elements are carried up.
        super.translate(node, ws, aux, bid);

        Model model = Model.create(getModelType());
        applyOccurrence(model, node, ws, bid);
        // This is checked before the children are added, so a prohibited compositor drops their
        // element declarations too.
        if (isProhibited(model))
        {
            return;
        }
        // The cast relies on Model.create returning a ComplexModel for compositor types.
        for (int i = 0; i < aux.models.size(); i++)
        {
            ((ComplexModel) model).addModel((Model) aux.models.elementAt(i));
        }
        // Elements are copied flat to the parent. Only the particles nest inside the model.
        copy(aux.elements, space.elements);
        space.models.addElement(model);
    }
}
