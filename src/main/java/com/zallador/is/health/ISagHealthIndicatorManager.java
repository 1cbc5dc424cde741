package com.zallador.is.health;

/**
 * Contract for registering, removing and updating health indicators; the persist flag decides
 * whether the change also goes to the config file.
 */
public interface ISagHealthIndicatorManager {

	/**
	 * Register a Health Indicator.
	 * 
	 * @param hi Health Indicator to register.
	 * @param persist  Persist to config file if true, false otherwise
	 * @throws SagHealthIndicatorException
	 */
	public void registerHealthIndicator(SagHealthIndicator hi, boolean persist) throws SagHealthIndicatorException;
	
	/**
	 * UnRegister a Health Indicator.
	 * 
	 * @param hi  Health Indicator to unregister
	 * @param persist  Persist to config file if true, false otherwise
	 * @throws SagHealthIndicatorException
	 */
	public void unRegisterHealthIndicator(SagHealthIndicator hi, boolean persist) throws SagHealthIndicatorException;
	
	/**
	 * Update a Health Indicator.
	 * 
	 * @param hi
	 * @param persist
	 * @throws SagHealthIndicatorException
	 */
	public void updateHealthIndicator(SagHealthIndicator hi, boolean persist) throws SagHealthIndicatorException;
	
}
