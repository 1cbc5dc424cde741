package com.wm.cacheddom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * A text node of a cached document.
 */
class CachedTextImpl extends CachedCharacterDataImpl implements Text
{
    CachedTextImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    public String getNodeName()
    {
        return "#text";
    }

    public Text splitText(int offset) throws DOMException
    {
        throw readOnly();
    }

    /**
     * Cached documents are read without DTD validation, so no text is known to be ignorable.
     */
    public boolean isElementContentWhitespace()
    {
        return false;
    }

    public String getWholeText()
    {
        // Adjacent text includes CDATA sections on both sides. The walk stops at the first sibling
        // of another type or at -1.
        int first = index;
        while (isText(doc.prevSibling(first))) first = doc.prevSibling(first);
        StringBuilder sb = new StringBuilder();
        // nextSibling gives -1 after the last child, and isText(-1) is false, which ends the loop.
        for (int i = first; isText(i); i = doc.nextSibling(i)) sb.append(doc.value(i));
        return sb.toString();
    }

    private boolean isText(int i)
    {
        return i >= 0 && (doc.type(i) == TEXT_NODE || doc.type(i) == CDATA_SECTION_NODE);
    }

    public Text replaceWholeText(String content) throws DOMException
    {
        throw readOnly();
    }
}
