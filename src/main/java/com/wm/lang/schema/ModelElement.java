/*
 * Matches one named child element within the shared Match search of Model, adds a single Flat
 * entry when flattened, and writes its name as IData or Values beside the base type and occurrence
 * keys, which readContent reads back.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.BitSet;
import java.util.List;

/**
 * The content model particle for one child element, matched by name. A child that stands in for
 * the element through a substitution group arrives with the element's name already in place.
 */
class ModelElement extends Model
{
	static final String KEY_NAME = "name";

	QName _name;

	ModelElement(QName name)
	{
		super(ELEMENT);
		_name = name;
	}

	BitSet matchOnce(BitSet starts, Match match)
	{
		BitSet ends = new BitSet();
		for (int p = starts.nextSetBit(0); p >= 0; p = starts.nextSetBit(p + 1)) {
			// A position equal to match.end is the QName.END marker, so it never matches, and a
			// null name matches nothing; each hit moves one position ahead and raises the furthest
			// position used for error reporting.
			if (p < match.end && _name != null && _name.equals(match.names[p])) {
				ends.set(p + 1);
				match.reached(p + 1);
			}
		}
		return ends;
	}

	void flatten(List<Flat> flat, int min, int max)
	{
		// For example, element [0..2] inside a group [1..unbounded] becomes [0..*], since times
		// gives min 0*1 and an unbounded max.
		flat.add(new Flat(_name, _minOccurs, _maxOccurs).times(min, max));
	}

	Object[][] toObjectArray(boolean asIData)
	{
		Object[][] base = super.toObjectArray(asIData);
		Object name = _name == null ? null : asIData ? (Object) _name.getIData() : (Object) _name.getValues();
		return new Object[][] { base[0], base[1], base[2], {KEY_NAME, name} };
	}

	void readContent(IDataCursor ic)
	{
		Object name = IDataUtil.get(ic, KEY_NAME);
		// A name stored in any form other than IData leaves _name null, so this particle then
		// matches no child.
		_name = name instanceof IData ? QName.create((IData) name) : null;
	}

	public Values getView()
	{
		Values view = super.getView();
		Object[][] o = {{KEY_NAME, _name != null ? _name.toDisplayString() : null}};
		return view.copyFrom(new Values(o));
	}

	public String toString()
	{
		return "element " + (_name != null ? _name.toDisplayString() : null) + occurrenceString();
	}
}
