package com.zallador.util;

import com.zallador.is.util.DataConverter;
import com.zallador.lang.ObjectExt;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An object that allows mapping, as per {@code AbstractMap}, to an IData.
 *
 * Set and get operations create or get respective types directly on the IData's
 * IDataCursor. There should be no need to extract and repackage the data, while
 * still retaining type. This implementation extends {@code java.util.AbstractMap}.
 * A few more methods were added to further support retrieving values typed.
 * 
 */
public class IDataMap extends AbstractMap<String,Object> {
    private final IDataCursor cursor;
    private final IData data;

    /**
     * Creates an IDataMap from an existing IData
     * @param data an IData to mimic
     */
    public IDataMap(IData data) {
        // A null IData is replaced by an empty one, so data and cursor are never null.
        this.data = (data==null) ? IDataFactory.create() : data;
        // One cursor serves every operation on this map, so concurrent use needs outside
        // synchronization.
        cursor = this.data.getCursor();
    }

    /**
     * Creates an empty IData
     */
    public IDataMap() {
        // Delegates so an empty map still wraps a real IData.
        this(IDataFactory.create());
    }

    /**
     * Creates an IData from two-dimensioned arrays
     * @param data key-value pairs. For example: {{key, value},{key2, value2}, ...}
     */
    public IDataMap(Object[][] data) {
        this(IDataFactory.create(data));
    }

    /**
     * Create an IDataMap from another {@code Map}
     * @param other another {@code Map}
     */
    public IDataMap(Map<? extends String, ? extends Object> other) {
        this();
        // Goes through put(), so IDataMap values are stored as their wrapped IData.
        putAll(other);
    }

    /**
     * Create an IDataMap with one key-value pair
     * @param key the first key
     * @param value the first value
     */
    public IDataMap(String key, Object value) {
        this();
        // Keys are stored in argument order; a repeated key replaces the earlier value instead of
        // adding a second one.
        store(key, value);
    }

    /**
     * Create an IDataMap with two key-value pairs
     * @param firstKey the first key
     * @param firstValue the first value
     * @param secondKey the second key
     * @param secondValue the second value
     */
    public IDataMap(String firstKey, Object firstValue, String secondKey, Object secondValue) {
        this();
        store(firstKey, firstValue);
        store(secondKey, secondValue);
    }

    /**
     * Create an IDataMap with three key-value pairs
     * @param firstKey the first key
     * @param firstValue the first value
     * @param secondKey the second key
     * @param secondValue the second value
     * @param thirdKey the third key
     * @param thirdValue the third value
     */
    public IDataMap(String firstKey, Object firstValue, String secondKey, Object secondValue, String thirdKey, Object thirdValue) {
        this();
        store(firstKey, firstValue);
        store(secondKey, secondValue);
        store(thirdKey, thirdValue);
    }

    /**
     * Get wrapped IData
     * @return the wrapped IData
     */
    public IData getIData() { return data; }

    /**
     * Gets the cursor on the IData.
     * @return the cursor on the IData, positioned at home.
     */
    protected IDataCursor getCursor() {
        IDataCursor dc = cursor;
        // Every operation starts from home, so no position carries over from an earlier call.
        dc.home();
        return dc;
    }

    @Override
    /**
     * Gets the Object value for the key. The type of the value is returned as a standard Java Object.
     */
    public Object get(Object key) {
        IDataCursor dc = getCursor();
        dc.home();
        // Only the first entry with this key is found; later duplicates in the IData are hidden. A
        // non-String key throws ClassCastException.
        dc.first((String)key);
        // If the key is absent the cursor stays at home and the returned value comes from that
        // position.
        return dc.getValue();
    }

    /**
     * Gets a Boolean value. If the requested key does not exists in the IData
     * or if the type of the value is not Boolean, {@code false} is returned by default.
     * @param key the name of the pipeline variable
     * @return the value of the variable or {@code false} if not present.
     */
    public Boolean getAsBoolean(Object key) {
        // Unlike the other typed getters, the default here is false, not null.
        return getAsBoolean(key, false);
    }

