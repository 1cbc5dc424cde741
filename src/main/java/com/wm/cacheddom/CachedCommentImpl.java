/*
 * Reports a comment row under the DOM node name "#comment", taking its data from the cached
 * document.
 */
package com.wm.cacheddom;

import org.w3c.dom.Comment;

/**
 * A comment of a cached document.
 */
class CachedCommentImpl extends CachedCharacterDataImpl implements Comment
{
    CachedCommentImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    public String getNodeName()
    {
        return "#comment";
    }
}
