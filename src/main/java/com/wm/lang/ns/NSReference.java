package com.wm.lang.ns;

/**
 * A dependency of one node on another: the name of the node it uses and, where known, the path
 * inside the using node where the use sits (a flow path, a callback name).
 */
public class NSReference {

    /** The dependencies of a node that uses no other node. */
    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName reference;
    private final String path;

    public NSReference(NSName reference, String path) {
        this.reference = reference;
        this.path = path;
    }

    public NSName getReference() {
        return reference;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // With no path this prints just the reference, or "null" when that is null; with a path it
        // prints reference@path.
        return path == null ? String.valueOf(reference) : reference + "@" + path;
    }
}
