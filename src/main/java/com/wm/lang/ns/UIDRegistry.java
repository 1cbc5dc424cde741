package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.QName;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide map from universal names to the namespace names of the nodes that own them. A
 * universal name may belong to one node only.
 */
public class UIDRegistry {

    /**
     * The map is shared by every thread in the process, and entries stay until they are
     * unregistered.
     */
    private static final ConcurrentHashMap<QName, NSName> registry = new ConcurrentHashMap<QName, NSName>();

    private UIDRegistry() {
    }

    /** The node name registered for the universal name, or null. */
    public static NSName find(QName universalName) {
        return universalName == null ? null : registry.get(universalName);
    }

    /**
     * Registers the universal name for the node; registering it again for the same node is
     * allowed, for another node it throws UID_ALREADY_REGISTERED.
     */
    public static void register(QName universalName, NSName nodeName) throws NSException {
        if (universalName == null || nodeName == null) {
            // A null name on either side is silently ignored rather than rejected.
            return;
        }
        // putIfAbsent makes the check and the insert one atomic step. When two nodes race for one
        // universal name, exactly one wins and the other gets the exception.
        NSName old = registry.putIfAbsent(universalName, nodeName);
        if (old != null && !old.equals(nodeName)) {
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.UID_ALREADY_REGISTERED, "",
                new Object[] {universalName.toString(), old.getFullName()});
        }
    }

    /** Removes the universal name if it belongs to the node. */
    public static void unregister(QName universalName, NSName nodeName) {
        if (universalName != null && nodeName != null) {
            // The two-argument remove drops the entry only while it still maps to this node, so
            // another node's registration is never removed.
            registry.remove(universalName, nodeName);
        }
    }
}
