/*
 * Turns an anyAttribute element into an AnyAttribute wildcard and appends it to the attributes of
 * the space it is given. The prepare pass handles it only while an attribute group is being
 * created, so that the group already holds the wildcard.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * An attribute wildcard (anyAttribute) of a complex type or attribute group.
 */
public class AnyAttributeExp extends Expression
{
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
        AnyAttribute any = new AnyAttribute();
        // The namespaces and processContents of the wildcard are read from the node by captureAny.
        captureAny(any, node, ws);
        space.attributes.addElement(any);
    }
}
