/*
 * Contract for searchable objects; path search returns null and createSubPath returns its input
 * unless overridden.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.Namespace;

public interface Searchable {
	SearchResult search(SearchCondition condition);

	default SearchResult searchForPath(SearchCondition condition, Namespace ns) {
		return null;
	}

	default String createSubPath(String absolutePath) {
		return absolutePath;
	}
}
