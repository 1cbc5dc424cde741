package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The OpenAPI Media Type object: the schema of a payload sent with one media type, with an
 * optional example or named examples. Request bodies, responses and headers map media types
 * (such as "application/json") to Content.
 */
public class Content extends BaseModel {

	public static final String KEY = "content";
	private static final String EXAMPLE_KEY = "example";

	private Schema schema;
	private Object example;
	private Map<String, Example> examples;

	/**
	 * Constructor taking an IData
	 */
	public Content(IData iData) {
		this.setFromData(iData);
	}

	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		if (schema != null)
			cursor.insertAfter(Schema.KEY, schema.getAsData());
		if (example != null)
			cursor.insertAfter(EXAMPLE_KEY, example);
		if (examples != null)
			cursor.insertAfter(Example.KEY, Example.getExampleMapAsIData(examples));
		return iData;
	}

	/**
	 * A schema entry carrying "compositionType" comes back as a ComposedSchema.
	 */
	public void setFromData(IData iData) {
		if (iData == null)
			return;
		super.setFromData(iData);
		IData s = IDataUtil.getIData(iData.getCursor(), Schema.KEY);
		// A missing schema entry clears any schema from an earlier read. Only a non-null
		// "compositionType" value selects ComposedSchema.
		if (s == null)
			this.schema = null;
		else if (IDataUtil.get(s.getCursor(), ComposedSchema.COMPOSITION_TYPE_KEY) != null)
			this.schema = new ComposedSchema(s);
		else
			this.schema = new Schema(s);
		// Kept as the stored object, not turned into a string, so a structured example survives
		// unchanged.
		this.example = IDataUtil.get(iData.getCursor(), EXAMPLE_KEY);
		// A missing "examples" entry leaves the map null, and getAsData then omits the key.
		this.examples = Example.buildExampleMapFromIData(IDataUtil.getIData(iData.getCursor(), Example.KEY));
	}

	/**
	 * Null input yields an empty IData; the media types keep their order.
	 */
	public static IData getContentMapAsIData(Map<String, Content> content) {
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		if (content != null) {
			for (Map.Entry<String, Content> entry : content.entrySet()) {
				// Every value must be non-null; a null Content throws NullPointerException here.
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}
		}
		return iData;
	}

	/**
	 * Null input returns null, so callers can tell an absent content map from an empty one.
	 */
	public static Map<String, Content> buildContentMapFromIData(IData iData) {
		if (iData == null)
			return null;
		// LinkedHashMap keeps the key order of the IData, so writing the map back reproduces that
		// order.
		Map<String, Content> content = new LinkedHashMap<String, Content>();
		IDataCursor cursor = iData.getCursor();
		while (cursor.next()) {
			// A null value yields an empty Content. A value that is not IData fails the cast with
			// ClassCastException.
			content.put(cursor.getKey(), new Content((IData) cursor.getValue()));
		}
		return content;
	}
}
