package com.wm.lang.schema;

/**
 * A schema component that can print itself as indented text for debugging.
 */
public interface WmFormattable
{
	/**
	 * Same as toFormattedString(0).
	 */
	public String toFormattedString();

	/**
	 * Formats this component, indented by offset times WmTag.formatWidth spaces.
	 */
	public String toFormattedString(int offset);
}
