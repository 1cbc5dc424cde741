package com.wm.lang.schema;

/**
 * Thrown when a schema's target namespace conflicts with the one being set, or when a declaration
 * cannot be added because another schema already holds it for the same target namespace. Carries
 * the name of the schema in conflict.
 */
public class TNSException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String _schemaName;

	/**
	 * @param schemaName the name of the schema in conflict
	 */
	public TNSException(String schemaName)
	{
		// For schema "a" the message reads "Target namespace conflict with schema a".
		this(schemaName, "Target namespace conflict with schema " + schemaName);
	}

	/**
	 * @param schemaName the name of the schema in conflict
	 * @param message the detail message
	 */
	public TNSException(String schemaName, String message)
	{
		super(message);
		// The name stays available through getSchemaName whichever message was given.
		_schemaName = schemaName;
	}

	/**
	 * Returns the name of the schema in conflict.
	 */
	public String getSchemaName()
	{
		return _schemaName;
	}
}
