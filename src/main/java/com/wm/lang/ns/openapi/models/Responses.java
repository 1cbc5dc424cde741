package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.openapi.APIDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OpenAPI model for Responses (map of responses)
 */
public class Responses extends BaseModel {
	
	public static final String KEY = "responses";
	
	/**
	 * Stored under _default rather than default, which is a Java keyword and matches the field
	 * name.
	 */
	private static final String DEFAULT_KEY = "_default";
	
	/**
	 * The code-keyed responses are nested under one httpCode IData instead of sitting at top
	 * level.
	 */
	private static final String HTTPCODE_KEY = "httpCode";
	
	//The documentation of responses other than the ones declared for specific HTTP response codes.
	//Use this field to cover undeclared responses.
	//A Reference Object can link to a response that the OpenAPI Object's components/responses section defines.
	private Response _default;
	
	//responses keyed by HTTP status code as a string
	private Map<String, Response> httpCode;
	
	public Responses() {
		
	}
	public Responses(Response _default) {
		this(_default, null);
	}

	public Responses(Response _default, Map<String, Response> httpCode) {
		this._default = _default;
		this.httpCode = httpCode;
	}
	
	public Responses(IData iData) {
		setFromData(iData);
	}

	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		
		if (this._default != null) {
			cursor.insertAfter(DEFAULT_KEY, this._default.getAsData());
		}
		
		if (this.httpCode != null) {
			cursor.insertAfter(HTTPCODE_KEY, Response.getResponseMapAsIData(this.httpCode));
		}
		
		return iData;
	}
	
	@Override
	public void setFromData(IData iData) {
		if (iData == null) {
			return;
		}
		super.setFromData(iData);

		// Both parts are set only when present, so values already in the object survive a read
		// that lacks them.
		if (IDataUtil.getIData(iData.getCursor(), DEFAULT_KEY) != null) {
			this._default = new Response(IDataUtil.getIData(iData.getCursor(), DEFAULT_KEY));
		}
		
		if (IDataUtil.getIData(iData.getCursor(), HTTPCODE_KEY) != null) {
			this.httpCode = Response.buildResponseMapFromIData(IDataUtil.getIData(iData.getCursor(), HTTPCODE_KEY));
		}
		
	}
	
	public Response getDefault() {
		return _default;
	}

	public void setDefault(Response _default) {
		this._default = _default;
	}

	public Map<String, Response> getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(Map<String, Response> httpCode) {
		this.httpCode = httpCode;
	}
	
	/**
	 * Existing codes with the same key are overwritten; a null argument throws
	 * NullPointerException.
	 */
	public void addHttpCodes(Map<String, Response> httpCodes) {
		if (this.httpCode == null) {
			this.httpCode = new HashMap<String, Response>();
		}
		this.httpCode.putAll(httpCodes);
	}

	/**
	 * Codes are plain strings, so "200" and "200 " are distinct keys.
	 */
	public void addHttpCode(String code, Response response) {
		if (this.httpCode == null) {
			this.httpCode = new HashMap<String, Response>();
		}
		this.httpCode.put(code, response);
	}

	public static class ResponsesBuilder {
		
		//This constructor takes the list of NSRecord top level fields
		public ResponsesBuilder(List<NSField> fields) {
			this.fields = fields;
		}
		
		
		public ResponsesBuilder setFields(List<NSField> fields) {
			this.fields = fields;
			return this;
		}



		public ResponsesBuilder setDescriptor(APIDescriptor descriptor) {
			this.descriptor = descriptor;
			return this;
		}


		public Responses build() {
			return null;
			
		}


		private List<NSField> fields;
		private APIDescriptor descriptor;
		
		
	}
}
