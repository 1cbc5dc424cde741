/*
 * Holds the inputs and working state for one search: the path searched, the Item collection passed
 * in, the service signature and namespace, plus mutable settings (dimension reduction, signature
 * type, source node). It also keeps a list of array paths that callers add to and remove from as
 * the search proceeds.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.ArrayList;
import java.util.Collection;

public class SearchData {
	private String searchPath;
	private Collection<Item> list;
	private NSSignature svcSignature;
	private Namespace namespace;
	private boolean reduceDimension;
	private Collection<String> loopArrays;
	/**
	 * Stays -1 until setSignatureType is called.
	 */
	private int signatureType = -1;
	private NSNode sourceNode;

	public SearchData(String searchPath, Collection<Item> list, NSSignature svcSignature, Namespace namespace) {
		this.searchPath = searchPath;
		this.list = list;
		this.svcSignature = svcSignature;
		this.namespace = namespace;
		// The array-path list starts empty and is never null; removeArrayPath deletes only the
		// first equal entry.
		this.loopArrays = new ArrayList<String>();
	}

	public String getSearchPath() {
		return this.searchPath;
	}

	public void setSearchPath(String searchPath) {
		this.searchPath = searchPath;
	}

	public Collection<Item> getList() {
		return this.list;
	}

	public NSSignature getSvcSignature() {
		return this.svcSignature;
	}

	public Namespace getNamespace() {
		return this.namespace;
	}

	public boolean isReduceDimension() {
		return this.reduceDimension;
	}

	public void setReduceDimension(boolean reduceDimension) {
		this.reduceDimension = reduceDimension;
	}

	public void addArrayPath(String arrayPath) {
		this.loopArrays.add(arrayPath);
	}

	public void removeArrayPath(String arrayPath) {
		this.loopArrays.remove(arrayPath);
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller show up here.
	 */
	public Collection<String> getLoopArrays() {
		return this.loopArrays;
	}

	public int getSignatureType() {
		return this.signatureType;
	}

	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}

	public NSNode getSourceNode() {
		return this.sourceNode;
	}

	public void setSourceNode (NSNode sourceNode){
		this.sourceNode = sourceNode;
	}

}
