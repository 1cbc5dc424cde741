/*
 * Holds per-element state for node validation: NodeValidator sets childNames (ending in
 * QName.END), tNodeBaseNodes and the current node before an element declaration validates, then
 * clears them, so they describe only the element being checked.
 */
package com.wm.lang.schema;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Stack;

public class NodeWorkspace extends ValidationWorkspace
{
	Stack stack;
	int augmentationType;
	int pathNameType;
	Document node;

	ElementNodeBase currentNode;
	QName[] childNames;
	TextNodeBase[] tNodeBaseNodes;
	QName[] attrNames;
	int ip;
	boolean ignoreNilValue;
	
	// text returned with the validation result in verbose mode
	//
	StringBuffer sb = new StringBuffer();
	
	static final String ATTRIBUTE_PREFIX = "@";

	public NodeWorkspace()
	{
		stack = new Stack();
		_workspaceType = 2;
		ip = -1;
	}
	
	public NodeWorkspace(ElementNodeBase node)
	{
		this();
	}
	
	public NodeWorkspace(ElementNodeBase node,Locale aLocale)
	{
		this(node);
		setLocale(aLocale);
	}

	int _start;

	void bookmark()
	{
		_start = _errors.size();
	}

	/**
	 * Copies the errors from the bookmarked position up to _noofErrors; with a bookmark at 3 and 5
	 * errors it returns entries 3 and 4, and null when none were added.
	 */
	Values[] retrieveErrorSnapshot()
	{
		int size = _noofErrors - _start;
		if (size > 0)
		{
			Values[] vArray = new Values[size];

			for (int i=0,j=_start; j<_noofErrors; i++, j++)
				vArray[i] = _errors.elementAt(j);
			return vArray;
		}

		return null;
	}
	
	public Document getDocument()
	{
		return node;
	}
	
	public ElementNodeBase getCurrentNode()
	{
		return currentNode;
	}
	
	public void setCurrentNode(ElementNodeBase node)
	{
		currentNode = node;
	}
}
