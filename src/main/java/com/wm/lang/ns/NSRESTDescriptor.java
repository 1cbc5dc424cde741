package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTOperationType;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RESTResponse;
import com.wm.lang.ns.rsd.RestPath;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class NSRESTDescriptor extends RESTDescriptor {
	public static final NSType TYPE = NSRESTDescriptorType.create();
    public static final String KEY_REST_RESOURCES = "restResources";
    public static final String KEY_API_PORTAL_IDENTIFIER = "apiportalIdentifier";

    private Map<String, RestPath> restPaths;
    private boolean matchRequestResponsePayloadWithRad;

    public static final String MATCH_REQUEST_RESPONSE_WITH_PAYLOAD = "matchRequestResponsePayloadWithRad";

	public Map<String, RestPath> getRestPaths() {
		return restPaths;
	}

	public RESTResource getRESTResource(String resourceName){
		Optional<RESTResource> restResource = getResourcesAsList().stream().filter(restResource1 -> restResource1.getNsName().equals(resourceName))
				.findFirst();
		return restResource.isPresent() ? restResource.get() : null;
	}

	public RESTOperation getRESTOperation(String resourceName, String operationName){
		RESTResource restResource = getRESTResource(resourceName);
		if (restResource != null) {
			RESTOperation operation = restResource.getOperation(operationName);
			return operation;
		} 
		return null;
	}

	public void setRestPaths(Map<String, RestPath> restPaths) {
		this.restPaths = restPaths;
	}

	protected NSRESTDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

	/**
	 *
	 * @param ns
	 * @param values
	 * @return NSRESTDescriptor
	 */
	public static NSRESTDescriptor create(Namespace ns, IData values)
    {
        return new NSRESTDescriptor (ns, values);
    }
	
	/* convert the object into the data hierarchy */
	@Override
	public IData getAsData()
	{
		IData retval = super.getAsData();
		
		IDataCursor ic = retval.getCursor();
		// Both keys are written after the base class fields, and setFromData reads the same keys
		// back.
		ic.insertAfter(KEY_REST_RESOURCES, RestPath.createIData(restPaths));
        ic.insertAfter(MATCH_REQUEST_RESPONSE_WITH_PAYLOAD, matchRequestResponsePayloadWithRad);
		ic.destroy();
		return retval;
	}

	@Override
	public Values getValues() {
		IData data = getAsData();
		Values retval = Values.use(data);
		return retval;
	}
	
	/**
	 * convert a Values object to NSRESTDescriptor
	 */
	@Override
	public void setValues(Values values) {
		if(values == null){
			return;
		}
		IData data = values.getIData();
		setFromData(data);
	}

	/** Set this object's values from the IData */
	@Override
	public void setFromData(IData iData) {
		if(iData == null){
			return;
		}
		super.setFromData(iData);
		IDataMap dataMap = new IDataMap(iData);
		IData restResourcesIData = dataMap.getAsIData(KEY_REST_RESOURCES);
		// The returned value is not kept.
		dataMap.getAsString(KEY_API_PORTAL_IDENTIFIER);

		this.restPaths = RestPath.createRestPath(restResourcesIData);

		// Missing flag defaults to false.
		this.matchRequestResponsePayloadWithRad = dataMap.getAsBoolean(MATCH_REQUEST_RESPONSE_WITH_PAYLOAD,
                Boolean.valueOf(false));
	}

	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("General Info: ");
		buffer.append(super.generalInfo);
		buffer.append("Application Info: ");
		buffer.append(super.appInfo);
		buffer.append("REST Resources: ");
		// Throws NullPointerException if restPaths was never set.
		if (restPaths.size() > 0) {
			Collection<RestPath> resources = restPaths.values();
			for (RestPath restPath : resources) {
				buffer.append(restPath.getRestResource().toString());
			}
		}
		return buffer.toString();
	}

	@Override
	public Object deepClone()
    {
        Object obj = super.deepClone();
        if (obj == null)
        {
            return null;
        }

        NSRESTDescriptor clonedDescriptor = (NSRESTDescriptor) obj;
        if (super.getGeneralInfo() != null)
        {
            RESTGeneralInfo newGeneralInfo = (RESTGeneralInfo) super.getGeneralInfo().clone();
			clonedDescriptor.setGeneralInfo(newGeneralInfo);
        }

        if (super.getAppInfo() != null)
        {
        	RESTApplicationInfo newRESTApplicationInfo = (RESTApplicationInfo) super.getAppInfo().clone();
			clonedDescriptor.setAppInfo(newRESTApplicationInfo);
        }

        // Each RestPath and definition is cloned into a new map so the copy does not share mutable
        // entries with this descriptor.
        if (this.getRestPaths() != null)
        {
            Map<String, RestPath> newRestPathMap = new HashMap<>();

            for (Map.Entry<String, RestPath> entry : restPaths.entrySet()) {
            	newRestPathMap.put(entry.getKey(), (RestPath)entry.getValue().clone());
			}

            clonedDescriptor.setRestPaths(newRestPathMap);
        }

        if (this.getRESTDefinitions() != null)
        {
        	Map<String, RESTDefinition> newRestDefinitions = new HashMap<>();

            for (String oneRestDefinitionKey : this.getRESTDefinitions().keySet()) {
                newRestDefinitions.put(oneRestDefinitionKey
                        , (RESTDefinition)this.getRESTDefinition(oneRestDefinitionKey).clone());
            }

            clonedDescriptor.setRESTDefinitions(newRestDefinitions);
        }

        return clonedDescriptor;
    }

	/**
	 * Add a REST Resource.
	 * Does not update the operations with data fetched from underlying nodes,
	 * i.e, same as calling the addRESTResource(RESTResource, false);
	 * @param restResource
	 */
	public void addRESTResource(RESTResource restResource){
		addRESTResource(restResource, false);
	}

	/**
	 * Add a REST Resource with a option to fetch details from backend nodes.
	 * @param restResource
	 * @param update - Set to true if the operations needs upto date info from sub nodes.
	 */
	public void addRESTResource(RESTResource restResource, boolean update){
		// Resources that share a path are grouped under one RestPath.
		if (restPaths.containsKey(restResource.getPath())) {
			RestPath restPath = restPaths.get(restResource.getPath());
			restPath.addRestResource(restResource);
		} else {
			RestPath restPath = new RestPath();
			restPath.addRestResource(restResource);
			restPaths.put(restResource.getPath(), restPath);
		}
		if (update) {
			// With update true, the resource's operations are rebuilt from its child service nodes
			// and unused definitions pruned.
			update(restResource);
		}
	}

	public RESTResource deleteRESTResource(String nsName){
		// The map is keyed by path (by namespace name for a resource loaded with an empty path), so
		// the resource is looked up by its namespace name and only that resource is removed; other
		// resources sharing its path are kept.
		RESTResource restResource = getRESTResource(nsName);
		if (restResource == null) {
			return null;
		}
		restPaths.values().removeIf(restPath -> restPath.getRestResources().removeIf(r -> r == restResource)
				&& restPath.getRestResources().isEmpty());
		checkAndRemoveUnusedDefinitions();
		return restResource;
	}

	/** Update the passed resources (if exist). */
	public void update(RESTResource restResource) {
		if(restResource != null) {
			_update(new RESTResource[]{restResource});
		}
	}

    /** Update all resources. */
    public void update() {
    	List<RESTResource> tempList = new LinkedList<RESTResource>();
    		for (RestPath restPath : restPaths.values()) {
    			tempList.addAll(restPath.getRestResources());
    		}
        if(tempList.size() > 0) {
        	_update(tempList.toArray(new RESTResource[tempList.size()]));
        }
    }

	private void _update(RESTResource[] restResources){

		for(RESTResource restResource : restResources) {
			updateResource(restResource, getNamespace());
		}

		checkAndRemoveUnusedDefinitions();
	}

	/**
	 * Updates the REST Resource with operation and details.
	 * Fetches such content from the backend Flow Node.
	 * @param restResource
	 * @param ns
	 */
	private void updateResource(RESTResource restResource, Namespace ns){

		addOperationsToResource(restResource, ns);
	}

	/**
	 * Sets the list of operations available for a REST Resource.
	 * Fetches details from the child Flow Service nodes of this REST Resource
	 * @param restResource
	 * @param ns
	 */
	private void addOperationsToResource(RESTResource restResource, Namespace ns){
		Map<String, RESTOperation> existingOperations = restResource.getOperations();
		NSNode node = ns.getNode(NSName.create(restResource.getNsName()));
		if(node instanceof NSInterface) {
			NSNode[] nodes = ((NSInterface)node).getNodes();
			if(nodes != null) {
				for(NSNode node1 : nodes){
					RESTOperation operation = createOperationFromNode(node1);
					if(operation != null) {
						if(existingOperations != null) {
							// Merging keeps user edits (content types, parameter sources,
							// responses) from the earlier operation of the same type, while the
							// parameter list itself is rebuilt from the current service signature.
							mergeOperation(operation, existingOperations);
						}
						restResource.addOperation(operation);
					}
				}
			}
		}

		// Remove invalid operations (ex: if the respective flow service that the operation references is deleted)
		List<RESTOperationType> operationTypes = new ArrayList<RESTOperationType>();
		Collection<RESTOperation> restOperations = restResource.getOperations().values();
		for(RESTOperation operation :  restOperations){
			String nsName = operation.getNsName();
			if (ns.getNode(NSName.create(nsName)) == null) {
				// Operations whose service node no longer exists in the namespace are collected
				// first and deleted after the loop, so the operations collection is not changed
				// while it is being iterated.
				RESTOperationType operationType = RESTOperation.getTypeFromNodeName(NSName.create(nsName).getNodeName().toString());
				if (null != operationType) {
					operationTypes.add(operationType);
				}
			}
		}

		for (RESTOperationType type : operationTypes) {
			restResource.deleteOperation(type);
		}
	}
	
	/**
	 * <P>
	 * Copy the content of the existing operation to the current operation.
	 * <br>
	 * Copy the consume and produce content type, the source type of the parameters and the responses.
	 * @param operation
	 * @param existingOperations
	 */
	private void mergeOperation(RESTOperation operation, Map<String, RESTOperation> existingOperations){
		// Existing operations are keyed by the operation type name, so at most one operation per
		// type is matched.
		RESTOperation existingOperation = existingOperations.get(operation.getOperationType().name());
		if(existingOperation != null){
			//Copy the consume and produce content type
			operation.setConsumes(existingOperation.getConsumes());
			operation.setProduces(existingOperation.getProduces());
			// Copy the source type from existing parameters
			Map<String, RESTParam> existingParams = existingOperation.getParameters();
			Map<String, RESTParam> params = operation.getParameters();
			if(existingParams != null && params != null){
				Set<String> paramNames = params.keySet();
				for(String paramName : paramNames){
					RESTParam existingParam = existingParams.get(paramName);
					RESTParam param = params.get(paramName);
					if(existingParam != null  && param != null){
						param.setSource(existingParam.getSource());
					}
				}
			}
			
			operation.setResponses(existingOperation.getResponses());
		}
	}

	/**
	 * Creates the REST Operation type with the RAD type of parameters.
	 * Populates the REST Parameters from the flow service
	 * @param node
	 * @return
	 */
	private RESTOperation createOperationFromNode(NSNode node){
		RESTOperationType operationType = RESTOperation.getTypeFromNodeName(node.getNSName().getNodeName().toString());
		if (operationType != null) {
			RESTOperation operation = new RESTOperation(operationType);
			operation.setNsName(node.getNSName().getFullName());
			operation.setDescription(node.getComment());
			addParametersAndResponse(operation, node);
			return operation;
		}
		return null;
	}

	/**
	 * Add Parameters and Response to the operation
	 * @param operation
	 * @param node
	 */
	private void addParametersAndResponse(RESTOperation operation, NSNode node) {
		//Get the FlowSignature from the Node
		NSSignature signature = null;
		if(node != null){
			if(node instanceof NSService){
				signature = ((NSService)node).getSignature();
			}
		}
		if(signature == null){
			return;
		}
		
		// Get the NSField[] of the input rec
		NSRecord input = signature.getInput();
		NSField[] fields = input.getFields();
		int bodyParamsCount = 0; // The number of parameters with source type BODY
		//Populate the RESTParam and assign source type based on the operation type
		ArrayList<RESTParam> requestParams = new ArrayList<RESTParam>();
		Map<String, NSField> definitionsToBeDefined = new HashMap<String, NSField>();
		for(NSField field : fields){
			RESTParam param = getParamFromNSField(field, operation, definitionsToBeDefined);
			requestParams.add(param);
			if(param.getSource().equals(RESTParamSourceType.BODY)){
				bodyParamsCount++;
			}
		}

		// Add definitions for any reference type found
		while(definitionsToBeDefined != null && definitionsToBeDefined.size() > 0){
			definitionsToBeDefined = createDefinitionsFromField(operation, definitionsToBeDefined);
		}

		if(requestParams.size() > 0){
			RESTDefinition definition = null;
			// A single BODY parameter is sent as itself; only two or more are wrapped into one
			// generated "_bodyParameters" definition, because an operation can carry just one
			// body.
			if(bodyParamsCount > 1){
				// Create a definition with all params with source type BODY
				definition = new RESTDefinition(operation.getNsName()+"_bodyParameters");
				definition.setAutoGenerated(true);
			}
			
			for(RESTParam parameter : requestParams.toArray(new RESTParam[0])){
				// Once any parameter is BODY, the rest can no longer travel as form data or query,
				// so they are moved to HEADER; with no BODY parameter every source is kept as set.
				if(bodyParamsCount >= 1) {
					if(parameter.getSource().equals(RESTParamSourceType.BODY)){
						if(definition != null){
							definition.addParameter(parameter);
						} else {
							operation.addParameter(parameter);
						}
					} else {
						//If there is atleast one param with source type BODY,
						//Change the source type of other params to HEADER
						parameter.setSource( RESTParamSourceType.HEADER);
						operation.addParameter(parameter);
					}
				} else {
					operation.addParameter(parameter);
				}
			}
			
			// The definition is non-null here because it was created under the same
			// bodyParamsCount > 1 condition above.
			if(bodyParamsCount > 1){
				RESTParam param = new RESTParam("bodyParameters", RESTParamSourceType.BODY, RESTParamType.REFERENCE, null, true);
				param.setReferenceDefinition(definition.getNsName());
				operation.addParameter(param);
				addRESTDefinition(definition);
				operation.addRequiredDefinition(definition.getNsName());
			}
			
		}
		
		// Get the NSField[] of the output rec
		NSRecord output = signature.getOutput();
		if(output != null){
			fields = output.getFields();
			ArrayList<RESTParam> responseParams = new ArrayList<RESTParam>();
			definitionsToBeDefined = new HashMap<String, NSField>();
			for(NSField field : fields){
				responseParams.add(getParamFromNSField(field, operation, definitionsToBeDefined));
			}

			// Add definitions for any reference type found
			while(definitionsToBeDefined != null && definitionsToBeDefined.size() > 0){
				definitionsToBeDefined = createDefinitionsFromField(operation, definitionsToBeDefined);
			}

			// An output record with no fields leaves the operation with no response parameter.
			if(responseParams.size() == 0){
				operation.setResponseParam(null);
			} else {
				RESTDefinition definition = new RESTDefinition(operation.getNsName()+"_$response");
				definition.setAutoGenerated(true);
				for(RESTParam parameter : responseParams.toArray(new RESTParam[0])){
					definition.addParameter(parameter);
				}
				RESTParam parameter = new RESTParam("reseponse", RESTParamSourceType.BODY, RESTParamType.REFERENCE, null, true);
				parameter.setReferenceDefinition(definition.getNsName());
				operation.setResponseParam(parameter);

				// Add the newly created definition to respective RESTDefinitions
				addRESTDefinition(definition);
				operation.addRequiredDefinition(definition.getNsName());
			}
		}

		// Add the default Response
		RESTResponse response = new RESTResponse("200","OK", true);
		operation.addResponse(response);
		response = new RESTResponse("401","Access Denied", false);
		operation.addResponse(response);
	}

	/**
	 * Create a REST Parameter for the corresponding NSField
	 * @param field
	 * @param operation
	 * @return
	 */
	private RESTParam getParamFromNSField(NSField field, RESTOperation operation, Map<String, NSField> definitionsToBeDefined){
		// Flow does not have the style information of a param.
		// All parameters get the default source of their operation type, except the parameters that are BODY.
		RESTParamSourceType defaultSourceType = RESTParamSourceType.FORMDATA;
		// GET and DELETE carry no form body, so their parameters default to QUERY; other
		// operations default to FORMDATA.
		if(operation.getOperationType() == RESTOperationType.GET || operation.getOperationType() == RESTOperationType.DELETE){
			defaultSourceType = RESTParamSourceType.QUERY;
		}

		RESTParam restParam = new RESTParam(field.getDisplayName(), defaultSourceType, getRESTParamTypeFromNSField(field), field.getComment(), !field.isOptional());

		// Field types: 1 = string, 2 = record, 3 = object, 4 = record reference
		if(field.getDimensions()==1){
			restParam.setArray(true);
		} else if(field.getDimensions()==2 && field.getType()==1){
			restParam.setArray(true);
		} else if(field.getType() == 3 && (field.getJavaWrapperTypeString().equals("byte []") || field.getJavaWrapperTypeString().equals("byte [ ]"))) {
			// Byte array (byte []) is set as array
			restParam.setArray(true);
		}
		
		// Record and record reference fields always become BODY references, and their definition
		// is queued for creation by the caller.
		if(field.getType() == 2 || field.getType() == 4){
			NSRecord record = (NSRecord) field;
			String definitionName;
			if(field.getType() == 2)
			{
				definitionName = operation.getNsName() + "." + field.getDisplayName();
			}
			else
			{
				NSRecordRef recordRef = (NSRecordRef)record;
				definitionName = recordRef.getTargetName().toString();
			}
			restParam.setReferenceDefinition(definitionName);
			restParam.setSource(RESTParamSourceType.BODY);
			definitionsToBeDefined.put(definitionName, field);
		}
		return restParam;
	}

	/**
	 * Adds definitions for given definitions with respective type NSField
	 * @param operation
	 * @param definitionsToBeDefined
	 * @return
	 */
	private Map<String, NSField> createDefinitionsFromField(RESTOperation operation, Map<String, NSField> definitionsToBeDefined) {

		Map<String, NSField> nestedDefinitionsToBeDefined = new HashMap<String, NSField>();

		for(String definitionName : definitionsToBeDefined.keySet()){
			RESTDefinition definition = getRESTDefinition(definitionName);
			NSNode node = null;
			if(definition != null){
				// Since we have to make sure that the operation contains all the
				// definitions required, add the definition name
				if(!operation.isRequiredDefinition(definitionName)){
					operation.addRequiredDefinition(definitionName);
				} else {
					definition.setRecursive(true);
					continue;
				}
			} else {
				definition = new RESTDefinition(definitionName);
			}

			NSField field = definitionsToBeDefined.get(definitionName);
			if(field.getType() == 2 || field.getType() == 4){
				NSRecord record = (NSRecord) field;
				
				if(field.getType() == 2)
					definition.setAutoGenerated(true); // set the auto generated to true if it is not from rec ref
				else
					definition.setAutoGenerated(false);
				// Get the description from field first, if not found, then from definition.
				if(!Strings.isEmpty(record.getComment())){
					definition.setDescription(record.getComment());
				} else if(!definition.isAutoGenerated()){
					// Get the description from the rec definition, if not specified on rec reference
					Namespace ns = getNamespace();
					if(ns != null){
						node = ns.getNode(NSName.create(definition.getNsName()));
						if(node != null && !Strings.isEmpty(node.getComment())){
							definition.setDescription(node.getComment());
						}
					}
				}
				NSField[] fields = null;
				// A node is only looked up for a referenced record that has no comment of its own;
				// in that case the fields come from the referenced record node, otherwise from the
				// field itself.
				if(node != null){
					NSRecord record1 = (NSRecord) node;
					fields = record1.getFields();
					for(NSField fieldns : fields){
						RESTParam param = getParamFromNSField(fieldns, operation, nestedDefinitionsToBeDefined);
						definition.addParameter(param);
					}
				} else {
					fields = record.getFields();
					for(NSField field1 : fields){
						RESTParam param = getParamFromNSField(field1, operation, nestedDefinitionsToBeDefined);
						definition.addParameter(param);
					}
				}
				
				addRESTDefinition(definition);
				operation.addRequiredDefinition(definition.getNsName());
			}
		}
		return nestedDefinitionsToBeDefined;
	}

	/**
	 * Get the RAD equivalent value for the respective flow parameter type
	 * @param field
	 * @return
	 */
	private RESTParamType getRESTParamTypeFromNSField(NSField field){
		int type = field.getType();
		// Any field type or Java wrapper type not matched below falls back to BINARY.
		RESTParamType paramType = RESTParamType.BINARY;
		if(type == 1){
			if (field.isPasswordField()) {
				paramType = RESTParamType.PASSWORD;
			} else {
				paramType = RESTParamType.STRING;
			}
		} else if(type == 3){
			String javatype = field.getJavaWrapperTypeString();
			if(javatype.equals("java.lang.Byte")){
				paramType = RESTParamType.BYTE;
			} else if(javatype.equals("java.lang.Boolean")){
				paramType = RESTParamType.BOOLEAN;
			} else if(javatype.equals("java.util.Date")){
				paramType = RESTParamType.DATE;
			} else if(javatype.equals("byte []") || javatype.equals("byte [ ]")){
				paramType = RESTParamType.BYTE;
			} else if(javatype.equals("java.lang.Integer")){
				paramType = RESTParamType.INTEGER;
			} else if(javatype.equals("java.lang.Short")){
				paramType = RESTParamType.INTEGER;
			} else if(javatype.equals("java.lang.Long")){
				paramType = RESTParamType.LONG;
			} else if(javatype.equals("java.lang.Double")){
				paramType = RESTParamType.DOUBLE;
			} else if(javatype.equals("java.lang.Float")){
				paramType = RESTParamType.FLOAT;
			} else if(javatype.equals("java.lang.Character")){
				paramType = RESTParamType.STRING;
			} else if(javatype.equals("java.math.BigDecimal")){
				paramType = RESTParamType.DOUBLE;
			} else if(javatype.equals("java.math.BigInteger")){
				paramType = RESTParamType.LONG;
			}
		} else if(field.getType() == 2 || field.getType() == 4){
			paramType = RESTParamType.REFERENCE;
		}
		
		// We don't do the array for any of the above.
		// Array is set at the time of creation
		return paramType;
	}
	
	protected boolean isMapEmpty(Map map){
		return map == null || map.size() == 0;
	}

	private void checkAndRemoveUnusedDefinitions(){
		Map<String, RESTDefinition> existingDefinitions = getRESTDefinitions();
		if(isMapEmpty(existingDefinitions)){
			return;
		}

		List<RESTResource> restResources = new LinkedList<>();
		for (RestPath restPath : restPaths.values()) {
			restResources.addAll(restPath.getRestResources());
		}

		// If there are no resources available, the definitions are left as they are
		if(restResources.isEmpty()){
			return;
		}

		Map<String, RESTDefinition> neededDefinitions = new HashMap<String, RESTDefinition>();
		for(RESTResource restResource : restResources){
			Map<String, RESTOperation> operations = restResource.getOperations();
			if(isMapEmpty(operations)){
				continue;
			}
			for(RESTOperation restOperation : operations.values()){
				List<String> requiredDefinitions = restOperation.getRequiredDefinitions();
				if(requiredDefinitions == null || requiredDefinitions.size() == 0){
					continue;
				}
				for(String requiredDefinition : requiredDefinitions.toArray(new String[0])){
					// Definitions required by an operation but absent from the existing map are
					// still put with a null value.
					neededDefinitions.put(requiredDefinition, existingDefinitions.get(requiredDefinition));
				}
			}
		}
		
		// Now need to set the rest definition map to only include the neededDefinitions.
		setRESTDefinitions(neededDefinitions);
	}

	public Collection<RESTResource> getResourcesAsList() {
		final Collection<RESTResource> restResources = new LinkedList<RESTResource>();
		getRestPaths().values().stream().forEach(restPath ->
				restPath.getRestResources().
						forEach(restResource ->  {restResources.add(restResource); } ));
		return restResources;
	}

	public boolean isMatchRequestResponsePayloadWithRad() {
		return matchRequestResponsePayloadWithRad;
	}

	public void setMatchRequestResponsePayloadWithRad(boolean matchRequestResponsePayloadWithRad) {
		this.matchRequestResponsePayloadWithRad = matchRequestResponsePayloadWithRad;
	}

}
