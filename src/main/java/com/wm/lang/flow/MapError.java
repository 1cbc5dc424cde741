package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The log of what went wrong while a map step ran, for a debugging client. While a map runs,
 * the log rides in the pipeline under $maperrors, where the copies and sets find it (create)
 * and add their errors; the last field written is kept to place the entries.
 */
public class MapError
{
    List<String> logs = new ArrayList<String>();
    String lastField;

    /** The log riding in the pipeline, or null when there is none. */
    public static MapError create(IData pipeline)
    {
        if (pipeline == null)
            return null;
        IDataCursor c = pipeline.getCursor();
        // Only the first $maperrors entry is read; a value there that is not a MapError counts as
        // no log.
        Object o = c.first(FlowIf.FLOW_MAP_ERRORS) ? c.getValue() : null;
        c.destroy();
        return o instanceof MapError ? (MapError) o : null;
    }

    /** Puts this log into the pipeline. */
    public void addLogs(IData pipeline)
    {
        if (pipeline == null)
            return;
        IDataCursor c = pipeline.getCursor();
        // An existing entry is replaced, so the pipeline holds at most one $maperrors key.
        if (c.first(FlowIf.FLOW_MAP_ERRORS))
            c.setValue(this);
        else
        {
            // A new entry is appended at the end of the pipeline.
            c.last();
            c.insertAfter(FlowIf.FLOW_MAP_ERRORS, this);
        }
        c.destroy();
    }

    /** Takes this log out of the pipeline. */
    public void removeLogs(IData pipeline)
    {
        if (pipeline == null)
            return;
        IDataCursor c = pipeline.getCursor();
        // Only this log is removed; a different log under the same key stays.
        if (c.first(FlowIf.FLOW_MAP_ERRORS) && c.getValue() == this)
            c.delete();
        c.destroy();
    }

    /** Remembers the field written last (null when a new map starts). */
    public void logLastField(String field)
    {
        lastField = field;
    }

    public void logError(String operation, String message)
    {
        // Example: "copy: cannot convert (after /a/b)"; without a last field the suffix is left
        // out.
        logs.add(operation + ": " + message + (lastField != null ? " (after " + lastField + ")" : ""));
    }

    public String[] getLogs()
    {
        return logs.toArray(new String[logs.size()]);
    }
}
