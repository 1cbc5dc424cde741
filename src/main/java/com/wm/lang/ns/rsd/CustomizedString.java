/*
 * Collects the restriction facets of a schema content type (length bounds, the first pattern,
 * enumeration values and numeric minimum/maximum with exclusivity) into a serializable value
 * object, and converts that object to and from an IData record. getContentType reads the facet
 * IData of a type, following a DatatypeRef to its target, parses the length facets, checks
 * patterns and enumeration values, then fills the bounds; decimal types take any missing bound
 * from their base type. A static table maps schema type names, plain and with a "_customized"
 * suffix, to RESTParamType; it drives enumeration checks and getTypeBasedOnContentType. getIData
 * and getFromIData share the same key names, and -1 marks an unset length throughout.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmDecimal;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FMaxExclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxInclusive;
import com.wm.lang.schema.datatypev2.facet.FMinExclusive;
import com.wm.lang.schema.datatypev2.facet.FMinInclusive;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CustomizedString implements Serializable{

	/**
	 * Key names of the record built by getIData and read by getFromIData; KEY_ENUMERATION is also
	 * the facet key that populateEnum looks for.
	 */
	public static final String KEY_ENUMERATION = "enumeration";
	public static final String KEY_MINIMUM = "minimum";
	public static final String KEY_MAXIMUM = "maximum";
	public static final String KEY_EXCLUSIVE_MINIMUM = "exclusiveMinimum";
	public static final String KEY_EXCLUSIVE_MAXIMUM = "exclusiveMaximum";
	
	/**
	 * Length bounds use -1 for "not set", as assigned by getContentType and getFromIData and
	 * tested by getIData.
	 */
	private int minLength;
	private int maxLength;
	/**
	 * Holds only the first pattern facet; getContentType compiles any further patterns but drops
	 * them.
	 */
	private String pattern;
	/**
	 * Stored as an unmodifiable view by setEnumeration; when built by populateEnum the order comes
	 * from a HashSet and is unspecified.
	 */
	private List<String> enumeration;
	/**
	 * Bounds stay null when no facet supplies them; an exclusive flag only matters while its bound
	 * is non-null, since getIData writes the flag only together with its bound.
	 */
	private BigDecimal minimum;
	private BigDecimal maximum;
	private boolean exclusiveMinimum;
	private boolean exclusiveMaximum;

	/**
	 * Keyed by the local name of a schema type; names not in the table, such as string types, look
	 * up to null and so get no enumeration check and no REST type.
	 */
	private static Map<String, RESTParamType> typesMap = new HashMap<>();

	static {
		typesMap.put("byte", RESTParamType.INTEGER);
		typesMap.put("byte_customized", RESTParamType.INTEGER);
		typesMap.put("int", RESTParamType.INTEGER);
		typesMap.put("int_customized", RESTParamType.INTEGER);
		typesMap.put("integer", RESTParamType.INT);
		typesMap.put("integer_customized", RESTParamType.INT);
		typesMap.put("long", RESTParamType.LONG);
		typesMap.put("long_customized", RESTParamType.LONG);
		typesMap.put("negativeInteger", RESTParamType.INT);
		typesMap.put("negativeInteger_customized", RESTParamType.INT);
		typesMap.put("nonNegativeInteger", RESTParamType.INT);
		typesMap.put("nonNegativeInteger_customized", RESTParamType.INT);
		typesMap.put("nonPositiveInteger", RESTParamType.INT);
		typesMap.put("nonPositiveInteger_customized", RESTParamType.INT);
		typesMap.put("positiveInteger", RESTParamType.INT);
		typesMap.put("positiveInteger_customized", RESTParamType.INT);
		typesMap.put("short", RESTParamType.INTEGER);
		typesMap.put("short_customized", RESTParamType.INTEGER);
		typesMap.put("unsignedByte", RESTParamType.INT);
		typesMap.put("unsignedByte_customized", RESTParamType.INT);
		typesMap.put("unsignedInt", RESTParamType.INT);
		typesMap.put("unsignedInt_customized", RESTParamType.INT);
		typesMap.put("unsignedLong", RESTParamType.INT);
		typesMap.put("unsignedLong_customized", RESTParamType.INT);
		typesMap.put("unsignedShort", RESTParamType.INT);
		typesMap.put("unsignedShort_customized", RESTParamType.INT);
		
		typesMap.put("decimal", RESTParamType.DECIMAL);
		typesMap.put("decimal_customized", RESTParamType.DECIMAL);
		typesMap.put("date", RESTParamType.DATE);
		typesMap.put("date_customized", RESTParamType.DATE);
		typesMap.put("dateTime", RESTParamType.DATE_TIME);
		typesMap.put("dateTime_customized", RESTParamType.DATE_TIME);
		typesMap.put("boolean", RESTParamType.BOOLEAN);
		typesMap.put("boolean_customized", RESTParamType.BOOLEAN);
		typesMap.put("float", RESTParamType.FLOAT);
		typesMap.put("float_customized", RESTParamType.FLOAT);
		typesMap.put("double", RESTParamType.DOUBLE);
		typesMap.put("double_customized", RESTParamType.DOUBLE);
		typesMap.put("hexBinary", RESTParamType.BINARY);
		typesMap.put("hexBinary_customized", RESTParamType.BINARY);
		typesMap.put("base64Binary", RESTParamType.BYTE);
		typesMap.put("base64Binary_customized", RESTParamType.BYTE);
	}

	/**
	 * Enumeration and bounds start null and both exclusive flags start false.
	 */
	public CustomizedString(int minLength, int maxLength, String pattern) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.pattern = pattern;
	}

	/**
	 * Order matters: lengths and pattern go into the constructor, then enumeration, then bounds,
	 * then the decimal base-type fallback.
	 */
	public static CustomizedString getContentType(ContentType type) {
		CustomizedString cs = null;

		IDataMap map = new IDataMap(type.getIData());
		// The type variable is also replaced so the WmDecimal check below tests the referenced
		// target, not the reference.
		if (type instanceof DatatypeRef) {
			map = new IDataMap(((DatatypeRef)type).getTargetType().getIData());
			type = ((DatatypeRef)type).getTargetType();
		}

		Values minLenValues = null;
		Values maxLenValues = null;
		Values lengthValues = null;

		minLenValues = (Values) map.getAsIData("minLength");
		maxLenValues = (Values) map.getAsIData("maxLength");
		lengthValues = (Values) map.getAsIData("length");
		int minLength = -1, maxLength = -1, length = -1;
		// Length facets hold a decimal string under FMinLenCValue/cDecimalValue; Integer.parseInt
		// throws NumberFormatException on text such as "5.0".
		if (minLenValues != null && minLenValues.get("FMinLenCValue") != null
				&& ((Values) minLenValues.get("FMinLenCValue")).get("cDecimalValue") != null) {
			minLength = Integer
					.parseInt((String) ((Values) minLenValues.get("FMinLenCValue")).get("cDecimalValue"));
		}
		if (maxLenValues != null && maxLenValues.get("FMaxLenCValue") != null
				&& ((Values) maxLenValues.get("FMaxLenCValue")).get("cDecimalValue") != null) {
			maxLength = Integer
					.parseInt((String) ((Values) maxLenValues.get("FMaxLenCValue")).get("cDecimalValue"));
		}

		// A single length facet is used only when neither bound facet exists; for example length
		// "5" alone gives minLength = maxLength = 5.
		if (maxLenValues == null && minLenValues == null && lengthValues != null) {
			length = Integer.parseInt((String) ((Values) lengthValues.get("FLenCValue")).get("cDecimalValue"));
			minLength = maxLength = length;
		}

		String pattern = populatePattern(map);
		cs = new CustomizedString(minLength, maxLength, pattern);

		// populateEnum reads the type name from this same map, so enumeration values are checked
		// against the target type's name.
		populateEnum(map, cs);
		populateMinimum(map, cs);
		populateMaximum(map, cs);
		
		// decimals fall back to the bounds of their base type
		if (type instanceof WmDecimal) {
			// Only a missing bound is filled, so a decimal with its own maxInclusive keeps it
			// while its minimum may come from the base type.
			map = new IDataMap(map.getAsIData("baseType"));
			if (cs.getMinimum() == null) {
				populateMinimum(map, cs);
			}
			if (cs.getMaximum() == null){
				populateMaximum(map, cs);
			}
			
		}
		return cs;
	}

	/**
	 * Pattern.compile throws PatternSyntaxException on an invalid regex, which aborts
	 * getContentType; returns the first pattern, or null when there is none.
	 */
	private static String populatePattern(IDataMap map) {
		IDataMap mapForPattern = null;
		String[] patterns = null;
		if (map.getAsIData("pattern") != null) {
			mapForPattern = new IDataMap(map.getAsIData("pattern"));
			patterns = mapForPattern.getAsStringArray("pattern");
			// compiling each pattern validates its syntax
			for (String pattern : patterns) {
				Pattern.compile(pattern);
			}
		}
		if (patterns != null && patterns.length > 0) {
			return patterns[0];
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private static void populateEnum(IDataMap map, CustomizedString cs) {
		if (map.containsKey(KEY_ENUMERATION)) {
			Values[] enumValues = (Values[]) map.getAsIDataArray("enumeration");
			Set<String> enumList = new HashSet<String>();
			for (Values enumVal : enumValues) {
				FEnumeration fenum = new FEnumeration();
		
				fenum.setIData(enumVal);
				CanonicalValue cv = fenum.getValue();
				validateEnumValueForType(map, cv.toString());
				enumList.add(cv.toString());
			}
			cs.setEnumeration(enumList.stream().collect(Collectors.toList()));
		}
		
	}

	/**
	 * Only INT, LONG, FLOAT and DOUBLE types are parsed; any other type, or a name missing from
	 * typesMap, accepts every value. For example "unsignedByte" maps to INT, so "abc" raises
	 * InvalidDatatypeException while "300" passes Long.parseLong.
	 */
	private static void validateEnumValueForType(IDataMap map, String value) {
		String typeName = map.getAsString("name");		
		RESTParamType paramType = typesMap.get(typeName);
		if (paramType == null) {
			return;
		}
		try {
			switch (paramType) {
			case INT:
				Long.parseLong(value);
				break;
			case LONG:
				Long.parseLong(value);
				break;
			case FLOAT:
				Float.parseFloat(value);
				break;
			case DOUBLE:
				Double.parseDouble(value);
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			throw new InvalidDatatypeException("Value '" + value + "' not supported for data type '" + typeName + "'");
		}
	}

	/**
	 * An inclusive minimum takes precedence when both facets exist; the canonical value's text
	 * becomes a BigDecimal, which throws NumberFormatException if it is not numeric.
	 */
	private static void populateMinimum(IDataMap map, CustomizedString cs) {
		if (map.containsKey("minInclusive")) {
			IData minInclusiveData = map.getAsIData("minInclusive");
			FMinInclusive fMinInclusive = new FMinInclusive();
			fMinInclusive.setIData(minInclusiveData);
			cs.setMinimum(new BigDecimal(fMinInclusive.getValue().toString()));
			cs.setExclusiveMinimum(false);
		}
		else if (map.containsKey("minExclusive")) {
			IData minExclusiveData = map.getAsIData("minExclusive");
			FMinExclusive fMinExclusive = new FMinExclusive();
			fMinExclusive.setIData(minExclusiveData);
			cs.setMinimum(new BigDecimal(fMinExclusive.getValue().toString()));
			cs.setExclusiveMinimum(true);
		}
	}

	/**
	 * Mirrors populateMinimum: maxInclusive wins over maxExclusive, and the flag records which
	 * facet was used.
	 */
	private static void populateMaximum(IDataMap map, CustomizedString cs) {
		if (map.containsKey("maxInclusive")) {
			IData maxInclusiveData = map.getAsIData("maxInclusive");
			FMaxInclusive fMaxInclusive = new FMaxInclusive();
			fMaxInclusive.setIData(maxInclusiveData);
			cs.setMaximum(new BigDecimal(fMaxInclusive.getValue().toString()));
			cs.setExclusiveMaximum(false);
		}
		else if (map.containsKey("maxExclusive")) {
			IData maxExclusiveData = map.getAsIData("maxExclusive");
			FMaxExclusive fMaxExclusive = new FMaxExclusive();
			fMaxExclusive.setIData(maxExclusiveData);
			cs.setMaximum(new BigDecimal(fMaxExclusive.getValue().toString()));
			cs.setExclusiveMaximum(true);
		}
	}


	/**
	 * Looks up only content types whose getType() returns 1, reading the QName from either
	 * Datatype class; any other getType value, any other class or a missing QName gives null.
	 */
	public static RESTParamType getTypeBasedOnContentType(ContentType contentType) {
		RESTParamType type = null;

		if (contentType.getType() == 1) {
			QName qName = null;
			if (contentType instanceof Datatype) {
				qName = ((Datatype) contentType).getQName();
			} else if (contentType instanceof com.wm.lang.schema.datatype.Datatype) {
				qName = ((com.wm.lang.schema.datatype.Datatype) contentType).getQName();
			}

			if (qName == null) {
				return null;
			}
			// Lookup is by local name only, so the namespace of the QName plays no part.
			type = typesMap.get(qName.getNCName());
		}
		return type;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns a read-only view, or null when no enumeration was set.
	 */
	public List<String> getEnumeration() {
		if (enumeration != null) {
			return Collections.unmodifiableList(enumeration);
		}
		return null;
	}

	/**
	 * A null argument leaves the current enumeration unchanged; the stored list is a view, so
	 * later changes to the caller's list show through it.
	 */
	public void setEnumeration(List<String> enumeration) {
		if (enumeration != null) {
			this.enumeration = Collections.unmodifiableList(enumeration);
		}
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public boolean isExclusiveMinimum() {
		return exclusiveMinimum;
	}

	public void setExclusiveMinimum(boolean exclusiveMinimum) {
		this.exclusiveMinimum = exclusiveMinimum;
	}

	public boolean isExclusiveMaximum() {
		return exclusiveMaximum;
	}

	public void setExclusiveMaximum(boolean exclusiveMaximum) {
		this.exclusiveMaximum = exclusiveMaximum;
	}

	/**
	 * Writes only values that are set: lengths below 0, a null or empty pattern, a null or empty
	 * enumeration and null bounds are all omitted.
	 */
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		if (minLength > -1) {
			cursor.insertAfter("minLength", minLength);
		}

		if (maxLength > -1) {
			cursor.insertAfter("maxLength", maxLength);
		}

		if (pattern != null && !pattern.isEmpty()) {
			cursor.insertAfter("pattern", pattern);
		}

		if (enumeration != null && !enumeration.isEmpty()) {
			String[] enumArray = new String[enumeration.size()];
			// The enumeration is stored as a String[], which getFromIData reads back with
			// getAsStringArray.
			cursor.insertAfter(KEY_ENUMERATION, enumeration.toArray(enumArray));
		}

		if (maximum != null) {
			// Each bound is written together with its exclusive flag so that getFromIData can
			// restore both.
			cursor.insertAfter(KEY_MAXIMUM, maximum);
			cursor.insertAfter(KEY_EXCLUSIVE_MAXIMUM, exclusiveMaximum);
		}

		if (minimum != null) {
			cursor.insertAfter(KEY_MINIMUM, minimum);
			cursor.insertAfter(KEY_EXCLUSIVE_MINIMUM, exclusiveMinimum);
		}

		// The cursor is released before the record is returned; the record keeps the inserted
		// values.
		cursor.destroy();
		return data;
	}

	/**
	 * Returns null for a null record; absent or empty length strings give -1, and each exclusive
	 * flag is read only when its bound key is present.
	 */
	public static CustomizedString getFromIData(IData idata) {
		CustomizedString cs = null;
		if (idata != null) {
			IDataMap dataMap = new IDataMap(idata);
			String minLength = dataMap.getAsString("minLength");
			String maxLength = dataMap.getAsString("maxLength");
			String pattern = dataMap.getAsString("pattern");
			int minL = -1, maxL = -1;
			if (minLength != null && !minLength.isEmpty()) {
				minL = Integer.parseInt(minLength);
			}

			if (maxLength != null && !maxLength.isEmpty()) {
				maxL = Integer.parseInt(maxLength);
			}

			cs = new CustomizedString(minL, maxL, pattern);

			if (dataMap.containsKey(KEY_MINIMUM)) {
				BigDecimal minimum = dataMap.getAsBigDecimal(KEY_MINIMUM);
				cs.setMinimum(minimum);
				cs.setExclusiveMinimum(dataMap.getAsBoolean(KEY_EXCLUSIVE_MINIMUM));
			}

			if (dataMap.containsKey(KEY_MAXIMUM)) {
				BigDecimal maximum = dataMap.getAsBigDecimal(KEY_MAXIMUM);
				cs.setMaximum(maximum);
				cs.setExclusiveMaximum(dataMap.getAsBoolean(KEY_EXCLUSIVE_MAXIMUM));
			}

			if (dataMap.containsKey(KEY_ENUMERATION)) {
				String[] enumeration = dataMap.getAsStringArray(KEY_ENUMERATION);
				// Arrays.asList keeps the array's order, and setEnumeration then wraps the list
				// read-only.
				cs.setEnumeration(Arrays.asList(enumeration));
			}
		}
		return cs;
	}
}
