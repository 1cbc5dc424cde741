package com.wm.data;

/**
 * An IData that the binary coder fills in one call instead of entry by entry.
 */
public interface IDataDeserializable {

    /**
     * Appends the entries held in keysAndValues: a key, its value, the next key and so on, up to
     * the first null key. Entries after that null key are left over from earlier use and are not
     * read.
     */
    void deserialize(Object[] keysAndValues);
}
