/*
 * Exposes a stored processing instruction: its target is the stored name, its node value and data
 * are both the stored value, and setData throws readOnly.
 */
package com.wm.cacheddom;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;

/**
 * A processing instruction of a cached document.
 */
class CachedPIImpl extends CachedNodeImpl implements ProcessingInstruction
{
    CachedPIImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    public String getNodeValue()
    {
        return doc.value(index);
    }

    public String getTarget()
    {
        return doc.name(index);
    }

    public String getData()
    {
        return doc.value(index);
    }

    public void setData(String data) throws DOMException
    {
        throw readOnly();
    }
}
