package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (interface) of the server as NSQuery sees it. Its children are asked from the server
 * each time; the root folder has no name.
 */
public class ClientInterface extends NSInterface {

    public ClientInterface(NSQuery ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name);
    }

    public ClientInterface(NSQuery ns, IData data) {
        super(ns, data);
    }

    /**
     * Both constructors take an NSQuery as the namespace, so this cast holds for every instance.
     */
    private NSQuery query() {
        return (NSQuery) getNamespace();
    }

    @Override
    public NSNode[] getNodes() {
        // Each call asks the server again and nothing is kept on the folder, so every call is a
        // round trip.
        return query().getNodes(this, null, null);
    }

    @Override
    public NSNode[] getNodes(NSPackage pkg, NSType[] filter) {
        return query().getNodes(this, pkg, filter);
    }

    @Override
    public NSNode[] getNodesByType(NSType[] type) {
        return query().getNodes(this, null, type);
    }

    /** The children of the package as node data. */
    @Override
    public IData[] getNodeList(NSPackage pkg) {
        NSNode[] nodes = query().getNodes(this, pkg, null);
        IData[] out = new IData[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            out[i] = nodes[i].getAsData();
        }
        return out;
    }

    /** The children of the given NSNode.NODE_* kinds (bit flags). */
    @Override
    public NSNode[] getNodesByType(int nodeType) {
        List<NSNode> out = new ArrayList<NSNode>();
        for (NSNode n : getNodes()) {
            // nodeType is a bit mask, so two kinds joined with OR return the children of either
            // kind.
            if ((n.getNodeType() & nodeType) != 0) {
                out.add(n);
            }
        }
        return out.toArray(new NSNode[0]);
    }

    @Override
    protected boolean hasODataServices() {
        // Lists every child from the server and stops at the first OData service; an empty folder
        // gives false.
        for (NSNode n : getNodes()) {
            if (isODataService(n)) {
                return true;
            }
        }
        return false;
    }
}
