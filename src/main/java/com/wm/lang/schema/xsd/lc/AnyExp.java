/*
 * Builds an any model from a wildcard element, gives it the element's occurrence and appends it to
 * the models of the space. The prepare pass translates it only while a model group is being
 * created.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * An element wildcard (any): an any model with the wildcard's namespaces, processContents and
 * occurrence.
 */
public class AnyExp extends Expression
{
    static final int MODEL_ANY = 6;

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
        Model model = Model.create(MODEL_ANY);
        captureAny((Any) model, node, ws);
        applyOccurrence(model, node, ws, bid);
        // A model that isProhibited reports once its occurrence is applied is dropped and never
        // reaches the space.
        if (!isProhibited(model))
        {
            space.models.addElement(model);
        }
    }
}
