package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A group of particles: a sequence (in order), a choice (one of them), an all group (each at most
 * once, in any order), a mixed group (its particles in order, text allowed between them) or the
 * empty model (no children at all).
 */
public class ComplexModel extends Model
{
	static final String KEY_MODELS = "models";

	Vector<Model> _models = new Vector<Model>();

	ComplexModel(int type)
	{
		super(type);
	}

	/**
	 * Adds a particle to the group; null is ignored.
	 */
	public void addModel(Model model)
	{
		if (model == null)
			return;
		_models.addElement(model);
		// The particle takes the group's owner. setOwner on the group later passes a new owner
		// down.
		model.setOwner(_owner);
	}

	public void setOwner(ComplexType owner)
	{
		super.setOwner(owner);
		// Reaches nested groups too, since each ComplexModel passes the owner on to its own
		// particles.
		for (Model model : _models)
			model.setOwner(owner);
	}

	/**
	 * starts holds the positions where one occurrence of the group may begin. The result holds the
	 * positions where it may end.
	 */
	BitSet matchOnce(BitSet starts, Match match)
	{
		switch (_type) {
		case EMPTY:
			// The empty model consumes nothing, so it ends where it starts. The set is cloned so a
			// caller changing the result leaves starts alone.
			return (BitSet) starts.clone();
		case CHOICE: {
			BitSet ends = new BitSet();
			// The union of every particle's ends. A choice with no particles gives no ends and
			// never matches.
			for (Model model : _models)
				ends.or(model.matchOccurs(starts, match));
			return ends;
		}
		case ALL:
			return matchAll(starts, match);
		default: {
			// sequence and mixed: the particles one after another
			BitSet current = starts;
			for (Model model : _models) {
				current = model.matchOccurs(current, match);
				// No reachable position is left, so the remaining particles cannot match.
				if (current.isEmpty())
					break;
			}
			// A sequence with no particles returns the starts set itself, not a copy.
			return current;
		}
		}
	}

	/**
	 * Matches the particles of an all group: each at most once in any order, the required ones
	 * at least once.
	 */
	private BitSet matchAll(BitSet starts, Match match)
	{
		int size = _models.size();
		long required = 0;
		// Bit i marks particle i as required. Only the first 64 particles fit in the long; later
		// ones take no part in the match.
		for (int i = 0; i < size && i < 64; i++) {
			if (_models.elementAt(i).getMinOccurs() > 0)
				required |= 1L << i;
		}
		BitSet ends = new BitSet();
		// Search states already explored, keyed "position:used". For example, "3:5" is position 3
		// with particles 0 and 2 used. Each state is expanded only once.
		Set<String> visited = new HashSet<String>();
		for (int p = starts.nextSetBit(0); p >= 0; p = starts.nextSetBit(p + 1))
			matchAll(p, 0L, required, match, ends, visited);
		return ends;
	}

	private void matchAll(int position, long used, long required, Match match, BitSet ends, Set<String> visited)
	{
		if (!visited.add(position + ":" + used))
			return;
		// Every required particle has been used, so this position is an end. The search goes on so
		// optional particles can extend it.
		if ((used & required) == required)
			ends.set(position);
		BitSet start = new BitSet();
		start.set(position);
		int size = Math.min(_models.size(), 64);
		for (int i = 0; i < size; i++) {
			if ((used & (1L << i)) != 0)
				continue;
			BitSet next = _models.elementAt(i).matchOccurs(start, match);
			// Only moves that consume input count, so a particle is never marked used without
			// advancing.
			next.clear(position);
			for (int q = next.nextSetBit(0); q >= 0; q = next.nextSetBit(q + 1))
				matchAll(q, used | (1L << i), required, match, ends, visited);
		}
	}

	void flatten(List<Flat> flat, int min, int max)
	{
		if (_type == EMPTY)
			return;
		// Occurrence bounds multiply down the nesting, e.g. minOccurs 2 inside a context minimum
		// of 3 gives 6. A maximum of -1 means unbounded, and either side unbounded keeps it so.
		int groupMin = _minOccurs * min;
		int groupMax = (_maxOccurs < 0 || max < 0) ? -1 : _maxOccurs * max;
		// in a choice of several particles, each particle may be left out
		int memberMin = (_type == CHOICE && _models.size() > 1) ? 0 : groupMin;
		for (Model model : _models)
			model.flatten(flat, memberMin, groupMax);
	}

