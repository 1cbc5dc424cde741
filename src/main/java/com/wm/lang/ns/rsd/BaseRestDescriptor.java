/*
 * A namespace node describing a REST resource: source URI, Swagger URL, modifiable flag, external
 * documentation, tags, security scheme definitions and API-level security requirements. getAsData
 * appends these to the data NSNode produces, and setFromData reads them back. Each nested
 * structure is handed to its own converter: SecuritySchemeBuilder, SecurityRequirement, RestTag or
 * RestExternalDoc. putGeneratedAssets and getGeneratedAssetAsIData convert in both directions
 * between a name-to-NSName map and an array of name/nsName records for subclasses.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTDescriptorType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRestDescriptor extends NSNode{

	/**
	 * Unlike the String keys around it, this is an NSType, created once when the class loads and
	 * shared by every instance.
	 */
	public static final NSType KEY_TYPE = NSRESTDescriptorType.create();
	public static final String KEY_REST_DEFINITIONS = "restDefinitions";
	public static final String KEY_SOURCE_URI = "sourceUri";
	public static final String KEY_SWAGGER_URL = "swaggerUrl";
	public static final String KEY_REST_TAGS = "restTags";
	public static final String KEY_SECURITY_DEFINITIONS = "securityDefinitions";
	public static final String KEY_SECURITY_AT_API = "security";
	public static final String KEY_MODIFIABLE = "modifiable";
	public static final String KEY_NSNAME = "nsName";
	public static final String KEY_NAME = "name";

	protected String sourceUri;
	protected String swaggerUrl;
	protected RestExternalDoc restExternalDoc;
	protected Map<String, AbstractSecuritySchemeDefinition> securityDefinitions;
	protected List <SecurityRequirement> security;
	protected Map <String,RestTag> restTags;
	protected boolean modifiable;


	protected BaseRestDescriptor(Namespace container, IData idata){
		super(container,idata);
	}


	@Override
	public IData getAsData(){
		IData retval = super.getAsData();
		IDataCursor ic = retval.getCursor();
		ic.insertAfter(KEY_SOURCE_URI, this.sourceUri);
		ic.insertAfter(KEY_SWAGGER_URL, this.swaggerUrl);
		// The flag is a primitive, so it is written every time. The nested structures below are
		// written only when not null.
		ic.insertAfter(KEY_MODIFIABLE, this.modifiable);
		// A null map, list or doc is left out of the data entirely rather than written as an empty
		// entry.
		if(securityDefinitions != null) {
			IData restSecurityDef =	SecuritySchemeBuilder.createIData( this.securityDefinitions);
			ic.insertAfter( KEY_SECURITY_DEFINITIONS, restSecurityDef);
		}
		if(security != null) {
			IData securityArr =	SecurityRequirement.createIData( this.security);
			ic.insertAfter( KEY_SECURITY_AT_API, securityArr);
		}

		if(restExternalDoc != null) {
			ic.insertAfter( "restExternalDoc", this.restExternalDoc.getIData());
		}
	
		if(restTags != null) {
			IData restTagsIDATA = RestTag.createIData(this.restTags);
			ic.insertAfter( KEY_REST_TAGS, restTagsIDATA);
		}
		ic.destroy();
		return retval;
	}
	
	@Override
	public void setFromData(IData iData){
		
		// Returning before super.setFromData leaves the whole node, inherited state included,
		// unchanged for null input.
		if(null == iData)
			return;
		super.setFromData(iData);
		IDataMap dataMap = new IDataMap(iData);
		this.sourceUri = dataMap.getAsNonEmptyString(KEY_SOURCE_URI);
		this.swaggerUrl = dataMap.getAsNonEmptyString(KEY_SWAGGER_URL);
		// The fallback passed is true, so data without the flag loads as modifiable.
		this.modifiable = dataMap.getAsBoolean(KEY_MODIFIABLE, Boolean.valueOf(true));
		IData restExternalDocIdata = dataMap.getAsIData("restExternalDoc");
		IData restTagsIdata = dataMap.getAsIData(KEY_REST_TAGS);
		IData restSecrityIdata = dataMap.getAsIData(KEY_SECURITY_DEFINITIONS);
		IData securityParamIData = dataMap.getAsIData(KEY_SECURITY_AT_API);
		// When the security, tags or definitions key is absent, that field keeps whatever value it
		// had. restExternalDoc alone is explicitly reset to null.
		if(securityParamIData != null)
			this.security = SecurityRequirement.createSECURITYParams(securityParamIData);

		if(restExternalDocIdata != null)
			this.restExternalDoc = new RestExternalDoc(restExternalDocIdata);
		else
			this.restExternalDoc = null;

		if(restTagsIdata != null)
			this.restTags = RestTag.createRestTags(restTagsIdata);
	
		if(restSecrityIdata != null)
			this.securityDefinitions = SecuritySchemeBuilder.createSecurityDefinitions(restSecrityIdata);

	}


	public String getSourceUri() {
		return this.sourceUri;
	}


	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	
	public String getSwaggerUrl() {
		return this.swaggerUrl;
	}

	public void setSwaggerUrl(String swaggerUrl) {
		this.swaggerUrl = swaggerUrl;
	}
	
	public RestExternalDoc getRestExternalDoc() {
		return this.restExternalDoc;
	}

	public void setRestExternalDoc(RestExternalDoc restExternalDoc) {
		this.restExternalDoc = restExternalDoc;
	}
	
	public Map<String, AbstractSecuritySchemeDefinition> getSecurityDefinitions() {
		return this.securityDefinitions;
	}


	public void setSecurityDefinitions(Map<String, AbstractSecuritySchemeDefinition> securityDefinitions) {
		this.securityDefinitions = securityDefinitions;
	}


	public List<SecurityRequirement> getSecurity() {
		return this.security;
	}


	public void setSecurity(List<SecurityRequirement> security) {
		this.security = security;
	}


	public Map<String, RestTag> getRestTags() {
		return this.restTags;
	}


	public void setRestTags(Map<String, RestTag> restTags) {
		this.restTags = restTags;
	}


	public boolean isModifiable() {
		return this.modifiable;
	}


	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	/**
	 * Builds a map of asset name to namespace name from the given name/nsName records.
	 * 
	 * @param dataArray records holding "name" and "nsName"; may be null
	 * 
	 * @return map of asset names to their namespace names
	 */
	protected Map<String, NSName> putGeneratedAssets(IData[] dataArray) {
		
		// Records with the same name overwrite each other. For example, {a, x:s1} then {a, x:s2}
		// leaves a mapped to x:s2.
		Map<String, NSName> generatedAssets = new HashMap<String, NSName>();

		if(dataArray != null){
			for(IData data : dataArray){
				IDataCursor idc = data.getCursor();
				generatedAssets.put(IDataUtil.getString(idc, KEY_NAME), NSName.create(IDataUtil.getString(idc, KEY_NSNAME)));
			}
		}
		return generatedAssets;
		
	}

	protected IData[] getGeneratedAssetAsIData(Map<String, NSName> assets) {
		// A null map gives an empty array rather than null, so callers can loop over the result
		// directly.
		if(assets == null)
			return new IData[0];

		// The array has exactly one slot per entry and is filled in the map's entrySet iteration
		// order. A HashMap gives no fixed order.
		IData[] dataArray = new IData[assets.size()];
		String name,nsName;
		IData data;
		int i = 0;
		for(Map.Entry<String,NSName> assetEntry : assets.entrySet()) {
			name = assetEntry.getKey();
			// getFullName turns the NSName back into the string form that putGeneratedAssets
			// passes to NSName.create.
			nsName = assetEntry.getValue().getFullName();
			
			data = IDataFactory.create( new String[][]{ {KEY_NAME,name},{KEY_NSNAME, nsName}});
			dataArray[i++] = data;
		}
		return dataArray;
		
	}
	
}
