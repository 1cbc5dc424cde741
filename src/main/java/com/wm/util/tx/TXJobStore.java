package com.wm.util.tx;

import com.wm.util.Config;
import com.wm.util.Values;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * Base of the stores where the guaranteed-delivery job manager keeps its jobs. A store is owned
 * by one server instance, named by its host and port (watt.server.port) and by an id that is new on every
 * run, so that in a cluster the locks a store takes can be traced to the instance that took them.
 */
public abstract class TXJobStore {

	/** This instance's lock entry: "ownerId" (host:port) and "ownerInstance" (id of this run). */
	protected final Values ownerId;
	/** An id that differs on every run of the server. */
	protected final String ownerInstance;

	protected TXJobStore() {
		// A new random id per store, so locks left by an earlier run can be told apart from this
		// run's on the same host and port.
		ownerInstance = UUID.randomUUID().toString();
		ownerId = new Values();
		// getOwner runs from this constructor, so an override runs before the subclass's own
		// fields are set.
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
			// A null local address also falls back to "localhost".
			host = local != null ? local.getHostName() : "localhost";
		} catch (UnknownHostException e) {
			host = "localhost";
		}
		// The default comes first: an unset port gives "host1:5555".
		return host + ":" + Config.getProperty("5555", "watt.server.port");
	}
}
