package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * A particle of a complex type's content model, with its number of occurrences (maxOccurs -1 is
 * unbounded). The kinds, by type code:
 * <ul>
 * <li>1 element: one child element of a given name</li>
 * <li>2 sequence, 3 choice, 5 all: groups of particles ({@link ComplexModel})</li>
 * <li>4 mixed: a group whose children may be mixed with text</li>
 * <li>6 any: a wildcard child ({@link WmAny})</li>
 * <li>7 empty: no children</li>
 * </ul>
 * A model validates the child element names of a node (the list ends with QName.END) and gives
 * the flattened forms document type generation needs.
 */
public abstract class Model implements WmFormattable, Showable
{
	public static final int ELEMENT = 1;
	public static final int SEQUENCE = 2;
	public static final int CHOICE = 3;
	public static final int MIXED = 4;
	public static final int ALL = 5;
	public static final int ANY = 6;
	public static final int EMPTY = 7;

	/**
	 * Content model type of a complex type that has no model.
	 */
	public static final int NONE = 20;

	public static final String KEY_TYPE = "type";
	public static final String KEY_MIN_OCCURS = "minOccurs";
	public static final String KEY_MAX_OCCURS = "maxOccurs";

	static final String[] TYPE_NAMES = { null, "element", "sequence", "choice", "mixed", "all", "any", "empty" };

	int _type;
	/**
	 * Without setOccurrence a particle occurs exactly once.
	 */
	int _minOccurs = 1;
	int _maxOccurs = 1;
	ComplexType _owner;

	Model(int type)
	{
		_type = type;
	}

	/**
	 * Creates an empty group or a wildcard: 2 sequence, 3 choice, 4 mixed, 5 all, 6 any, 7 empty.
	 */
	public static Model create(int type)
	{
		switch (type) {
		case SEQUENCE:
		case CHOICE:
		case MIXED:
		case ALL:
		case EMPTY:
			return new ComplexModel(type);
		case ANY:
			return new WmAny();
		default:
			throw new IllegalArgumentException("Unknown content model type: " + type);
		}
	}

	/**
	 * Creates the particle for one child element with the given name.
	 */
	public static Model create(QName elementName)
	{
		return new ModelElement(elementName);
	}

	/**
	 * Rebuilds a model from its IData (or Values) form, owned by the given complex type.
	 */
	public static Model create(IData values, ComplexType owner)
	{
		if (values == null)
			return null;
		IDataCursor ic = values.getCursor();
		// A missing type gives -1, which create(int) rejects with IllegalArgumentException.
		// Missing occurrences default to 1.
		int type = IDataUtil.getInt(ic, KEY_TYPE, -1);
		int min = IDataUtil.getInt(ic, KEY_MIN_OCCURS, 1);
		int max = IDataUtil.getInt(ic, KEY_MAX_OCCURS, 1);
		// create(int) rejects type 1, so an element particle is built directly. Its name comes
		// from readContent.
		Model model = (type == ELEMENT) ? new ModelElement(null) : create(type);
		model.setOccurrence(min, max);
		model.readContent(ic);
		ic.destroy();
		// The owner is set only after the content is read.
		model.setOwner(owner);
		return model;
	}

	/**
	 * Returns the type code of this particle.
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * Sets the number of occurrences; a maximum of -1 is unbounded.
	 */
	public void setOccurrence(int minOccurs, int maxOccurs)
	{
		_minOccurs = minOccurs;
		_maxOccurs = maxOccurs;
	}

	public int getMinOccurs()
	{
		return _minOccurs;
	}

	public int getMaxOccurs()
	{
		return _maxOccurs;
	}

	/**
	 * Sets the complex type whose content this model describes.
	 */
	public void setOwner(ComplexType owner)
	{
		_owner = owner;
	}

	/**
	 * Validates the child element names of a node against this model. The names end with
	 * QName.END. An unexpected child is reported as NV-008 with its name and position, missing
	 * children at the end as NV-010.
	 *
	 * @return true when the children match
	 */
	public boolean validate(QName[] names, NodeWorkspace workspace, String baseLocationPath)
	{
		int end = 0;
		// Without an END marker, the end is the length of the array.
		while (end < names.length && names[end] != QName.END)
			end++;
		Match match = new Match(names, end);
		BitSet start = new BitSet();
		// Matching starts from the single position 0.
		start.set(0);
		BitSet ends = matchOccurs(start, match);
		// Valid only when some path through the model consumes exactly the names before the end
		// marker.
		if (ends.get(end))
			return true;

		// No path got past the name at furthest, so that child is the unexpected one. It is
		// reported 1-based: furthest 2 gives "3". Otherwise every child was consumed and the model
		// wanted more.
		if (match.furthest < end) {
			QName unexpected = names[match.furthest];
			workspace.addError(baseLocationPath, "", "NV-008",
					new LocalizedMessage(ValidationMessageBundle.class,
							ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL, null,
							new Object[] { unexpected.getNCName(), Integer.toString(match.furthest + 1) }));
		}
		else {
			workspace.addError(baseLocationPath, "", "NV-010",
					new LocalizedMessage(ValidationMessageBundle.class,
							ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL2, null));
		}
		return false;
	}

