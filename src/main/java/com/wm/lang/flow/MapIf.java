/*
 * Contract for objects initialized from two records, checked for validity and searched by regular
 * expression into a collection.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.search.Item;

import java.util.Collection;

public interface MapIf {
	public void init(NSRecord nsRecord, NSRecord newNSRecord) ;
	public boolean isValid();
	public void regexSearchCurrent(String regex, Collection<Item> collection);
}
