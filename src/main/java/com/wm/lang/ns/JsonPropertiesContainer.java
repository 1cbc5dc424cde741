package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * One JSON schema keyword of a field: its name, its value and the kind of value it holds. A
 * container is saved as an IData with the keys "key", "value" and "type", and rebuilt from that
 * IData by the IData constructor.
 */
public class JsonPropertiesContainer {

    /** The kind of value a keyword holds. */
    public enum Types { STRING, LIST, TABLE }

    /**
     * These keys are the saved format, read by the IData constructor and written by getAsData.
     */
    static final String KEY_KEY = "key";
    static final String KEY_VALUE = "value";
    static final String KEY_TYPE = "type";

    private String key;
    private Object value;
    private Types type;

    public JsonPropertiesContainer(String key, Object value, Types type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    /**
     * Rebuilds a container saved by getAsData. A missing or unknown type reads as STRING.
     */
    public JsonPropertiesContainer(IData data) {
        IDataCursor c = data.getCursor();
        key = IDataUtil.getString(c, KEY_KEY);
        // The value is taken as it is, of any kind; type records how it is meant to be read.
        value = IDataUtil.get(c, KEY_VALUE);
        String t = IDataUtil.getString(c, KEY_TYPE);
        c.destroy();
        // STRING stays when the type text is missing or matches no constant.
        type = Types.STRING;
        if (t != null) {
            for (Types each : Types.values()) {
                // The match ignores case, so "list" and "LIST" both give LIST.
                if (each.name().equalsIgnoreCase(t)) {
                    type = each;
                }
            }
        }
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        c.insertAfter(KEY_KEY, key);
        c.insertAfter(KEY_VALUE, value);
        // A null type is saved as STRING, the same default the IData constructor falls back to.
        c.insertAfter(KEY_TYPE, type != null ? type.name() : Types.STRING.name());
        c.destroy();
        return data;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
