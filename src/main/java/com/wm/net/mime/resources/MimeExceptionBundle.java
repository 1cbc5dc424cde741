package com.wm.net.mime.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the MIME data utilities. INVALID_OBJECT takes the class name of the object as
 * {0}.
 */
public class MimeExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 64;
    }

    public static final String NULL_MIME_OBJECT              = String.valueOf(9501);
    public static final String INVALID_OBJECT                = String.valueOf(9502);
    public static final String CONTENT_TYPE_NULL_MISSING     = String.valueOf(9503);
    public static final String INVALID_BODY_PART             = String.valueOf(9504);
    public static final String INPUT_DATA_BAD                = String.valueOf(9505);
    public static final String COULD_NOT_GET_CONTENT         = String.valueOf(9506);
    public static final String EXCEPTION                     = String.valueOf(9507);
    public static final String INVALID_OPERATION_NOT_TSPACE  = String.valueOf(9508);
    /**
     * Highest key in use. A new key takes 9510 and needs its own row in contents.
     */
    public static final String TSPACE_NOT_RELEASED           = String.valueOf(9509);

    static final Object[][] contents = {
        { NULL_MIME_OBJECT, "The MIME object is null" },
        { INVALID_OBJECT, "Invalid MIME object of type {0}" },
        { CONTENT_TYPE_NULL_MISSING, "The content or its Content-Type is null or missing" },
        { INVALID_BODY_PART, "Invalid body part: no Content-Type is given" },
        { INPUT_DATA_BAD, "The input is not a MIME message or body part" },
        { COULD_NOT_GET_CONTENT, "Cannot get the content of the MIME part" },
        { EXCEPTION, "The MIME operation failed" },
        { INVALID_OPERATION_NOT_TSPACE, "The content is not held in a temporary storage space, so there is no reservation to release" },
        { TSPACE_NOT_RELEASED, "The temporary storage space held by the content could not be released" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
