package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Circuit breaker settings for one service; identity and hashing use only the service name.
 */
public class CircuitBreakerConfig implements IDataPortable, ValuesCodable{
	
	public static final int CIRCUIT_BREAKER_OPEN_ACTION_EXCEPTION = 1;
	public static final int CIRCUIT_BREAKER_OPEN_ACTION_INVOKE_SERVICE = 2; 
	
	public static final int CIRCUIT_BREAKER_FAILURE_EVENT_EXCEPTION = 1;
	public static final int CIRCUIT_BREAKER_FAILURE_EVENT_TIMEOUT = 2;
	public static final int CIRCUIT_BREAKER_FAILURE_EVENT_BOTH = 3;
	
	/**
	 * These keys are public and non-final, so reassigning one changes both what getAsData writes
	 * and what setFromData reads.
	 */
	public static String SERVICE_NAME = "serviceName";
    public static String ENABLED = "enabled";
    public static String FAILURE_EVENT = "failureEvent";
    public static String TIMEOUT_PERIOD = "timeoutPeriod";
    public static String FAILURE_THRESHOLD = "failureThreshold";
    public static String FAILURE_PERIOD = "failurePeriod";
    public static String OPEN_ACTION = "openAction";
    public static String SERVICE_TO_INVOKE = "serviceToInvoke";
    public static String RESET_PERIOD = "resetPeriod";
    public static String CANCEL_THREAD_ON_TIMEOUT = "cancelThreadOnTimeout";
	
	
	/*
	 * Indicates whether the circuit breaker is enabled
	 */
	private boolean enabled = false;
	
	/*
	 * The action indicating the event that causes the circuit breaker to fail
	 */
	private int failureEvent = CIRCUIT_BREAKER_FAILURE_EVENT_EXCEPTION;
	
	/*
	 * The maximum amount of time a service is allowed to run in seconds
	 */
	private long timeoutPeriod = 60L;
	
	/*
	 * The number of failures within a set amount of time at which the circuit breaker becomes open
	 */
	private int failureThreshold = 5;
	
	/*
	 * The amount of time in seconds for which the failure threshold applies
	 */
	private long failurePeriod = 60L;
	
	/*
	 * The action when the circuit breaker is open (use when assigning flow service)
	 */
	private int openAction = CIRCUIT_BREAKER_OPEN_ACTION_EXCEPTION;
	
	/*
	 * The service to be invoked when the circuit breaker activates (use when assigning flow service)
	 */
	private String serviceToInvoke = null;
	
	/*
	 * The amount of time to wait before attempting to close an open circuit breaker, use when assigning flow service
	 */
	private long resetPeriod = 300L;
	
	/*
	 * The name of the service to which this circuit breaker is assigned
	 */
	private String serviceName = null;
	
	private boolean cancelThreadOnTimeout = false;
	
	/**
	 * serviceName is not a parameter; it stays null until setServiceName, and hashCode or equals
	 * throw until then.
	 */
	public CircuitBreakerConfig(boolean isEnabled,
								int failureEvent,
								long timeout,
								int failureThreshold,
								long failurePeriod,
								int openAction,
								String serviceToInvoke,
								long resetPeriod,
								boolean cancelThreadOnTimeout){
		this.failureEvent = failureEvent;
		this.timeoutPeriod = timeout;
		this.failureThreshold = failureThreshold;
		this.failurePeriod = failurePeriod;
		this.openAction = openAction;
		this.serviceToInvoke = serviceToInvoke;
		this.resetPeriod = resetPeriod;
		// Timeout, failure and reset periods are in seconds according to the field comments; the
		// defaults are 60, 60 and 300.
		setEnabled(isEnabled);
		setCancelThreadOnTimeout(cancelThreadOnTimeout);
	}
	
	public CircuitBreakerConfig(){}
	
	
	
