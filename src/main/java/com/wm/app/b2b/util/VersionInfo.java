package com.wm.app.b2b.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Compares a Designer version with a Server version and builds text listing the features one side
 * has that the other lacks, or an incompatibility message.
 */
public class VersionInfo {

    private Hashtable devInfo = new Hashtable();
    private Hashtable serverInfo = new Hashtable();

    private int devVersion;
    private int serverVersion;

    /**
     * Shared lower bound for both loops in storeFeatureList; raising it leaves the lower version
     * entries out of both tables.
     */
    int startIndex = 0;

    static final ResourceBundle bundle = 
            ResourceBundle.
                getBundle("com.wm.app.b2b.util.resources.B2BClientResourceBundle");

    /**
     * Both titles end in a blank line. They serve as the message prefix and as the marker that
     * keeps the prefix from being added twice.
     */
    static final String DEV_TITLE = bundle.getString("OlderServer")+"\n\n";
    static final String SVR_TITLE = bundle.getString("NewerServer")+"\n\n";
    
    // Dynamically built list of functionality changes.
    static final String DEV_FEATURE_LIST[] = {
        "",
        "  - "+bundle.getString("CreateTransformers")+"\n"+
        "  - "+bundle.getString("StepIntoFlowoperations")+"\n"+
        "  - "+bundle.getString("TraceIntoFlowoperations")+"\n"+
        "  - "+bundle.getString("SetBreakpoints")+"\n"+
        "  - "+bundle.getString("DisableFlowoperations")+"\n"+
        "  - "+bundle.getString("ChangePasswords")+"\n"+
        "  - "+bundle.getString("CreateSchemas")+"\n"+
        "  - "+bundle.getString("ManagePackages")+"\n"+
        "  - "+bundle.getString("SaveandRestorePipelinevalues")+"\n"+
        "  - "+bundle.getString("SetService-specificAuditLevels")+"\n"+
        "  - "+bundle.getString("ViewtheCallStack")+"\n",
        "  - "+bundle.getString("ReferenceContentTypesinSchemas")+"\n",
        "  - "+bundle.getString("SaveLayoutofFlowDiagrams")+"\n",
        "",
        "",
        "", // 6
        "  - "+bundle.getString("Locking")+"\n"+
        "  - "+bundle.getString("webservices")+"\n"+
        "  - "+bundle.getString("wsdl")+"\n"+
        "  - "+bundle.getString("SchemaDetails")+"\n"+
        "  - "+bundle.getString("ViewPropertyConstraints")+"\n", // 7
        "",
        "",
        "", // 10
        "  - "+bundle.getString("ServiceRetry")+"\n"+
        "  - "+bundle.getString("AdapterServiceSignature")+"\n" // 11

    };


    // Dynamically built list of functionality changes.
    static final String SERVER_FEATURE_LIST[] = {
        "",
        "", 
        "  - "+bundle.getString("ReferenceContentTypesinSchemas")+"\n",
        "  - "+bundle.getString("UseFlowDiagramView")+"\n",
        "  - "+bundle.getString("ManageServiceandRecordDependencies")+"\n"+
        "  - "+bundle.getString("ReceiveNotificationofServerShutdown")+"\n"+
        "  - "+bundle.getString("DisableTransformersandMapConditions")+"\n"+
        "  - "+bundle.getString("SetBreakpointsonTransformers")+"\n"+
        "  - "+bundle.getString("ViewPipelineorRecordasHTML")+"\n"+
        "  - "+bundle.getString("ModifyPipelineDuringTraceorStep")+"\n"+
        "  - "+bundle.getString("SetEventsinEventManager")+"\n",
        "",
        "", // 6
        "  - "+bundle.getString("Locking")+"\n"+
        "  - "+bundle.getString("webservices")+"\n"+
        "  - "+bundle.getString("wsdl")+"\n"+
        "  - "+bundle.getString("MultipleServers")+"\n"+
        "  - "+bundle.getString("SchemaDetails")+"\n"+
        "  - "+bundle.getString("ViewPropertyConstraints")+"\n\n"+
        bundle.getString("LockWarning")+"\n", // 7
        "",
        "",
        "", // 10
        "  - "+bundle.getString("ServiceRetry")+"\n"+
        "  - "+bundle.getString("AdapterServiceSignature")+"\n" // 11
    };
    
    /**
     * A mapping between Designer versions and the set of Server versions
     * which the Designer can support.
     */
    static final HashMap serverVersionsDeveloperIsCompatibleWith = new HashMap();
    
