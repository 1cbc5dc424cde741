package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.lang.ns.rsd.RestExternalDoc;
import com.wm.lang.ns.rsd.SecurityRequirement;
import com.wm.net.HTTPMethod;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Corresponds to openApi defined path.
 * Describes operation object at path level.
 *
 */

public class Operation extends BaseModel {

	public static final String KEY = "operations";

	private static final String SUMMARY_KEY = "summary";
	private static final String OPERATION_ID_KEY = "operationId";
	private static final String DEPRECATED_KEY = "deprecated";
	private static final String SERVICE_NSNAME_KEY = "serviceNSName";
	public static final String SECURITY_KEY = "security";
	public static final String TAGS_KEY = "tags";
	private static final String RESOURCE_NSNAME_KEY = "resourceNSName";
	private static final String PATH_KEY="path";
	private static final String EXTERNAL_DOC="externalDoc";

	private String summary;
	private String operationId;
	private NSName serviceNSName;
	private NSName resourceNSName;
	private List<Parameter> parameters;
	private RequestBody requestBody;
	private boolean deprecated;
	private List<SecurityRequirement> security;
	private List<Server> servers;
	private RestExternalDoc externalDoc;
	private List<String> tags;
	private Responses responses;
	private Map<String, Callback> callbacks;
	private String path;

