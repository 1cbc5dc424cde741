/*
 * Represents an OpenAPI link (operation reference or id, a parameters map, a request body of any
 * type and an optional server) and converts it to and from IData. setFromData and getAsData handle
 * a single link, while the static helpers convert a whole name-to-link map and a name-to-string
 * parameters map. Reading rebuilds nested Server objects and parameter maps from nested IData.
 * Writing nests them back through Server.getAsData and getParameterMapAsIData.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Implementation of the Link Object according to the OpenAPI 3.0 Specification
 *
 */
public class Link extends ReferenceModel {

	public static final String KEY = "links";
	private static final String OPERATION_REF_KEY = "operationRef";
	private static final String OPERATION_ID_KEY = "operationId";
	private static final String PARAMETERS_KEY = "parameters";
	private static final String REQUEST_BODY_KEY = "requestBody";
	private static final String SERVER_KEY = "server";

	private String operationRef = null;
	private String operationId = null;
	private Map<String, String> parameters = null;
	private Object requestBody = null;
	private Server server = null;

	/**
	 * Blank constructor
	 */
	public Link() {
		super();
	}

	public Link(String operationRef, String operationId) {
		super();
		this.operationRef = operationRef;
		this.operationId = operationId;
	}
	
	public Link(String operationRef, String operationId, 
			Map<String, String> parameters, Object requestBody, Server server) {
		super();
		this.operationRef = operationRef;
		this.operationId = operationId;
		this.parameters = parameters;
		this.requestBody = requestBody;
		this.server = server;
	}
	
	/**
	 * Constructor taking an IData
	 */
	public Link(IData iData) {
		this.setFromData(iData);
	}

	/**
	 * For doing reverse transformation - converting Link pojo into IData
	 */
	public IData getAsData(){
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		
		cursor.insertAfter(OPERATION_REF_KEY, this.operationRef);
		cursor.insertAfter(OPERATION_ID_KEY, this.operationId);

		// Parameters are omitted when null, so a link built without them reads back with null
		// parameters rather than an empty map.
		if(this.parameters != null)
			cursor.insertAfter(PARAMETERS_KEY, getParameterMapAsIData(this.parameters));

		// The request body is written as the raw object, even when null, and is read back
		// unchanged with IDataUtil.get.
		cursor.insertAfter(REQUEST_BODY_KEY, this.requestBody);

		if(this.server != null)
			cursor.insertAfter(SERVER_KEY, this.server.getAsData());

		return iData;
	}

	public void setFromData(IData iData) {
		if (iData == null)
			return;
		super.setFromData(iData);
		this.operationRef = IDataUtil.getString(iData.getCursor(), OPERATION_REF_KEY);
		this.operationId= IDataUtil.getString(iData.getCursor(), OPERATION_ID_KEY);
		// A missing parameters key gives null, since buildParameterMapFromIData returns null for
		// null input.
		this.parameters = buildParameterMapFromIData(IDataUtil.getIData(iData.getCursor(), PARAMETERS_KEY));
		// A Server is built only when the key is present; a missing key leaves the server null.
		IData serverData = IDataUtil.getIData(iData.getCursor(), SERVER_KEY);
		this.server = serverData == null ? null : new Server(serverData);
		this.requestBody = IDataUtil.get(iData.getCursor(), REQUEST_BODY_KEY);

	}

	public static IData getParameterMapAsIData(Map<String, String> parameters){
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		// A null map yields an empty IData, not null, so this method and
		// buildParameterMapFromIData are not exact inverses for null.
		if(parameters != null){
			for(Map.Entry<String, String> entry : parameters.entrySet()){
				cursor.insertAfter(entry.getKey(), entry.getValue());
			}	
		}
		return iData;
	}

	public static Map<String, String> buildParameterMapFromIData(IData iData) {
		if (iData == null)
			return null;
		Map<String, String> parameters = new HashMap<String, String>();
		IDataCursor cursor = iData.getCursor();
		while (cursor.next()) {
			// Every value must be a String or the cast fails with ClassCastException; if the IData
			// repeats a key, the later value overwrites the earlier one in the HashMap, so {a:1,
			// a:2} becomes {a=2}.
			parameters.put(cursor.getKey(), (String) cursor.getValue());
		}
		return parameters;
	}

	public static IData getLinkMapAsIData(Map<String, Link> links){
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		if(links != null){
			for(Map.Entry<String, Link> entry : links.entrySet()){
				// Each value must be non-null, since getAsData is called on it; entries are
				// inserted in the map's iteration order.
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}	
		}	
		return iData;
	}

	public static Map<String, Link> buildLinkMapFromIData(IData iData) {
		if (iData == null)
			return null;
		Map<String, Link> links = new HashMap<String, Link>();
		IDataCursor cursor = iData.getCursor();
		while (cursor.next()) {
			// Each value is cast to IData and wrapped in a new Link; a repeated key keeps the last
			// link.
			links.put(cursor.getKey(), new Link((IData) cursor.getValue()));
		}
		return links;
	}

	public String getOperationRef() {
		return operationRef;
	}

	public void setOperationRef(String operationRef) {
		this.operationRef = operationRef;
	}

	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public Object getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(Object requestBody) {
		this.requestBody = requestBody;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}


	public void addParameters(Map<String, String> params) {
		// The map is created on first use, so adding to a link built without parameters works;
		// params must be non-null for putAll.
		if (this.parameters == null)
			this.parameters = new HashMap<String,String>();
		this.parameters.putAll(params);

	}

	public void addParameters(String key, String object) {
		if (this.parameters == null)
			this.parameters = new HashMap<String,String>();
		this.parameters.put(key, object);

	}

}
