package com.wm.lang.wsdl;

import java.util.Map;

import javax.wsdl.Definition;

/**
 * Helpers for WSDL definitions built with the javax.wsdl (WSDL4J) API.
 */
public class JavaxWSDLUtils {

    private JavaxWSDLUtils() {
    }

    /**
     * The prefix bound to namespaceURI in the definition. When none is bound, the suggested prefix
     * (or, if that is taken, the suggested prefix followed by the first free number) is bound to
     * the namespace in the definition and returned. A blank suggestion counts as "ns".
     */
    public static String getPrefixForNamespaceURI(Definition definition, String namespaceURI, String suggestedPrefix) {
        Map<?, ?> namespaces = definition.getNamespaces();
        for (Map.Entry<?, ?> e : namespaces.entrySet()) {
            Object prefix = e.getKey();
            // A namespace bound only as the default, with an empty prefix, is not returned, so the
            // result can always qualify a name.
            if (namespaceURI.equals(e.getValue()) && prefix != null && !prefix.toString().isEmpty()) {
                return prefix.toString();
            }
        }
        String base = suggestedPrefix == null || suggestedPrefix.trim().isEmpty() ? "ns" : suggestedPrefix.trim();
        String prefix = base;
        // For example, with ns and ns1 already bound, a blank suggestion gives ns2.
        for (int i = 1; definition.getNamespace(prefix) != null; i++) {
            prefix = base + i;
        }
        // The binding stays in the definition, so later calls for the same namespace find it.
        definition.addNamespace(prefix, namespaceURI);
        return prefix;
    }
}
