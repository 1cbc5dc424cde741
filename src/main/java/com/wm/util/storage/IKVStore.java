package com.wm.util.storage;

import com.wm.util.Values;

/**
 * A persistent store of Values entries, each kept under a key within a context (a named group
 * of entries, such as the jobs of one job store).
 */
public interface IKVStore {

	/** Returns the entry, or null when the context has none under the key. */
	public Values get(String context, String key) throws Exception;

	/** Stores the entry, replacing any earlier one under the key. */
	public void put(String context, String key, Values value) throws Exception;

	/**
	 * Returns true when the context has an entry under the key.
	 */
	public boolean contains(String context, String key) throws Exception;

	/** Removes the entry; returns false when there was none. */
	public boolean remove(String context, String key) throws Exception;

	/** Returns every entry of the context, keyed by entry key. */
	public Values getAll(String context) throws Exception;
}
