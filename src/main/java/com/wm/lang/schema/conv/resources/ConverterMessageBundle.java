/*
 * Holds the English texts of the messages raised while schemas are turned into document types.
 * Each text is keyed by a numeric code held as a string, and {0} in a text marks where the
 * message's argument goes.
 */
package com.wm.lang.schema.conv.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the conversion of schemas and descriptors into document types.
 */
public class ConverterMessageBundle extends B2BListResourceBundle
{
    /**
     * Codes are decimal strings so they can serve directly as the keys in contents.
     */
    public static final String MESSAGE_UNSUPPORTED_SCHEMA_FEATURE = String.valueOf(9801);
    public static final String MESSAGE_DUPLICATE_RECORD           = String.valueOf(9802);
    public static final String MESSAGE_ANGRY_SERVER               = String.valueOf(9803);

    public int getFacility()
    {
        return 83;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row pairs one code constant with its text.
     */
    static final Object[][] contents = {
        { MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "Cannot generate a schema-compliant document type for complex type {0}: its content model is not supported" },
        { MESSAGE_DUPLICATE_RECORD,           "Document type {0} already exists" },
        { MESSAGE_ANGRY_SERVER,               "The server could not save the document type: {0}" },
    };
}
