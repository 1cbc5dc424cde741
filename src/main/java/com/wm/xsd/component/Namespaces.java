package com.wm.xsd.component;

import com.wm.util.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//
// Maintains a mapping of namespaces to prefixes for uses of
// qualified names in an XSD or WSDL document.  This is here to
// maintain the proper mapping from qualified names to local name
// and the xmlns attribute which appears in the generated document.
//
public class Namespaces implements Cloneable
{
    /**
     * Every prefix handed out, kept alongside the map so a new URI never reuses a taken prefix.
     */
    private List _prefixes = new ArrayList();
    private Map _uriPrefixPairs = new HashMap();

    private static final Name DEFAULT_PREFIX = Name.create("ns"); 

    private static final Name XML = Name.create("xml");
    private static final Name XSD = Name.create("xsd");
    private static final Name XML_NAMESPACE = 
        Name.create("http://www.w3.org/XML/1998/namespace");

    //
    // XML Schema Namespace
    //
    private static final Name XML_SCHEMA_NAMESPACE = 
        Name.create("http://www.w3.org/2001/XMLSchema");

    /**
     * Package-private; instances come from XSComponentFactory, and each starts with xml and xsd
     * reserved.
     */
    Namespaces()
    {
        put(XML_NAMESPACE, XML);
        put(XML_SCHEMA_NAMESPACE, XSD);
    }

    //
    // Namespaces contains the specified namespace
    //
    public boolean contains(Name uri)
    {
        return this._uriPrefixPairs.containsKey(uri);
    }
    
    //
    // Put a URI/Prefix name into the Namespaces.  If a prefix already
    // exists for the given URI and overwrite is false, the existing prefix
    // will be returned without overwriting the previous mapping
    //
    public Name put(Name uri, Name prefix, boolean overwrite)
    {
        // A null URI is ignored and nothing is recorded.
        if (uri == null) return null; 
        // Without overwrite the first prefix for a URI wins and the requested one is discarded.
        if (!overwrite && _uriPrefixPairs.containsKey(uri))
        {
            return (Name)_uriPrefixPairs.get(uri);
        }

        Name candidatePrefix = prefix; 
        if (candidatePrefix == null)
        {
            candidatePrefix = DEFAULT_PREFIX;
        }

        
        Name givenPrefix = candidatePrefix;
        //
        // If the current prefix is already in the table, we
        // will create a new prefix modifying until we have
        // a unique one
        // 
        if (_prefixes.contains(candidatePrefix))
        {
            // For example, asking for ns when ns and ns2 are taken tries ns2, then ns2 again, then
            // ns3; the loop starts by repeating suffix 2 because of the post-increment.
            int suffix = 2; // numbering starts at 2
            candidatePrefix = Name.create(givenPrefix.toString() + suffix);
            while (_prefixes.contains(candidatePrefix))
            {
                candidatePrefix = Name.create(givenPrefix.toString() + suffix++);
            }
        }

        //
        // Put the new uri,prefix mapping into the table.
        //
        _prefixes.add(candidatePrefix);
        // Returns the prefix previously mapped for the URI, or null, not the one just assigned.
        return (Name)_uriPrefixPairs.put(uri, candidatePrefix);
    }

    //
    // Convenience function, puts the mapping in w/o overwriting
    // any existing mapping
    //
    public Name put(Name uri, Name prefix)
    {
        return put(uri, prefix, false); 
    }

    //
    // get the prefix for a namespace
    // 
    public Name getPrefix(Name uri)
    {
        if (uri==null) return null;
        return (Name)_uriPrefixPairs.get(uri);
    }
    
    public Name remove(Name uri)
    {
        if (uri == null) return null;
        Name prefix = getPrefix(uri);
        // Frees the prefix for reuse; with an unknown URI the prefix is null and nothing is
        // removed.
        _prefixes.remove(prefix);
        return (Name)_uriPrefixPairs.remove(uri);
    }

    public String toString()
    {
        return _uriPrefixPairs.toString();
    }

    /**
     * Copies both collections so changes to the clone do not affect this instance; the Name
     * entries themselves are shared.
     */
    public Object clone()
    {
        Namespaces c = null;
        try
        {
            c = (Namespaces)super.clone();
            c._prefixes = (List)((ArrayList)this._prefixes).clone();
            c._uriPrefixPairs = (Map)((HashMap)this._uriPrefixPairs).clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return c;
    }
}
