package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

import java.util.regex.Pattern;

/**
 * A float or double value (and the OData Single and Double types), including INF, -INF and NaN.
 * A float is rounded to single precision. NaN equals NaN and is unordered with every other value.
 */
public class VFloat extends CanonicalValue
{
	/**
	 * Accepts "+INF" but not "+NaN" or lowercase forms. It keeps out forms parseDouble would take,
	 * such as "Infinity" or "1f".
	 */
	private static final Pattern LEXICAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([Ee][+-]?\\d+)?|[+-]?INF|NaN");

	double _value;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		String s = lexical.trim();
		if (!LEXICAL.matcher(s).matches())
			throw invalid();
		double d;
		if (s.endsWith("INF"))
			d = s.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		else if (s.equals("NaN"))
			d = Double.NaN;
		else
			d = Double.parseDouble(s);
		if (pType == TYPE_FLOAT || pType == TYPE_EDMSINGLE)
			d = (float) d;
		_value = d;
		_type = pType;
	}

	private boolean isSinglePrecision()
	{
		return _type == TYPE_FLOAT || _type == TYPE_EDMSINGLE;
	}

	protected int compareValue(CanonicalValue other)
	{
		if (!(other instanceof VFloat))
			return INDETERMINATE;
		double o = ((VFloat) other)._value;
		if (Double.isNaN(_value) || Double.isNaN(o))
			return Double.isNaN(_value) && Double.isNaN(o) ? EQUAL : INDETERMINATE;
		// -0.0 and 0.0 compare equal, so hashCode maps -0.0 to 0.0.
		return _value < o ? LESS : _value > o ? GREATER : EQUAL;
	}

	public int hashCode()
	{
		return Double.hashCode(_value == 0.0 ? 0.0 : _value);
	}

	public String toString()
	{
		if (Double.isNaN(_value))
			return "NaN";
		if (Double.isInfinite(_value))
			return _value > 0 ? "INF" : "-INF";
		// Single precision prints through Float, so "0.1" prints "0.1", not the widened double
		// digits.
		return isSinglePrecision() ? Float.toString((float) _value) : Double.toString(_value);
	}
}
