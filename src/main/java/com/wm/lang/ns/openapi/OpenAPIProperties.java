/*
 * Holds the schema keywords of one OpenAPI field and converts them to and from lists of
 * JsonPropertiesContainer entries. getCoreProperties and
 * getExtendedProperties/getExtendedPropertiesForSave flatten the non-null fields into
 * key/value/type triples. setFromIData reads such triples back out of an IData document: core
 * keywords come from the first "field_content_type" entry and extended ones from its nested
 * "extendedProperties". Defaults and enum values are stored as strings and are typed again on load
 * from the type and format fields, so those two must be loaded first. getCoreProperties must run
 * before getExtendedPropertiesForSave, because it sets the null-enum flag that the save emits.
 */
package com.wm.lang.ns.openapi;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.JSONSchemaProperties;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.JsonPropertiesContainer.Types;
import com.wm.lang.ns.openapi.models.Discriminator;
import com.wm.lang.ns.openapi.models.Example;
import com.wm.lang.ns.openapi.models.XMLProperty;
import com.wm.lang.ns.rsd.RestExternalDoc;
import com.wm.util.Strings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OpenAPIProperties implements JSONSchemaProperties {

	/**
	 * Storage keys used both when writing containers and when looking them up again in
	 * setFromIData, so a renamed value breaks reading of already saved data.
	 */
	public static final String TITLE_KEY = "title";
	public static final String DESCRIPTION_KEY = "description";
	public static final String READ_ONLY_KEY = "readOnly";
	public static final String WRITE_ONLY_KEY = "writeOnly";
	public static final String MAX_LENGTH_KEY = "maxLength";
	public static final String MIN_LENGTH_KEY = "minLength";
	public static final String PATTERN_KEY = "pattern";
	public static final String ENUM_KEY = "enumProperty";
	public static final String NULL_ENUM_VALUE_KEY = "nullEnumValueProperty";
	public static final String MAX_ITEMS_KEY = "maxItems";
	public static final String MIN_ITEMS_KEY = "minItems";
	public static final String EXT_NAME_KEY = "extensionName";
	public static final String EXT_VERSION_KEY = "extensionVersion";
	public static final String FORMAT_KEY = "format";
	public static final String DEFAULT_KEY = "defaultValue";
	public static final String DEFAULT_ARRAY_KEY = "defaultValueArray";
	public static final String DISCRIMINATOR_KEY = "discriminator";
	public static final String XML_KEY = "xml";
	public static final String EXT_DOC_KEY = "externalDocs";
	public static final String DEPRECATED_KEY = "deprecated";
	public static final String EXTENSIONS_KEY = "extensions";
	
	public static final String UNIQUE_ITEMS = "uniqueItems";
	
	public static final String MULTIPLE_OF_KEY = "multipleOf";
	public static final String MAXIMUM_KEY = "maximum";
	public static final String EXCL_MAXIMUM_KEY = "exclusiveMaximum";
	public static final String MINIMUM_KEY = "minimum";
	public static final String EXCL_MINIMUM_KEY = "exclusiveMinimum";
	
	public static final String MAX_PROPERTIES_KEY = "maxProperties";
	public static final String MIN_PROPERTIES_KEY = "minProperties";
	public static final String REQUIRED_KEY = "required";
	public static final String ARRAY_XML_KEY = "arrayXml";
	public static final String ALL_OF_KEY = "allOf";
	public static final String ANY_OF_KEY = "anyOf";
	public static final String ONE_OF_KEY = "oneOf";
	public static final String TYPE_KEY = "type";
	public static final String ADDITIONAL_PROPERTIES_KEY = "additionalProperties";
	public static final String NOT_KEY = "not";
	
	public static final String NULL = "$null";

	/**
	 * Every keyword field is a nullable wrapper or reference, and null means "absent":
	 * populateContainerList skips nulls, so unset keywords never reach the output.
	 */
	private String title;
	private String description;
	private Boolean readOnly;
	private Boolean writeOnly;
	private Integer maxLength;
	private Integer minLength;
	private String pattern;
	/**
	 * Elements are typed by getDefaultAsType on load; a null element is allowed and is tracked
	 * through nullEnumValue rather than stored in place.
	 */
	private List<Object> enumProperty;
	/**
	 * Set only to true here, by getEnumAsIData when the enum holds a null, and written out only by
	 * getExtendedPropertiesForSave.
	 */
	private Boolean nullEnumValue;
	private Integer maxItems;
	private Integer minItems;
	/**
	 * Public and preset, so a fresh instance still saves a name and version even if the setters
	 * are never called.
	 */
	public String extensionName = "openapi";
	public String extensionVersion = "3.0.2";
	private String format;
	private Object defaultValue;
	private Object defaultValueArray;
	private Discriminator discriminator;
	private XMLProperty xml;
	private RestExternalDoc externalDocs;
	private Example example;
	private Boolean deprecated;
	/**
	 * Values may themselves be maps; nesting is kept by the recursive conversions
	 * getExtensionsAsIData and getExtensionsFromIData.
	 */
	private Map<String, Map> extensions;

	private Boolean uniqueItems;

	private BigDecimal multipleOf;
	private BigDecimal maximum;
	private Boolean exclusiveMaximum;
	private BigDecimal minimum;
	private Boolean exclusiveMinimum;
	
	private Integer maxProperties;
	private Integer minProperties;
	private List<String> required;
	/**
	 * Saved and loaded under ARRAY_XML_KEY, separately from the plain xml property.
	 */
	private XMLProperty wrappedXML;
	private String[] allOf;
	private String[] anyOf;
	private String[] oneOf;
	private String type;
	private String additionalProperties;
	private String not;

	/* (non-Javadoc)
	 * @see com.wm.lang.ns.JSONSchemaProperties#getCoreProperties()
	 */
	public JsonPropertiesContainer[] getCoreProperties() {
		// Entries are appended in this fixed order, and a keyword is added only when its field is
		// non-null.
		List<JsonPropertiesContainer> propertiesList = new ArrayList<JsonPropertiesContainer>();
		populateContainerList(TYPE_KEY, type, Types.STRING, propertiesList);
		populateContainerList(TITLE_KEY, title, Types.STRING, propertiesList);
		populateContainerList(DESCRIPTION_KEY, description, Types.STRING, propertiesList);
		// Converted to a String array so it can be stored as a LIST container and cast back with
		// (String[]) in setCoreProperties.
		if (required != null) {
			populateContainerList(REQUIRED_KEY, required.toArray(new String[0]), Types.LIST, propertiesList);
		}
		// Numeric and boolean values are passed as objects but tagged STRING; on load they are
		// parsed back from toString().
		populateContainerList(MULTIPLE_OF_KEY, multipleOf, Types.STRING, propertiesList);
		populateContainerList(MAXIMUM_KEY, maximum, Types.STRING, propertiesList);
		populateContainerList(EXCL_MAXIMUM_KEY, exclusiveMaximum, Types.STRING, propertiesList);
		populateContainerList(MINIMUM_KEY, minimum, Types.STRING, propertiesList);
		populateContainerList(EXCL_MINIMUM_KEY, exclusiveMinimum, Types.STRING,
				propertiesList);
		populateContainerList(MAX_LENGTH_KEY, maxLength, Types.STRING, propertiesList);
		populateContainerList(MIN_LENGTH_KEY, minLength, Types.STRING, propertiesList);
		populateContainerList(PATTERN_KEY, pattern, Types.STRING, propertiesList);
		populateContainerList(MAX_ITEMS_KEY, maxItems, Types.STRING, propertiesList);
		populateContainerList(MIN_ITEMS_KEY, minItems, Types.STRING, propertiesList);
		populateContainerList(UNIQUE_ITEMS, uniqueItems, Types.STRING, propertiesList);
		populateContainerList(MAX_PROPERTIES_KEY, maxProperties, Types.STRING, propertiesList);
		populateContainerList(MIN_PROPERTIES_KEY, minProperties, Types.STRING, propertiesList);
		populateContainerList(ADDITIONAL_PROPERTIES_KEY, additionalProperties, Types.STRING, propertiesList);
		// getEnumAsIData is called here for its side effect as well: a null element sets
		// nullEnumValue, which getExtendedPropertiesForSave then saves.
		if (enumProperty != null) {
			populateContainerList(ENUM_KEY, getEnumAsIData(enumProperty), Types.LIST, propertiesList);
		}
		populateContainerList(FORMAT_KEY, format, Types.STRING, propertiesList);
		populateContainerList(ALL_OF_KEY, allOf, Types.LIST, propertiesList);
		populateContainerList(ANY_OF_KEY, anyOf, Types.LIST, propertiesList);
		populateContainerList(ONE_OF_KEY, oneOf, Types.LIST, propertiesList);
		populateContainerList(NOT_KEY, not, Types.STRING, propertiesList);
		
		return propertiesList.toArray(new JsonPropertiesContainer[0]);
	}

	/**
	 * Converts each element with toString, keeping nulls in their slots; for example [1, null, 3]
	 * gives {"1", null, "3"} and sets nullEnumValue to true.
	 */
	private String[] getEnumAsIData(List<Object> enumProperty) {
		String[] enumData = new String[enumProperty.size()];
		int i = 0;
		for (Object enumVal : enumProperty) {
			if (enumVal == null) {
				nullEnumValue = true;
				enumData[i] = null;
			} else {
				enumData[i] = enumVal.toString();
			}
			i++;
		}
		return enumData;
	}

	/**
	 * Returns null for a null list. When isDate is true every element is cast to Date and
	 * formatted as a local date; otherwise each element's toString is used.
	 */
	public static List<String> convertDateToStringInEnum(List<Object> enumProperty, boolean isDate) {
		List<String> enumData = new ArrayList<String>();
		if (enumProperty == null) {
			return null;
		}
		for (Object enumVal : enumProperty) {
			if (isDate) {
				// isDate is always true on this branch, so dateToString always takes its date-only
				// path here.
				enumData.add(dateToString((Date) enumVal, isDate));
			} else {
				enumData.add(enumVal.toString());
			}

		}
		return enumData;
	}
	/* (non-Javadoc)
	 * @see com.wm.lang.ns.JSONSchemaProperties#getExtendedPropertiesForSave()
	 */
	public JsonPropertiesContainer[] getExtendedPropertiesForSave() {
		// Starts from the shared extended list, then adds the entries that only the saved form
		// carries.
		List<JsonPropertiesContainer> propertiesList = getExtPropertiesAsList();
		populateContainerList(EXT_NAME_KEY, getExtensionName(), Types.STRING, propertiesList);
		populateContainerList(EXT_VERSION_KEY, getExtensionVersion(), Types.STRING, propertiesList);
		// Emitted only when nullEnumValue is non-null, which in the shown code requires a prior
		// getCoreProperties call on an enum containing null.
		populateContainerList(NULL_ENUM_VALUE_KEY, nullEnumValue, Types.STRING, propertiesList);
		return propertiesList.toArray(new JsonPropertiesContainer[0]);
	}

	/**
	 * Same as the saved form but without extension name, version and the null-enum flag.
	 */
	public JsonPropertiesContainer[] getExtendedProperties() {
		return getExtPropertiesAsList().toArray(new JsonPropertiesContainer[0]);
	}

	private List<JsonPropertiesContainer> getExtPropertiesAsList() {
		List<JsonPropertiesContainer> propertiesList = new ArrayList<JsonPropertiesContainer>();

		// Defaults are flattened to strings here; setExtendedProperties turns them back into typed
		// values via getDefaultAsType.
		if (defaultValue != null) {
			populateContainerList(DEFAULT_KEY, convertDefault(defaultValue), Types.STRING, propertiesList);
		}
		if (defaultValueArray != null) {
			populateContainerList(DEFAULT_ARRAY_KEY, convertDefault(defaultValueArray), Types.STRING, propertiesList);
		}
		
		populateContainerList(DEPRECATED_KEY, deprecated, Types.STRING, propertiesList);
		populateContainerList(READ_ONLY_KEY, readOnly, Types.STRING, propertiesList);
		populateContainerList(WRITE_ONLY_KEY, writeOnly, Types.STRING, propertiesList);

		if (discriminator != null) {
			// Composite values go in as nested IData with TABLE type and are rebuilt through the
			// matching getFromData/getFromIData factory on load.
			populateContainerList(DISCRIMINATOR_KEY, discriminator.getAsIData(), Types.TABLE, propertiesList);
		}
		if (xml != null) {
			populateContainerList(XML_KEY, xml.getAsIData(), Types.TABLE, propertiesList);
		}
		if (wrappedXML != null) {
			populateContainerList(ARRAY_XML_KEY, wrappedXML.getAsIData(), Types.TABLE, propertiesList);
		}
		if (externalDocs != null) {
			populateContainerList(EXT_DOC_KEY, externalDocs.getIData(), Types.TABLE, propertiesList);
		}
		if (extensions != null) {
			populateContainerList(EXTENSIONS_KEY, getExtensionsAsIData(extensions), Types.TABLE, propertiesList);
		}
		return propertiesList;
	}

	/**
	 * Recursively turns a map of maps into IData: each Map value becomes a nested IData, and any
	 * other value, including a null (which fails instanceof), is stored as is.
	 */
	private IData getExtensionsAsIData(Map<String, Map> extensions) {
		IDataMap dataMap = new IDataMap();
		for (Map.Entry<String, Map> mapEntry : extensions.entrySet()) {
			if (mapEntry.getValue() instanceof Map) {
				dataMap.put(mapEntry.getKey(), getExtensionsAsIData(mapEntry.getValue()));
			} else {
				dataMap.put(mapEntry.getKey(), mapEntry.getValue());
			}
		}
		return dataMap.getIData();
	}

	/**
	 * Inverse of getExtensionsAsIData: nested IData becomes a nested LinkedHashMap, so keys keep
	 * the order in which the IData map iterates them.
	 */
	private Map getExtensionsFromIData(IData extensionsData) {
		Map<Object, Object> extensionMap = new LinkedHashMap();
		IDataMap dataMap = new IDataMap(extensionsData);
		for (@SuppressWarnings("rawtypes")
		Map.Entry mapEntry : dataMap.entrySet()) {
			if (mapEntry.getValue() instanceof IData) {
				extensionMap.put(mapEntry.getKey(), getExtensionsFromIData((IData) mapEntry.getValue()));
			} else {
				extensionMap.put(mapEntry.getKey(), mapEntry.getValue());
			}
		}
		return extensionMap;
	}

	private String convertDefault(Object defaultValue) {
		// Plain toString, so the saved text is whatever the stored object prints, for example "42"
		// for Long 42.
		return defaultValue.toString();
	}

	public String getExtensionName() {
		return extensionName;
	}

	public String getExtensionVersion() {
		return extensionVersion;
	}
	
	/**
	 * Central null filter for every writer in this class; a null value produces no entry at all
	 * rather than an empty one.
	 */
	private void populateContainerList(String key, Object value, Types type,
			List<JsonPropertiesContainer> propertiesList) {
		if (value != null)
			propertiesList.add(new JsonPropertiesContainer(key, value, type));
	}

	/* (non-Javadoc)
	 * @see com.wm.lang.ns.JSONSchemaProperties#setFromIData(com.wm.data.IData)
	 */
	public void setFromIData(IData val) {
		// Expects "field_content_type" to be an IData array with at least one element and uses
		// only the first one.
		IData contentType = IDataUtil.getIDataArray(val.getCursor(), "field_content_type")[0];
		// Fetched once here for the extended fields; setCoreProperties reads the same nested IData
		// again for the null-enum flag.
		IData extProperties = IDataUtil.getIData(contentType.getCursor(), "extendedProperties");

		// Core first: type and format must be set before setExtendedProperties converts the
		// default values.
		setCoreProperties(contentType);
		setExtendedProperties(extProperties);
	}

	private void setExtendedProperties(IData extProperties) {
		
		// Each lookup returns null when the key is missing, so absent keywords leave the field
		// unchanged.
		JsonPropertiesContainer jsonCont = getJSONPropertiesContainer(extProperties, DEFAULT_KEY);
		if (jsonCont != null) {
			// Typed according to the already loaded type and format, for example type "integer"
			// with format "int32" turns "7" into Integer 7.
			defaultValue = getDefaultAsType(jsonCont.getValue().toString());
		}

		jsonCont = getJSONPropertiesContainer(extProperties, DEFAULT_ARRAY_KEY);
		if (jsonCont != null) {
			defaultValueArray = getDefaultAsType(jsonCont.getValue().toString());
		}

		jsonCont = getJSONPropertiesContainer(extProperties, DISCRIMINATOR_KEY);
		if (jsonCont != null) {
			discriminator = Discriminator.getFromData(((IData) jsonCont.getValue()));
		}

		jsonCont = getJSONPropertiesContainer(extProperties, XML_KEY);
		if (jsonCont != null) {
			xml = XMLProperty.getFromData((IData) jsonCont.getValue());
		}
		
		
		jsonCont = getJSONPropertiesContainer(extProperties, ARRAY_XML_KEY);
		if (jsonCont != null) {
			wrappedXML = XMLProperty.getFromData((IData) jsonCont.getValue());
		}

		jsonCont = getJSONPropertiesContainer(extProperties, EXT_DOC_KEY);
		if (jsonCont != null) {
			externalDocs = RestExternalDoc.getFromIData((IData) jsonCont.getValue());
		}
		
		jsonCont = getJSONPropertiesContainer(extProperties, DEPRECATED_KEY);
		if (jsonCont != null) {
			// parseBoolean yields true only for "true" in any letter case; any other text gives
			// false.
			deprecated = Boolean.parseBoolean(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(extProperties, READ_ONLY_KEY);
		if (jsonCont != null) {
			readOnly = Boolean.parseBoolean(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(extProperties, WRITE_ONLY_KEY);
		if (jsonCont != null) {
			writeOnly = Boolean.parseBoolean(jsonCont.getValue().toString());
		}
		
		jsonCont = getJSONPropertiesContainer(extProperties, EXTENSIONS_KEY);
		if (jsonCont != null) {
			extensions = getExtensionsFromIData((IData) jsonCont.getValue());
		}
	}

	private void setCoreProperties(IData contentType) {
		// Read first because getDefaultAsType, used by the enum step below, depends on it.
		JsonPropertiesContainer jsonCont = getJSONPropertiesContainer(contentType, TYPE_KEY);
		if (jsonCont != null) {
			type = jsonCont.getValue().toString();
		}

		jsonCont = getJSONPropertiesContainer(contentType, REQUIRED_KEY);
		if (jsonCont != null) {
			// Arrays.asList gives a fixed-size list backed by the saved array, so later add or
			// remove calls on it throw.
			required = Arrays.asList((String[]) jsonCont.getValue());
		}
		

		jsonCont = getJSONPropertiesContainer(contentType, MAX_LENGTH_KEY);
		if (jsonCont != null) {
			// Throws NumberFormatException if the saved text is not an integer.
			maxLength = Integer.parseInt(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, MIN_LENGTH_KEY);
		if (jsonCont != null) {
			minLength = Integer.parseInt(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, TITLE_KEY);
		if (jsonCont != null) {
			title = jsonCont.getValue().toString();
		}
		jsonCont = getJSONPropertiesContainer(contentType, DESCRIPTION_KEY);
		if (jsonCont != null) {
			description = jsonCont.getValue().toString();
		}
		jsonCont = getJSONPropertiesContainer(contentType, PATTERN_KEY);
		if (jsonCont != null) {
			pattern = jsonCont.getValue().toString();
		}
		// Read before the enum so integer and number enums are converted with the right format.
		jsonCont = getJSONPropertiesContainer(contentType, FORMAT_KEY);
		if (jsonCont != null) {
			format = jsonCont.getValue().toString();
		}

		jsonCont = getJSONPropertiesContainer(contentType, ENUM_KEY);
		if (jsonCont != null) {
			// getEnumAsList drops nulls, and a single null is appended at the end if the saved
			// flag is true, so [a, null, b] is loaded back as [a, b, null].
			enumProperty = getEnumAsList((String[]) jsonCont.getValue());
			// Looks into the nested extendedProperties, where getExtendedPropertiesForSave stored
			// the flag, not into the core entries.
			jsonCont = getJSONPropertiesContainer(IDataUtil.getIData(contentType.getCursor(), "extendedProperties"), NULL_ENUM_VALUE_KEY);
			if (jsonCont != null && Boolean.parseBoolean(jsonCont.getValue().toString())) {
				enumProperty.add(null);
			}
		}
		// These run after type and format are set, but none of them depends on them.
		setCoreNumericProperties(contentType);
		setCoreArrayProperties(contentType);
		setCoreObjectProperties(contentType);
		setComposedProperties(contentType);
	}

	private void setComposedProperties(IData contentType) {
		JsonPropertiesContainer jsonCont = getJSONPropertiesContainer(contentType, ALL_OF_KEY);
		if (jsonCont != null) {
			// The stored value must be a String array, as written by getCoreProperties; any other
			// type fails the cast.
			allOf = (String[]) jsonCont.getValue();
		}
		jsonCont = getJSONPropertiesContainer(contentType, ANY_OF_KEY);
		if (jsonCont != null) {
			anyOf = (String[]) jsonCont.getValue();
		}
		jsonCont = getJSONPropertiesContainer(contentType, ONE_OF_KEY);
		if (jsonCont != null) {
			oneOf = (String[]) jsonCont.getValue();
		}
		jsonCont = getJSONPropertiesContainer(contentType, NOT_KEY);
		if (jsonCont != null) {
			not = jsonCont.getValue().toString();
		}
	}

	private void setCoreObjectProperties(IData contentType) {
		JsonPropertiesContainer jsonCont = getJSONPropertiesContainer(contentType, MAX_PROPERTIES_KEY);
		if (jsonCont != null) {
			maxProperties = Integer.parseInt(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, MIN_PROPERTIES_KEY);
		if (jsonCont != null) {
			minProperties = Integer.parseInt(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, ADDITIONAL_PROPERTIES_KEY);
		if (jsonCont != null) {
			additionalProperties = jsonCont.getValue().toString();
		}
	}

	private void setCoreArrayProperties(IData contentType) {
		JsonPropertiesContainer jsonCont = getJSONPropertiesContainer(contentType, MAX_ITEMS_KEY);
		if (jsonCont != null) {
			maxItems = Integer.parseInt(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, MIN_ITEMS_KEY);
		if (jsonCont != null) {
			minItems = Integer.parseInt(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, UNIQUE_ITEMS);
		if (jsonCont != null) {
			uniqueItems = Boolean.parseBoolean(jsonCont.getValue().toString());
		}
	}

	private void setCoreNumericProperties(IData contentType) {
		JsonPropertiesContainer jsonCont = getJSONPropertiesContainer(contentType, MULTIPLE_OF_KEY);
		if (jsonCont != null) {
			// Parsed from text, so values such as "0.5" keep their exact decimal form.
			multipleOf = new BigDecimal(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, MAXIMUM_KEY);
		if (jsonCont != null) {
			maximum = new BigDecimal(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, EXCL_MAXIMUM_KEY);
		if (jsonCont != null) {
			// Equivalent to parseBoolean: only "true", ignoring case, gives true.
			exclusiveMaximum = new Boolean(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, MINIMUM_KEY);
		if (jsonCont != null) {
			minimum = new BigDecimal(jsonCont.getValue().toString());
		}
		jsonCont = getJSONPropertiesContainer(contentType, EXCL_MINIMUM_KEY);
		if (jsonCont != null) {
			exclusiveMinimum = new Boolean(jsonCont.getValue().toString());
		}
	}

	/**
	 * Each keyword is stored as a nested IData under its key, which the container constructor
	 * unpacks into key, value and type.
	 */
	private JsonPropertiesContainer getJSONPropertiesContainer(IData data, String key) {
		JsonPropertiesContainer jsonCont = null;
		// Returns null when the key is absent; data itself must be non-null since getCursor is
		// called on it.
		IData contIData = IDataUtil.getIData(data.getCursor(), key);
		if (contIData != null) {
			jsonCont = new JsonPropertiesContainer(contIData);
		}
		return jsonCont;
	}

	private List<Object> getEnumAsList(String[] value) {
		// Nulls are removed here and re-added by setCoreProperties from the saved flag; each
		// remaining string is typed like a default.
		return Arrays.stream(value)
				.filter(s -> s != null)
				.map(s -> getDefaultAsType(s))
				.collect(Collectors.toList());
	}

	/**
	 * Converts text by schema type and format. Boolean type uses Boolean.valueOf; integer picks
	 * Integer for int32, Long for int64, else BigInteger; number picks Float for float, Double for
	 * double, else BigDecimal. Any other or null type returns the text unchanged, for example type
	 * "string" keeps "42" as "42".
	 */
	private Object getDefaultAsType(String defaultValue) {
		if ("boolean".equals(type)) {
			return Boolean.valueOf(defaultValue);
		} else if ("integer".equals(type))
			if ("int32".equals(format)) {
				return Integer.valueOf(defaultValue);
			} else if ("int64".equals(format)) {
				return Long.valueOf(defaultValue);
			} else {
				// Without a known format the integer is kept at arbitrary precision, so a large
				// value such as "99999999999999999999" still fits.
				return new BigInteger(defaultValue);
			}
		else if ("number".equals(type)) {
			if ("float".equals(format)) {
				return Float.valueOf(defaultValue);
			} else if ("double".equals(format)) {
				return Double.valueOf(defaultValue);
			} else {
				return new BigDecimal(defaultValue);
			}
		}
		return defaultValue;
	}

	
	
	/**
	 * Parses a yyyy-MM-dd text and returns midnight of that day in the JVM default zone; empty
	 * input returns null.
	 */
	public static Date stringToDate(String date) {
		if (Strings.isEmpty(date))
			return null;
		LocalDate localDate = LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE);
		return Date.from(Instant.from(localDate.atStartOfDay(ZoneId.systemDefault())));
	}

	public static Date stringToDateTime(String dateTime) {
		if (Strings.isEmpty(dateTime))
			return null;
		
		// Requires an explicit offset in the text; a text without one throws
		// DateTimeParseException.
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		return Date.from(zonedDateTime.toInstant());
		
	}

	/**
	 * With isDate the date is read in the JVM default zone and printed as yyyy-MM-dd; otherwise it
	 * is printed as an ISO offset timestamp in UTC, where the zero offset appears as "Z".
	 */
	public static String dateToString(Date date, boolean isDate) {
		if (isDate) {
			return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
		} else {
			return ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Boolean getWriteOnly() {
		return writeOnly;
	}

	public void setWriteOnly(Boolean writeOnly) {
		this.writeOnly = writeOnly;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public List<Object> getEnumProperty() {
		return enumProperty;
	}

	/**
	 * A null element in the list causes getCoreProperties to set nullEnumValue for the next save.
	 */
	public void setEnumProperty(List<Object> enumProperty) {
		this.enumProperty = enumProperty;
	}

	public void setExtensionName(String extensionName) {
		this.extensionName = extensionName;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * Changing format after loading does not retype already loaded defaults or enum values.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Saved through toString, so the object should print in the form getDefaultAsType can parse
	 * back for the field's type.
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Object getDefaultValueArray() {
		return defaultValueArray;
	}

	public void setDefaultValueArray(Object defaultValueArray) {
		this.defaultValueArray = defaultValueArray;
	}

	public Discriminator getDiscriminator() {
		return discriminator;
	}

	public void setDiscriminator(Discriminator discriminator) {
		this.discriminator = discriminator;
	}

	public XMLProperty getXml() {
		return xml;
	}

	public void setXml(XMLProperty xml) {
		this.xml = xml;
	}

	public RestExternalDoc getExternalDocs() {
		return externalDocs;
	}

	public void setExternalDocs(RestExternalDoc externalDocs) {
		this.externalDocs = externalDocs;
	}

	public Example getExample() {
		return example;
	}

	public void setExample(Example example) {
		this.example = example;
	}

	public Boolean getDeprecated() {
		return deprecated;
	}

	public void setDeprecated(Boolean deprecated) {
		this.deprecated = deprecated;
	}

	public Map<String, Map> getExtensions() {
		return extensions;
	}
	
	public void setExtensions(Map<String, Map> extensions) {
		this.extensions = extensions;
	}
	
	public Integer getMaxItems() {
		return maxItems;
	}
	
	public void setMaxItems(Integer maxItems) {
		this.maxItems = maxItems;
	}
	
	public Integer getMinItems() {
		return minItems;
	}

	public void setMinItems(Integer minItems) {
		this.minItems = minItems;
	}

	public void setUniqueItems(Boolean uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public Boolean getUniqueItems() {
		return uniqueItems;
	}

	public void setMultipleOf(BigDecimal multipleOf) {
		this.multipleOf = multipleOf;
	}

	public BigDecimal getMultipleOf() {
		return multipleOf;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setExclusiveMaximum(Boolean exclusiveMaximum) {
		this.exclusiveMaximum = exclusiveMaximum;
	}

	public Boolean getExclusiveMaximum() {
		return exclusiveMaximum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setExclusiveMinimum(Boolean exclusiveMinimum) {
		this.exclusiveMinimum = exclusiveMinimum;
	}

	public Boolean getExclusiveMinimum() {
		return exclusiveMinimum;
	}

	public void setRequired(List<String> required) {
		this.required = required;
	}

	/**
	 * After setFromIData this is a fixed-size list backed by an array.
	 */
	public List<String> getRequired() {
		return required;
	}

	public Integer getMaxProperties() {
		return maxProperties;
	}

	public void setMaxProperties(Integer maxProperties) {
		this.maxProperties = maxProperties;
	}

	public Integer getMinProperties() {
		return minProperties;
	}

	public void setMinProperties(Integer minProperties) {
		this.minProperties = minProperties;
	}

	/**
	 * Stored under ARRAY_XML_KEY, separate from the xml property set by setXml.
	 */
	public void setWrappedXML(XMLProperty wrappedXML) {
		this.wrappedXML = wrappedXML;
	}

	public XMLProperty getWrappedXML() {
		return wrappedXML;
	}

	/**
	 * Elements are saved as a LIST container and must round-trip as a String array.
	 */
	public void setAllOf(String[] allOf) {
		this.allOf = allOf;
	}

	public String[] getAllOf() {
		return allOf;
	}

	public void setAnyOf(String[] anyOf) {
		this.anyOf = anyOf;
	}

	public String[] getAnyOf() {
		return anyOf;
	}

	public void setOneOf(String[] oneOf) {
		this.oneOf = oneOf;
	}

	public String[] getOneOf() {
		return oneOf;
	}

	/**
	 * Also controls how getDefaultAsType types defaults and enum values on the next load.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Kept as text and written as a STRING entry; its meaning is left to the reader of the saved
	 * form.
	 */
	public void setAdditionalProperties(String additionalProperties) {
		this.additionalProperties = additionalProperties;
	}

	public String getAdditionalProperties() {
		return additionalProperties;
	}

	/**
	 * Saved as a single STRING entry under NOT_KEY, unlike the array-valued allOf, anyOf and
	 * oneOf.
	 */
	public void setNot(String not) {
		this.not = not;
	}

	public String getNot() {
		return not;
	}
	
	
	
}
