package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The 'pattern' facet: XML Schema regular expressions, of which a value must match at least one
 * as a whole. The expressions are translated to java.util.regex: ^ and $ are plain characters,
 * \i and \c stand for name start and name characters, [a-z-[aeiou]] subtracts a class and
 * \p{IsBlock} names a Unicode block.
 */
public class FPattern extends Facet
{
	public static final String FACET_PATTERN = "pattern";

	String[] _patterns = null;
	PlugableRegex _regex = null;

	/**
	 * Sets the expressions; all must be valid.
	 *
	 * @throws NSException when an expression is not a valid regular expression
	 */
	public void setFacetValue(String[] facetReps, int pType) throws NSException
	{
		// A null array leaves the facet unchanged.
		if (facetReps == null)
			return;
		String[] translated = new String[facetReps.length];
		for (int i = 0; i < facetReps.length; i++) {
			// Each expression is compiled only to check it. One bad expression rejects the whole
			// set and keeps the earlier patterns.
			translated[i] = translate(facetReps[i]);
			try {
				Pattern.compile(translated[i]);
			}
			catch (PatternSyntaxException e) {
				throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
			}
		}
		// The untranslated expressions are kept for saving; restoring translates them again.
		_patterns = facetReps;
		_regex = PlugableRegex.create(JAVA_REGEX, translated);
	}

	/**
	 * Sets a single expression; an invalid one leaves the facet unchanged.
	 */
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			setFacetValue(new String[] { facetRep }, pType);
		}
		catch (NSException e) {
			// the facet keeps its value
		}
	}

	/**
	 * Returns the expressions as written in the schema.
	 */
	public String[] getStringPatterns()
	{
		return _patterns;
	}

	/**
	 * True when the text matches one of the expressions (or there are none).
	 */
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		if (_regex == null)
			return true;
		// With patterns set, null text fails.
		return lexicalRep != null && _regex.match(lexicalRep);
	}

	public Values getValues()
	{
		Object[][] pairs = {{FACET_PATTERN, _patterns}};
		return new Values(pairs);
	}

	public void setValues(Values value)
	{
		restore(value.getStringArray(FACET_PATTERN));
	}

	public IData getIData()
	{
		Object[][] pairs = {{FACET_PATTERN, _patterns}};
		return IDataFactory.create(pairs);
	}

	public void setIData(IData value)
	{
		IDataCursor ic = value.getCursor();
		String[] patterns = IDataUtil.getStringArray(ic, FACET_PATTERN);
		ic.destroy();
		restore(patterns);
	}

	/**
	 * Sets saved expressions; ones that no longer compile leave the facet unchanged.
	 */
	private void restore(String[] patterns)
	{
		try {
			// The type argument plays no part in setting patterns, so -1 is passed.
			setFacetValue(patterns, -1);
		}
		catch (NSException e) {
			// the facet keeps its value
		}
	}

	/**
	 * Translates an XML Schema regular expression to java.util.regex syntax.
	 */
	static String translate(String xsd)
	{
		StringBuilder sb = new StringBuilder(xsd.length() + 16);
		int depth = 0;	// nesting of character classes
		for (int i = 0; i < xsd.length(); i++) {
			char c = xsd.charAt(i);
			// A lone trailing backslash falls through to the last branch and is copied as is.
			if (c == '\\' && i + 1 < xsd.length()) {
				char n = xsd.charAt(++i);
				switch (n) {
				case 'i':
					// Inside a class the character set is spliced in bare. Outside a class it is
					// wrapped: \i becomes [_:\p{L}].
					sb.append(depth > 0 ? NAME_START : "[" + NAME_START + "]");
					break;
				case 'I':
					sb.append(depth > 0 ? "&&[^" + NAME_START + "]" : "[^" + NAME_START + "]");
					break;
				case 'c':
					sb.append(depth > 0 ? NAME_CHAR : "[" + NAME_CHAR + "]");
					break;
				case 'C':
					sb.append(depth > 0 ? "&&[^" + NAME_CHAR + "]" : "[^" + NAME_CHAR + "]");
					break;
				case 'p':
				case 'P':
					// Java names blocks with "In", so \p{IsBasicLatin} becomes \p{InBasicLatin}. i
					// moves past "{Is" because "{In" has already been written.
					if (xsd.startsWith("{Is", i + 1)) {
						sb.append('\\').append(n).append("{In");
						i += 3;
					}
					else {
						sb.append('\\').append(n);
					}
					break;
				default:
					sb.append('\\').append(n);
					break;
				}
			}
			else if (c == '[') {
				depth++;
				sb.append('[');
			}
			else if (c == ']') {
				// A stray ']' outside a class is copied without letting depth go negative.
				if (depth > 0)
					depth--;
				sb.append(']');
			}
			else if (c == '-' && depth > 0 && i + 1 < xsd.length() && xsd.charAt(i + 1) == '[') {
				// class subtraction: [a-z-[aeiou]] is [a-z&&[^aeiou]]
				sb.append("&&[^");
				// The opened "[^" counts as a class level, and i++ consumes the '[' that follows.
				// The two closing brackets then end both levels.
				depth++;
				i++;
			}
			else if ((c == '^' && depth == 0) || (c == '$' && depth == 0)) {
				sb.append('\\').append(c);
			}
			else if (c == '&' && depth > 0) {
				// In Java "&&" inside a class is intersection; here '&' is literal, so it is
				// escaped.
				sb.append("\\&");
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * These have no brackets so they can be spliced inside a character class.
	 */
	private static final String NAME_START = "_:\\p{L}";
	private static final String NAME_CHAR = "\\-._:\\p{L}\\p{N}\\p{M}\u00B7";
}
