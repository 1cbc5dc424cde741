/*
 * Abstract namespace node for an interface that lists child nodes, which its subclasses supply. It
 * marks itself as a REST resource through the sub type of its type object, and helper methods sort
 * child services by reserved names. setFromData takes the REST flag from the loaded sub type, so
 * the flag stays in step with the stored type.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

public abstract class NSInterface extends NSNode {
    public static final  String TYPE_KEY = "interface";
    public static final  NSType TYPE = NSType.create(TYPE_KEY);
    public static final String REST_RESOURCE = "rest";
    protected boolean isRESTResource = false;
  
    public static final String KEY_NSI_NODES            = "ifc_nodes";

    // each node gets its own type object, since its sub type may be changed
    protected NSInterface(Namespace ns, NSName nsName) {
        super(ns, null, nsName, NSType.create(TYPE_KEY) );
    }
    
    protected NSInterface(Namespace ns, NSName nsName, NSType nsType) {
        super(ns, null, nsName, nsType);
    }

    protected NSInterface(Namespace ns, NSPackage pkg, NSName nsName) {
        super(ns, pkg, nsName, NSType.create(TYPE_KEY) );
    }
    
    protected NSInterface(Namespace ns, NSPackage pkg, NSName nsName, NSType nsType) {
        super(ns, pkg, nsName, nsType);
    }
    
    protected NSInterface(Namespace ns, IData values) {
      super(ns, values);
    }
    protected NSInterface(Namespace ns, Values values) {
      super( ns, (IData)values);
    }
  
    public abstract NSNode[] getNodes();

    
    /**
     * The package and filter arguments are ignored, so every node from getNodes() is returned.
     */
    public NSNode[] getNodes(NSPackage pkg, NSType[] filter) {
      return getNodes();
    }
    
    public abstract NSNode[] getNodesByType(NSType[] type);  
    
    public abstract IData[] getNodeList(NSPackage pkg);
    
    public abstract NSNode[] getNodesByType(int nodeType);

    public void setRESTResource(boolean isREST){    	
    	isRESTResource = isREST;
    	// The sub type is what isRESTResource() reads back; clearing the flag sets the sub type to
    	// "unknown" rather than removing it.
    	if(isRESTResource)
    	{
    		getNodeTypeObj().setSubType(REST_RESOURCE);
    	}
    	else
    	{
    		getNodeTypeObj().setSubType("unknown");
    	}
    }
    
    protected abstract boolean hasODataServices();
    
    /**
     * True only for service nodes named _insert, _update or _retrieve; every other node type gives
     * false.
     */
    protected boolean isODataService(NSNode node) {
    	boolean result = false;
    	String name = node.getNSName().getNodeName().toString();
    	NSType nodeType = node.getNodeTypeObj();
    	if (nodeType.equals(NSService.TYPE)) {
    		result = "_insert".equals(name) || "_update".equals(name) || "_retrieve".equals(name);
    	}
    	return result;
    }

    protected boolean isRESTService(NSNode node) {
    	boolean result = false;
    	String name = node.getNSName().getNodeName().toString();
    	NSType nodeType = node.getNodeTypeObj();
    	if (nodeType.equals(NSService.TYPE)) {
    		result = "_put".equals(name) || "_post".equals(name) || "_get".equals(name) || "_patch".equals(name) || "_default".equals(name);
    		// _delete counts as a REST service only when the subclass reports no OData services,
    		// because it is then not claimed by OData handling.
    		if ("_delete".equals(name) && !hasODataServices()){
    			result = true;
    		}
    	}
    	return result;
    }
    
    /**
     * A null type object, a null sub type or any sub type other than "rest" gives false.
     */
    public boolean isRESTResource(){
    	NSType nsType = getNodeTypeObj();
    	if(nsType != null){
    		String subType = nsType.getSubType();
        if(subType != null && REST_RESOURCE.equals(subType)){
          return true;
        }
    	}
    	return false;
    }
    
    @Override
    public void setFromData(IData values) {
    	super.setFromData(values);
    	// The field is re-derived from the sub type that was just loaded, so it matches the stored
    	// data.
    	isRESTResource = this.isRESTResource();
    }
}
