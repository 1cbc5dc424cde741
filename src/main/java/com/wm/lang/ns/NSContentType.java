package com.wm.lang.ns;

/**
 * A namespace node that holds a named content type (a simple or complex schema type) on its own,
 * outside any schema node.
 */
public class NSContentType extends NSNode {

    public static final String TYPE_KEY = "contenttype";
    /**
     * Every NSContentType node passes this same NSType to NSNode.
     */
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public NSContentType(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name, TYPE);
    }
}
