package com.wm.lang.ns.rsd;

/**
 * Enum to define the various types of securities which
 * can be used while generating REST Service Descriptor.
 *
 */
public enum SecurityType {
	/**
	 * The stored string differs from the constant name, e.g. OAUTH has the value "OAUTH2".
	 */
	OAUTH("OAUTH2"),
	BASIC("BASIC");
	
	private final String name;
	
	private SecurityType(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the string value of this type.
	 * 
	 * @return
	 * 		The string value of this type.
	 */
	public String getValue() {
		return name;
	}
	
	/**
	 * Returns the SecurityType from securityType
	 * Case-sensitive
	 * 
	 * @param securityType
	 *            the actual string value of the security
	 * 
	 * @return
	 * 		The SecurityType of the arg string.
	 */
	public static SecurityType get(String securityType) {
		// Lookup goes by the stored value, so "OAUTH2" resolves to OAUTH. A string that is no stored
		// value still goes to valueOf: a constant name such as "OAUTH" resolves, anything else
		// throws IllegalArgumentException; null gives null.
		SecurityType type = null;
		if (securityType != null) {
			for (SecurityType value : values()) {
				if (value.name.equals(securityType)) {
					return value;
				}
			}
			type = SecurityType.valueOf(securityType);
		}
		return type;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
