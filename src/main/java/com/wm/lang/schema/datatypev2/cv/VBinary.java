/*
 * Parses hexBinary text as pairs of hex digits and every other binary type as base64, keeping only
 * the decoded octets. Equality, hashing and size all work on those bytes, and toString writes them
 * back in the form of the type the value was parsed for.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

import java.util.Arrays;
import java.util.Base64;

/**
 * A hexBinary or base64Binary value (and OData Binary, written in base64). Its length is the
 * number of octets; values are equal when the octets are.
 */
public class VBinary extends CanonicalValue
{
	byte[] _octets;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		if (pType == TYPE_HEXBINARY)
			_octets = decodeHex(lexical.trim());
		else
			_octets = decodeBase64(lexical);
		_type = pType;
	}

	private static byte[] decodeHex(String s) throws NSException
	{
		// Each octet needs two digits, so "ABC" fails here.
		if (s.length() % 2 != 0)
			throw invalid();
		byte[] octets = new byte[s.length() / 2];
		for (int i = 0; i < octets.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw invalid();
			// For "3F", hi is 3 and lo is 15, giving the octet 0x3F.
			octets[i] = (byte) ((hi << 4) | lo);
		}
		return octets;
	}

	private static byte[] decodeBase64(String s) throws NSException
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
				sb.append(c);
		}
		// The length is checked after whitespace is dropped; the decoder's
		// IllegalArgumentException becomes the same invalid-value error.
		if (sb.length() % 4 != 0)
			throw invalid();
		try {
			return Base64.getDecoder().decode(sb.toString());
		}
		catch (IllegalArgumentException e) {
			throw invalid();
		}
	}

	public int size()
	{
		return _octets.length;
	}

	protected int compareValue(CanonicalValue other)
	{
		// Binary values are never ordered, so the range comparisons are always false for them.
		if (other instanceof VBinary && Arrays.equals(_octets, ((VBinary) other)._octets))
			return EQUAL;
		return INDETERMINATE;
	}

	public int hashCode()
	{
		return Arrays.hashCode(_octets);
	}

	public String toString()
	{
		if (_type != TYPE_HEXBINARY)
			return Base64.getEncoder().encodeToString(_octets);
		StringBuilder sb = new StringBuilder(_octets.length * 2);
		// Masking with 0xF keeps sign extension out of negative bytes.
		for (byte b : _octets)
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
			  .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		return sb.toString();
	}
}
