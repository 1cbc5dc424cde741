package com.wm.util.coder;

/**
 * One key and its value, as the binary coder reads the entries of an IData.
 */
public class IDataEntry {

    /**
     * A bare holder with no checks: key and value may be null.
     */
    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
