package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A symbol of a content model grammar ({@link Production}): a terminal stands for a child
 * element name, a non-terminal for a group of particles.
 */
class Symbol
{
	final String _name;
	final QName _qname;

	/**
	 * A terminal for the element with the given name.
	 */
	Symbol(QName qname)
	{
		_qname = qname;
		// A terminal built from a null QName has no QName, so it behaves as a non-terminal named
		// "".
		_name = qname != null ? qname.getNCName() : "";
	}

	/**
	 * A non-terminal with the given name.
	 */
	Symbol(String name)
	{
		_qname = null;
		_name = name;
	}

	boolean isTerminal()
	{
		return _qname != null;
	}

	public String toString()
	{
		// A non-terminal prints in angle brackets, so "seq" shows as "<seq>".
		return isTerminal() ? _name : "<" + _name + ">";
	}
}
