package com.wm.lang.schema.datatype;

import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;

import java.math.BigInteger;

/**
 * wM Datatype based on XSD's <b>xsd:long</b> datatype: a 64-bit signed integer. It has the
 * facets of {@link WmInteger}; a value must also lie within the long range.
 */
public class WmLong extends WmInteger
{
	/**
	 * The bounds are BigIntegers so that out-of-range text can be compared without overflowing a
	 * long.
	 */
	private static final BigInteger MIN = BigInteger.valueOf(Long.MIN_VALUE);
	private static final BigInteger MAX = BigInteger.valueOf(Long.MAX_VALUE);

	public WmLong()
	{
		super();
	}

	/**
	 * Validates as an integer, then rejects values outside the long range.
	 */
	public boolean validate(String s, Object context)
	{
		if (!super.validate(s, context))
			return false;
		// Parsing again is needed because the integer check does not hand back its value. For
		// example, "9223372036854775808" (Long.MAX_VALUE + 1) fails with DT-Long001.
		BigInteger value = new BigInteger(handleWhiteSpace(s, 3));
		if (value.compareTo(MIN) < 0 || value.compareTo(MAX) > 0) {
			((ValidationWorkspace) context).addError("DT-Long001",
					new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
			return false;
		}
		return true;
	}
}
