package com.wm.lang.ns;

/**
 * A node generated from an outside source (a schema, a proto file, a WSDL) that remembers where
 * it came from.
 */
public interface HasOriginURI {

    /**
     * The source is kept as text and is not resolved here.
     */
    String getOriginURI();

    void setOriginURI(String originURI);
}
