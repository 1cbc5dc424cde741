/*
 * Supplies the server component's error messages as a table of key/pattern pairs. Each key is a
 * four-digit number turned into a String, and each pattern may hold numbered {n} placeholders.
 * Callers choose a message through the public constants, whose values must match the first column
 * of contents. getContents exposes the table, and getProdComponent and getFacility return fixed
 * identifiers.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception bundle for M-Server component. Class name identifies component.
 */
public class ServerExceptionBundle extends B2BListResourceBundle {
    /**
     * Returns the same "S" as ServiceExceptionBundle, so this value alone does not tell the two
     * bundles apart; getFacility does (14 here, 26 there).
     */
    public String getProdComponent() { return "S"; }
    public int getFacility() { return 14; }

    /**
     * Hands back the shared static array itself, not a copy, so a caller that writes into a row
     * changes that message for every later lookup.
     */
    public Object[][] getContents() { return contents; }

    /**
     * Keys are decimal strings built at class load: String.valueOf(9101) gives "9101".
     * ServiceExceptionBundle reuses the same numbers for different messages, so a key is unique
     * only within one bundle. Because String.valueOf makes these non-constant expressions, they
     * are set during static initialization and are not inlined into callers.
     */
    static final public String USER_DOES_NOT_EXIST = String.valueOf(9101);
    static final public String NO_PKGNAME_SPECIFIED = String.valueOf(9102);
    static final public String NO_PKG_SPECIFIED = String.valueOf(9103);
    static final public String NO_LISTENER_SPECIFIED = String.valueOf(9104);
    static final public String NO_LISTENER_FACT_SPECIFIED = String.valueOf(9105);
    static final public String LISTENER_FACT_REGED = String.valueOf(9106);
    static final public String REG_FACT_WITH_INVALID_KEY = String.valueOf(9107);
    static final public String REG_LISTENER_WITH_INVALID_KEY = String.valueOf(9108);
    static final public String LISTENER_REGED_WITH_KEY = String.valueOf(9109);
    static final public String FAILED_UPDATE_LISTENER_CONFIG = String.valueOf(9110);
    static final public String COULD_NOT_UPDATE_CONFIG = String.valueOf(9111);
    static final public String SVC_UNABLE_BIND_XNLDATA = String.valueOf(9112);
    static final public String NO_VALID_ACTIVE_PKG = String.valueOf(9113);
    static final public String PKG_DIR_NOT_EXIST = String.valueOf(9114);
    static final public String PKG_NOT_EXIST = String.valueOf(9115);
    static final public String UNABLE_LOCATE_COMPILER = String.valueOf(9116);
    static final public String UNABLE_SAVE_FILE = String.valueOf(9117);
    static final public String CANNOT_GET_SESSION = String.valueOf(9118);
    static final public String SRV_NO_THREAD = String.valueOf(9119);
    /**
     * The pattern takes two arguments in the order max, then min; arguments 0 and 5 render as
     * "max=0, min=5".
     */
    static final public String THREADPOOLERR1 = String.valueOf(9120);
    static final public String REPO4_LOCAL_CFG_ERR = String.valueOf(9121);
    /**
     * The numbering skips 9122, so no row in this table matches the key "9122".
     */
    static final public String PKG_PARTIAL_LOAD_MISSING = String.valueOf(9123);
    /**
     * The pattern expects three arguments for {0}, {1} and {2}; under java.text.MessageFormat a
     * missing argument is left as the literal placeholder text.
     */
    static final public String PKG_PARTIAL_LOAD_ALREADY_LOADED = String.valueOf(9124);
    static final public String PRIMARY_LISTENER_PKG_WMROOT  = String.valueOf(9125);
    static final public String PRIMARY_LISTENER_ENABLED  = String.valueOf(9126);
    static final public String PRIMARY_LISTENER_PROTOCOL  = String.valueOf(9127);
    static final public String PRIMARY_LISTENER_TYPE  = String.valueOf(9128);
    static final public String PACKAGE_SIZE_LIMIT = String.valueOf(9129);
    static final public String RUN_GLOBAL_IP_SVC_ERROR = String.valueOf(9130);
    static final public String RUN_SVC_ERROR = String.valueOf(9131);
    static final public String SYSTEM_TASK_CREATE_ERROR = String.valueOf(9132);

