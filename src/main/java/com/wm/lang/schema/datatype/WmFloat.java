package com.wm.lang.schema.datatype;

import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;

/**
 * wM Datatype based on XSD's <b>xsd:float</b> datatype: a 32-bit IEEE 754 floating point
 * number. It has the facets of {@link WmDouble}; a value must also lie within the float range.
 */
public class WmFloat extends WmDouble
{
	public WmFloat()
	{
		super();
	}

	/**
	 * Validates as a double, then rejects finite values beyond the largest float.
	 */
	public boolean validate(String rawValue, Object workspace)
	{
		if (!super.validate(rawValue, workspace))
			return false;
		double value = Double.parseDouble(handleWhiteSpace(rawValue, 3));
		// Infinite values pass, since the double check already accepted them. Only the upper end
		// is checked: 1e39 fails, 3e38 passes, and values too small in magnitude for a float are
		// not rejected.
		if (!Double.isInfinite(value) && Math.abs(value) > Float.MAX_VALUE) {
			((ValidationWorkspace) workspace).addError("DT-Float001",
					new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
			return false;
		}
		return true;
	}
}
