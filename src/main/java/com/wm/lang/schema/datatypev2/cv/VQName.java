package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.regex.Pattern;

/**
 * A QName or NOTATION value: prefix:localName, with the prefix bound to a namespace by the
 * declarations in scope at the node the value was found at (or given as a QName). Two resolved
 * values are equal when namespace and local name are; a value without namespace information
 * compares by its text.
 */
public class VQName extends CanonicalValue
{
	/**
	 * NCName check for prefix and local part; ':' is not in the set, so "a:b:c" fails on its local
	 * part "b:c".
	 */
	private static final Pattern NCNAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}\\p{M}._\\-\u00B7]*");

	String _lexical;
	QName _qname;

	public void setCanonicalValue(String lexical, int pType) throws NSException
	{
		setCanonicalValue(lexical, pType, null, null);
	}

	public void setCanonicalValue(String lexical, int pType, ElementNode eNode, QName qname) throws NSException
	{
		String s = lexical.trim();
		int colon = s.indexOf(':');
		// A leading colon (":x") gives colon 0 and a null prefix, which the next check rejects.
		String prefix = colon > 0 ? s.substring(0, colon) : null;
		String local = colon >= 0 ? s.substring(colon + 1) : s;
		if ((colon >= 0 && prefix == null) || (prefix != null && !NCNAME.matcher(prefix).matches())
				|| !NCNAME.matcher(local).matches())
			throw invalid();
		_eNode = eNode;
		_lexical = s;
		_type = pType;
		// A given QName is used as is. With neither a QName nor a node, the value has no namespace
		// information and compares by its text.
		if (qname != null) {
			_qname = qname;
		}
		else if (eNode != null) {
			_qname = QName.create(resolve(eNode, prefix), local);
		}
		else {
			_qname = null;
		}
	}

	/**
	 * Returns the namespace bound to the prefix at the node; an unbound prefix makes the value
	 * invalid, no prefix takes the default namespace (if any).
	 */
	private static String resolve(ElementNode eNode, String prefix) throws NSException
	{
		NamespaceDecl decl;
		try {
			// A null name asks for the default namespace. Any failure of the lookup is reported as
			// an invalid value.
			decl = eNode.lookUpInScopeNSDeclByPrefix(prefix != null ? Name.create(prefix) : null);
		}
		catch (Exception e) {
			throw invalid();
		}
		Name uri = decl != null ? decl.getUri() : null;
		// A prefix with no namespace bound is an error. No prefix and no default namespace gives a
		// null namespace.
		if (uri == null || uri == QName.NO_NAMESPACE) {
			if (prefix != null)
				throw invalid();
			return null;
		}
		return uri.toString();
	}

	public QName getQName()
	{
		return _qname;
	}

	public int size()
	{
		return _lexical.length();
	}

	protected int compareValue(CanonicalValue other)
	{
		if (!(other instanceof VQName))
			return INDETERMINATE;
		VQName o = (VQName) other;
		if (_qname != null && o._qname != null)
			return _qname.equals(o._qname) ? EQUAL : INDETERMINATE;
		return _lexical.equals(o._lexical) ? EQUAL : INDETERMINATE;
	}

	public int hashCode()
	{
		// Only the local name is hashed, so QNames that are equal always hash alike.
		return _qname != null ? _qname.getNCName().hashCode() : _lexical.hashCode();
	}

	public String toString()
	{
		return _lexical;
	}
}
