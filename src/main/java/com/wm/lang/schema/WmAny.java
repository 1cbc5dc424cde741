/*
 * Decides, child by child, whether a wildcard particle accepts an element name. It first checks
 * the namespace with allowsNamespace, then checks the optional notQName list. matchOnce moves each
 * candidate start position forward by exactly one accepted child, records how far the match got,
 * and tags matched packets with the processContents mode. toObjectArray and readContent write and
 * read the same four keys, so the two must stay in step.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.BitSet;
import java.util.List;

/**
 * The wildcard particle of a content model (xs:any). It matches one child element whose
 * namespace it allows; the child's packet is marked as matched by the wildcard together with the
 * processContents mode, so the validator then checks it strictly, laxly or not at all.
 */
class WmAny extends Model implements Any
{
	/**
	 * These keys are shared by toObjectArray and readContent; renaming one breaks round-tripping
	 * of stored wildcards.
	 */
	static final String KEY_QUALIFIER = "qualifier";
	static final String KEY_PROCESS_CONTENTS = "processContents";
	static final String KEY_URIS = "uris";
	static final String KEY_QNAMES = "qnames";

	/**
	 * These defaults match the ones readContent uses when the keys are absent.
	 */
	int _qualifier = QUALIFIER_ANY;
	int _processContents = PROCESS_STRICT;
	/**
	 * A null set means there is no namespace list: under QUALIFIER_OTHER it allows every
	 * namespace, and under QUALIFIER_LIST it allows none.
	 */
	HashSet _uris;
	HashSet _qnames;

	WmAny()
	{
		super(ANY);
	}

	public void setProcessContents(int processContents)
	{
		_processContents = processContents;
	}

	public int getProcessContents()
	{
		return _processContents;
	}

	public void setQualifier(int qualifier)
	{
		_qualifier = qualifier;
	}

	public int getQualifier()
	{
		return _qualifier;
	}

	public void setURIs(HashSet uris)
	{
		_uris = uris;
	}

	public HashSet getURIs()
	{
		return _uris;
	}

	public void setQNames(HashSet qnames)
	{
		_qnames = qnames;
	}

	/**
	 * True when a wildcard with the given qualifier and namespace list allows the namespace
	 * (null for the absent namespace).
	 */
	static boolean allowsNamespace(int qualifier, HashSet uris, String namespace)
	{
		// Null and "" both become UNQUALIFIED, so the set can name the absent namespace as a
		// single member.
		String ns = namespace == null || namespace.length() == 0 ? UNQUALIFIED : namespace;
		switch (qualifier) {
		case QUALIFIER_OTHER:
			return uris == null || !uris.contains(ns);
		case QUALIFIER_LIST:
			return uris != null && uris.contains(ns);
		default:
			// Any other qualifier value, QUALIFIER_ANY included, allows every namespace.
			return true;
		}
	}

	/**
	 * True when this wildcard allows the child: its namespace is allowed and the name is not
	 * refused by the notQName list.
	 */
	boolean allows(QName name)
	{
		if (!allowsNamespace(_qualifier, _uris, name.getNamespace()))
			return false;
		if (_qnames != null) {
			// The lists hold plain QNames, since readContent fills them from QName.create, so a
			// packet is unwrapped before the lookup.
			QName plain = name instanceof QNamePacket ? ((QNamePacket) name).getQName() : name;
			if (_qnames.contains(plain))
				return false;
			// The QN_SIBLING marker refuses any name the owning model declares as an element;
			// without an owner this test never refuses.
			if (_qnames.contains(QN_SIBLING) && _owner != null && _owner.getElement(plain) != null)
				return false;
			// The QN_DEFINED marker refuses names the validator has an element declaration for;
			// plain QNames and packets without a validator pass this test.
			if (_qnames.contains(QN_DEFINED) && name instanceof QNamePacket
					&& ((QNamePacket) name)._validator != null
					&& ((QNamePacket) name)._validator.retrieveElementDecl(plain) != null)
				return false;
		}
		return true;
	}

	BitSet matchOnce(BitSet starts, Match match)
	{
		BitSet ends = new BitSet();
		// A wildcard consumes one child, so an allowed child at position p gives the end p+1.
		// Example: starts {0,2}, end 3, child 0 allowed, child 2 refused, gives ends {1}.
		for (int p = starts.nextSetBit(0); p >= 0; p = starts.nextSetBit(p + 1)) {
			if (p < match.end && allows(match.names[p])) {
				ends.set(p + 1);
				match.reached(p + 1);
				if (match.names[p] instanceof QNamePacket) {
					QNamePacket packet = (QNamePacket) match.names[p];
					// The mode stored on the packet tells later validation of that child how
					// strictly to check it.
					packet.setMatchedByAny(true);
					packet.setProcessContents(_processContents);
				}
			}
		}
		return ends;
	}

	void flatten(List<Flat> flat, int min, int max)
	{
		// The enclosing min and max are handed to Flat.times together with this particle's own
		// occurrence range.
		flat.add(new Flat(this, _minOccurs, _maxOccurs).times(min, max));
	}

	Object[][] toObjectArray(boolean asIData)
	{
		// The first three rows of the base form are kept, and the wildcard's four rows follow
		// them.
		Object[][] base = super.toObjectArray(asIData);
		String[] uris = null;
		if (_uris != null) {
			Object[] members = _uris.toArray();
			uris = new String[members.length];
			for (int i = 0; i < members.length; i++)
				uris[i] = (String) members[i];
		}
		Object qnames = null;
		if (_qnames != null) {
			Object[] members = _qnames.toArray();
			// asIData chooses between IData and Values forms for the whole array.
			IData[] data = asIData ? new IData[members.length] : new Values[members.length];
			for (int i = 0; i < members.length; i++)
				data[i] = asIData ? ((QName) members[i]).getIData() : ((QName) members[i]).getValues();
			qnames = data;
		}
		// The numbers are stored as strings; readContent reads them back with IDataUtil.getInt.
		return new Object[][] { base[0], base[1], base[2],
			{KEY_QUALIFIER, Integer.toString(_qualifier)},
			{KEY_PROCESS_CONTENTS, Integer.toString(_processContents)},
			{KEY_URIS, uris},
			{KEY_QNAMES, qnames} };
	}

	void readContent(IDataCursor ic)
	{
		_qualifier = IDataUtil.getInt(ic, KEY_QUALIFIER, QUALIFIER_ANY);
		_processContents = IDataUtil.getInt(ic, KEY_PROCESS_CONTENTS, PROCESS_STRICT);
		String[] uris = IDataUtil.getStringArray(ic, KEY_URIS);
		// Both sets are reset first, so stored content that lacks a key clears any earlier list.
		_uris = null;
		if (uris != null) {
			_uris = new HashSet();
			for (String uri : uris)
				_uris.add(uri);
		}
		Object o = IDataUtil.get(ic, KEY_QNAMES);
		_qnames = null;
		// Only an IData[] value is read; any other value leaves the name list null.
		if (o instanceof IData[]) {
			_qnames = new HashSet();
			for (IData name : (IData[]) o)
				_qnames.add(QName.create(name));
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("any");
		sb.append(occurrenceString());
		// QUALIFIER_ANY prints no namespace list.
		sb.append(_qualifier == QUALIFIER_OTHER ? " not " : _qualifier == QUALIFIER_LIST ? " in " : "");
		if (_uris != null && _qualifier != QUALIFIER_ANY)
			sb.append(_uris);
		return sb.toString();
	}
}
