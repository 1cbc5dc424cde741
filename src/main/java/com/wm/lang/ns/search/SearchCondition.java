package com.wm.lang.ns.search;

import com.wm.lang.ns.NSNode;

/**
 * The search condition contains the search string and the type of search that
 * indicates where the search text needs to take place.
 *
 */
public class SearchCondition {

    private static SearchStringType DEFAULT_SEARCHSTRING_TYPE = SearchStringType.BOTH;
	// Enum to define the search type
	public static enum SearchStringType {
		NODE, FIELD, BOTH;

		/**
		 * Case-insensitive match on the enum name; null or unknown input gives null.
		 */
		public static SearchStringType getType(String typeName) {
			SearchStringType returnType = null;
			if (typeName == null) {
				return null;
			}
			for (SearchStringType type : SearchStringType.values()) {
				if (type.toString().equalsIgnoreCase(typeName)) {
					returnType = type;
					break;
				}
			}
			return returnType;
		}
	}

	private String searchString;
	private String originalPath;
	// The source node
	private NSNode sourceNode;
	// Indicates which part of the search performs the search
	private SearchStringType searchStringType = DEFAULT_SEARCHSTRING_TYPE;
	
	// Signature type of input or output doc 
	private int signatureType;

	public SearchCondition(String searchString) {
		this.searchString = searchString;
	}

	public SearchCondition(String searchString, SearchStringType searchStringType, NSNode sourceNode) {
		this(searchString);
		// A null type falls back to BOTH rather than being stored.
		this.searchStringType = searchStringType == null ? DEFAULT_SEARCHSTRING_TYPE : searchStringType;
		this.sourceNode = sourceNode;
		
	}
	
	public String getOriginalPath() {
		return originalPath;
	}

	public SearchCondition setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
		return this;
	}

	public void setSignatureType(int type){
		signatureType = type;
	}
	
	public int getSignatureType() {
		return signatureType;
	}
	
	// allow search string to be dynamic
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSearchString() {
		return searchString;
	}

	public SearchStringType getSearchStringType() {
		return searchStringType;
	}

	public NSNode getSourceNode() {
		return sourceNode;
	}
}
