package com.wm.util.tx;

import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Values;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Where the guaranteed-delivery job manager keeps its jobs. A store is owned by one server
 * instance, named by its host and port (watt.server.port) and by an id that is new on every
 * run, so that in a cluster the locks a store takes can be traced to the instance that took them.
 */
public abstract class TXJobStore {

	/** This instance's lock entry: "ownerId" (host:port) and "ownerInstance" (id of this run). */
	protected final Values ownerId;
	/** An id that differs on every run of the server. */
	protected final String ownerInstance;

	protected TXJobStore() {
		ownerInstance = UUID.randomUUID().toString();
		ownerId = new Values();
		ownerId.put("ownerId", getOwner());
		ownerId.put("ownerInstance", ownerInstance);
	}

	/**
	 * Host and port of this server instance, such as "host1:5555".
	 */
	public String getOwner() {
		String host;
		try {
			InetAddress local = Config.getLocalHost();
			host = local != null ? local.getHostName() : "localhost";
		} catch (UnknownHostException e) {
			host = "localhost";
		}
		return host + ":" + Config.getProperty("5555", "watt.server.port");
	}

	/** Names the store, such as a directory or context name. */
	public abstract void init(String path);

	/** Opens the store and returns its jobs by transaction id. */
	public abstract Hashtable loadJobs() throws TXJobException;

	/** Closes the store and wakes the threads waiting on its jobs. */
	public abstract void shutdown();

	public abstract boolean jobExists(String tid) throws TXJobException;

	/** True when the job is known to have left the store. */
	public abstract boolean jobGone(String tid);

	/** Returns the job without locking it. */
	public abstract Object viewJob(String tid);

	/** Takes the job's lock if it is free (returning null), else returns the job. */
	public abstract Object getJobNoWait(String tid) throws TXJobException;

	/** Drops locks of server instances no longer in the cluster. */
	public abstract void purgeStaleLocks(Values clusterHosts);

	public abstract Object getJob(String tid) throws TXJobException;

	/** Returns the job when it is not locked by another instance. */
	public abstract Object getJobIfMine(String tid) throws TXJobException;

	public abstract void releaseJob(String tid) throws TXJobException;

	/** Waits until the job is notified; the caller holds the job's monitor. */
	public abstract void doWait(TXJob job) throws TXJobException;

	/** Wakes a thread waiting on the job; the caller holds the job's monitor. */
	public abstract void doNotify(TXJob job) throws TXJobException;

	/** Adds a job; returns false when a job with that id is there already. */
	public abstract boolean addJob(String tid, TXJob job) throws TXJobException;

	public abstract IData getJobData(TXJob job) throws TXJobException;

	public abstract boolean jobHasData(TXJob job) throws TXJobException;

	public abstract void updateJob(TXJob job) throws TXJobException;

	public abstract void updateJob(TXJob job, boolean retainLock, boolean bReverseupdateallowed) throws TXJobException;

	public abstract void removeJob(String tid) throws TXJobException;

	/** The transaction ids of the jobs in the store. */
	public abstract Enumeration jobKeys();

	/** Takes the lock for a sweep over expired jobs; returns whether this instance holds it. */
	public abstract boolean startSweep() throws TXJobException;

	public abstract void endSweep() throws TXJobException;

	/** Removes job data that no longer belongs to a job. */
	public abstract void cleanup();
}
