/*
 * Pairs each client connection and invocation message constant with its English text. Constants
 * are built by String.valueOf, so SVC_NOT_CON_TO_SERVER is "12", and each of the thirteen
 * constants appears in exactly one row of contents.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the client context when it connects to a server and invokes services. Keys are
 * the decimal text of their number.
 */
public class ServiceExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        // Facility number reported with these keys. It differs from the 5 of
        // AccessExceptionBundle, so the same key "11" names different messages in the two bundles.
        return 6;
    }

    public static final String SVC_NOT_IMPL              = String.valueOf(11);
    public static final String SVC_NOT_CON_TO_SERVER     = String.valueOf(12);
    public static final String SVC_ALREADY_CONED         = String.valueOf(13);
    public static final String SVC_INVALID_SVR_SETTING   = String.valueOf(14);
    public static final String SVC_TRANSPORT_ERROR       = String.valueOf(15);
    /**
     * {0} is the version text the server sent.
     */
    public static final String SVC_BAD_VERSION           = String.valueOf(16);
    public static final String SVC_SVR_NOT_PARTNER       = String.valueOf(17);
    public static final String SVC_FAILED_INVOKE         = String.valueOf(18);
    public static final String SVC_FAILED_CLUSTER_INVOKE = String.valueOf(19);
    public static final String SVC_SESSION_EXPIRED       = String.valueOf(20);
    public static final String SVC_CON_FIRST             = String.valueOf(21);
    public static final String SVC_INVALID_REQUEST       = String.valueOf(22);
    /**
     * Its text contains "Server unreachable", which the cluster failover looks for.
     */
    public static final String SVC_SVR_UNREACHABLE       = String.valueOf(23);

    /**
     * Each row is a key and its text, and a message is found only through its row. A constant
     * added without a row here has no text, and two rows with one key would leave only one of them
     * reachable.
     */
    static final Object[][] contents = {
        { SVC_NOT_IMPL, "This operation is not implemented" },
        { SVC_NOT_CON_TO_SERVER, "Not connected to a server" },
        { SVC_ALREADY_CONED, "Already connected to a server; disconnect first" },
        { SVC_INVALID_SVR_SETTING, "No server is given to connect to" },
        { SVC_TRANSPORT_ERROR, "Transport error: the server sent no reply" },
        { SVC_BAD_VERSION, "The server reported an invalid version: {0}" },
        { SVC_SVR_NOT_PARTNER, "This client may only connect to its partner server" },
        { SVC_FAILED_INVOKE, "The service invocation failed: no reply" },
        { SVC_FAILED_CLUSTER_INVOKE, "The service invocation failed on every server of the cluster" },
        { SVC_SESSION_EXPIRED, "The session has expired or the service does not exist" },
        { SVC_CON_FIRST, "Connect to a server first" },
        { SVC_INVALID_REQUEST, "The request matches no operation" },
        { SVC_SVR_UNREACHABLE, "Server unreachable" }
    };

    public Object[][] getContents()
    {
        // Hands back the shared static array itself, not a copy, so every caller sees the same
        // rows.
        return contents;
    }
}
