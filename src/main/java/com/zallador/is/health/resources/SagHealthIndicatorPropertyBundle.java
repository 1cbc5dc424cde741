/*
 * Display texts for indicator properties, which SagHealthIndicatorHelper.getDisplayName looks up
 * by key and shows instead of the raw key.
 */
package com.zallador.is.health.resources;

import java.util.ListResourceBundle;

public class SagHealthIndicatorPropertyBundle extends ListResourceBundle {

	public static final String HEALTH_INDICATOR_THRESHOLD_PROPERTY = "threshold";
	public static final String DISPLAY_DISKSPACE_THRESHOLD = "diskspaceThreshold";
	public static final String DISPLAY_SERVICE_THREADPOOL_THRESHOLD = "serviceThreadThreshold";
	public static final String DISPLAY_MEMORY_THRESHOLD = "memoryThreshold";
	public static final String DISPLAY_SESSION_THRESHOLD = "sessionsThreshold";
	public static final String DISPLAY_CLUSTER_NODES_THRESHOLD = "clusterNodesThreshold";

	/**
	 * "threshold" maps to itself. Each display key maps to a description: most of them are
	 * percentages, while "clusterNodesThreshold" is a count of hosts.
	 */
	static final Object[][] contents = { { HEALTH_INDICATOR_THRESHOLD_PROPERTY, HEALTH_INDICATOR_THRESHOLD_PROPERTY },
			{ DISPLAY_DISKSPACE_THRESHOLD, "Free disk space threshold (as percentage of maximum available disk space)" },
			{ DISPLAY_SERVICE_THREADPOOL_THRESHOLD, "Available threads threshold (as percentage of maximum server threads)" },
			{ DISPLAY_MEMORY_THRESHOLD, "Free memory threshold (as percentage of maximum memory)" },
			{ DISPLAY_SESSION_THRESHOLD, "Used licenses threshold (as percentage of total licensed sessions)" },
			{ DISPLAY_CLUSTER_NODES_THRESHOLD, "Number of cluster hosts" } };

	public SagHealthIndicatorPropertyBundle() {

	}

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
