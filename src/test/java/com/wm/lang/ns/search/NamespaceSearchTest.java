/*
 * Tests node search and where-used queries over a temporary namespace. SearchUtil filters a list
 * of nodes by a SearchScope (node type and package pattern) and by a SearchCondition on the name;
 * its helpers also match and rewrite field paths inside expressions. The Manager subclass plugs
 * namespace lookups into DependencyManager: node dependencies give the references, and references
 * are NSNames resolved back to nodes. Its classification hooks all answer false, so only plain
 * reference tracking is tested. Nodes are registered with the manager before their dependents or
 * unresolved references are queried.
 */
package com.wm.lang.ns.search;

import com.wm.app.b2b.client.ns.ClientPackage;
import com.wm.app.b2b.client.ns.ClientService;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.DependencyManager;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N15: searching namespace nodes by name and type, and where-used through a dependency manager
 * over the nodes' dependencies.
 */
class NamespaceSearchTest {

    /** The caller's dependency manager: references are node names looked up in a namespace. */
    static class Manager extends DependencyManager {
        /**
         * The namespace used to turn NSName references back into nodes and node types.
         */
        final Namespace ns;

        Manager(Namespace ns) {
            this.ns = ns;
        }

        protected NSReference[] getReferenceInfo(Object node) {
            // Anything other than a namespace node reports null references.
            return node instanceof NSNode ? ((NSNode) node).getDependencies() : null;
        }

        protected Object getNode(Object ref) {
            // Names are resolved through the namespace; any other reference is taken to be a node
            // already and is returned as is.
            return ref instanceof NSName ? ns.getNode((NSName) ref) : ref;
        }

        protected Object getReference(Object node) {
            // Inverse of getNode: a node's reference is its NSName, and the cast fails for objects
            // that are not nodes.
            return ((NSNode) node).getNSName();
        }

        protected String getName(Object ref) {
            return ((NSName) ref).getFullName();
        }

        protected NSType getType(Object ref) {
            NSNode n = ns.getNode((NSName) ref);
            // A name with no node in the namespace gets NODE_UNKNOWN_TYPE rather than a null type.
            return n == null ? NSNode.NODE_UNKNOWN_TYPE : n.getNodeTypeObj();
        }