	/**
	 * A group is compliant when it occurs exactly once and its particles are elements, wildcards
	 * or, once only, groups of the same kind that flatten into it. A mixed group is compliant
	 * when its content is; its entries then carry a text entry after each element.
	 */
	public CompliantModel getCompliantModel()
	{
		// Only a group that occurs exactly once can be compliant.
		if (_minOccurs != 1 || _maxOccurs != 1)
			return null;
		switch (_type) {
		case EMPTY:
			// The empty model is compliant, with no entries.
			return new CompliantModel(this, new Flat[0]);
		case MIXED: {
			Model content;
			if (_models.isEmpty())
				content = new ComplexModel(EMPTY);
			else if (_models.size() == 1)
				content = _models.elementAt(0);
			else {
				// Several particles are checked as one sequence. The owner is set first so
				// addModel hands each particle the same owner it already had.
				ComplexModel sequence = new ComplexModel(SEQUENCE);
				sequence.setOwner(_owner);
				for (Model model : _models)
					sequence.addModel(model);
				content = sequence;
			}
			CompliantModel cm = content.getCompliantModel();
			if (cm == null)
				return null;
			List<Flat> flat = new ArrayList<Flat>();
			for (Flat f : cm.getFlattenedModel()) {
				flat.add(f);
				// A text entry follows every element and none precedes the first, e.g. a, b gives
				// a, text, b, text.
				flat.add(Flat.createText());
			}
			// The result names the content's model, not this mixed group.
			return new CompliantModel(cm.getModel(), flat.toArray(new Flat[flat.size()]));
		}
		default: {
			List<Flat> flat = new ArrayList<Flat>();
			if (!collectCompliant(flat))
				return null;
			return new CompliantModel(this, flat.toArray(new Flat[flat.size()]));
		}
		}
	}

	private boolean collectCompliant(List<Flat> flat)
	{
		for (Model model : _models) {
			switch (model.getType()) {
			case ELEMENT:
			case ANY:
				// Elements and wildcards are flattened with their own occurrence bounds, the
				// group's factor being 1.
				model.flatten(flat, 1, 1);
				break;
			default:
				// A nested group flattens in only when it is of the same kind, occurs exactly once
				// and is not an all group. A sequence inside a sequence qualifies; a choice inside
				// a sequence does not.
				if (model.getType() != _type || _type == ALL
						|| model.getMinOccurs() != 1 || model.getMaxOccurs() != 1)
					return false;
				if (!((ComplexModel) model).collectCompliant(flat))
					return false;
				break;
			}
		}
		return true;
	}

	Object[][] toObjectArray(boolean asIData)
	{
		Object[][] base = super.toObjectArray(asIData);
		Object models;
		if (asIData) {
			IData[] data = new IData[_models.size()];
			for (int i = 0; i < data.length; i++)
				data[i] = _models.elementAt(i).getIData();
			models = data;
		}
		else {
			Values[] data = new Values[_models.size()];
			for (int i = 0; i < data.length; i++)
				data[i] = _models.elementAt(i).getValues();
			models = data;
		}
		// Keeps the first three entries from Model and appends the particle list.
		return new Object[][] { base[0], base[1], base[2], {KEY_MODELS, models} };
	}

	void readContent(IDataCursor ic)
	{
		// Cleared first so that reading twice does not add the particles twice.
		_models.removeAllElements();
		Object o = IDataUtil.get(ic, KEY_MODELS);
		// Anything other than an IData array is ignored, leaving the group with no particles.
		if (o instanceof IData[]) {
			for (IData data : (IData[]) o)
				addModel(Model.create(data, _owner));
		}
	}

	public Values getView()
	{
		Values[] views = new Values[_models.size()];
		for (int i = 0; i < views.length; i++)
			views[i] = _models.elementAt(i).getView();
		Object[][] o = {{KEY_MODELS, views}};
		return super.getView().copyFrom(new Values(o));
	}

	public String toString()
	{
		return typeName() + occurrenceString() + _models;
	}

	public String toFormattedString(int offset)
	{
		// The indent is cut from a fixed run of blanks. An offset times formatWidth longer than
		// that run throws StringIndexOutOfBoundsException.
		String pad = "                                                                                      ".substring(0, offset * WmTag.formatWidth);
		StringBuilder sb = new StringBuilder(pad).append(typeName()).append(occurrenceString());
		for (Model model : _models)
			sb.append('\n').append(model.toFormattedString(offset + 1));
		return sb.toString();
	}
}