	/**
	 * Creates an operation instance with specified data
	 * param serviceName - mandatory
	 * param responses - mandatory
	 * param operationId - optional
	 * param parameters - optional
	 * param requestBody
	 * @throws ServiceException 
	 */
	public Operation(NSName serviceName, Responses responses )throws ServiceException {
		// Service name and responses are the only mandatory fields; every constructor except the
		// IData one enforces both.
		if(serviceName == null || responses == null)
			throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{ Operation.class.getName()});
		this.responses=responses;
		this.serviceNSName=serviceName;
	}

	public Operation(NSName serviceName, String operationId, List<Parameter> parameters, Responses responses) 
			throws ServiceException{
		if(serviceName == null || responses == null)
			throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{ Operation.class.getName()});
		this.serviceNSName=serviceName;
		this.operationId=operationId;
		this.parameters=parameters;
		this.responses=responses;
	}

	public Operation(NSName serviceName, String operationId, RequestBody requestBody, Responses responses)
			throws ServiceException{
		if(serviceName == null || responses == null)
			throw new ServiceException(RESTV2Bundle.class, "101", null,new Object[]{ Operation.class.getName()});
		this.serviceNSName=serviceName;
		this.operationId=operationId;
		this.requestBody = requestBody;
		this.responses=responses;
	}

	public Operation(IData data) {
		// No null checks apply here; a null argument leaves every field at its default.
		setFromData(data);
	}

	/* (non-Javadoc)
	 * @see com.wm.lang.ns.openapi.models.BaseModel#getAsData()
	 */
	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor cursor = data.getCursor();
		// The path is always inserted, even when it is null, unlike most of the fields below.
		cursor.insertAfter(PATH_KEY, path);
		if (summary != null)
			cursor.insertAfter(SUMMARY_KEY, summary);
		if (operationId != null)
			cursor.insertAfter(OPERATION_ID_KEY, operationId);
		// A primitive boolean is always written, so reading it back always yields a value.
		cursor.insertAfter(DEPRECATED_KEY, deprecated);
		if (parameters != null)
			cursor.insertAfter("parameters", Parameter.getParameterListAsIData(parameters));
		if (requestBody != null)
			cursor.insertAfter("requestBody", requestBody.getAsData());
		if (servers != null)
			cursor.insertAfter("servers", Server.getServerListAsIData(servers));
		if (responses != null)
			cursor.insertAfter("responses", responses.getAsData());
		// NSName is stored as its string form and parsed again with NSName.create in setFromData.
		if(serviceNSName != null) {
			cursor.insertAfter(SERVICE_NSNAME_KEY, serviceNSName.toString());
		}
		
		if(security!=null) {
			cursor.insertAfter(SECURITY_KEY, SecurityRequirement.createIData(security));
		}
		
		if(tags!=null) {			
			// Tags are stored as a String[], matching getStringArray when the data is read back.
			cursor.insertAfter(TAGS_KEY, tags.toArray(new String[0]));
		}
		
		if(resourceNSName!=null) {
			cursor.insertAfter(RESOURCE_NSNAME_KEY, resourceNSName.toString());
		}
		
		if(callbacks!=null) {
			cursor.insertAfter("callbacks", Callback.getCallbackMapAsIData(callbacks));
		}
		
		if(externalDoc!=null) {
			// Written under "restExternalDoc", not the EXTERNAL_DOC constant; setFromData reads
			// the same literal key.
			cursor.insertAfter("restExternalDoc",externalDoc.getIData() );
		}
		return data;
	}

	@Override
	public void setFromData(IData data) {
		// A null input leaves the object untouched, including any values set earlier.
		if(data == null)
			return;
		super.setFromData(data);
		summary = IDataUtil.getString(data.getCursor(), SUMMARY_KEY);
		operationId = IDataUtil.getString(data.getCursor(), OPERATION_ID_KEY);
		// Called without a presence check; whatever buildParameterListFromIData returns for a
		// missing array becomes the parameter list.
		parameters = Parameter.buildParameterListFromIData(IDataUtil.getIDataArray(data.getCursor(), "parameters"));
		// Optional sections are only replaced when they are present, so fields already set survive
		// an input that lacks them.
		if (IDataUtil.getIData(data.getCursor(), "requestBody") != null)
			requestBody = new RequestBody(IDataUtil.getIData(data.getCursor(), "requestBody"));
		deprecated = IDataUtil.getBoolean(data.getCursor(), DEPRECATED_KEY);
		if (IDataUtil.getIData(data.getCursor(), "responses") != null)
			responses = new Responses(IDataUtil.getIData(data.getCursor(), "responses"));
		if(IDataUtil.getString(data.getCursor(), SERVICE_NSNAME_KEY)!=null) {
			serviceNSName=NSName.create(IDataUtil.getString(data.getCursor(), SERVICE_NSNAME_KEY));
		}
		if(IDataUtil.getIData(data.getCursor(), SECURITY_KEY)!=null) {
			IData securityParamIData = IDataUtil.getIData(data.getCursor(), SECURITY_KEY);
			this.security  = SecurityRequirement.createSECURITYParams(securityParamIData);
		}
		String[] tagsArr =IDataUtil.getStringArray(data.getCursor(), TAGS_KEY);
		if(tagsArr!=null) {
			// Copies into a new list, so later changes to the tags do not touch the source array.
			this.tags=Arrays.stream(tagsArr).collect(Collectors.toList());
		}
		
		if(IDataUtil.getString(data.getCursor(), RESOURCE_NSNAME_KEY)!=null) {
			resourceNSName	= NSName.create(IDataUtil.getString(data.getCursor(), RESOURCE_NSNAME_KEY));
		}
		
		if(IDataUtil.getIData(data.getCursor(), "callbacks")!=null) {
			this.callbacks = Callback.buildCallbackMapFromIData(IDataUtil.getIData(data.getCursor(), "callbacks"));
		}
		
		if(IDataUtil.getIData(data.getCursor(), "restExternalDoc")!=null) {
			this.externalDoc = RestExternalDoc.getFromIData(IDataUtil.getIData(data.getCursor(), "restExternalDoc")); 
		}
		
		// Presence is tested with a generic get, so any value under "servers" triggers a read as
		// an IData array.
		if(IDataUtil.get(data.getCursor(),"servers" )!=null) {
			this.servers = Server.buildServerListFromIData(IDataUtil.getIDataArray(data.getCursor(), "servers"));
		}		
		// Read last and unconditionally, so a missing path resets the field to null.
		path=IDataUtil.getString(data.getCursor(), PATH_KEY);
	}

	public void addServer(Server server){
		// The list is created on first use; the remove methods do nothing while it is still null.
		if(servers == null)
			servers = new LinkedList<Server>();
		servers.add(server);
	}

	public void removeServer(Server server){
		if(servers != null)
			servers.remove(server);
	}
	
	public void addSecurity(SecurityRequirement security) {
		if(this.security==null)
			this.security=new LinkedList<SecurityRequirement>();
		this.security.add(security);
	}
	
	public void removeSecurity(SecurityRequirement security) {
		if(this.security!=null) {
			this.security.remove(security);
		}
	}
	
	public void addTag(String tag) {
		if(tags==null) 
			tags=new LinkedList<String>();
		tags.add(tag);
	}
	
	public void removeTag(String tag) {
		if(tags!=null) {
			tags.remove(tag);
		}
	}
	

	/**
	 * @param parameters the parameters to add into the list
	 * 
	 * Adds all the parameters from the specified collection to the list
	 */
	public void addParameters(List<Parameter> parameters){
		if(this.parameters == null)
			this.parameters = new LinkedList<Parameter>();
		// Throws NullPointerException if the argument is null, even after the list has been
		// created.
		this.parameters.addAll(parameters);
	}
	
	/**
	 * @param parameter the parameter to add into the list
	 * 
	 * Appends the specified Parameter to the list.
	 */
	public void addParameter(Parameter parameter) {
		if (this.parameters == null) {
			this.parameters = new LinkedList<Parameter>();
		}
		this.parameters.add(parameter);
	}

	/**
	 * @param parameter the parameter to remove from the list
	 * 
	 * removes first occurrence of given parameter
	 */
	public void removeParameter(Parameter parameter){
		if(this.parameters != null)
			this.parameters.remove(parameter);
	}

	/**
	 * @return brief description of operation
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary brief description of operation
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return unique id for the operation
	 */
	public String getOperationId() {
		return operationId;
	}

	/**
	 * @param operationId unique id for the operation
	 */
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	/**
	 * @return list of paramaeters
	 */
	public List<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters list of parameters
	 */
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return body of the request
	 */
	public RequestBody getRequestBody() {
		return requestBody;
	}

	/**
	 * @param requestBody body of the request
	 */
	public void setRequestBody(RequestBody requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * @return whether it is deprecated or not
	 */
	public boolean isDeprecated() {
		return deprecated;
	}

	/**
	 * @param deprecated 
	 */
	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}
	
	/**
	 * @return security Requirement List of operation
	 */
	public List<SecurityRequirement> getSecurityRequirements() {
		return security;
	}
	
	/**
	 * @param securityRequirements Requirement List of operation
	 */
	public void setSecurityRequirements(List<SecurityRequirement> securityRequirements) {
		this.security = securityRequirements;
	}
	
	/**
	 * @return servers
	 */
	public List<Server> getServers() {
		return servers;
	}
	
	/**
	 * @param servers
	 */
	public void setServers(List<Server> servers) {
		this.servers = servers;
	}
	
	/**
	 * @return RestExternalDoc
	 */
	public RestExternalDoc getExternalDoc() {
		return externalDoc;
	}
	
	/**
	 * @param externalDoc
	 */
	public void setExternalDoc(RestExternalDoc externalDoc) {
		this.externalDoc = externalDoc;
	}
	
	/**
	 * @return List of tags
	 */
	public List<String> getTags() {
		return tags;
	}
	
	/**
	 * Sets List of tags
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/**
	 * @return list of responses
	 */
	public Responses getResponses() {
		return responses;
	}

	/**
	 * @param responses list of responses
	 */
	public void setResponses(Responses responses) {
		this.responses = responses;
	}

	/**
	 * @return list of callbacks
	 */
	public Map<String, Callback> getCallbacks() {
		return callbacks;
	}

	/**
	 * @param callbacks list of callbacks
	 */
	public void setCallbacks(Map<String, Callback> callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * @return serviceNSName
	 */
	public NSName getServiceNSName() {
		return serviceNSName;
	}

	/**
	 * @param serviceNSName 
	 */
	public void setServiceNSName(NSName serviceNSName) {
		this.serviceNSName = serviceNSName;
	}

	/**
	 * @param name name of the callback
	 * @param callbackItem 
	 */
	public void addCallback(String name, Callback callbackItem) {
		if(callbacks == null)
			callbacks = new LinkedHashMap<String, Callback>();
		callbacks.put(name, callbackItem);
	}

	/**
	 * @return  resourceNSName
	 */
	public NSName getResourceNSName() {
		return resourceNSName;
	}
	
	/**
	 * @param resourceNSName
	 */
	public void setResourceNSName(NSName resourceNSName) {
		this.resourceNSName = resourceNSName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * @param operations Map of HTTP methods and {@link Operation}
	 * @return {@link IData} representation of Map<HTTPMethod.name,Operation.getAsData()> 
	 */
	public static IData getOperationMapAsIData(Map<HTTPMethod, Operation> operations){
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		if(operations != null){
			for(Map.Entry<HTTPMethod, Operation> entry : operations.entrySet()){
				// Keys are method names from getName, which buildOperationMapFromIData must be
				// able to pass to HTTPMethod.valueOf. A null operation value throws
				// NullPointerException.
				cursor.insertAfter(entry.getKey().getName(), entry.getValue().getAsData());
			}
		}
		return data;
	}
	
	/**
	 * @param data {@link IData} corresponding to Map<HTTPMethod.name,Operation.getAsData()> 
	 * @return Map of HTTP methods and {@link Operation}
	 */
	public static Map<HTTPMethod, Operation> buildOperationMapFromIData(IData data){
		// Returns null, not an empty map, so callers can tell a missing section from an empty one.
		if(data == null)
			return null;
		
		// EnumMap iterates in enum declaration order, whatever order the input had.
		Map<HTTPMethod, Operation> operations = new EnumMap<HTTPMethod, Operation>(HTTPMethod.class);
		IDataCursor cursor = data.getCursor();
		while(cursor.next()){
			// An unknown method name throws IllegalArgumentException from valueOf and aborts the
			// whole build.
			operations.put(HTTPMethod.valueOf(cursor.getKey()), new Operation((IData)cursor.getValue()));
		}
		return operations;
	}

	public static class OperationBuilder {

		private String urlTemplate;
		private NSName serviceNSName;

		public OperationBuilder(NSName serviceNSName, String urlTemplate) {
			this.urlTemplate = urlTemplate;
			this.serviceNSName = serviceNSName;
		}

		/**
		 * 
		 * @return Operation
		 */
		public Operation build(){
			// An operation needs responses; a plain "OK" default response is the starting point.
			try {
				Operation operation = new Operation(serviceNSName, new Responses(new Response("OK")));
				operation.setPath(urlTemplate);
				return operation;
			} catch (ServiceException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}

		/**
		 * 
		 * @param urlTemplate 
		 * @return OperationBuilder
		 */
		public OperationBuilder setUrlTemplate(String urlTemplate) {
			this.urlTemplate = urlTemplate;
			return this;
		}

		/**
		 * 
		 * @param serviceNSName
		 * @return OperationBuilder
		 */
		public OperationBuilder setServiceNSName(NSName serviceNSName) {
			this.serviceNSName = serviceNSName;
			return this;
		}
	}
}
