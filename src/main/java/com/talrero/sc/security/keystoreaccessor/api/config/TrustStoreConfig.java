package com.talrero.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration of one trust store: its name, file location, store type, the handle under which
 * its password is kept, a description and the JCA provider name. Entries whose own passwords are
 * kept in the password manager are listed by alias with their handles; key stores use this for
 * their key aliases.
 */
public class TrustStoreConfig {

	private final String name;
	private final String location;
	private final String type;
	private final String passwordHandle;
	private final String description;
	private final String providerName;
	/** alias to password handle, in the order the aliases were added */
	final Map<String, String> aliasHandles = new LinkedHashMap<String, String>();

	/**
	 * @param aliasNames aliases of password protected entries, or null
	 * @param aliasHandles password handles of those entries, index by index, or null
	 */
	public TrustStoreConfig(String name, String location, String type, String passwordHandle,
			String description, String providerName, String[] aliasNames, String[] aliasHandles) {
		this.name = name;
		this.location = location;
		this.type = type;
		this.passwordHandle = passwordHandle;
		this.description = description;
		this.providerName = providerName;
		// Aliases are kept only when both arrays are given.
		if (aliasNames != null && aliasHandles != null) {
			// Pairing stops at the shorter array; for example, 3 names and 2 handles give 2
			// aliases.
			for (int i = 0; i < aliasNames.length && i < aliasHandles.length; i++) {
				// A null name is skipped, but a null handle is kept. A repeated name takes the
				// later handle.
				if (aliasNames[i] != null)
					this.aliasHandles.put(aliasNames[i], aliasHandles[i]);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getType() {
		return type;
	}

	public String getPasswordHandle() {
		return passwordHandle;
	}

	public String getDescription() {
		return description;
	}

	public String getKeyStoreProviderName() {
		return providerName;
	}
}
