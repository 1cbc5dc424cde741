package com.wm.stats.prometheus;

import java.util.List;

/**
 * 
 * Each producet must create a prometheus stat provider and register using the
 * PrometheusStatsManager.
 *
 */
public abstract class PrometheusStatsProvider {
	
	/**
	 * Returns the name of the product for which we want to fetch prometheus stats
	 *  
	 * @return
	 */
	public abstract String getProductName();
	
	/**
	 * Returns the stats as a prometheus model.
	 * 
	 * @return
	 */
	public abstract List<PrometheusStats> getPrometheusStats();
	
	/**
	 * PrometheusStatsManager API to be used to register the provider.
	 * 
	 * @return
	 */
	public boolean registerProvider() {		
		// True on success. A null or duplicate product name throws a RuntimeException instead of
		// returning false.
		return PrometheusStatsManager.getInstance().registerProvider(this) != null;		
	}

	/**
	 * PrometheusStatsManager API to be used to unregister the provider.
	 * 
	 * @return
	 */
	public boolean unregisterProvider() {
		// False only for the "IS" provider, which stays registered. An unknown product name
		// throws.
		return PrometheusStatsManager.getInstance().unregisterProvider(this) != null;
	}	
	
	/**
	 * May be overriden if the packageName is different than the productName
	 * 
	 * @return
	 */
	public String getPackageName() {
		// getPrometheusMetrics requires this to be non-empty, so the default ties that check to
		// the product name.
		return this.getProductName();
	}

}
