/*
 * Serves the data of text, CDATA and comment rows from the cached document's value array. Every
 * mutator throws, because the cached tree cannot be changed.
 */
package com.wm.cacheddom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

/**
 * The character data nodes of a cached document: text, CDATA sections and comments.
 */
abstract class CachedCharacterDataImpl extends CachedNodeImpl implements CharacterData
{
    CachedCharacterDataImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    public String getNodeValue()
    {
        return doc.value(index);
    }

    public String getData() throws DOMException
    {
        return doc.value(index);
    }

    public void setData(String data) throws DOMException
    {
        throw readOnly();
    }

    public int getLength()
    {
        // The length is in UTF-16 units, the same units substringData's offsets use.
        return getData().length();
    }

    public String substringData(int offset, int count) throws DOMException
    {
        String d = getData();
        // Offsets from 0 up to the length pass, so an offset equal to the length yields "".
        if (offset < 0 || offset > d.length() || count < 0)
            throw new DOMException(DOMException.INDEX_SIZE_ERR, offset + "/" + count);
        // A count that runs past the end is clipped. For "hello", offset 3 and count 10 give "lo",
        // while offset 6 throws INDEX_SIZE_ERR with the message "6/10".
        return d.substring(offset, Math.min(d.length(), offset + count));
    }

    public void appendData(String arg) throws DOMException
    {
        throw readOnly();
    }

    public void insertData(int offset, String arg) throws DOMException
    {
        throw readOnly();
    }

    public void deleteData(int offset, int count) throws DOMException
    {
        throw readOnly();
    }

    public void replaceData(int offset, int count, String arg) throws DOMException
    {
        throw readOnly();
    }
}
