package com.wm.lang.schema.xsd.cr;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * An element declaration of the 2000 drafts, where the head is named by substitutionGroup and
 * nillability by nullable.
 */
public class ElementDeclExp extends com.wm.lang.schema.xsd.lc.ElementDeclExp
{

    /**
     * The raw substitutionGroup value, not yet resolved to a qualified name.
     */
    protected String getSubstitutionGroup(ElementNode node) throws WMDocumentException
    {
        return node.getAttributeValue(null, SUBSTITUTION_GROUP);
    }
}
