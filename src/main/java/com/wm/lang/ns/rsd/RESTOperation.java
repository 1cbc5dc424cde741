/*
 * Models one REST operation: its HTTP method, the service name it is bound to, its documentation,
 * tags, media types, parameters, responses and security requirements. It converts to and from
 * IData. setIData reads every field from the keys that getIData writes, so an operation survives a
 * round trip, except that empty lists come back as null. Parameters and responses are maps keyed
 * by parameter name and status code, and the add, delete and get helpers work directly on those
 * maps. The security methods check names and scopes, then report errors as ServiceException
 * through sneakyThrow, so callers of addSecurity and removeSecurity see no declared checked
 * exception.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Class to encapsulate a REST Operation and its type
 */
public class RESTOperation implements IDataCodable, Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Keys shared by setIData and getIData. The "consumes", "produces" and "restExternalDoc"
	 * entries are written as literals in both methods, so a rename must change both places.
	 */
	public static final String KEY_OPERATION_TYPE = "operationType";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_TAG_NAMES = "tagNames";
	public static final String KEY_PARAMETERS = "parameters";
	public static final String KEY_RESPONSES = "responses";
	public static final String KEY_NAMESPACE_NAME = "nsName";
	public static final String KEY_RESPONSE_PARAM = "responseParam";
	public static final String KEY_RESPONSE_HEADERS = "responseHeaders";
	public static final String KEY_REQUIRED_DEFINITIONS = "requiredDefinitions";
	public static final String DEFAULT_TAG_NAME = "default";

	public static final String KEY_SECURITY = "security";
	/**
	 * Required: Type of the operation - default is GET
	 */
	private RESTOperationType operationType;

	/**
	 * Name of the service associated with the REST Operation
	 */
	private String nsName;

	/**
	 * Optional: Summary of the REST Operation
	 */
	private String summary;

	/**
	 * Optional: Description of the REST Operation
	 */
	private String description;

	/**
	 * Optional: Names of the tags associated with REST Operation
	 */
	private List<String> tagNames;

	/**
	 * Optional: Consumes to be used with the method definition. E.g. application/json
	 */
	private List<String> consumes;

	/**
	 * Optional: Produces to be used with the method definition. E.g. application/json
	 */
	private List<String> produces;

	/**
	 * Optional: Parameters of the REST Operation, keyed by parameter name
	 */
	private Map<String, RESTParam> parameters;

	/**
	 * Optional: Parameter mapped to the response of the service
	 */
	private RESTParam responseParam;

	/**
	 * Required: Responses of the REST Operation, keyed by status code
	 */
	private Map<String, RESTResponse> responses;

	/**
	 * Names of the definitions required by the REST Operation
	 */
	private List<String> requiredDefinitions;

	/**
	 * External docs of the operation
	 */
	private RestExternalDoc restExternalDoc;
	
	/**
	 * Specifies security mechanisms that can be used for api invocation
	 */
	private List<SecurityRequirement> security;

	/**
	 * The maps are synchronized LinkedHashMaps, so single put, get and remove calls are
	 * synchronized and toString lists entries in insertion order. Tag, media type, definition and
	 * security lists stay null until something adds to them.
	 */
	public RESTOperation(RESTOperationType operationType)
	{
		this.operationType = operationType;
		parameters = Collections.synchronizedMap(new LinkedHashMap<String, RESTParam>());
		responses = Collections.synchronizedMap(new LinkedHashMap<String, RESTResponse>());
	}

	/**
	 * All state comes from the IData. Keys that are absent leave their fields null, and the
	 * parameter and response maps are whatever the RESTParam and RESTResponse factories return.
	 */
	public RESTOperation(IData restOperationIData)
	{
		setIData(restOperationIData);
	}

	public RESTOperationType getOperationType()
	{
		return operationType;
	}

	public void setOperationType(RESTOperationType operationType)
	{
		this.operationType = operationType;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		// A value that Strings.isEmpty rejects is ignored rather than stored, so this setter
		// cannot clear an existing description.
		if (!Strings.isEmpty(description)) {
			this.description = description;
		}

	}

	public List<String> getConsumes()
	{
		return consumes;
	}

	public void setConsumes(List<String> consumes)
	{
		this.consumes = consumes;
	}

	public List<String> getProduces()
	{
		return produces;
	}

	public void setProduces(List<String> produces)
	{
		this.produces = produces;
	}

	public Map<String, RESTParam> getParameters()
	{
		return parameters;
	}

	public void setParameters(Map<String, RESTParam> parameters)
	{
		this.parameters = parameters;
	}

	public Map<String, RESTResponse> getResponses()
	{
		return responses;
	}

	public void setResponses(Map<String, RESTResponse> responses)
	{
		this.responses = responses;
	}

	public RestExternalDoc getRestExternalDoc()
	{
		return restExternalDoc;
	}

	public void setRestExternalDoc(RestExternalDoc restExternalDoc)
	{
		this.restExternalDoc = restExternalDoc;
	}

	@Override
	public void setIData(IData restOperationIData)
	{
		IDataMap idm = new IDataMap(restOperationIData);
		// A missing or empty "operationType" falls back to the name of GET, passed as the default.
		// Any other string must match a constant exactly, or Enum.valueOf throws
		// IllegalArgumentException; for example "get" fails.
		operationType = RESTOperationType.valueOf(idm.getAsNonEmptyString(KEY_OPERATION_TYPE, RESTOperationType.GET.name()));
		description = idm.getAsNonEmptyString(KEY_DESCRIPTION);
		String[] tags = idm.getAsStringArray(KEY_TAG_NAMES);
		if(tags != null)
		{
			// The array is copied into an ArrayList so that addTagName and removeTagName can
			// change the list; a bare Arrays.asList view would reject add and remove.
			tagNames = new ArrayList<String>(Arrays.asList(tags));
		}
		summary = idm.getAsNonEmptyString(KEY_SUMMARY);
		nsName = idm.getAsNonEmptyString(KEY_NAMESPACE_NAME);
		String[] consumesArray = idm.getAsStringArray("consumes");
		if (consumesArray != null) {
			consumes = Arrays.stream(consumesArray).collect(Collectors.toList());
		}
		String[] producesArray = idm.getAsStringArray("produces");
		if (producesArray != null) {
			produces = Arrays.stream(producesArray).collect(Collectors.toList());
		}
		String[] defs = idm.getAsStringArray(KEY_REQUIRED_DEFINITIONS);
		if(defs != null)
		{
			requiredDefinitions = new ArrayList<String>(Arrays.asList(defs));
		}
		IData externalDocIData = idm.getAsIData("restExternalDoc");
		if(externalDocIData != null)
		{
			restExternalDoc = new RestExternalDoc(externalDocIData);
		}
		IData params = idm.getAsIData(KEY_PARAMETERS);
		parameters = RESTParam.createRESTParams(params);
		
		IData respParam = idm.getAsIData(KEY_RESPONSE_PARAM);
		if (respParam != null) {
			this.responseParam = new RESTParam(respParam);
		}
		
		IData responseIDatas = idm.getAsIData(KEY_RESPONSES);
		responses = RESTResponse.createRESTResponses(responseIDatas);
		
		IData securityParams = idm.getAsIData(KEY_SECURITY);
		// security stays null when the key is absent, and addSecurity or updateSecurity later
		// create the list on demand.
		if(securityParams != null){
			security = SecurityRequirement.createSECURITYParams(securityParams);
		}

	}

	@Override
	public IData getIData()
	{
		IData restOpData = IDataFactory.create();
		IDataCursor idc = restOpData.getCursor();
		// operationType must be set here, because name() is called on it without a null check.
		// nsName, on the next line, is inserted even when null.
		idc.insertAfter(KEY_OPERATION_TYPE, operationType.name());
		idc.insertAfter(KEY_NAMESPACE_NAME, nsName);
		if (summary != null) {
			idc.insertAfter(KEY_SUMMARY, summary);
		}
		if (description != null) {
			idc.insertAfter(KEY_DESCRIPTION, description);
		}
		// Null and empty lists are both left out of the output, so setIData restores either one as
		// null.
		if (tagNames != null && !tagNames.isEmpty()) {
			idc.insertAfter(KEY_TAG_NAMES, tagNames.toArray(new String[0]));
		}
		if (consumes != null && !consumes.isEmpty()) {
			idc.insertAfter("consumes", consumes.toArray(new String[0]));
		}
		if (produces != null && !produces.isEmpty()) {
			idc.insertAfter("produces", produces.toArray(new String[0]));
		}
		if (requiredDefinitions != null && !requiredDefinitions.isEmpty()) {
			idc.insertAfter(KEY_REQUIRED_DEFINITIONS, requiredDefinitions.toArray(new String[0]));
		}
		
		if(restExternalDoc != null)
		{
			idc.insertAfter("restExternalDoc", restExternalDoc.getIData());
		}

		// The "parameters" entry is written only when RESTParam.createIData returns a non-null
		// IData.
		IData params = RESTParam.createIData(parameters);
		if (params != null) {
			idc.insertAfter(KEY_PARAMETERS, params);
		}
		
		if (responseParam != null) {
			idc.insertAfter("responseParam", responseParam.getIData());
		}
		
		IData responsesCreated = RESTResponse.createIData(responses);
		if(responsesCreated != null)
		{
			idc.insertAfter(KEY_RESPONSES, responsesCreated);
		}
		
		if(security != null){
			idc.insertAfter(KEY_SECURITY, SecurityRequirement.createIData(security));
		}
		
		// The cursor is released once all entries are in place, and the IData is returned without
		// it.
		idc.destroy();
		return restOpData;
	}

	@Override
	public String toString()
	{
		StringBuffer operationStr = new StringBuffer(100);
		operationStr.append("Operation Type : ");
		operationStr.append(operationType.name());
		operationStr.append(" Description : ");
		operationStr.append(description);
		operationStr.append(" Tag Name : ");
		operationStr.append(tagNames);
		operationStr.append(" NsName : ");
		operationStr.append(nsName);
		operationStr.append(" Consumes : ");
		operationStr.append(consumes);
		operationStr.append(" Produces : ");
		operationStr.append(produces);
		operationStr.append(" External Doc: ");
		if (restExternalDoc != null)
		{
			operationStr.append(restExternalDoc.toString());
		}
		
		operationStr.append(" Security : ");
		if(security != null){
			for (SecurityRequirement securityParam : security)
			{
				operationStr.append(securityParam.toString());
			}
		}
		operationStr.append(" Parameters : ");
		if (parameters.size() > 0)
		{
			Collection<RESTParam> params = parameters.values();
			for (RESTParam param : params)
			{
				operationStr.append(param.toString());
			}
		}
		operationStr.append(" Response Parameter: ");
		if (responseParam != null)
		{
			operationStr.append(responseParam.toString());
		}
		
		operationStr.append(" Responses : ");
		if (responses.size() > 0)
		{
			Collection<RESTResponse> respCollection = responses.values();
			for (RESTResponse resp : respCollection)
			{
				operationStr.append(resp.toString());
			}
		}
		return operationStr.toString();
	}

	public void addParameter(RESTParam param)
	{
		// Parameters are keyed by their name, so adding a second parameter with the same name
		// replaces the first.
		parameters.put(param.getName(), param);
	}

	public RESTParam deleteParameter(String paramName)
	{
		return parameters.remove(paramName);
	}

	public RESTParam getParameter(String paramName)
	{
		return parameters.get(paramName);
	}

	public void addResponse(RESTResponse response)
	{
		// Keyed by status code; a response for a code that is already present replaces the old
		// one.
		responses.put(response.getStatusCode(), response);
	}

	public RESTResponse deleteResponse(String statusCode)
	{
		return responses.remove(statusCode);
	}

	public RESTResponse getResponse(String statusCode)
	{
		return responses.get(statusCode);
	}

	/**
	 * 
	 * @param name     security scheme name
	 * @param scopes   scopes required to execute specific rest operation.
	 */
	public void addSecurity(String name, ArrayList<String> scopes){
		// The list is created before validation, so a call that then fails still leaves an empty
		// list, which getIData writes under "security".
		if(security == null){
			security = new ArrayList<SecurityRequirement>();
		}
		validateNameAndScopes(name, scopes);
		
		SecurityRequirement sr;
		// Only the trimmed name is stored and compared, so " oauth " and "oauth" count as the same
		// scheme. The scopes are stored exactly as the caller passed them.
		name = name.trim();
		if(!security.isEmpty()){
			boolean securityRequirementAvailable = SecurityRequirement.isSecurityRequirementAvailable(security, name);
			if(securityRequirementAvailable){
				// A scheme with the same name is already present, so message "40" is raised and
				// the list stays unchanged.
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "40", null, new Object[] {name}));
			}else{
				sr = new SecurityRequirement(name, scopes);
				security.add(sr);
			}
		} else {
			sr = new SecurityRequirement(name, scopes);
			security.add(sr);
		}
		
	}
	
	/**
	 * Checks only and keeps no state, since the trimmed copies are local. A null scope list
	 * passes. Example: scopes ["read", " read"] gives "read" twice after trimming, scopeSet.add
	 * returns false on the second one, and message "46" is raised with "read".
	 */
	private void validateNameAndScopes(String name, ArrayList<String> scopes) {
		if(name == null || name.isEmpty()){
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[] {name}));
		}
		
		// An empty name has already been rejected with message "54"; a name made only of blanks
		// passes here and becomes empty after trimming.
		name = name.trim();
		Set<String> scopeSet = new HashSet<>();
		if(scopes != null){
		 	for(String scope: scopes){
			 	// An empty scope stops the check with message "48" before any duplicate test.
			 	if(Strings.isEmpty(scope)){
			 		sneakyThrow(new ServiceException(RESTV2Bundle.class, "48", null));
			 	}
			 	scope = scope.trim();
			 	if (!scopeSet.add(scope)) {
		            sneakyThrow(new ServiceException(RESTV2Bundle.class, "46", null, new Object[] {scope}));
		        }
		 	}
		}
	}
	
	/**
	 * 
	 * @param name     security scheme name
	 */
	public void removeSecurity(String name) {
		if(name == null || name.isEmpty()){
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[] {name}));
		}
		if(security != null && !security.isEmpty()){
			// Removes every entry whose name equals the trimmed argument. If nothing matches, the
			// list is left as it was and no error is raised.
			Predicate<SecurityRequirement> condition = security -> security.getName().equals(name.trim());
			security.removeIf(condition);
		}
	}
	
	/**
	 * The type parameter T is inferred as an unchecked exception at each call site, and the cast
	 * is erased at runtime. That lets a checked ServiceException be thrown from a method that does
	 * not declare it.
	 */
	public static <T extends Throwable> void sneakyThrow(Throwable e) throws T { throw (T) e; }  
	
	/**
	 * 
	 * @param name     security scheme name
	 * @param scopes   scopes required to execute specific rest operation.
	 * @throws ServiceException 
	 */
	public void updateSecurity(String name, ArrayList<String> scopes) throws ServiceException{
		if(security == null){
			security = new ArrayList<SecurityRequirement>();
		}
		validateNameAndScopes(name, scopes);
		// When the list is empty, for example freshly created just above, nothing is updated and
		// no error is raised; message "38" only comes when other schemes exist and none has this
		// trimmed name.
		if(security != null && !security.isEmpty()){
			boolean nameExist = security.stream().anyMatch(sec->sec.getName().equals(name.trim()));
			if(nameExist){
				SecurityRequirement secReq = security.stream().filter(sec->sec.getName().equals(name.trim())).findAny().orElse(null);
				if(secReq != null){
					// Replaces the scopes of the first matching requirement with the caller's list
					// as given, untrimmed.
					secReq.setScopes(scopes);
				}
			}else{
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "38", null, new Object[] {name}));
			}
		}
	}

	public String getNsName()
	{
		return nsName;
	}

	public void setNsName(String nsName)
	{
		this.nsName = nsName;
	}

	public RESTParam getResponseParam()
	{
		return responseParam;
	}

	public void setResponseParam(RESTParam responseParam)
	{
		this.responseParam = responseParam;
	}

	public List<SecurityRequirement> getSecurity()
	{
		return security;
	}

	public void setSecurity(List<SecurityRequirement> security)
	{
		this.security = security;
	}

	/**
	 * Maps a prefixed node name such as "_get" to its REST operation type.
	 *
	 * @param nodeName prefixed node name of the REST operation
	 * @return REST operation type, or null if the node name is not recognized
	 */
	public static RESTOperationType getTypeFromNodeName(String nodeName)
	{
		// The match is exact and case-sensitive, and nodeName must not be null. Only five prefixed
		// names are mapped. "_GET", "_head" or "_options" all return null, so DEFAULT, HEAD and
		// OPTIONS are never produced here.
		if (nodeName.equals("_get"))
		{
			return RESTOperationType.GET;
		}
		else if (nodeName.equals("_put"))
		{
			return RESTOperationType.PUT;
		}
		else if (nodeName.equals("_post"))
		{
			return RESTOperationType.POST;
		}
		else if (nodeName.equals("_delete"))
		{
			return RESTOperationType.DELETE;
		}
		else if (nodeName.equals("_patch"))
		{
			return RESTOperationType.PATCH;
		}
		return null;
	}

	public List<String> getRequiredDefinitions()
	{
		return requiredDefinitions;
	}

	public void setRequiredDefinitions(List<String> definitionsUsed)
	{
		this.requiredDefinitions = definitionsUsed;
	}

	/**
	 * Synchronized so that two threads cannot each create a new list and lose one of the
	 * additions. Duplicates are not filtered, so the same name can appear more than once.
	 */
	public synchronized void addRequiredDefinition(String definitionName)
	{
		if(requiredDefinitions == null)
		{
			requiredDefinitions = new ArrayList<String>();
		}
		requiredDefinitions.add(definitionName);
	}

	public boolean isRequiredDefinition(String definitionName)
	{
		// A null list means no definition is required. A null argument also returns false, because
		// equals(null) is false for every element.
		if(requiredDefinitions == null)
		{
			return false;
		}
		for (String op : requiredDefinitions)
		{
			if (op.equals(definitionName))
			{
				return true;
			}
		}
		return false;
	}

	public List<String> getTagNames()
	{
		return tagNames;
	}

	public void setTagNames(List<String> names)
	{
		this.tagNames = names;
	}

	public void addTagName(String tagName)
	{
		// The list is created even when the tag is then rejected, so after this call getTagNames
		// returns an empty list rather than null.
		if(tagNames == null)
		{
			tagNames = new ArrayList<String>();
		}
		
		// Empty tags and tags already present are skipped, so the list keeps its insertion order
		// without duplicates. For example, adding "pets" twice stores it once.
		if(!Strings.isEmpty(tagName) && !tagNames.contains(tagName))
		{
			tagNames.add(tagName);
		}
	}
	
	public void addTagNames(List<String> tagNames)
	{
		if(this.tagNames == null)
		{
			this.tagNames = new ArrayList<String>();
		}
		
		// Applies the same filter as addTagName to each element, so duplicates inside the argument
		// are added only once.
		for (String name : tagNames)
		{
			if(!Strings.isEmpty(name) && !this.tagNames.contains(name))
			{
				this.tagNames.add(name);
			}
		}
	}
	
	public void removeTagName(String tagName)
	{
		if(tagNames == null || tagNames.isEmpty())
		{
			return;
		}
		// List.remove(Object) drops only the first equal entry; addTagName keeps entries unique,
		// but a list set through setTagNames or setIData may hold repeats.
		tagNames.remove(tagName);
	}
	
	public void removeTagNames(List<String> tagNames)
	{
		if(this.tagNames == null || this.tagNames.isEmpty())
		{
			return;
		}
		
		// removeAll drops every occurrence of each given name, unlike removeTagName.
		this.tagNames.removeAll(tagNames);
	}
}
