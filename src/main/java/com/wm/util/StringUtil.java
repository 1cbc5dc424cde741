package com.wm.util;

/**
 * Utility class for operating on strings.
 */
public class StringUtil
{
	/**
	 * Returns a new string that is composed of the more than one strings passed in
	 * 
	 * @return java.lang.String  a string that is the resultant concatenated string 
	 *
	 */
	public static String concat(String... more) {
		StringBuilder buffer = new StringBuilder();
		// A null array or null items are skipped; with no input the result is "" rather than null.
		if(more!=null){
			for(String item : more) {
				if(item!=null){
					buffer.append(item);
				}
			}
		}
		return buffer.toString();
	}
}
