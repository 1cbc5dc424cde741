package com.wm.xmldata.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A map whose bindings are stacked by scope: a put in an inner scope hides the binding of the
 * same key from an outer scope until pop removes the inner scope's bindings again. Used for the
 * namespace prefixes in effect at a place in an XML document.
 */
public class StackedHashMap {

    /** One binding, kept in the order the bindings were made. */
    private static final class Binding {
        final String key;
        final String value;
        final int scope;

        Binding(String key, String value, int scope) {
            this.key = key;
            this.value = value;
            this.scope = scope;
        }
    }

    /**
     * The list is the record of all bindings, oldest first; current is only an index over it and
     * is rebuilt from it after a pop.
     */
    private final ArrayList<Binding> bindings = new ArrayList<Binding>();

    /** The newest binding of each key. */
    private final HashMap<String, Binding> current = new HashMap<String, Binding>();

    /**
     * Binds the key to the value in the scope, hiding any earlier binding of the key.
     */
    public void put(String key, String value, int scope) {
        Binding b = new Binding(key, value, scope);
        bindings.add(b);
        // The older binding of the key stays in the list, hidden, so that popping this scope can
        // bring it back.
        current.put(key, b);
    }

    /**
     * Removes every binding made in the scope; an earlier binding of the same key shows again.
     */
    public void pop(int scope) {
        boolean removed = false;
        // This removes every binding with this scope number, wherever it lies, so scopes need not
        // be popped innermost first.
        for (Iterator<Binding> it = bindings.iterator(); it.hasNext();) {
            if (it.next().scope == scope) {
                it.remove();
                removed = true;
            }
        }
        // The list is walked oldest to newest, so the newest remaining binding of each key wins.
        // Nothing is rebuilt when the scope had no bindings.
        if (removed) {
            current.clear();
            for (Binding b : bindings) {
                current.put(b.key, b);
            }
        }
    }

    /**
     * Returns the value bound to the key, or null.
     */
    public String get(String key) {
        Binding b = current.get(key);
        return b == null ? null : b.value;
    }

    /**
     * Returns the key most recently bound to the value and not hidden by a newer binding, or
     * null. The empty key (a default namespace) is returned only when allowEmpty is set.
     */
    public String getKeyForValue(String value, boolean allowEmpty) {
        for (int i = bindings.size() - 1; i >= 0; i--) {
            Binding b = bindings.get(i);
            // The identity test skips bindings hidden by a newer binding of the same key. For
            // example, after "a"→X and then "a"→Y, asking for X gives null.
            if (current.get(b.key) != b || (b.value == null ? value != null : !b.value.equals(value))) {
                continue;
            }
            // The empty key is skipped, not returned, so the search goes on to an older non-empty
            // key bound to the same value.
            if (!allowEmpty && b.key.length() == 0) {
                continue;
            }
            return b.key;
        }
        return null;
    }
}
