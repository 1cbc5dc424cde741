package com.wm.util.coder;

/**
 * An object that is not sent itself: the binary coder writes only its key and keeps the object in
 * its ReferenceManager, so that a decode in the same process gets the same object back.
 */
public interface RemoteReferenceCodable {

    /** Returns the key under which the object is kept. */
    String getValue();
}
