package com.wm.lang.ns.openapi;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.InvalidRequestException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.openapi.models.Operation;
import com.wm.lang.ns.openapi.models.PathItem;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.net.HTTPMethod;
import com.wm.util.Values;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Namespace object for storing information needed for NS <=> OAD transformations for provider APIs.
 */
public class NSProviderDescriptor extends APIDescriptor {

  public static final String KEY_SUB_TYPE = "openAPIProvider";

  public static final String GENERATED_DOCTYPES = "generatedDoctypes";
  public static final String GENERATED_SERVICES = "generatedServices";
  public static final String GENERATED_CALLBACK_SERVICES = "generatedCallbackServices";
  public static final String GENERATED_RESTRESOURCES = "generatedRestResources";
  public static final String RESOURCE_GROUPING = "resourceGrouping";
  public static final String UNTITLED_PREFIX_KEY = "untitledPrefix";

  /**
   * Resource grouping values.
   */
  
  private String resourceGrouping;

  private TemplateTree templateTree;
  
  protected NSProviderDescriptor(Namespace ns, IData values) {
    super(ns, values);
  }

  /**
   * Primary factory method to create a new NSProviderDescriptor for a specified namespace.
   *
   * @param ns     the Namespace of the new NSProviderDescriptor
   * @param values the input data for filling out the NSProviderDescriptor values
   *
   * @return the new NSProviderDescriptor
   */
  public static NSProviderDescriptor create(Namespace ns, IData values) {
    // input values cannot be null
    if (values == null) {
      // A null input is replaced with an empty Values so the node type keys below always have
      // somewhere to go.
      values = new Values();
    }

    // set node type thru Values object
    values.getCursor().insertAfter("node_subtype", KEY_SUB_TYPE);
    // Both keys go through insertAfter on a fresh cursor, so they are added, not replaced; they
    // mark the node as an OpenAPI provider.
    values.getCursor().insertAfter("node_type", KEY_TYPE);

    // return NSProviderDescriptor
    return new NSProviderDescriptor(ns, values);
  }


  /**
   * Add resources to an existing provider descriptor.
   *
   * @param resourceNSNames A list of namespace names of the resources to add.
   */
  public void addResource(List<String> resourceNSNames) {
    // Each name is resolved and added in list order; a null list throws NullPointerException.
    for(String resourceName : resourceNSNames){
      addResource(resourceName);
    }
  }

  public void addResource(String resourceNodeNsName){
    addResource(NSName.create(resourceNodeNsName));
  }

  public void addResource(NSName resourceNodeNsName) {
    // The cast below assumes the named node is an NSRESTResource; any other node type throws
    // ClassCastException.
    NSNode node = this.getNamespace().getNode(resourceNodeNsName);
    buildPathsForResource((NSRESTResource)node);
    templateTree = new TemplateTree(getPaths().keySet());
  }

  @Override
  public void setFromData(IData iData) {
    super.setFromData(iData);
    IDataMap dataMap = new IDataMap(iData);
    // The template tree is rebuilt from the current path keys, as addResource does after adding
    // its paths.
    templateTree = new TemplateTree(getPaths().keySet());
    resourceGrouping = dataMap.getAsString(RESOURCE_GROUPING);
  }

  /**
   * Operations that share a URL template are merged into one PathItem, keyed by HTTP method; a
   * later operation with the same method replaces an earlier one.
   */
  private void buildPathsForResource(NSRESTResource resource){
    for (ResourceOperation operation : resource.getOperations()) {
      PathItem pathItem = new PathItem.PathItemBuilder(resource.getNSName()).setDescriptor(this).setOperation(operation).build();
      // Check if the path already exists
      if(getPaths().containsKey(operation.getUrlTemplate())){
        //This pathitem should contain only one operation
        PathItem item = getPaths().get(operation.getUrlTemplate());
        // A freshly built PathItem holds just this one operation, so putAll adds a single method
        // entry to the existing path.
        item.getOperations().putAll(pathItem.getOperations());
      }
      else{
        addPath(operation.getUrlTemplate(), pathItem);
      }
    }
  }

  

  public NSName getMatchingService(String requestUri, HTTPMethod method) throws InvalidRequestException {
    Operation operation = getMatchingOperation(requestUri, method);
    return operation.getServiceNSName();
  }

