package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * One entry of a flattened content model, as document type generation uses it: an element (its
 * name and the effective number of occurrences), a wildcard, or a run of mixed text between
 * elements. A maximum of -1 means unbounded.
 */
public class Flat
{
	QName _symbol;
	int _min;
	int _max;
	boolean _any;
	int _qualifier;
	HashSet _uris;
	boolean _mixedText;

	/**
	 * An element entry.
	 */
	Flat(QName symbol, int min, int max)
	{
		_symbol = symbol;
		_min = min;
		_max = max;
	}

	/**
	 * A wildcard entry.
	 */
	Flat(Any any, int min, int max)
	{
		this((QName) null, min, max);
		_any = true;
		_qualifier = any.getQualifier();
		_uris = any.getURIs();
	}

	/**
	 * A mixed text entry.
	 */
	static Flat createText()
	{
		// Text may appear once or not at all between elements.
		Flat flat = new Flat((QName) null, 0, 1);
		flat._mixedText = true;
		return flat;
	}

	/**
	 * Returns a copy whose occurrences are multiplied by those of an enclosing group.
	 */
	Flat times(int min, int max)
	{
		// A 1..2 entry in a 0..3 group gives 0..6. Unbounded on either side stays -1.
		Flat flat = new Flat(_symbol, _min * min, (_max < 0 || max < 0) ? -1 : _max * max);
		flat._any = _any;
		flat._qualifier = _qualifier;
		// The URI set is shared with the copy, not cloned.
		flat._uris = _uris;
		flat._mixedText = _mixedText;
		return flat;
	}

	/**
	 * Returns the element name, or null for a wildcard or text entry.
	 */
	public QName getSymbol()
	{
		return _symbol;
	}

	public int getMin()
	{
		return _min;
	}

	/**
	 * Returns the maximum number of occurrences, -1 when unbounded.
	 */
	public int getMax()
	{
		return _max;
	}

	/**
	 * True when the entry may occur more than once.
	 */
	public boolean isRepeatable()
	{
		// A maximum of -1 (unbounded) counts as repeatable.
		return _max < 0 || _max > 1;
	}

	/**
	 * True when the entry must occur at least once.
	 */
	public boolean isRequired()
	{
		return _min > 0;
	}

	public boolean isAny()
	{
		return _any;
	}

	/**
	 * True for a run of text in a mixed content model.
	 */
	public boolean isMixedText()
	{
		return _mixedText;
	}

	/**
	 * Returns the wildcard mode of the entry: 0 when it is not a wildcard, 1 for any namespace,
	 * 2 for any namespace but the listed ones, 3 for only the listed namespaces.
	 */
	public int anyMode()
	{
		// Adding one keeps mode 0 free for non-wildcard entries.
		return _any ? _qualifier + 1 : 0;
	}

	/**
	 * Returns the namespaces listed by a wildcard entry ("" for the absent namespace), or null.
	 */
	public String[] anyURIs()
	{
		if (!_any || _uris == null)
			return null;
		Object[] members = _uris.toArray();
		String[] uris = new String[members.length];
		for (int i = 0; i < members.length; i++) {
			String uri = (String) members[i];
			// The set's marker for the absent namespace is given to callers as "".
			uris[i] = Any.UNQUALIFIED.equals(uri) ? "" : uri;
		}
		return uris;
	}

	public String toString()
	{
		String what = _mixedText ? "#text" : _any ? "#any" : _symbol != null ? _symbol.toDisplayString() : "null";
		return what + "[" + _min + ".." + (_max < 0 ? "*" : Integer.toString(_max)) + "]";
	}
}
