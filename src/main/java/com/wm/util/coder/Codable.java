package com.wm.util.coder;

/**
 * An object that the coders write key by key: each key of getValueKeys with its getValue, rebuilt
 * with the no-argument constructor and one setValue per key.
 */
public interface Codable {

    /**
     * The JSON coder writes an object of this kind through its IData instead.
     */
    String[] getValueKeys();

    Object getValue(String key);

    void setValue(String key, Object value);
}
