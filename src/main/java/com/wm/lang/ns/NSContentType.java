package com.wm.lang.ns;

import com.wm.lang.schema.ContentType;

/**
 * A namespace node that holds a named content type (a simple or complex schema type) on its own,
 * outside any schema node.
 */
public class NSContentType extends NSNode {

    public static final String TYPE_KEY = "contenttype";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    private ContentType contentType;

    public NSContentType(Namespace ns, NSPackage pkg, NSName name, ContentType contentType) {
        super(ns, pkg, name, TYPE);
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }
}
