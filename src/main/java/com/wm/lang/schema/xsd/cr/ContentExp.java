package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * simpleContent and complexContent: their restriction or extension child translates into the
 * complex type's space; a mixed attribute on complexContent sets the content mixed.
 */
public class ContentExp extends Expression
{
    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        String mixed = node.getAttributeValue(null, MIXED);
        // Only an explicit mixed attribute changes space. "true" or "1" set it; any other value,
        // "false" included, clears a mixed flag set before.
        if (mixed != null)
        {
            space.mixed = mixed.equals("true") || mixed.equals("1");
        }
        // The restriction or extension child is translated only after mixed is settled.
        super.translate(node, ws, space, bid);
    }
}
