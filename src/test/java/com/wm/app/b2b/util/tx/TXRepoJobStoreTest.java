package com.wm.app.b2b.util.tx;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.tx.TXJob;
import com.wm.util.tx.TXJobException;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K12 guaranteed-delivery job store. */
class TXRepoJobStoreTest {

	/**
	 * Jobs are stored under this fresh temporary directory, so no run sees another's jobs.
	 */
	@BeforeAll
	static void storageDir() throws Exception {
		Config.setProperty("watt.server.storage.dir", Files.createTempDirectory("jobs").toString());
	}

	/**
	 * Clear cluster mode after each test, since test order is not fixed and a leftover value would
	 * make the next store cluster-aware.
	 */
	@AfterEach
	void single() {
		Config.setProperty("watt.server.cluster.aware", null);
	}

	/**
	 * Builds a job whose data record holds order=42, so the test can see where the data ends up.
	 */
	private static TXJob job(String tid) {
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "order", "42");
		TXJob job = new TXJob();
		job.setValue("tid", tid);
		job.setValue("data", in);
		return job;
	}

	@Test
	void localJobsKeepTheirDataInTheStore() throws Exception {
		TXRepoJobStore store = new TXRepoJobStore();
		store.init("a/b/local");
		assertTrue(store.loadJobs().isEmpty());
		TXJob job = job("t1");
		assertTrue(store.addJob("t1", job));
		assertFalse(store.addJob("t1", job));
		// Adding strips the data from the job, and getJobData reads it back from the store.
		assertNull(job.getData());
		assertEquals("42", IDataUtil.getString(store.getJobData(job).getCursor(), "order"));
		assertSame(job, store.getJobNoWait("t1"));
		assertEquals(Collections.singletonList("t1"), Collections.list(store.jobKeys()));

		store.removeJob("t1");
		assertTrue(store.jobGone("t1"));
		// After removal the stored data is gone, so reading it throws rather than returning null.
		assertThrows(TXJobException.class, () -> store.getJobData(job));
	}

	@Test
	void clusterJobsLocksAndSweepsLiveInTheStore() throws Exception {
		Config.setProperty("watt.server.cluster.aware", "true");
		TXRepoJobStore store = new TXRepoJobStore();
		// Both stores in this test use the name "shared", so the second one sees the first one's
		// job and lock.
		store.init("shared");
		store.loadJobs();
		store.addJob("t2", job("t2"));
		// the first caller takes the lock, later callers get the job
		assertNull(store.getJobNoWait("t2"));
		assertEquals("t2", ((TXJob) store.getJobNoWait("t2")).getTid());
		assertTrue(store.startSweep());
		store.endSweep();
		// A second endSweep without a running sweep throws.
		assertThrows(TXJobException.class, store::endSweep);

		// a restarted server reads the job back and drops the lock of its earlier run,
		// so it can take the lock itself
		TXRepoJobStore other = new TXRepoJobStore();
		other.init("shared");
		assertEquals("t2", ((TXJob) other.loadJobs().get("t2")).getTid());
		assertNotNull(other.getJobNoWait("t2"));
		// Until the stale lock is purged, getJobNoWait returns the job. After the purge, this
		// store takes the lock itself and gets null.
		other.purgeStaleLocks(new Values());
		assertNull(other.getJobNoWait("t2"));
		other.removeJob("t2");
		assertFalse(other.jobExists("t2"));
	}

	@Test
	void aStoreThatCannotBeReadFailsTheLoad() throws Exception {
		Config.setProperty("watt.server.cluster.aware", "true");
		// The store named "broken" reads from WMGDbroken. A file there that does not hold a stored
		// job must fail the whole load, not be skipped.
		File dir = new File(Config.getProperty(null, "watt.server.storage.dir"), "WMGDbroken");
		assertTrue(dir.mkdirs());
		Files.write(new File(dir, "Kt3.kv").toPath(), "not a stored job".getBytes());
		TXRepoJobStore store = new TXRepoJobStore();
		store.init("broken");
		assertThrows(TXJobException.class, store::loadJobs);
	}
}
