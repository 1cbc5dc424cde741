/*
 * Static slot through which the shared health indicator manager is set and fetched.
 */
package com.zallador.is.health;

/**
 * Holds the IS Health Indicator Manager instance.
 */
public class SagHealthIndicatorManagerHolder {

	/**
	 * Null until setSagHealthIndicatorManager runs.
	 */
	private static ISagHealthIndicatorManager instance = null;

	public static ISagHealthIndicatorManager getSagHealthIndicatorManager() {
		return SagHealthIndicatorManagerHolder.instance;
	}

	public static void setSagHealthIndicatorManager(ISagHealthIndicatorManager hiMgr) {
		SagHealthIndicatorManagerHolder.instance = hiMgr;
	}

}
