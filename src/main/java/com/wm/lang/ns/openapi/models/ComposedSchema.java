package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema composed of other schemas: allOf (all must hold, used for inheritance), oneOf
 * (exactly one) or anyOf (at least one). It is saved like a Schema plus "compositionType" and the
 * list of its parts under "composedSchemas"; the "compositionType" key is what tells a composed
 * schema from a plain one when the data is read back.
 */
public class ComposedSchema extends Schema {

    public static final String COMPOSITION_TYPE_KEY = "compositionType";
    public static final String COMPOSED_SCHEMAS_KEY = "composedSchemas";

    private String compositionType;
    private List<Schema> composedSchemas;

    /**
     * Create an instance from backing IData document
     */
    public ComposedSchema(IData values) {
        super(values);
    }

    @Override
    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor cursor = values.getCursor();
        // Moves to the end so the composition keys follow the fields written by Schema rather than
        // landing in front of them.
        cursor.last();
        // Written even when null, because readers pick ComposedSchema by this key's value being
        // non-null.
        cursor.insertAfter(COMPOSITION_TYPE_KEY, compositionType);
        if (composedSchemas != null) {
            cursor.insertAfter(COMPOSED_SCHEMAS_KEY, getSchemaListAsIData(composedSchemas));
        }
        cursor.destroy();
        return values;
    }

    /**
     * Parts that are themselves composed come back as ComposedSchema.
     */
    @Override
    public void setFromData(IData values) {
        if (values == null) {
            return;
        }
        super.setFromData(values);
        this.compositionType = IDataUtil.getString(values.getCursor(), COMPOSITION_TYPE_KEY);
        IData[] parts = IDataUtil.getIDataArray(values.getCursor(), COMPOSED_SCHEMAS_KEY);
        // Cleared first so that data without a parts list does not keep parts from an earlier
        // read.
        this.composedSchemas = null;
        if (parts != null) {
            this.composedSchemas = new ArrayList<Schema>();
            for (IData part : parts) {
                // Only a non-null "compositionType" value makes a part a ComposedSchema. Nested
                // composed parts are rebuilt through the same method, to any depth.
                if (IDataUtil.get(part.getCursor(), COMPOSITION_TYPE_KEY) != null) {
                    composedSchemas.add(new ComposedSchema(part));
                } else {
                    composedSchemas.add(new Schema(part));
                }
            }
        }
    }
}
