package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.net.HTTPMethod;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Model of one OpenAPI path entry, converted to and from IData so it can be stored; operations are
 * keyed by HTTP method and kept in insertion order once created here.
 */
public class PathItem extends BaseModel {
	public static final String KEY = "paths";
	
	public static final String PATH_KEY = "path";
	public static final String RESOURCE_NSNAME_KEY = "resourceNSName";
	public static final String SUMMARY_KEY = "summary";
	public static final String REF_KEY = "$ref";
	
	//the resource path e.g. /helo/more or /hello/{name}
	private String path;
	
	private NSName resourceNSName;
	
	private Map<HTTPMethod, Operation> operations;
	
	private String summary;
	
	//a reference to another defined path item e.g. #/components/pathItems/hello
	private String ref;
	
	private List<Server> servers;
	
	//list of query parameters
	private List<Parameter> parameters;
	
	/**
	 * Builds a new PathItem in an empty state
	 */
	public PathItem() {

	}
	
	/**
	 * Builds a new PathItem with the given path and java service resource
	 * 
	 * @param path e.g. /hello/{name}
	 * @param resourceNSName the java service resource implementing the path
	 */
	public PathItem(String path, NSName resourceNSName) {
		this(path, resourceNSName, null, null, null);
	}
	
	/**
	 * Builds a new PathItem
	 * 
	 * @param path the path e.g. /hello/{name}
	 * @param resourceNSName the java service resource implementing the path
	 * @param summary a short summary of the intent of the service
	 * @param servers a list of servers for the path
	 * @param parameters a list of query parameters to be used for all operations of the PathItem
	 */
	public PathItem(String path, NSName resourceNSName, String summary, List<Server> servers, List<Parameter> parameters) {
		this.path = path;
		this.resourceNSName = resourceNSName;
		this.summary = summary;
		this.servers = servers;
		this.parameters = parameters;
	}
	
	public PathItem(IData iData) {
		setFromData(iData);
	}
	
	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		
		// The path key is always written, even when the path is null, unlike the optional fields
		// below.
		cursor.insertAfter(PATH_KEY, this.path);
		
		// NSName is stored as its string form and rebuilt with NSName.create when read back.
		if (this.resourceNSName != null) {
			cursor.insertAfter(RESOURCE_NSNAME_KEY, this.resourceNSName.toString());
		}
		
		if (this.summary != null) {
			cursor.insertAfter(SUMMARY_KEY, this.summary);
		}
		
		if (this.ref != null) {
			cursor.insertAfter(REF_KEY, this.ref);
		}
		
		if (this.servers != null) {
			cursor.insertAfter("servers", Server.getServerListAsIData(this.servers));
		}
		
		if (this.parameters != null) {
			cursor.insertAfter("parameters", Parameter.getParameterListAsIData(this.parameters));
		}
		
		// Operations are nested as one IData map produced by Operation, keyed by method.
		if (this.operations != null) {
			cursor.insertAfter("operations", Operation.getOperationMapAsIData(this.operations));
		}

		if (this.servers != null) {
			cursor.insertAfter("servers", Server.getServerListAsIData(this.servers));
		}
		
