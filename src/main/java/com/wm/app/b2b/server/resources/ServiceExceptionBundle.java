/*
 * Supplies the service component's error messages as key/pattern pairs, keyed by decimal strings
 * from "9101" to "9114", with fixed component and facility identifiers. Callers choose a message
 * through the public constants, whose values must match the first column of contents.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception bundle for M-Service component. Class name identifies component.
 */
public class ServiceExceptionBundle extends B2BListResourceBundle {
    public String getProdComponent() { return "S"; }
    /**
     * Returns 26, against 14 in ServerExceptionBundle. Both bundles use keys from "9101" upward
     * for unrelated messages, so the bundle class and this facility are what separate
     * MISSING_INVOKE_ATTRS from USER_DOES_NOT_EXIST.
     */
    public int getFacility() { return 26; }

    /**
     * Returns the shared static array itself, so callers must not modify its rows.
     */
    public Object[][] getContents() { return contents; }

    static final public String MISSING_INVOKE_ATTRS = String.valueOf(9101);
    /**
     * Its pattern doubles the apostrophes around {0}. Under java.text.MessageFormat rules that
     * yields single quotes around the argument, whereas a lone apostrophe would quote out the
     * placeholder so that it prints literally.
     */
    static final public String SVC_NOT_OPERATIONAL = String.valueOf(9102);
    static final public String NO_PARAMETER = String.valueOf(9103);
    static final public String PARAMETER_NO_NAME = String.valueOf(9104);
    static final public String JDBCHELPER_UNKNOWN_RETURN_TYPE = String.valueOf(9105);
    static final public String SVC_ENTRY_NULL = String.valueOf(9106);
    static final public String SPEC_CANNOT_BE_INVOKED = String.valueOf(9107);
    static final public String TX_NONEXIST_TID = String.valueOf(9108);
    static final public String TX_EXPIRED_TRANS = String.valueOf(9109);
    static final public String TX_EXPIRED_ON_EXEC = String.valueOf(9110);
    static final public String TX_EXPIRED_AFTER_EXEC = String.valueOf(9111);
    static final public String SVC_EXCEEDED_REDELIVERY = String.valueOf(9112);
    static final public String SVC_HTTP_METHOD_NOT_ALLOWED = String.valueOf(9113);
    static final public String SVC_MAX_CONCURRENT_REQUESTS_REACHED = String.valueOf(9114);

    /**
     * Holds one row for each of the 14 key constants, and must stay below the constants it names
     * by simple name.
     */
    static final Object[][] contents = {
        // IService called with missing argument
        {MISSING_INVOKE_ATTRS, "Missing invoke attributes: {0}"},
        {SVC_NOT_OPERATIONAL, "Service ''{0}'' is not operational. To run this service, first recompile the Java source."},
        {NO_PARAMETER, "No parameter named {0}"},
        {PARAMETER_NO_NAME, "Parameter {0} has no name"},
        // poolmgr
        {JDBCHELPER_UNKNOWN_RETURN_TYPE, "Return type for arg {0} of procedure {1} has unknown return type.  Cannot continue with procedure invocation."},
        // pubable.FlowSvc
        {SVC_ENTRY_NULL, "Service Entry is NULL"},
        // Attempt to invoke a specification
        {SPEC_CANNOT_BE_INVOKED, "Service Specifications cannot be invoked"},
        {TX_NONEXIST_TID,  "Nonexistent transaction id"},
        {TX_EXPIRED_TRANS, "Expired transaction"},
        {TX_EXPIRED_ON_EXEC, "Expired during execution"},
        {TX_EXPIRED_AFTER_EXEC, "Expired after execution"},
        {SVC_EXCEEDED_REDELIVERY, "Service exceeded redelivery count"},
        {SVC_HTTP_METHOD_NOT_ALLOWED, "Method {0} is not allowed for service {1}"},
        {SVC_MAX_CONCURRENT_REQUESTS_REACHED, "Service unavailable.The number of concurrent requests for the service {0} has reached the maximum limit. Wait for some time, or contact your system administrator."}
     
    };
}
