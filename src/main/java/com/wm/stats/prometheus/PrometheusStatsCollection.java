/*
 * Wraps a HashMap from stat name to PrometheusStats and exposes it in two forms. As a Map, it
 * hands each Map method to the inner map. As an IData document, it stores every stat under its
 * name. An optional collection name is fixed at construction.
 */
package com.wm.stats.prometheus;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrometheusStatsCollection implements IDataCodable, Serializable, Map<String, PrometheusStats> {

	private final String collectionName;
	private Map<String, PrometheusStats> statsCollection;

	public PrometheusStatsCollection() {
		// Both short constructors go through the List constructor with an empty list, so they
		// start with an empty HashMap.
		this(null, new ArrayList<PrometheusStats>());
	}

	public PrometheusStatsCollection(String collectionName) {
		this(collectionName, new ArrayList<PrometheusStats>());
	}

	public PrometheusStatsCollection(String collectionName, Map<String, PrometheusStats> statsCollection) {
		this.collectionName = collectionName;
		// A non-empty map is kept by reference, so the caller's later changes to it show through
		// here; a null or empty map is replaced by a fresh HashMap.
		if (statsCollection != null && !statsCollection.isEmpty()) {
			this.statsCollection = statsCollection;
		} else {
			this.statsCollection = new HashMap<String, PrometheusStats>();
		}
	}

	public PrometheusStatsCollection(String collectionName, List<PrometheusStats> statsList) {
		this.collectionName = collectionName;
		statsCollection = new HashMap<String, PrometheusStats>();

		if (statsList != null && !statsList.isEmpty()) {
			// Entries are keyed by getStatName, so of two stats with the same name only the later
			// one is kept; a null element throws NullPointerException.
			for (PrometheusStats stats : statsList) {
				statsCollection.put(stats.getStatName(), stats);
			}
		} else {
			statsCollection = new HashMap<String, PrometheusStats>();
		}
	}

	public String getCollectionName() {
		return this.collectionName;
	}

	public List<PrometheusStats> getStatsList() {
		return new ArrayList<PrometheusStats>(this.statsCollection.values());
	}

	/**
	 * Stores the given map as is, without the null or empty check that the constructors apply.
	 */
	public Map<String, PrometheusStats> setStatsCollection(Map<String, PrometheusStats> statsCollection) {
		this.statsCollection = statsCollection;
		return statsCollection;
	}

	@Override
	public void setIData(IData data) {
	}

	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		for (PrometheusStats stats : this.values()) {
			// Each entry is written under the stat's own name rather than its map key, so a stat
			// put under a different key appears under its name.
			cursor.insertAfter(stats.getStatName(), stats.getIData());
		}

		cursor.destroy();

		return data;
	}

	@Override
	public int size() {
		return this.statsCollection.size();
	}

	@Override
	public boolean isEmpty() {
		return this.statsCollection.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return this.statsCollection.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return this.statsCollection.containsValue(value);
	}

	@Override
	public PrometheusStats get(Object key) {
		return this.statsCollection.get(key);
	}

	@Override
	public PrometheusStats put(String key, PrometheusStats value) {
		this.statsCollection.put(key, value);
		// Returns the value just stored rather than any value it replaced.
		return value;
	}

	@Override
	public PrometheusStats remove(Object key) {
		PrometheusStats value = get(key);
		if (value != null) {
			this.statsCollection.remove(key);
		}
		return value;
	}

	@Override
	public void putAll(Map m) {
		this.statsCollection.putAll(m);
	}

	@Override
	public void clear() {
		this.statsCollection.clear();
	}

	@Override
	public Set<String> keySet() {
		return this.statsCollection.keySet();
	}

	@Override
	public Collection<PrometheusStats> values() {
		return this.statsCollection.values();
	}

	@Override
	public Set<java.util.Map.Entry<String, PrometheusStats>> entrySet() {
		return this.statsCollection.entrySet();
	}
}
