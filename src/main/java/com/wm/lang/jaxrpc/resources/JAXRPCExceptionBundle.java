/*
 * Supplies the message patterns that JAXRPCException's bundle constructors look up by key, with
 * the substitutions filled into {0} and {1} when the message is read. getContents hands the key
 * and pattern table to the B2BListResourceBundle base, and getFacility reports the facility number
 * of these messages.
 */
package com.wm.lang.jaxrpc.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the exceptions raised while registering, starting, stopping and finding JAX-RPC
 * handlers. {0} is the handler name, {1} its class or the cause.
 */
public class JAXRPCExceptionBundle extends B2BListResourceBundle
{
    /**
     * Keys are the decimal strings "1001" to "1006", so a lookup must pass the string form, not
     * the number.
     */
    public static final String JAX_HANDLER_ALREADY_REGISTERED = String.valueOf(1001);
    public static final String JAX_HANDLER_INIT_ERROR         = String.valueOf(1002);
    public static final String JAX_HANDLER_DESTROY_ERROR      = String.valueOf(1003);
    public static final String JAX_HANDLER_NOT_REGISTERED     = String.valueOf(1004);
    public static final String JAX_HANDLER_NOT_FOUND          = String.valueOf(1005);
    public static final String JAX_HANDLER_QNAME_NOT_FOUND    = String.valueOf(1006);

    public int getFacility()
    {
        return 136;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row pairs one key constant with its pattern; getContents returns this same array on
     * every call.
     */
    static final Object[][] contents = {
        { JAX_HANDLER_ALREADY_REGISTERED, "JAX-RPC handler {0} is already registered with class {1}" },
        { JAX_HANDLER_INIT_ERROR,         "JAX-RPC handler {0} could not be initialized: {1}" },
        { JAX_HANDLER_DESTROY_ERROR,      "JAX-RPC handler {0} could not be destroyed: {1}" },
        { JAX_HANDLER_NOT_REGISTERED,     "JAX-RPC handler {0} is not registered" },
        { JAX_HANDLER_NOT_FOUND,          "JAX-RPC handler {0} not found" },
        { JAX_HANDLER_QNAME_NOT_FOUND,    "Header QName {0} not found for JAX-RPC handler" },
    };
}
