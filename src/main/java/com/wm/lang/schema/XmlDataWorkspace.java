package com.wm.lang.schema;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * The workspace of an XmlDataValidator. It follows the names of the elements being checked by
 * depth, so each error is reported at the path of the element where it was found.
 */
public class XmlDataWorkspace extends ValidationWorkspace
{
	/**
	 * The XML-shaped document being validated.
	 */
	IData xmlData;

	/**
	 * Index i holds the name of the element at depth i; only the entries from 0 up to the current
	 * depth are kept.
	 */
	private final List<String> _names = new ArrayList<String>();

	public XmlDataWorkspace(IData xmlData)
	{
		this.xmlData = xmlData;
		_workspaceType = WORKSPACE_XMLDATA;
	}

	/**
	 * Records that the element with the given name is checked at the given depth (0 for the
	 * root); deeper names are forgotten. The error location becomes the path to that element.
	 */
	public void setName(String name, int depth)
	{
		// Trimming and padding make the list exactly depth long, so the new name lands at index
		// depth. A skipped depth leaves an empty segment, which shows as "//" in the path.
		while (_names.size() > depth)
			_names.remove(_names.size() - 1);
		while (_names.size() < depth)
			_names.add("");
		_names.add(name);

		StringBuilder base = new StringBuilder();
		for (int i = 0; i < depth; i++)
			base.append('/').append(_names.get(i));
		// For example, with "root" at 0 and "a" at 1, setName("b", 2) gives base "/root/a" and
		// relative "b". The root itself gets an empty base.
		baseLocationPath = base.toString();
		relativeLocationPath = name;
	}
}
