/*
 * Converts the OpenAPI Components object between its nine section maps and the IData form.
 * getAsData starts from the base model's data and adds each non-null section through a single
 * cursor. setFromData reads every section back, so sections that are absent from the input become
 * null. Most sections go through the static map helpers of their model class, security schemes
 * through SecuritySchemeBuilder, and parameters are converted inline one entry at a time.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;
import com.wm.lang.ns.rsd.SecuritySchemeBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The OpenAPI Components object: the reusable schemas, responses, parameters, examples, request
 * bodies, headers, security schemes, links and callbacks that other parts of the document point
 * to with "#/components/...". Each section is written only when it is set.
 */
public class Components extends BaseModel {

	private static final String SCHEMAS_KEY = "schemas";
	private static final String RESPONSES_KEY = "responses";
	private static final String PARAMETERS_KEY = "parameters";
	private static final String EXAMPLES_KEY = "examples";
	private static final String REQUEST_BODIES_KEY = "requestBodies";
	private static final String HEADERS_KEY = "headers";
	private static final String SECURITY_SCHEMES_KEY = "securitySchemes";
	private static final String LINKS_KEY = "links";
	private static final String CALLBACKS_KEY = "callbacks";

	private Map<String, Schema> schemas;
	private Map<String, Response> responses;
	private Map<String, Parameter> parameters;
	private Map<String, Example> examples;
	private Map<String, RequestBody> requestBodies;
	private Map<String, Header> headers;
	private Map<String, AbstractSecuritySchemeDefinition> securitySchemes;
	private Map<String, Link> links;
	private Map<String, Callback> callbacks;

	/**
	 * Constructor taking an IData
	 */
	public Components(IData iData) {
		// Null data makes setFromData return at once, so every section map stays null.
		this.setFromData(iData);
	}

	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		if (schemas != null)
			cursor.insertAfter(SCHEMAS_KEY, Schema.getPropertiesMapAsIData(schemas));
		if (responses != null)
			cursor.insertAfter(RESPONSES_KEY, Response.getResponseMapAsIData(responses));
		if (parameters != null) {
			// Parameters are written as an IData keyed by parameter name, each value being that
			// parameter's own getAsData, added in the map's iteration order.
			IData p = IDataFactory.create();
			IDataCursor pc = p.getCursor();
			for (Map.Entry<String, Parameter> e : parameters.entrySet()) {
				pc.insertAfter(e.getKey(), e.getValue().getAsData());
			}
			pc.destroy();
			cursor.insertAfter(PARAMETERS_KEY, p);
		}
		if (examples != null)
			cursor.insertAfter(EXAMPLES_KEY, Example.getExampleMapAsIData(examples));
		if (requestBodies != null)
			cursor.insertAfter(REQUEST_BODIES_KEY, RequestBody.getRequestBodyMapAsIData(requestBodies));
		if (headers != null)
			cursor.insertAfter(HEADERS_KEY, Header.getHeaderMapAsIData(headers));
		if (securitySchemes != null)
			cursor.insertAfter(SECURITY_SCHEMES_KEY, SecuritySchemeBuilder.createIData(securitySchemes));
		if (links != null)
			cursor.insertAfter(LINKS_KEY, Link.getLinkMapAsIData(links));
		if (callbacks != null)
			cursor.insertAfter(CALLBACKS_KEY, Callback.getCallbackMapAsIData(callbacks));
		return iData;
	}

	/**
	 * Every section is read again; an absent one becomes null. Schemas carrying
	 * "compositionType" come back as ComposedSchema.
	 */
	public void setFromData(IData iData) {
		if (iData == null)
			return;
		super.setFromData(iData);
		// Each lookup opens a fresh cursor on iData, so reading one section does not depend on
		// where an earlier lookup left a cursor.
		this.schemas = Schema.buildPropertiesMapFromIData(IDataUtil.getIData(iData.getCursor(), SCHEMAS_KEY));
		this.responses = Response.buildResponseMapFromIData(IDataUtil.getIData(iData.getCursor(), RESPONSES_KEY));
		IData p = IDataUtil.getIData(iData.getCursor(), PARAMETERS_KEY);
		// Cleared first so that a parameters map from an earlier read does not survive when the
		// input has no "parameters" section.
		this.parameters = null;
		if (p != null) {
			// A LinkedHashMap keeps the keys in the order they are stored, so getAsData writes
			// them back in that same order.
			this.parameters = new LinkedHashMap<String, Parameter>();
			IDataCursor pc = p.getCursor();
			while (pc.next()) {
				// Every value in the section is cast to IData, so a value of any other kind throws
				// ClassCastException.
				parameters.put(pc.getKey(), new Parameter((IData) pc.getValue()));
			}
			pc.destroy();
		}
		this.examples = Example.buildExampleMapFromIData(IDataUtil.getIData(iData.getCursor(), EXAMPLES_KEY));
		this.requestBodies = RequestBody.buildRequestBodyMapFromIData(IDataUtil.getIData(iData.getCursor(), REQUEST_BODIES_KEY));
		this.headers = Header.buildHeaderMapFromIData(IDataUtil.getIData(iData.getCursor(), HEADERS_KEY));
		IData sec = IDataUtil.getIData(iData.getCursor(), SECURITY_SCHEMES_KEY);
		// SecuritySchemeBuilder is called only for a present section; an absent one leaves
		// securitySchemes null.
		this.securitySchemes = sec == null ? null : SecuritySchemeBuilder.createSecurityDefinitions(sec);
		this.links = Link.buildLinkMapFromIData(IDataUtil.getIData(iData.getCursor(), LINKS_KEY));
		this.callbacks = Callback.buildCallbackMapFromIData(IDataUtil.getIData(iData.getCursor(), CALLBACKS_KEY));
	}
}