    /**
     * A mapping between Server versions and the set of Designer versions
     * which the Server can support.
     */
    static final HashMap developerVersionsServerIsCompatibleWith = new HashMap();
    
    static {
        // Server->Designer Compatibility
        // Designer v10 interface with Server v10
        serverVersionsDeveloperIsCompatibleWith.put("10", new int[]{10});
        // Designer v11 interface with Server v10/v11
        serverVersionsDeveloperIsCompatibleWith.put("11", new int[]{10, 11});
        // Designer v12 interface with Server v12
        serverVersionsDeveloperIsCompatibleWith.put("12", new int[]{12});

        // Designer->Server Compatibility
        // Server v10 connection with Designer v10
        developerVersionsServerIsCompatibleWith.put("10", new int[]{10});
        // Server v11 connection with Designer v10/v11
        developerVersionsServerIsCompatibleWith.put("11", new int[]{10, 11});
        // Server v12 connection with Designer v12
        developerVersionsServerIsCompatibleWith.put("12", new int[]{12});
    }
    
    /**
     * The versions must be set before storeFeatureList, which reads them to bound its loops.
     */
    public VersionInfo(int devVersion, int serverVersion) {        
        setDevVersion(devVersion);
        setServerVersion(serverVersion);
        storeFeatureList();
    }
    
    /**
     * Retrieve the feature information.
     * 
     * @return The feature changes between the Designer and the Server Version.
     */
    public String getFeatureInfo() {
        String msg = "";
        int i = 0;
        // Scenario #1: Devl is ahead of the server.
        
        if (getDevVersion() > getServerVersion()) {
            // Equal versions fall through to the else branch. There the loop runs from dev+1 to
            // server, which is empty, so msg stays "" and no title is added.
            if (isCompatible(getDevVersion(), getServerVersion()))  {
                // Covers the versions newer than the server up to the Designer's own. For Designer
                // 11 and Server 10, only key "11" is read.
                for (i = getServerVersion()+1; i <= getDevVersion(); i++) {
                    // Keys are decimal strings of version numbers. A version beyond the feature
                    // list has no key, so get returns null.
                    Object featureInfo = getDevInfo().get(String.valueOf(i));
                    msg = msg + featureInfo != null ? (String)featureInfo : "";
                } // for            
                // An empty message means nothing to report, so it gets no title.
                if ((msg!=null)&&(msg.length()>0)) {
                    if (msg.indexOf(DEV_TITLE) < 0)
                    msg = DEV_TITLE + msg;
                }
            } else {
                // Incompatible versions get only the bundle message, with no title or feature
                // text.
                msg = getVersionsIncompatibleMsg();
            }
        // Scenario #2: server is ahead of the Devl.	    
        } else {
            if (isCompatible(getDevVersion(), getServerVersion())) {
                // For Designer 10 and Server 11, only key "11" of the server table is read.
                for (i = getDevVersion()+1; i <= getServerVersion(); i++) {
                    Object featureInfo = getServerInfo().get(String.valueOf(i));
                    msg = msg + featureInfo != null ? (String)featureInfo : "";
                } // for            
                if ((msg!=null)&&(msg.length()>0)) {
                   if (msg.indexOf(SVR_TITLE) < 0)
                    msg = SVR_TITLE + msg;
                }        
            } else {
                msg = getVersionsIncompatibleMsg();
            }
        }
        return msg;
    }
    
