package com.wm.app.b2b.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Config;
import com.wm.util.Values;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D20 repository key/value store. */
class RepoStorageServiceTest {

	/**
	 * Point storage at a fresh temporary directory before any service is built, so entries from
	 * earlier runs are never seen.
	 */
	@BeforeAll
	static void storageDir() throws Exception {
		Config.setProperty("watt.server.storage.dir", Files.createTempDirectory("kv").toString());
	}

	@Test
	void entriesPersistPerPath() throws Exception {
		RepoStorageService s = new RepoStorageService("pkg/a:b");
		Values v = new Values();
		v.put("x", "1");
		assertTrue(s.add("k 1", v));
		// add refuses a key that already exists, and refuses a value that is neither Values nor
		// IData.
		assertFalse(s.add("k 1", v));
		assertFalse(s.add("other", "not storable"));

		// a second service on the same path sees the entry; another path does not
		RepoStorageService again = new RepoStorageService(null, "pkg/a:b");
		assertEquals("1", ((Values) again.get("k 1")).getString("x"));
		assertFalse(new RepoStorageService("pkg/c").containsKey("k 1"));

		v.put("x", "2");
		assertTrue(again.update("k 1", v));
		assertFalse(again.update("missing", v));
		assertEquals("2", ((Values) s.get("k 1")).getString("x"));
		assertEquals(Collections.singletonList("k 1"), Collections.list(s.keys()));

		// a value that is neither Values nor IData removes the entry
		s.put("k 1", "plain");
		assertFalse(s.containsKey("k 1"));
		// delete returns false because the put above already removed the entry.
		assertFalse(s.delete("k 1"));
	}
}
