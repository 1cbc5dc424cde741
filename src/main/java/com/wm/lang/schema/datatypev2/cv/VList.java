package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The value of a list type: the values of its whitespace separated items, all of the item type.
 * Its length is the number of items; two lists are equal when their items are, in order.
 */
public class VList extends CanonicalValue
{
	CanonicalValue[] _items = new CanonicalValue[0];
	int _itemType = -1;

	public void setCanonicalValue(String lexical, int itemType) throws NSException
	{
		setCanonicalValue(lexical, itemType, null, null);
	}

	/**
	 * Parses the items with the item type (string when the item type is unknown, -1). An invalid
	 * item is kept as a string, so the list keeps its length, and its error is thrown at the end.
	 */
	public void setCanonicalValue(String lexical, int itemType, ElementNode eNode, QName qname) throws NSException
	{
		// The code -1 parses the items as strings, but _itemType still records -1.
		int type = itemType < 0 ? TYPE_STRING : itemType;
		List<CanonicalValue> items = new ArrayList<CanonicalValue>();
		// Splits on space, tab, newline, carriage return and form feed. An empty or all-whitespace
		// text gives zero items and no error.
		StringTokenizer st = new StringTokenizer(lexical);
		NSException error = null;
		while (st.hasMoreTokens()) {
			String item = st.nextToken();
			try {
				items.add(createCanonicalValue(type, item, eNode, qname));
			}
			catch (NSException e) {
				// When several items fail, only the last failure is thrown.
				items.add(createCanonicalValue(TYPE_STRING, item));
				error = e;
			}
		}
		// The state is set before throwing, so a caller that catches the error still sees every
		// item and the full length.
		_items = items.toArray(new CanonicalValue[items.size()]);
		_itemType = itemType;
		_eNode = eNode;
		_type = TYPE_LIST;
		if (error != null)
			throw error;
	}

	/**
	 * Returns the primitive type of the items, -1 when it was not known.
	 */
	public int getItemType()
	{
		return _itemType;
	}

	public CanonicalValue[] getValueArray()
	{
		return _items;
	}

	public int size()
	{
		return _items.length;
	}

	protected int compareValue(CanonicalValue other)
	{
		if (!(other instanceof VList))
			return INDETERMINATE;
		CanonicalValue[] o = ((VList) other)._items;
		// Lists of different lengths are unordered. Lists are never less or greater.
		if (o.length != _items.length)
			return INDETERMINATE;
		for (int i = 0; i < o.length; i++) {
			// Items compare by value, so decimal lists "1 2.0" and "1.0 2" are equal.
			if (!_items[i].equals(o[i]))
				return INDETERMINATE;
		}
		return EQUAL;
	}

	public int hashCode()
	{
		int h = _items.length;
		for (CanonicalValue item : _items)
			h = 31 * h + item.hashCode();
		return h;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _items.length; i++) {
			if (i > 0)
				sb.append(' ');
			// Each item prints its canonical form, joined by single spaces.
			sb.append(_items[i]);
		}
		return sb.toString();
	}
}
