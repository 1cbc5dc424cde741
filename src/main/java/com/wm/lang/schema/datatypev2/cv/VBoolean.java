/*
 * Maps the four accepted spellings, after trimming, onto a boolean; toString always writes the
 * word form, so "1" comes back as "true".
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

/**
 * A boolean value: "true" or "1", "false" or "0". Values are equal or unordered.
 */
public class VBoolean extends CanonicalValue
{
	boolean _value;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		String s = lexical.trim();
		if (s.equals("true") || s.equals("1"))
			_value = true;
		else if (s.equals("false") || s.equals("0"))
			_value = false;
		else
			throw invalid();
		_type = pType;
	}

	protected int compareValue(CanonicalValue other)
	{
		if (other instanceof VBoolean && _value == ((VBoolean) other)._value)
			return EQUAL;
		// Booleans have no order, so unequal values compare as INDETERMINATE rather than LESS or
		// GREATER.
		return INDETERMINATE;
	}

	public int hashCode()
	{
		return _value ? 1 : 0;
	}

	public String toString()
	{
		return _value ? "true" : "false";
	}
}
