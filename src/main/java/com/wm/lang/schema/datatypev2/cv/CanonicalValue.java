package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

/**
 * A value in the value space of a primitive type, parsed from its lexical form. Values of the same
 * kind can be compared; the order may be partial (durations, dates with and without a timezone),
 * in which case none of the comparisons holds. Values also know their length (characters, octets
 * or list items) and digit counts, which the facets check.
 */
public abstract class CanonicalValue implements Datatype2Keys
{
	/**
	 * Results of {@link #compareValue(CanonicalValue)}.
	 */
	protected static final int LESS = -1;
	/**
	 * INDETERMINATE is 2, not a sign. Test results against these constants, never with c < 0 or c
	 * > 0.
	 */
	protected static final int EQUAL = 0;
	protected static final int GREATER = 1;
	protected static final int INDETERMINATE = 2;

	/**
	 * The primitive type code (Datatype2Keys TYPE_*) the value was parsed for.
	 */
	protected int _type = -1;

	/**
	 * The element the value was found at (its namespace declarations resolve QName prefixes).
	 */
	protected ElementNode _eNode;

	/**
	 * Creates the value of the given primitive type for a lexical form.
	 *
	 * @throws NSException when the form is not valid for the type
	 */
	public static CanonicalValue createCanonicalValue(int pType, String lexical) throws NSException
	{
		return createCanonicalValue(pType, lexical, (ElementNode) null, (QName) null);
	}

	/**
	 * As createCanonicalValue(int, String); prefixes of QName values are resolved at the node.
	 */
	public static CanonicalValue createCanonicalValue(int pType, String lexical, ElementNode eNode) throws NSException
	{
		return createCanonicalValue(pType, lexical, eNode, (QName) null);
	}

	/**
	 * As createCanonicalValue(int, String); a QName value takes the given name when one is
	 * passed, otherwise its prefix is resolved at the node.
	 */
	public static CanonicalValue createCanonicalValue(int pType, String lexical, ElementNode eNode, QName qname) throws NSException
	{
		// Subclasses call lexical.trim() without a null check. Only calls that come through here
		// are guarded against null.
		if (lexical == null)
			throw invalid();
		// An unknown type code throws INVALID_FACET_TYPE before any parsing is done.
		CanonicalValue value = newValue(pType);
		// The four-argument overload stores the node before parsing, so the node is kept even when
		// parsing throws. VList overrides it.
		value.setCanonicalValue(lexical, pType, eNode, qname);
		return value;
	}

	/**
	 * Creates the value of a datatype found at a node while validating.
	 *
	 * @param typeName the name of the datatype, used for messages only
	 */
	public static CanonicalValue createCanonicalValue(int pType, String lexical, ElementNodeBase eNode, String typeName) throws NSException
	{
		// A node that is an ElementNodeBase but not an ElementNode is dropped. QName prefixes then
		// have no node to resolve against.
		return createCanonicalValue(pType, lexical, eNode instanceof ElementNode ? (ElementNode) eNode : null, (QName) null);
	}

	/**
	 * True when both lexical forms are valid for the type and stand for the same value.
	 */
	public static boolean equalValues(int pType, String lexical1, String lexical2)
	{
		// A null on either side gives false, even when both sides are null.
		if (lexical1 == null || lexical2 == null)
			return false;
		try {
			// Both texts go through the same value class, so equality is by value. For decimals
			// "2.0" equals "2".
			return createCanonicalValue(pType, lexical1).equals(createCanonicalValue(pType, lexical2));
		}
		catch (NSException e) {
			return false;
		}
		catch (RuntimeException e) {
			// A runtime failure while parsing also gives false instead of propagating.
			return false;
		}
	}

