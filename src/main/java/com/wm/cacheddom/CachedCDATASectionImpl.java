package com.wm.cacheddom;

import org.w3c.dom.CDATASection;

/**
 * A CDATA section of a cached document.
 */
class CachedCDATASectionImpl extends CachedTextImpl implements CDATASection
{
    CachedCDATASectionImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    public String getNodeName()
    {
        // Fixed DOM node name for CDATA sections.
        return "#cdata-section";
    }
}
