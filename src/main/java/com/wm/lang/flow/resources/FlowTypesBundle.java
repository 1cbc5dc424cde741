/*
 * Supplies text for flow step type names. Each key maps to identical text, so a lookup of "LOOP"
 * returns "LOOP".
 */
package com.wm.lang.flow.resources;

import java.util.ListResourceBundle;

/**
 * IS flow step types strings
 *
 */
public class FlowTypesBundle extends ListResourceBundle
{        
    // The resource strings
    static final Object[][] contents = 
	{
	    { "INVOKE", "INVOKE" },
	    { "BRANCH", "BRANCH" },
	    { "RETRY", "RETRY" },
	    { "SEQUENCE", "SEQUENCE" },
	    { "LOOP", "LOOP" },
        { "MAP", "MAP" },  
        { "EXIT", "EXIT" },  
        { "NOTIFY", "NOTIFY" },  
        { "SPAWN", "SPAWN" },  
        { "WAIT", "WAIT" },
        { "MAPINVOKE", "MAPINVOKE" }, 
        { "TRY", "TRY" },
        { "CATCH", "CATCH" },
        { "FINALLY", "FINALLY" },
        { "ROOT", "ROOT" },
        { "MAPFOREACH", "MAPFOREACH" }
	};
    
    public Object[][] getContents()
    {
        // This returns the shared static table rather than a copy, so an edit to it reaches every
        // instance.
        return contents;
    }
}
