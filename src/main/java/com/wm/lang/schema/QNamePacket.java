/*
 * Wraps a child element's QName with its element node and the declaration found for it, so
 * NodeValidator can pass packets in a QName array to content-model validation and afterwards read
 * back the declaration, wildcard match and processContents to decide how to recurse.
 */
package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

class QNamePacket extends QName implements QNameComparable
{
	QName _name;
	ElementNode _node;
	WmElement _elementDecl;
	boolean _matchedByAny;
	int _processContents;
	NodeValidator _validator;
	
	QNamePacket(QName name,ElementNode node,WmElement elementDecl)
	{
		_name = name;
		_node = node;
		_elementDecl = elementDecl;
	}
	
	public QName getQName()
	{
		return _name;
	}

	public String getNamespace()
	{
		return _name.getNamespace();
	}

	public String getNCName()
	{
		return _name.getNCName();
	}
	
	boolean isMatchedByAny()
	{
		return _matchedByAny;
	}

	int getProcessContents()
	{
		return _processContents;
	}

	ElementNode getElementNode()
	{
		return _node;
	}

	WmElement getElementDeclaration()
	{
		return _elementDecl;
	}
	
	/**
	 * NodeValidator replaces the name with the substitution-group head that the complex type
	 * declares, while the node and declaration stay those of the actual element.
	 */
	public void setQName(QName name)
	{
		_name = name;
	}

	public void setElementDeclaration(WmElement elementDecl)
	{
		_elementDecl = elementDecl;
	}
	
	void setMatchedByAny(boolean isMatchedByAny)
	{
		_matchedByAny = isMatchedByAny;
	}
	
	void setProcessContents(int processContents)
	{
		_processContents = processContents;
	}
	
	public int hashCode()
	{
		return _name.hashCode();
	}

	/**
	 * Equal to itself, to the exact QName instance it wraps (hashCode agrees, being the wrapped
	 * name's), or to whatever QName's own equality accepts.
	 */
	public boolean equals(Object lhs)
	{
		if (this == lhs)
			return true;

		if(getQName() == lhs)
			return true;

		return super.equals(lhs);
	}

	static final QNamePacket createPacket(QName name,ElementNode node)
	{
		return new QNamePacket(name,node,null);
	}
	
	public String createString()
	{
		StringBuffer sb = new StringBuffer(44);

		sb.append(getQName());
		sb.append(": decl=");
		sb.append(_elementDecl != null ? "present" : "absent");
		sb.append(" matched by any=");
		sb.append(_matchedByAny);
		sb.append(" processContents=");
		if (_processContents == 0)
			sb.append("strict");
		else
			if (_processContents == 2)
				sb.append("lax");
			else
				sb.append("skip");
		return sb.toString();
	}
	
	public String toString()
	{
		return createString();
	}
}
