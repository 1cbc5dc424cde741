package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * When a service or trigger writes audit records: at the start of an execution, on success, on
 * error, and whether the pipeline goes into the record (never, on errors only, always). All
 * settings start off. Saved as IData under the keys below, with "true"/"false" and the pipeline
 * option as text.
 */
public class AuditSettings {

    public static final int INCLUDE_PIPELINE_NEVER = 0;
    public static final int INCLUDE_PIPELINE_ON_ERROR = 1;
    public static final int INCLUDE_PIPELINE_ALWAYS = 2;

    static final String KEY_START = "startExecution";
    static final String KEY_SUCCESS = "stopExecution";
    static final String KEY_ERROR = "onError";
    static final String KEY_PIPELINE = "includePipeline";

    private boolean logOnStart;
    private boolean logOnSuccess;
    private boolean logOnError;
    private int includePipeline = INCLUDE_PIPELINE_NEVER;

    public boolean isLogOnStart() {
        return logOnStart;
    }

    public void setLogOnStart(boolean b) {
        logOnStart = b;
    }

    public boolean isLogOnSuccess() {
        return logOnSuccess;
    }

    public void setLogOnSuccess(boolean b) {
        logOnSuccess = b;
    }

    public boolean isLogOnError() {
        return logOnError;
    }

    public void setLogOnError(boolean b) {
        logOnError = b;
    }

    public int getIncludePipeline() {
        return includePipeline;
    }

    /** Values outside 0 to 2 leave the option unchanged and return false. */
    public boolean setIncludePipeline(int option) {
        if (option < INCLUDE_PIPELINE_NEVER || option > INCLUDE_PIPELINE_ALWAYS) {
            return false;
        }
        includePipeline = option;
        return true;
    }

    /**
     * Copies every setting of as into this object. Returns false, changing nothing, for null or
     * for settings with an invalid pipeline option.
     */
    public boolean setFromAuditSettings(AuditSettings as) {
        if (as == null || as.includePipeline < INCLUDE_PIPELINE_NEVER || as.includePipeline > INCLUDE_PIPELINE_ALWAYS) {
            return false;
        }
        logOnStart = as.logOnStart;
        logOnSuccess = as.logOnSuccess;
        logOnError = as.logOnError;
        includePipeline = as.includePipeline;
        return true;
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_START, Boolean.toString(logOnStart));
        c.insertAfter(KEY_SUCCESS, Boolean.toString(logOnSuccess));
        c.insertAfter(KEY_ERROR, Boolean.toString(logOnError));
        c.insertAfter(KEY_PIPELINE, Integer.toString(includePipeline));
        c.destroy();
        return d;
    }

    /** Absent keys keep their current setting; a bad pipeline option is ignored. */
    public void setFromData(IData data) {
        if (data == null) {
            return;
        }
        IDataCursor c = data.getCursor();
        logOnStart = IDataUtil.getBoolean(c, KEY_START, logOnStart);
        logOnSuccess = IDataUtil.getBoolean(c, KEY_SUCCESS, logOnSuccess);
        logOnError = IDataUtil.getBoolean(c, KEY_ERROR, logOnError);
        setIncludePipeline(NSField.parseInt(IDataUtil.getString(c, KEY_PIPELINE), includePipeline));
        c.destroy();
    }
}
