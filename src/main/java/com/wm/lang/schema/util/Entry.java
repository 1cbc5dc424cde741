package com.wm.lang.schema.util;

import com.wm.lang.schema.CodableSymbol;

import java.util.Map;

/**
 * A named schema component that can enter itself into a symbol table keyed by its name.
 */
public interface Entry
{
	/**
	 * Puts this component into the table under its name; components without a name are left out.
	 */
	public void addTo(Map<String, CodableSymbol> symbols);
}
