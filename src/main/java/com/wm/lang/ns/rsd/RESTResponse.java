package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Representation of response for REST resource operation.
 */
public class RESTResponse implements IDataCodable, Serializable{

	private static final long serialVersionUID = 1L;

	// RESTResponse IData keys
	public static final String KEY_STATUS_CODE = "statusCode";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_RETURN_OUTPUT = "returnOutput";

	private String statusCode;
	private String description;
	private boolean returnOutput;
	private RESTParam responseParam;
	private Map<String, RESTParam> headers;
	
	/**
	 * Leaves responseParam and headers null and returnOutput false until they are set.
	 */
	public RESTResponse(String statusCode, String description) {
		this.statusCode = statusCode;
		this.description = description;
	}

	public RESTResponse(String statusCode, String description, boolean returnOutput) {
		this.statusCode = statusCode;
		this.description = description;
		this.returnOutput = returnOutput;
	}

	/**
	 * Builds the response from its IData form; statusCode and description come back null when the
	 * keys are missing or empty.
	 */
	public RESTResponse(IData responseIData) {
		setIData(responseIData);
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean returnOutput() {
		return returnOutput;
	}

	public void setReturnOutput(boolean returnOutput) {
		this.returnOutput = returnOutput;
	}

	public RESTParam getResponseParam() {
		return responseParam;
	}

	public void setResponseParam(RESTParam responseParam) {
		this.responseParam = responseParam;
	}
	
	/**
	 * Returns map of header names and its corresponding RESTParam
	 */
	public Map<String, RESTParam> getHeaders() {
		return headers;
	}

	/**
	 * Set headers name and its corresponding RESTParam
	 */
	public void setHeaders( Map<String, RESTParam> headers) {
		this.headers = headers;
	}
	
	/**
	 * Creates the header map lazily in insertion order, so a response with no headers keeps a null
	 * map; a repeated name replaces the earlier header.
	 */
	public void addHeader(String name, RESTParam headerParam) {
		if(headers == null){
			headers = new LinkedHashMap<String, RESTParam>();
		}
		headers.put(name, headerParam);
	}

	public void setIData(IData idata) {
		IDataMap dataMap = new IDataMap(idata);
		statusCode = dataMap.getAsNonEmptyString(KEY_STATUS_CODE);
		description = dataMap.getAsNonEmptyString(KEY_DESCRIPTION);
		// A missing returnOutput key reads as false.
		returnOutput = dataMap.getAsBoolean(KEY_RETURN_OUTPUT, false);
		IData responseParamIData = dataMap.getAsIData("responseParam");
		if(responseParamIData != null) {
			responseParam = new RESTParam(responseParamIData);
		}
		// Headers are read from "responseHeaders", not a KEY_ constant, and getIData writes them
		// back under the same key.
		IData headersIData = dataMap.getAsIData("responseHeaders");
		if(headersIData != null) {
			headers = RESTParam.createRESTParams(headersIData);
		}
	}

	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		cursor.insertAfter(KEY_STATUS_CODE, statusCode);
		cursor.insertAfter(KEY_DESCRIPTION, description);
		cursor.insertAfter(KEY_RETURN_OUTPUT, returnOutput);
		if(responseParam != null) {
			cursor.insertAfter("responseParam", responseParam.getIData());
		}
		if (headers != null) {
			// The header IData may come back null, in which case the key is omitted rather than
			// written as null.
			IData headersIData = RESTParam.createIData(headers);
			if (headersIData != null) {
				cursor.insertAfter("responseHeaders", headersIData);
			}
		}

		cursor.destroy();
		return data;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("Status Code : ").append(statusCode).append(" Description : ").append(description);
		buffer.append(" Return output : ").append(returnOutput);
		return buffer.toString();
	}

	/**
	 * Builds the Map of status codes and its corresponding RESTResponse
	 * entity from its IData representation.
	 * 
	 * <pre>
	 * Sample implementation: 
	 * IData responsesIData = // object is retrieved from RESTResource
	 * 		if (responsesIData != null) {
	 * 			Map<String, RESTResponse> responses = RESTResponse.createRESTResponses(responsesIData);
	 * 		}
	 * </pre>
	 *
	 * @param responseIData The IData representation of the RESTResponse
	 * 
	 * @return The Map of status codes and its corresponding RESTResponse
	 */
	public static Map<String, RESTResponse> createRESTResponses(IData responseIData) {
		// Each value under the cursor is one response, keyed by its own statusCode; a duplicate
		// status code replaces the earlier entry, and ConcurrentHashMap rejects a null status
		// code.
		Map<String, RESTResponse> responses = new ConcurrentHashMap<String, RESTResponse>();
		if (responseIData != null) {
			IDataCursor cursor = responseIData.getCursor();
			while (cursor.next()) {
				IData entryIData = (IData) cursor.getValue();
				RESTResponse response = new RESTResponse(entryIData);
				// These first() lookups search the response entry through its own cursor, leaving
				// the outer cursor on the current entry.
				IDataCursor entryCursor = entryIData.getCursor();
				if(entryCursor.first("responseParam")) {
					response.setResponseParam(new RESTParam((IData) entryCursor.getValue()));
				}
				if(entryCursor.first("responseHeaders")) {
					response.setHeaders(RESTParam.createRESTParams((IData) entryCursor.getValue()));
				}
				entryCursor.destroy();
				responses.put(response.getStatusCode(), response);
			}
			cursor.destroy();
		}

		return responses;
	}

	/**
	 * Builds the IData representation of the status codes and its corresponding RESTResponse
	 * entity from a map.
	 * 
	 * <pre>
	 * Sample implementation:
	 * RESTResource resource = (RESTResource) o;
	 * Map<String, RESTResponse> responses = resource.getRestResponses();
	 * IData responses = RESTResponse.createIData(responses);
	 * </pre>
	 *
	 * @param restResponses - The Map of status codes and its corresponding RESTResponse
	 * 
	 * @return The IData representation of the map.
	 */
	public static IData createIData(Map<String, RESTResponse> restResponses) {
		// Returns null, not an empty IData, for a null or empty map.
		IData responsesIData = null;
		if (restResponses != null && restResponses.size() > 0) {
			responsesIData = IDataFactory.create();
			IDataCursor responsesIDataCursor = responsesIData.getCursor();

			Collection<RESTResponse> responseCollection = restResponses.values();
			for (RESTResponse response : responseCollection) {
				// Keys come from each response's status code, not from the map keys.
				responsesIDataCursor.insertAfter(response.getStatusCode(), response.getIData());
			}
			responsesIDataCursor.destroy();
		}
		return responsesIData;
	}
}
