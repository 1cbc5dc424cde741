package com.wm.cacheddom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;

/**
 * The DOM implementation of cached documents. Cached documents are only made by parsing, so
 * new documents and document types are made as modifiable com.wm.lang.xml documents.
 */
public class CachedDomImplementationImpl implements DOMImplementation
{
    static final CachedDomImplementationImpl INSTANCE = new CachedDomImplementationImpl();

    private static DOMImplementation modifiable()
    {
        // A new com.wm.lang.xml document is made on each call only to reach its implementation.
        return new com.wm.lang.xml.Document().getImplementation();
    }

    public boolean hasFeature(String feature, String version)
    {
        return modifiable().hasFeature(feature, version);
    }

    public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException
    {
        return modifiable().createDocumentType(qualifiedName, publicId, systemId);
    }

    public org.w3c.dom.Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException
    {
        return modifiable().createDocument(namespaceURI, qualifiedName, doctype);
    }

    public Object getFeature(String feature, String version)
    {
        // When the feature is supported this returns this implementation, not the modifiable one.
        return hasFeature(feature, version) ? this : null;
    }
}
