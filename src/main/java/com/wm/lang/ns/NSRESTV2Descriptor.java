/*
 * Maintains a version-2 REST API descriptor. It builds RestPath entries from REST resource nodes
 * in the namespace. Each resource operation's URL template becomes a path, and each HTTP method
 * becomes a RESTOperation whose parameters, responses and RESTDefinitions are derived from the
 * target service's signature. update rebuilds one node's operations and then merges the settings
 * of the previous build back in; both update and deleteRESTResource prune definitions that no
 * operation still requires. The inherited path, definition, tag and security maps, together with
 * the generated-asset maps and the resource-name set here, are written and read through getAsData
 * and setFromData. Security edits are checked against the defined schemes, and failures are raised
 * as ServiceException through sneakyThrow.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;
import com.wm.lang.ns.rsd.CustomizedString;
import com.wm.lang.ns.rsd.OAuth2Definition;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTOperationType;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RESTResponse;
import com.wm.lang.ns.rsd.RestExternalDoc;
import com.wm.lang.ns.rsd.RestPath;
import com.wm.lang.ns.rsd.Scopes;
import com.wm.lang.ns.rsd.SecurityRequirement;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class NSRESTV2Descriptor extends NSRESTDescriptor {

    /**
     * Keys and values used in the serialized IData. RAD_VERSION_OLD is the version assumed when
     * the data has none, and RAD_VERSION_TAG is the only version for which isGroupByTag returns
     * true.
     */
    public static final String RAD_SOURCE = "radSource";
    public static final String RAD_VERSION = "radVersion";
    public static final String SOURCE_SWAGGER = "swagger";
    public static final String RAD_VERSION_OLD = "1.0";
    public static final String RAD_VERSION_TAG = "2.0";
    public static final String RAD_VERSION_TREE = "3.0";

    /**
     * Keys under which the generated-asset maps and the resource node names are stored by
     * getAsData and read back by setFromData.
     */
    public static final String GENERATED_DOCTYPES = "generatedDoctypes";
    public static final String GENERATED_SERVICES = "generatedServices";
    public static final String GENERATED_RESTRESOURCES = "generatedRestResources";
    public static final String KEY_RESOURCE_NODE_NSNAMES = "resourceNodeNSNames";

    /**
     * Matches a whole string made only of word characters and whitespace;
     * doesStringContainIllegalChar reports an illegal character when this match fails.
     */
    private String ALLOWED_CHAR_REG_EXP = "[\\w\\s]*";;
    /**
     * Matches one character outside word characters and whitespace; removeIllegalChar deletes
     * every such match.
     */
    private String INVALID_CHAR_REG_EXP = "[^\\w\\s]";

    private String radSource;
    /**
     * Read from data with RAD_VERSION_OLD as the default, so a descriptor loaded without a version
     * reports "1.0".
     */
    private String radVersion;
    /**
     * The three generated-asset maps are converted by getGeneratedAssetAsIData when saved and
     * rebuilt by putGeneratedAssets when loaded; the setters store the caller's map as given.
     */
    private Map<String, NSName> generatedDoctypes;
    private Map<String, NSName> generatedServices;
    private Map<String, NSName> generatedRestResources;
    /**
     * Names of the resource nodes added through addRESTResource(String). The set is created on
     * first use, has entries removed when a node is cleared, and is saved only when it is
     * non-empty.
     */
    private Set<String>         resourceNodeNSNames;
    /**
     * When false, a single non-array body output becomes the operation's response directly instead
     * of being wrapped in a response definition; setFromData defaults it to true.
     */
    private boolean addRootElementToResponse;
    private static final String ADD_ROOT_ELEMENT_TO_OUTPUT = "addRootElementToResponse";

    public String getRadSource() {
        return radSource;
    }

    public void setRadSource(String radSource) {
        this.radSource = radSource;
    }

    public String getRadVersion() {
        return radVersion;
    }

    /**
     * Construction goes through the parent, which is handed the IData; create is the public way to
     * obtain an instance.
     */
    protected NSRESTV2Descriptor(Namespace ns, IData values){
        super(ns, values);
    }

    public static NSRESTV2Descriptor create(Namespace ns, IData values){
        return new NSRESTV2Descriptor(ns, values);
    };

    /**
     * Only the resource's nsName is used. The paths and operations are rebuilt from the namespace
     * node, and any path or operations already set on the passed object are ignored.
     */
    @Override
    public void addRESTResource(RESTResource resource){
        NSName nsName = NSName.create(resource.getNsName());
        addRESTResource(nsName.getFullName());
    }

    /**
     * Acts only when the resource has no path, and then delegates to the single-argument form; a
     * resource that already carries a path causes no change.
     */
    @Override
    public void addRESTResource(RESTResource resource, boolean update){
        if(resource.getPath() == null){
            addRESTResource(resource);
        }
    }

    /**
     * Adds Rest resource to the internal data structure RestPath.
     * @param resourceNodeNsName - Resource nsName
     */
    public void addRESTResource(String resourceNodeNsName){
        // Only names that resolve to an NSRESTResource node are processed. Any other name, or a
        // name with no node, leaves the paths unchanged and is not recorded in
        // resourceNodeNSNames.
        NSNode nsNode = getNamespace().getNode(NSName.create(resourceNodeNsName));
        if(nsNode != null && nsNode instanceof NSRESTResource){
            com.wm.lang.ns.rest.RESTResource restResource = ((NSRESTResource)nsNode).getResource();
            List<ResourceOperation> operations = restResource.getOperations();
            Map<String, RestPath> restPathMap = getRestPaths();
            // The operation's URL template is the key into the path map. For example, two
            // operations on one node that both use /orders/{id} resolve to the same RESTResource
            // under that path, and their HTTP methods are added to it one after another.
            for (ResourceOperation operation : operations) {
                RESTResource resource = null;
                if (restPathMap.containsKey(operation.getUrlTemplate())) {
                    RestPath restPath = restPathMap.get(operation.getUrlTemplate());
                    // If this node already has a resource under the path, it is reused so that
                    // operations accumulate; a different node using the same template gets its own
                    // RESTResource placed beside the others.
                    if(restPath.getRestResources().stream().anyMatch(restResource1 -> restResource1.getNsName().equals(resourceNodeNsName))){
                        Optional<RESTResource> optional = restPath.getRestResources().stream()
                                .filter(rr -> rr.getNsName().equals(resourceNodeNsName)).findFirst();
                        if(optional.isPresent()){
                            resource = optional.get();
                        }
                    } else {
                        resource = new RESTResource(resourceNodeNsName);
                        resource.setPath(operation.getUrlTemplate());
                        restPath.addRestResource(resource);
                    }
                } else {
                    // First use of this template creates the RestPath and registers it, so later
                    // operations with the same template take the branch above.
                    resource = new RESTResource(resourceNodeNsName);
                    resource.setPath(operation.getUrlTemplate());
                    RestPath newRestPath = new RestPath();
                    newRestPath.addRestResource(resource);
                    restPathMap.put(operation.getUrlTemplate(), newRestPath);
                }
                // Operations are added whichever branch supplied the resource, using the namespace
                // to resolve each operation's service.
                addOperationsToResource(resource, operation, getNamespace());
            }
            // The node name is recorded only after all its operations have been placed.
            if(resourceNodeNSNames == null){
                resourceNodeNSNames = new HashSet<String>();
            }
            resourceNodeNSNames.add(resourceNodeNsName);
        }
    }

    /**
     * Rebuilds the operations of the given resource while keeping settings of the existing
     * operations such as consumes, produces, responses, tags, security, external docs,
     * parameter sources and includeInRAD flags.
     * @param restResource - resource node whose operations are rebuilt
     */
    public void update(com.wm.lang.ns.rest.RESTResource restResource) {
        String nsName = restResource.getNsName();
        // Snapshot of this node's resources keyed by URL template, taken before clearing.
        // mergeResources later pairs each old resource with the rebuilt one under the same path.
        Map<String, RESTResource> existingResources = getResourcesByNsName(nsName);
        // remove rest resources with nsName of the resource from restPaths
        clearRADResourcesForResource(nsName);
        // Runs after the node's resources are gone, so definitions required only by its old
        // operations are dropped, while definitions still required by other nodes remain.
        removeUnusedDefinitions();
        // Only definitions that survived the pruning can be found here and marked dirty. This
        // makes createDefinitionsFromField rebuild them from the current signature instead of
        // reusing the stored copy.
        setDefDirty(existingResources);
        // Rebuilds every path and operation of the node from its current resource operations.
        addRESTResource(nsName);
        Map<String, RESTResource> newResources = getResourcesByNsName(nsName);
        // Copies user-edited settings from the old operations onto the matching new ones.
        mergeResources(newResources, existingResources);
    }

    /**
     * Walks every operation of the given resources and marks each definition it requires as dirty.
     * Names with no current definition are skipped, and operations with no operations map or no
     * required definitions are passed over.
     */
    private void setDefDirty(Map<String, RESTResource> existingResources) {
        Map<String, RESTDefinition> existingDefinitions = getRESTDefinitions();
        for (RESTResource restResource : existingResources.values()) {
            Map<String, RESTOperation> operations = restResource.getOperations();
            if(isMapEmpty(operations)){
                continue;
            }
            for (RESTOperation restOperation : operations.values()) {
                List<String> requiredDefinitions = restOperation.getRequiredDefinitions();
                if(requiredDefinitions == null || requiredDefinitions.size() == 0){
                    continue;
                }
                for(String requiredDefinition : requiredDefinitions.toArray(new String[0])){
                    RESTDefinition restDefinition = existingDefinitions.get(requiredDefinition);
                    if(restDefinition == null){
                        continue;
                    }
                    restDefinition.setDirty(true);
                }
            }
        }
    }

    /**
     * Ensures that every operation with at least one FORMDATA parameter consumes
     * application/x-www-form-urlencoded. The type is appended to an existing consumes list or put
     * into a new one. The contains check keeps it from being added twice when an operation has
     * several form parameters.
     */
    public void updateMediaTypeForSourceType(){
        Map<String, RestPath> restPathMap = getRestPaths();
        for(Map.Entry<String,RestPath> nodeNSName : restPathMap.entrySet()){
            RestPath restPath = nodeNSName.getValue();
            Collection<RESTResource> restResources = restPath.getRestResources();
            for(RESTResource restResource : restResources){
                Map<String, RESTOperation> operations = restResource.getOperations();
                for(Map.Entry<String,RESTOperation> entry : operations.entrySet()) {
                    RESTOperation restOperation = entry.getValue();
                    Map<String, RESTParam> params = restOperation.getParameters();
                    for(Map.Entry<String, RESTParam> paramEntry: params.entrySet()){
                        RESTParam param = paramEntry.getValue();
                        if(param.getSource() == RESTParamSourceType.FORMDATA){
                            List<String> consumeTypes = restOperation.getConsumes();
                            if(consumeTypes != null && !consumeTypes.contains("application/x-www-form-urlencoded")) {
                                consumeTypes.add("application/x-www-form-urlencoded");
                            } else if (consumeTypes == null) {
                                consumeTypes = new ArrayList<String>();
                                consumeTypes.add("application/x-www-form-urlencoded");
                                restOperation.setConsumes(consumeTypes);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only resources found under the same URL template in both maps, and only operations with the
     * same key in both, are merged. New operations with no old counterpart keep their generated
     * defaults.
     */
    private void	mergeResources(Map<String, RESTResource> newResources, Map<String, RESTResource> existingResources){
        for(Map.Entry<String,RESTResource> entry : newResources.entrySet()){
            if(existingResources.containsKey(entry.getKey())){
                RESTResource resource = entry.getValue();
                Map<String, RESTOperation> newOperations = resource.getOperations();
                RESTResource oldResource = existingResources.get(entry.getKey());
                Map<String, RESTOperation> oldOperations = oldResource.getOperations();
                for (Map.Entry<String, RESTOperation> opEntry : newOperations.entrySet()) {
                    if (oldOperations.containsKey(opEntry.getKey())) {
                        RESTOperation newOperation = opEntry.getValue();
                        Map<String, RESTParam> params = newOperation.getParameters();
                        // The body parameters of the new operation are counted before any merge;
                        // the count decides below how an old FORMDATA source is carried over.
                        int bodyParamCount = 0;
                        for(RESTParam prm:params.values()){
                            if(prm.getSource() == RESTParamSourceType.BODY)
                                bodyParamCount++;
                        }
                        RESTOperation oldOperation = oldOperations.get(opEntry.getKey());
                        List<String> consumeTypes = newOperation.getConsumes();
                        // Consumes types become a union with the old types last and no duplicates.
                        // For example, new [a, x] and old [x, b] become [a] after removeAll and
                        // [a, x, b] after addAll. When the old list is null or empty, the new list
                        // is kept unchanged.
                        if(oldOperation.getConsumes() != null && !oldOperation.getConsumes().isEmpty()) {
                            if (consumeTypes != null) {
                                consumeTypes.removeAll(oldOperation.getConsumes());
                                consumeTypes.addAll(oldOperation.getConsumes());
                            } else {
                                consumeTypes = new ArrayList<String>();
                                consumeTypes.addAll(oldOperation.getConsumes());
                                newOperation.setConsumes(consumeTypes);
                            }
                        }
                        // Produces, responses, tags, security and external docs are taken
                        // wholesale from the old operation, including null values.
                        newOperation.setProduces(oldOperation.getProduces());
                        newOperation.setResponses(oldOperation.getResponses());
                        newOperation.setTagNames(oldOperation.getTagNames());
                        newOperation.setSecurity(oldOperation.getSecurity());
                        newOperation.setRestExternalDoc(oldOperation.getRestExternalDoc());
                        Map<String, RESTParam> oldParams = oldOperation.getParameters();
                        // Parameters present in both operations, matched by key, keep their old
                        // source and includeInRAD flag. New parameters keep their generated
                        // values.
                        for (Map.Entry<String, RESTParam> paramEntry : params.entrySet()) {
                            if (oldParams.containsKey(paramEntry.getKey())) {
                                RESTParam param = paramEntry.getValue();
                                RESTParam oldParam = oldParams.get(paramEntry.getKey());
                                // When the new operation has a body parameter, an old FORMDATA
                                // source becomes HEADER. This matches the rule in
                                // addParametersAndResponse that moves non-path parameters to
                                // HEADER when a body exists.
                                if(bodyParamCount>0 && oldParam.getSource() == RESTParamSourceType.FORMDATA)
                                    param.setSource(RESTParamSourceType.HEADER);
                                else
                                    param.setSource(oldParam.getSource());
                                param.setIncludeInRAD(oldParam.isIncludeInRAD());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Iterate over existing restpaths to get the rest resource for the node associated with the given nsName.
     * clearRADResourcesForResource will remove all the resources for the node nsName under all the paths.
     * @param nsName - node nsname of resource that need to be cleared.
     */
    public void clearRADResourcesForResource(String nsName) {
        // Removes every resource of the node from each path's resource collection. The removal
        // acts on the collection returned by getRestPaths, so later readers of the map see the
        // change.
        for(Map.Entry<String, RestPath> restPathEntry: getRestPaths().entrySet()){
            RestPath restPath = restPathEntry.getValue();
            Collection<RESTResource> restResourceList = restPath.getRestResources();
            if(restResourceList.stream().anyMatch(restResource -> restResource.getNsName().equals(nsName))){
                restResourceList.removeIf(rr -> rr.getNsName().equals(nsName));
            }
        }
        // delete the restpaths if the collection is empty
        getRestPaths().entrySet().removeIf(matches -> matches.getValue().getRestResources().isEmpty());
        // Dropping the name keeps resourceNodeNSNames in step with the nodes that still own
        // resources.
        if (resourceNodeNSNames != null) {
            resourceNodeNSNames.remove(nsName);
        }
    }

    /**
     * For each path, renames the first resource whose nsName equals oldNameSpace. Path keys and
     * operation names are not changed.
     */
    public void updateNamespace(String oldNameSpace , String newNameSpace){
        for(Map.Entry<String, RestPath> entry : getRestPaths().entrySet()){
            Collection<RESTResource> restResources = entry.getValue().getRestResources();
            Optional<RESTResource> restResource = restResources.stream().filter(restRes -> restRes.getNsName().equals(oldNameSpace)).findFirst();
            if(restResource.isPresent()){
                restResource.get().setNsName(newNameSpace);
            }
        }
    }

	/**
	 * Returns, for each path that holds a resource of the node, the URL template mapped to the
	 * first such resource. Paths without one are left out, so an unknown node gives an empty map.
	 */
	private Map<String, RESTResource> getResourcesByNsName(String nsName) {
		Map<String, RESTResource> existingResources = new HashMap<String, RESTResource>();
        for(Map.Entry<String, RestPath> entry: getRestPaths().entrySet()){
            Collection<RESTResource> restResources = entry.getValue().getRestResources();
            Optional<RESTResource> restResource = restResources.stream().filter(restRes -> restRes.getNsName().equals(nsName)).findFirst();
            if(restResource.isPresent()){
            	existingResources.put(entry.getKey(), restResource.get());
            }
        }
		return existingResources;
	}

    /**
     * Creates one RESTOperation per HTTP method. RESTOperationType.valueOf requires the method
     * name to match an enum constant, or it throws IllegalArgumentException. The operation name is
     * the path, an underscore and the method, for example "/orders/{id}_GET".
     */
    public void addOperationsToResource(RESTResource resource, ResourceOperation operation, Namespace ns) {
        Set<HTTPMethod> methods = operation.getHttpMethods();
        for (Iterator<HTTPMethod> it = methods.iterator(); it.hasNext();) {
            HTTPMethod meth = it.next();
            RESTOperation op = new RESTOperation(RESTOperationType.valueOf(RESTOperationType.class, meth.getName()));
            op.setNsName(resource.getPath() + "_" + meth.getName());
            String serviceName = operation.getServiceName();
            // The service node may not exist. In that case there is no description, and
            // addParametersAndResponse only attaches the standard responses.
            NSNode node = ns.getNode(NSName.create(serviceName));
            if (node != null) {
                op.setDescription(node.getComment());
            }
            // Path parameter names from the resource operation; an absent array gives an empty
            // set, so no input field is treated as a path parameter.
            Set<String> pathParams = new HashSet<String>();
            if (operation.getPathParams() != null) {
                pathParams.addAll(Arrays.asList(operation.getPathParams()));
            }
            addParametersAndResponse(op, node, pathParams);
            resource.addOperation(op);
        }
    }

    private void addParametersAndResponse(RESTOperation operation, NSNode node, Set<String> pathParams) {
        NSSignature signature = null;
        // Parameters and responses are derived only from NSService nodes. Any other node, or none,
        // yields no signature, and only the 200 and 401 responses are added.
        if (node != null && node instanceof NSService) {
            signature = ((NSService) node).getSignature();
        }
        if (signature != null) {
            NSRecord input = signature.getInput();
            NSField[] fields = input.getFields();
            int bodyParamsCount = 0;
            ArrayList<RESTParam> requestParams = new ArrayList<RESTParam>();
            Map<String, NSField> definitionsToBeDefined = new HashMap<String, NSField>();
            // Record inputs receive the service's full name as prefix, so their definitions are
            // named after the service, such as "<service>.order", rather than after the operation.
            for (NSField field : fields) {
                String defNs = null;
                if (field instanceof NSRecord) {
                    defNs = node.getNSName().fullName;
                }
                RESTParam param = getParamFromNSField(field, operation, definitionsToBeDefined, defNs);
                // Fields named in the URL template become required PATH parameters, overriding the
                // source chosen by getParamFromNSField.
                if (pathParams.contains(field.getDisplayName())) {
                    param.setSource(RESTParamSourceType.PATH);
                    param.setRequired(true);
                }
                requestParams.add(param);
                if (param.getSource().equals(RESTParamSourceType.BODY)) {
                    bodyParamsCount++;
                }
            }
            // Each pass defines the current level of records and returns the records nested in
            // them. The loop ends when a pass finds nothing new, because definitions that already
            // exist and are not dirty are not expanded again.
            while (definitionsToBeDefined != null && definitionsToBeDefined.size() > 0) {
                definitionsToBeDefined = createDefinitionsFromField(operation, definitionsToBeDefined, node.getNSName().fullName);
            }
            if (!requestParams.isEmpty()) {
                RESTDefinition definition = null;
                String paramName = "bodyParameters";
                // Two or more body parameters are wrapped in one generated definition. Its name
                // has illegal characters stripped, while its nsName does not. For example, the
                // operation "/orders_POST" gives the name "orders_POST_bodyParameters" and the
                // nsName "/orders_POST_bodyParameters".
                if (bodyParamsCount > 1) {
                    definition = new RESTDefinition(removeIllegalChar(operation.getNsName()) + "_" + paramName,
                            operation.getNsName() + "_" + paramName);
                    definition.setAutoGenerated(true);
                }
                for (RESTParam parameter : requestParams.toArray(new RESTParam[0])) {
                    // When any body parameter exists, non-path parameters that are not body
                    // parameters are moved to HEADER. A single body parameter is added to the
                    // operation directly, and several go into the wrapper definition.
                    if (bodyParamsCount >= 1) {
                        if (parameter.getSource().equals(RESTParamSourceType.BODY)) {
                            if (definition != null) {
                                definition.addParameter(parameter);
                            } else {
                                operation.addParameter(parameter);
                            }
                        } else if (!parameter.getSource().equals(RESTParamSourceType.PATH)) {
                            parameter.setSource(RESTParamSourceType.HEADER);
                            operation.addParameter(parameter);
                        } else {
                            operation.addParameter(parameter);
                        }
                    } else {
                        operation.addParameter(parameter);
                    }
                    // A FORMDATA parameter adds application/x-www-form-urlencoded to a consumes
                    // list that lacks it. Otherwise the consumes list is replaced by a new list
                    // holding just that type.
                    if (parameter.getSource() == RESTParamSourceType.FORMDATA) {
                        List<String> consumeTypes = operation.getConsumes();
                        if(consumeTypes != null && !consumeTypes.contains("application/x-www-form-urlencoded")) {
                        	consumeTypes.add("application/x-www-form-urlencoded");
                        } else {
                            consumeTypes = new ArrayList<String>();
                            consumeTypes.add("application/x-www-form-urlencoded");
                            operation.setConsumes(consumeTypes);
                        }
                    }
                }
                // The wrapped body is exposed through one required REFERENCE parameter named
                // bodyParameters. The operation also records the definition as required, so
                // removeUnusedDefinitions keeps it.
                if (bodyParamsCount > 1) {
                    RESTParam param = new RESTParam("bodyParameters", RESTParamSourceType.BODY, RESTParamType.REFERENCE,
                            null, true);
                    param.setReferenceDefinition(definition.getNsName());
                    param.setDefinitionName(definition.getName());
                    operation.addParameter(param);
                    addRESTDefinition(definition);
                    operation.addRequiredDefinition(definition.getNsName());
                }
            }
            NSRecord output = signature.getOutput();
            boolean isFileResponse = false;
            // Outputs are processed like inputs, except that file-typed fields become FILE body
            // parameters without going through getParamFromNSField.
            if (output != null) {
                fields = output.getFields();
                ArrayList<RESTParam> responseParams = new ArrayList<RESTParam>();
                definitionsToBeDefined = new HashMap<String, NSField>();
                for (NSField field : fields) {
                    String defNs = null;
                    if (field instanceof NSRecord) {
                        defNs = node.getNSName().fullName;
                    }
                    // fields of wrapper type 10 are returned as a file
                    if (field.getJavaWrapperType() == 10) {
                        RESTParam restParam = new RESTParam(field.getDisplayName(), RESTParamSourceType.BODY, RESTParamType.FILE, field.getComment(), !field.isOptional());
                        responseParams.add(restParam);
                        isFileResponse = true;
                    } else {
                        responseParams.add(getParamFromNSField(field, operation, definitionsToBeDefined, defNs));
                    }
                }
                while (definitionsToBeDefined != null && definitionsToBeDefined.size() > 0) {
                    definitionsToBeDefined = createDefinitionsFromField(operation, definitionsToBeDefined, node.getNSName().fullName);
                }
                // With no outputs, the response parameter is null. When addRootElementToResponse
                // is false and the only output is a non-array BODY parameter, that parameter is
                // used directly. Any file output also makes the first output parameter the
                // response. Every other case is wrapped in a generated definition.
                if (responseParams.isEmpty()) {
                    operation.setResponseParam(null);
                } else if ((!addRootElementToResponse && responseParams.size() == 1) && (responseParams.get(0).getSource() == RESTParamSourceType.BODY && !responseParams.get(0).isArray()) || isFileResponse) {
                    operation.setResponseParam(responseParams.get(0));
                } else {
                    // For example, the operation "/orders_GET" gives the definition name
                    // "orders_GET_response" (slash and dollar sign removed) and the nsName
                    // "/orders_GET_$response".
                    RESTDefinition definition = new RESTDefinition(
                            removeIllegalChar(operation.getNsName() + "_$response"), operation.getNsName() + "_$response");
                    definition.setAutoGenerated(true);
                    for (RESTParam parameter : responseParams.toArray(new RESTParam[0])) {
                        definition.addParameter(parameter);
                    }
                    RESTParam parameter = new RESTParam("reseponse", RESTParamSourceType.BODY, RESTParamType.REFERENCE, null,
                            true);
                    parameter.setReferenceDefinition(definition.getNsName());
                    operation.setResponseParam(parameter);
                    addRESTDefinition(definition);
                    operation.addRequiredDefinition(definition.getNsName());
                }
            }
        }
        // Both standard responses are added to every operation, whether or not a signature was
        // found.
        RESTResponse response = new RESTResponse("200", "OK", true);
        operation.addResponse(response);
        response = new RESTResponse("401", "Access Denied", false);
        operation.addResponse(response);
    }

    private RESTParam getParamFromNSField(NSField field, RESTOperation operation,
            Map<String, NSField> definitionsToBeDefined, String defNs) {
        // The default source is QUERY for GET, DELETE and HEAD, and FORMDATA for every other
        // method. The required flag is the inverse of the field's optional flag.
        RESTParamSourceType defaultSourceType = RESTParamSourceType.FORMDATA;
        if (operation.getOperationType() == RESTOperationType.GET
                || operation.getOperationType() == RESTOperationType.DELETE
                || operation.getOperationType() == RESTOperationType.HEAD) {
            defaultSourceType = RESTParamSourceType.QUERY;
        }
        RESTParam restParam = new RESTParam(field.getDisplayName(), defaultSourceType, getRESTParamTypeFromNSField(field),
                field.getComment(), !field.isOptional());
        // A field content type sets the customized string and, when CustomizedString maps it to a
        // type, overrides the type derived from the field.
        if (field.getContentType() != null) {
            restParam.setCustomizedString(CustomizedString.getContentType(field.getContentType()));
            RESTParamType typeBasedOnContentType = CustomizedString.getTypeBasedOnContentType(field.getContentType());
            if (typeBasedOnContentType != null) {
                restParam.setType(typeBasedOnContentType);
            }
        }
        // A parameter is marked as an array for one-dimensional fields, for two-dimensional string
        // fields and for byte-array objects.
        if (field.getDimensions() == 1) {
            restParam.setArray(true);
        } else if (field.getDimensions() == 2 && field.getType() == NSField.FIELD_STRING) {
            restParam.setArray(true);
        } else if (field.getType() == NSField.FIELD_OBJECT && (field.getJavaWrapperTypeString().equals("byte []")
                || field.getJavaWrapperTypeString().equals("byte [ ]"))) {
            restParam.setArray(true);
        }
        // Records and record references become BODY parameters that point at a definition. The
        // definition is queued in definitionsToBeDefined for createDefinitionsFromField.
        if (field.getType() == NSField.FIELD_RECORD || field.getType() == NSField.FIELD_RECORDREF) {
            NSRecord record = (NSRecord) field;
            String definitionName;
            if (field.getType() == NSField.FIELD_RECORD) {
                // An inline record is named after its prefix plus its display name. It is made
                // unique only against the names already queued, so two fields named item under one
                // service become "<service>.item" and "<service>.item_1".
                if (Strings.isEmpty(defNs)) {
                    definitionName = operation.getNsName() + "." + field.getDisplayName();
                } else {
                    definitionName = defNs + "." + field.getDisplayName();
                }
                List<String> nameList = definitionsToBeDefined.keySet().stream().collect(Collectors.toList());
                definitionName = computeUniqueName(definitionName, nameList);
                restParam.setDefinitionName(field.getDisplayName());
            } else {
                // A record reference is named after its target document, so several references to
                // the same document share one queued entry.
                NSRecordRef recordRef = (NSRecordRef) record;
                definitionName = recordRef.getTargetName().toString();
                restParam.setDefinitionName(recordRef.getTargetName().getNodeName().toString());
            }
            restParam.setReferenceDefinition(definitionName);
            restParam.setSource(RESTParamSourceType.BODY);
            definitionsToBeDefined.put(definitionName, field);
        }
        return restParam;
    }

    /**
     * For each queued name, builds a definition from the record's fields and returns the nested
     * records found while doing so, for the next pass of the caller's loop.
     */
    private Map<String, NSField> createDefinitionsFromField(RESTOperation operation,
            Map<String, NSField> definitionsToBeDefined, String defNs) {
        Map<String, NSField> nestedDefinitionsToBeDefined = new HashMap<String, NSField>();
        for (String definitionName : definitionsToBeDefined.keySet()) {
            NSNode node1 = null;
            RESTDefinition definition = getRESTDefinition(definitionName);
            // A missing or dirty definition is rebuilt; a dirty one is first removed from the
            // definition map so the rebuilt one takes its place.
            if (definition == null || definition.isDirty()) {
                if (definition != null && definition.isDirty()) {
                    getRESTDefinitions().remove(definitionName);
                }
                definition = new RESTDefinition(createDefName(definitionName), definitionName);
                NSField field = definitionsToBeDefined.get(definitionName);
                String newDefNs = null;
                NSRecord record;
                if (field.getType() == NSField.FIELD_RECORD || field.getType() == NSField.FIELD_RECORDREF) {
                    record = (NSRecord) field;
                    if (field.getType() == NSField.FIELD_RECORD) {
                        if (field.getParentField() instanceof NSRecord
                                || field.getParentField() instanceof NSRecordRef) {
                            newDefNs = definition.getNsName();
                        }
                        definition.setAutoGenerated(true);
                    } else {
                        newDefNs = ((NSRecordRef) field).getTargetName().getFullName();
                        definition.setAutoGenerated(false);
                    }
                    // The description comes from the record's comment. For a reference without
                    // one, the target node's comment is used. Finding that node also makes its
                    // fields the source of the parameters below.
                    if (!Strings.isEmpty(record.getComment())) {
                        definition.setDescription(record.getComment());
                    } else if (!definition.isAutoGenerated()) {
                        Namespace ns = getNamespace();
                        if (ns != null) {
                            node1 = ns.getNode(NSName.create(definition.getNsName()));
                            if (node1 != null && !Strings.isEmpty(node1.getComment())) {
                                definition.setDescription(node1.getComment());
                            }
                        }
                    }
                } else {
                    // Entries that are neither records nor references are skipped without a
                    // definition.
                    continue;
                }
                NSField[] fields = null;
                if (node1 != null) {
                    NSRecord record1 = (NSRecord) node1;
                    fields = record1.getFields();
                    for (NSField fieldns : fields) {
                        RESTParam param = getParamFromNSField(fieldns, operation, nestedDefinitionsToBeDefined, newDefNs);
                        definition.addParameter(param);
                    }
                } else {
                    fields = record.getFields();
                    for (NSField field1 : fields) {
                        RESTParam param = getParamFromNSField(field1, operation, nestedDefinitionsToBeDefined, newDefNs);
                        definition.addParameter(param);
                    }
                }
                addRESTDefinition(definition);
                operation.addRequiredDefinition(definition.getNsName());
            } else {
                // An existing clean definition is only marked as required by this operation. If
                // the operation already requires it, the record has been reached again while
                // expanding itself, so the definition is flagged recursive.
                if (!operation.isRequiredDefinition(definitionName)) {
                    operation.addRequiredDefinition(definitionName);
                } else {
                    definition.setRecursive(true);
                }
            }
        }
        return nestedDefinitionsToBeDefined;
    }

    @Override
    public void addRESTDefinition(RESTDefinition restDefinition) {
        String defName = restDefinition.getName();
        if(defName != null) {
            List<String> nameList = getRESTDefinitions().values().stream().filter(value -> value != null)
                    .map(RESTDefinition::getName).collect(Collectors.toList());
            restDefinition.setName(computeUniqueName(defName, nameList));
        }
        super.addRESTDefinition(restDefinition);
    }

    /**
     * Returns the name unchanged when it is unused, or else appends the first free counter. For
     * example, "order" with ["order", "order_1"] already taken tries "order_1" and returns
     * "order_2".
     */
    private String computeUniqueName(String name, List<String> nameList) {
        if (nameList.stream().anyMatch(name::equals)) {
            int docNo = 1;
            String tempDefName = name + "_" + docNo;
            while (nameList.stream().anyMatch(tempDefName::equals)) {
                docNo++;
                tempDefName = name + "_" + docNo;
            }
            name = name + "_" + docNo;
        }
        return name;
    }

    /**
     * Maps string fields to STRING or PASSWORD, known boxed Java types to their REST types, and
     * records or references to REFERENCE. Every other field, including unlisted object types,
     * falls back to BINARY.
     */
    private RESTParamType getRESTParamTypeFromNSField(NSField field) {
        int type = field.getType();
        RESTParamType paramType = RESTParamType.BINARY;
        if (type == NSField.FIELD_STRING) {
            if (field.isPasswordField()) {
                paramType = RESTParamType.PASSWORD;
            } else {
                paramType = RESTParamType.STRING;
            }
        } else if (type == NSField.FIELD_OBJECT) {
            String javatype = field.getJavaWrapperTypeString();
            if (javatype.equals("java.lang.Byte")) {
                paramType = RESTParamType.BYTE;
            } else if (javatype.equals("java.lang.Boolean")) {
                paramType = RESTParamType.BOOLEAN;
            } else if (javatype.equals("java.util.Date")) {
                paramType = RESTParamType.DATE_TIME;
            } else if (javatype.equals("byte []") || javatype.equals("byte [ ]")) {
                paramType = RESTParamType.BYTE;
            } else if (javatype.equals("java.lang.Integer")) {
                // Short shares INTEGER with Integer, Character maps to STRING and BigInteger maps
                // to INT.
                paramType = RESTParamType.INTEGER;
            } else if (javatype.equals("java.lang.Short")) {
                paramType = RESTParamType.INTEGER;
            } else if (javatype.equals("java.lang.Long")) {
                paramType = RESTParamType.LONG;
            } else if (javatype.equals("java.lang.Double")) {
                paramType = RESTParamType.DOUBLE;
            } else if (javatype.equals("java.lang.Float")) {
                paramType = RESTParamType.FLOAT;
            } else if (javatype.equals("java.lang.Character")) {
                paramType = RESTParamType.STRING;
            } else if (javatype.equals("java.math.BigDecimal")) {
                paramType = RESTParamType.DECIMAL;
            } else if (javatype.equals("java.math.BigInteger")) {
                paramType = RESTParamType.INT;
            }
        } else if (type == NSField.FIELD_RECORD || field.getType() == NSField.FIELD_RECORDREF) {
            paramType = RESTParamType.REFERENCE;
        }
        return paramType;
    }

    @Override
    public RESTResource deleteRESTResource(String nsName) {
        clearRADResourcesForResource(nsName);
        removeUnusedDefinitions();
        return null;
    }

    @Override
    public Values getValues() {
        IData data = getAsData();
        return Values.use(data);
    }

    @Override
    public IData getAsData() {
        // Fields of this class are inserted after the parent's data. Resource node names are
        // written as a String array, and only when there are some.
        IData retval = super.getAsData();
        IDataCursor ic = retval.getCursor();
        ic.insertAfter(RAD_SOURCE, radSource);
        ic.insertAfter(RAD_VERSION, radVersion);
        ic.insertAfter(GENERATED_DOCTYPES, getGeneratedAssetAsIData(generatedDoctypes));
        ic.insertAfter(GENERATED_SERVICES, getGeneratedAssetAsIData(generatedServices));
        ic.insertAfter(GENERATED_RESTRESOURCES, getGeneratedAssetAsIData(generatedRestResources));
        if(resourceNodeNSNames!= null && !resourceNodeNSNames.isEmpty()){
            ic.insertAfter(KEY_RESOURCE_NODE_NSNAMES, getResourceNodeNSNames().toArray(new String[0]));
        }
        ic.insertAfter(ADD_ROOT_ELEMENT_TO_OUTPUT, addRootElementToResponse);
        ic.destroy();
        return retval;
    }

    @Override
    public void setFromData(IData iData) {
        // Null input leaves the descriptor unchanged, and the parent's state is loaded before this
        // class's fields.
        if(iData == null){
            return;
        }
        super.setFromData(iData);
        IDataMap dataMap = new IDataMap(iData);
        radSource = dataMap.getAsString(RAD_SOURCE);
        radVersion = dataMap.getAsString(RAD_VERSION, RAD_VERSION_OLD);
        generatedDoctypes = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_DOCTYPES));
        generatedServices = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_SERVICES));
        generatedRestResources = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_RESTRESOURCES));
        // Stored names are accepted either as a Set, which is kept as given, or as a String array,
        // which is copied into a new HashSet. Any other value leaves the field unchanged.
        if(dataMap.containsKey(KEY_RESOURCE_NODE_NSNAMES)){
            Object nodeNsNames = dataMap.get(KEY_RESOURCE_NODE_NSNAMES);
            if(nodeNsNames != null) {
                if (nodeNsNames instanceof Set) {
                    resourceNodeNSNames =  (Set<String>) dataMap.get(KEY_RESOURCE_NODE_NSNAMES);
                }else if( nodeNsNames instanceof String[]) {
                    resourceNodeNSNames = new HashSet<String>(Arrays.asList((String[]) dataMap.get(KEY_RESOURCE_NODE_NSNAMES)));
                }
            }
        }
        // Absent data turns root-element wrapping on.
        addRootElementToResponse =  dataMap.getAsBoolean(ADD_ROOT_ELEMENT_TO_OUTPUT, Boolean.valueOf(true));
    }

    @Override
    public Object deepClone() {
        // The external doc is cloned separately. The clone is then filled again from this
        // descriptor's serialized form so that its fields come from the data rather than from the
        // parent's cloning.
        Object obj = super.deepClone();
        NSRESTV2Descriptor clonedDescriptor = (NSRESTV2Descriptor)obj;
        if(restExternalDoc != null){
            clonedDescriptor.setRestExternalDoc((RestExternalDoc) restExternalDoc.clone());
        } else {
            clonedDescriptor.setRestExternalDoc(null);
        }
        clonedDescriptor.setFromData(getAsData());
        return clonedDescriptor;
    }

    public RESTResource buildRestResource(String resourcePath, String nsName) {
        // Rebuilds the node through addRESTResource and returns its resource under resourcePath,
        // or null when that path holds none for the node.
        RESTResource restResource = null;
        addRESTResource(nsName);
        RestPath restPath = getRestPaths().get(resourcePath);
        Optional<RESTResource> resource = restPath.getRestResources().stream().filter(rr -> rr.getNsName().equals(nsName)).findFirst();
        if(resource.isPresent()){
            restResource = resource.get();
        }
        return restResource;
    }

    public void setGeneratedDoctypes(Map<String, NSName> doctypes){
        this.generatedDoctypes = doctypes;
    }

    public void setGeneratedServices(Map<String, NSName> services){
        this.generatedServices = services;
    }

    public void setGeneratedResources(Map<String, NSName> restResources){
        this.generatedRestResources = restResources;
    }

    public Map<String, NSName> getGeneratedDoctypes(){
        return  this.generatedDoctypes;
    }

    public Map<String, NSName> getGeneratedServices(){
        return  this.generatedServices;
    }

    public Map<String, NSName> getGeneratedResources(){
        return  this.generatedRestResources;
    }

    public Set<String> getResourceNodeNSNames() {
        return resourceNodeNSNames;
    }

    public void setResourceNodeNSNames(Set<String> resourceNodeNSNames) {
        this.resourceNodeNSNames = resourceNodeNSNames;
    }

    public boolean isGroupByTag(){
        // True only when radVersion equals "2.0" exactly; "1.0", "3.0" and null all give false.
        return RAD_VERSION_TAG.equals(radVersion);
    }

    private boolean doesStringContainIllegalChar(String str) {
        return !str.matches(ALLOWED_CHAR_REG_EXP);
    }

    private String createDefName(String definitionName) {
        // Keeps the part of the node name after its last dot and strips illegal characters from
        // it. For example, a node name "svc.order.item" gives "item". A name without a dot is
        // returned unchanged and is not stripped.
        NSName nsName = NSName.create(definitionName);
        String str = nsName.getNodeName().toString();
        if(str.contains(".")) {
            str = str.substring(str.lastIndexOf('.') + 1);
            str = removeIllegalChar(str);
        }
        return str;
    }

    /**
     * For example, "/orders_GET" becomes "orders_GET", because the slash is neither a word
     * character nor whitespace.
     */
    private String removeIllegalChar(String str) {
        if (doesStringContainIllegalChar(str))
            return str.replaceAll(INVALID_CHAR_REG_EXP, "");
        else
            return str;
    }

    public void setRADVersion(String radVersion){
        this.radVersion = radVersion;
    }

    /**
     * Groups the resources by operation tag. Tags are ordered as in the descriptor's tag list
     * first, then by first use, and untagged operations go under "default". Each resource gets one
     * clone per tag, and each operation is added to the clones of all its tags. For example, GET
     * tagged [a, b] and an untagged POST give clones under a, b and default.
     */
    public Map<String, List<RESTResource>> getOperationsByTagName(){
        Collection<RESTResource> restResources = getResourcesAsList();
        // Every tag's list is created up front, so the loop below can append to it without
        // checking.
        Map<String, List<RESTResource>> tagToRestResources = Collections.synchronizedMap(new LinkedHashMap<String, List<RESTResource>>());
        List<String> tagList = getTagNamesList(restResources);
        List<String> orderedTagList = reorderTagNamesToMatchSwaggerEditor(tagList);
        for(String tagName: orderedTagList){
            tagToRestResources.put(tagName, new ArrayList<RESTResource>());
        }
        for(RESTResource restResource : restResources) {
            Map<String, RESTResource> tagToCloneRestResource = new HashMap<String, RESTResource>();
            Map<String, RESTOperation> operations = restResource.getOperations();
            for (RESTOperation operation : operations.values()) {
                List<String> tags = operation.getTagNames();
                if(tags == null || tags.isEmpty()) {
                    tags = new ArrayList<String>(Arrays.asList(new String[]{"default"}));
                }
                for(String tag : tags) {
                    RESTResource restResourceClone = null;
                    if (tagToCloneRestResource.containsKey(tag)) {
                        restResourceClone = tagToCloneRestResource.get(tag);
                    } else {
                        restResourceClone = (RESTResource) restResource.clone();
                        tagToCloneRestResource.put(tag, restResourceClone);
                        List<RESTResource> restResourcesList = tagToRestResources.get(tag);
                        restResourcesList.add(restResourceClone);
                    }
                    restResourceClone.addOperation(operation);
                }
            }
        }
        return tagToRestResources;
    }

    /**
     * Collects distinct tag names in the order they are first met. Empty names are skipped, and
     * "default" is added once if any operation has no tags.
     */
    private List<String> getTagNamesList(Collection<RESTResource> restResources){
        List<String> tagNames = new ArrayList<String>();
        for(RESTResource restResource : restResources) {
            Map<String, RESTOperation> operations = restResource.getOperations();
            for (RESTOperation operation : operations.values()) {
                List<String> operationTags = operation.getTagNames();
                if(operationTags == null || operationTags.isEmpty()) {
                    if(!tagNames.contains("default")) {
                        tagNames.add("default");
                    }
                } else {
                    for(String tagName : operationTags){
                        if(!Strings.isEmpty(tagName) && !tagNames.contains(tagName)){
                            tagNames.add(tagName);
                        }
                    }
                }
            }
        }
        return tagNames;
    }

    /**
     * Puts tags in the key order of the descriptor's restTags map first and the remaining tags
     * after them. For example, restTags keys [b, a] and tags [a, default, b] give [b, a, default].
     * A null map or an empty list is returned as given.
     */
    private List<String> reorderTagNamesToMatchSwaggerEditor(List<String> tagNames){
        if(restTags == null || tagNames.isEmpty()) {
            return tagNames;
        }
        List<String> orderedTagNames = new ArrayList<String>();
        for(String restTag : restTags.keySet()) {
            if(tagNames.contains(restTag)){
                orderedTagNames.add(restTag);
            }
        }
        for(String tagName : tagNames) {
            if(!orderedTagNames.contains(tagName)){
                orderedTagNames.add(tagName);
            }
        }
        return orderedTagNames;
    }

    /**
     * Groups resources by node nsName in the order of getResourcesAsList, so each list holds one
     * node's resources across all its paths.
     */
    public Map<String, List<RESTResource>> getOperationsByResourceName(){
        Map<String, List<RESTResource>> resourceNameToRestResources = Collections.synchronizedMap(new LinkedHashMap<String, List<RESTResource>>());
        Collection<RESTResource> restResources = getResourcesAsList();
        for (RESTResource restResource : restResources) {
            String nsName = restResource.getNsName();
            if (resourceNameToRestResources.containsKey(nsName)) {
                List<RESTResource> commonRestResources = resourceNameToRestResources.get(nsName);
                commonRestResources.add(restResource);
            } else {
                List<RESTResource> commonRestResources = Collections.synchronizedList(new ArrayList<RESTResource>());
                commonRestResources.add(restResource);
                resourceNameToRestResources.put(nsName, commonRestResources);
            }
        }
        return resourceNameToRestResources;
    }


    /**
     * Rebuilds the definition map from those required by some operation, together with the nested
     * definitions each one reports. Every definition not reached this way is dropped when the map
     * is replaced.
     */
    private void removeUnusedDefinitions(){
        Map<String, RESTDefinition> existingDefinitions = getRESTDefinitions();
        Collection<RESTResource> restResources = getResourcesAsList();
        Map<String, RESTDefinition> neededDefinitions = new HashMap<String, RESTDefinition>();
        for(RESTResource restResource : restResources) {
            Map<String, RESTOperation> operations = restResource.getOperations();
            if(isMapEmpty(operations)){
                continue;
            }
            for (RESTOperation restOperation : operations.values()) {
                List<String> requiredDefinitions = restOperation.getRequiredDefinitions();
                if(requiredDefinitions == null || requiredDefinitions.size() == 0){
                    continue;
                }
                for(String requiredDefinition : requiredDefinitions.toArray(new String[0])){
                    RESTDefinition restDefinition = existingDefinitions.get(requiredDefinition);
                    neededDefinitions.put(requiredDefinition, restDefinition);
                    Map<String, RESTDefinition> nestedDefinitions = restDefinition.getNestedDefinitions(existingDefinitions, neededDefinitions);
                    if(nestedDefinitions != null){
                        neededDefinitions.putAll(nestedDefinitions);
                    }
                }
            }
        }
        setRESTDefinitions(neededDefinitions);
    }

    /**
     * The name is required and stored trimmed, and a name already present is rejected. An oauth2
     * scheme is validated before it is stored; other types are stored without validation.
     */
    public void addSecurityDefinition(String name, AbstractSecuritySchemeDefinition securityDefinition) {
        if(securityDefinitions == null) {
            securityDefinitions = new LinkedHashMap<String, AbstractSecuritySchemeDefinition>();
        }
        if(name == null || Strings.isEmpty(name)){
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "39", null, new Object[]{name}));
        }
        name = name.trim();
        if(securityDefinitions.containsKey(name)){
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "37", null, new Object[]{name}));
        }
        /**
         * To validate the values of oauth2 security
         */
        if(securityDefinition.getType().equals("oauth2")) {
            OAuth2Definition oauth = (OAuth2Definition)securityDefinition;
            String tokenUrl = oauth.getTokenUrl();
            List<Scopes> scopeList =  oauth.getScopes();
            String authorizationUrl = oauth.getAuthorizationUrl();
            String flow = oauth.getFlow();
            oauth.validatOauthSecurityInput(scopeList,flow,tokenUrl,authorizationUrl,oauth.getName(),true);
        }
        securityDefinitions.put(name, securityDefinition);
    }

    /**
     * The cast to T is unchecked, so the exception is thrown as it is while callers need no throws
     * clause for the checked ServiceException.
     */
    static public <T extends Throwable> void sneakyThrow( Throwable e ) throws T {
        throw (T) e;
    }

    /**
     * A requirement whose name is already present is rejected. Otherwise a new requirement is
     * built with the given scopes, checked by validateScopeValue and appended; both branches add
     * in the same way.
     */
    public void addSecurity(SecurityRequirement securityRequirement) {
        if(security == null) {
            security = new ArrayList<SecurityRequirement>();
        }
        String name = securityRequirement.getName();
        if(!security.isEmpty()) {
            boolean securityRequirementAvailable = SecurityRequirement.isSecurityRequirementAvailable(security, name);
            if (securityRequirementAvailable) {
                sneakyThrow(new ServiceException(RESTV2Bundle.class, "40", null, new Object[]{securityRequirement.getName()}));
            } else {
                SecurityRequirement sr = new SecurityRequirement(name, securityRequirement.getScopes());
                validateScopeValue(name, securityRequirement.getScopes(), securityDefinitions);
                security.add(sr);
            }
        } else {
            SecurityRequirement sr = new SecurityRequirement(name, securityRequirement.getScopes());
            validateScopeValue(name, securityRequirement.getScopes(), securityDefinitions);
            security.add(sr);
        }
    }

     /**
      * Same as the other addSecurity, with an explicit name and scopes and a rejection of null or
      * empty names.
      */
     public void addSecurity(String name, ArrayList<String> scopes) {
        if(security == null) {
            security = new ArrayList<SecurityRequirement>();
        }
         if (name == null || name.isEmpty()) {
             sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[]{name}));
         }
         if (security != null && !security.isEmpty()) {
             boolean securityRequirementAvailable = SecurityRequirement.isSecurityRequirementAvailable(security, name);
             if (securityRequirementAvailable) {
                 sneakyThrow(new ServiceException(RESTV2Bundle.class, "40", null, new Object[]{name}));
             } else {
                 SecurityRequirement sr = new SecurityRequirement(name, scopes);
                 validateScopeValue(name, scopes, securityDefinitions);
                 security.add(sr);
             }
         } else {
             SecurityRequirement sr = new SecurityRequirement(name, scopes);
             validateScopeValue(name, scopes, securityDefinitions);
             security.add(sr);
         }
     }

    /**
     * When schemes are defined, the trimmed name must be one of them. Every global requirement
     * with that trimmed name is removed, and a name with no requirement is accepted without
     * change.
     */
    public void removeSecurity(String name) {
        if (name == null || name.isEmpty()) {
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[]{name}));
        }
        if (securityDefinitions != null) {
            Set<String> keySet = securityDefinitions.keySet();
            if (!keySet.contains(name.trim())) {
                sneakyThrow(new ServiceException(RESTV2Bundle.class, "55", null, new Object[]{name}));
            }
        }
        if (security != null && !security.isEmpty()) {
            Predicate<SecurityRequirement> condition = s -> s.getName().equals(name.trim());
            security.removeIf(condition);
        }
    }

    /**
     * Replaces an existing requirement's scopes after validating them. A missing requirement is
     * rejected when the list has entries, but an empty list is left unchanged without an error.
     */
    public void updateSecurity(String name, ArrayList<String> scopes) {
       if (name == null || name.isEmpty()) {
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[]{name}));
        }
        if(security == null) {
            security = new ArrayList<SecurityRequirement>();
        }
        if(security != null && !security.isEmpty()) {
            boolean securityRequirementAvailable = SecurityRequirement.isSecurityRequirementAvailable(security, name);
            if(securityRequirementAvailable){
                validateScopeValue(name, scopes, securityDefinitions);
                SecurityRequirement sr = new SecurityRequirement(name, scopes);
                Predicate<SecurityRequirement> condition = s -> s.getName().equals(name.trim());
                security.removeIf(condition);
                security.add(sr);
            } else {
                sneakyThrow(new ServiceException(RESTV2Bundle.class, "38", null, new Object[]{name}));
            }
        }
    }

    /**
     * The name must be a defined scheme key, compared without trimming. A null scheme map skips
     * all checks.
     */
    private void validateScopeValue(String name, List<String> scopes, Map<String, AbstractSecuritySchemeDefinition> securityDefinitions) {
        if(securityDefinitions != null) {
            Set<String> keySet = securityDefinitions.keySet();
            if (!keySet.contains(name)) {
                sneakyThrow(new ServiceException(RESTV2Bundle.class, "55", null, new Object[]{name}));
            } else {
                for (Map.Entry<String, AbstractSecuritySchemeDefinition> securityDef : securityDefinitions.entrySet()) {
                    if (securityDef.getKey().equals(name) && securityDef.getValue().getType().equals("oauth2")) {
                        OAuth2Definition oauth = (OAuth2Definition) securityDef.getValue();
                        // For oauth2, scopes must be non-empty, non-blank and distinct after
                        // trimming, and each must be defined on the scheme. For example, [" read",
                        // "read"] is rejected as a duplicate, and [read, write] fails against a
                        // scheme that defines only read.
                        if (scopes == null || scopes.isEmpty()) {
                            sneakyThrow(new ServiceException(RESTV2Bundle.class, "44", null));
                        } else {
                            Set<String> scopeSet = new HashSet<String>();
                            Set<String> oauthScopeSet = new HashSet<String>();
                            for (String s : scopes) {
                                if (Strings.isEmpty(s)) {
                                    sneakyThrow(new ServiceException(RESTV2Bundle.class, "48", null));
                                }
                                s = s.trim();
                                if (scopeSet.add(s) == false) {
                                    sneakyThrow(new ServiceException(RESTV2Bundle.class, "46", null, new Object[]{s}));
                                } else {
                                    continue;
                                }
                            }
                            List<Scopes> oauthScopes = oauth.getScopes();
                            for (Scopes scope : oauthScopes) {
                                oauthScopeSet.add(scope.getName());
                            }
                            if (!oauthScopeSet.containsAll(scopeSet)) {
                                sneakyThrow(new ServiceException(RESTV2Bundle.class, "56", null, new Object[]{scopeSet}));
                            }
                        }
                    } else if (securityDef.getKey().equals(name) && securityDef.getValue().getType().equals("basic") && scopes != null && !scopes.isEmpty()) {
                        sneakyThrow(new ServiceException(RESTV2Bundle.class, "57", null));
                    }
                }
            }
        }
    }

    /**
     * The trimmed name must be a defined scheme. Removal is refused while any operation's security
     * or any global requirement still refers to it, and a null scheme map makes the call do
     * nothing.
     */
    public void removeSecurityDefinition(String defName) {
        if(defName == null || defName.trim().isEmpty()){
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "39", null, new Object[]{defName}));
        }
        defName = defName.trim();
        if(securityDefinitions!=null) {
            if (!securityDefinitions.containsKey(defName)) {
                sneakyThrow(new ServiceException(RESTV2Bundle.class, "41", null, new Object[]{defName}));
            }
        }
        Collection<RESTResource> restResources = getResourcesAsList();
        if(securityDefinitions!=null) {
            for (RESTResource restResource : restResources) {
                Map<String, RESTOperation> operations = restResource.getOperations();
                for (RESTOperation operation : operations.values()) {
                    List<SecurityRequirement> operationSecurity = operation.getSecurity();
                    if (operationSecurity != null && !operationSecurity.isEmpty()) {
                        boolean securityRequirementAvailable = SecurityRequirement.isSecurityRequirementAvailable(operationSecurity, defName);
                        if (securityRequirementAvailable) {
                            sneakyThrow(new ServiceException(RESTV2Bundle.class, "49", null, new Object[]{defName, operation.getNsName()}));
                        }
                    }
                }
            }
            if (security != null && !security.isEmpty()) {
                for (SecurityRequirement requirement : security) {
                    if(requirement.getName().equals(defName)){
                        sneakyThrow(new ServiceException(RESTV2Bundle.class, "59", null, new Object[]{defName}));
                    }
                }
            }
            securityDefinitions.remove(defName);
        }
    }

    public void updateSecurityDefinition(String defName, AbstractSecuritySchemeDefinition securityDefinition) {
        if (defName == null || defName.trim().isEmpty()) {
            sneakyThrow(new ServiceException(RESTV2Bundle.class, "39", null, new Object[]{defName}));
        }
        defName = defName.trim();

        if (securityDefinitions != null) {
            if (!securityDefinitions.containsKey(defName)) {
                sneakyThrow(new ServiceException(RESTV2Bundle.class, "41", null, new Object[]{defName}));
            }
        }
        // For an OAuth2 scheme, dropped scopes are allowed only if no operation-level or global
        // requirement of this scheme still uses them. The new scopes are compared by name against
        // those requirements, and the new definition is validated afterwards.
        AbstractSecuritySchemeDefinition oldSecDef = securityDefinitions.get(defName);
        if(oldSecDef instanceof OAuth2Definition) {

            OAuth2Definition newDef = (OAuth2Definition) securityDefinition;
            List<Scopes> newScopes = newDef.getScopes();
            OAuth2Definition oldDef = (OAuth2Definition) oldSecDef;
            List<Scopes> oldScopes = oldDef.getScopes();
            // Scopes are compared with containsAll on the Scopes objects. The requirement check
            // below runs only when the new list does not contain every old scope.
            if (!newScopes.containsAll(oldScopes)) {
                List<String> scopeList = newScopes.stream().map(curValue -> curValue.getName()).collect(Collectors.toList());
                Collection<RESTResource> restResources = getResourcesAsList();
                if (securityDefinitions != null) {
                    for (RESTResource restResource : restResources) {
                        Map<String, RESTOperation> operations = restResource.getOperations();
                        for (RESTOperation operation : operations.values()) {
                            List<SecurityRequirement> operationSecurity = operation.getSecurity();
                            if (operationSecurity != null && !operationSecurity.isEmpty()) {
                                for (SecurityRequirement sc : operationSecurity) {
                                    if (sc.getName().equals(defName)) {
                                        if (!scopeList.containsAll(sc.getScopes())) {
                                            List<String> scopes = sc.getScopes();
                                            sneakyThrow(new ServiceException(RESTV2Bundle.class, "50", null, new Object[]{scopes, operation.getNsName()}));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (security != null && !security.isEmpty()) {
                        for (SecurityRequirement requirement : security) {
                            if (requirement.getName().equals(defName)) {
                                if (!scopeList.containsAll(requirement.getScopes())) {
                                    List<String> scopes = requirement.getScopes();
                                    sneakyThrow(new ServiceException(RESTV2Bundle.class, "60", null, new Object[]{scopes}));
                                }
                            }
                        }
                    }
                }
            }
            OAuth2Definition oauth = (OAuth2Definition)securityDefinition;
            String authorizationUrl = oauth.getAuthorizationUrl();
            String tokenUrl = oauth.getTokenUrl();
            List<Scopes> scopeList = oauth.getScopes();
            String flow = oauth.getFlow();
            oauth.validatOauthSecurityInput(scopeList,flow,tokenUrl,authorizationUrl,oauth.getName());
        }

        // The definition is replaced only when the name is already a key, so this method never
        // adds a new scheme.
        if (securityDefinitions != null && securityDefinitions.containsKey(defName)) {
            securityDefinitions.put(defName, securityDefinition);
        }
    }


    public boolean isAddRootElementToResponse() {
        return addRootElementToResponse;
    }

    public void setAddRootElementToResponse(boolean addRootElementToResponse) {
        this.addRootElementToResponse = addRootElementToResponse;
    }
}
