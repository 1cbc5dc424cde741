/*
 * Extends IDataMap with iteration over its entries, ordered entry views, recursive conversion into
 * plain nested maps, and strict lookups. Each fetch method first passes the key through
 * checkForKey, so a missing key reaches raiseError before the inherited getter runs; raiseError
 * throws by default. toDeepMap and toMap walk the entries and rebuild nested IData and IData[]
 * values as maps too, recursing to any depth.
 */
package com.zallador.is.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ISMap extends IDataMap implements Iterable<Map.Entry<String,Object>>
 {
	public ISMap() {
		super();
	}
	
	public ISMap(IData idata) {
		super(idata);
	}
	
	public ISMap(IDataMap dm) {
		super(dm);
	}
	
	public ISMap(Object[][] data) {
		super(data);
	}
	
	public ISMap(Map<? extends String,? extends Object> other) {
		super(other);
	}
	
	public ISMap(String key, Object value) {
		super(key, value);
	}
	
	public ISMap(String firstKey, Object firstValue, String secondKey, Object secondValue) {
		super(firstKey, firstValue, secondKey, secondValue);
	}
	
	public ISMap(String firstKey, Object firstValue, String secondKey, Object secondValue, String thirdKey,
			Object thirdValue) {
		super(firstKey, firstValue, secondKey, secondValue, thirdKey, thirdValue);
	}
	
	/**
	 * Adds the value only when containsKey reports the key missing, and returns this map so calls
	 * can be chained.
	 */
	@Override
	public ISMap putIfAbsent(String key, Object obj) {
	    if (!containsKey(key)) {
	    	put(key, obj);
	    }
	    return this;
	}

	
	@Override
	public Iterator<Map.Entry<String, Object>> iterator() {
		return entrySet().iterator();
	}
	
	/**
	 * Passes an empty LinkedHashSet to the entrySet overload, so the returned view follows that
	 * set's ordering; sortedOrder and sortedEntries do the same with a TreeSet.
	 */
	public Iterable<Map.Entry<String, Object>> insertionOrder() {
		return entrySet(new LinkedHashSet<Map.Entry<String, Object>>());
	}
	
	public Iterable<Map.Entry<String, Object>> sortedOrder() {
		return entrySet(new TreeSet<Map.Entry<String, Object>>());
	}

	public Set<String> keys() {
		return keySet();
	}
	
	public Set<Map.Entry<String, Object>> sortedEntries() {
		return entrySet(new TreeSet<Map.Entry<String, Object>>());
	}
	
	/**
	 * Null values stay null. Each IData becomes an ISMap, and each IData[] becomes an ISMap[] of
	 * the same length, converted recursively. Any other value goes into the new map as the same
	 * object.
	 */
	public ISMap toDeepMap() {
		ISMap map = new ISMap();
		
		for (Map.Entry<String, Object> colEntry : entrySet()) {
			String key = colEntry.getKey();
			Object val = colEntry.getValue();
			
			if (val == null) { 
				map.put(key, null);
				continue;
			}
			
			if (val instanceof IData[]) {
				IData[] ary = (IData[]) val;
				ISMap[] mapAry = new ISMap[ary.length];
				for (int idx = 0; idx < ary.length; idx++) {
					ISMap submap = new ISMap(ary[idx]);
					mapAry[idx] = submap.toDeepMap();
				}
				map.put(key, mapAry);
				continue;
			}
			
			if (val instanceof IData) {
				ISMap submap = new ISMap((IData) val);
				ISMap deepMap = submap.toDeepMap();
				map.put(key, deepMap);
				continue;
			}
			
			map.put(key, val);
		}
		
		return map;
	}
	
	/**
	 * Works like toDeepMap, but the result is a TreeMap sorted by key, and nested arrays become
	 * lists of maps; for example, an IData[] of two records yields a List of two TreeMaps.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new TreeMap<String, Object>();
		
		for (Map.Entry<String, Object> colEntry : entrySet()) {
			String key = colEntry.getKey();
			Object val = colEntry.getValue();

			if (val == null) {
				map.put(key, null);
				continue;
			}

			if (val instanceof IData[]) {
				IData[] ary = (IData[]) val;
				List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
				for (int idx = 0; idx < ary.length; idx++) {
					ISMap submap = new ISMap(ary[idx]);
					mapList.add(submap.toMap());
				}
				map.put(key, mapList);
				continue;
			}

			if (val instanceof IData) {
				ISMap submap = new ISMap((IData) val);
				Map<String, Object> mp = submap.toMap();
				map.put(key, mp);
				continue;
			}

			map.put(key, val);
		}

		return map;
	}
	
    public Object fetch(Object key) {
        checkForKey(key);
        return get(key);
    }

    public Boolean fetchAsBoolean(Object key) {
        return getAsBoolean(checkForKey(key));
    }

    public IData fetchAsIData(Object key) {
        return getAsIData(checkForKey(key));
    }

    public IData[] fetchAsIDataArray(Object key) {
        return getAsIDataArray(checkForKey(key));
    }

    public Integer fetchAsInteger(Object key) {
        return getAsInteger(checkForKey(key));
    }

    public Long fetchAsLong(Object key) {
        return getAsLong(checkForKey(key));
    }

    public String fetchAsString(Object key) {
        return getAsString(checkForKey(key));
    }

    public String fetchAsNonEmptyString(Object key) {
         return getAsNonEmptyString(checkForKey(key));
    }

    public String[] fetchAsStringArray(Object key) {
         return getAsStringArray(checkForKey(key));
    }	
    
    /**
     * Returns the key unchanged when it is present; otherwise returns whatever raiseError returns,
     * which the fetch methods then use in place of the key, so a subclass whose raiseError returns
     * instead of throwing changes what they look up.
     */
    protected Object checkForKey(Object key) {
        if (containsKey(key)) {
            return key;
        } else {
            return raiseError(key);
        }
    }
    
    /**
     * Raise an error, by default a {@link RuntimeException}
     *
     * @param key    The key that returned a non-entry.
     * @return   A value, or <code>null</code>
     */
    public Object raiseError(Object key) {
        // The message includes the key's string form, for example: no entry found for key: 'id'.
        throw new RuntimeException("no entry found for key: '" + key + "'");
    }

    public void destroy() {
        // Do not destroy this object
    }
    
}