    /**
     * Gets a Boolean value. If the requested key does not exists in the IData
     * or if the type of the value is not Boolean, the provided default value is returned
     * @param key the name of the pipeline variable
     * @param defVal the default value to return (can be {@code null})
     * @return the value of the variable or default if not present.
     */
    public Boolean getAsBoolean(Object key, Boolean defVal) {
        return DataConverter.getAsBoolean(get(key), defVal);
    }

    /**
     * Gets an IData value, {@code null} if the requested key does not exist in the IData or if
     * the type of the value is not IData.
     * Only get the IData when you know there's an IData internally, otherwise use {@code getNested(Object...)}
     *
     * @param key the key of the pipeline value
     * @return the IData or {@code null}
     * @see com.zallador.util.IDataMap#getNested(java.lang.Object[]) 
     */
    public IData getAsIData(Object key) { return getAsIData(key, null); }

    /**
     * Gets an IData value, a default value if the requested key does not exist in the IData or if
     * the type of the value is not IData.
     * Only get the IData when you know there's an IData internally, otherwise use {@code getNested(Object...)}
     *
     * @param key the key of the pipeline value
     * @param defVal the default value to return (can be {@code null})
     * @return the IData or default value
     * @see com.zallador.util.IDataMap#getNested(java.lang.Object[]) 
     */
    public IData getAsIData(Object key, IData defVal) {
        return DataConverter.getAsIData(get(key), defVal);
    }

    /**
     * Gets an IData[] value, {@code null} if the requested key does not exist in the IData or if
     * the type of the value is not IData[].
     * Only get the IData when you know there's an IData internally, otherwise use {@code getNested(Object...)}
     *
     * @param key the key of the pipeline value
     * @return the IData[] or {@code null}
     * @see com.zallador.util.IDataMap#getNested(java.lang.Object[]) 
     */
    public IData[] getAsIDataArray(Object key) { return getAsIDataArray(key, null); }

    /**
     * Gets an IData[] value, a default value if the requested key does not exist in the IData or if
     * the type of the value is not IData[].
     * Only get the IData when you know there's an IData internally, otherwise use {@code getNested(Object...)}
     *
     * @param key the key of the pipeline value
     * @param defVal the default value to return (can be {@code null})
     * @return the IData[] or the default value
     * @see com.zallador.util.IDataMap#getNested(java.lang.Object[]) 
     */
    public IData[] getAsIDataArray(Object key, IData[] defVal) {
        return DataConverter.getAsIDataArray(get(key), defVal);
    }

    /**
     * Gets an Integer value. If the requested key does not exist in the IData or if
     * the type of the value is not Integer, returns {@code null}.
     * @param key the name of the pipeline variable
     * @return the value of the variable or {@code null}.
     */
    public Integer getAsInteger(Object key) {
        return getAsInteger(key, null);
    }

    /**
     * Gets an Integer value. If the requested key does not exist in the IData or
     * if the type of the value is not Integer, the default value is returned.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null})
     * @return the value of the variable or the default value.
     */
    public Integer getAsInteger(Object key, Integer defVal) {
        return DataConverter.getAsInteger(get(key), defVal);
    }

    /**
     * Gets a Long value, {@code null} if the requested key does not exist on the IData
     * or if the value cannot be converted to Long.
     * @param key the name of the pipeline variable
     * @return the value of the variable or {@code null}
     */
    public Long getAsLong(Object key) {
        return getAsLong(key, null);
    }

    /**
     * Gets a Long value, the default value if the requested key does not exist on the IData
     * or if the value cannot be converted to Long.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null})
     * @return the value of the variable or the default value
     */
    public Long getAsLong(Object key, Long defVal) {
        return DataConverter.getAsLong(get(key), defVal);
    }

