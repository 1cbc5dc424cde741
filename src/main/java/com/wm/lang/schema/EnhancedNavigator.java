package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Walks the fields of a record that follows an XML content model (model type 1 sequence,
 * 2 choice, 3 all; other models are walked as sequences) while ValuesValidator reads the keys of
 * a document, one key after the other. Attribute fields (named with the validator's attribute
 * prefix, or marked as attributes) may come in any order; element fields follow the model. A
 * key holding a list counts as one occurrence of its field; its length is checked elsewhere.
 */
class EnhancedNavigator
{
	static final int CHOICE = 2;
	static final int ALL = 3;

	final NSRecord _record;
	private final String _attrPrefix;
	private final List<NSField> _elements = new ArrayList<NSField>();
	private final List<NSField> _attributes = new ArrayList<NSField>();
	private final int[] _counts;
	private final HashSet<String> _seenAttributes = new HashSet<String>();
	private final boolean _hasStarDoctype;

	/**
	 * Sequence: index of the current field. Choice: index of the chosen field, -1 before the
	 * first element.
	 */
	private int _position;

	EnhancedNavigator(NSRecord record, ValuesValidator validator)
	{
		_record = record;
		_attrPrefix = validator.attributePrefix();
		boolean starDoctype = false;
		NSField[] fields = record.getFieldNodes();
		for (NSField field : fields) {
			String name = field.getName();
			// "*doctype" is only noted and "*body" fields are skipped, so neither counts as an
			// element or an attribute.
			if (name.equals("*doctype")) {
				starDoctype = true;
			}
			else if (name.startsWith("*body")) {
				continue;
			}
			else if (field.isAttribute() || (_attrPrefix.length() > 0 && name.startsWith(_attrPrefix))) {
				_attributes.add(field);
			}
			else {
				_elements.add(field);
			}
		}
		_hasStarDoctype = starDoctype;
		_counts = new int[_elements.size()];
		// A choice starts with no branch so that its first element key picks one; other models
		// start at the first field.
		_position = record.modelType() == CHOICE ? -1 : 0;
	}

	boolean hasStarDoctype()
	{
		return _hasStarDoctype;
	}

