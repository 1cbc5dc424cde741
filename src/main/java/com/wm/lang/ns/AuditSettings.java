package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * When a service or trigger writes audit records: at the start of an execution, on success, on
 * error, and whether the pipeline goes into the record (0 never, 1 on errors only, 2 always). All
 * settings start off. Saved as IData under the keys below, with "true"/"false" and the pipeline
 * option as text.
 */
public class AuditSettings {

    public static final int INCLUDE_PIPELINE_NEVER = 0;
    /**
     * Only 0 through 2 are accepted for the pipeline option; setFromData ignores anything outside
     * that range.
     */
    public static final int INCLUDE_PIPELINE_ALWAYS = 2;

    /**
     * These keys are the saved format. Renaming one makes earlier saved settings read as absent.
     * The success flag is stored as "stopExecution".
     */
    static final String KEY_START = "startExecution";
    static final String KEY_SUCCESS = "stopExecution";
    static final String KEY_ERROR = "onError";
    static final String KEY_PIPELINE = "includePipeline";

    private boolean logOnStart;
    private boolean logOnSuccess;
    private boolean logOnError;
    private int includePipeline = INCLUDE_PIPELINE_NEVER;

    /**
     * Copies every setting of as into this object. Returns false, changing nothing, for null.
     */
    public boolean setFromAuditSettings(AuditSettings as) {
        if (as == null) {
            return false;
        }
        // The values are copied one by one, so later changes to as do not reach this object.
        logOnStart = as.logOnStart;
        logOnSuccess = as.logOnSuccess;
        logOnError = as.logOnError;
        includePipeline = as.includePipeline;
        return true;
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // Every setting is written as text, which setFromData parses back.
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
        // Each read defaults to the current value, so an IData holding only some keys updates only
        // those settings.
        logOnStart = IDataUtil.getBoolean(c, KEY_START, logOnStart);
        logOnSuccess = IDataUtil.getBoolean(c, KEY_SUCCESS, logOnSuccess);
        logOnError = IDataUtil.getBoolean(c, KEY_ERROR, logOnError);
        // Text that does not parse keeps the current option. For example, "5" parses but fails the
        // range check below and is ignored.
        int option = NSField.parseInt(IDataUtil.getString(c, KEY_PIPELINE), includePipeline);
        if (option >= INCLUDE_PIPELINE_NEVER && option <= INCLUDE_PIPELINE_ALWAYS) {
            includePipeline = option;
        }
        c.destroy();
    }
}