    /**
     * Gets a BigDecimal value. If the requested key does not exist in the IData or if
     * the type of the value is not BigDecimal, the default value is returned.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null})
     * @return the value of the variable or the default value.
     */
    public BigDecimal getAsBigDecimal(Object key, BigDecimal defVal) {
        return DataConverter.getAsBigDecimal(get(key), defVal);
    }

    /**
     * Gets a BigDecimal value. If the requested key does not exist in the IData or
     * if the type of the value is not BigDecimal, {@code null} is returned.
     * @param key the name of the pipeline variable
     * @return the value of the variable or {@code null}.
     */
    public BigDecimal getAsBigDecimal(Object key) {
        return getAsBigDecimal(key, null);
    }

    /**
     * Gets a String value. This method is very lenient and returns the value of the
     * requested key as a String.
     * @param key the name of the pipeline variable
     * @return the value of the variable as a String.
     */
    public String getAsString(Object key) {
        return getAsString(key, null);
    }

    /**
     * Gets the String representation of the value. If the requested key does not
     * exist in the IData, the default value is returned.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null} or an empty String)
     * @return the value of the variable as a String
     */
    public String getAsString(Object key, String defVal) {
        return DataConverter.getAsString(get(key), defVal);
    }

    /**
     * Gets a non-empty String value. This method is very lenient and returns the value of the
     * requested key as a String.
     * @param key the name of the pipeline variable
     * @return the value of the variable as a non-empty String.
     */
    public String getAsNonEmptyString(Object key) {
        return DataConverter.getAsNonEmptyString(get(key));
    }

    /**
     * Gets a non-empty String value. This method is very lenient and returns the value of the
     * requested key as a String. If the requested key does not exists in the IData or
     * if the type of the value is not String, the default value is returned (can be null or empty).
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null} or an empty String)
     * @return the value of the variable or the default value.
     */
    public String getAsNonEmptyString(Object key, String defVal) {
        return DataConverter.getAsNonEmptyString(get(key), defVal);
    }

    /**
     * Gets a String[] value. This method is very lenient and returns the
     * value of the requested key as a String array. For instance,
     * if the object type is String, an array of one element is expected to be returned.
     * @param key the name of the pipeline variable
     * @return the value of the variable as a String[].
     */
    public String[] getAsStringArray(Object key) {
        return getAsStringArray(key, null);
    }

    /**
     * Gets a String[] value. This method is very lenient and returns the
     * value of the requested key as a String array. If the requested key does not exist in the IData
     * or if the value cannot be converted, the default value is returned (can be an empty array).
     * For instance, if the object type is String, an array of one element is expected to be returned.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null} or an empty array)
     * @return the value of the variable as a String[] or the default value.
     */
    public String[] getAsStringArray(Object key, String[] defVal) {
        return DataConverter.getAsStringArray(get(key), defVal);
    }
    
    /**
     * Gets an Integer[] value, cast in Integer, if a valid Integer.
     * If a non-valid Integer is found, we return {@code null}. For instance, if the object type
     * is Integer, an array of one element is expected to be returned.
     * @param key the name of the pipeline variable
     * @return the value of the variable as a Integer[], {@code null} if any element not an Integer
     */
    public Integer[] getAsIntegerArray(Object key) {
        return getAsIntegerArray(key, null);
    }

    /**
     * Gets an Integer[] value, cast in Integer, if a valid Integer.
     * If a non-valid Integer is found, we return the default value (can be {@code null}).
     * For instance, if the object type is Integer, an array of one element is expected to be returned.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null}).
     * @return the value of the variable as a Integer[], the default value if any element not an Integer
     */
    public Integer[] getAsIntegerArray(Object key, Integer[] defVal) {
        return DataConverter.getAsIntegerArray(get(key), defVal);
    }
    
    /**
     * Gets an Long[] value, cast in Long, if a valid Long.
     * If a non-valid Long is found, we return {@code null}. For instance,
     * if the object type is Long, an array of one element is expected to be returned.
     * @param key the name of the pipeline variable
     * @return the value of the variable as a Long[], {@code null} if any element not an Long
     */
    public Long[] getAsLongArray(Object key) {
        return getAsLongArray(key, null);
    }

