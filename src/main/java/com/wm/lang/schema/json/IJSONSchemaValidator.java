package com.wm.lang.schema.json;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;

/**
 * Interface for validating JSON Document against JSON Schema.
 *
 */

public interface IJSONSchemaValidator {

	/**
	 * validates the JSON document against the provided JSON Schema
	 * @param jsonDocPipeline pipeline with necessary JSON document and schema information
	 * @return IData object containing validation output
	 */
	public IData validate(IData jsonDocPipeline);

	/**
	 * Tells whether the field refers to JSON-typed document content.
	 */
	public boolean isJson(NSField field);

	
}
