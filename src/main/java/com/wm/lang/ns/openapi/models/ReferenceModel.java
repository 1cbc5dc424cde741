package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Base for models that may be given as a $ref reference
 */
public class ReferenceModel extends BaseModel {
	public static final String REF_KEY = "$ref";
	
	//a reference to another defined component e.g. #/components/links/hello
	protected String ref;

	/**
	 * Subclasses call this first and append their own keys after $ref.
	 */
	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		
		if (this.ref != null) {
			cursor.insertAfter(REF_KEY, this.ref);
		}
		
		return iData;
	}
	
	@Override
	public void setFromData(IData iData) {
		if (iData == null) {
			return;
		}
		super.setFromData(iData);
		
		// An absent $ref key sets ref to null, clearing any previous value.
		this.ref = IDataUtil.getString(iData.getCursor(), REF_KEY);
	}
}
