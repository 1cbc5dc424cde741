/*
 * Holds one Prometheus metric sample, with its name, help text, type, labels, value and timestamp
 * all kept as strings. It renders that sample in two ways: toString produces a block in the
 * Prometheus text exposition format, and getIData copies the fields into an IData document.
 */
package com.wm.stats.prometheus;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrometheusStats implements IDataCodable, Serializable {
	private static final long serialVersionUID = 1L;
	private String statName;
	private String help;
	private String type;
	private Map<String, String> labels = new HashMap<String, String>();
	private String value;
	private String timestamp;

	public PrometheusStats(
			String statName,
			String value,
			String timestamp,
			String help,
			String type) {
		super();
		this.statName = statName;
		this.value = value;
		this.timestamp = timestamp;
		this.help = help;
		this.type = type;
	}
	
	public PrometheusStats(
			String statName,
			String value,
			String timestamp,
			String help
			) {
		// Defaults the metric type to gauge when none is given.
		this(statName,value, timestamp, help, "gauge");
	}
	
	
	/**
	 * @return the statName
	 */
	public String getStatName() {
		return statName;
	}

	/**
	 * @param statName
	 *            the statName to set
	 */
	public void setStatName(String statName) {
		this.statName = statName;
	}

	/**
	 * @return the help
	 */
	public String getHelp() {
		return help;
	}

	/**
	 * @param help
	 *            the help to set
	 */
	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the labels
	 */
	public Map<String, String> getAllLabels() {
		// Returns the live label map rather than a copy, so changes made through it show up in
		// later output.
		return labels;
	}

	/**
	 * @param key
	 *            the label name
	 * @param val
	 *            the label value
	 */
	public void addLabels(String key, String val) {
		// A repeated key overwrites the earlier value, since labels is a HashMap.
		this.labels.put(key, val);
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Example: name up, help h, type gauge, label host=a, value 1 and timestamp 100 give "# HELP
	 * up h", "# TYPE up gauge", "up{host="a"} 1 100" and a blank line. Labels are joined with
	 * commas in HashMap iteration order, which need not match insertion order. With no labels the
	 * line reads up{} 1 100, and null fields print as null.
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("# HELP " + this.statName + " " + this.help + "\n"
				+ "# TYPE " + this.statName + " " + this.type + "\n"
				+ this.statName + "{");

		Set<String> keys = labels.keySet();
		String comma = "";
		for (String k : keys) {
			str.append(comma + k + "=\"" + this.labels.get(k) + "\"");
			comma = ",";
		}
		str.append("} " + this.value + " " + this.timestamp + "\n" + "\n");

		return str.toString();
	}

	@Override
	public void setIData(IData ibdata) {
	}

	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		cursor.insertAfter("statName", this.statName);
		cursor.insertAfter("help", this.help);
		cursor.insertAfter("type", this.type);
		cursor.insertAfter("timestamp", this.timestamp);
		cursor.insertAfter("value", this.value);
		// The labels entry is written only when at least one label exists, so readers of the
		// document must allow it to be absent.
		if(this.labels != null && this.labels.size() > 0) {
			IDataMap dataMap = new IDataMap(this.labels);
			cursor.insertAfter("labels", dataMap.getIData());
		}
		
		cursor.destroy();

		return data;
	}

}
