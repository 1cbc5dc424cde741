package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

/**
 * A constraining facet of a v2 datatype. Each facet parses its value for the datatype's primitive
 * type, may be fixed (derived types may not change it), checks values, and is saved in Values
 * form. {@link #create(String)} makes a facet from its schema name.
 */
public abstract class Facet implements Datatype2Keys
{
	/**
	 * Creates an empty facet from its schema name, for example "maxLength".
	 *
	 * @throws NSException for a name that is no facet
	 */
	public static Facet create(String name) throws NSException
	{
		// A null name becomes "", which matches no case, so it ends in the invalid-facet exception
		// and not in a NullPointerException from switching on null.
		switch (name != null ? name : "") {
		case "length":
			return new FLength();
		case "minLength":
			return new FMinLength();
		case "maxLength":
			return new FMaxLength();
		case "pattern":
			return new FPattern();
		case "enumeration":
			return new FEnumeration();
		case "minInclusive":
			return new FMinInclusive();
		case "minExclusive":
			return new FMinExclusive();
		case "maxInclusive":
			return new FMaxInclusive();
		case "maxExclusive":
			return new FMaxExclusive();
		case "totalDigits":
			return new FTotalDigits();
		case "fractionDigits":
			return new FFractionDigits();
		case "whiteSpace":
			return new FWhiteSpace();
		case "assertion":
			return new FAssertion();
		case "explicitTimezone":
			return new FExplicitTimezone();
		default:
			// Names match case-sensitively, so "MaxLength" or " length" also lands here.
			throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FACET_TYPE, "");
		}
	}

	/**
	 * Returns the Values form of the facet, kept in the Values form of its datatype.
	 */
	public abstract Values getValues();
}
