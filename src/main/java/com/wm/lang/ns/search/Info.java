/*
 * Pairs an InfoCode with an optional message for a search item. toString joins them as
 * "code:message" and prints "null" when no message was given.
 */
package com.wm.lang.ns.search;

public class Info {

	private InfoCode code;
	private String message;

	public Info(InfoCode code) {
		this.code = code;
	}

	public Info(InfoCode code, String message) {
		this.code = code;
		this.message = message;
	}

	public InfoCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return code + ":" + message;
	}

	public enum InfoCode {
		UNLOCKED,
		LOCKED_BY_SELF,
		LOCKED_BY_OTHER_USER,
		LOCKED_BY_SYSTEM,
		REFACTORED_OK,
		NOT_REFACTORED;

		public static InfoCode getInfoCode(String infoCode) {
			InfoCode code = null;
			if (infoCode == null) {
				return null;
			}
			for (InfoCode thisCode : InfoCode.values()) {
				// Matching ignores case, so "locked_by_self" gives LOCKED_BY_SELF; an unknown name
				// gives null.
				if (thisCode.toString().equalsIgnoreCase(infoCode)) {
					code = thisCode;
					break;
				}
			}
			return code;
		}
	}
}
