package com.wm.util.coder;

public class ObjectCacheFactory {

	/**
	 * Creates and returns object cache implementation for IDataCoder and
	 * IDataJSONCoder
	 * @return - {@link IDataCoderHash} if server is in legacy mode, else
	 *         {@link ObjectCacheHashMap}
	 */
	public static ObjectCache create() {
		// The legacy implementation is chosen only when this property parses as "true", ignoring
		// case. Any other value or an absent property gives ObjectCacheHashMap.
		String prop = System.getProperty("watt.server.idatacoder.legacy", "false");
		boolean useOldImpl = Boolean.valueOf(prop);
		return useOldImpl ? new IDataCoderHash() : new ObjectCacheHashMap();
	}

}
