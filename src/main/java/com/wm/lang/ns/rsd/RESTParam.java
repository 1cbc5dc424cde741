/*
 * Holds one REST parameter's settings and converts them to and from an IData record whose keys are
 * the KEY_ constants, so setIData and getIData must change together when a key is added. A
 * parameter can hold child parameters in nestedProperties, and these are encoded recursively: each
 * child becomes a one-entry IData that maps its name to its own record. The static createIData and
 * createRESTParams convert a map of parameters to a single IData and back. The source and type
 * fields are stored in the record as the enum constant names.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter of a REST resource, serializable to and from IData.
 */
public class RESTParam implements IDataCodable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_NAME = "name";

	public static final String KEY_SOURCE = "source";

	public static final String KEY_TYPE = "type";

	public static final String KEY_FORMAT = "format";

	public static final String KEY_DESCRIPTION = "description";

	public static final String KEY_IS_REQUIRED = "isRequired";

	public static final String KEY_IS_ARRAY = "isArray";

	public static final String KEY_COLLECTION_FORMAT = "collectionFormat";

	public static final String KEY_DEFAULT_VALUE = "defaultValue";

	public static final String KEY_REF_DEFINITION = "refDefinition";

	public static final String KEY_DEFINITION_NAME = "definitionName";

	public static final String KEY_INCLUDE_IN_RAD = "includeInRad";

	public static final String KEY_CUSTOMIZED_STRING = "customizedString";

	public static final String KEY_NESTED_PROPERTIES = "nestedProperties";

	public static final String KEY_ANONYMOUS = "isAnonymous";

	public static final String KEY_CONTENT_TYPE = "hasContentType";

	public static final String KEY_XML_PROPERTY = "xmlProperty";
	
	public static final String KEY_ARRAY_XML_PROPERTY = "arrayXmlProperty";

	public static final String KEY_WRAPPER_NAME = "wrapperName";

	/*
	 * name of the input param
	 */
	private String name;
	
	/*
	 * type of the source eg:query,path etc
	 */
	private RESTParamSourceType source;

	/*
	 * type of the input param
	 */
	private RESTParamType type;

	/*
	 * description of the input param
	 */
	private String description;

	/*
	 * holds Default Value
	 */
	private String defaultValue;

	/*
	 * holds the reference to definitions
	 */
	private String referenceDefinition;

	/*
	 * holds defintion name
	 */
	private String definitionName;

	/*
	 * flag to indicate if the parameter is required
	 */
	private boolean isRequired;

	/*
	 * flag to indicate if the parameter is array type
	 */
	private boolean isArray;

	/*
	 * format used which to flatten the array parameter
	 */
	private CollectionFormat collectionFormat = CollectionFormat.csv;
	
	/*
	 * flag to indicate whether to show the resource in rest asset definition
	 */
	private boolean includeInRAD = true;
	
	/*
	 * Nested Properties
	 */
	private Map<String, RESTParam> nestedProperties;
	
	/**
	 * Is this anonymous schema
	 */
	private boolean anonymous = false;
	
	/**
	 * have 'Content-Type' field
	 */
	private boolean contentType = false;
	
	/**
	 * Object Xml Representation
	 */
	private SwaggerXMLProperty xmlProp = null;
	/**
	 * Array Xml Representation
	 */
	private SwaggerXMLProperty arrayXmlProp = null;
	/**
	 * Wrapper Name
	 */
	private String wrapperName = null;
	
	/**
	 * Written to the record only when non-null; setIData always reassigns it from whatever
	 * CustomizedString.getFromIData returns for the stored entry.
	 */
	private CustomizedString customizedString;

	public CustomizedString getCustomizedString() {
		return customizedString;
	}
	
	public void setCustomizedString(CustomizedString customizedString) {
		this.customizedString = customizedString;
	}
	
	/**
	 * A description that Strings.isEmpty rejects leaves the field null; collectionFormat stays csv
	 * and includeInRAD stays true from their initialisers.
	 */
	public RESTParam(String name, RESTParamSourceType source, RESTParamType type, String description, 
			boolean isRequired) {
		this.name = name;
		this.source = source;
		this.type = type;
		if (!Strings.isEmpty(description)) {
			this.description = description;
		}
		this.isRequired = isRequired;
	}
	
	/**
	 * Same as the five-argument constructor, except that includeInRAD is set by the caller instead
	 * of defaulting to true.
	 */
	public RESTParam(String name, RESTParamSourceType source, RESTParamType type, String description, 
			boolean isRequired, boolean includeInRAD) {
		this.name = name;
		this.source = source;
		this.type = type;
		if (!Strings.isEmpty(description)) {
			this.description = description;
		}
		this.isRequired = isRequired;
		this.includeInRAD = includeInRAD;
	}

	/**
	 * Every field that setIData assigns comes from the record; collectionFormat, nestedProperties
	 * and the XML properties keep their initial values unless the record supplies them.
	 */
	public RESTParam(IData restParam) {
		setIData(restParam);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RESTParamSourceType getSource() {
		return source;
	}

	public void setSource(RESTParamSourceType source) {
		this.source = source;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setReferenceDefinition(String referenceDefinition) {
		this.referenceDefinition = referenceDefinition;
	}

	public String getReferenceDefinition() {
		return referenceDefinition;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public RESTParamType getType() {
		return type;
	}

	public void setType(RESTParamType type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Empty input is ignored, so this setter cannot clear a description that was already set.
	 */
	public void setDescription(String description) {
		if (!Strings.isEmpty(description)) {
			this.description = description;
		}
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	
	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}
	
	public boolean isIncludeInRAD() {
		return includeInRAD;
	}

	public void setIncludeInRAD(boolean includeInRAD) {
		this.includeInRAD = includeInRAD;
	}

	/**
	 * Missing entries fall back to defaults: source QUERY, type STRING, isRequired true, isArray
	 * false, anonymous and contentType false. Because only some fields are assigned conditionally,
	 * calling this again on a used object can leave earlier collectionFormat, nestedProperties or
	 * XML values in place.
	 */
	public void setIData(IData idata) {
		IDataMap dataMap = new IDataMap(idata);
		this.name = dataMap.getAsNonEmptyString(KEY_NAME);
		// Enum.valueOf matches the constant name, such as "QUERY" or "FORMDATA", not the lowercase
		// text from getValue, and it throws IllegalArgumentException for any other string.
		this.source = RESTParamSourceType.valueOf(dataMap
				.getAsNonEmptyString(KEY_SOURCE, RESTParamSourceType.QUERY
						.name()));

		final String typeStr = dataMap.getAsNonEmptyString(KEY_TYPE,
				RESTParamType.STRING.name());

		this.type = RESTParamType.valueOf(typeStr);

		this.description = dataMap.getAsNonEmptyString(KEY_DESCRIPTION);
		this.isRequired = dataMap.getAsBoolean(KEY_IS_REQUIRED, Boolean.TRUE);
		this.isArray = dataMap.getAsBoolean(KEY_IS_ARRAY, Boolean.FALSE);
		
		// The collection format is read only for array parameters outside the body, the same
		// condition getIData uses when writing it. For example, an array in BODY keeps csv even if
		// the record names another format.
		if(isArray && source != RESTParamSourceType.BODY && !Strings.isEmpty(dataMap.getAsString(KEY_COLLECTION_FORMAT))) {
			this.collectionFormat = CollectionFormat.valueOf(dataMap.getAsString(KEY_COLLECTION_FORMAT));
		}

		this.defaultValue = dataMap.getAsNonEmptyString(KEY_DEFAULT_VALUE);
		this.referenceDefinition = dataMap
				.getAsNonEmptyString(KEY_REF_DEFINITION);
		this.definitionName = dataMap.getAsNonEmptyString(KEY_DEFINITION_NAME);
		this.includeInRAD = dataMap.getAsBoolean(KEY_INCLUDE_IN_RAD);
		this.customizedString = CustomizedString.getFromIData(dataMap.getAsIData(KEY_CUSTOMIZED_STRING));
		
		// Each array element is expected to mirror what getIData writes, a one-entry IData whose
		// key is the property name and whose value is that property's record; when the array is
		// missing or empty, nestedProperties is left untouched.
		IData[] tempProps = dataMap.getAsIDataArray(KEY_NESTED_PROPERTIES);
		if(tempProps != null && tempProps.length > 0) {
			nestedProperties = new LinkedHashMap<String, RESTParam>(); 
			for(IData tempProp : tempProps) {
				IDataCursor tempPropCur = tempProp.getCursor();
				// Only the first entry of each element is read, so any further keys in the same
				// element are ignored.
				tempPropCur.first();
				nestedProperties.put(tempPropCur.getKey(), new RESTParam((IData)tempPropCur.getValue()));
			}
		}
		this.anonymous = dataMap.getAsBoolean(KEY_ANONYMOUS, Boolean.FALSE);
		this.contentType = dataMap.getAsBoolean(KEY_CONTENT_TYPE, Boolean.FALSE);
		IData xmlData = dataMap.getAsIData(KEY_XML_PROPERTY);
		if(xmlData != null) {
			this.xmlProp = SwaggerXMLProperty.getFromData(xmlData);
		}
		IData arrayXmlData = dataMap.getAsIData(KEY_ARRAY_XML_PROPERTY);
		if(arrayXmlData != null) {
			this.arrayXmlProp = SwaggerXMLProperty.getFromData(arrayXmlData);
		}
		this.wrapperName = dataMap.getAsNonEmptyString(KEY_WRAPPER_NAME);
	}

	/**
	 * Keys are written in a fixed order. Name, description, default value and the definition
	 * fields are inserted even when null, while anonymous, contentType, the XML properties and
	 * wrapperName are written only when set, because setIData's defaults restore their unset
	 * values. type.name() is called without a null check, so type must be set.
	 */
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		
		cursor.insertAfter(KEY_NAME, name);
		// A null source is replaced with QUERY in the field itself, so encoding also changes the
		// object.
		if(source == null) {
			source = RESTParamSourceType.valueOf(RESTParamSourceType.QUERY.name());
		}
		cursor.insertAfter(KEY_SOURCE, source.name());
		cursor.insertAfter(KEY_TYPE, type.name());
		cursor.insertAfter(KEY_DESCRIPTION, description);
		cursor.insertAfter(KEY_IS_REQUIRED, isRequired);
		cursor.insertAfter(KEY_IS_ARRAY, isArray);
		if(isArray && source != RESTParamSourceType.BODY && collectionFormat != null) {
			cursor.insertAfter(KEY_COLLECTION_FORMAT, collectionFormat.name());
		}
		cursor.insertAfter(KEY_DEFAULT_VALUE, defaultValue);
		cursor.insertAfter(KEY_REF_DEFINITION, referenceDefinition);
		cursor.insertAfter(KEY_DEFINITION_NAME, definitionName);
		cursor.insertAfter(KEY_INCLUDE_IN_RAD, includeInRAD);
		if (customizedString != null) {
			cursor.insertAfter(KEY_CUSTOMIZED_STRING, customizedString.getIData());	
		}
		
		if(nestedProperties != null) {
			// Each child becomes its own one-entry IData; for example, a child named "id" becomes
			// a record that maps "id" to the child's own getIData result. The array follows the
			// map's iteration order.
			IData[] tempProps = new IData[nestedProperties.size()];
			IData tempPropIData = null;
			int i = 0;
			for(Map.Entry<String, RESTParam> tempProp : nestedProperties.entrySet()) {
				tempPropIData = IDataFactory.create();
				IDataUtil.put(tempPropIData.getCursor(), tempProp.getKey(), tempProp.getValue().getIData());
				tempProps[i] = tempPropIData;
				i++;
			}
			cursor.insertAfter(KEY_NESTED_PROPERTIES, tempProps);
		}
		
		if(anonymous) {
			cursor.insertAfter(KEY_ANONYMOUS, anonymous);
		}
		if(contentType) {
			cursor.insertAfter(KEY_CONTENT_TYPE, contentType);
		}
		if(xmlProp != null) {
			cursor.insertAfter(KEY_XML_PROPERTY, xmlProp.getAsIData());
		}
		if(arrayXmlProp != null) {
			cursor.insertAfter(KEY_ARRAY_XML_PROPERTY, arrayXmlProp.getAsIData());
		}
		if(!Strings.isEmpty(wrapperName)) {
			cursor.insertAfter(KEY_WRAPPER_NAME, wrapperName);
		}

		cursor.destroy();
		return data;
	}

	/**
	 * type must be non-null here. Types built without a format print "null" for it; for example,
	 * STRING gives "Format : null".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("Name : ");
		buffer.append(name);
		buffer.append(" Source : ");
		buffer.append(source);
		buffer.append(" Type : ");
		buffer.append(type.name());
		buffer.append(" Format : ");
		buffer.append(type.getFormat());
		buffer.append(" Description : ");
		buffer.append(description);
		buffer.append(" Required : ");
		buffer.append(isRequired);
		buffer.append(" Array : ");
		buffer.append(isArray);
		buffer.append(" Default Value : ");
		buffer.append(defaultValue);
		buffer.append(" Reference Definition : ");
		buffer.append(referenceDefinition);
		return buffer.toString();
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the nestedProperties map,
	 * customizedString and the XML property objects with the original.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Returns null, not an empty IData, for a null or empty map. Each entry is keyed by the
	 * parameter's own name rather than by its key in the map.
	 */
	public static IData createIData(Map<String, RESTParam> parameters) {
		IData parametersIData = null;

		if (parameters != null && parameters.size() > 0) {
			parametersIData = IDataFactory.create();
			IDataCursor parametersIDataCursor = parametersIData.getCursor();
			Collection<RESTParam> params = parameters.values();
			for (RESTParam param : params) {
				parametersIDataCursor.insertAfter(param.getName(), param
						.getIData());
			}
			parametersIDataCursor.destroy();
		}
		return parametersIData;
	}

	/**
	 * Never returns null: null input gives an empty synchronized map. Each entry is keyed by the
	 * name read from its record, not by the outer key, so a later record with the same name
	 * replaces an earlier one.
	 */
	public static Map<String, RESTParam> createRESTParams(
			IData parametersIData) {
		Map<String, RESTParam> parameters = Collections
				.synchronizedMap(new LinkedHashMap<String, RESTParam>());
		if (parametersIData != null) {
			IDataCursor cursor = parametersIData.getCursor();
			while (cursor.next()) {
				RESTParam parameter = new RESTParam((IData) cursor.getValue());
				parameters.put(parameter.getName(), parameter);
			}
			cursor.destroy();
		}
		return parameters;
	}
	
	/**
	 * Creates the ordered map on first use, so child order follows the order of the calls; an
	 * existing name is overwritten.
	 */
	public void addNestedProperty(String name, RESTParam nestedParam) {
		if(nestedProperties == null) {
			nestedProperties = new LinkedHashMap<String, RESTParam>();
		}
		nestedProperties.put(name, nestedParam);
	}

	/**
	 * Returns the live map, or null when no child has been added or decoded.
	 */
	public Map<String, RESTParam> getNestedProperties() {
		return nestedProperties;
	}

	public CollectionFormat getCollectionFormat() {
		return collectionFormat;
	}

	public void setCollectionFormat(CollectionFormat collectionFormat) {
		this.collectionFormat = collectionFormat;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isContentType() {
		return contentType;
	}

	public void setContentType(boolean contentType) {
		this.contentType = contentType;
	}

	public SwaggerXMLProperty getXmlProp() {
		return xmlProp;
	}

	public void setArrayXmlProp(SwaggerXMLProperty arrayXmlProp) {
		this.arrayXmlProp = arrayXmlProp;
	}

	public SwaggerXMLProperty getArrayXmlProp() {
		return arrayXmlProp;
	}
	
	public void setXmlProp(SwaggerXMLProperty xmlProp) {
		this.xmlProp = xmlProp;
	}

	public String getWrapperName() {
		return wrapperName;
	}

	public void setWrapperName(String wrapperName) {
		this.wrapperName = wrapperName;
	}
}
