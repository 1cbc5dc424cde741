/*
 * Stores Values records under string keys in a key-value store, and every call is scoped to the
 * path given at construction. put replaces an entry, add inserts only new keys, and update
 * rewrites only existing keys; each of these first converts IData to Values. commit, rollback,
 * deleteDirectory and close do nothing.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.storage.IKVStore;
import com.wm.util.storage.KVStoreFactory;

import java.util.Enumeration;

public class RepoStorageService {
    private String path;
    /**
     * Each instance creates its own store handle from the factory.
     */
    private IKVStore store = KVStoreFactory.create();
    
    /**
     * The parent argument is not used; only path is kept.
     */
    public RepoStorageService(RepoStorageService parent, String path) throws Exception{
        init(path);
    }
    
    public RepoStorageService(String path) throws Exception{
        init(path);
    }

    private void init(String p) throws Exception {
        path = p;
    }
    
    public synchronized Object get(String key) throws Exception {
        return store.get(path, key);
    }

    /**
     * The old entry is removed before the value is converted, so a value that is neither Values
     * nor IData leaves the key absent afterwards.
     */
    public void put(String key, Object value) throws Exception {
        if (store.contains(path, key))
            store.remove(path, key);
        Values val = castToValues(value);
        if (val != null)
            store.put(path, key, val);
    }
    
    public boolean add(String key, Object value) throws Exception {
        if (store.contains(path, key))
            return false;
        Values val = castToValues(value);
        if (val==null)
            return false;
        store.put(path, key, val);
        return true;
    }
    
    /**
     * Returns null for any other type, including null, and callers then store nothing.
     */
    private Values castToValues(Object value){
        Values val = null;
        if (value instanceof Values)
            val = (Values) value;
        if (value instanceof IData)
            val = Values.use((IData)value);                
        return val;
    }

    public void commit() throws Exception {
        // no-op
    }

    public void deleteDirectory() throws Exception {
        // no-op
    }

    public void rollback() throws Exception {
        // no-op
    }

    public void rollback(boolean silent) {
        // no-op
    }
    
    public boolean delete(String key) throws Exception {
        if (!store.contains(path, key))
            return false;
        return store.remove(path, key);
    }
    
    /**
     * Delegates to put, so true means only that the key existed beforehand, whatever put then
     * stores.
     */
    public boolean update(String key, Object value) throws Exception {
        if (!store.contains(path, key))
            return false;
        put(key, value);
        return true;
    }
    
    public boolean containsKey(String key) throws Exception {
        return store.contains(path, key);
    }
    
    public Enumeration keys() throws Exception {
        return store.getAll(path).keys();   
    }
    
    public void close(){
        //no-op
    }
}
