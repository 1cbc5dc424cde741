package com.wm.lang.ns.rsd;

/**
 * Parameter collection formats, each mapped to the delimiter it joins values with.
 */
public enum CollectionFormat {
	/**
	 * csv : comma separated values foo,bar
	 */

	csv(","),

	/**
	 * ssv : space separated values foo bar
	 */
	ssv(" "),

	/**
	 * tsv : tab separated values foo\tbar
	 */

	tsv("\t"),

	/**
	 * pipes : pipe separated values foo|bar
	 */

	pipes("|"),

	/**
	 * multi : corresponds to multiple parameter instances instead of multiple
	 * values for a single instance foo=bar&foo=baz.
	 */

	multi("&");

	private String value;

	CollectionFormat(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Looks up by delimiter, not by constant name: "|" gives pipes, while "pipes" or null gives
	 * null.
	 */
	public static CollectionFormat getSourceType(String value) {
		for (CollectionFormat eachValue : CollectionFormat.values()) {
			if (eachValue.getValue().equals(value)) {
				return eachValue;
			}
		}

		return null;

	}
}
