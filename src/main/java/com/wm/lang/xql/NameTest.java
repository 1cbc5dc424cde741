package com.wm.lang.xql;

import com.wm.util.Name;
import com.wm.util.Values;

/**
 * The name test of a query step: "*", "name", "p:name", "p:*" or "*:name". A prefix declared
 * in the query's namespace declarations matches by namespace name; an undeclared prefix matches
 * the prefix as written; a name without prefix matches names without prefix.
 */
final class NameTest
{
    final String qname;
    final boolean anyPrefix;
    final boolean anyLocal;
    final Name prefix;
    final Name localName;
    final Name namespaceUri;

    NameTest(String qname, Values nsDecls)
    {
        this.qname = qname;
        // Only "*" and "*:name" ignore the prefix; "p:*" still tests the prefix or namespace.
        int colon = qname.indexOf(':');
        String p = colon >= 0 ? qname.substring(0, colon) : null;
        String l = qname.substring(colon + 1);
        anyPrefix = "*".equals(p) || qname.equals("*");
        anyLocal = l.equals("*");
        prefix = (p == null || anyPrefix) ? null : Name.create(p);
        localName = anyLocal ? null : Name.create(l);
        Object uri = (prefix == null || nsDecls == null) ? null : nsDecls.get(p);
        namespaceUri = uri instanceof Name ? (Name)uri : uri instanceof String ? Name.create((String)uri) : null;
    }

    /**
     * Tests a node name given as interned Names; nodePrefix and nodeUri may be null.
     */
    boolean matches(Name nodePrefix, Name nodeLocal, Name nodeUri)
    {
        // Names are compared by identity, which holds only for the interned Names this method
        // takes.
        if (!anyLocal && localName != nodeLocal) return false;
        if (anyPrefix) return true;
        // A declared prefix tests the namespace only, so "p:a" also matches a node written "q:a"
        // with the same namespace.
        if (namespaceUri != null) return namespaceUri == nodeUri;
        return prefix == nodePrefix;
    }

    /**
     * Tests a node name given as strings.
     */
    boolean matches(String nodePrefix, String nodeLocal, String nodeUri)
    {
        // Empty prefix and namespace strings count as absent.
        return matches(Name.create(nodePrefix != null && nodePrefix.length() == 0 ? null : nodePrefix),
                       Name.create(nodeLocal),
                       Name.create(nodeUri != null && nodeUri.length() == 0 ? null : nodeUri));
    }

    /**
     * Tests a qualified name as written, e.g. a key of an IData document.
     */
    boolean matches(String qualifiedName)
    {
        int colon = qualifiedName.indexOf(':');
        // Keys carry no namespace, so a declared prefix also matches the key as written: "p:*"
        // matches "p:item" because the key starts with "p:".
        return matches(colon > 0 ? qualifiedName.substring(0, colon) : null, qualifiedName.substring(colon + 1), null)
               || (namespaceUri != null && (anyLocal ? qualifiedName.startsWith(qname.substring(0, qname.length() - 1))
                                                     : qualifiedName.equals(qname)));
    }

    public String toString()
    {
        return qname;
    }
}
