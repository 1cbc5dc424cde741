/*
 * Maps five DTD-compile message keys to their English texts under facility 82; getContents hands
 * the key-to-text table to the bundle base class.
 */
package com.wm.lang.schema.gen.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the compile of a DTD into schemas.
 */
public class GenMessageBundle extends B2BListResourceBundle
{
    /**
     * Each key is its message number as a string, so lookups must use "9601", not the int 9601.
     */
    public static final String MESSAGE_EMPTY_DTD            = String.valueOf(9601);
    public static final String MESSAGE_DTD_NOTFOUND         = String.valueOf(9602);
    public static final String MESSAGE_DUPLICATE_DEFINITION = String.valueOf(9603);
    public static final String MESSAGE_UNRESOLVED_PREFIX    = String.valueOf(9604);
    public static final String MESSAGE_INVALID_ATTRIBUTE_TYPE = String.valueOf(9605);

    public int getFacility()
    {
        return 82;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row pairs a key with its text; {0} marks where the message's argument goes, such as the
     * twice-defined name for 9603.
     */
    static final Object[][] contents = {
        { MESSAGE_EMPTY_DTD,            "No element definition found in the DTD" },
        { MESSAGE_DTD_NOTFOUND,         "The document has no DTD" },
        { MESSAGE_DUPLICATE_DEFINITION, "Duplicate definition of {0}" },
        { MESSAGE_UNRESOLVED_PREFIX,    "No namespace declared for prefix {0}" },
        { MESSAGE_INVALID_ATTRIBUTE_TYPE, "Cannot create the attribute type: {0}" },
    };
}
