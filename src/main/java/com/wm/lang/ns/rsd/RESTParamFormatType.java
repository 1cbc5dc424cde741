package com.wm.lang.ns.rsd;

/**
 * Possible formats of the various input parameters
 *
 */
public enum RESTParamFormatType {
	/**
	 * Constant names differ from the wire format strings, such as floatFormat.
	 */
	int32,
	int64,
	floatFormat,
	doubleFormat,
	byteFormat,
	binary,
	dateFormat,
	dateTime,
	password
}
