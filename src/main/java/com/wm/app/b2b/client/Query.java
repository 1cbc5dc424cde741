package com.wm.app.b2b.client;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.app.b2b.client.ns.NSRuntimeException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.util.Values;

/** Provides access to the metadata about the integration server's assets.
 *  This class is initialized with a WmConnection or a Context in order to query integration server.
 */
public class Query
{
	NSQuery nsQuery;
	double serverVersion;

	/**
     * Queries built on top of a WmConnection object.
     *
     * @param ctx a valid WmConnection instance.
     */
	public Query(WmConnection ctx)
	{
		nsQuery = new NSQuery(ctx);
        try
        {
        	WmConnectionParms parms = ctx.getConnectionParms();
			// The version defaults to "3.6" when the connection gives none, which passes the 3.5
			// check below.
			String sVersion = parms.getArg("$version", "3.6");
			if (sVersion != null)
				this.serverVersion = Double.valueOf(sVersion);
			// Schema registries are refreshed only for servers at version 3.5 or later; any
			// failure while reading the version or refreshing is ignored so construction still
			// succeeds.
			if (this.serverVersion >= 3.5)
				refreshSchemaRegistry();
        }
        catch (Exception e) { }
	}

	/** 
	 * Creates a query without an underlying namespace query.
	 */
	public Query() {}
	
	/**
     * Queries built on top of a Context object.
     *
     * @param ctx a valid Context instance.
     */
	public Query(Context ctx)
	{
		this(ctx, new NSQuery(ctx));
	}

	/**
     * Queries built on top of a Context object.
     *
     * @param ctx a valid Context instance.
     * @param nsQuery an NSQuery instance bound to the same Context instance.
     */
	public Query(Context ctx, NSQuery nsQuery)
	{
		// A null NSQuery is replaced by one built on the given context, so nsQuery is never null
		// after this constructor.
		if( nsQuery == null ) {
			this.nsQuery = new NSQuery(ctx);
		} else {
			this.nsQuery = nsQuery;
		}
		try
        {
			// As in the WmConnection constructor, refresh failures are swallowed and the query
			// remains usable.
			if(ctx.getServerVersion() >= 3.5) {
				refreshSchemaRegistry();
			}
        }
        catch (Exception e) { }
	}
	
	/**
     * Change the context of this query instance.
     *
     * @param ctx a new WmConnection instance.
     */
	public void setContext(WmConnection ctx)
	{   
        nsQuery.setContext(ctx);
	}
	
	/**
     * Get the Namespace of this query instance.
     *
     * @return nsQuery
     */
	public Namespace getNamespace() {
		return nsQuery;
	}

