package com.wm.lang.flow;

import com.wm.data.IData;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The compiled form of a delete (drop). markDelete notes, in every document holding the value,
 * what is to be removed; deleteMarker removes it once the map step has run all its other
 * nodes, so a value can be copied and dropped in the same map. The marks are kept per pipeline,
 * so runs on different pipelines do not mix.
 */
public class MapDelete
{
    MapWmPathInfo mapPath;
    MapPathProcessorIf pathProcessor;
    /**
     * Keyed by instance, so two pipelines with equal content keep separate marks.
     */
    private final Map<IData, IData[]> marks = new IdentityHashMap<IData, IData[]>();

    public MapDelete(MapWmPathInfo mapPath)
    {
        this.mapPath = mapPath;
        pathProcessor = MapPathProcessorFactory.create(mapPath);
    }

    public void markDelete(IData pipeline)
    {
        // Holders are found now, while the value is still where the path points; removal waits for
        // deleteMarker.
        MapFlatData holders = pathProcessor.getPathContainer(pipeline, pipeline);
        synchronized (marks)
        {
            // With nothing to delete, an earlier mark for this pipeline is dropped so it is not
            // carried out later.
            if (holders == null)
                marks.remove(pipeline);
            else
                marks.put(pipeline, (IData[]) holders.getData());
        }
    }

    public void deleteMarker(IData pipeline)
    {
        IData[] holders;
        synchronized (marks)
        {
            // A mark is used once; a second call for the same pipeline does nothing.
            holders = marks.remove(pipeline);
        }
        if (holders == null)
            return;
        WmPathItemProcessor proc = mapPath.getDataProcessor();
        for (int i = 0; i < holders.length; i++)
        {
            // Null holders come from shorter lists padded to the longest, and are skipped.
            if (holders[i] != null)
                proc.delete(holders[i], pipeline);
        }
    }
}
