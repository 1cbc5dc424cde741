package com.wm.lang.ns.openapi.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The discriminator of a composed schema: the property whose value names the matching schema,
 * and an optional mapping from those values to schema references.
 */
public class Discriminator {

    public static final String KEY_PROPERTY_NAME = "propertyName";
    public static final String KEY_MAPPING = "mapping";

    private String propertyName;
    private Map<String, String> mapping;

    /**
     * Private: instances are built only by getFromData.
     */
    private Discriminator(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Create an instance from backing IData document; mapping values are read as strings.
     */
    public static Discriminator getFromData(IData data) {
        if (data == null) {
            return null;
        }
        // A missing propertyName gives a null name, which getAsIData still writes.
        Discriminator d = new Discriminator(IDataUtil.getString(data.getCursor(), KEY_PROPERTY_NAME));
        IData m = IDataUtil.getIData(data.getCursor(), KEY_MAPPING);
        if (m != null) {
            d.mapping = new LinkedHashMap<String, String>();
            IDataCursor c = m.getCursor();
            while (c.next()) {
                // Values are turned into text with toString, so a non-string entry is saved back
                // as a string. Null stays null.
                d.mapping.put(c.getKey(), c.getValue() == null ? null : c.getValue().toString());
            }
            c.destroy();
        }
        return d;
    }

    /**
     * The property name is always put; the mapping only when set, in its order.
     */
    public IData getAsIData() {
        IDataMap values = new IDataMap();
        values.put(KEY_PROPERTY_NAME, propertyName);
        if (mapping != null) {
            IData m = IDataFactory.create();
            IDataCursor c = m.getCursor();
            for (Map.Entry<String, String> e : mapping.entrySet()) {
                // The entries are inserted in map order; read maps are LinkedHashMaps, so the
                // order read in is the order written out.
                c.insertAfter(e.getKey(), e.getValue());
            }
            c.destroy();
            values.put(KEY_MAPPING, m);
        }
        return values.getIData();
    }
}
