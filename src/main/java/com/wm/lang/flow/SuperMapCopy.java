package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * A copy of a transformer's output map, run by the map step that holds the transformer: it
 * copies from the results of the transformer (its pipelet) into the pipeline.
 */
public class SuperMapCopy
{
    /**
     * Both fields are set only by the constructor. This class never reassigns them.
     */
    FlowMapInvoke mapInvoke;
    FlowMapCopy mapCopy;

    public SuperMapCopy(FlowMapInvoke mapInvoke, FlowMapCopy mapCopy)
    {
        this.mapInvoke = mapInvoke;
        this.mapCopy = mapCopy;
    }

    /** The transformer (the run-time copy of the map's node). */
    public FlowMapInvoke getMapInvoke()
    {
        return mapInvoke;
    }

    /** The copy element of the transformer's output map. */
    public FlowMapCopy getMapCopy()
    {
        return mapCopy;
    }

    /** Copies from the transformer's results; nothing happens before the transformer ran. */
    public void copy(IData pipeline)
    {
        IData results = mapInvoke.getPipelet();
        if (results != null)
            mapCopy.copy(pipeline, results, results);
    }
}
