package com.wm.lang.websvc;

/**
 * Web service endpoint aliases: the named transport and addressing settings that a web service
 * descriptor uses either as a provider (the endpoint it serves) or as a consumer (the endpoint it
 * calls). Holds the alias kinds and the helpers that read alias settings from the pipeline.
 */
public class WSEndpoint {

    /** Which side of a web service an alias describes. */
    public enum WSEndpointAliasType {
        PROVIDER,
        CONSUMER
    }

    private WSEndpoint() {
    }

    /** Pipeline text with "" meaning "not given": an empty or blank string gives null. */
    public static String getNullString(String s) {
        // A non-blank value is returned untrimmed: " a " stays " a ", while "  " gives null.
        return s == null || s.trim().isEmpty() ? null : s;
    }
}