    /**
     * Each row pairs one key constant with its pattern, and every constant above appears in
     * exactly one row, so a new key needs both a constant and a row. The array must stay below the
     * constants because it names them by simple name in a static initializer, and Java rejects
     * such a reference before the declaration.
     */
    static final Object[][] contents = { 
        // CMD: User management
         {USER_DOES_NOT_EXIST, "User does not exist: {0}"},
        // Listener package
         {NO_PKGNAME_SPECIFIED, "No package name specified"},
         {NO_PKG_SPECIFIED, "Package not provided"},
         {NO_LISTENER_SPECIFIED, "A listener must be provided"},
         {NO_LISTENER_FACT_SPECIFIED, "A listener factory must be provided"},
         {LISTENER_FACT_REGED, "A listener factory with {0} is already registered in the {1} package"},
         {REG_FACT_WITH_INVALID_KEY, "Attempted to register a factory with an invalid identifying key"},
         {REG_LISTENER_WITH_INVALID_KEY, "Attempted to register a listener with an invalid identifying key"},
         {LISTENER_REGED_WITH_KEY, "A listener is already registered with the key {0}.  The existing listener must be unregistered first"},
        // poller
         {FAILED_UPDATE_LISTENER_CONFIG, "Failed to update listener configuration information"},
        // server service replacement
         {COULD_NOT_UPDATE_CONFIG, "Unregistration failed, could not update the configuration"},
         {SVC_UNABLE_BIND_XNLDATA, "Service {0} unable to bind incoming XML data"},
         {NO_VALID_ACTIVE_PKG, "No Valid Active Packages"},
         {PKG_DIR_NOT_EXIST, "Package directory for {0} does not exist"},
         {PKG_NOT_EXIST, "Package {0} does not exist"},
         {UNABLE_LOCATE_COMPILER, "Unable to locate or start compiler"},
         {UNABLE_SAVE_FILE, "Unable to save file {0} for {1}"},
         {CANNOT_GET_SESSION, "ServerReferenceManager can't get session to access object cache"},
         {SRV_NO_THREAD, "Unable to allocate a new thread in the time specified"},
         {THREADPOOLERR1, "Can not set thread pool max to zero or less than min, max={0}, min={1}"},
         {REPO4_LOCAL_CFG_ERR, "Repository config file repository4.cnf not found."},
         {PKG_PARTIAL_LOAD_MISSING, "{0} package not reloaded; missing the following assets: {1}"},
         {PKG_PARTIAL_LOAD_ALREADY_LOADED, "{0} package not reloaded. {1} already registered in {2}"},
         {PRIMARY_LISTENER_PKG_WMROOT, "Primary port change failed. The primary port must be a port associated with the WmRoot package."},
         {PRIMARY_LISTENER_ENABLED, "Primary port change failed. The primary port must be an enabled port."},
         {PRIMARY_LISTENER_PROTOCOL, "Primary port change failed. The primary port must be an HTTP or HTTPS port."},
         {PRIMARY_LISTENER_TYPE, "Primary port change failed. The primary port must be a standard port."},
         {PACKAGE_SIZE_LIMIT, "Package size exceeds limit set by watt.server.package.maxSizeMB"},
         {RUN_GLOBAL_IP_SVC_ERROR, "Unable to execute the service {0}"},
         {RUN_SVC_ERROR, "Exception while executing the service {0} : {1}"},
         {SYSTEM_TASK_CREATE_ERROR, "Unable to create a system task for the service because of an invalid polling interval"}
       };
}
