/*
 * Models an OpenAPI response made of a description and optional maps of Content, Link and Header,
 * and converts it to and from IData. Serialization first lets ReferenceModel handle $ref and the
 * inherited fields, then writes each map only when it is set; reading rebuilds all three maps from
 * their keys. Static helpers convert a map of responses keyed by name or status code, as Responses
 * does for its httpCode map.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * OpenAPI representation of a Response
 */
public class Response extends ReferenceModel {
	public static final String KEY = "response";
	
	private Map<String, Content> content;
	
	private Map<String, Link> links;
	
	private Map<String, Header> headers;
	
	public Response(String description) throws ServiceException {
		this(description, null, null);
	}
	
	public Response(String description, Map<String, Content> content, Map<String, Link> links) throws ServiceException {
		// Description is the one field this constructor insists on; a null value throws a
		// ServiceException from RESTV2Bundle before any field is set.
		if (description == null) {
			throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{"Response"});
		}
		this.description = description;
		this.content = content;
		this.links = links;
	}

	/**
	 * Constructs a response from the corresponding IData
	 * 
	 * @param iData the response
	 */
	public Response(IData iData) {
		setFromData(iData);
	}
	
	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		
		// Each map is written only when non-null, so an unset map leaves no key at all in the
		// IData.
		if (this.content != null) {
			cursor.insertAfter("content", Content.getContentMapAsIData(this.content));
		}
		
		if (this.links != null) {
			cursor.insertAfter("links", Link.getLinkMapAsIData(this.links));
		}
		
		if (this.headers != null) {
			cursor.insertAfter("headers", Header.getHeaderMapAsIData(this.headers));
		}
		
		return iData;
	}
	
	@Override
	public void setFromData(IData iData) {
		if (iData == null) {
			return;
		}
		super.setFromData(iData);
		
		// All three maps are reassigned from the IData on every call, replacing values set earlier
		// with whatever the builders return for the matching keys.
		this.links = Link.buildLinkMapFromIData(IDataUtil.getIData(iData.getCursor(), "links"));
		this.content = Content.buildContentMapFromIData(IDataUtil.getIData(iData.getCursor(), "content"));
		this.headers = Header.buildHeaderMapFromIData(IDataUtil.getIData(iData.getCursor(), "headers"));
	}
	
	public static IData getResponseMapAsIData(Map<String, Response> responses) {
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		
		if (responses != null) {
			for (Map.Entry<String, Response> entry : responses.entrySet()) {
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}
		}
		
		return iData;
	}

	public static Map<String, Response> buildResponseMapFromIData(IData iData) {
		if (iData == null) {
			return null;
		}
		// Keys such as "200" or "404" map to responses built from their nested IData; HashMap
		// ordering means the status codes do not come back in input order.
		Map<String, Response> responses = new HashMap<String, Response>();
		IDataCursor cursor = iData.getCursor();
		
		while (cursor.next()) {
			responses.put(cursor.getKey(), new Response((IData)cursor.getValue()));
		}
		
		return responses;
	}
	
	public Map<String, Content> getContent() {
		return content;
	}

	public void setContent(Map<String, Content> content) {
		this.content = content;
	}
	
	public void addContent(String mediaType, Content content) {
		if (this.content == null) {
			// Created lazily as a HashMap, so media type order is not kept; a repeated media type
			// replaces the earlier Content, and addContents merges the same way.
			this.content = new HashMap<String, Content>();
		}
		this.content.put(mediaType, content);
	}
	
	public void addContents(Map<String, Content> contents) {
		if (this.content == null) {
			this.content = new HashMap<String, Content>();
		}
		this.content.putAll(contents);
	}

	public Map<String, Link> getLinks() {
		return links;
	}

	public void setLinks(Map<String, Link> links) {
		this.links = links;
	}

	public Map<String, Header> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, Header> headers) {
		this.headers = headers;
	}



	public static class ResponseBuilder {
		
		public Response build() {
			
			return null;
		}
		
	}
}
