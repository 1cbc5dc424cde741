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

    public static final String ALL_OF = "allOf";
    public static final String ONE_OF = "oneOf";
    public static final String ANY_OF = "anyOf";

    private String compositionType;
    private List<Schema> composedSchemas;

    /**
     * @param compositionType one of allOf, oneOf and anyOf
     */
    public ComposedSchema(String compositionType, List<Schema> composedSchemas) {
        if (!ALL_OF.equals(compositionType) && !ONE_OF.equals(compositionType) && !ANY_OF.equals(compositionType)) {
            throw new IllegalArgumentException(compositionType);
        }
        this.compositionType = compositionType;
        this.composedSchemas = composedSchemas;
    }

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
        cursor.last();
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
        this.composedSchemas = null;
        if (parts != null) {
            this.composedSchemas = new ArrayList<Schema>();
            for (IData part : parts) {
                if (IDataUtil.get(part.getCursor(), COMPOSITION_TYPE_KEY) != null) {
                    composedSchemas.add(new ComposedSchema(part));
                } else {
                    composedSchemas.add(new Schema(part));
                }
            }
        }
    }

    public String getCompositionType() {
        return compositionType;
    }

    public List<Schema> getComposedSchemas() {
        return composedSchemas;
    }

    public void addComposedSchema(Schema schema) {
        if (composedSchemas == null) {
            composedSchemas = new ArrayList<Schema>();
        }
        composedSchemas.add(schema);
    }
}
