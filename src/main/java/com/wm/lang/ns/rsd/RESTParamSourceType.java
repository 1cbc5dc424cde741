/*
 * Lists where a REST parameter can come from, each with its text value; getSourceType maps that
 * text back to a constant.
 */
package com.wm.lang.ns.rsd;

/**
 * Possible sources of the Rest Parameter
 *
 */
public enum RESTParamSourceType {

	QUERY("query"), HEADER("header"), BODY("body"), PATH("path"), FORMDATA(
			"formData"), COOKIE("cookie");

	private String value;

	private RESTParamSourceType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive: "formData" gives FORMDATA, while "formdata" or null
	 * gives null.
	 */
	public static RESTParamSourceType getSourceType(String value) {
		RESTParamSourceType[] values = RESTParamSourceType.values();
		for (RESTParamSourceType eachValue : values) {
			if (eachValue.getValue().equals(value)) {
				return eachValue;
			}
		}

		return null;
	}
}
