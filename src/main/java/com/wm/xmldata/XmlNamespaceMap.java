/*
 * Keeps a one-to-one table from namespace prefixes to namespace URIs. put and putAll refuse empty
 * entries and any prefix or URI already present, so a URI can be looked up back to its prefix.
 * getKey invents a prefix such as ns1 for an undeclared URI, while getDecalredKey only reports
 * existing ones. createFromPairs reads the space-separated prefix URI form that getAsPairs writes,
 * so the two round-trip when no token contains a space.
 */
package com.wm.xmldata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A Map that is tailored to the XML Namespace Declarations issues.
 * Provides convenience methods for working with transient namespace prefixes.
 *
 */
public class XmlNamespaceMap extends HashMap<String,String> {
    private static final long serialVersionUID = 1L;
    /**
     * Base for generated prefixes. count is appended to it and only grows, so prefixes freed by
     * removeValue are not reused.
     */
    String prefix = "ns"; 
    int count = 0;
    
    public XmlNamespaceMap( String prefixBase) {
        this.prefix = prefixBase;
    }
    public XmlNamespaceMap() {
        this.prefix = "ns";
    }
    
    // Returns the prefix bound to the namespace, assigning a new one if none exists.
    public String getKey( String value ) {
        // Returns the first entry whose URI matches. If none matches, the URI is declared under a
        // fresh prefix through putValue.
        Iterator<Entry<String, String>> i = this.entrySet().iterator();
        while (i.hasNext() ) {
            Entry<String,String> e = i.next();
            String z = e.getValue();
            String k = e.getKey();
            if ( z.equals(value)) return k;
        }
        
        return putValue( value);
    }
    
    /** Return only declared mappings */
    public String getDecalredKey( String value ) {
        Iterator<Entry<String, String>> i = this.entrySet().iterator();
        while (i.hasNext() ) {
            Entry<String,String> e = i.next();
            String z = e.getValue();
            String k = e.getKey();
            if ( z.equals(value)) return k;
        }
        // Unlike getKey, an undeclared URI yields null and leaves the map unchanged.
        return null;
     }

    
    @Override
    public String put( String key, String value) {
        // A prefix can be bound only once, so rebinding throws instead of replacing as HashMap
        // would. As a result, super.put always returns null here.
        if (key == null || key.isEmpty() || containsKey(key)) {
            throw new IllegalArgumentException("" + key);
        }
        // URIs must be unique too, which keeps the reverse lookups unambiguous.
        if (value == null || value.isEmpty() || containsValue( value ) ) {
            throw new IllegalArgumentException("" + value);
        }
        return super.put(key,value);
    }
    
    @Override
    public void putAll( Map<? extends String,? extends String> map ) {
        // All URIs and then all prefixes are checked before anything is copied, so a clash throws
        // with this map unchanged.
        if (! (map instanceof XmlNamespaceMap) ) {
            throw new IllegalArgumentException(map.toString());
        }
        
        XmlNamespaceMap xmap = (XmlNamespaceMap) map;
        for ( String s : xmap.values() ) {
            if (containsValue(s)) {
                throw new IllegalArgumentException(s);
            }
        }
        for (String s : xmap.keySet() ) {
            if (containsKey(s)) {
                throw new IllegalArgumentException(s);
            }
        }
        
        super.putAll(map);
    }
    
    /** Assign a unique key.
     * If the namespace is null, empty or already present,
     * an IllegalArgumentException is thrown.
     */
    public String putValue( String namespace ) {
        if (namespace == null || namespace.isEmpty() || containsValue( namespace ) ) {
            throw new IllegalArgumentException("" + namespace);
        }
        String key;
        // With prefix ns and count 0 the first try is ns1. If ns1 was already declared, the loop
        // goes on to ns2.
        do {
           key = prefix + (++count);
        } while( get(key) != null);
        
        put(key, namespace);
        return key;
    }
    
    public String removeValue( String value) {
        Iterator<Entry<String, String>> i = this.entrySet().iterator();
        while (i.hasNext() ) {
            Entry<String,String> e = i.next();
            String z = e.getValue();
            String k = e.getKey();
            if ( z.equals(value)) {
                i.remove();
                return k;
            }
        }
        return null;
    }
    
    /** Build a map from an alternating list of prefixes and namespaces. */
    public static XmlNamespaceMap createFromList(String[] list) {
        if (list == null || list.length == 0) {
            return new XmlNamespaceMap();
        }
        if ((list.length % 2) != 0) {
            throw new IllegalArgumentException();
        }
        XmlNamespaceMap map = new XmlNamespaceMap();
        for (int k = 0; k < list.length; k+=2 ) {
            map.put( list[k], list[k+1]);
            
        }
        return map;
    }
    
    public static XmlNamespaceMap createFromPairs(String s) {
        if ( s == null || s.trim().isEmpty()) {
            return new XmlNamespaceMap();
        }
        
        // Splits on single spaces, so "a urn:x b urn:y" gives {a=urn:x, b=urn:y}. A double space
        // yields an empty token, which put rejects.
        String[] dclList = s.split(" ");
        if ((dclList.length % 2) != 0) {
            throw new IllegalArgumentException();
        }
        XmlNamespaceMap map = new XmlNamespaceMap();
        for (int k = 0; k < dclList.length; k+=2 ) {
            map.put( dclList[k], dclList[k+1]);
            
        }
        return map;
    }
    
    public String getAsPairs() {
        String w = "";
        Iterator<Entry<String, String>> i = this.entrySet().iterator();
        boolean notFirst = false;
        
        while (i.hasNext() ) {
            Entry<String,String> e = i.next();
            String z = e.getValue();
            String k = e.getKey();
            if (notFirst) w+= " ";
            else notFirst = true;
            // Entries come out in HashMap iteration order, not insertion order.
            w += k + " " + z;
        }
        return w;
    }
    
    public String getAsDeclaration() {
        String w = getAsPairs();
        if (! w.isEmpty()) {
            // For example, {a urn:x}. An empty map gives the empty string without braces.
            w = "{" + w + "}";
        }
        return w;
    }
}
