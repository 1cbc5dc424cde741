package com.wm.lang.schema.datatypev2.cv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * A decimal value (and the OData integer and Decimal types, whose integers are range checked).
 * Facet values such as lengths and digit counts are kept as decimals too. The value is written in
 * its Values and IData forms under {@link #KEY_DECIMAL_VALUE}.
 */
public class VDecimal extends CanonicalValue
{
	public static final String KEY_DECIMAL_VALUE = "cDecimalValue";
	public static final String KEY_TYPE = "primitiveType";

	/**
	 * No exponent, INF or NaN is allowed, although BigDecimal would accept "1e3". "5." and ".5"
	 * match; "." does not.
	 */
	private static final Pattern LEXICAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	BigDecimal _value;

	public VDecimal()
	{
		// A value built directly, such as a facet value, compares as a plain decimal until it is
		// parsed.
		_type = TYPE_DECIMAL;
	}

	/**
	 * Parses a decimal (for example a facet value).
	 *
	 * @throws NumberFormatException when the text is not a decimal
	 */
	public void setCanonicalValue(String lexical)
	{
		// Throws NumberFormatException rather than NSException, and does no range check.
		if (lexical == null || !LEXICAL.matcher(lexical.trim()).matches())
			throw new NumberFormatException("Not a decimal: " + lexical);
		_value = new BigDecimal(lexical.trim());
		_type = TYPE_DECIMAL;
	}

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		String s = lexical.trim();
		if (!LEXICAL.matcher(s).matches())
			throw invalid();
		BigDecimal value = new BigDecimal(s);
		// Only the OData integer codes have a range. Every other code passes.
		if (!inRange(value, pType))
			throw invalid();
		_value = value;
		_type = pType;
	}

	/**
	 * Checks the integer range of the OData integer types.
	 */
	private static boolean inRange(BigDecimal value, int pType)
	{
		long min, max;
		switch (pType) {
		case TYPE_EDMBYTE:
			min = 0; max = 255; break;
		case TYPE_EDMSBYTE:
			min = -128; max = 127; break;
		case TYPE_EDMINT16:
			min = Short.MIN_VALUE; max = Short.MAX_VALUE; break;
		case TYPE_EDMINT32:
			min = Integer.MIN_VALUE; max = Integer.MAX_VALUE; break;
		case TYPE_EDMINT64:
			min = Long.MIN_VALUE; max = Long.MAX_VALUE; break;
		default:
			return true;
		}
		// "5.0" counts as an integer and "5.5" does not. This holds for all the integer codes.
		if (value.stripTrailingZeros().scale() > 0)
			return false;
		BigInteger i = value.toBigInteger();
		// For TYPE_EDMBYTE, "255" passes while "256" and "-1" fail.
		return i.compareTo(BigInteger.valueOf(min)) >= 0 && i.compareTo(BigInteger.valueOf(max)) <= 0;
	}

	/**
	 * Returns the value as an int (facet values are small integers).
	 */
	public int getIntValue()
	{
		// The fraction is dropped, and values beyond the int range wrap instead of failing.
		return _value.intValue();
	}

	/**
	 * Digits before the point (leading zeros left out) plus digits after it (trailing zeros left
	 * out); zero has one digit.
	 */
	public int totalDigits()
	{
		// Example: "-012.3400" becomes 12.34, which has 2 integer digits and 2 fraction digits, so
		// 4. "100" has 3 digits. "0.00" has 1.
		BigDecimal v = _value.abs().stripTrailingZeros();
		int fraction = Math.max(v.scale(), 0);
		BigInteger integral = v.toBigInteger();
		int integer = integral.signum() == 0 ? 0 : integral.toString().length();
		return Math.max(integer + fraction, 1);
	}

	public int fractionDigits()
	{
		// "1.500" gives 1. "100" strips to scale -2, which is clamped to 0.
		return Math.max(_value.stripTrailingZeros().scale(), 0);
	}

	protected int compareValue(CanonicalValue other)
	{
		if (!(other instanceof VDecimal))
			return INDETERMINATE;
		// compareTo ignores scale, so "2.0" equals "2". hashCode strips zeros to match.
		int c = _value.compareTo(((VDecimal) other)._value);
		return c < 0 ? LESS : c > 0 ? GREATER : EQUAL;
	}

	public int hashCode()
	{
		return _value.stripTrailingZeros().hashCode();
	}

	/**
	 * Returns the decimal without trailing zeros or exponent, for example "10", "2.5" or "-0.05".
	 */
	public String toString()
	{
		// Every zero, "0.000" or "-0" included, prints as "0".
		if (_value.signum() == 0)
			return "0";
		// toPlainString keeps the exponent out: 100 strips to 1E+2 but prints "100".
		return _value.stripTrailingZeros().toPlainString();
	}

	public Values getValues()
	{
		Object[][] o = {
			{KEY_DECIMAL_VALUE, _value != null ? toString() : null},
			{KEY_TYPE, Integer.toString(_type)}
		};
		return new Values(o);
	}

	public void setValues(Values values)
	{
		setFromData(values);
	}

	public IData getAsData()
	{
		Object[][] o = {
			{KEY_DECIMAL_VALUE, _value != null ? toString() : null},
			{KEY_TYPE, Integer.toString(_type)}
		};
		return IDataFactory.create(o);
	}

	/**
	 * Reads the value back from its IData form; a missing or invalid value leaves it unchanged.
	 */
	public void setFromData(IData data)
	{
		IDataCursor ic = data.getCursor();
		String value = IDataUtil.getString(ic, KEY_DECIMAL_VALUE);
		// A missing type defaults to TYPE_DECIMAL. The stored text is parsed again, including the
		// integer range check.
		int type = IDataUtil.getInt(ic, KEY_TYPE, TYPE_DECIMAL);
		ic.destroy();
		if (value == null)
			return;
		try {
			setCanonicalValue(value, type);
		}
		catch (NSException e) {
			// the previous value stays
		}
	}
}
