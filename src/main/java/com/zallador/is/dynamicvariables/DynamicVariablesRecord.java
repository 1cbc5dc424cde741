/*
 * Pairs an optional string value with a Properties object; the one-argument constructor leaves the
 * value null. Both fields are mutable, and the Properties is stored as given, not copied.
 */
package com.zallador.is.dynamicvariables;

import java.util.Properties;

public class DynamicVariablesRecord {

	private String recordValue;
	private Properties properties;

	public DynamicVariablesRecord(String value, Properties props) {
		recordValue = value;
		properties = props;
	}

	public DynamicVariablesRecord(Properties props) {
		this(null, props);
	}

	public String getRecordValue() {
		return recordValue;
	}

	public void setRecordValue(String recordValue) {
		this.recordValue = recordValue;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
