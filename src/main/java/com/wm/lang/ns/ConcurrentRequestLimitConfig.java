/*
 * Holds one service's concurrent-request limit settings, an enabled flag and a maximum count, and
 * converts them to and from IData; the Values methods delegate to the same pair. Equality and hash
 * use the service name alone, so it must be set before either is used. The service name itself is
 * neither written to nor read from IData.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class ConcurrentRequestLimitConfig implements IDataPortable, ValuesCodable {
	
	public static final String SERVICE_NAME = "serviceName";
	public static final String MAX_CONCURRENT_REQUESTS = "maxConcurrentRequests";
	public static final String CONCURRENT_REQUEST_LIMIT_ENABLED = "concurrentRequestLimitEnabled";
	
	private String serviceName = null;

	private long maxConcurrentRequests = DEFAULT_MAX_CONCURRENT_REQUESTS;

	private boolean concurrentRequestLimitEnabled = false;
	
	/**
	 * The initializer of maxConcurrentRequests can use this constant although it is declared
	 * later, because it is a compile-time constant; it is also passed as the default in
	 * setFromData.
	 */
	public static final long DEFAULT_MAX_CONCURRENT_REQUESTS = 20;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getMaxConcurrentRequests() {
		return maxConcurrentRequests;
	}

	public void setMaxConcurrentRequests(long maxConcurrentRequests) {
		this.maxConcurrentRequests = maxConcurrentRequests;
	}

	public boolean isConcurrentRequestLimitEnabled() {
		return concurrentRequestLimitEnabled;
	}

	public void setConcurrentRequestLimitEnabled(boolean concurrentRequestLimitEnabled) {
		this.concurrentRequestLimitEnabled = concurrentRequestLimitEnabled;
	}

	@Override
	public IData getAsData() {
		IDataMap map = new IDataMap();
		map.put(MAX_CONCURRENT_REQUESTS, Long.toString(getMaxConcurrentRequests()));
		map.put(CONCURRENT_REQUEST_LIMIT_ENABLED, Boolean.toString(isConcurrentRequestLimitEnabled()));
		// Holds only the limit and the flag, both as strings, so a round trip leaves serviceName
		// as it already was on the receiving object.
		return map.getIData();
	}

	@Override
	public void setFromData(IData data) {
		if (data == null) return;
		
		IDataMap map = new IDataMap(data);
		
		// The constant is passed as the default for a missing key; the null check keeps the setter
		// from unboxing a null Long.
		Long maxRequests = map.getAsLong(MAX_CONCURRENT_REQUESTS, DEFAULT_MAX_CONCURRENT_REQUESTS);
		if (maxRequests != null) setMaxConcurrentRequests(maxRequests);
		
		Boolean enabled = map.getAsBoolean(CONCURRENT_REQUEST_LIMIT_ENABLED, false);
		if (enabled != null) setConcurrentRequestLimitEnabled(enabled);
	}

	@Override
	public void setValues(Values values) {
		setFromData(values.getIData());
	}

	@Override
	public Values getValues() {
		return Values.use(getAsData());
	}

	@Override
	public int hashCode() {
		// serviceName starts null, so this throws NullPointerException until setServiceName has
		// been called.
		return getServiceName().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ConcurrentRequestLimitConfig) {
			ConcurrentRequestLimitConfig comp = (ConcurrentRequestLimitConfig)obj;
			// Two configs with the same service name are equal even when their limits or flags
			// differ.
			return comp.getServiceName().equals(this.getServiceName());
		} else {
			return false;
		}
	}
}
