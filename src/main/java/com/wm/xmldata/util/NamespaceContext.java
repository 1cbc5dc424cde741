package com.wm.xmldata.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/** This is a utility object that contains all the namespace prefixes in effect for this XML document.
 * Typically, these prefixes are preferred over anything generated for the sake of ease of use.
 *
 */
public class NamespaceContext {
    StackedHashMap map = new StackedHashMap();
    
    /**
     * Every pair from the data is bound under the given scope, which pop later removes as a group.
     * Null data adds nothing.
     */
    public void push( IData pairs, int scope) {
        if (pairs == null) return;
        
        IDataCursor idc = pairs.getCursor();
        while (idc.next() ) {
            // Each value is cast to String, so a non-string value causes a ClassCastException.
            map.put( idc.getKey(), (String) idc.getValue(), scope);
        }
    }
    
    public void pop( int scope ) {
        map.pop( scope ) ;
    }
    /**
     * allowEmpty is passed on to decide whether the empty default prefix may be returned.
     */
    public String getPrefixForNS( String ns, boolean allowEmpty ) {
        return map.getKeyForValue( ns, allowEmpty );
    }
    public String getNSForPrefix( String prefix ) {
        return map.get( prefix );
    }
    
}
