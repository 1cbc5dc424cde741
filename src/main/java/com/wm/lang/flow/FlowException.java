package com.wm.lang.flow;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

import java.util.Locale;

/**
 * The failure of a flow: raised by flow steps (a bad scope, an unknown service, a failed
 * validation, an EXIT from the flow with FAILURE) and reported as the error of the FlowState.
 */
public class FlowException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    /** Message info handed over ready made (from an EXIT step); null otherwise. */
    private LocalizedExceptionInfo info;

    public FlowException(String msg)
    {
        super(msg);
    }

    public FlowException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public FlowException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    public FlowException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }

    public FlowException(LocalizedExceptionInfo info)
    {
        super();
        // No message goes to the superclass; the text comes from info alone.
        this.info = info;
    }

    @Override
    public String getLocalizedMessage(Locale locale)
    {
        // Without info, the message of the bundle key given to the superclass applies.
        if (info == null)
            return super.getLocalizedMessage(locale);
        // A null locale falls back to the JVM's default locale.
        return info.format(locale == null ? Locale.getDefault() : locale);
    }
}
