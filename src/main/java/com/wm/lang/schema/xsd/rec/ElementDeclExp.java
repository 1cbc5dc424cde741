package com.wm.lang.schema.xsd.rec;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * An element declaration of the Recommendation, where the head is named by substitutionGroup
 * and nillability by nillable.
 */
public class ElementDeclExp extends com.wm.lang.schema.xsd.lc.ElementDeclExp
{
    protected String getSubstitutionGroup(ElementNode node) throws WMDocumentException
    {
        // The head is returned as written, unresolved, and is null when the declaration names
        // none.
        return node.getAttributeValue(null, SUBSTITUTION_GROUP);
    }

    protected String getNillable(ElementNode node) throws WMDocumentException
    {
        return node.getAttributeValue(null, NILLABLE);
    }
}
