package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Writes mapped values into the documents found or built for a target path.
 */
public class MapWmPathUtil
{
    /**
     * Writes one value into one document; dataDim is the dimension of the value, and a value
     * whose dimension differs from the target's is recorded in the map log before it is written
     * as well as it can be.
     */
    public static void setData(IData parent, Object data, int dataDim, WmPathItemProcessor proc,
                               boolean overwrite, MapError mapError, IData source)
    {
        // A null parent or processor writes nothing and logs nothing.
        if (parent == null || proc == null)
            return;
        int targetDim = proc.item.getDimension();
        // A negative target dimension is never checked. A mismatch is only logged, and the value
        // is still written.
        if (mapError != null && targetDim >= 0 && targetDim != dataDim)
            mapError.logError("Set", "dimension " + dataDim + " written to " + proc.item.getDisplayString());
        proc.put(parent, data, overwrite, source);
    }

    /** Writes values[i] into targets[i]. */
    public static void setData(IData[] targets, WmPathItemProcessor proc, Object[] values,
                               boolean overwrite, MapError mapError, IData source)
    {
        if (targets == null || values == null || proc == null)
            return;
        if (mapError != null && targets.length != values.length)
            mapError.logError("Set", targets.length + " targets for " + values.length + " values at " + proc.item.getDisplayString());
        // Surplus entries of the longer array are skipped after the log entry. For example, 3
        // targets and 2 values fill only targets 0 and 1.
        int n = Math.min(targets.length, values.length);
        for (int i = 0; i < n; i++)
        {
            if (targets[i] != null)
                proc.put(targets[i], values[i], overwrite, source);
        }
    }

    /**
     * Copies the value fromProc addresses in source[i] to the place toProc addresses in
     * target[i]; a source document that lacks the value, or holds null, leaves its target as
     * it is.
     */
    public static void setData(IData[] target, WmPathItemProcessor toProc, IData[] source,
                               WmPathItemProcessor fromProc, boolean overwrite, MapError mapError, IData cloned)
    {
        if (target == null || source == null || toProc == null || fromProc == null)
            return;
        if (mapError != null && target.length != source.length)
            mapError.logError("Copy", source.length + " sources for " + target.length + " targets at " + toProc.item.getDisplayString());
        int n = Math.min(target.length, source.length);
        for (int i = 0; i < n; i++)
        {
            if (source[i] == null || target[i] == null)
                continue;
            // cloned is the source pipeline for variable indices on both the read path and the
            // write path.
            Object value = fromProc.get(source[i], cloned);
            if (value != null)
                toProc.put(target[i], value, overwrite, cloned);
        }
    }
}
