package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * A complexType definition of the later drafts and the Recommendation: the content comes from
 * its children alone (simpleContent, complexContent, a particle, attributes); the base and
 * content attributes of the 1999 draft are not read.
 */
public class ComplexTypeExp extends com.wm.lang.schema.xsd.lc.ComplexTypeExp
{
    /**
     * Replaces the inherited reading of the content with collect over the children alone, so any
     * base or content attribute on node has no effect.
     */
    protected void collectContent(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        collect(node, ws, space, bid);
    }
}
