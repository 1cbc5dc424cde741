package com.wm.lang.flow;

/**
 * Compiles a copy between two parsed (and schema compiled) paths.
 */
public class MapCopyFactory
{
    public static MapCopyIf create(MapWmPathInfo fromPath, MapWmPathInfo toPath)
    {
        // Null when either path did not parse; every other copy is compiled as MapCopySameData.
        if (fromPath == null || toPath == null)
            return null;
        return new MapCopySameData(fromPath, toPath);
    }
}
