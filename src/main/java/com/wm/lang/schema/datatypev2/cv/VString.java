package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * A value of a string-like type: string, anyURI, anyAtomicType and the OData String, Guid and
 * Null types. Its length is the number of characters. Values are equal when the strings are; they
 * are not ordered.
 */
public class VString extends CanonicalValue
{
	private static final Pattern GUID = Pattern.compile("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}");

	String _value;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		// Null is invalid for every type. The other types keep the text as given, not trimmed.
		if (lexical == null)
			throw invalid();
		switch (pType) {
		case TYPE_ANYURI:
			if (!isURIReference(lexical))
				throw invalid();
			break;
		case TYPE_EDMGUID:
			if (!GUID.matcher(lexical).matches())
				throw invalid();
			break;
		case TYPE_EDMNULL:
			// The OData Null type accepts only the empty string.
			if (lexical.length() > 0)
				throw invalid();
			break;
		default:
			break;
		}
		_type = pType;
		_value = lexical;
	}

	/**
	 * True when the text is a URI reference once spaces and characters outside ASCII are escaped,
	 * as an XML processor escapes them.
	 */
	static boolean isURIReference(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Escaping is only for the check; _value keeps the original text. DEL (0x7F) is
			// escaped too.
			if (c == ' ' || c > 0x7E)
				sb.append("%20");
			else
				sb.append(c);
		}
		try {
			new URI(sb.toString());
			return true;
		}
		catch (URISyntaxException e) {
			return false;
		}
	}

	public int size()
	{
		// Counts code points, so a surrogate pair counts as one character.
		return _value.codePointCount(0, _value.length());
	}

	protected int compareValue(CanonicalValue other)
	{
		if (other instanceof VString && _value.equals(((VString) other)._value))
			return EQUAL;
		return INDETERMINATE;
	}

	public int hashCode()
	{
		return _value.hashCode();
	}

	public String toString()
	{
		return _value;
	}
}
