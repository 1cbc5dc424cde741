/*
 * Static lookups of property display names and localized messages, taken from the package's
 * resource bundles and prepared once when the class loads.
 */
package com.zallador.is.health;

import com.zallador.is.health.resources.SagHealthIndicatorMsgBundle;
import com.zallador.is.health.resources.SagHealthIndicatorPropertyBundle;
import com.wm.util.i18n.MessageFormatter;

import java.util.Locale;
import java.util.ResourceBundle;

public class SagHealthIndicatorHelper {

	private static ResourceBundle propertyBundle = null;
	private static String msgBundle = null;

	static {

		propertyBundle = new SagHealthIndicatorPropertyBundle();
		msgBundle = SagHealthIndicatorMsgBundle.class.getName();

	}

	/**
	 * Returns the bundle text for the key, or the key itself when that text is empty.
	 */
	public static String getDisplayName(String key) {
		String name = propertyBundle.getString(key);
		if (name != null && name.length() != 0) {
			return name;
		}
		return key;
	}

	/**
	 * Looks the bundle up for the default locale on every call; for example, code 13 selects key
	 * "67.13".
	 */
	public static String getMessage(int code, Object[] args) {
		MessageFormatter formatter = new MessageFormatter(
				ResourceBundle.getBundle(msgBundle, Locale.getDefault()));

		// 67 is the prefix of the message keys ("67.<code>")
		String message = formatter.format(67, code, args);
		return message;
	}

}