  /**
   * Get Allowed Methods for a given request URI.
   */
  public String getAllowedMethodsForRequest(String requestUri, HTTPMethod method)
      throws InvalidRequestException {

    // Unlike getMatchingOperation, this does not check the method itself; it only uses the method
    // to pick among several matching templates. When none of them has it, the templates are
    // picked from as for OPTIONS, which accepts any.
    PathItem pathItem;
    try {
      pathItem = getMatchingPathItemForRequest(requestUri, method);
    } catch (UnsupportedOperationException e) {
      pathItem = getMatchingPathItemForRequest(requestUri, HTTPMethod.OPTIONS);
    }
    Set<HTTPMethod> allowedMethods = pathItem.getOperations().keySet();
    StringBuilder sb = new StringBuilder();
    for (HTTPMethod mthd : allowedMethods) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      // Null method keys are skipped, but the comma before them has already been written.
      if (mthd != null) {
        sb.append(mthd.name());
      }
    }
    return sb.toString();
  }

  private PathItem getMatchingPathItemForRequest(String requestUri, HTTPMethod method)
      throws InvalidRequestException {
    // Candidate templates come from the tree; none at all means the URI is unknown, and that is
    // reported as an invalid request rather than a bad method.
    List<String> matchingPaths = templateTree.getMatchingTemplates(requestUri);
    if (matchingPaths == null || matchingPaths.isEmpty()) {
      throw new InvalidRequestException();
    }
    String matchingPath = matchingPaths.get(0);
    // A single candidate is used as is; only when there are several does the request method help
    // decide.
    if (matchingPaths.size() > 1) {
      matchingPath = identifyBestMatch(matchingPaths, requestUri, method);
    }
    return getPaths().get(matchingPath);
  }

  /**
   * Retrieve the operation to execute for a given request URI and method.
   */
  public Operation getMatchingOperation(String requestUri, HTTPMethod method)
      throws InvalidRequestException {
    PathItem pathItem = getMatchingPathItemForRequest(requestUri, method);
    Operation operation = null;
    if (pathItem != null) {
      operation = pathItem.getOperations().get(method);
      // HEAD falls back to the GET operation when the path has no HEAD entry of its own.
      if (operation == null && method == HTTPMethod.HEAD) {
        operation = pathItem.getOperations().get(HTTPMethod.GET);
      }
    }
    if (operation == null) {
      // The path exists but has no operation for this method, which is signalled differently from
      // an unknown path.
      throw new UnsupportedOperationException();
    }
    return operation;
  }


  /**
   * Identify the best matching template for a given request.
   */
  private String identifyBestMatch(List<String> matchingPaths, String uri, HTTPMethod method)
      throws InvalidRequestException {
    // Records that at least one template matched the URI but lacked the method, so the caller can
    // tell "wrong method" from "no path".
    boolean invalidMethod = false;
    String matchingTemplate = null;
    if (!matchingPaths.isEmpty()) {
      // The template with the fewest capture groups wins, preferring literal segments over
      // parameters; for example "/a/b" (0 groups) beats "/a/{id}" (1 group).
      int lowest = Integer.MAX_VALUE;
      for (String template : matchingPaths) {
        Pattern newPattern = Pattern.compile(TemplateTree.getRegularizedTemplate(template));
        Matcher matcher = newPattern.matcher(uri);
        // OPTIONS accepts any template, whatever methods it defines.
        if ((method != HTTPMethod.OPTIONS)
            && getPaths().get(template).getOperations().get(method)==null) {
          invalidMethod = true;
          continue;
        }
        if (matcher.groupCount() < lowest) {
          matchingTemplate = template;
          lowest = matcher.groupCount();
        }
      }
    }
    // HEAD retries the search as GET, matching the HEAD fallback in getMatchingOperation.
    if (matchingTemplate == null && method == HTTPMethod.HEAD) {
      matchingTemplate = identifyBestMatch(matchingPaths, uri, HTTPMethod.GET);
    }
    if (matchingTemplate == null && invalidMethod) {
      throw new UnsupportedOperationException();
    }
    if (matchingTemplate == null) {
      throw new InvalidRequestException();
    }
    return matchingTemplate;

  }

  /**
   * @see com.wm.lang.ns.NSElement#getValues()
   */
  @Override
  public Values getValues() {
    IData data = getAsData();
    return Values.use(data);
  }

  @Override
  public IData getAsData() {
    
    // The base data is extended with the grouping so it survives a save and setFromData round
    // trip.
    IData retval = super.getAsData();
    IDataCursor ic = retval.getCursor();    
    ic.insertAfter(RESOURCE_GROUPING, resourceGrouping);
    ic.destroy();
    return retval;
    
  }
  
  public String getResourceGrouping() {
    return resourceGrouping;
  }

  public void setResourceGrouping(String resourceGrouping) {
    this.resourceGrouping = resourceGrouping;
  }
  
  /* (non-Javadoc)
   * @see com.wm.lang.ns.openapi.APIDescriptor#deepClone()
   */
  @Override
  public Object deepClone() {
    Object obj = super.deepClone();
    NSProviderDescriptor clonedDescriptor = (NSProviderDescriptor)obj;
    // Reloading from this object's data rebuilds the template tree and the grouping on the clone.
    clonedDescriptor.setFromData(getAsData());
    return clonedDescriptor;
  }

}
