/*
 * Converts one OpenAPI parameter between its IData form and fields: setFromData reads every key
 * after the parent class has read its own, and getAsData writes them back after the parent's keys.
 * The static helpers do the same for whole lists. Equality rests on the reference, or else on name
 * plus location, so two parameters with the same name and location are equal whatever their other
 * settings.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The OpenAPI Parameter object: a single operation parameter, identified by its name and its
 * location ("query", "header", "path" or "cookie"). Its type is given by a schema or, for complex
 * values, by content.
 */
public class Parameter extends ReferenceModel {

	private static final String NAME_KEY = "name";
	private static final String IN_KEY = "in";
	private static final String REQUIRED_KEY = "required";
	private static final String DEPRECATED_KEY = "deprecated";
	private static final String ALLOW_EMPTY_KEY = "allowEmptyValue";
	private static final String STYLE_KEY = "style";
	private static final String EXPLODE_KEY = "explode";
	private static final String EXAMPLE_KEY = "example";

	private String name;
	private String in;
	/**
	 * A primitive, unlike the Boolean flags below, so it is always written by getAsData, while
	 * deprecated, allowEmptyValue and explode are written only when not null.
	 */
	private boolean required;
	private Boolean deprecated;
	private Boolean allowEmptyValue;
	private String style;
	private Boolean explode;
	private Schema schema;
	private Object example;
	private Map<String, Content> content;

	/**
	 * Constructor taking an IData
	 */
	public Parameter(IData iData) {
		this.setFromData(iData);
	}

	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		// Name and location are written unconditionally, even when null, while every later key is
		// skipped when unset.
		cursor.insertAfter(NAME_KEY, name);
		cursor.insertAfter(IN_KEY, in);
		cursor.insertAfter(REQUIRED_KEY, required);
		if (deprecated != null)
			cursor.insertAfter(DEPRECATED_KEY, deprecated);
		if (allowEmptyValue != null)
			cursor.insertAfter(ALLOW_EMPTY_KEY, allowEmptyValue);
		if (style != null)
			cursor.insertAfter(STYLE_KEY, style);
		if (explode != null)
			cursor.insertAfter(EXPLODE_KEY, explode);
		if (schema != null)
			cursor.insertAfter(Schema.KEY, schema.getAsData());
		if (example != null)
			cursor.insertAfter(EXAMPLE_KEY, example);
		if (content != null)
			cursor.insertAfter(Content.KEY, Content.getContentMapAsIData(content));
		return iData;
	}

	public void setFromData(IData iData) {
		if (iData == null)
			return;
		super.setFromData(iData);
		this.name = IDataUtil.getString(iData.getCursor(), NAME_KEY);
		this.in = IDataUtil.getString(iData.getCursor(), IN_KEY);
		this.required = IDataUtil.getBoolean(iData.getCursor(), REQUIRED_KEY);
		// booleanOrNull keeps an absent key apart from false, so a flag missing on read stays null
		// and is left out again on write.
		this.deprecated = (Boolean) booleanOrNull(iData, DEPRECATED_KEY);
		this.allowEmptyValue = (Boolean) booleanOrNull(iData, ALLOW_EMPTY_KEY);
		this.style = IDataUtil.getString(iData.getCursor(), STYLE_KEY);
		this.explode = (Boolean) booleanOrNull(iData, EXPLODE_KEY);
		IData s = IDataUtil.getIData(iData.getCursor(), Schema.KEY);
		// Unlike Content.setFromData, this always builds a plain Schema, even when the entry
		// carries "compositionType".
		this.schema = s == null ? null : new Schema(s);
		this.example = IDataUtil.get(iData.getCursor(), EXAMPLE_KEY);
		this.content = Content.buildContentMapFromIData(IDataUtil.getIData(iData.getCursor(), Content.KEY));
	}

	/**
	 * Returns null when the key is absent; otherwise it wraps whatever IDataUtil.getBoolean gives
	 * for the key. Callers cast the result to Boolean.
	 */
	private static Object booleanOrNull(IData iData, String key) {
		return IDataUtil.get(iData.getCursor(), key) == null ? null : Boolean.valueOf(IDataUtil.getBoolean(iData.getCursor(), key));
	}

	/**
	 * A null list yields an empty array.
	 */
	public static IData[] getParameterListAsIData(List<Parameter> parameters) {
		if (parameters == null)
			return new IData[0];
		// The array keeps the list order, one IData per parameter.
		IData[] data = new IData[parameters.size()];
		int i = 0;
		for (Parameter p : parameters) {
			data[i++] = p.getAsData();
		}
		return data;
	}

	/**
	 * A null array yields null, so callers can tell absent parameters from none.
	 */
	public static List<Parameter> buildParameterListFromIData(IData[] data) {
		if (data == null)
			return null;
		List<Parameter> parameters = new ArrayList<Parameter>();
		for (IData d : data) {
			parameters.add(new Parameter(d));
		}
		return parameters;
	}

	/**
	 * Parameters are the same when name and location match (a $ref parameter by its reference).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Parameter))
			return false;
		Parameter p = (Parameter) o;
		// As soon as either side has a reference, only equal references match. A reference to a
		// parameter named "id" therefore never equals an inline parameter named "id".
		if (ref != null || p.ref != null)
			return ref != null && ref.equals(p.ref);
		// A null name or location never matches, so two parameters that both lack a name are equal
		// only when they are the same object.
		return name != null && name.equals(p.name) && in != null && in.equals(p.in);
	}

	@Override
	public int hashCode() {
		// Follows equals: the reference hash when one is set, otherwise name hash times 31 plus
		// location hash, with null counting as 0. For example, name "a" (hash 97) with a null
		// location gives 3007.
		return ref != null ? ref.hashCode() : (name == null ? 0 : name.hashCode()) * 31 + (in == null ? 0 : in.hashCode());
	}
}
