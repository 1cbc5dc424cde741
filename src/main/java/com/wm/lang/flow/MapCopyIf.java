package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * The compiled form of a copy: reads the source path in the pipeline clone and writes the
 * target path in the pipeline.
 */
public interface MapCopyIf
{
    /**
     * Reads come from cloned and writes go to original, so when the two differ an earlier write
     * cannot change a later read.
     */
    void copy(IData original, IData cloned);
}