    /**
     * Gets an Long[] value, cast in Long, if a valid Long.
     * If a non-valid Long is found, we return the default value (can be {@code null}).
     * For instance, if the object type is Long, an array of one element is expected to be returned.
     * @param key the name of the pipeline variable
     * @param defVal the default value (can be {@code null}).
     * @return the value of the variable as a Long[], the default value if any element not a Long
     */
    public Long[] getAsLongArray(Object key, Long[] defVal) {
        return DataConverter.getAsLongArray(get(key), defVal);
    }

    /**
     * Converts IData value, {@code null} if the requested key does not exist in the IData or if
     * the type of the value is not IData
     *
     * @param key the key of the pipeline value
     * @return the IDataMap or {@code null}
     */
    public IDataMap getAsIDataMap(Object key) { return getAsIDataMap(key, null); }

    /**
     * Converts IData value, {@code devVal} if the requested key does not exist in the IData or if
     * the type of the value is not IData.
     *
     * @param key the key of the pipeline value
     * @param devVal the default value to return (can be {@code null})
     * @return the Map or default value
     */
    public IDataMap getAsIDataMap(Object key, IDataMap devVal) {
        return DataConverter.getAsIDataMap(get(key), devVal);
    }

    /**
     * Inspects the nested IData levels and returns the nested object.
     * This is equivalent to {@code getAsIData(<key>).getAsIData(<key>) ... get(<key>); }
     * @param keys the array of keys to get through. The last element is the key of which we get the value.
     * @return the object at the nested level of the last key.
     */
    public Object getNested(Object... keys) {
        Object data = null;
        IDataMap map = this;
        // The last key names the value; all earlier keys must lead to nested IData.
        int depth = keys.length - 1;
        // With one key the loop is skipped and this is a plain get().
        for (int i=0; i<depth; i++) {
            Object nestedData = map.getAsIData(keys[i]);
            // A missing level or a non-IData value ends the lookup with null.
            if (nestedData == null) {
                map = null;
                break;
            }
            /*  A new wrapper is created at every level;
                the IData itself is not copied. */
            map = new IDataMap((IData) nestedData);
        }

        if (map != null) {
            // An empty keys array makes keys.length-1 equal -1 and throws
            // ArrayIndexOutOfBoundsException here.
            data = map.get(keys[keys.length-1]);
        }
        return data;
    }

    @Override
    public Object put(String key, Object value) {
        // Returns the previous value as the Map contract asks, or null for a new key.
        return store(key, value);
    }

    @Override
    public Object remove(Object key) {
        IDataCursor dc = getCursor();
        // next(key) from home moves to the first entry with this key, so only that one is removed.
        dc.next((String) key);
        Object val = dc.getValue();
        // If the key is absent the return value of delete() is not checked, so the call does not
        // report failure.
        dc.delete();
        return val;
    }

    @Override
    public void clear() {
        IDataCursor dc = getCursor();
        // Positions on the first entry; an empty IData makes the loop exit at once.
        dc.first();
        while(dc.delete()); //  delete() moves the cursor to the next element
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        /*  This implementation will order the keys.
            For another Set implementation,
            call the explicit method */
        return entrySet(new TreeSet<>());
    }

    /**
     * This method has exactly the same behaviour as {@link java.util.AbstractMap#entrySet() }
     * With the distinction of the implementation of entry set that is passed.
     *
     * @param set the implementation of a set that is desired. Immutable sets should be avoided,
     *        since the entries are added to it.
     * @return the given set, filled with the entries of this map.
     */
    public Set<Map.Entry<String, Object>> entrySet(Set<Map.Entry<String, Object>> set) {
        IDataCursor dc = getCursor();
        // next() from home steps through every entry, including duplicate keys, in IData order.
        while(dc.next()) {
            /*  No synchronization on the single shared cursor;
                callers must synchronize if needed. */
            set.add(new IDataMapEntry(dc.getKey(), dc.getValue()));
        }

        return set;
    }

