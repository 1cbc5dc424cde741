/*
 * An attribute wildcard: it keeps a qualifier, a processContents mode, a namespace list and a set
 * of refused names. equals(key, true) decides whether an attribute name falls under the wildcard,
 * and validate checks a matched attribute against a global declaration found through
 * SchemaRegistry. getValues and getIData add a wildcard flag, the qualifier and processContents as
 * decimal strings, and the namespace list as a string array. The refused names are set only
 * through setQNames and are not written by either form.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.Attribute;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * An attribute wildcard (anyAttribute): matches every attribute whose namespace it allows. With
 * processContents strict the attribute must have a global declaration, which then validates it;
 * lax validates it when a declaration is found; skip does not look at the value.
 */
public class AnyAttribute extends WmAttribute implements Any
{
	/**
	 * The name under which a wildcard stands among the attribute declarations.
	 */
	public static final String NAME = "$$ANY_ATTRIBUTE";

	static final String KEY_QUALIFIER = "qualifier";
	static final String KEY_PROCESS_CONTENTS = "processContents";
	static final String KEY_URIS = "uris";

	int _qualifier;
	int _processContents;
	HashSet _uris;
	HashSet _qnames;

	AnyAttribute(Schema owner, IData values)
	{
		super(owner, values);
	}

	public AnyAttribute()
	{
		super(NAME);
	}

	public boolean isWildCard()
	{
		return true;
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
	 * With matchWildcards set, true for every attribute name the wildcard allows; otherwise only
	 * for the wildcard's own name.
	 */
	public boolean equals(Object key, boolean matchWildcards)
	{
		if (!matchWildcards || !(key instanceof QName))
			return equals(key);
		QName name = (QName) key;
		// Refused names are checked before the namespace test, so a refused name in an allowed
		// namespace is still rejected.
		if (_qnames != null && _qnames.contains(name))
			return false;
		// The namespace decision uses WmAny's test, with this wildcard's qualifier and namespace
		// list.
		return WmAny.allowsNamespace(_qualifier, _uris, name.getNamespace());
	}

	public void validate(Attribute attribute, NodeWorkspace workspace, String baseLocationPath)
	{
		// Skip mode neither looks up a declaration nor reports anything.
		if (_processContents == PROCESS_SKIP)
			return;
		QName name = QName.create(attribute.getNamespaceUri(), attribute.getLocalNameWm());
		// A declaration found is used in strict and lax mode alike. Any processContents value
		// other than strict or skip acts as lax, passing silently when no declaration exists.
		WmAttribute declaration = findGlobalDeclaration(name);
		if (declaration != null) {
			declaration.validate(attribute, workspace, baseLocationPath);
		}
		else if (_processContents == PROCESS_STRICT) {
			// The error is placed at the attribute's local name, prefixed with "@", under the base
			// path.
			workspace.addError(baseLocationPath, "@" + name.getNCName(), "NV-011",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_ATTRIBUTE_DECL, null));
		}
	}

	/**
	 * Looks for the global declaration of the attribute in the schemas registered for its
	 * namespace.
	 */
	private WmAttribute findGlobalDeclaration(QName name)
	{
		Schema owner = getOwner();
		// Without an owner or its namespace no lookup is made, so a strict wildcard then reports
		// the attribute as undeclared.
		if (owner == null || owner.getNamespace() == null)
			return null;
		// The first schema, in registry order, that is a schema node and declares the local name
		// wins. Names that resolve to nodes of other types are passed over.
		NSName[] schemas = SchemaRegistry.resolve(name.getNamespace(), owner.getSchemaDomain());
		if (schemas == null)
			return null;
		for (NSName schemaName : schemas) {
			NSNode node = owner.getNamespace().getNode(schemaName);
			if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
				// The lookup is by local name only; the namespace has already been used to choose
				// which schemas to search.
				WmAttribute declaration = ((Schema) node).getAttribute(name.getNCName());
				if (declaration != null)
					return declaration;
			}
		}
		return null;
	}

	public Values getValues()
	{
		Object[][] o = {
			{KEY_ATTRIBUTE_WILDCARD, "true"},
			{KEY_QUALIFIER, Integer.toString(_qualifier)},
			{KEY_PROCESS_CONTENTS, Integer.toString(_processContents)},
			{KEY_URIS, toStrings(_uris)}
		};
		return super.getValues().copyFrom(new Values(o));
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		_qualifier = values.getInt(KEY_QUALIFIER);
		_processContents = values.getInt(KEY_PROCESS_CONTENTS);
		_uris = fromStrings(values.getStringArray(KEY_URIS));
	}

	public IData getIData()
	{
		IData values = super.getIData();
		IDataCursor ic = values.getCursor();
		// Moving to the last entry appends the wildcard keys after those written by the
		// superclass.
		ic.last();
		ic.insertAfter(KEY_ATTRIBUTE_WILDCARD, "true");
		ic.insertAfter(KEY_QUALIFIER, Integer.toString(_qualifier));
		ic.insertAfter(KEY_PROCESS_CONTENTS, Integer.toString(_processContents));
		String[] uris = toStrings(_uris);
		// A null namespace list leaves the key out here, while getValues puts the key with a null
		// value.
		if (uris != null)
			ic.insertAfter(KEY_URIS, uris);
		ic.destroy();
		return values;
	}

	public void setIData(IData values)
	{
		super.setIData(values);
		IDataCursor ic = values.getCursor();
		// A missing qualifier means every namespace is allowed, and a missing processContents
		// means strict.
		_qualifier = IDataUtil.getInt(ic, KEY_QUALIFIER, QUALIFIER_ANY);
		_processContents = IDataUtil.getInt(ic, KEY_PROCESS_CONTENTS, PROCESS_STRICT);
		// An absent list stays null, which is kept apart from an empty set.
		_uris = fromStrings(IDataUtil.getStringArray(ic, KEY_URIS));
		ic.destroy();
	}

	private static String[] toStrings(HashSet set)
	{
		if (set == null)
			return null;
		// Every member must be a String; any other member makes the cast throw ClassCastException.
		Object[] members = set.toArray();
		String[] strings = new String[members.length];
		for (int i = 0; i < members.length; i++)
			strings[i] = (String) members[i];
		return strings;
	}

	private static HashSet fromStrings(String[] strings)
	{
		if (strings == null)
			return null;
		// Repeated namespace strings collapse into one set member.
		HashSet set = new HashSet();
		for (String s : strings)
			set.add(s);
		return set;
	}
}
