package com.zallador.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DynamicVariablesHelper {

	public static final String PASSWORD_MASK = "******";

	private static final String REQUIRED_VALUE_PATTERN = "%([A-Za-z_]+)%";

	private static final int END_ESCAPE_LENGTH = 2;

	private static final int DOUBLE_DOT_SKIP = 2;

	private static final Pattern requiredValuePattern = Pattern.compile(REQUIRED_VALUE_PATTERN);

	private static final List<String> maskedPropertyKeys = List.of("password", "pwd");

	private DynamicVariablesHelper() {
	}

	/**
	 * Returns the text before the first single dot, turning each ".." into one literal dot. For
	 * example "a..b.c" gives "a.b". A single dot at the end of the key also ends the group.
	 */
	private static String getGroupKey(String key) {

		StringBuilder temp = new StringBuilder();
		char[] chars = key.toCharArray();
		int i = 0;
		while (i < chars.length) {
			char singleChar = chars[i];
			if (singleChar == '.' && i + 1 < chars.length && chars[i + 1] == '.') {
				temp.append(singleChar);
				// skipping double dot
				i += DOUBLE_DOT_SKIP;
			} else if (singleChar == '.') {
				// returning first group
				return temp.toString();
			} else {
				temp.append(singleChar);
				i++;
			}
		}
		return temp.toString();
	}

	/**
	 * Method to group properties based on properties keys
	 *
	 * @param properties the input properties
	 * @return returns the map of all grouped propeties
	 */
	public static Map<String, Properties> groupProperties(Properties properties) {

		Map<String, Properties> groupOfProperties = new HashMap<>();

		Set<String> keys = properties.stringPropertyNames();
		if (keys != null)
			for (String key : keys) {

				if (!key.contains(".")) {
					DynamicVariablesLogger.logWarning(116, key);
					continue;
				}
				String groupPrefix;
				String propertyKey;

				// checking double dot
				if (key.contains("..")) {
					// With "..", the prefix is unescaped, so its escaped length is rebuilt to find
					// where the property key starts. For example "a..b.c" gives "a.b" and "c".
					groupPrefix = getGroupKey(key);
					String tempKey = groupPrefix.replace(".", "..");
					if (tempKey.length() >= key.length()) {
						DynamicVariablesLogger.logWarning(116, key);
						continue;
					}
					propertyKey = key.substring(tempKey.length() + 1);

				}
				// single dot not allowed other than separated group division
				else {
					groupPrefix = key.substring(0, key.indexOf('.'));
					propertyKey = key.substring(key.indexOf('.') + 1);
				}

				// getting value from property
				String propertyValue = properties.getProperty(key);

				Properties groupProperties;

				// checking the group key presence to decide its a new entry or updating old
				// entry
				if (groupOfProperties.containsKey(groupPrefix)) {
					groupProperties = groupOfProperties.get(groupPrefix);
				} else {
					groupProperties = new Properties();
					groupOfProperties.put(groupPrefix, groupProperties);
				}

				// Trim key/value pair to avoid unwanted whitespace
				groupProperties.put(propertyKey.trim(), propertyValue.trim());
			}
		return groupOfProperties;
	}

	/**
	 * Method calls Dynamic variable manager with different diffrent prefixes to
	 * replace content.
	 *
	 * @param content
	 * @return
	 */
	public static String replaceDynamicVariable(String content) {
		String value = content;
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		if (manager != null && manager.containsDynamicVariable(value)) {
			value = manager.replaceDynamicVariable(value);
		}
		return value;
	}

	/**
	 * Method to get map of all dynamic variables from dyamic variable manager.
	 *
	 * @return
	 */
	public static Map<String, String> getDynamicVariables() {
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		if (null != manager)
			return manager.getDynamicVariables();
		else
			return new HashMap<>();
	}

	/**
	 * Method to check if parameter coming as string is of same type as value stored
	 * form property file.
	 *
	 * @param value
	 * @param orgValue
	 * @return
	 */
	public static Object checkDynamicVariablesType(String value, Object orgValue) {
		if (orgValue == null) {
			return value;
		}

		if (orgValue instanceof String) {
			return value;
		} else if (orgValue instanceof Integer) {
			return Integer.valueOf(value);
		} else if (orgValue instanceof Long) {
			return Long.valueOf(value);
		} else if (orgValue instanceof Double) {
			return Double.valueOf(value);
		} else if (orgValue instanceof Float) {
			return Float.valueOf(value);
		} else if (orgValue instanceof Short) {
			return Short.valueOf(value);
		} else if (orgValue instanceof Boolean) {
			return Boolean.valueOf(value);
		} else {
			return null;
		}
	}

	/**
	 * Get message using msg code and argument list
	 */
	public static String getMessage(final int msgCode, final Object[] arguments) {
		ResourceBundle bundle = DynamicVariablesLogger.getBundle();
		String message = bundle.getString(Integer.toString(msgCode));
		if (arguments != null) {
			MessageFormat mf = new MessageFormat(message);
			message = mf.format(arguments);
		}
		return message;
	}

	/**
	 * This method will traverse entire IData document to find %key% pattern and
	 * then replace with corresponding value provided in properties object.
	 * 
	 * @param templateData IData template which will be used for assetcreation
	 * @param values       Properties with values of key.
	 * @return Configured IData for asset creation
	 * @throws DynamicVariablesException
	 */
	public static IData substituteRequiredValues(IData templateData, Properties values)
			throws DynamicVariablesException {
		IDataCursor dc = templateData.getCursor();
		List<String> missingValueKeys = new ArrayList<>();
		while (dc.next()) {
			// The key is substituted first because that step replaces the current entry. The
			// cursor is then positioned on the renamed entry before its value is read.
			substituteSingleValue(dc, values, missingValueKeys, true);
			if (dc.getValue() != null) {
				if (dc.getValue() instanceof IData) {
					dc.setValue(substituteRequiredValues((IData) dc.getValue(), values));
				} else {
					substituteSingleValue(dc, values, missingValueKeys, false);
				}
			}
		}
		dc.destroy();
		if (!missingValueKeys.isEmpty()) {
			throw new DynamicVariablesException(
					getMessage(33, new Object[] { String.join(",", missingValueKeys) }));
		}
		return templateData;
	}

	/**
	 * This method will convert an IData object into XML format file.
	 * 
	 * @param data IData which contains default values for keys.
	 * @param file File object which will contain all default values.
	 * @throws DynamicVariablesException
	 */
	public static void saveXMLFile(IData data, File file) throws DynamicVariablesException {
		try {
			XMLCoder coder = new XMLCoder();
			FileOutputStream fos = new FileOutputStream(file);
			// Values.use wraps the IData for the coder. The stream is closed only on success.
			coder.encode(fos, Values.use(data));
			fos.close();
		} catch (IOException ex) {
			throw new DynamicVariablesException(ex);
		}
	}

	/**
	 * This method will take a string and substitute %key% pattern with given value.
	 * 
	 * @param text  Text to be substituted.
	 * @param token Key to be replaced.
	 * @param value Value of the key.
	 * @return String with substitued value.
	 */
	public static String substituteSingleString(String text, String token, String value) {
		Matcher matcher = requiredValuePattern.matcher(text);
		if (matcher.groupCount() > 0) {
			StringBuilder sb = new StringBuilder();
			while (matcher.find()) {
				if (token.equals(matcher.group(1))) {
					matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
				}
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
		return null;
	}

	/**
	 * This method will be used to verify if the key contains value that should be
	 * masked in template dump.
	 * 
	 * @param key Key whose value needs to be verified for masking.
	 * @return true if the value needs to be masked otherwise false.
	 */
	public static boolean isKeyMasked(String key) {
		if (key == null) {
			return false;
		}
		for (String maskedPropertyKey : maskedPropertyKeys) {
			// This is a substring match, so for example "dbPassword" and "pwdHint" are both
			// masked.
			if (key.toLowerCase(Locale.getDefault()).contains(maskedPropertyKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method will mask certain values from the template properties and return
	 * masked template properties. This method will not modify rawProperties
	 * 
	 * @param rawProperties Properties object from which we need to mask values.
	 * @return Masked properties object.
	 */
	public static Properties maskProperties(Properties rawProperties) {
		Properties maskedProperties = new Properties();
		maskedProperties.putAll(rawProperties);

		maskedProperties.keySet().stream().filter(key -> isKeyMasked((String) key)).forEach(key -> maskedProperties
				.setProperty((String) key, PASSWORD_MASK));
		return maskedProperties;
	}

	/**
	 * Missing keys are recorded and left in place, and the text is still rebuilt. When isKey is
	 * set, the entry is re-inserted under the new key rather than renamed.
	 */
	private static void substituteSingleValue(IDataCursor dc, Properties values, List<String> missingValueKeys,
			boolean isKey) {
		String value;
		if (isKey) {
			value = dc.getKey();
		} else if (dc.getValue() instanceof String) {
			value = (String) dc.getValue();
		} else {
			return;
		}
		Matcher matcher = requiredValuePattern.matcher(value);
		if (matcher.groupCount() > 0) {
			StringBuilder sb = new StringBuilder();
			while (matcher.find()) {
				if (values.getProperty(matcher.group(1)) == null) {
					missingValueKeys.add(matcher.group(1));
				} else {
					// Backslashes are doubled first and quoteReplacement then escapes them again,
					// so each "\" in the property value ends up as "\\" in the output.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(convertEscapeChars(values.getProperty(matcher.group(1)))));
				}
			}
			matcher.appendTail(sb);
			if (isKey) {
				Object val = dc.getValue();
				// Re-inserts even when nothing matched, keeping the same key and value.
				dc.insertAfter(sb.toString(), val);
				// Inserted value will become next, so we need to go previous to delete current.
				dc.previous();
				dc.delete();
			} else {
				dc.setValue(sb.toString());
			}
		}
	}

	/**
	 * Doubles every backslash. For example "a\b" gives "a\\b". split keeps trailing empty tokens,
	 * so a trailing "\" is doubled too.
	 */
	private static String convertEscapeChars(String value) {
		if (!value.contains("\\")) {
			return value;
		}
		String[] tokens = value.split("\\\\", -1);
		StringBuilder str = new StringBuilder();
		for (String s : tokens) {
			str.append(s);
			str.append("\\\\");
		}
		String val = str.toString();
		val = val.substring(0, val.length() - END_ESCAPE_LENGTH);
		return val;
	}

	/**
	 * This method will get the key for given property.
	 * 
	 * @param assetType   Folder name of the asset type eg. package, isjdbcpool,
	 *                    isport etc.
	 * @param assetName   Asset name.
	 * @param propertyKey Property key within the asset.
	 * @return Formatted property key.
	 */
	public static String formKey(String assetType, String assetName, String propertyKey) {
		String key;
		if("isport".equals(assetType) || "filepolling".equals(assetType)) {
			key = "";
		} else {
			key = assetType;
			key += ".";
		}
		// When the property key equals the asset name, the name is used once with no separator.
		if (assetName.equals(propertyKey)) {
			key += propertyKey;
		} else if ("webserviceendpoint".equals(assetType) || "isport".equals(assetType)
				|| "filepolling".equals(assetType)) {
			key += assetName + "." + propertyKey;
		} else {
			key += assetName.replace(".", "..") + "." + propertyKey;
		}
		return key;
	}
}