    /**
     * An entry of an IDataMap. Setting its value writes it through
     * to the underlying IData.
     */
    public class IDataMapEntry implements Map.Entry<String,Object>, Comparable<Map.Entry<String,Object>> {
        /**
         * Held so setValue writes to the map that created the entry even after it leaves the set.
         */
        private final IDataMap idataMap;
        private final String key;
        private Object value;
        
        protected IDataMapEntry(String key, Object value) {
            this.idataMap = IDataMap.this;
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() { return key; }

        @Override
        public Object getValue() { return value; }

        /**
         * Sets the value to the entry and the data it represents.
         * @param value replaces this instance value
         * @return the previous value
         */
        @Override
        public Object setValue(Object value) {
            // The local copy and the IData both change; the returned value is read from the IData,
            // not this entry.
            this.value = value;
            return idataMap.put(key, value);
        }

        @Override
        public boolean equals(Object o) {
            // Type is checked before identity; both orders give the same result for this instance.
            if (!(o instanceof Map.Entry)) return false;
            if (o == this) return true;

            //  Unchecked cast; the generic types are erased at runtime
            Map.Entry<Object,Object> other = (Map.Entry<Object,Object>)o;
            // Key and value are compared with null-aware equality, so entries with null values
            // still match.
            return (ObjectExt.areEqual(key, other.getKey()) &&
                    ObjectExt.areEqual(getValue(), other.getValue()));
        }

        @Override
        public int hashCode() {
            Object val = getValue();
            // Uses the Map.Entry hash formula so entries mix with other Map.Entry implementations
            // in hashed sets.
            return ((key == null) ? 0 : key.hashCode()) ^
                    ((val == null) ? 0 : val.hashCode());
        }

        @Override
        public int compareTo(Map.Entry<String, Object> other) {
            /*  Ordered by key, then by value when the values
                are comparables of the same class. */
            int cmp = getKey().compareTo(other.getKey());

            if (cmp == 0) {
                Object thisVal = getValue();
                Object otherVal = other.getValue();

                if (thisVal == otherVal) {
                    cmp = 0;
                } else if (thisVal == null) {
                    // Null values sort after non-null values with the same key.
                    cmp = 1;
                } else if (otherVal == null) {
                    cmp = -1;
                } else if (thisVal.getClass().equals(otherVal.getClass()) && (thisVal instanceof Comparable) && (otherVal instanceof Comparable)) {
                    // The raw cast is guarded by the class check, so compareTo always gets an
                    // argument of its own class.
                    cmp = ((Comparable) thisVal).compareTo((Comparable) otherVal);
                } else {
                    /*  Values that cannot be compared with each other
                        are treated as unequal. */
                    cmp = 1;
                }
            }

            return cmp;
        }

        @Override
        public String toString() {
            return key + " => " + value;
        }
    }

    /**
     * The common store method for IDataMap.<br />
     * Replaces the value of an existing key, or appends the key-value
     * pair at the end of the IData if the key is not present.
     *
     * @param key
     * @param value
     * @return the previous value or {@code null} if it didn't exist or was {@code null}
     */
    private final Object store(String key, Object value) {
        // A nested IDataMap is stored as its IData so the pipeline holds IData values.
        Object val = (value instanceof IDataMap) ? ((IDataMap)value).getIData() : value;

        IDataCursor dc = getCursor();
        Object prevVal = null;
        // Only the first matching key is replaced, which keeps the key unique when it was stored
        // here.
        if (dc.first(key)) { //  We set cursor to the respective key
            prevVal = dc.getValue();
            dc.setValue(val);
        } else {
            // New keys go after the last entry so insertion order is kept.
            dc.last();
            dc.insertAfter(key, val);
        }

        return prevVal;
    }

}
