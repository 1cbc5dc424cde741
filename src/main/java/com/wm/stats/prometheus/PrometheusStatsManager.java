package com.wm.stats.prometheus;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class manages the registration of various providers of prometheus metrics
 * within the application services lifecycle.
 * 
 * This is implemented as a singleton instance so that the methods to register,
 * unregister and fetch data are the same.
 *
 */
public class PrometheusStatsManager {
	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static PrometheusStatsManager instance;
	private static final String HOST_LABEL = "host";

	/**
	 * Provider map keeping track of the various providers for prometheus metrics
	 */
	private final Map<String, PrometheusStatsProvider> providerMap = new HashMap<String, PrometheusStatsProvider>();

	public final static String PRODUCT_NAME_IS_PROVIDER = "IS";	

	
	
	/**
	 * Default constructor
	 */
	private PrometheusStatsManager() {

	}

	/**
	 * Initialization method for singleton instance
	 */
	private static void init() {
		instance = new PrometheusStatsManager();
	}

	/**
	 * 
	 * @return the singleton instance
	 */
	public static PrometheusStatsManager getInstance() {
		// Creation is not synchronized.
		if (instance == null) {
			init();
		}

		return instance;
	}

	/**
	 * Register a provider of prometheus stats. This method must be called to
	 * register the provider so that various entities can fetch the stats provided
	 * by them using the only registration key, the product name.
	 * 
	 * @param provider
	 * 
	 * @throws RuntimeException
	 *             Throws excpetion. Must be handled by the caller.
	 * @return The provider being registered
	 */
	public PrometheusStatsProvider registerProvider(PrometheusStatsProvider provider) {
		if (provider == null) {
			throw new RuntimeException("" + "Unable to register prometheus metrics provider {null}.");
		}

		if (provider.getProductName() == null || provider.getProductName().isEmpty()) {
			throw new RuntimeException("Unable to register prometheus metrics provider. "
					+ "Field {productName} is empty or null.");
		}

		String productName = provider.getProductName();

		// A second provider with an already registered product name is rejected instead of
		// replacing the first.
		if (this.providerMap.get(productName) != null) {
			throw new RuntimeException("Unable to register prometheus metrics provider. " + "Provider of product {"
					+ productName + "} already registered.");
		}

		this.providerMap.put(provider.getProductName(), provider);

		return provider;
	}

	/**
	 * Unregister a provider via the provider object
	 * 
	 * @param provider
	 * @return
	 * @throws RuntimeException
	 */
	public PrometheusStatsProvider unregisterProvider(PrometheusStatsProvider provider) {
		if (provider == null) {
			throw new RuntimeException("" + "Unable to register prometheus metrics provider {null}.");
		}

		if (provider.getProductName() == null || provider.getProductName().isEmpty()) {
			throw new RuntimeException("Unable to unregister prometheus metrics provider. "
					+ "Field {productName} is empty or null.");
		}

		String productName = provider.getProductName();

		if (this.providerMap.get(productName) == null) {
			throw new RuntimeException("Unable to register prometheus metrics provider. " + "Provider of product {"
					+ productName + "} does not exist.");
		}

		// The "IS" provider is never removed. Returning null makes
		// PrometheusStatsProvider.unregisterProvider report false.
		if (productName.equals(PrometheusStatsManager.PRODUCT_NAME_IS_PROVIDER)){
			return null;
		} else {
			this.providerMap.remove(productName);
			return provider;			
		}
	}

	/**
	 * Unregister a provider via the product name
	 * 
	 * @param productName
	 * @return
	 * @throws RuntimeException
	 */
	public PrometheusStatsProvider unregisterProvider(String productName) {

		// A null productName throws here, from the map lookup or from equals below.
		PrometheusStatsProvider provider = this.providerMap.get(productName);

		if (provider == null) {
			throw new RuntimeException("Unable to register prometheus metrics provider. " + "Provider of product {"
					+ productName + "} does not exist.");
		}

		if (productName.equals(PrometheusStatsManager.PRODUCT_NAME_IS_PROVIDER)){
			return null;
		} else {
			this.providerMap.remove(productName);
			return provider;			
		}		
	}

	/**
	 * Retrieves a list of prometheus metrics data from all of the registered
	 * providers
	 * 
	 * @return prometheusDataList
	 * @throws RuntimeException
	 */
	public List<PrometheusStats> getPrometheusMetrics() {
		List<PrometheusStats> listOfStats = new ArrayList<PrometheusStats>();

		// If any single provider fails, for example because its package name is missing, the
		// exception ends the whole collection.
		for (String key : this.providerMap.keySet()) {
			List<PrometheusStats> stats = getPrometheusMetrics(key);

			listOfStats.addAll(stats);
		}

		return listOfStats;
	}

	public List<PrometheusStats> getPrometheusMetrics(String productName) {
		PrometheusStatsProvider provider = this.providerMap.get(productName);

		if (provider == null) {
			throw new RuntimeException(
					"Unable to find prometheus metrics provider from product: {" + productName + "}.");
		}

		String packageName = provider.getPackageName();
		// Only the package name is checked; getPackageName defaults to the product name.
		if (packageName == null || packageName.isEmpty()) {
			throw new RuntimeException("Prometheus metrics provider for product { " + productName
					+ "} exists but a packagename for it has not been set.");
		}

		List<PrometheusStats> stats = provider.getPrometheusStats();

		// The host label is added to the provider's own objects, so stats a provider reuses keep
		// the label. Adding it again overwrites the same key.
		for (PrometheusStats stat : stats) {
			addHostLabel(stat);
		}

		// Returns a copy, so callers can change the list without touching the provider's.
		return new ArrayList<PrometheusStats>(stats);

	}

	public List<PrometheusStats> getPrometheusMetrics(String[] productNames) {
		List<PrometheusStats> listOfStats = new ArrayList<PrometheusStats>();

		for (String productName : productNames) {
			listOfStats.addAll(getPrometheusMetrics(productName));
		}

		return listOfStats;
	}
	
	/**
	 * Each product gets its own collection, named after the product and keyed by stat name.
	 */
	public List<PrometheusStatsCollection> getPrometheusMetricsAsCollection(String[] productNames) {
		List<PrometheusStatsCollection> listOfStatsCollections = new ArrayList<PrometheusStatsCollection>();

		for (String productName : productNames) {
			listOfStatsCollections.add(new PrometheusStatsCollection(productName, getPrometheusMetrics(productName)));
		}

		return listOfStatsCollections;
	}
	

	public List<PrometheusStatsProvider> getAllProviders() {
		return new ArrayList<PrometheusStatsProvider>(this.providerMap.values());
	}

	/**
	 * Returns the live key set. Removing through it unregisters providers, even "IS".
	 */
	public Set<String> getProviderKeySet() {
		return this.providerMap.keySet();
	}

	public PrometheusStatsProvider getProvider(String key) {
		return this.providerMap.get(key);
	}

	/**
	 * The host name is looked up once per stat. If the lookup fails, the label falls back to
	 * "localhost".
	 */
	private void addHostLabel(PrometheusStats stats) {
		String host;
		try {
			InetAddress add = InetAddress.getLocalHost();
			host = add.getHostName();
		} catch (Throwable e) {
			host = "localhost";
		}
		stats.addLabels(HOST_LABEL, host);
	}

}