	/**
	 * @return the name of the service to which this circuit breaker is assigned
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param service the service the circuit breaker is to be assigned to
	 */
	public void setServiceName(String service) {
		this.serviceName = service;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getFailureEvent() {
		return failureEvent;
	}

	public void setFailureEvent(int failureEvent) {
		this.failureEvent = failureEvent;
	}

	public long getTimeoutPeriod() {
		return timeoutPeriod;
	}

	public void setTimeoutPeriod(long timeoutPeriod) {
		this.timeoutPeriod = timeoutPeriod;
	}

	public int getFailureThreshold() {
		return failureThreshold;
	}

	public void setFailureThreshold(int failureThreshold) {
		this.failureThreshold = failureThreshold;
	}

	public long getFailurePeriod() {
		return failurePeriod;
	}

	public void setFailurePeriod(long failurePeriod) {
		this.failurePeriod = failurePeriod;
	}

	public int getOpenAction() {
		return openAction;
	}

	public void setOpenAction(int openAction) {
		this.openAction = openAction;
	}

	public String getServiceToInvoke() {
		return serviceToInvoke;
	}

	public void setServiceToInvoke(String serviceToInvoke) {
		this.serviceToInvoke = serviceToInvoke;
	}

	public long getResetPeriod() {
		return resetPeriod;
	}

	public void setResetPeriod(long resetPeriod) {
		this.resetPeriod = resetPeriod;
	}
	
	@Override
	public void setValues(Values values) {
		// A null Values throws here, whereas setFromData itself ignores null data.
		setFromData(values.getIData());
	}

	@Override
	public Values getValues() {
		return Values.use(getAsData());
	}

	/**
	 * Numbers and booleans are written as strings, which is the form setFromData expects to parse;
	 * serviceName is not written.
	 */
	@Override
	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
	
		dc.insertAfter( ENABLED, Boolean.toString(isEnabled()));
		dc.insertAfter( FAILURE_EVENT, Integer.toString(getFailureEvent()));
		dc.insertAfter( TIMEOUT_PERIOD, Long.toString(getTimeoutPeriod()));
		dc.insertAfter( FAILURE_THRESHOLD, Integer.toString(getFailureThreshold()));
		dc.insertAfter( FAILURE_PERIOD, Long.toString(getFailurePeriod()));
		dc.insertAfter( OPEN_ACTION, Integer.toString(getOpenAction()));
		// Stored as null when no service to invoke is set.
		dc.insertAfter( SERVICE_TO_INVOKE, getServiceToInvoke());
		dc.insertAfter( RESET_PERIOD, Long.toString(getResetPeriod()));
		dc.insertAfter( CANCEL_THREAD_ON_TIMEOUT, Boolean.toString(isCancelThreadOnTimeout()));
		dc.destroy();
		
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if(data==null)return;
		
		IDataCursor dc = data.getCursor();
		
		// Uses next(key), which searches forward from the cursor position, so the keys must appear
		// in the same order getAsData writes them; a key placed earlier than the previous one
		// found is skipped.
		if(dc.next(ENABLED)) {
    	  setEnabled( Boolean.parseBoolean((String) dc.getValue()) );
      }
		if(dc.next(FAILURE_EVENT)) {
    	  // Non-numeric text throws NumberFormatException; the fields set before that stay
    	  // changed.
    	  setFailureEvent( Integer.parseInt( (String) dc.getValue()) );
      }
		if(dc.next(TIMEOUT_PERIOD)) {
    	  setTimeoutPeriod( Long.parseLong( (String) dc.getValue()) );
      }
		if(dc.next(FAILURE_THRESHOLD)) {
    	  setFailureThreshold( Integer.parseInt((String) dc.getValue()) );
      }
		if(dc.next(FAILURE_PERIOD)) {
    	setFailurePeriod( Long.parseLong( (String) dc.getValue()) );
      }
		if(dc.next(OPEN_ACTION)) {
    	  setOpenAction( Integer.parseInt((String) dc.getValue()) );
      }
		if(dc.next(SERVICE_TO_INVOKE)) {
    	  setServiceToInvoke( (String) dc.getValue() );
      }
		if(dc.next(RESET_PERIOD)) {
    	  setResetPeriod( Long.parseLong( (String) dc.getValue()) );
      }
		if(dc.next(CANCEL_THREAD_ON_TIMEOUT)) {
    	  setCancelThreadOnTimeout( Boolean.parseBoolean((String) dc.getValue()) );
      }
	}

	/**
	 * Throws NullPointerException when serviceName is unset.
	 */
	@Override
	public int hashCode() {
		return getServiceName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof CircuitBreakerConfig) {
			CircuitBreakerConfig comp = (CircuitBreakerConfig)obj;
			return comp.getServiceName().equals(this.getServiceName());
		} else {
			return false;
		}
	}
	
	public boolean isOpenActionException() {
		return getOpenAction() == CIRCUIT_BREAKER_OPEN_ACTION_EXCEPTION;
	}
	
	public boolean isOpenActionInvokeService() {
		return getOpenAction() == CIRCUIT_BREAKER_OPEN_ACTION_INVOKE_SERVICE;
	}
	
	/**
	 * BOTH counts as both the exception and the timeout case; any other value matches neither.
	 */
	public boolean isFailureEventException() {
		return (getFailureEvent() == CIRCUIT_BREAKER_FAILURE_EVENT_BOTH) ||
				(getFailureEvent() == CIRCUIT_BREAKER_FAILURE_EVENT_EXCEPTION);
	}
	
	public boolean isFailureEventTimeout() {
		return (getFailureEvent() == CIRCUIT_BREAKER_FAILURE_EVENT_BOTH) ||
				(getFailureEvent() == CIRCUIT_BREAKER_FAILURE_EVENT_TIMEOUT);
	}

	public boolean isCancelThreadOnTimeout() {
		return cancelThreadOnTimeout;
	}

	public void setCancelThreadOnTimeout(boolean cancelThreadOnTimeout) {
		this.cancelThreadOnTimeout = cancelThreadOnTimeout;
	}

	

}
