/*
 * Supplies the English texts of the client's version-compatibility messages as a standard
 * ListResourceBundle. There are three notices that head feature lists or refuse a Designer and
 * server pairing, a display name for each feature key, and a warning about elements locked on the
 * server. Callers look texts up by word keys, for example "Locking".
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

/**
 * Texts the client shows about Designer and server versions: the titles of the feature lists
 * VersionInfo builds when the two differ, the name of each feature, and the message for
 * versions that cannot work together. Keys are words, not numbers.
 */
public class B2BClientResourceBundle extends ListResourceBundle
{
    /**
     * ListResourceBundle reads these rows into its lookup table on the first lookup. A caller's
     * key must match a row exactly, including spellings such as
     * "BackwardsCompatiblityNotSupported" and "StepIntoFlowoperations". Otherwise getString throws
     * MissingResourceException instead of returning text.
     */
    static final Object[][] contents = {
        { "OlderServer", "The server is older than this Designer. These Designer features cannot be used with it:" },
        { "NewerServer", "The server is newer than this Designer. These server features cannot be used from this Designer:" },
        { "BackwardsCompatiblityNotSupported", "This Designer version and this server version cannot work together." },
        { "CreateTransformers", "Create transformers" },
        { "StepIntoFlowoperations", "Step into flow operations" },
        { "TraceIntoFlowoperations", "Trace into flow operations" },
        { "SetBreakpoints", "Set breakpoints" },
        { "DisableFlowoperations", "Disable flow operations" },
        { "ChangePasswords", "Change passwords" },
        { "CreateSchemas", "Create schemas" },
        { "ManagePackages", "Manage packages" },
        { "SaveandRestorePipelinevalues", "Save and restore pipeline values" },
        { "SetService-specificAuditLevels", "Set service-specific audit levels" },
        { "ViewtheCallStack", "View the call stack" },
        { "ReferenceContentTypesinSchemas", "Reference content types in schemas" },
        { "SaveLayoutofFlowDiagrams", "Save the layout of flow diagrams" },
        { "Locking", "Locking" },
        { "webservices", "Web services" },
        { "wsdl", "WSDL" },
        { "SchemaDetails", "Schema details" },
        { "ViewPropertyConstraints", "View property constraints" },
        { "ServiceRetry", "Service retry" },
        { "AdapterServiceSignature", "Adapter service signature" },
        { "UseFlowDiagramView", "Use the flow diagram view" },
        { "ManageServiceandRecordDependencies", "Manage service and record dependencies" },
        { "ReceiveNotificationofServerShutdown", "Receive notification of server shutdown" },
        { "DisableTransformersandMapConditions", "Disable transformers and map conditions" },
        { "SetBreakpointsonTransformers", "Set breakpoints on transformers" },
        { "ViewPipelineorRecordasHTML", "View the pipeline or a record as HTML" },
        { "ModifyPipelineDuringTraceorStep", "Modify the pipeline during trace or step" },
        { "SetEventsinEventManager", "Set events in the event manager" },
        { "MultipleServers", "Multiple servers" },
        { "LockWarning", "Elements locked on the server cannot be changed from this Designer." }
    };

    /**
     * ResourceBundle calls this to fill its table. The same static array is returned each time, so
     * the rows are shared by every instance of the bundle.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
