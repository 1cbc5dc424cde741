package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * JSON schema keywords that an extension (such as OpenAPI) keeps for a field beyond its plain
 * type. Core keywords belong to JSON schema itself; extended ones belong to the extension and are
 * saved with its name and version.
 */
public interface JSONSchemaProperties {

    /** The JSON schema keywords that are set, one container each. */
    JsonPropertiesContainer[] getCoreProperties();

    /** The extension keywords, including the extension name and version, as they are saved. */
    JsonPropertiesContainer[] getExtendedPropertiesForSave();

    /** Reads the keywords back from a saved field (its "field_content_type" entry). */
    void setFromIData(IData fieldData);
}
