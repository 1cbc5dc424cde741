package com.zallador.is.multipart;

import com.wm.util.ValidationsUtil;

/**
 * Checks the inputs of the multipart builder.
 */
final class RequiredParam
{
    private RequiredParam()
    {
    }

    /**
     * Throws a MultipartBuilderException with the given key and arguments (the name of the input)
     * when value is null or empty.
     */
    static void notNullOrEmpty(String value, String[] args, String bundleKey)
    {
        // An empty string fails like null here; notNull lets "" through, so addStringPart accepts
        // an empty value as a part.
        if (ValidationsUtil.isNullOREmpty(value))
            throw new MultipartBuilderException(bundleKey, args);
    }

    /**
     * Throws a MultipartBuilderException with the given key and arguments when value is null.
     */
    static void notNull(Object value, String[] args, String bundleKey)
    {
        // Only null fails; an empty array or string passes.
        if (value == null)
            throw new MultipartBuilderException(bundleKey, args);
    }
}
