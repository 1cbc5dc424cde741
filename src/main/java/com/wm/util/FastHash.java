/*
 * A chained hash table mapping keys to values, with each bucket a linked list of FastHashEntry
 * nodes in an array that stays at its initial length. MemData keys hash by identity, and other
 * keys by hashCode. All key and value matching goes through the overridable equals helper. Put
 * does not resize the table: threshold and loadFactor are stored but not read by any method here,
 * so chains lengthen as count rises.
 */
package com.wm.util;

import com.wm.util.data.MemData;

import java.util.Enumeration;

public class FastHash implements Cloneable {
    transient FastHashEntry table[];
    transient int count;
    int threshold;
    float loadFactor;
    

    /**
     * Threshold is truncated to int, e.g. the default 101 * 0.75 = 75.75 gives 75.
     */
    public FastHash(int initialCapacity, float loadFactor) {
	if (initialCapacity <= 0 || loadFactor <= 0.0)
	    throw new IllegalArgumentException();
	this.loadFactor = loadFactor;
	table = new FastHashEntry[initialCapacity];
	threshold = (int)(initialCapacity * loadFactor);
    }

    public FastHash(int initialCapacity) {
	this(initialCapacity, 0.75f);
    }
    
    public FastHash() {
	this(101, 0.75f);
    }
    
    /**
     * Builds a set-like table with one bucket per element, load factor 1 and null values;
     * duplicate elements collapse to one entry. A null or empty array yields a zero-length table,
     * so later lookups or puts divide by zero.
     */
    public FastHash(Object[] o) {
    	int len1 = (o != null) ? o.length : 0;
    	loadFactor = 1.0f;
        table = new FastHashEntry[len1];
        threshold = len1;
        if (o != null) {
        	for (int i = 0; i < o.length; i++) {        		
        		put(o[i], null);
        	}
        }
    }
    
    public int size() {
	return count;
    }
    
    
    public boolean isEmpty() {
	return count == 0;
    }
    
    
    public Enumeration keys() {
	return new FastHashEnumerator(table, true);
    }


    public Enumeration elements() {
	return new FastHashEnumerator(table, false);
    }
    

    /**
     * Scans every bucket, skipping entries whose value is null, so it costs time in proportion to
     * capacity plus count.
     */
    public boolean contains(Object value) {
	if(value == null)
	    {
		throw new NullPointerException();
	    }
      FastHashEntry tab[] = table;
	for (int i = tab.length ; i-- > 0 ;) {
	    for (FastHashEntry e = tab[i] ; e != null ; e = e.next) {
		if (e.value != null && equals(e.value, value))
		    return true;
	    }
	}
	return false;
    }

    
    public boolean containsKey(Object key) {
      FastHashEntry tab[] = table;
	int hash;
	// MemData keys hash by identity, but a match still also needs equals to return true.
	if (key instanceof MemData) {
		hash = System.identityHashCode(key);
	} else {
		hash = key.hashCode();
	}
	// Masking the sign bit keeps the index non-negative even when hashCode is negative.
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && equals(e.key, key)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Matches on a caller-supplied hash plus key.toString() equal to name, and returns the stored
     * key object rather than its value. The hash must equal the one put computed for that key, or
     * the wrong bucket is searched.
     */
    public Object findEntry(String name, int hash) {
      FastHashEntry tab[] = table;
	int index =  ( hash  & 0x7FFFFFFF)  % tab.length;
	for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
      if ((e.hash == hash) && equals(e.key.toString(), name)) {
        return e.key;
      }
    }
    return null;  
  }
  

    
  public Object get(Object key) {
      FastHashEntry tab[] = table;
	int hash;
	if (key instanceof MemData) {
		hash = System.identityHashCode(key);
	} else {
		hash = key.hashCode();
	}
	int index = (hash & 0x7FFFFFFF)  % tab.length;
	for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && equals(e.key, key)) {
		return e.value;
	    }
	}
	return null;
    }

    
    public Object put(Object key, Object value) {
	// Makes sure the key is not already in the hashtable.
      FastHashEntry tab[] = table;
	int hash;
	if (key instanceof MemData) {
		hash = System.identityHashCode(key);
	} else {
		hash = key.hashCode();
	}
	int index = (hash & 0x7FFFFFFF)  % tab.length;
	for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
	    // An existing key keeps its node: only the value is replaced, the old value is returned
	    // and count does not change.
	    if ((e.hash == hash) && equals(e.key, key)) {
		Object old = e.value;
		e.value = value;
		return old;
	    }
	}
	// Creates the new entry.
	FastHashEntry e = new FastHashEntry(hash, key, value, tab[index]);
	tab[index] = e;
  	count++;
	return null;
    }


    public Object remove(Object key) {
      FastHashEntry tab[] = table;
	int hash;
	if (key instanceof MemData) {
		hash = System.identityHashCode(key);
	} else {
		hash = key.hashCode();
	}
	int index = (hash & 0x7FFFFFFF) % tab.length;
  	  FastHashEntry e = tab[index];
      FastHashEntry prev = null;
	for ( ; e != null ; e = e.next) {
	    if ((e.hash == hash) && equals(e.key, key)) {
		// The head node is unlinked by moving the bucket pointer, and any other node by relinking
		// its predecessor.
		if (prev != null)
		    prev.next = e.next;
		else
		    tab[index] = e.next;

		count--;
		return e.value;
	    }
          prev = e;
	}
	return null;
    }


    public void clear() {
      FastHashEntry tab[] = table;
	for (int index=tab.length; --index >= 0; )
	    tab[index] = null;
	count = 0;
    }
    

    public Object clone() {
   	try { 
       FastHash t = (FastHash)super.clone();
		// The copy gets its own bucket array, and each non-empty bucket's head is cloned through
		// FastHashEntry.clone.
		t.table = new FastHashEntry[table.length];
		for (int i = table.length ; i-- > 0 ; ) {
            t.table[i] = (table[i] != null) ? (FastHashEntry)table[i].clone() : null;			
		} 
			return t;
   	    }
            
	catch(CloneNotSupportedException e) 
	    { 
		throw new InternalError();
	    }
    }
    
    /**
     * rhs is always the stored key or value, so it must not be null.
     */
    protected boolean equals(Object rhs, Object lhs)
    {
    	return rhs.equals(lhs);
    }
    
    public String toString() {
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration  e = elements();
        Object o1 = null;
        Object o2 = null;

        buf.append("{");
        // Keys and elements are read in step, so both enumerations must visit entries in the same
        // order.
        for (int i = 0; i <= max; i++) {
            o1 = k.nextElement();
            o2 = e.nextElement();
            buf.append((o1 != null) ? o1.toString() : "null");
            buf.append('=');
            buf.append((o2 != null) ? o2.toString() : "null");
            if (i < max)
                buf.append(", ");
        }
        buf.append("}");
        return buf.toString();
    }
    
}