    /**
     * The version between the Designer and the Server Version is incompatible.
     *
     * @return A message indicating that the differences between the two versions
     * of the Designer and Server are incompatible.
     */
    public String getVersionsIncompatibleMsg() {
        return bundle.getString("BackwardsCompatiblityNotSupported");
    }
    
    
    /**
     * Test the version difference between two versions.
     * 
     * @return True if the Designer and Server versions are compatible;
     * False otherwise.
     */
    public boolean versionsCompatible() {
        return isCompatible(getDevVersion(), getServerVersion());
    }
    
    
    /**
     * Test function.
     *
     * @param version1 The Designer version.
     * @param version2 The Server version.
     * @return True if the two specified versions are compatible; false otherwise.
     */
    private boolean isCompatible(int version1, int version2) {
        boolean isCompatible = false;
        // Equal versions are always compatible. Otherwise only the higher version's map entry is
        // consulted. Designer 11 with Server 10 finds 10 in {10, 11} and returns true. Designer 12
        // with Server 11 finds only {12} and returns false. An unmapped higher version gives
        // false.
        if (version1 == version2) {
            // The vanilla case (versions are the same)-- Directly compatible
            isCompatible = true;
        } else if (version1 > version2) {
            // Compare the compatibility of version1 within version2.
            int[] compatibleServerVersions = getCompatibleServerVersions(version1);
            if (compatibleServerVersions != null) {
                for (int i=0; i<compatibleServerVersions.length; i++) {
                    int compatibleServerVersion = compatibleServerVersions[i];
                    if (compatibleServerVersion == version2) {
                        isCompatible = true;
                        break;
                    }
                }
            } else {
                // No compatibility mapping exists for this Designer version.
                isCompatible = false;
            }
        } else if (version2 > version1) {
            // Compare the compatibility of version2 within version1.
            int[] compatibleDevVersions = getCompatibleDevVersions(version2);
            if (compatibleDevVersions != null) {
                for (int i=0; i<compatibleDevVersions.length; i++) {
                    int compatibleDevVersion = compatibleDevVersions[i];
                    if (compatibleDevVersion == version1) {
                        isCompatible = true;
                        break;
                    }
                }
            } else {
                // No compatibility mapping exists for this Server version.
                isCompatible = false;
            }
        } 
        return isCompatible;
    }

    /**
     * Retrieve the set of compatible Developer Versions the Server can
     * support.
     *
     * @param serverVersion The Integer representation of the Server Version.
     * @return An array of compatible Designer version the Server is compatible
     * with.
     */
    private int[] getCompatibleDevVersions(int serverVersion) {
         // Looks up by Integer.toString, so keys must be plain decimal strings such as "11".
         // Returns null for an unmapped Server version.
         return (int[])developerVersionsServerIsCompatibleWith.get(Integer.toString(serverVersion));
    }
    
    
    /**
     * Retrieve the set of compatible Server Versions the Developer can
     * support.
     *
     * @param devVersion The Integer representation of the Designer Version.
     * @return An array of compatible Server version the Designer is compatible
     * with.
     */
    private int[] getCompatibleServerVersions(int devVersion) {
        // Returns null for an unmapped Designer version; isCompatible treats that as incompatible.
        return (int[])serverVersionsDeveloperIsCompatibleWith.get(Integer.toString(devVersion));
    }
    
    
    /**
     * Initialize the array containing the features changes between the
     * Server and the Designer.
     */
    private void storeFeatureList() {
        // Each table maps a version number to the text for that version, from startIndex up to the
        // version itself.
        int i, end;
        // Use the feature lists.
        end = getDevVersion() > DEV_FEATURE_LIST.length - 1 ?
                      DEV_FEATURE_LIST.length - 1 : getDevVersion();
        for (i = startIndex; i <= end; i++) {
            // Keys use String.valueOf(i) so they match the String.valueOf lookups in
            // getFeatureInfo.
            getDevInfo().put(String.valueOf(i), DEV_FEATURE_LIST[i]);
        }
        
        // Same clamping as the Designer table, against the server list's own length.
        end = getServerVersion() > SERVER_FEATURE_LIST.length - 1 ?
                      SERVER_FEATURE_LIST.length - 1 : getServerVersion();
        for (i = startIndex; i <= end; i++) {
            getServerInfo().put(String.valueOf(i), SERVER_FEATURE_LIST[i]);
        }
    }
    
    
    /////////////////////////////
    // GET/SET METHODS
    ////////////////////////////
    /**
     * Retrieve the Designer Feature Information.
     *
     * @return The Hashtable containing the Designer features between two 
     * different Designer versions.
     */
    private Hashtable getDevInfo() {
        return devInfo;
    }

    
    /**
     * Retrieve the Server Feature Information.
     *
     * @return The Hashtable containing the Server features between two
     * different Server versions.
     */
    private Hashtable getServerInfo() {
        return serverInfo;
    }

    
    /**
     * Retrieve the integer version of the Designer Version.
     *
     * @return The Designer version.
     */
    public int getDevVersion() {
        return devVersion;
    }

    
    /**
     * Set the Designer Version number.
     *
     * @param devVersion The new Designer Version number.
     */
    private void setDevVersion(int devVersion) {
        this.devVersion = devVersion;
    }

    
    /**
     * Retrieve the integer version of the Server Version.
     *
     * @return The Server version.
     */
    public int getServerVersion() {
        return serverVersion;
    }

    
    /**
     *Set the Server Version number.
     *
     * @param serverVersion The current Server Version number.
     */
    private void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }
    
}
