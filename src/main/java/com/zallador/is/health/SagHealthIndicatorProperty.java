/*
 * Holds one indicator property's value and display name, and turns them into an IData document
 * with keys "value" and "displayName" and back.
 */
package com.zallador.is.health;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

public class SagHealthIndicatorProperty {

	private String value;
	private String displayName;

	public SagHealthIndicatorProperty() {
	}

	public SagHealthIndicatorProperty(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	public IData getAsIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		cursor.insertAfter("value", this.value);
		cursor.insertAfter("displayName", this.displayName);

		cursor.destroy();

		return data;
	}

	/**
	 * A key missing from the document leaves that field as it was, so partial documents update
	 * only what they contain.
	 */
	public void setFromIData(IData data) {
		IDataCursor cursor = data.getCursor();

		if (cursor.first("value")) {
			this.value = (String) cursor.getValue();
		}

		if (cursor.first("displayName")) {
			this.displayName = (String) cursor.getValue();
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
