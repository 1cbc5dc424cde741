package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * The content of an element or the type of an attribute: a simple type (text only) or a complex
 * type (attributes and child elements). Validates a lexical value within a validation context.
 */
public interface ContentType
{
	/**
	 * Content type code of a simple type.
	 */
	public static final int SIMPLE = 1;

	/**
	 * Content type code of a complex type.
	 */
	public static final int COMPLEX = 2;

	/**
	 * Returns {@link #SIMPLE} or {@link #COMPLEX}.
	 */
	public int getType();

	/**
	 * Validates the lexical value against this type; errors go to the context when it is a
	 * ValidationWorkspace.
	 *
	 * @param lexicalValue the text to check
	 * @param context the validation workspace (or another context the type understands)
	 * @return true when the value is valid
	 */
	public boolean validate(String lexicalValue, Object context);

	/**
	 * Returns the Values form of this type.
	 */
	public Values getValues();

	/**
	 * Returns the IData form of this type.
	 */
	public IData getIData();
}
