package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Finds or builds the documents that hold the value a path addresses. Levels that span a
 * document list contribute all their elements, so the result is a flat list of holders.
 */
public interface MapPathProcessorIf
{
    /**
     * The documents holding the addressed value in data, or null when none exists. Variable
     * indices are read from source.
     */
    MapFlatData getPathContainer(IData data, IData source);

    /**
     * Finds or creates the documents holding the addressed value in target. sizes gives, per
     * document level, how many elements a spanning level must have (null: one).
     */
    MapFlatData createPathContainer(IData target, int[] sizes, IData source);
}
