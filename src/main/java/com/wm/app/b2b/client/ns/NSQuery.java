/*
 * Turns a server's namespace into client node objects. Every server call goes through call, which
 * sends an IData pipeline to the context when one is set, otherwise to the connection, and
 * rethrows ServiceException as the unchecked NSRuntimeException. toNode turns the node data the
 * server returns into typed client nodes by its type and subtype keys. Nodes that are read, put,
 * made or registered go into an access-ordered map trimmed to cacheSize, while the package list is
 * fetched once and kept until a package change or setContext drops it. Listeners registered under
 * a node name are told after put, delete and refresh, outside the lock.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.util.ServerIf;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSDatatype;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSGRPCDescriptor;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTDescriptorType;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTResourceType;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSStreamingTrigger;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.openapi.NSConsumerDescriptor;
import com.wm.lang.ns.openapi.NSProviderDescriptor;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's namespace as a client sees it: every read and change is a call of a namespace
 * service on the server (the "wm.server.ns" and "wm.server.packages" services below), and the
 * nodes read are kept in a bounded cache. Failures reach the caller as NSRuntimeException, which
 * carries the ServiceException.
 * <p>
 * Service contract (input -> output, all keys as named in the constants):
 * getNode {name} -> {node}; nodeExists {service} -> {status "true"/"false"};
 * makeNode, putNode {node, unlock, feedback} -> result; deleteNode {name, cascade};
 * copyNode, moveNode {source, target, targetpkg, cascade | preserveLockState};
 * exportNode {nodename, pkgname} and exportPackage {pkgname} -> {zipdata};
 * getNodes {name, package, types, stubs} -> {nodes}; touchNode {name};
 * getSupportedDataTypes -> {dataTypes}; packageList -> {packages: name};
 * packageCreate, packageActivate {package}.
 */
public class NSQuery extends Namespace {

    /**
     * Most of these run on the namespace interface (ServerIf.IFC_NS); SVC_PACKAGE_LIST is the
     * exception, which packages() calls on the packages interface.
     */
    public static final String SVC_GET_NODE = "getNode";
    public static final String SVC_PUT_NODE = "putNode";
    public static final String SVC_MAKE_NODE = "makeNode";
    public static final String SVC_MAKE_NODES = "makeNodes";
    public static final String SVC_DELETE_NODE = "deleteNode";
    public static final String SVC_DELETE_NODES = "deleteNodes";
    public static final String SVC_GET_NODES = "getNodes";
    public static final String SVC_TOUCH_NODE = "touchNode";
    public static final String SVC_GET_DATA_TYPES = "getSupportedDataTypes";
    public static final String SVC_PACKAGE_LIST = "packageList";

    /**
     * Pipeline keys. KEY_ORIG is sent only by createNSNode, and KEY_NAME is only read, from each
     * entry of the package list.
     */
    public static final String KEY_NODE = "node";
    public static final String KEY_UNLOCK = "unlock";
    public static final String KEY_FEEDBACK = "feedback";
    public static final String KEY_CASCADE = "cascade";
    public static final String KEY_ORIG = "orig";
    public static final String KEY_TYPES = "types";
    public static final String KEY_STUBS = "stubs";
    public static final String KEY_DATA_TYPES = "dataTypes";
    public static final String KEY_PACKAGES = "packages";
    public static final String KEY_NAME = "name";

    /** Where a REST resource node keeps its resource details. */
    private static final String KEY_REST_RESOURCE = "restResource";

    /** Nodes kept when no size is set. */
    public static final int DEFAULT_CACHE_SIZE = 500;

    /** Told about nodes that change through this query. */
    public interface NSNodeListener {
        /** event is "put", "delete" or "refresh". */
        void nodeChanged(NSNode node, String event);
    }

