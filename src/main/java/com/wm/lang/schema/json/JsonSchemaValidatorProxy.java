/*
 * Holds one shared instance through which a JSON schema validator implementation is registered and
 * later fetched by callers such as JsonDocValidator.
 */
package com.wm.lang.schema.json;

/**
 * Singleton holder for the registered JSON schema validator.
 *
 */
public class JsonSchemaValidatorProxy {

	private static final JsonSchemaValidatorProxy instance = new JsonSchemaValidatorProxy();

	/**
	 * Stays null until setValidator is called.
	 */
	private IJSONSchemaValidator iValidator;

	public static JsonSchemaValidatorProxy getInstance(){
		return instance;
	}

	public IJSONSchemaValidator getValidator() {
		return iValidator;
	}

	public void setValidator(IJSONSchemaValidator validator) {
		this.iValidator = validator;
	}

}
