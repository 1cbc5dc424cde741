package com.wm.lang.flow;

/**
 * Makes the path processor for a path; pipelines are IData documents, so the processor is an
 * IDataWmPathProcessor.
 */
public class MapPathProcessorFactory
{
    public static MapPathProcessorIf create(MapWmPathInfo path)
    {
        // A null path gives a null processor, which the copies and deletes built on it then hold.
        return path == null ? null : new IDataWmPathProcessor(path);
    }
}