		return iData;
	}
	
	@Override
	public void setFromData(IData iData) {
		if (iData == null) {
			return;
		}
		super.setFromData(iData);
					
		// Each lookup opens a fresh cursor, so the order of keys in the IData does not matter
		// here.
		this.path = IDataUtil.getString(iData.getCursor(), PATH_KEY);
		
		// A missing resource name leaves any earlier resourceNSName in place rather than clearing
		// it.
		if (IDataUtil.getString(iData.getCursor(), RESOURCE_NSNAME_KEY) != null) {
			this.resourceNSName = NSName.create(IDataUtil.getString(iData.getCursor(), RESOURCE_NSNAME_KEY));
		}
		
		this.summary = IDataUtil.getString(iData.getCursor(), SUMMARY_KEY);

		this.ref = IDataUtil.getString(iData.getCursor(), REF_KEY);
		
		// Operations and servers are only replaced when present, so reading into an existing
		// PathItem keeps its old values for absent keys; parameters are not read back here.
		if (IDataUtil.get(iData.getCursor(), "operations") != null) {
			this.operations = Operation.buildOperationMapFromIData(IDataUtil.getIData(iData.getCursor(), "operations"));
		}
		
		if (IDataUtil.getIDataArray(iData.getCursor(), "servers") != null) {
			this.servers = Server.buildServerListFromIData(IDataUtil.getIDataArray(iData.getCursor(), "servers"));
		}
	}
	
	/**
	 * Returns map of PathItems as IData
	 * 
	 * For use when adding to components
	 * 
	 * @param paths the map of PathItems
	 * @return the PathItems as IData keyed by path
	 */
	public static IData getPathMapAsIData(Map<String, PathItem> paths) {
		// A null map yields an empty IData, never null.
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		
		if (paths != null) {
			for (Map.Entry<String, PathItem> entry : paths.entrySet()) {
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}
		}
		
		return iData;
	}
	
	/**
	 * Reverses getPathMapAsIData: each top-level key becomes a path and each value must be an
	 * IData; a null input returns null, not an empty map. LinkedHashMap keeps the IData key order.
	 */
	public static Map<String, PathItem> buildParameterMapFromIData(IData iData) {
		if (iData == null) {
			return null;
		}
		Map<String, PathItem> paths = new LinkedHashMap<String, PathItem>();
		IDataCursor cursor = iData.getCursor();
		
		while (cursor.next()) {
			paths.put(cursor.getKey(), new PathItem((IData)cursor.getValue()));
		}
		
		return paths;
	}
	
	/**
	 * The map is created lazily; adding the same method again replaces the earlier operation.
	 */
	public void addOperation(HTTPMethod method, Operation operation) {
		if (this.operations == null) {
			this.operations = new LinkedHashMap<HTTPMethod, Operation>();
		}
		this.operations.put(method, operation);
	}
	
	/**
	 * A null argument to putAll throws NullPointerException once the map exists.
	 */
	public void addOperations(Map<HTTPMethod, Operation> add){
		
		if(this.operations==null) {
			this.operations=new LinkedHashMap<HTTPMethod, Operation>();
		}
		this.operations.putAll(add);
		
	}
	
	public void addServer(Server server) {
		if (this.servers == null) {
			this.servers = new LinkedList<Server>();
		}
		this.servers.add(server);
	}
	
	public void removeServer(Server server) {
		if (this.servers != null) {
			this.servers.remove(server);
		}
	}

	public void addParameter(Parameter parameter) {
		if (this.parameters == null) {
			this.parameters = new LinkedList<Parameter>();
		}
		this.parameters.add(parameter);
	}
		
	/**
	 * The list is created even when the argument is null, so getParameters then returns an empty
	 * list instead of null.
	 */
	public void addParameters(List<Parameter> parameters) {
		if (this.parameters == null) {
			this.parameters = new LinkedList<Parameter>();
		}
		if (parameters != null) {
			this.parameters.addAll(parameters);
		}
	}
	
	
	/**
	 * Removal goes by equals on Parameter and drops only the first match.
	 */
	public void removeParameter(Parameter parameter) {
		if (this.parameters != null) {
			this.parameters.remove(parameter);
		}
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public NSName getResourceNSName() {
		return resourceNSName;
	}

	public void setResourceNSName(NSName resourceNSName) {
		this.resourceNSName = resourceNSName;
	}

	public Map<HTTPMethod, Operation> getOperations() {
		return operations;
	}

	public void setOperations(Map<HTTPMethod, Operation> operations) {
		this.operations = operations;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public List<Server> getServers() {
		return servers;
	}

	public void setServers(List<Server> servers) {
		this.servers = servers;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * For use when building a PathItem from a resource
	 * 
	 * An alternative here (to where we are now) is to create a constructor in PathItem 
	 * that builds it directly.
	 */
	public static class PathItemBuilder {
		
		private ResourceOperation operation;
		
		private APIDescriptor descriptor;
		
		private NSName resourceNSName;
		
		/**
		 * The resource name is fixed at construction; the operation must be set before build,
		 * since build reads its URL template.
		 */
		public PathItemBuilder(NSName resourceNSName) {
			this.resourceNSName = resourceNSName;
		}
		
		public PathItem build() {
			
			//TODO summary
			PathItem pathItem = new PathItem(operation.getUrlTemplate(), this.resourceNSName);

			// one operation per HTTP method of the resource operation; TODO parameters, servers
			NSName serviceNSName = NSName.create(operation.getServiceName());
			for (HTTPMethod method : operation.getHttpMethods()) {
				Operation op = new Operation.OperationBuilder(serviceNSName, operation.getUrlTemplate()).build();
				op.setResourceNSName(this.resourceNSName);
				pathItem.addOperation(method, op);
			}
			
			return pathItem;
		}

		public PathItemBuilder setOperation(ResourceOperation operation) {
			this.operation = operation;
			return this;
		}

		public PathItemBuilder setDescriptor(APIDescriptor descriptor) {
			this.descriptor = descriptor;
			return this;
		}
	}
}
