/*
 * Holds a namespace node for a REST resource: a RESTResource with its operations, plus attributes
 * that describe the resource's fields, some of which are relations to other resources. Attributes
 * come from a source document type at construction, or from serialized IData through setFromData
 * and getAttributes, and they are kept in three structures that must agree: the ordered attributes
 * set, the name-keyed attributeMap and the relations subset. For JSON API resources, getAsData
 * first regenerates the standard operation set with getJsonApiResourceOperations and reconciles it
 * with the resource's current operations, then writes everything out. register and unregister hand
 * the RESTResource to a shared RESTV2Manager, and setAssocDocTypeFields rebuilds a document type's
 * fields from the attributes.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.RESTV2Manager;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rest.RestResourceAttribute;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

public class NSRESTResource  extends NSNode {
	
	public static final NSType TYPE = NSRESTResourceType.create();

	/**
	 * Type names that getAttribute produces and getType maps to numeric field type codes;
	 * "Resource" marks an attribute that points at another REST resource node.
	 */
	public static final List<String> supportedDataTypes = Arrays.asList("String", "String List", "String Table", "Document", "Document List",
		    "Document Reference", "Document Reference List", "Object", "Object List", "Resource");
	
	private String originURI;
	private boolean modifiable;
	private String resourceName;
	
	private String assocDocTypeName;
	private boolean isJsonApi;
	
	/**
	 * Insertion-ordered, so serialized attributes and generated doc type fields keep the order in
	 * which fields were added.
	 */
	private Set<RestResourceAttribute> attributes;
	/**
	 * Subset of attributes whose type is "Resource"; setAttributes and addAttribute also require a
	 * OneToOne or OneToMany relationship type, but setFromData does not.
	 */
	private Set<RestResourceAttribute> relations;
	private String uniqueIdentifier;
	private String srcDocName;
	/**
	 * Name-to-attribute index used by getNextFieldName to keep attribute names unique;
	 * getAttributes replaces it whenever attributes are loaded from data.
	 */
	private HashMap<String, RestResourceAttribute> attributeMap;
	
	public Set<RestResourceAttribute> getRelations() {
		return relations;
	}

	public Set<RestResourceAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * A null argument leaves every structure unchanged; otherwise each attribute is indexed by
	 * name, and Resource attributes with a valid relationship type are added to relations before
	 * the set is adopted.
	 */
	public void setAttributes(Set<RestResourceAttribute> attributes) {
		if(attributes != null) {
			for (RestResourceAttribute attribute : attributes) {
				attributeMap.put(attribute.getAttributeName(), attribute);
				String relationshipType = attribute.getRelationshipType();
				// Unlike addAttribute, names are not made unique here, so a duplicate name
				// replaces the earlier map entry.
				if(attribute.getAttributeType().equals("Resource") && isValidRelationshipType(relationshipType)) {
					relations.add(attribute);
				}
			}
			this.attributes = attributes;
		}
	}	
	

	public HashMap<String, RestResourceAttribute> getAttributeMap() {
		return attributeMap;
	}

	/**
	 * Relation membership is decided before the rename, and the renamed attribute is what goes
	 * into both the map and the set.
	 */
	public void addAttribute(RestResourceAttribute attribute) {
		if(isValidRelationshipType(attribute.getRelationshipType())) {
			relations.add(attribute);
		}
		String actualFieldName = getNextFieldName(attribute.getAttributeName());
		attribute.setAttributeName(actualFieldName);
		attributeMap.put(attribute.getAttributeName(), attribute);
		attributes.add(attribute);
	}
	
	/**
	 * Appends "_1", "_2" and so on until the name is free: with "name" and "name_1" already
	 * mapped, the result is "name_2". An unused name comes back unchanged.
	 */
	public String getNextFieldName(String fieldName) {
		int postFix = 0;
		String newFieldName = fieldName;
		while( attributeMap.containsKey(newFieldName)) {
			postFix++;
			newFieldName = fieldName + "_" + postFix;
		}
		return newFieldName;
	}
	
	private boolean isValidRelationshipType(String relationshipType) {
		return relationshipType != null && (relationshipType.equals("OneToOne") || relationshipType.equals("OneToMany"));
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}


	public boolean isJsonApi() {
		return isJsonApi;
	}

	public void setJsonApi(boolean isJsonApi) {
		this.isJsonApi = isJsonApi;
	}


	public String getAssocDocTypeName() {
		return assocDocTypeName;
	}

	public void setAssocDocTypeName(String assocDocTypeName) {
		this.assocDocTypeName = assocDocTypeName;
	}
	
	/**
	 * Obtained once when the class is initialized and shared by every instance for register and
	 * unregister.
	 */
	private static RESTV2Manager restv2Manager = RESTV2Manager.current();

	/**
	 * Instance fields have no initializers, so any values assigned while the superclass
	 * constructor runs are kept; these checks only fill in what is still null.
	 */
	NSRESTResource(Namespace ns, IData values) {
		super(ns, values);
		if(relations == null) {
			relations = new LinkedHashSet<>();
		}
		if(attributes == null) {
			attributes = new LinkedHashSet<>();
			attributeMap = new HashMap<>();
			// This local shadows the field of the same name; the srcDocName field is assigned only
			// in setFromData.
			String srcDocName = IDataUtil.getString(values.getCursor(), "srcdoctypename");
			if(srcDocName != null && !srcDocName.isEmpty()) {
				NSName srcDocNSName = NSName.create(srcDocName);
				// The source must exist and be a document type (NSRecord); otherwise a
				// ServiceException is thrown unchecked through sneakyThrow, so construction fails.
				if(ns.getNode(srcDocNSName) == null) {
					sneakyThrow(new ServiceException(RESTV2Bundle.class,"32", null, new Object[] { srcDocName, resourceName }));
				} else if(! ns.getNode(srcDocNSName).getNodeTypeObj().equals(NSRecord.TYPE)) {
					sneakyThrow(new ServiceException(RESTV2Bundle.class,"33", null, new Object[] { srcDocName, resourceName }));
				} else {
					NSRecord srcDoc = (NSRecord) ns.getNode(srcDocNSName);
					NSField[] fields = srcDoc.getFields();
					// Each field becomes an attribute that keeps the original NSField;
					// addAttribute suffixes any clashing names.
					for (NSField field : fields) {
						RestResourceAttribute attribute = getAttribute(field);
						attribute.setField(field);
						addAttribute(attribute);
					}
				}
			}
		}
	}
	
	/**
	 * Converts the field's type name and dimensions into one of the supportedDataTypes names: for
	 * example a string field with dimension 2 becomes "String Table". A type name not listed in
	 * the switch passes through unchanged.
	 */
	private static RestResourceAttribute getAttribute(NSField field) {

		String name = field.getName();
		String type = NSField.fieldEnum.getString(field.getType(),"unknown");
		int wrapperType = field.getJavaWrapperType();
		switch(type) {
		case "string":
			type = "String";
			if(field.getDimensions() == 1) {
				type = "String List";
			} else if(field.getDimensions() == 2) {
				type = "String Table";
			}
			break;
		case "record":
			type = "Document";
			if(field.getDimensions() == 1) {
				type = "Document List";
			}
			break;
		case "recref":
			type = "Document Reference";
			if(field.getDimensions() == 1) {
				type = "Document Reference List";
			}
			break;
		case "object":
			type = "Object";
			if(field.getDimensions() == 1) {
				type = "Object List";
			}
			wrapperType = field.getJavaWrapperType();
			break;
		}
		
		// Only record references carry a target name, which becomes the attribute reference.
		String ref = null;
		if(field instanceof NSRecordRef) {
			ref = ((NSRecordRef) field).getTargetName().toString();
		}
		// The relationship type is always null, so attributes built from a source document never
		// enter relations.
		String relType = null;
		return new RestResourceAttribute(name, type, relType, ref, null, wrapperType);
	}
	

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public static NSRESTResource create(Namespace ns, IData values) {
		return new NSRESTResource(ns, values);
	}
	
	private RESTResource resource;

	public RESTResource getResource() {
		return resource;
	}

	public void setResource(RESTResource resource) {
		this.resource = resource;
	}
	
	public String getOriginURI() {
		return originURI;
	}

	public void setOriginURI(String originURI) {
		this.originURI = originURI;
	}
	
	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}
	

	/**
	 * Delegates to getAsData, so reading values also runs the JSON API operation reconciliation.
	 */
	@Override
	public Values getValues() {
		IData data = getAsData();
		return Values.use(data);
	}

	/**
	 * A null argument is ignored and leaves the node unchanged.
	 */
	@Override
	public void setValues(Values values) {
		if (values == null) return;
		IData data = values.getIData();
		setFromData(data);
	}
	
	/**
	 * True when some operation has the same URL template and its HTTP methods include every method
	 * of the given operation.
	 */
	boolean isOperationPresent(List<ResourceOperation> resourceOperations, ResourceOperation operation) {
		return resourceOperations.stream()
			.filter(op -> (op.getUrlTemplate().equals(operation.getUrlTemplate()) && op.getHttpMethods().containsAll(operation.getHttpMethods()))).findFirst().isPresent();
	}
	
	/**
	 * The inverse coverage test: a listed operation with the same template whose methods are all
	 * among the given operation's methods.
	 */
	boolean isAnExistingOperation(List<ResourceOperation> resourceOperations, ResourceOperation operation) {
		return resourceOperations.stream()
		.filter(op -> (op.getUrlTemplate().equals(operation.getUrlTemplate()) && operation.getHttpMethods().containsAll(op.getHttpMethods()) )).findFirst().isPresent();
	}
	
	/**
	 * Reads from resource without a null check, so setFromData or setResource must have run first.
	 */
	@Override
	public IData getAsData() {
		IData result = super.getAsData();
		IDataCursor cursor = result.getCursor();
		
		// Relations whose attributes were removed are dropped before operations are generated, so
		// relation endpoints follow only the current attributes.
		if(isJsonApi) {
			//filter old relations whose attributes no longer exist
			relations.removeIf(rel -> !attributes.contains(rel));
			
			Set<ResourceOperation> jsonApiOperations = getJsonApiResourceOperations();
			List<ResourceOperation> resourceOperations = resource.getOperations();
			jsonApiOperations.forEach(operation -> {
				if(!isOperationPresent(resourceOperations, operation)) {
					resourceOperations.forEach(resourceOperation -> { 
						if(resourceOperation.isAutoGeneratedUrlPattern() && resourceOperation.getHttpMethods().containsAll(operation.getHttpMethods())) {
							// First tries the candidate's compiled pattern directly against the
							// new template.
							Optional.ofNullable(resourceOperation.getPattern()).ifPresent( p -> {
								Matcher pMatcher = p.matcher(operation.getUrlTemplate());
								if(pMatcher.matches()) {
									//updating the resource url in existing autogenerated operation if resource Name got changed.
									resourceOperation.setUrlTemplate(operation.getUrlTemplate());
									// This return leaves only the ifPresent lambda, so the
									// rename-based check below still runs for this candidate.
									return ;
								}
							});
							// Derives the resource name that the old template was built from,
							// falling back to subStringAfter when subStringBetween yields null.
							String oldResourceName = Strings.subStringBetween(resourceOperation.getUrlTemplate(), "/");
							oldResourceName = (oldResourceName == null) ? Strings.subStringAfter(resourceOperation.getUrlTemplate(),"/") : oldResourceName;
							if(oldResourceName != null && !oldResourceName.equals(resourceName)) {
								// Puts the current resource name into the old template so the
								// result can be compared with the newly generated template.
								String urlTemplate = Strings.replaceOnce(resourceOperation.getUrlTemplate(), oldResourceName, resourceName, 1);
								// Escapes the listed regex metacharacters so they match literally
								// once the template is compiled.
								String newTemplate = urlTemplate.replaceAll("(?=[]\\[+&|!()^\"~*?:\\\\-\\\\$])","\\\\");
								// Turns each {param} segment into a group that matches one path
								// segment: after a rename, "/items/{id}" becomes "/items/([^/]+)",
								// which matches the generated "/items/{id}".
								newTemplate = newTemplate.replaceAll("([{][^/^{^}]+[}])", "([^/]+)");
								Pattern pattern = Pattern.compile(newTemplate);
								Matcher matcher = pattern.matcher(operation.getUrlTemplate());
								// On a match the existing operation takes the new template,
								// keeping its other settings instead of gaining a duplicate.
								if(matcher.matches()) {
									//updating the resource url in existing autogenerated operation if restResource name got changed.
									resourceOperation.setUrlTemplate(operation.getUrlTemplate());
									return ;
								}
							}
						}
					});
					// Checked again because the loop above may have renamed an existing operation
					// to this template.
					if(!isOperationPresent(resourceOperations, operation)) {
						resource.addOperation(operation);
					}
				} else {
					//operation already present in resource. if it is having autoGenerated marker as false then enable it
					resourceOperations.forEach(resourceOperation -> {
						if(!resourceOperation.isAutoGeneratedUrlPattern() && resourceOperation.getHttpMethods().containsAll(operation.getHttpMethods()) && resourceOperation.getUrlTemplate().equals(operation.getUrlTemplate())) {
							resourceOperation.setAutoGeneratedUrlPattern(true);
						}
					});;
				}
			});
	
			//trying to remove old operations which is autogenerated and not present in current set of jsonAPIOperations
			resource.getOperations().removeIf(operation-> operation.isAutoGeneratedUrlPattern() && !isAnExistingOperation(jsonApiOperations.stream().collect(Collectors.toList()), operation) );
			
		}
		cursor.insertAfter("restResource", RESTResource.getIData(resource));
		cursor.insertAfter("originUri", originURI);
		cursor.insertAfter("resourceName", resourceName);
		cursor.insertAfter("modifiable", modifiable);
		// Writes the field value, which is null unless setFromData loaded it.
		cursor.insertAfter("srcdoctypename", srcDocName);
		cursor.insertAfter("assocdoctypename", assocDocTypeName);
		cursor.insertAfter("isjsonapi", isJsonApi);
		// Attributes and the unique identifier are written only when set, so setFromData sees them
		// as absent and keeps its defaults.
		if(attributes != null) {
			cursor.insertAfter("attributes", getIDataArray(attributes));
		}
		if(uniqueIdentifier != null) {
			cursor.insertAfter("uniqueidentifier", uniqueIdentifier);
		}
		cursor.destroy();
		
		return result;
	}

	/**
	 * Array order follows the set's iteration order, which is insertion order for the
	 * LinkedHashSet instances built in this class.
	 */
	private IData[] getIDataArray(Set<RestResourceAttribute> attributes) {
		IData[] idataArray = null;
		idataArray = new IData[attributes.size()];
		int index = 0;
		for (RestResourceAttribute attribute : attributes) {
			idataArray[index++] = attribute.getIData();
		}
		return idataArray;
	}

	/**
	 * A null argument is ignored; otherwise the superclass state is restored first and then the
	 * REST resource is rebuilt from the "restResource" entry.
	 */
	@Override
	public void setFromData(IData values) {
		if (values == null)
			return;
		super.setFromData(values);
		IDataMap dataMap = new IDataMap(values);
		IData resourceDetails = dataMap.getAsIData("restResource");
		resource = RESTResource.createResource(resourceDetails);
		// Defaults to the name stored in the resource, and the chosen name is written back so both
		// agree.
		resourceName = dataMap.getAsString("resourceName", resource.getResourceName());
		resource.setResourceName(resourceName);
		originURI = dataMap.getAsString("originUri");
		// Defaults to true when the key is missing.
		modifiable = dataMap.getAsBoolean("modifiable", true);
		assocDocTypeName = dataMap.getAsString("assocdoctypename");
		isJsonApi = dataMap.getAsBoolean("isjsonapi");
		srcDocName = dataMap.getAsString("srcdoctypename");
		uniqueIdentifier = dataMap.getAsString("uniqueidentifier");
		// When the data has no "attributes" entry, the current attributes and relations are kept.
		Set<RestResourceAttribute> loadedAttributes = getAttributes(dataMap.getAsIDataArray("attributes"));
		if(loadedAttributes != null) {
			attributes = loadedAttributes;
			// Relations are rebuilt as every Resource-typed attribute, whatever its relationship
			// type.
			relations = new LinkedHashSet<>();
			attributes.forEach(attribute -> {
				if(attribute.getAttributeType().equals("Resource")) {
					relations.add(attribute);
				}
			});
		}
	}

	/**
	 * Returns null for null input so the caller can tell absent data from an empty list; otherwise
	 * attributeMap is replaced as a side effect.
	 */
	private Set<RestResourceAttribute> getAttributes(IData[] attributesIdata) {
		Set<RestResourceAttribute> attributes = null;
		if(attributesIdata != null) {
			attributes = new LinkedHashSet<>();
			attributeMap = new HashMap<>();
			for (IData idata : attributesIdata) {
				IDataMap map = new IDataMap(idata);
				IData actualFieldValue = map.getAsIData("actualField");
				NSField field = null;
				// The stored field definition is rebuilt as an NSRecord when its field_type is
				// "record" and as a plain NSField otherwise.
				if(actualFieldValue != null) {
					field = (IDataUtil.getNonEmptyString(actualFieldValue.getCursor(), "field_type").equals("record"))?
							new NSRecord(ns, actualFieldValue) : new NSField(ns, actualFieldValue);
				}
				RestResourceAttribute attribute = null;
				// Names are taken as stored, without getNextFieldName; a missing objectWrapperType
				// becomes -1.
				attribute = new RestResourceAttribute(map.getAsNonEmptyString("attributeName"), map.getAsNonEmptyString("attributeType"), 
						map.getAsString("relationshipType"), 
						map.getAsString("attributeRef"),
						field,
						map.getAsInteger("objectWrapperType", -1));
				attributes.add(attribute);
				attributeMap.put(attribute.getAttributeName(), attribute);
			}
		}
		return attributes;
	}
	
	/**
	 * Dependencies are the associated document type, every service named by an operation, and the
	 * target of each Resource or Document Reference attribute.
	 */
	@Override
	public NSReference[] getDependencies() {
		List<NSReference> references = new ArrayList<>();
		if(assocDocTypeName != null) {
			references.add(new NSReference(NSName.create(assocDocTypeName), null));
		}
		List<ResourceOperation> operations = resource.getOperations();
		Set<NSName> services = getRESTResourceServices(operations);
		if (!services.isEmpty()) {
			for (NSName serviceNsName : services) {
				references.add(new NSReference(serviceNsName, null));
			}
		}
		// A null attribute set is treated as empty.
		Optional.ofNullable(attributes).orElse(Collections.emptySet())
		.forEach(
				attribute -> {
					if(attribute.getAttributeType().equals("Resource") || 
							attribute.getAttributeType().equals("Document Reference") || 
							attribute.getAttributeType().equals("Document Reference List")) {
						references.add(new NSReference(NSName.create(attribute.getAttributeRef()), null));
					}		
				});
		
		// Returns the shared REFERENCE_NONE constant instead of an empty array when nothing was
		// found.
		return references.isEmpty() ? NSReference.REFERENCE_NONE : references.toArray(new NSReference[references.size()]);
	}

	/**
	 * Always reports success; the shown code does not use any result of the manager call.
	 */
	@Override
	public boolean unregister() {
		restv2Manager.removeRESTResource(resource);
		return true;
	}
	
	
	/**
	 * Always reports success after handing the resource to the shared manager.
	 */
	@Override
	public boolean register() {
		restv2Manager.addRESTResource(resource);
		return true;
	}

	
	/**
	 * Operations naming the same service yield a single entry, kept in first-seen order.
	 */
	public Set<NSName> getRESTResourceServices(List<ResourceOperation> operations) {
		Set<NSName> services = new LinkedHashSet<>();
		for (ResourceOperation operation : operations) {
			services.add(NSName.create(operation.getServiceName()));
		}
		return services;
	}

	/**
	 * Replaces the contents of the resource's own list in place, so holders of that list see the
	 * new operations.
	 */
	public void addResourceOperations(List<ResourceOperation> operations) {
		resource.getOperations().clear();
		resource.getOperations().addAll(operations);
	}

	/**
	 * Builds the JSON API operation set; it is empty unless the resource is JSON API and has both
	 * a name and a unique identifier. For resource "order" with identifier "id": GET /order
	 * (getAllorders), GET /order/{id} (getorderByUID), POST /order (addorder), DELETE /order/{id}
	 * (deleteorderByUID) and PATCH /order/{id} (updateorderByUID).
	 */
	public Set<ResourceOperation> getJsonApiResourceOperations() {
		final String TEMPLATE_SEPARATOR = "/";
		final String PATH_PARAM_START = "{";
		final String PATH_PARAM_END = "}";
		Set<ResourceOperation> jsonApiOperations = new LinkedHashSet<>();
		boolean endsWithS = false;
		if(isJsonApi && resourceName != null && !resourceName.isEmpty() &&  uniqueIdentifier != null && !uniqueIdentifier.isEmpty()) {
			
			// A name already ending in "s" gets no extra "s" in the getAll service name: "orders"
			// gives getAllorders, not getAllorderss.
			if(resourceName.endsWith("s")) {
				endsWithS = true;
			}
			
			List<String> httpMethods = new ArrayList<>();
			//Url Template Building Starts
			String urlTemplate = TEMPLATE_SEPARATOR + resourceName;
			//Server Service Name Building Starts
			String serviceName = "getAll" + resourceName;
			if(!endsWithS) {
				serviceName += "s";
			}
			httpMethods.add(HTTPMethod.GET.getName());
			ResourceOperation operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
			try {
				operation.setCompiledPattern();
				jsonApiOperations.add(operation);
				StringBuilder pathParamTemplate = new StringBuilder();
				// The item path, such as "/order/{id}", is reused by the delete, update and
				// relation operations.
				pathParamTemplate.append(urlTemplate).append(TEMPLATE_SEPARATOR).append(PATH_PARAM_START).append(uniqueIdentifier).append(PATH_PARAM_END);
				urlTemplate = pathParamTemplate.toString();
				serviceName = "get" + resourceName + "ByUID";
				operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
				operation.setCompiledPattern();
				jsonApiOperations.add(operation);
				
				urlTemplate = TEMPLATE_SEPARATOR + resourceName;
				serviceName = "add" + resourceName;
				httpMethods = new ArrayList<>();
				httpMethods.add(HTTPMethod.POST.getName());
				operation = new ResourceOperation(urlTemplate, serviceName , httpMethods, true);
				operation.setCompiledPattern();
				jsonApiOperations.add(operation);
				
				urlTemplate = pathParamTemplate.toString();
				serviceName = "delete" + resourceName + "ByUID";
				httpMethods = new ArrayList<>();
				httpMethods.add(HTTPMethod.DELETE.getName());
				operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
				operation.setCompiledPattern();
				jsonApiOperations.add(operation);
				
				urlTemplate = pathParamTemplate.toString();
				serviceName = "update" + resourceName + "ByUID";
				httpMethods = new ArrayList<>();
				httpMethods.add(HTTPMethod.PATCH.getName());
				operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
				operation.setCompiledPattern();
				jsonApiOperations.add(operation);
				
				// Each relation adds five operations, but only when its reference resolves to
				// another REST resource node; unresolved references are skipped.
				Set<RestResourceAttribute> relations = getRelations();
				if(relations !=null ) {
					for (RestResourceAttribute relation : relations) {
						NSNode node = getNamespace().getNode(NSName.create(relation.getAttributeRef()));
						if(node != null && node.getNodeTypeObj().equals(TYPE)) {
							String childResourceName = ((NSRESTResource)node).getResourceName();
							// The relation's attribute name becomes the path segment: an attribute
							// "items" gives "/order/{id}/items", served by getAll<child>sOforder.
							urlTemplate =  pathParamTemplate.toString() + TEMPLATE_SEPARATOR + relation.getAttributeName();
							serviceName = "getAll" + childResourceName + "sOf" + resourceName;
							httpMethods=  new ArrayList<>();
							httpMethods.add(HTTPMethod.GET.getName());
							operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
							operation.setCompiledPattern();
							jsonApiOperations.add(operation);
							
							String svcPostFix =  childResourceName + "RelationshipsOf" + resourceName;
							// The relationships path takes GET, PATCH, DELETE and POST, each with
							// its own service name built from the same suffix.
							urlTemplate =  pathParamTemplate.toString() + "/relationships" + TEMPLATE_SEPARATOR + relation.getAttributeName();
							serviceName = "getAll" + svcPostFix;
							httpMethods=  new ArrayList<>();
							httpMethods.add(HTTPMethod.GET.getName());
							operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
							operation.setCompiledPattern();
							jsonApiOperations.add(operation);
							
							serviceName = "update" + svcPostFix;
							httpMethods=  new ArrayList<>();
							httpMethods.add(HTTPMethod.PATCH.getName());
							operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
							operation.setCompiledPattern();
							jsonApiOperations.add(operation);
							
							serviceName = "delete" + svcPostFix;
							httpMethods=  new ArrayList<>();
							httpMethods.add(HTTPMethod.DELETE.getName());
							operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
							operation.setCompiledPattern();
							jsonApiOperations.add(operation);
							
							
							serviceName = "add" + svcPostFix;
							httpMethods=  new ArrayList<>();
							httpMethods.add(HTTPMethod.POST.getName());
							operation = new ResourceOperation(urlTemplate, serviceName, httpMethods, true);
							operation.setCompiledPattern();
							jsonApiOperations.add(operation);	
						}
					}
				}
			} catch (PatternSyntaxException  ex) {
				// Any template that fails to compile stops generation and is reported with the
				// template that was being built.
				sneakyThrow(new ServiceException(RESTV2Bundle.class,"11", null, new Object[] { urlTemplate, ex }));
			}
		}
		return jsonApiOperations;	
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
		// Callers let T be inferred as an unchecked type, so a checked ServiceException passes
		// through methods that do not declare it; the cast is erased and checks nothing.
		throw (T) e;
	}

	public List<ResourceOperation> getOperations() {
		return getResource().getOperations();
	}

	/**
	 * Combines the node's interface name and node name with a trailing underscore; the doc type
	 * and service folders below hang off this name.
	 */
	public String getResourceFolderName() {
		return getNSName().getInterfaceName() + "." + getNSName().getNodeName().toString() + "_";
	}

	public String getDocTypeFolderName() {
		return getResourceFolderName() + ".docTypes";
	}

	public String getServiceFolderName() {
		return getResourceFolderName() + ".services";
	}
	
	/**
	 * Rebuilds the document type from scratch: every existing field is removed, then one field is
	 * added per attribute in attribute order. A null attribute set leaves the document type
	 * untouched.
	 */
	public void setAssocDocTypeFields(Namespace ns, NSRecord assocDocType) {
		if(attributes != null) {
			assocDocType.removeAllFields();
			attributes.forEach (attribute -> {
				NSField field = null;
				// Attributes with a reference become record references; a referenced attribute of
				// any other type gets no field and is skipped.
				if(attribute.getAttributeRef() != null) {
					String refDocName = attribute.getAttributeRef();
					// A Resource attribute points at the referenced resource's associated doc
					// type, as a list when the relationship is OneToMany.
					if(attribute.getAttributeType().equals("Resource")) {
						NSRESTResource refResource = (NSRESTResource) ns.getNode(NSName.create(attribute.getAttributeRef()));
						// sneakyThrow always throws, so the lines below never see a null
						// refResource.
						if(refResource == null) {
							sneakyThrow(new ServiceException(RESTV2Bundle.class,"31", null, new Object[] { resourceName }));
						}
						refDocName = refResource.getAssocDocTypeName();
						field = new NSRecordRef(ns, attribute.getAttributeName(), NSName.create(refDocName), 0);
						if("OneToMany".equals(attribute.getRelationshipType())) {
							field.setDimensions(1);
						}
					} else if(attribute.getAttributeType().equals("Document Reference") || attribute.getAttributeType().equals("Document Reference List")) {
						// Document references point straight at the referenced document type.
						field = new NSRecordRef(ns, attribute.getAttributeName(), NSName.create(attribute.getAttributeRef()), 0);
						if(attribute.getAttributeType().equals("Document Reference List")) {
							field.setDimensions(1);
						}
					}
				} else {
					// Without a reference, the field starts as a plain field carrying only the
					// attribute name.
					field = new NSField(ns, attribute.getAttributeName());
				}
				
				// Type code, object wrapper type and dimensions are applied to the built field
				// before deciding which field is added.
				if(field != null) {
					int fieldType = getType(attribute.getAttributeType());
					field.setType(fieldType);
					if(fieldType == 3) {
						field.setJavaWrapperType(attribute.getObjectWrapperType());
					}
					if(attribute.getAttributeType().equals("String List") || attribute.getAttributeType().equals("Document List") 
							|| attribute.getAttributeType().equals("Document Reference List") || attribute.getAttributeType().equals("Object List")) {
						field.setDimensions(1);
					} else if(attribute.getAttributeType().equals("String Table")) {
						field.setDimensions(2);
					}
					
					// keep the stored field definition when the attribute has one and no reference
					if(attribute.getField() != null && attribute.getAttributeRef() == null) {
						NSField actualField = attribute.getField();
						actualField.setName(field.getName());
						// Stored record definitions are copied through their IData, so the doc
						// type does not share the NSRecord held by the attribute.
						if(fieldType == 2) {
							actualField = new NSRecord(ns, ((NSRecord) actualField).getAsData());
						}
						assocDocType.addField(actualField);
					} else {
						assocDocType.addField(field);
					}
				}
			});
		}
	}
	
	/**
	 * Maps a type name to a field type code: String names give 1, Document names 2, Object names
	 * 3, Resource and Document Reference names 4, and any other name, including null, 0.
	 */
	public int getType(String type) {
		
		if("String".equals(type) || "String List".equals(type) || "String Table".equals(type)) {
			return 1;
		} else if("Resource".equals(type) || "Document Reference List".equals(type) || "Document Reference".equals(type)) {
			return 4;
		} else if("Document List".equals(type) || "Document".equals(type)) {
			return 2;
		} else if("Object List".equals(type) || "Object".equals(type)) {
			return 3;
		}
		return 0;
	}

}