	/**
	 * True when the record declares an attribute of that name.
	 */
	boolean hasAttributeDef(String name)
	{
		for (NSField field : _attributes) {
			if (field.getName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * True when the attribute was met before; otherwise it is now noted as met.
	 */
	boolean alreadyHasAttribute(String name)
	{
		return !_seenAttributes.add(name);
	}

	/**
	 * Returns the field the next element key matches, or null when the element is not allowed
	 * at this point of the content model.
	 */
	NSField matchElement(String name)
	{
		switch (_record.modelType()) {
		case CHOICE:
			return matchChoice(name);
		case ALL:
			return matchAll(name);
		default:
			return matchSequence(name);
		}
	}

	private NSField matchSequence(String name)
	{
		while (_position < _elements.size()) {
			NSField field = _elements.get(_position);
			// A wildcard gives way when a later named field takes the name. With fields [any, b],
			// key "b" passes the wildcard and goes to b, provided the wildcard is not required.
			if (matches(field, name) && !(isWildcard(field) && laterFieldTakes(name))) {
				if (hasRoom(_position)) {
					_counts[_position]++;
					return field;
				}
			}
			// The sequence moves past a field only once that field has its required count.
			if (_counts[_position] < required(field))
				return null;	// a required field would be skipped
			_position++;
		}
		return null;
	}

	private boolean laterFieldTakes(String name)
	{
		for (int i = _position + 1; i < _elements.size(); i++) {
			NSField field = _elements.get(i);
			if (!isWildcard(field) && field.getName().equals(name))
				return true;
		}
		return false;
	}

	private NSField matchChoice(String name)
	{
		if (_position < 0) {
			// The first named field with this name wins. Failing that, the first wildcard wins; a
			// wildcard seen before the named match is not used.
			int wildcard = -1;
			for (int i = 0; i < _elements.size(); i++) {
				NSField field = _elements.get(i);
				if (!isWildcard(field) && field.getName().equals(name)) {
					_position = i;
					break;
				}
				if (isWildcard(field) && wildcard < 0)
					wildcard = i;
			}
			if (_position < 0)
				_position = wildcard;
			if (_position < 0)
				return null;
		}
		NSField chosen = _elements.get(_position);
		// Once a branch is chosen, every later key must match that branch.
		if (!matches(chosen, name) || !hasRoom(_position))
			return null;
		_counts[_position]++;
		return chosen;
	}

	private NSField matchAll(String name)
	{
		for (int i = 0; i < _elements.size(); i++) {
			NSField field = _elements.get(i);
			// Named fields are tried before any wildcard, whatever their order in the record.
			if (!isWildcard(field) && field.getName().equals(name))
				return take(i);
		}
		for (int i = 0; i < _elements.size(); i++) {
			if (isWildcard(_elements.get(i)))
				return take(i);
		}
		return null;
	}

	private NSField take(int index)
	{
		if (!hasRoom(index))
			return null;
		_counts[index]++;
		return _elements.get(index);
	}

	private static boolean isWildcard(NSField field)
	{
		return field.anyMode() != 0;
	}

	private static boolean matches(NSField field, String name)
	{
		return isWildcard(field) || field.getName().equals(name);
	}

	/**
	 * True when the field at the index may take one more key: a list field takes one key, other
	 * fields up to their maximum (0 or less is unbounded).
	 */
	private boolean hasRoom(int index)
	{
		NSField field = _elements.get(index);
		// One key holds the whole list, so a list field takes one key. A wildcard list field takes
		// any number.
		if (field.getDimensions() > 0)
			return _counts[index] < 1 || isWildcard(field);
		int max = field.getMax();
		return max <= 0 || _counts[index] < max;
	}

	/**
	 * The number of keys the field needs: none when optional, one for a list field, its minimum
	 * otherwise.
	 */
	private static int required(NSField field)
	{
		if (field.isOptional() || field.getMin() <= 0)
			return 0;
		// A list field needs one key however large its minimum is: minimum 3 with dimension 1
		// gives 1.
		return field.getDimensions() > 0 ? 1 : field.getMin();
	}

	/**
	 * After the last key: returns the name of a field that occurs too few times, or null.
	 */
	String checkLast()
	{
		switch (_record.modelType()) {
		case CHOICE: {
			// With no branch chosen, an empty choice passes when some branch is optional.
			// Otherwise the first field is reported; no fields at all gives null.
			if (_position >= 0)
				return _counts[_position] < required(_elements.get(_position)) ? _elements.get(_position).getName() : null;
			for (NSField field : _elements) {
				if (required(field) == 0)
					return null;
			}
			return _elements.isEmpty() ? null : _elements.get(0).getName();
		}
		case ALL:
			// An all model reports nothing here; the missing fields come from
			// getMissingRequiredElements.
			return null;
		default:
			// Fields before the position were checked when the sequence moved past them.
			for (int i = _position; i < _elements.size(); i++) {
				if (_counts[i] < required(_elements.get(i)))
					return _elements.get(i).getName();
			}
			return null;
		}
	}

	/**
	 * Returns the names of the required element fields that were not met, or null.
	 */
	HashSet<String> getMissingRequiredElements()
	{
		HashSet<String> missing = null;
		for (int i = 0; i < _elements.size(); i++) {
			NSField field = _elements.get(i);
			if (_counts[i] < required(field)) {
				if (missing == null)
					missing = new HashSet<String>();
				missing.add(field.getName());
			}
		}
		return missing;
	}

	/**
	 * Returns the names of the required attribute fields that were not met, or null.
	 */
	HashSet<String> getMissingRequiredAttributes()
	{
		HashSet<String> missing = null;
		for (NSField field : _attributes) {
			if (!_seenAttributes.contains(field.getName()) && required(field) > 0) {
				if (missing == null)
					missing = new HashSet<String>();
				missing.add(field.getName());
			}
		}
		return missing;
	}
}