	/** Get the root node of integration server namespace
	 *
	 * @return the root node of integration server namespace.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public NSInterface getRootNode() throws ServiceException {
		try {
			return nsQuery.getRootNode();
		}  catch (NSRuntimeException e) {
			// NSQuery reports failures as NSRuntimeException; this class unwraps the
			// ServiceException it carries so callers get a checked exception, a pattern repeated
			// in every wrapper here.
			throw e.se;
		}

	}

	/** Create a new NSNode from the given values.
	 *
	 * @param input
	 * 		contains the node data
	 * @param nsNextPkg
	 *      the package to put the node in
	 * @param orig
	 * 		additional values passed to the namespace query
	 * @return the created NSNode
	 * @throws ServiceException when the operation fails
	 */
	public NSNode createNSNode(Values input, NSPackage nsNextPkg, Values orig) throws ServiceException {
		try {
			return nsQuery.createNSNode(input, nsNextPkg, orig);
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Gets the data types supported by flow services
	 *
	 * @return a list of data types supported by flow services
	 */
	public java.util.List<String> getSupportedDataTypes() {
		return nsQuery.getSupportedDataTypes();
	}

	/**
	 * Create a node.
	 * @param value
	 * 		the node to create
	 * @return
	 * 		The resulting record
	 */
	public IData makeNode( NSNode value )
		throws ServiceException {
		try {
			return  nsQuery.makeNode(value);
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Create any number of nodes.
	 * @param nodes
	 * 		contains the records that designate the nodes
	 * @return
	 * 		the result of the operation
	 */
	public IData makeNodes( IData nodes )
		throws ServiceException {
		try {
			return nsQuery.makeNodes(nodes);
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Determine whether a node exists.
	 *
	 * @param name
	 *            the name of the node.
	 * @return boolean true if the node exists.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public boolean nodeExists(com.wm.lang.ns.NSName name) throws ServiceException {
		try {
			return nsQuery.nodeExists(name);
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Determine whether any number of nodes exists.
	 *
	 * @param name
	 *     an array of names of nodes.
	 * @return IData describing which nodes exist.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public IData nodeExists(com.wm.lang.ns.NSName[] name) throws ServiceException {
		try {
			return nsQuery.nodeExists(name);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Get the correct subclass of NSNode given a name.
	 *
	 * @param name
	 *            the name of the node.
	 * @return the node.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public NSNode getNode(com.wm.lang.ns.NSName name)
		throws ServiceException {
		try {
				return nsQuery.getNode(name);
			}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Put a node on ISServer (update state).
	 *
	 * @param node
	 *            node to put.
	 * @param unlock
	 *            whether to unlock the node after put.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public void putNode(NSNode node, boolean unlock)
		throws ServiceException {
		try {
			nsQuery.putNode(node, unlock);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Put a node on ISServer (update state) and return the result.
	 * The giveFeedBack argument is not passed on; feedback is always disabled.
	 *
	 * @param node
	 *            node to put.
	 * @param unlock
	 *            whether to unlock the node after put.
	 * @param giveFeedBack
	 *			  ignored.
	 * @return the result of the put
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public IData putNode( NSNode node, boolean unlock, boolean giveFeedBack) throws ServiceException {
		IData result = null;
		try {
			// The feedback flag is always passed as false whatever the caller gives.
			result = nsQuery.putNode(node, unlock, false);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
		return result;
	}

	/**
	 * Delete a node from ISServer.
	 *
	 * @param node
	 *            node to delete.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public void deleteNode( NSNode node )
		throws ServiceException {
		try {
			nsQuery.deleteNode(node);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Delete a node from ISServer.
	 *
	 * @param shouldCascade
	 *            whether the delete should cascade.
	 * @param node
	 *            node to delete.
	 *
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public void deleteNode( NSNode node, boolean shouldCascade )
		throws ServiceException {
		try {
			nsQuery.deleteNode(node, shouldCascade);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Delete any number of nodes.
	 * @param input
	 * 		contains the parameters describing the nodes to delete
	 * @return the result of the operation
	 */
	public IData deleteNodes(IData input)
			throws ServiceException {
			try {
				return nsQuery.deleteNodes(input);
			} catch (NSRuntimeException e) {
				throw e.se;
			}
		}

	/**
	 * Create a copy of a node in ISServer.
	 *
	 * @param oldNSNode
	 *            old node to copy.
	 * @param newNSPackage
	 *            package to create new node in.
	 * @param newNSName
	 *            name of new node.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public void copyNode(
			NSNode oldNSNode,
			NSPackage newNSPackage,
			NSName newNSName)
			throws ServiceException {
			try {
				nsQuery.copyNode(oldNSNode, newNSPackage, newNSName);
			} catch (NSRuntimeException e) {
				throw e.se;
			}
		}

	/**
	 * Create a copy of a node in ISServer.
	 *
	 * @param oldNSNode
	 *            old node to copy.
	 * @param newNSPackage
	 *            package to create new node in.
	 * @param newNSName
	 *            name of new node.
	 * @param shouldCascade
	 *            whether the copy should cascade.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public IData copyNode(
		NSNode oldNSNode,
		NSPackage newNSPackage,
		NSName newNSName,
		boolean shouldCascade)
		throws ServiceException {
		try {
			return nsQuery.copyNode(oldNSNode, newNSPackage, newNSName, shouldCascade);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Copy any number of nodes.
	 * @param input
	 * 		contains the parameters describing the nodes to copy
	 * @return the result of the operation
	 */
	public IData copyNodes(IData input)
		throws ServiceException {
		try {
			return nsQuery.copyNodes(input);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Move a node in ISServer.
	 *
	 * @param oldNSNode
	 *            old node to move.
	 * @param newNSPackage
	 *            package to move node to.
	 * @param newNSName
	 *            name of new node.
	 * @param preserveLockState
	 *            whether to preserve the lock state of the node.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public void moveNode(
			NSNode oldNSNode,
			NSPackage newNSPackage,
			NSName newNSName,
			boolean preserveLockState)
			throws ServiceException {
			try {
				nsQuery.moveNode(oldNSNode, newNSPackage, newNSName, preserveLockState);
			} catch (NSRuntimeException e) {
				throw e.se;
			}
		}

	/** Move any number of nodes.
	 * @param input
	 * 		contains the parameters describing the nodes to move
	 * @return the result of the operation
	 */
	public IData moveNodes(IData input)
			throws ServiceException {
			try {
					return nsQuery.moveNodes(input);
			} catch (NSRuntimeException e) {
				throw e.se;
			}
		}

	/** Get the contents of a node as a byte array.
	 *
	 * @param node
	 *            node to export.
	 * @exception ServiceException
	 *                when the operation fails.
	 */
	public byte[] exportNode(NSNode node) throws ServiceException {
		try {
			return nsQuery.exportNode(node);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Get the contents of a package as a byte array.
	 *
	 * @param pkg
	 *            package to export.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public byte[] exportPackage( NSPackage pkg )
		throws ServiceException {
		try {
			return nsQuery.exportPackage(pkg);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Creates a service in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new service.
	 * @param type
	 *            ns type of the node.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public NSService createService(
		NSPackage pkg,
		NSName name,
		NSServiceType type)
		throws ServiceException {
		try {
			return nsQuery.createService(pkg, name, type);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Creates a broker trigger in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new trigger.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public NSTrigger createTrigger(
		NSPackage pkg,
		NSName name)
		throws ServiceException {
		// The two-argument form always creates a trigger of type "broker-trigger".
		return (createTrigger(pkg, name, NSTriggerType.create("broker-trigger")));
	}

	/** Creates a trigger in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new trigger.
	 * @param triggerType
	 *            type of the trigger.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public NSTrigger createTrigger(
		NSPackage pkg,
		NSName name,
		NSTriggerType triggerType)
		throws ServiceException {
		try {
			return nsQuery.createTrigger(pkg, name, triggerType);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Creates a WSD in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new WSD.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public NSWSDescriptor createWSD(
		NSPackage pkg,
		NSName name)
		throws ServiceException {
		try {
			return nsQuery.createWSD(pkg, name);
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Creates a RSD in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new RSD.
	 */
	public NSRESTDescriptor createRSD(
		NSPackage pkg,
		NSName name) {
			return nsQuery.createRSD(pkg, name);
	}

	/** Creates a RAD in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new RAD.
	 * @param radType
	 *            type of the RAD.
	 */
	public NSRESTDescriptor createRAD(NSPackage pkg, NSName name, RESTDescriptorType radType) {
			return nsQuery.createRAD(pkg, name, radType);
	}

	/** Creates a RAD in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new RAD.
	 */
	public NSRESTV2Descriptor createRAD(
			NSPackage pkg, NSName name) {
				return nsQuery.createRAD(pkg, name);
		}
	
	public APIDescriptor createOpenAPIRAD(NSPackage pkg,
			NSName name, RESTDescriptorType radType) {
		
		return nsQuery.createOpenAPIRAD(pkg, name, radType);
	}

	/** Creates a RESTResource in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new RESTResource.
	 */
	public NSRESTResource createRESTResource(NSPackage pkg, NSName name) {
		return nsQuery.createRESTResource(pkg, name);
	}

	/** Creates a RESTResource in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new RESTResource.
	 * @param returnData
	 *            data for the resource.
	 */
	public NSRESTResource createRESTResource(NSPackage pkg, NSName name, IData returnData) {
		return nsQuery.createRESTResource(pkg, name, returnData);
	}

	/** Creates an interface in ISServer.
	 *
	 * @param pkg
	 *            package to create node in.
	 * @param name
	 *            name of new interface.
	 */
	public NSInterface createInterface(NSPackage pkg, NSName name) {
		return nsQuery.createInterface(pkg,name);
	}

	/** Creates a package.
	 *
	 * @param name
	 *            name of new package.
	 * @return the node.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public NSPackage createPackage( String name )
		throws ServiceException {
		try {
			return nsQuery.createPackage(name);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Activate a package.
	*
	* @param name
	*            name of the package.
	* @exception ServiceException
	*                when the operation fails
	*/
	public void activatePackage( String name )
			throws ServiceException {
				// Unlike the other wrappers, an NSRuntimeException here is not unwrapped and
				// reaches the caller unchecked.
				nsQuery.activatePackage(name);
	}

	/** Get a package.
	 *
	 * @param name
	 *            name of the package.
	 * @return the node.
	 * @exception ServiceException
	 *                when the operation fails
	 *
	 */
	public NSPackage getPackage( String name )
		throws ServiceException {
		try {
			return nsQuery.getPackage(name);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/** Get all packages.
	 *
	 * @return the packages.
	 * @exception ServiceException
	 *                when the operation fails
	 *
	 */
	public NSPackage[] getAllPackages()
		throws ServiceException {
		try {
			return nsQuery.getAllPackages();
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Get the nodes of a package under the root node.
	 *
	 * @param folder
	 *            package.
	 * @return nodes of the package.
	 * @exception ServiceException
	 *                when the operation fails
	 *
	 */
	public NSNode[] getNodes( NSPackage folder )
			throws ServiceException {
			try {
				// The nodes are read through the root node with a null type filter, so every node
				// type in the package is returned.
				return getRootNode().getNodes(folder, null);
			}  catch (NSRuntimeException e) {
				throw e.se;
			}
		}

	/**
	 * Get nodes of a group.
	 *
	 * @param ifc
	 *            group name.
	 * @param folder
	 *            folder.
	 * @param type
	 *            node type.
	 * @return nodes of a group.
	 * @exception ServiceException
	 *                when the operation fails
	 *
	 */
	public NSNode[] getNodes( NSInterface ifc, NSPackage folder, NSType[] type )
		throws ServiceException {
		try {
			return nsQuery.getNodes( ifc, folder, type );
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Get node stubs of a group.
	 *
	 * @param ifc
	 *            group name.
	 * @param folder
	 *            folder.
	 * @param type
	 *            node type.
	 * @return node stubs of a group.
	 * @exception ServiceException
	 *                when the operation fails
	 *
	 */
	public NSNode[] getNodeStubs( NSInterface ifc, NSPackage folder, NSType[] type )
		throws ServiceException {
		try {
			return nsQuery.getNodeStubs( ifc, folder, type );
		}  catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Register a listener with this query.
	 *
	 * @param listener
	 *            listener to register.
	 * @param node
	 *            node to register for changes to.
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public void registerNSNodeListener( Object listener, NSNode node )
		throws ServiceException {
		try {
			nsQuery.registerNSNodeListener(listener, node);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}

	/**
	 * Unregister listeners from a given collection of nodes.
	 *
	 * @param listeners
	 *            an array of listeners
	 * @param nodes
	 *            list of nodes to unregister
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public void unregisterNSNodesListeners( Object[] listeners, NSNode[] nodes )
		throws ServiceException {
		  try {
			  nsQuery.unregisterNSNodesListeners(listeners, nodes);
		  } catch (NSRuntimeException e) {
			  throw e.se;
		  }
	  }

	/**
	 * Unregister a listener from a given node.
	 *
	 * @param listener
	 *            a listener (in)
	 * @param node
	 *            node to unregister (in)
	 * @exception ServiceException
	 *                when the operation fails
	 */
	public void unregisterNSNodeListener( Object listener, NSNode node )
		throws ServiceException {
		try {
			nsQuery.unregisterNSNodeListener(listener, node);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}


	//---------------------------------------- cache section -----------
	/**
    * Change the current size of the cache.
     *
     * @param newSize
     *        new cache size.
     */
	public void setCacheSize(int newSize) {
		// Cache calls go straight to NSQuery, so the no-argument constructor leaves nsQuery null
		// and these calls then throw NullPointerException.
		nsQuery.setCacheSize(newSize);
	}

	/**
	 * Get the current size of the cache.
	 *
	 * @return the current size of the cache.
	 */
	public int getCacheSize() {
		return nsQuery.getCacheSize();
	}

	/**
     * Sweep the cache of the named package.
     *
     * @param packageNamed
     * 		package to sweep
     */
    public void sweepCache(String packageNamed) {
        nsQuery.sweepCache(packageNamed);
    }

    /**
     * Sweep the cache.
     */
    public void sweepCache() {
        nsQuery.sweepCache();
    }

    /**
     * Clear the cache.
     */
    public void clearCache() {
        nsQuery.clearCache();
    }

    /**
     * Clear the package cache.
     */
    public void clearPackageCache() {
    	nsQuery.clearPackageCache();
    }
    
    /**
    *  Builds or re-builds cached schema registries based on the
    *  content of the namespace.
    */
    public void refreshSchemaRegistry() {
    	nsQuery.refreshSchemaRegistry();
    }
    
    /**
	* Reach back into integration server and touch the node.
	*
	* @param node
	*            node to touch.
	*/
	public void touchNode( NSNode node ) {
		nsQuery.touchNode(node);
	}

	/**
	* Reach back into integration server and refresh the node.
	*
	* @param node
	*            node to refresh.
	*/
	public NSNode refreshNode( NSNode node ) {
		return nsQuery.refreshNode(node);
	}
    
	/**
	* Remove this node from the cache.
	*
	* @param name
	*          name of node to be uncached.
	*/
	public void uncacheNode(com.wm.lang.ns.NSName name)
	{
		nsQuery.uncacheNode(name);    	
	}
}