	/**
	 * The state of one match: the names, the index of the end marker and the furthest position
	 * any particle reached.
	 */
	static final class Match
	{
		final QName[] names;
		final int end;
		int furthest;

		Match(QName[] names, int end)
		{
			this.names = names;
			this.end = end;
		}

		void reached(int position)
		{
			if (position > furthest)
				furthest = position;
		}
	}

	/**
	 * From each start position, matches this particle as often as its occurrences allow and
	 * returns every position where a match can end.
	 */
	BitSet matchOccurs(BitSet starts, Match match)
	{
		BitSet result = new BitSet();
		// With a minimum of 0, taking no rounds is allowed, so every start is also an end.
		if (_minOccurs <= 0)
			result.or(starts);
		BitSet current = starts;
		BitSet seen = (BitSet) starts.clone();
		// Past the minimum, each round must add at least one of the end + 1 positions, so min +
		// end + 1 rounds bound the loop, even when unbounded.
		int limit = Math.max(_minOccurs, 0) + match.end + 1;
		for (int i = 1; (_maxOccurs < 0 || i <= _maxOccurs) && i <= limit; i++) {
			BitSet next = matchOnce(current, match);
			if (next.isEmpty())
				break;
			// End positions count only once the minimum number of rounds is done.
			if (i >= _minOccurs)
				result.or(next);
			if (i >= _minOccurs) {
				// past the minimum, another round only helps when it reaches new positions
				BitSet fresh = (BitSet) next.clone();
				fresh.andNot(seen);
				if (fresh.isEmpty())
					break;
			}
			seen.or(next);
			current = next;
		}
		return result;
	}

	/**
	 * From each start position, matches this particle once and returns the end positions.
	 */
	abstract BitSet matchOnce(BitSet starts, Match match);

	/**
	 * Returns the entries of this model in document order, with the occurrences of the enclosing
	 * groups applied; text is not listed.
	 */
	public Flat[] getFlattenedModel()
	{
		List<Flat> flat = new ArrayList<Flat>();
		// The top-level model starts with a 1..1 multiplier.
		flatten(flat, 1, 1);
		return flat.toArray(new Flat[flat.size()]);
	}

	/**
	 * Adds this particle's entries, with occurrences multiplied by min and max (-1 unbounded).
	 */
	abstract void flatten(List<Flat> flat, int min, int max);

	/**
	 * Returns the model as one compositor of elements and wildcards that a document type can
	 * represent exactly, or null when this model needs nested groups. A single particle stands
	 * as a sequence of itself.
	 */
	public CompliantModel getCompliantModel()
	{
		// Wrapping in a sequence lets a single particle go through the same compositor check as a
		// group.
		ComplexModel sequence = new ComplexModel(SEQUENCE);
		sequence.setOwner(_owner);
		sequence.addModel(this);
		return sequence.getCompliantModel();
	}

	public Values getValues()
	{
		return new Values(toObjectArray(false));
	}

	public IData getIData()
	{
		return IDataFactory.create(toObjectArray(true));
	}

	Object[][] toObjectArray(boolean asIData)
	{
		// Numbers are stored as strings; create(IData, ComplexType) reads them back with getInt.
		Object[][] o = {
			{KEY_TYPE, Integer.toString(_type)},
			{KEY_MIN_OCCURS, Integer.toString(_minOccurs)},
			{KEY_MAX_OCCURS, Integer.toString(_maxOccurs)}
		};
		return o;
	}

	/**
	 * Reads the kind-specific content of the IData form.
	 */
	abstract void readContent(IDataCursor ic);

	public Values getView()
	{
		Object[][] o = {
			{KEY_TYPE, typeName()},
			{KEY_MIN_OCCURS, Integer.toString(_minOccurs)},
			{KEY_MAX_OCCURS, _maxOccurs < 0 ? "unbounded" : Integer.toString(_maxOccurs)}
		};
		return new Values(o);
	}

	String typeName()
	{
		// Codes outside the table, such as NONE (20), are shown as numbers.
		return (_type > 0 && _type < TYPE_NAMES.length) ? TYPE_NAMES[_type] : Integer.toString(_type);
	}

	String occurrenceString()
	{
		return "[" + _minOccurs + ".." + (_maxOccurs < 0 ? "*" : Integer.toString(_maxOccurs)) + "]";
	}

	public String toFormattedString()
	{
		return toFormattedString(0);
	}

	public String toFormattedString(int offset)
	{
		// offset * WmTag.formatWidth must not exceed the pad's length, or substring throws.
		String pad = "                                                                                      ".substring(0, offset * WmTag.formatWidth);
		return pad + this;
	}
}
