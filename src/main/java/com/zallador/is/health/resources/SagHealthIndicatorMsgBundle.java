/*
 * Message texts for health indicator errors and notices, keyed "67.<code>";
 * SagHealthIndicatorHelper.getMessage uses the prefix and a code to pick one.
 */
package com.zallador.is.health.resources;

import java.util.ListResourceBundle;

public class SagHealthIndicatorMsgBundle extends ListResourceBundle {
	/**
	 * Each constant is the code part of its key, so HEALTH_INDICATOR_NOT_FOUND (13) selects
	 * "67.13".
	 */
	public static final int HEALTH_INDICATOR_CLASS_NOT_FOUND = 1;
	public static final int HEALTH_INDICATOR_CLASS_INSTANCE_FAILED = 2;
	public static final int HEALTH_INDICATOR_CLASS_ACCESS_FAILED = 3;
	public static final int HEALTH_INDICATOR_CONFIG_SAVE_FAILED = 4;
	public static final int HEALTH_INDICATOR_CONFIG_LOAD_FAILED = 5;
	public static final int HEALTH_INDICATOR_JSON_PARSER_FAILED = 6;
	public static final int HEALTH_INDICATOR_FAILED = 7;
	public static final int HEALTH_INDICATOR_IS_NULL = 8;
	public static final int HEALTH_FEATURE_UNAVAILABLE = 9;
	public static final int HEALTH_INDICATOR_NAME_MISSING = 10;
	public static final int HEALTH_INDICATOR_PROPERTY_NAME_MISSING = 11;
	public static final int HEALTH_INDICATOR_ACTION_MISSING = 12;
	public static final int HEALTH_INDICATOR_NOT_FOUND = 13;
	public static final int HEALTH_INDICATOR_ENABLED = 14;
	public static final int HEALTH_INDICATOR_DISABLED = 15;
	public static final int HEALTH_INDICATOR_PROPERTIES_UPDATED = 16;
	public static final int HEALTH_INDICATOR_PROPERTIES_VALUE_INVALID = 17;
	
	
	/**
	 * Its key is "67.9999", whose text is just {0}, so the first argument becomes the whole
	 * message.
	 */
	public static final int DEBUG_MSG = 9999;
	
	/**
	 * Placeholders take the message arguments in order. In "67.17", {0} is the indicator name, {1}
	 * the property and {2} the rejected value, so three arguments are needed.
	 */
	static final Object[][] contents = {
            { "67.1", "Health Indicator class {0} not found, {1}." },
            { "67.2", "Health Indicator class {0} could not be instantiated. {1}." },
            { "67.3", "Health Indicator class {0} illegal access exception, {1}." },
            { "67.4", "Health Indicator save config file failed with exception, {0}." },
            { "67.5", "Health Indicator load config file failed with exception, {0}." },
            { "67.6", "Health Indicator JSON parser failed with exception, {0}." },
            { "67.7", "Health Indicator failed with exception, {0}." },
            { "67.8", "Health Indicator is NULL." },
            { "67.9", "The health check feature is not available. Encountered an exception while initializing health checking: {0}. See the error log for the full stack trace." },
            { "67.10", "Health Indicator name must be specified." },
            { "67.11", "Health Indicator property name must be specified." },
            { "67.12", "Health Indicator enable/disable action must be specified." },
            { "67.13", "Health Indicator {0} not found." },
            { "67.14", "Health Indicator {0} enabled." },
            { "67.15", "Health Indicator {0} disabled." },
            { "67.16", "Properties for Health Indicator {0} updated." },
            { "67.17", "Property {1} value of {2} invalid for Health Indicator {0}." },
            
 	        { "67." + DEBUG_MSG, "{0}" }
    };
	
	 public SagHealthIndicatorMsgBundle() {
		 
	 }

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
