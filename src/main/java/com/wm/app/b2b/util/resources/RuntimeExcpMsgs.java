/*
 * Serves four runtime exception messages through a standard list resource bundle, keyed by dotted
 * code strings.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

public class RuntimeExcpMsgs extends ListResourceBundle {

    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * The last pattern uses only {2}, the third formatting argument.
     */
    static final Object[][] contents = {
        { "BAU.0002.0000", "Wrapped Exception"},
        { "BAU.0000.0001", "Runtime Exception"},
        { "BAU.0000.0002", "Runtime Exception: missing return parameter"},
        { "BAU.0000.0003", "Runtime Exception: class is not an interface:{2}"}
    };
}
