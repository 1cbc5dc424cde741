package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An example of a parameter, media type or schema: a summary, a description and either an
 * inline value or a URL pointing to the example (externalValue); or a $ref to a shared example.
 */
public class Example extends ReferenceModel {

	public static final String KEY = "examples";
	private static final String SUMMARY_KEY = "summary";
	private static final String VALUE_KEY = "value";
	private static final String EXTERNAL_VALUE_KEY = "externalValue";

	private String summary;
	private Object value;
	private String externalValue;

	/**
	 * Constructor taking an IData
	 */
	public Example(IData iData) {
		this.setFromData(iData);
	}

	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		if (summary != null)
			cursor.insertAfter(SUMMARY_KEY, summary);
		// The value is written as whatever object it holds, so structured examples are not
		// flattened to text.
		if (value != null)
			cursor.insertAfter(VALUE_KEY, value);
		if (externalValue != null)
			cursor.insertAfter(EXTERNAL_VALUE_KEY, externalValue);
		return iData;
	}

	public void setFromData(IData iData) {
		if (iData == null)
			return;
		super.setFromData(iData);
		this.summary = IDataUtil.getString(iData.getCursor(), SUMMARY_KEY);
		// Any stored type is accepted, unlike summary and externalValue, which are read as
		// strings.
		this.value = IDataUtil.get(iData.getCursor(), VALUE_KEY);
		this.externalValue = IDataUtil.getString(iData.getCursor(), EXTERNAL_VALUE_KEY);
	}

	/**
	 * Null input yields an empty IData.
	 */
	public static IData getExampleMapAsIData(Map<String, Example> examples) {
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		if (examples != null) {
			for (Map.Entry<String, Example> entry : examples.entrySet()) {
				// A null Example in the map throws NullPointerException.
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}
		}
		return iData;
	}

	/**
	 * Null input returns null; the map keeps the order of the IData.
	 */
	public static Map<String, Example> buildExampleMapFromIData(IData iData) {
		if (iData == null)
			return null;
		Map<String, Example> examples = new LinkedHashMap<String, Example>();
		IDataCursor cursor = iData.getCursor();
		while (cursor.next()) {
			// A null entry gives an Example with every field unset. A value that is not IData
			// fails the cast.
			examples.put(cursor.getKey(), new Example((IData) cursor.getValue()));
		}
		return examples;
	}
}
