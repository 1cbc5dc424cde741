package com.wm.util.storage;

import com.wm.util.Config;

import java.io.File;

/**
 * Creates the key/value stores of the server. Every store keeps its entries as files under the
 * directory named by watt.server.storage.dir (default "repository" in the working directory),
 * so all stores created here share the same entries.
 */
public class KVStoreFactory {

	private KVStoreFactory() {
	}

	public static IKVStore create() {
		// Each call makes a new store object. All of them read and write the same files under the
		// one shared lock of FileKVStore.
		return new FileKVStore(new File(Config.getProperty("repository", "watt.server.storage.dir")));
	}
}