	private static CanonicalValue newValue(int pType) throws NSException
	{
		// Several codes share one value class. compareValue checks the class, not _type, so a
		// TYPE_DECIMAL 5 equals a TYPE_EDMINT32 5.
		switch (pType) {
		case TYPE_STRING:
		case TYPE_ANYURI:
		case TYPE_EDMSTRING:
		case TYPE_EDMGUID:
		case TYPE_EDMNULL:
		case TYPE_ANY_ATOMIC_TYPE:
			return new VString();
		case TYPE_BOOLEAN:
		case TYPE_EDMBOOLEAN:
			return new VBoolean();
		case TYPE_FLOAT:
		case TYPE_DOUBLE:
		case TYPE_EDMDOUBLE:
		case TYPE_EDMSINGLE:
			return new VFloat();
		case TYPE_DECIMAL:
		case TYPE_EDMDECIMAL:
		case TYPE_EDMBYTE:
		case TYPE_EDMSBYTE:
		case TYPE_EDMINT16:
		case TYPE_EDMINT32:
		case TYPE_EDMINT64:
			return new VDecimal();
		case TYPE_DURATION:
		case TYPE_DURATION_YEARMONTH:
		case TYPE_DURATION_DAYTIME:
		case TYPE_EDMTIME:
			return new VDuration();
		case TYPE_DATETIME:
		case TYPE_DATETIMESTAMP:
		case TYPE_TIME:
		case TYPE_DATE:
		case TYPE_GYEARMONTH:
		case TYPE_GYEAR:
		case TYPE_GMONTHDAY:
		case TYPE_GDAY:
		case TYPE_GMONTH:
		case TYPE_EDMDATETIME:
		case TYPE_EDMDATETIMEOFFSET:
			return new CalendarValue();
		case TYPE_HEXBINARY:
		case TYPE_BASE64BINARY:
		case TYPE_EDMBINARY:
			return new VBinary();
		case TYPE_QNAME:
		case TYPE_NOTATION:
			return new VQName();
		case TYPE_LIST:
			return new VList();
		default:
			throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FACET_TYPE, "");
		}
	}

	/**
	 * The exception for a lexical form that is not valid for the type.
	 */
	protected static NSException invalid()
	{
		return new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
	}

	/**
	 * Parses the lexical form for the given primitive type and makes it this object's value.
	 *
	 * @throws NSException when the form is not valid for the type
	 */
	public abstract void setCanonicalValue(String lexical, int pType) throws NSException;

	/**
	 * As setCanonicalValue(String, int), keeping the node (and the QName of a QName value).
	 */
	public void setCanonicalValue(String lexical, int pType, ElementNode eNode, QName qname) throws NSException
	{
		_eNode = eNode;
		setCanonicalValue(lexical, pType);
	}

	/**
	 * Returns the primitive type code the value was parsed for.
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * Returns the node the value was found at, or null.
	 */
	public ElementNode getElementNode()
	{
		return _eNode;
	}

	/**
	 * Returns the qualified name of a QName or NOTATION value, null for other values.
	 */
	public QName getQName()
	{
		return null;
	}

	/**
	 * Returns the length of the value for the length facets (characters, octets or items), or -1
	 * when the value has no length.
	 */
	public int size()
	{
		return -1;
	}

	/**
	 * Returns the number of digits after the point (trailing zeros left out), or -1 when the value
	 * is not a decimal.
	 */
	public int fractionDigits()
	{
		return -1;
	}

	/**
	 * Returns the number of significant digits, or -1 when the value is not a decimal.
	 */
	public int totalDigits()
	{
		return -1;
	}

	/**
	 * Compares this value with another of the same kind: LESS, EQUAL, GREATER or INDETERMINATE
	 * (values of other kinds, and values the order does not rank).
	 */
	protected abstract int compareValue(CanonicalValue other);

	public boolean lessThan(CanonicalValue other)
	{
		// A null other is never less, greater or equal.
		return other != null && compareValue(other) == LESS;
	}

	public boolean greaterThan(CanonicalValue other)
	{
		return other != null && compareValue(other) == GREATER;
	}

	public boolean lessThanOrEqualTo(CanonicalValue other)
	{
		if (other == null)
			return false;
		// INDETERMINATE makes both lessThanOrEqualTo and greaterThanOrEqualTo false.
		int c = compareValue(other);
		return c == LESS || c == EQUAL;
	}

	public boolean greaterThanOrEqualTo(CanonicalValue other)
	{
		if (other == null)
			return false;
		int c = compareValue(other);
		return c == GREATER || c == EQUAL;
	}

	/**
	 * Two values are equal when they are of the same kind and stand for the same value.
	 */
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof CanonicalValue))
			return false;
		// Subclass hashCode must agree with this. That is why decimals strip trailing zeros and
		// floats map -0.0 to 0.0.
		return compareValue((CanonicalValue) other) == EQUAL;
	}

	public abstract int hashCode();

	/**
	 * Returns the canonical lexical form of the value.
	 */
	public abstract String toString();
}
