/*
 * Base class for named health checks that plug into Spring Boot's actuator through
 * AbstractHealthIndicator. Each check keeps an enabled flag and string-valued properties, which
 * subclasses check in validateProperty and read in doHealthCheck. getAsIData and setFromIData turn
 * that state into an IData document and back, using SagHealthIndicatorProperty for each property.
 * Equality and hashing use only the name.
 */
package com.zallador.is.health;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

public abstract class SagHealthIndicator extends AbstractHealthIndicator {

	public static final String STATUS_KEY = "status";
	public static final String EXCEPTION_KEY = "exception";

	/**
	 * toString returns the text passed to the constructor, so DOWN prints "DOWN".
	 */
	public enum STATUS {
		UP("UP"), DOWN("DOWN");

		String eValue = null;

		public String toString() {
			return eValue;
		}

		STATUS(String eValue) {
			this.eValue = eValue;
		}
	}

	/**
	 * Stays false for the no-argument constructor until enable or setFromIData turns it on.
	 */
	private boolean enabled = false;
	protected String indicatorName;
	/**
	 * A HashMap keeps no order, so serialized properties come out in no fixed order.
	 */
	private Map<String, SagHealthIndicatorProperty> properties = new HashMap<String, SagHealthIndicatorProperty>();

	public SagHealthIndicator() {
		super();
	}

	public SagHealthIndicator(String name) {
		super();
		this.indicatorName = name;
		this.enable();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void disable() {
		this.enabled = false;
	}

	public void enable() {
		this.enabled = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SagHealthIndicator))
			return false;
		SagHealthIndicator other = (SagHealthIndicator) obj;
		if (other.getName().equals(this.getName()))
			return true;
		return false;
	}

	/**
	 * Hashes only the name so that it agrees with equals; a null name hashes to 0.
	 */
	@Override
	public int hashCode() {
		return this.getName() == null ? 0 : this.getName().hashCode();
	}

	public IData getAsIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		// The class name is written out, but setFromIData does not read it back.
		cursor.insertAfter("classname", this.getClass().getName());
		cursor.insertAfter("name", this.indicatorName);
		cursor.insertAfter("enabled", Boolean.toString(this.enabled));

		Set<String> keys = properties.keySet();
		IData prop = cursor.insertDataAfter("properties");
		IDataCursor cur = prop.getCursor();

		for (String k : keys) {
			SagHealthIndicatorProperty p = properties.get(k);
			IData pdata = p.getAsIData();
			cur.insertAfter(k, pdata);
		}
		cur.destroy();
		
		// Stored as the string "true" or "false"; for example, two properties give "true".
		int cnt = properties.size();
		cursor.insertAfter("hasProperties", cnt > 0 ? "true" : "false");

		cursor.destroy();

		return data;
	}

	public void setFromIData(IData data) {
		IDataCursor cursor = data.getCursor();

		// Get enable/disable state
		if (cursor.first("enabled")) {
			// new Boolean(String) is true only for "true" in any letter case, so "yes" reads as
			// false; a missing key also leaves the indicator disabled.
			this.enabled = new Boolean((String) cursor.getValue());
		} else {
			this.enabled = false;
		}

		// Get the Health Indicator name
		if (cursor.first("name")) {
			this.indicatorName = (String) cursor.getValue();
		}

		// Get the properties
		if (cursor.first("properties")) {
			IData prop = (IData) cursor.getValue();
			IDataCursor cur = prop.getCursor();

			while (cur.next()) {
				String key = cur.getKey();
				Object obj = cur.getValue();
				SagHealthIndicatorProperty prty = null;
				if (obj instanceof IData) {
					prty = new SagHealthIndicatorProperty();
					prty.setFromIData((IData) obj);

					this.properties.put(key, prty);
				}
			}
			cur.destroy();
		}
		cursor.destroy();
	}

	public String getName() {
		return this.indicatorName;
	}

	public void setName(String name) {
		this.indicatorName = name;
	}

	public String getProperty(String key) {
		if (this.properties.containsKey(key)) {
			return this.properties.get(key).getValue();
		}
		return null;
	}

	public void setProperty(String key, String value) {
		setProperty(key, value, key);
	}

	/**
	 * A null key or value is ignored. For an existing key only the value changes, and the earlier
	 * display name is kept.
	 */
	public void setProperty(String key, String value, String displayName) {
		if (key == null || value == null)
			return;
		SagHealthIndicatorProperty property = this.properties.get(key);
		if (property != null) {
			property.setValue(value);
		} else {
			this.properties.put(key, new SagHealthIndicatorProperty(value, displayName));
		}
	}

	/**
	 * Returns the map itself, so a caller's changes alter this indicator.
	 */
	public Map<String, SagHealthIndicatorProperty> getProperties() {
		return this.properties;
	}

	protected void removeProperty(String key) {
		this.properties.remove(key);
	}

	/**
	 * Stores under EXCEPTION_KEY the class names of t and of each nested cause, then t's message.
	 * A RuntimeException "boom" caused by an IOException gives "java.lang.RuntimeException:
	 * java.io.IOException: boom".
	 */
	protected void reportException(Map<String, Object> map, Throwable t) {
		StringBuilder sb = new StringBuilder(); 
		sb.append(t.getClass().getName());
		Throwable nested = t.getCause();
		while (nested != null) {
			sb.append(": ").append(nested.getClass().getName());
			nested = nested.getCause();
		}
		sb.append(": ").append(t.getLocalizedMessage());
		map.put(SagHealthIndicator.EXCEPTION_KEY, sb.toString());
	}

	protected boolean validatePercentPropertyValue(String propValue) throws SagHealthIndicatorException {
		// Only one- or two-character strings that parse to a positive integer pass: "5" and "99"
		// pass, while "0", "-5" and "100" fail.
		if (propValue == null || propValue.length() == 0 || propValue.length() >= 3)
			return false;
		int pct = -1;
		try {
			pct = new Integer(propValue);
		} catch (Exception e) {
			return false;
		}
		if (pct <= 0)
			return false;

		return true;
	}

	/**
	 * Same check without the length limit, so "250" passes.
	 */
	protected boolean validateIntegerPropertyValue(String propValue) throws SagHealthIndicatorException {
		if (propValue == null || propValue.length() == 0 )
			return false;
		int val = -1;
		try {
			val = new Integer(propValue);
		} catch (Exception e) {
			return false;
		}
		if (val <= 0)
			return false;

		return true;
	}

	public abstract boolean validateProperty(String key, String value) throws SagHealthIndicatorException;

	public abstract void doHealthCheck(Health.Builder bldr) throws SagHealthIndicatorException;

}
