/*
 * Models an OpenAPI request body as a required flag plus a map of Content keyed by media type, and
 * converts it to and from IData. getAsData and setFromData first let ReferenceModel handle $ref
 * and the inherited fields, then add or read the required and content keys. The static helpers
 * apply the same conversion to a whole map of named request bodies.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The OpenAPI representation of a request body or payload
 */
public class RequestBody extends ReferenceModel {
	
	public static final String KEY = "requestBody";
	private static final String REQUIRED_KEY = "required";
	
	//is the body required
	private boolean required;
	
	private Map<String, Content> content;

	public RequestBody(Map<String, Content> content) throws ServiceException {
		this(content, false);
	}
	
	/**
	 * A null map is rejected with a ServiceException from RESTV2Bundle, so a body built this way
	 * always has content to serialize.
	 */
	public RequestBody(Map<String, Content> content, boolean required) throws ServiceException {
		if (content == null) {
			throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{"RequestBody"});
		}
		this.content = content;
		this.required = required;
	}
	
	public RequestBody(IData iData) {
		setFromData(iData);
	}
	
	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		
		// Unlike optional fields elsewhere, required and content are written on every call, even
		// when required is false.
		cursor.insertAfter(REQUIRED_KEY, this.required);
		cursor.insertAfter("content", Content.getContentMapAsIData(content));
		
		return iData;
	}
	
	@Override
	public void setFromData(IData iData) {
		if (iData == null) {
			return;
		}
		super.setFromData(iData);
		
		// Each call replaces content with the map rebuilt from the content key, so values set
		// earlier are overwritten rather than merged.
		this.required = IDataUtil.getBoolean(iData.getCursor(), REQUIRED_KEY);
		
		this.content = Content.buildContentMapFromIData(IDataUtil.getIData(iData.getCursor(), "content"));
	}
	
	public static IData getRequestBodyMapAsIData(Map<String, RequestBody> requestBodies) {
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();

		if (requestBodies != null) {
			for (Map.Entry<String, RequestBody> entry : requestBodies.entrySet()) {
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}
		}
		
		return iData;
	}

	public static Map<String, RequestBody> buildRequestBodyMapFromIData(IData iData) {
		if (iData == null) {
			return null;
		}
		// A HashMap is used, so the order of names in the IData is not kept; a repeated key keeps
		// the last value, and every value must be an IData or the cast fails.
		Map<String, RequestBody> requestBodies = new HashMap<String, RequestBody>();
		IDataCursor cursor = iData.getCursor();

		while (cursor.next()) {
			requestBodies.put(cursor.getKey(), new RequestBody((IData) cursor.getValue()));
		}
		
		return requestBodies;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public Map<String, Content> getContent() {
		return content;
	}

	public void setContent(Map<String, Content> content) {
		this.content = content;
	}
	
	public void addContent(String mediaType, Content content) {
		if (this.content == null) {
			// Created on first use as a LinkedHashMap so media types serialize in insertion order;
			// adding an existing media type replaces its Content.
			this.content = new LinkedHashMap<String, Content>();
		}
		this.content.put(mediaType, content);
	}

	public static class RequestBodyBuilder {
		
		public RequestBody build() {
			return null;
			
		}



		public RequestBodyBuilder setFields(List<NSField> fields) {
			this.fields = fields;
			return this;
		}



		public RequestBodyBuilder setDescriptor(APIDescriptor descriptor) {
			this.descriptor = descriptor;
			return this;
		}



		private List<NSField> fields;
		private APIDescriptor descriptor;
		
		
	}
}
