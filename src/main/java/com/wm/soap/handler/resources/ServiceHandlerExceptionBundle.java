/*
 * Maps the six service handler message codes to MessageFormat texts, reported under facility 135.
 */
package com.wm.soap.handler.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the exceptions raised while registering, starting, stopping and finding SOAP
 * service handlers.
 */
public class ServiceHandlerExceptionBundle extends B2BListResourceBundle
{
    /**
     * These codes repeat 1001 to 1006 from other bundles; only the facility tells the ids apart,
     * e.g. "[B2BC.0135.1001]" here against "[B2BC.0139.1001]" in the key store bundle.
     */
    public static final String SERVICE_HANDLER_ALREADY_REGISTERED = String.valueOf(1001);
    public static final String SERVICE_HANDLER_INIT_ERROR         = String.valueOf(1002);
    public static final String SERVICE_HANDLER_DESTROY_ERROR      = String.valueOf(1003);
    public static final String SERVICE_HANDLER_NOT_REGISTERED     = String.valueOf(1004);
    public static final String SERVICE_HANDLER_NOT_FOUND          = String.valueOf(1005);
    public static final String SERVICE_HANDLER_QNAME_NOT_FOUND    = String.valueOf(1006);

    public int getFacility()
    {
        return 135;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * In the first message {1} is the class already registered; the QName message takes only the
     * QName as {0}. The trailing comma in the initializer adds no row.
     */
    static final Object[][] contents = {
        { SERVICE_HANDLER_ALREADY_REGISTERED, "Service handler {0} is already registered with class {1}" },
        { SERVICE_HANDLER_INIT_ERROR,         "Service handler {0} could not be initialized: {1}" },
        { SERVICE_HANDLER_DESTROY_ERROR,      "Service handler {0} could not be destroyed: {1}" },
        { SERVICE_HANDLER_NOT_REGISTERED,     "Service handler {0} is not registered" },
        { SERVICE_HANDLER_NOT_FOUND,          "Service handler {0} not found" },
        { SERVICE_HANDLER_QNAME_NOT_FOUND,    "Header QName {0} not found for service handler" },
    };
}
