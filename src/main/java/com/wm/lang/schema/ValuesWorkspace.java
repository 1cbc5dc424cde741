package com.wm.lang.schema;

import com.wm.data.IData;

/**
 * The workspace of a ValuesValidator: holds the top-level document being validated and whether
 * the record being checked is nil.
 */
public class ValuesWorkspace extends ValidationWorkspace
{
	/**
	 * The document being validated.
	 */
	IData top;

	/**
	 * True while the record being checked carries xsi:nil="true" (or a null body).
	 */
	boolean isNilAttr;

	public ValuesWorkspace(IData top)
	{
		this.top = top;
		// Set after super() so getWorkspaceType reports WORKSPACE_VALUES instead of the generic
		// default.
		_workspaceType = WORKSPACE_VALUES;
	}
}