    /**
     * When both routes are set, call uses context first; setContext clears context so that the new
     * connection is the one used.
     */
    private Context context;
    private WmConnection connection;
    /**
     * setCacheSize clamps a negative size to zero, and at zero trim removes every entry, so
     * nothing stays cached.
     */
    private int cacheSize = DEFAULT_CACHE_SIZE;
    /**
     * The third argument true makes the map access-ordered: a cache hit in getNode and a repeated
     * put both move the entry to the end, so iteration starts at the least recently used node,
     * which trim drops first.
     */
    private final LinkedHashMap<NSName, NSNode> cache = new LinkedHashMap<NSName, NSNode>(16, 0.75f, true);
    /**
     * Null means not loaded yet; packages() fills it on first use, and clearPackageCache resets it
     * to null.
     */
    private Map<String, NSPackage> packages;
    /**
     * Keyed by node name rather than node object, so a listener is told about any node object with
     * that name. Entries are plain Objects, and fire calls only those that implement
     * NSNodeListener.
     */
    private final Map<NSName, List<Object>> listeners = new LinkedHashMap<NSName, List<Object>>();

    /**
     * Each constructor leaves the other route null. With neither set, every call fails with a
     * ServiceException wrapped in NSRuntimeException.
     */
    public NSQuery(Context context) {
        this.context = context;
    }

    public NSQuery(WmConnection connection) {
        this.connection = connection;
    }

    /** Talks to the server through this connection from now on; the caches are dropped. */
    public synchronized void setContext(WmConnection connection) {
        this.connection = connection;
        this.context = null;
        // Both caches are dropped, or getNode and getPackage would keep returning what was read
        // from the previous server.
        clearCache();
        clearPackageCache();
    }

    // ------------------------------------------------------------------ calls

    private IData call(String ifc, String svc, IData input) {
        try {
            // The context is checked before the connection.
            if (context != null) {
                return context.invoke(ifc, svc, input);
            }
            if (connection != null) {
                return connection.invoke(ifc, svc, input);
            }
            // Thrown inside the try so it is caught below and reaches the caller as
            // NSRuntimeException, like any server failure.
            throw new ServiceException("No connection to a server");
        } catch (ServiceException e) {
            // The unchecked wrapper lets Namespace overrides that declare no ServiceException pass
            // failures up; ClientService.invoke takes the original back out of e.se.
            throw new NSRuntimeException(e);
        }
    }

    /**
     * Takes key/value pairs, so ns(SVC_TOUCH_NODE, ServerIf.KEY_NSNAME, n) calls the namespace
     * touchNode service with a single entry.
     */
    private IData ns(String svc, Object... keyValues) {
        return call(ServerIf.IFC_NS, svc, data(keyValues));
    }

