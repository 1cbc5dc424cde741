package com.wm.util.tx;

import com.wm.data.IData;
import com.wm.util.coder.Codable;

/**
 * A guaranteed-delivery job: a transaction id, its status and, until the job store has saved it,
 * the input data of the request. Jobs are coded with their class, so a store can write a job and
 * read it back as a job. Threads waiting for a job to finish wait on the job object itself.
 */
public class TXJob implements Codable {

	/** Names of the statuses 0 to 3: accepted and not yet run, running, finished, failed for good. */
	private static final String[] STATUS_NAMES = { "NEW", "PENDING", "DONE", "FAILED" };

	private String tid;
	/**
	 * Values 0 to 3 index STATUS_NAMES; other values still code and print as numbers.
	 */
	private int status;
	private IData data;

	/** Makes an empty job, for decoding; setValue fills it in. */
	public TXJob() {
	}

	public String getTid() {
		return tid;
	}

	public int getStatus() {
		return status;
	}

	/** A log text of the job, such as "job 3f2a: PENDING". */
	public String getStatusMsg() {
		// A status outside 0 to 3 prints as its number, such as "job 3f2a: 7".
		String name = status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : String.valueOf(status);
		return "job " + tid + ": " + name;
	}

	/** The input data, or null once the store holds it instead. */
	public IData getData() {
		return data;
	}

	/** Drops the input data from memory after the store has saved it. */
	public void resetData() {
		data = null;
	}

	public String[] getValueKeys() {
		// After resetData no "data" key is offered, so a job coded then holds only tid and status.
		return data == null ? new String[] { "tid", "status" } : new String[] { "tid", "status", "data" };
	}

	public Object getValue(String key) {
		if ("tid".equals(key))
			return tid;
		if ("status".equals(key))
			return String.valueOf(status);
		if ("data".equals(key))
			return data;
		return null;
	}

	public void setValue(String key, Object value) {
		// Unknown keys are ignored.
		if ("tid".equals(key))
			tid = (String) value;
		else if ("status".equals(key))
			status = Integer.parseInt(String.valueOf(value));
		else if ("data".equals(key))
			data = (IData) value;
	}
}
