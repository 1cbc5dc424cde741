package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the namespace URIs the compiled schemas refer to, each with the prefix the source
 * declared it with (null when none), in the order they are met.
 */
public class NSDeclCollecter
{
    private final Map<String, String> _pairs = new LinkedHashMap<String, String>();

    public NSDeclCollecter()
    {
    }

    /**
     * Records a URI with its prefix; a URI already recorded keeps its first prefix.
     */
    public void put(String uri, String prefix)
    {
        // A null URI is ignored. The first prefix given for a URI wins, so a later put cannot
        // change it.
        if (uri != null && !_pairs.containsKey(uri))
        {
            _pairs.put(uri, prefix);
        }
    }

    public boolean containsKey(String uri)
    {
        // False for null, since a null URI is never recorded.
        return _pairs.containsKey(uri);
    }

    /**
     * The pairs as an IData, URI keys to prefix values.
     */
    public IData getIData()
    {
        IData pairs = IDataFactory.create();
        IDataCursor c = pairs.getCursor();
        // The LinkedHashMap keeps first-met order, so the IData lists the URIs in that order.
        for (Map.Entry<String, String> e : _pairs.entrySet())
        {
            c.insertAfter(e.getKey(), e.getValue());
        }
        // The cursor is released before the IData is returned.
        c.destroy();
        return pairs;
    }
}
