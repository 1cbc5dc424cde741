package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Contact information for the exposed API: a name, a URL and an e-mail address, each optional.
 */
public class Contact extends BaseModel {

	private static final String NAME_KEY = "name";
	private static final String URL_KEY = "url";
	private static final String EMAIL_KEY = "email";

	private String name;
	private String url;
	private String email;

	/**
	 * Constructor taking an IData
	 */
	public Contact(IData iData) {
		// Null input leaves every field null.
		this.setFromData(iData);
	}

	/**
	 * Unset values are left out.
	 */
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		if (name != null)
			cursor.insertAfter(NAME_KEY, name);
		if (url != null)
			cursor.insertAfter(URL_KEY, url);
		if (email != null)
			cursor.insertAfter(EMAIL_KEY, email);
		return iData;
	}

	public void setFromData(IData iData) {
		if (iData == null)
			return;
		super.setFromData(iData);
		// Missing keys read back as null, and getAsData leaves null fields out, so an unset value
		// stays unset across a round trip.
		this.name = IDataUtil.getString(iData.getCursor(), NAME_KEY);
		this.url = IDataUtil.getString(iData.getCursor(), URL_KEY);
		this.email = IDataUtil.getString(iData.getCursor(), EMAIL_KEY);
	}
}
