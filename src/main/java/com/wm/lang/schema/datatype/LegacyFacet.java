package com.wm.lang.schema.datatype;

import com.wm.xsd.graph.XSNode;

/**
 * One facet of a v1 datatype as a node of the schema graph: its name and its value (a String, or
 * a String[] for enumeration and pattern). The XSD writers turn it into facet markup.
 */
public class LegacyFacet implements XSNode
{
	private final String _name;
	/**
	 * Either a String or a String[] (for enumeration and pattern), or null when the facet is not
	 * set.
	 */
	private final Object _value;

	public LegacyFacet(String name, Object value)
	{
		_name = name;
		_value = value;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * Returns the facet value, or null when the datatype does not set the facet.
	 */
	public Object getValue()
	{
		return _value;
	}

	/**
	 * A facet depends on no other node.
	 */
	public boolean isTerminal()
	{
		// Always true, so a walk of the graph stops at a facet.
		return true;
	}
}
