package com.zallador.is.multipart;

import com.wm.util.LocalizedRuntimeException;
import com.wm.util.coder.resources.CoderExceptionBundle;

/**
 * A multipart body that cannot be read: wrong or unsupported content type, no boundary, a size
 * limit exceeded or a stream that ends too early. Its message is looked up by key in the coder
 * bundle.
 */
public class MultipartProcessorException extends LocalizedRuntimeException
{
    private static final long serialVersionUID = 1L;
    /**
     * The bundle is looked up through CoderExceptionBundle's class loader, not through this
     * class's.
     */
    private static final String BUNDLE_NAME = "com.wm.util.coder.resources.CoderExceptionBundle";

    public MultipartProcessorException(final String bundleKey)
    {
        super(BUNDLE_NAME, bundleKey, CoderExceptionBundle.class.getClassLoader());
    }

    /**
     * The substitutions fill the placeholders of the keyed message, for example the boundary that
     * was too long.
     */
    public MultipartProcessorException(final String bundleKey, final Object[] substitutions)
    {
        super(BUNDLE_NAME, bundleKey, substitutions, CoderExceptionBundle.class.getClassLoader());
    }
}
