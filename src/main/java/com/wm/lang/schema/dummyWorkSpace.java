package com.wm.lang.schema;

/**
 * A throw-away workspace for checking whether a value is valid without reporting to the caller's
 * workspace, for example when trying the member types of a union or checking facet values against
 * a base type. It completes at the first error.
 */
public class dummyWorkSpace extends ValidationWorkspace
{
	public dummyWorkSpace()
	{
		// One error already shows the value fails, so checking stops there.
		maximumErrors = 1;
	}
}