        /**
         * The classification hooks answer false, and path lookups find nothing.
         */
        protected boolean isPublishable(String name, NSType type) { return false; }
        protected boolean isXmlRecord(String name, NSType type) { return false; }
        protected boolean isJsonSchemaRecord(String name, NSType type) { return false; }
        protected boolean isNotification(String name, NSType type) { return false; }
        public Object[] getPathNodes(Object root, String path) { return new Object[0]; }
        protected String[] getInvalidPaths(String nsname, String[] paths, Object node) { return null; }
        /**
         * Renaming or moving references is outside these tests, so each overload throws.
         */
        protected void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef) {
            throw new UnsupportedOperationException();
        }
        protected void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef, boolean move) {
            throw new UnsupportedOperationException();
        }
        protected Collection<Item> changeReference(Object parent, NSReference[] refs, Object oldRef, Object newRef,
                                                   boolean copy, boolean move, String subPath) {
            throw new UnsupportedOperationException();
        }
        /**
         * No flow service is treated as disabled.
         */
        protected boolean isFlowServiceDisabled(NSReference nodeRef, com.wm.util.List stack) { return false; }
    }

    /**
     * Creates a service in package Demo, binds it to the namespace and stores it there, so lookups
     * by name find it.
     */
    static ClientService service(Namespace ns, String name, String type) {
        ClientService s = new ClientService(null, new ClientPackage("Demo"), NSName.create(name),
            NSServiceType.create(type, "default"));
        s.setNamespace(ns);
        ns.putNode(s);
        return s;
    }

    @Test
    void searchByNameAndType() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        ClientService a = service(ns, "shop.orders:create", "flow");
        ClientService b = service(ns, "shop.orders:cancel", "java");
        NSRecord doc = new NSRecord(ns, "Order", 0);
        doc.setNSName(NSName.create("shop.docs:Order"));
        doc.setPackage(new ClientPackage("Demo"));

        SearchScope scope = new SearchScope();
        // b contains orders in its name but is a java service, and doc is a record, so only a
        // passes both scope and condition.
        scope.setNodeType(SearchScope.NodeType.FLOW_SERVICE);
        SearchCondition byName = new SearchCondition("orders", SearchCondition.SearchStringType.NODE, null);
        Collection<SearchResult> found = SearchUtil.search(Arrays.<Object>asList(a, b, doc), scope, byName);
        assertEquals(1, found.size());
        assertEquals(NSName.create("shop.orders:create"), found.iterator().next().getNSName());

        SearchScope all = new SearchScope();
        // All three nodes are in Demo, so a package pattern of Other excludes every one of them.
        all.setPackageNamePattern("Other");
        assertTrue(SearchUtil.search(Arrays.<Object>asList(a, b, doc), all, byName).isEmpty(), "other package");
        // The pattern must match a segment of a slash-separated path whose segments carry
        // semicolon suffixes; the next line shows that a bare field name counts too.
        assertTrue(SearchUtil.matchInPath("^cust", "/order;2;0/customer;1;0"));
        assertTrue(SearchUtil.matchInPath("^cust", "customer"), "a bare field name is a relative path");
        // Inside the %order/customer% variable, customer becomes buyer, and the rest of the
        // expression is left unchanged.
        assertEquals("%order/buyer% == 1", SearchUtil.replaceStringInExpressionUsingEE("%order/customer% == 1", "customer", "buyer", null, null));
        // The record's own search finds nothing for a name it does not contain.
        assertFalse(doc.search(new SearchCondition("Invoice", SearchCondition.SearchStringType.NODE, null)).hasResults());
    }

    @Test
    void savedResultKeepsFlagsAndInfos() {
        // A result with both flags set, one info and one item is saved with getIData and rebuilt
        // through the two-argument constructor.
        SearchResult result = new SearchResult();
        result.setPublishable(true);
        result.setXmlRecord(true);
        result.addInfo(new Info(Info.InfoCode.LOCKED_BY_SELF, "mine"));
        result.addResult(new Item(new Root(), ""));
        SearchResult back = new SearchResult(null, result.getIData());
        // The item's type reads back as Root, matching the new Root() it was built from.
        assertEquals("Root", String.valueOf(back.getItems().iterator().next().getType()));
        assertTrue(back.isPublishable());
        assertTrue(back.isXmlRecord());
        assertEquals(1, back.getInfos().size());
        assertEquals("mine", back.getInfos().iterator().next().getMessage());
    }

    @Test
    void whereUsedThroughDependencies() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        service(ns, "chat.svc:text", "flow");
        Values in = new Values();
        in.put(NSNode.KEY_NSN_NSNAME, "ws.chat:room");
        Values cb = new Values();
        cb.put(NSWebSocketEndpoint.KEY_ON_TEXT, "chat.svc:text");
        in.put(NSWebSocketEndpoint.KEY_CALLBACK, cb);
        // Built from Values: the endpoint name, plus a callback block naming chat.svc:text as the
        // on-text handler.
        NSWebSocketEndpoint ep = new NSWebSocketEndpoint(ns, in);
        ep.setBehaviour(NSWebSocketEndpoint.Behaviour.Client);
        ns.putNode(ep);

        Manager dm = new Manager(ns);
        // Both ends are registered before the manager is asked who refers to the service.
        assertTrue(dm.register(ep));
        assertTrue(dm.register(ns.getNode(NSName.create("chat.svc:text"))));
        assertTrue(dm.hasNode(ep));

        // The endpoint's on-text callback makes ws.chat:room the first referrer of chat.svc:text.
        IData dependents = dm.getDependent(ns.getNode(NSName.create("chat.svc:text")), null);
        IData[] by = IDataUtil.getIDataArray(dependents.getCursor(), "referencedBy");
        assertEquals("ws.chat:room", IDataUtil.getString(by[0].getCursor(), "name"));

        // The endpoint's other callbacks name services that are not in the namespace, so they come
        // back as unresolved references.
        IData unresolved = dm.getUnResolved(ep, null);
        IData[] refs = IDataUtil.getIDataArray(unresolved.getCursor(), "reference");
        assertEquals(4, refs.length, "the four default callbacks do not exist");
        // A null filter returns the registered names, the endpoint among them.
        assertTrue(Arrays.asList(dm.search((DependencyManager.Filter) null)).contains("ws.chat:room"));
    }

    @Test
    void nothingUnresolvedGivesNull() {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        ClientService s = service(ns, "chat.svc:text", "flow");
        Manager dm = new Manager(ns);
        assertTrue(dm.register(s));
        // A service that references nothing gets null, not an empty result.
        assertNull(dm.getUnResolved(s, null));
    }
}