    private static IData data(Object... keyValues) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // Pairs whose value is null are skipped, so optional inputs are simply absent, and an odd
        // trailing key is ignored. For example, data("a", 1, "b", null, "c") yields only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                c.insertAfter((String) keyValues[i], keyValues[i + 1]);
            }
        }
        c.destroy();
        return d;
    }

    private static Object get(IData d, String key) {
        // A null service output gives null here instead of throwing, so callers see a missing key
        // and a missing output the same way.
        if (d == null) {
            return null;
        }
        IDataCursor c = d.getCursor();
        Object o = IDataUtil.get(c, key);
        c.destroy();
        return o;
    }

    private static String name(NSName n) {
        return n == null ? null : n.getFullName();
    }

    /** Runs a service node on the server. */
    public IData invoke(NSService svc, IData pipeline) {
        // The service's interface name and node name become the interface and service of the call.
        // An empty pipeline replaces null.
        NSName n = svc.getNSName();
        return call(n.getInterfaceName().toString(), n.getNodeName().toString(),
            pipeline != null ? pipeline : IDataFactory.create());
    }

    @Override
    public Values invoke(NSService svc, Values input) {
        IData out = invoke(svc, (IData) input);
        return out == null ? null : Values.use(out);
    }

    // ------------------------------------------------------------------ nodes

    /**
     * The node of that name: from the cache, or read from the server and cached. Null when the
     * server has no such node.
     */
    @Override
    public NSNode getNode(NSName name) {
        if (name == null) {
            return null;
        }
        // Only the cache lookup holds the lock; the server read runs outside it. Two threads
        // missing the same name may therefore both read from the server, and the later cache put
        // wins.
        synchronized (this) {
            NSNode n = cache.get(name);
            if (n != null) {
                return n;
            }
        }
        // A missing node entry, or one with an unknown type, gives null from toNode. Such a result
        // is not cached, so each later lookup asks the server again.
        NSNode n = toNode((IData) get(ns(SVC_GET_NODE, ServerIf.KEY_NSNAME, name.getFullName()), KEY_NODE));
        if (n != null) {
            cache(n);
        }
        return n;
    }

    @Override
    public boolean nodeExists(NSName name) {
        if (name == null) {
            return false;
        }
        Object status = get(ns(ServerIf.SVC_NODE_EXISTS, ServerIf.NODE_EXISTS_SVC, name.getFullName()),
            ServerIf.NODE_EXISTS_STATUS);
        // The status is read through toString and parseBoolean, so anything other than a
        // case-insensitive "true" counts as false.
        return status != null && Boolean.parseBoolean(status.toString());
    }

    /** For each name, "true" or "false" under the full name. */
    public IData nodeExists(NSName[] names) {
        // Makes one server call per non-null name. For two names of which only the first exists,
        // the result is {first: "true", second: "false"}, keyed by full name.
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        if (names != null) {
            for (NSName n : names) {
                if (n != null) {
                    c.insertAfter(n.getFullName(), Boolean.toString(nodeExists(n)));
                }
            }
        }
        c.destroy();
        return out;
    }

    @Override
    public void putNode(NSNode node) {
        putNode(node, false);
    }

    @Override
    public void putNode(NSNode node, boolean unlock) {
        putNode(node, unlock, false);
    }

    /** Stores the node on the server and in the cache; returns the server's result. */
    public IData putNode(NSNode node, boolean unlock, boolean giveFeedback) {
        // Both flags are sent as the strings "true" or "false".
        IData out = ns(SVC_PUT_NODE, KEY_NODE, node.getAsData(), KEY_UNLOCK, Boolean.toString(unlock),
            KEY_FEEDBACK, Boolean.toString(giveFeedback));
        // Caching and the event happen only after the server call returns; a failing call throws
        // first, so the old cached copy stays. The caller's node object itself is cached, so later
        // edits to it show through getNode.
        cache(node);
        fire(node, "put");
        return out;
    }

    /** Creates the node on the server (which refuses a taken name) and caches it. */
    @Override
    public IData makeNode(NSNode node) {
        // Unlike putNode, this tells no listeners.
        IData out = ns(SVC_MAKE_NODE, KEY_NODE, node.getAsData());
        cache(node);
        return out;
    }

    public IData makeNodes(IData nodes) {
        // The caller's IData goes to the server unchanged, and nothing is cached, so the new nodes
        // are read from the server on the next getNode.
        return call(ServerIf.IFC_NS, SVC_MAKE_NODES, nodes);
    }

    @Override
    public void deleteNode(NSNode node) {
        deleteNode(node, false);
    }

    public void deleteNode(NSNode node, boolean cascade) {
        // Uses the same order as putNode: the server call first, then the cache removal and the
        // event. A failure leaves both untouched.
        ns(SVC_DELETE_NODE, ServerIf.KEY_NSNAME, name(node.getNSName()), KEY_CASCADE, Boolean.toString(cascade));
        uncacheNode(node.getNSName());
        fire(node, "delete");
    }

    public IData deleteNodes(IData input) {
        IData out = call(ServerIf.IFC_NS, SVC_DELETE_NODES, input);
        // This method cannot tell which nodes were deleted, so it clears the whole node cache.
        clearCache();
        return out;
    }

    public void copyNode(NSNode oldNode, NSPackage pkg, NSName newName) {
        copyNode(oldNode, pkg, newName, false);
    }

    public IData copyNode(NSNode oldNode, NSPackage pkg, NSName newName, boolean cascade) {
        // The cache is left alone: the source is unchanged, and the target is read on its first
        // getNode. A null package leaves out the target-package key.
        return ns(ServerIf.SVC_COPY_NODE, ServerIf.COPY_NODE_SOURCE, name(oldNode.getNSName()),
            ServerIf.COPY_NODE_TARGET, name(newName), ServerIf.COPY_NODE_TARGET_PKG, pkg == null ? null : pkg.getName(),
            KEY_CASCADE, Boolean.toString(cascade));
    }

    public IData copyNodes(IData input) {
        // Runs on the dependency interface rather than the namespace interface, and the cache is
        // not touched.
        return call(ServerIf.IFC_DEPENDENCY, ServerIf.SVC_COPYNODES, input);
    }

    public void moveNode(NSNode oldNode, NSPackage pkg, NSName newName, boolean preserveLockState) {
        ns(ServerIf.SVC_MOVE_NODE, ServerIf.MOVE_NODE_SOURCE, name(oldNode.getNSName()),
            ServerIf.MOVE_NODE_TARGET, name(newName), ServerIf.MOVE_NODE_TARGET_PKG, pkg == null ? null : pkg.getName(),
            ServerIf.MOVE_PRESERVE_LOCK_STATE, Boolean.toString(preserveLockState));
        // Only the source name is dropped from the cache. The target is not cached, and no
        // listener is told.
        uncacheNode(oldNode.getNSName());
    }

    public IData moveNodes(IData input) {
        IData out = call(ServerIf.IFC_DEPENDENCY, ServerIf.SVC_MOVENODES, input);
        clearCache();
        return out;
    }

    public byte[] exportNode(NSNode node) {
        // Returns null when the server sends no output; otherwise the value under the output key
        // is cast to byte[].
        return (byte[]) get(ns(ServerIf.SVC_EXPORT_NODE, ServerIf.EXPORT_NODE_NAME, name(node.getNSName()),
            ServerIf.EXPORT_NODE_PACKAGE, node.getPackage() == null ? null : node.getPackage().getName()),
            ServerIf.EXPORT_NODE_OUTPUT);
    }

    public byte[] exportPackage(NSPackage pkg) {
        return (byte[]) get(ns(ServerIf.SVC_EXPORT_PACKAGE, ServerIf.EXPORT_PACKAGE_NAME, pkg.getName()),
            ServerIf.EXPORT_PACKAGE_OUTPUT);
    }

    /** The children of a folder (null for the root), optionally of one package and some types. */
    public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType[] types) {
        return listNodes(ifc, pkg, types, false);
    }

    /** As getNodes, but the server sends only the node headers (name, type, package). */
    public NSNode[] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType[] types) {
        return listNodes(ifc, pkg, types, true);
    }

    private NSNode[] listNodes(NSInterface ifc, NSPackage pkg, NSType[] types, boolean stubs) {
        // Type filters are sent as type names. A null folder sends no name and a null package
        // sends no package key, so the server gets no filter for them.
        String[] typeNames = null;
        if (types != null) {
            typeNames = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                typeNames[i] = types[i].getType();
            }
        }
        IData[] nodes = (IData[]) get(ns(SVC_GET_NODES, ServerIf.KEY_NSNAME, ifc == null ? null : name(ifc.getNSName()),
            ServerIf.SVC_PACKAGE_PACKAGENAME, pkg == null ? null : pkg.getName(), KEY_TYPES, typeNames,
            KEY_STUBS, Boolean.toString(stubs)), ServerIf.KEY_NODES);
        List<NSNode> out = new ArrayList<NSNode>();
        // Entries that toNode cannot build are dropped, so the result can be shorter than the
        // server's list. Listed nodes are not cached.
        if (nodes != null) {
            for (IData d : nodes) {
                NSNode n = toNode(d);
                if (n != null) {
                    out.add(n);
                }
            }
        }
        return out.toArray(new NSNode[0]);
    }

    /** Asks the server to mark the node as used now. */
    public void touchNode(NSNode node) {
        // Only the server is told; the cache is not touched.
        ns(SVC_TOUCH_NODE, ServerIf.KEY_NSNAME, name(node.getNSName()));
    }

    /** Reads the node again from the server, replacing the cached copy. */
    public NSNode refreshNode(NSNode node) {
        // The node is dropped from the cache first so that getNode goes to the server. If the
        // server no longer has it, the result is null and no event fires.
        uncacheNode(node.getNSName());
        NSNode fresh = getNode(node.getNSName());
        if (fresh != null) {
            fire(fresh, "refresh");
        }
        return fresh;
    }

    public List<String> getSupportedDataTypes() {
        String[] types = (String[]) get(ns(SVC_GET_DATA_TYPES), KEY_DATA_TYPES);
        // Always returns a new mutable list, which is empty when the server sends no types.
        return types == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(types));
    }

    // ------------------------------------------------------------------ making nodes

    /**
     * Builds the node the values describe, puts it in pkg and creates it on the server; orig goes
     * along for the server (for example the node it was copied from).
     */
    public NSNode createNSNode(Values input, NSPackage pkg, Values orig) {
        // Values is passed to toNode as IData. An unknown or missing type throws
        // IllegalArgumentException before any server call.
        NSNode node = toNode(input);
        if (node == null) {
            throw new IllegalArgumentException("Unknown node type: " + input.getString(NSNode.KEY_NSN_TYPE));
        }
        // The package is set before getAsData, so the data sent carries it.
        node.setPackage(pkg);
        // When orig is null, data() leaves it out of the pipeline.
        ns(SVC_MAKE_NODE, KEY_NODE, node.getAsData(), KEY_ORIG, orig);
        cache(node);
        return node;
    }

    @Override
    public NSService createService(NSPackage pkg, NSName name, NSServiceType type) {
        ClientService svc = new ClientService(this, pkg, name, type);
        // The service is built locally and then made on the server; if makeNode throws, the
        // service is never returned.
        makeNode(svc);
        return svc;
    }

    public NSTrigger createTrigger(NSPackage pkg, NSName name, NSTriggerType type) {
        // A null type falls back to DEFAULT_TRIGGER_TYPE, which then goes through the same checks
        // as a named type.
        String t = type == null ? NSTriggerType.DEFAULT_TRIGGER_TYPE : type.getType();
        NSTrigger trigger;
        if (NSTriggerType.STREAMING_TRIGGER.equals(t)) {
            trigger = ClientStreamingTrigger.create(this, pkg, name);
        } else {
            // Built from header data so that the trigger settings get their defaults.
            IData d = header(pkg, name, NSTrigger.TYPE_KEY, null);
            if (NSTriggerType.JMS_TRIGGER.equals(t)) {
                trigger = new ClientJMSTrigger(this, d);
            } else if (NSTriggerType.MQTT_TRIGGER.equals(t)) {
                trigger = new ClientMQTTTrigger(this, d);
            } else {
                trigger = new ClientTrigger(this, d);
            }
        }
        // Like createService and createWSD, the trigger is made on the server and cached. The REST
        // and OpenAPI factories below only build the node, so they need a later makeNode or
        // putNode.
        makeNode(trigger);
        return trigger;
    }

    public NSWSDescriptor createWSD(NSPackage pkg, NSName name) {
        NSWSDescriptor wsd = new NSWSDescriptor(this, pkg, name);
        makeNode(wsd);
        return wsd;
    }

    /** A new (local) REST descriptor of the first generation. */
    public NSRESTDescriptor createRSD(NSPackage pkg, NSName name) {
        return NSRESTDescriptor.create(this, header(pkg, name, NSRESTDescriptorType.KEY_TYPE, null));
    }

    /** A new (local) REST descriptor of the second generation. */
    public NSRESTV2Descriptor createRAD(NSPackage pkg, NSName name) {
        return NSRESTV2Descriptor.create(this, header(pkg, name, NSRESTDescriptorType.KEY_TYPE,
            NSRESTDescriptorType.KEY_SUB_TYPE_RESTV2));
    }

    /** A new (local) REST descriptor of the given kind: LEGACY_RAD or RESTV2_RAD. */
    public NSRESTDescriptor createRAD(NSPackage pkg, NSName name, RESTDescriptorType type) {
        // Types are compared by identity. Any other value, including null, throws with that value
        // as the message.
        if (type == RESTDescriptorType.LEGACY_RAD) {
            return createRSD(pkg, name);
        }
        if (type == RESTDescriptorType.RESTV2_RAD) {
            return createRAD(pkg, name);
        }
        throw new IllegalArgumentException(String.valueOf(type));
    }

    /** A new (local) OpenAPI descriptor: OPEN_API_RAD a provider, SWAGGER_RAD a consumer. */
    public APIDescriptor createOpenAPIRAD(NSPackage pkg, NSName name, RESTDescriptorType type) {
        if (type == RESTDescriptorType.OPEN_API_RAD) {
            // The header carries no type keys here, matching the provider and consumer branches of
            // toNode, which also strip them before calling these factories.
            return NSProviderDescriptor.create(this, header(pkg, name, null, null));
        }
        if (type == RESTDescriptorType.SWAGGER_RAD) {
            return NSConsumerDescriptor.create(this, header(pkg, name, null, null));
        }
        throw new IllegalArgumentException(String.valueOf(type));
    }

    public NSRESTResource createRESTResource(NSPackage pkg, NSName name) {
        return createRESTResource(pkg, name, null);
    }

    /** A new (local) REST resource, filled from data when given; without one it has no operations. */
    public NSRESTResource createRESTResource(NSPackage pkg, NSName name, IData data) {
        IData d = header(pkg, name, NSRESTResourceType.KEY_TYPE, null);
        // The caller's entries are merged into the header data before any default is added.
        if (data != null) {
            IDataUtil.merge(data, d);
        }
        IDataCursor c = d.getCursor();
        // A default resource, named by the full node name, is added only when the data has none;
        // name must then be non-null.
        if (IDataUtil.getIData(c, KEY_REST_RESOURCE) == null) {
            IDataUtil.put(c, KEY_REST_RESOURCE, new RESTResource(name.getFullName()).getIData());
        }
        c.destroy();
        return NSRESTResource.create(this, d);
    }

    /** A new (local) folder. */
    @Override
    public NSInterface createInterface(NSPackage pkg, NSName name) {
        return new ClientInterface(this, pkg, name);
    }

    /** Node data holding only the node header keys. */
    private static IData header(NSPackage pkg, NSName name, String type, String subType) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // Type and subtype are written together, and the subtype defaults to NSType.UNKNOWN, as in
        // the RSD example.
        if (type != null) {
            c.insertAfter(NSNode.KEY_NSN_TYPE, type);
            c.insertAfter(NSNode.KEY_NSN_SUB_TYPE, subType != null ? subType : NSType.UNKNOWN);
        }
        // Unlike data(), the name and package keys are inserted even when their values are null.
        c.insertAfter(NSNode.KEY_NSN_NSNAME, name(name));
        c.insertAfter(NSNode.KEY_NSN_PACKAGE, pkg == null ? null : pkg.getName());
        c.destroy();
        return d;
    }

    /** The root folder of the server's namespace. */
    @Override
    public NSInterface getRootNode() {
        // A new object on each call; it is never cached.
        return new ClientInterface(this, null, null);
    }

    /**
     * Builds the client object for node data by its node type (and subtype); null for data that
     * is null or of a type the client does not know.
     */
    NSNode toNode(IData d) {
        if (d == null) {
            return null;
        }
        IDataCursor c = d.getCursor();
        String type = IDataUtil.getString(c, NSNode.KEY_NSN_TYPE);
        String sub = IDataUtil.getString(c, NSNode.KEY_NSN_SUB_TYPE);
        IData trigger = IDataUtil.getIData(c, NSStreamingTrigger.KEY_TRIGGER);
        String triggerType = IDataUtil.getString(c, NSTriggerType.KEY_NST_TYPE);
        c.destroy();
        // A trigger type at the top level wins; only when it is absent is the nested trigger
        // record consulted.
        if (triggerType == null && trigger != null) {
            IDataCursor tc = trigger.getCursor();
            triggerType = IDataUtil.getString(tc, NSTriggerType.KEY_NST_TYPE);
            tc.destroy();
        }
        // Read after the trigger lookups, so data without a type key yields null no matter what
        // else it holds.
        if (type == null) {
            return null;
        }
        try {
            // Checks run in this order and the first match wins, so the streaming trigger type is
            // tested before the generic trigger type.
            if (NSInterface.TYPE_KEY.equals(type)) {
                return new ClientInterface(this, d);
            }
            if (NSService.TYPE_KEY.equals(type)) {
                return new ClientService(this, d);
            }
            if (NSRecord.TYPE_KEY.equals(type)) {
                return NSRecord.createRecord(this, d);
            }
            if (NSSchema.TYPE_KEY.equals(type)) {
                return new NSSchema(this, d);
            }
            if (NSDatatype.TYPE_KEY.equals(type)) {
                return NSDatatype.create(this, d);
            }
            if (NSWSDescriptor.TYPE_KEY.equals(type)) {
                return new NSWSDescriptor(this, d);
            }
            if (NSGRPCDescriptor.TYPE_KEY.equals(type)) {
                return NSGRPCDescriptor.create(this, d);
            }
            if (NSRESTResourceType.KEY_TYPE.equals(type)) {
                return NSRESTResource.create(this, d);
            }
            if (NSStreamingTrigger.TYPE_KEY.equals(type)) {
                return ClientStreamingTrigger.create(this, d);
            }
            if (NSTrigger.TYPE_KEY.equals(type)) {
                // Any other trigger type, including none, yields a broker ClientTrigger.
                if (NSTriggerType.JMS_TRIGGER.equals(triggerType)) {
                    return new ClientJMSTrigger(this, d);
                }
                if (NSTriggerType.MQTT_TRIGGER.equals(triggerType)) {
                    return new ClientMQTTTrigger(this, d);
                }
                return new ClientTrigger(this, d);
            }
            if (NSRESTDescriptorType.KEY_TYPE.equals(type)) {
                if (NSRESTDescriptorType.KEY_SUB_TYPE_RESTV2.equals(sub)) {
                    return NSRESTV2Descriptor.create(this, d);
                }
                if (NSRESTDescriptorType.KEY_SUB_TYPE_CONSUMER.equals(sub)) {
                    return NSRESTConsumerDescriptor.create(this, d);
                }
                // Provider and consumer descriptors get a copy without the type keys, so the
                // caller's d keeps its keys.
                if (NSProviderDescriptor.KEY_SUB_TYPE.equals(sub)) {
                    return NSProviderDescriptor.create(this, withoutTypeKeys(d));
                }
                if (NSConsumerDescriptor.KEY_SUB_TYPE.equals(sub)) {
                    return NSConsumerDescriptor.create(this, withoutTypeKeys(d));
                }
                // Any other subtype, including none, falls back to the first-generation
                // descriptor.
                return NSRESTDescriptor.create(this, d);
            }
        } catch (NSException e) {
            // Factory failures reach the caller in the same NSRuntimeException wrapper as server
            // failures.
            throw new NSRuntimeException(new ServiceException(e));
        }
        return null;
    }

    /** A copy of node data without its type keys, for factories that add their own. */
    private static IData withoutTypeKeys(IData d) {
        // The type keys are removed from the clone, so the data passed in still has them
        // afterwards.
        IData copy = IDataUtil.clone(d);
        IDataCursor c = copy.getCursor();
        IDataUtil.remove(c, NSNode.KEY_NSN_TYPE);
        IDataUtil.remove(c, NSNode.KEY_NSN_SUB_TYPE);
        c.destroy();
        return copy;
    }

    // ------------------------------------------------------------------ registering

    /** Registers the schema for schema lookups on this client and caches it. */
    @Override
    public boolean registerSchema(NSSchema schema) {
        // Only schemas also go into SchemaRegistry; records and fields are only cached. All three
        // register methods return true.
        SchemaRegistry.register(schema);
        cache(schema);
        return true;
    }

    @Override
    public boolean registerRecord(NSRecord record) {
        cache(record);
        return true;
    }

    @Override
    public boolean registerField(NSField field) {
        cache(field);
        return true;
    }

    /** Registers in SchemaRegistry every schema node of the server's namespace. */
    public void refreshSchemaRegistry() {
        // One stub listing, then a full getNode per schema. That call answers from the cache when
        // it can and caches each schema it reads.
        for (NSNode n : getNodeStubs(null, null, new NSType[] {NSSchema.TYPE})) {
            NSNode schema = getNode(n.getNSName());
            if (schema instanceof NSSchema) {
                SchemaRegistry.register((NSSchema) schema);
            }
        }
    }

    // ------------------------------------------------------------------ packages

    @Override
    public NSPackage createPackage(String name) {
        // The package cache is dropped so that the next lookup lists the new package. The returned
        // ClientPackage is built from the name alone, not from the server's answer.
        call(ServerIf.IFC_PACKAGES, ServerIf.SVC_PACKAGE_CREATE, data(ServerIf.SVC_PACKAGE_PACKAGENAME, name));
        clearPackageCache();
        return new ClientPackage(name);
    }

    public void activatePackage(String name) {
        call(ServerIf.IFC_PACKAGES, ServerIf.SVC_PACKAGE_ACTIVATE, data(ServerIf.SVC_PACKAGE_PACKAGENAME, name));
        clearPackageCache();
    }

    @Override
    public NSPackage getPackage(String name) {
        // The first lookup loads the whole list from the server.
        return name == null ? null : packages().get(name);
    }

    @Override
    public NSPackage[] getAllPackages() {
        return packages().values().toArray(new NSPackage[0]);
    }

    /**
     * Synchronized, so only one thread loads the list, but the server call then runs under the
     * lock and blocks the other synchronized methods until it returns.
     */
    private synchronized Map<String, NSPackage> packages() {
        if (packages == null) {
            Map<String, NSPackage> m = new LinkedHashMap<String, NSPackage>();
            IData[] list = (IData[]) get(call(ServerIf.IFC_PACKAGES, SVC_PACKAGE_LIST, IDataFactory.create()), KEY_PACKAGES);
            if (list != null) {
                for (IData p : list) {
                    IDataCursor c = p.getCursor();
                    String n = IDataUtil.getString(c, KEY_NAME);
                    c.destroy();
                    // Entries without a name are skipped. For a repeated name the later object
                    // replaces the earlier one but keeps its first position.
                    if (n != null) {
                        m.put(n, new ClientPackage(n));
                    }
                }
            }
            packages = m;
        }
        return packages;
    }

    public synchronized void clearPackageCache() {
        packages = null;
    }

    // ------------------------------------------------------------------ cache

    private synchronized void cache(NSNode node) {
        // Nodes without a name are never cached, and nothing else checks for them.
        if (node == null || node.getNSName() == null) {
            return;
        }
        cache.put(node.getNSName(), node);
        trim();
    }

    /**
     * Runs only with the lock held, from cache and setCacheSize. For example, with cacheSize 2 and
     * A then B cached, a getNode hit on A reorders them to B, A; caching C gives B, A, C, and B is
     * removed.
     */
    private void trim() {
        Iterator<NSName> it = cache.keySet().iterator();
        while (cache.size() > cacheSize && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /** Least recently used nodes beyond the new size are dropped. */
    public synchronized void setCacheSize(int size) {
        cacheSize = Math.max(0, size);
        trim();
    }

    public synchronized int getCacheSize() {
        return cacheSize;
    }

    /** Drops the cached nodes of the named package. */
    public synchronized void sweepCache(String packageName) {
        // packageName is compared with equals, so null matches nothing. Cached nodes without a
        // package stay.
        cache.values().removeIf(n -> n.getPackage() != null && n.getPackage().getName().equals(packageName));
    }

    /** Drops the cached nodes whose package the server no longer lists. */
    public void sweepCache() {
        // The package list is reloaded from the server before filtering. Only the filter holds the
        // lock; nodes without a package stay.
        clearPackageCache();
        Map<String, NSPackage> known = packages();
        synchronized (this) {
            cache.values().removeIf(n -> n.getPackage() != null && !known.containsKey(n.getPackage().getName()));
        }
    }

    public synchronized void clearCache() {
        cache.clear();
    }

    public synchronized void uncacheNode(NSName name) {
        if (name != null) {
            cache.remove(name);
        }
    }

    // ------------------------------------------------------------------ listeners

    /** Listeners implementing NSNodeListener are told when the node changes through this query. */
    public synchronized void registerNSNodeListener(Object listener, NSNode node) {
        // Registering the same listener twice adds it twice, so it is told twice until it is
        // unregistered twice.
        listeners.computeIfAbsent(node.getNSName(), k -> new ArrayList<Object>()).add(listener);
    }

    public synchronized void unregisterNSNodeListener(Object listener, NSNode node) {
        List<Object> l = listeners.get(node.getNSName());
        if (l != null) {
            l.remove(listener);
            // Each call removes one occurrence, and an emptied list is dropped so the map does not
            // keep names with no listeners.
            if (l.isEmpty()) {
                listeners.remove(node.getNSName());
            }
        }
    }

    public void unregisterNSNodesListeners(Object[] ls, NSNode[] nodes) {
        // Each listener is removed once from each node.
        for (NSNode n : nodes) {
            for (Object l : ls) {
                unregisterNSNodeListener(l, n);
            }
        }
    }

    private void fire(NSNode node, String event) {
        List<Object> l;
        synchronized (this) {
            List<Object> found = listeners.get(node.getNSName());
            // The list is copied under the lock and iterated after it is released. A listener can
            // therefore unregister itself or call back into this query without a
            // ConcurrentModificationException and without holding the lock.
            l = found == null ? null : new ArrayList<Object>(found);
        }
        if (l != null) {
            for (Object o : l) {
                // Other objects in the list are skipped silently.
                if (o instanceof NSNodeListener) {
                    ((NSNodeListener) o).nodeChanged(node, event);
                }
            }
        }
    }
}
