package com.wm.util.coder;

import java.util.IdentityHashMap;

/**
 * The ObjectCache on an IdentityHashMap: an object is found again only as the same instance.
 */
public class ObjectCacheHashMap implements ObjectCache {

    /**
     * Keyed by identity, not equals: two equal but distinct objects get separate ids.
     */
    private final IdentityHashMap<Object, Integer> map = new IdentityHashMap<Object, Integer>(IDataBinCoder.INIT_HASH);

    public int get(Object o) {
        Integer id = map.get(o);
        return id == null ? -1 : id.intValue();
    }

    public void put(Object o, int id) {
        map.put(o, Integer.valueOf(id));
    }
}
