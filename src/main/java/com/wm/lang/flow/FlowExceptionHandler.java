package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.LocalizedException;
import com.wm.util.Values;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the error of a flow run as the error info document that the flow hands to its
 * catching steps and its caller (FlowState.getLastErrorInfo): the message, the localized
 * message, the exception class, a snapshot of the pipeline and the time.
 */
public class FlowExceptionHandler
{
    public static final String KEY_ERROR = "error";
    public static final String KEY_LOCALIZED_ERROR = "localizedError";
    public static final String KEY_ERROR_TYPE = "errorType";
    public static final String KEY_PIPELINE = "pipeline";
    public static final String KEY_TIME = "time";

    IData errorInfo;

    /** Builds the error info of the exception, replacing any earlier one. */
    public void handleError(Exception e, Values pipeline)
    {
        // A null exception leaves the earlier error info in place.
        if (e == null)
            return;
        IData info = IDataFactory.create();
        IDataCursor c = info.getCursor();
        String msg = e.getMessage();
        // Falls back to the class name, so error is never null.
        IDataUtil.put(c, KEY_ERROR, msg != null ? msg : e.getClass().getName());
        // A LocalizedException is formatted in the default locale; other exceptions give their own
        // localized message.
        String localized = e instanceof LocalizedException ? ((LocalizedException) e).getLocalizedMessage(Locale.getDefault()) : e.getLocalizedMessage();
        IDataUtil.put(c, KEY_LOCALIZED_ERROR, localized != null ? localized : e.getClass().getName());
        IDataUtil.put(c, KEY_ERROR_TYPE, e.getClass().getName());
        // A clone of the pipeline made at the time of the error is stored.
        if (pipeline != null)
            IDataUtil.put(c, KEY_PIPELINE, IDataUtil.clone(pipeline));
        // Server-local time with its zone name; a new SimpleDateFormat each call, since that class
        // is not thread-safe.
        IDataUtil.put(c, KEY_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date()));
        c.destroy();
        // Set last, so the earlier info stays until the new one is complete.
        errorInfo = info;
    }

    /** The error info of the last handled error, or null. */
    public IData getException()
    {
        return errorInfo;
    }

    public void resetException()
    {
        errorInfo = null;
    }
}
