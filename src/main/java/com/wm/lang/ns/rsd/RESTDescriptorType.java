package com.wm.lang.ns.rsd;

/**
 * This enum holds the different types of Resource Advanced descriptors.
 *
 */
public enum RESTDescriptorType {

	/**
	 * Order matters if ordinal values are stored or compared.
	 */
	LEGACY_RAD, RESTV2_RAD, SWAGGER_RAD, OPEN_API_RAD;
}
