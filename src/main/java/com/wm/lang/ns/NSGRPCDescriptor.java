/*
 * Holds a namespace node that describes a gRPC descriptor: its type code, version, channel name,
 * enabled and modifiable flags, origin, import and generated file names, and an ordered list of
 * GRPCService objects tied to this descriptor. getAsData writes these fields after the base node
 * data, and setFromData reads them back under the same keys, so any new field needs matching
 * changes in both. getValues and setValues wrap that same pair in Values. Static helpers read host
 * deployment properties from Config. A flag read once at class load combines with a per-instance
 * flag to decide internal ACL checks.
 */
package com.wm.lang.ns;

import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.grpc.GRPCService;
import com.wm.util.Config;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

public class NSGRPCDescriptor extends NSNode implements Modifiable, HasOriginURI {

    public static final String WARNINGS_KEY = "warnings";
    public static final String TYPE_KEY = "GRPCDescriptor";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public static final String KEY_GRPC_TYPE = "grpcType";
    public static final String KEY_GRPC_ORIGIN_URI = "originURI";
    public static final String KEY_GRPC_MODIFIABLE = "modifiable";
    public static final String KEY_GRPC_VERSION = "version";

    public static final String KEY_GRPCS_CHANNEL_NAME = "channelName";
    public static final String KEY_GRPCS_ENABLED = "enabled";

    public static final String KEY_GRPC_SERVICELIST = "serviceList";

    public static final String KEY_GRPC_ORIGIN_FILES = "originFileNames";
    public static final String KEY_GRPC_PROVIDED_IMPORTS = "providedImportDirs";

    public static final String KEY_GRPC_JAVA_FILES = "generatedJavaFiles";
    public static final String KEY_GRPC_CLASS_FILES = "generatedClassFiles";

    private String[] _originFileNames;

    private String[] _providedImportDirs;

    private String[] _generatedJavaFiles;
    private String[] _generatedClassFiles;

    /**
     * Kept as a string to match its stored form; isModifiable treats null or "true" as modifiable,
     * and any other text as not modifiable.
     */
    private String _modifiable; // "true" or "false"
    
    public enum Version { INVALID, V_10_7 };

    public static final Version CURRENT_VERSION = Version.V_10_7; // CAVEAT: always update when a new version is developed

    public static final Version INVALID_VERSION = Version.INVALID; // used only for the case, when some XML file has invalid value of this
    /**
     * Defaults to the current version; setFromData replaces it only when the data carries a
     * version key.
     */
    private Version _version = CURRENT_VERSION;
    /**
     * Set only when a stored version name matches no enum constant, so the unparsed text can still
     * be reported.
     */
    private String _invalidVersion;
    private String _channelName;


    private boolean _enabled;
   
    /**
     * Expected to hold one of the GRPC_TYPE_* codes, but setFromData stores whatever int it reads
     * without checking it.
     */
    private int    _grpcType;
    public static final int GRPC_TYPE_UNKNOWN = 0;

    public static final int GRPC_TYPE_PROVIDER = 1;
    public static final int GRPC_TYPE_SERVICE_FIRST = 2;
    public static final int GRPC_TYPE_CONSUMER = 3;

    private Descriptors.FileDescriptor _fileDescriptor = null;

    /**
     * Keeps insertion order, and getAsData writes the services in that order.
     */
    private Vector<GRPCService> _services;

    /**
     * Builds a new descriptor as an enabled, modifiable provider with an empty service list; the
     * version comes from the field initializer.
     */
    protected NSGRPCDescriptor(Namespace ns,
            NSPackage pkg,
            NSName nsName,
            String channelName) {
        super(ns, pkg, nsName, TYPE);

        _modifiable = "true";

        _grpcType = GRPC_TYPE_PROVIDER;
        _channelName = channelName;
        _enabled = true;

        _services = new Vector<GRPCService>();
    }

    protected NSGRPCDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

    protected NSGRPCDescriptor(Namespace ns, Values values) {
        super(ns, values);
    }

    /**
     * Returns null for null input instead of building an empty node; the IData overload below
     * behaves the same way.
     */
    public static NSGRPCDescriptor create(Namespace namespace, Values values) {
        return values == null ? null : new NSGRPCDescriptor(namespace,values);
    }

    public static NSGRPCDescriptor create(Namespace namespace, IData anIData) {
        return anIData == null ? null : new NSGRPCDescriptor(namespace,anIData);
    }

    public static NSGRPCDescriptor create(Namespace namespace,
            NSPackage pkg,
            NSName nsName,
            String channelName) {
        return new NSGRPCDescriptor(namespace, pkg, nsName, channelName);
    }
    
    /**
     * Provides a simple string representation of the GRPCDescriptor.
     * @return the GRPCDescriptor node name
     */
    @Override
    public String   toString() {
      return   getNSName().toString();
    }
    
    /**
     * Both provider-style codes count, so types 1 and 2 give true, while consumer (3) and unknown
     * (0) give false.
     */
    public boolean  isProvider() {
        return  _grpcType == GRPC_TYPE_PROVIDER ||
                _grpcType == GRPC_TYPE_SERVICE_FIRST;
    }
   
    public  void setGRPCType(int grpcType) { _grpcType = grpcType; }
    public  String  getInvalidVersion() { return _invalidVersion; }
    public  void setVersion(Version version) { _version = version; }
    public  Version getVersion() { return _version; }
    public  String  getChannelName() { return _channelName; }
    public  boolean isEnabled() { return _enabled; }
    public  void setEnabled(boolean enable) { _enabled = enable; }
   
    
    
    
    public  void setOriginFileNames(String[]  files) {
        _originFileNames = files;
    }
    public  String[]  getOriginFileNames() { return _originFileNames; }
    public  void setProvidedImportDirs(String[] imports) {
        _providedImportDirs = imports;
    }
    public  String[]  getProvidedImportDirs() { return _providedImportDirs; }
    
    public void setJavaFiles(String[] javaFileNames) {
      _generatedJavaFiles = javaFileNames;
    }
    public String[] getJavaFiles() { return _generatedJavaFiles; }
    
    public void setClassFiles(String[] classFileNames) {
      _generatedClassFiles = classFileNames;
    }
    public String[] getClassFiles() { return _generatedClassFiles; }

    /**
     * The iterator runs over the live vector, so adding or removing through it changes this
     * descriptor's services directly.
     */
    public ListIterator<GRPCService> getServiceList() {
        return _services.listIterator();
    }

    /* @return true if successfully added */
    public boolean addService(GRPCService service) {
        Enumeration<GRPCService> serviceEnum = _services.elements();

        while (serviceEnum.hasMoreElements()) {
          GRPCService existingService = serviceEnum.nextElement();
		// Do not allow a second service with the same name.
          if(service.getServiceName().equals(existingService.getServiceName()))
            return false;
        }

        // The owner is set only after the name check passes, so a rejected service keeps its
        // previous descriptor.
        service.setDescriptor(this);
        return  _services.add(service);
    }

    public  GRPCService[] getServices() {
        // Returns a new array, so changing the array does not alter the stored list.
        return  _services.toArray(new GRPCService[0]);
    }

    // looks up a service by its service name; null if none matches
    public GRPCService getService(String serviceName) {
        GRPCService   service = null;
		
      	// A null name or a missing list gives null; otherwise the first service with an equal name
      	// is returned.
      	if (_services != null && serviceName != null) {
      		Enumeration<GRPCService> serviceList = _services.elements();		
      		while (serviceList.hasMoreElements()) {
      			GRPCService grpcsvc = serviceList.nextElement();
      			if (serviceName.equals(grpcsvc.getServiceName()))
      			{
                  service = grpcsvc;
      			  break;
      			}
      		}
      	}
		
      	return service;
    }

    public Values getValues() {
        IData data = getAsData();

        return Values.use(data);
    }

    public void setValues(Values values) {
        if  (values == null)
            return;

        IData   data = values.getIData();

        setFromData(data);
    }

    /**
     * Adds the GRPC-related content to the basic node data.
     */
    public IData getAsData() {

        // Starts from the base node's data and inserts the gRPC keys after it through a cursor.
        IData   retval = super.getAsData();

        IDataCursor ic = retval.getCursor();

        ic.insertAfter(KEY_GRPC_TYPE, _grpcType);
        // The enum name is written, for example "V_10_7", which Version.valueOf in setFromData
        // parses back to the same constant.
        ic.insertAfter(KEY_GRPC_VERSION, _version.toString());  /* uses string representation */

        IData[]   serviceList = null;
        if (_services != null) {
            // A null entry in the vector leaves a null slot in the array, and a null vector makes
            // the whole list entry null.
            serviceList = new IData[_services.size()];
            for (int i = 0; i < serviceList.length; i++) {
                GRPCService   grpcService = _services.get(i);
                if (grpcService != null)
                    serviceList[i] = grpcService.getIData(); 
            }
        }
      
        ic.insertAfter(KEY_GRPCS_ENABLED, _enabled);
        ic.insertAfter(KEY_GRPCS_CHANNEL_NAME, _channelName);

        ic.insertAfter(KEY_GRPC_SERVICELIST, serviceList);

        ic.insertAfter(KEY_GRPC_MODIFIABLE, _modifiable);

        // Null arrays are left out, so reading the data back keeps whatever values the target
        // already had for those keys.
        if  (_originFileNames != null)
            ic.insertAfter(KEY_GRPC_ORIGIN_FILES, _originFileNames);
        
        if  (_providedImportDirs != null)
            ic.insertAfter(KEY_GRPC_PROVIDED_IMPORTS, _providedImportDirs);
        
        if  (_generatedJavaFiles != null)
          ic.insertAfter(KEY_GRPC_JAVA_FILES, _generatedJavaFiles);
        
        if  (_generatedClassFiles != null)
          ic.insertAfter(KEY_GRPC_CLASS_FILES, _generatedClassFiles);

        // The cursor is released only after every key has been inserted.
        ic.destroy();

        return  retval;
    }
  
    public void setFromData(IData idata) {
        if  (idata == null)
            return;

        // Base fields are read first; after that, only keys present in the data overwrite fields,
        // and absent keys keep their earlier values.
        super.setFromData(idata);

        /* read GRPC-related parameters */
        IDataCursor ic = idata.getCursor();

        if (ic.first(KEY_GRPC_TYPE))
            _grpcType = IDataUtil.getInt(ic);

        if (ic.first(KEY_GRPC_VERSION)) {
            try {
                // For example, "V_10_7" maps to V_10_7, while "10.7" throws, so the version
                // becomes INVALID and _invalidVersion keeps "10.7".
                _version = Version.valueOf(IDataUtil.getString(ic));
            }
            catch (IllegalArgumentException ex) { // unrecognised version name; keep the raw value
                _version = INVALID_VERSION;
                _invalidVersion = IDataUtil.getString(ic);
            }
        }
        if (ic.first(KEY_GRPCS_CHANNEL_NAME))
            _channelName = IDataUtil.getString(ic);

        if (ic.first(KEY_GRPCS_ENABLED)) {
            _enabled = IDataUtil.getBoolean(ic);
        }

        // The service list may arrive as a Vector, ArrayList or IData[]. A missing key gives null,
        // which goes to the Vector overload and yields an empty list. Any other type leaves
        // _services unchanged.
        Object f = IDataUtil.get(ic, KEY_GRPC_SERVICELIST);
        if (f instanceof Vector || f == null) {
            Vector   v = (Vector)f;

            _services = createServices(v);
        } else if(f instanceof ArrayList){
          _services = createServices((ArrayList) f);
        }else if (f instanceof IData[]) {
            IData[]   v = (IData[])f;

            _services = createServices(v);
        }

       if (ic.first(KEY_GRPC_MODIFIABLE))
          _modifiable = IDataUtil.getNonEmptyString(ic, KEY_GRPC_MODIFIABLE);

       // The remaining arrays are replaced only when their keys are present, which mirrors how
       // getAsData leaves out null arrays.
       if (ic.first(KEY_GRPC_ORIGIN_FILES))
           _originFileNames = IDataUtil.getStringArray(ic);

       if (ic.first(KEY_GRPC_PROVIDED_IMPORTS))
            _providedImportDirs = IDataUtil.getStringArray(ic);
        
       if (ic.first(KEY_GRPC_JAVA_FILES))
         _generatedJavaFiles = IDataUtil.getStringArray(ic);
         
       if (ic.first(KEY_GRPC_CLASS_FILES))
           _generatedClassFiles = IDataUtil.getStringArray(ic);
       
        ic.destroy();
    }

    /**
     * Passes every element to GRPCService.create without filtering, unlike the list overloads,
     * which drop non-IData elements and null results.
     */
    private Vector<GRPCService> createServices(IData[] v) {

        if (v == null) {
            return  new Vector<GRPCService>();
        }
  
        Vector<GRPCService> nv = new Vector<GRPCService>(v.length);

        for (int i = 0; i < v.length; i++) {
            IData                         ele  = v[i];
            GRPCService   service = GRPCService.create(this, ele);
                            
            nv.add(service);
        }
        return nv;
    }
  
    /**
     * Elements that are not IData, and null results from create, are dropped, so the result can be
     * shorter than the input.
     */
    private Vector<GRPCService> createServices(Vector<?> v) {

        if (v == null) {
            return  new Vector<GRPCService>();
        }

        int vSize = v.size();
        Vector<GRPCService> nv = new Vector<GRPCService>(vSize);

        for (Object ele : v)
        {
            GRPCService service = null;
            if (ele instanceof IData)
            {
                service = GRPCService.create(this, (IData)ele);
            }
            if(service != null)
            {
                nv.add(service);
            }
        }
        return nv;
    }
        
    /**
     * Same rules as the Vector overload, applied to an ArrayList.
     */
    private Vector<GRPCService> createServices(ArrayList<?> v) {

        if (v == null) {
            return  new Vector<GRPCService>();
        }

        int vSize = v.size();
        Vector<GRPCService> nv = new Vector<GRPCService>(vSize);

        for (Object ele : v)
        {
            GRPCService service = null;
            if (ele instanceof IData)
            {
                service = GRPCService.create(this, (IData)ele);
            }
            if(service != null)
            {
                nv.add(service);
            }
        }
        return nv;
    }

    /**
     * Configuration keys for host deployment settings; the static helpers below read them.
     */
    private static final String DEP1 = "watt.server.host.protocol";
    private static final String DEP2 = "watt.server.host.port";
    private static final String DEP3 = "watt.server.host.virtualHost";
    private static final String DEP4 = "watt.server.host.prefix";



    /**
     *  Returns true if any of the host deployment properties is set, otherwise false.
     */
    static  public  boolean isCloudDeployment() {
      // Any one of the four properties being set, even to an empty value, makes this true.
      return Config.getProperty( DEP1 ) != null 	
           || Config.getProperty( DEP2 ) != null
           || Config.getProperty( DEP3 ) != null
           || Config.getProperty( DEP4 ) != null;
   
   }
    /**
     * 
     * @return protocol for cloud deployment. Default is "http".
     */
    static public String getCloudDeploymentProtocol() {
        String protocol = Config.getProperty( DEP1 );
        // A null or empty protocol falls back to "http".
        if( ValidationsUtil.isNullOREmpty( protocol ) ) {
            protocol = "http";
        }
        return protocol;
    }

    /**
     * 
     * @return port for cloud deployment. Default is "".
     */
    static public String getCloudDeploymentPort() {
       return Config.getProperty( "", DEP2 );
    }
    /**
     * 
     * @return HostName for cloud deployment. Default is localHost.
     */
    static public String getCloudDeploymentHostName() {
        // Falls back in order to the virtual host property, then watt.net.localhost, then the
        // resolved local host name, and finally "localhost" if resolution throws.
        String hostName = Config.getProperty( DEP3 );
        if( ValidationsUtil.isNullOREmpty( hostName ) ) {
            try {
            hostName = Config.getProperty( "watt.net.localhost" );
            if (ValidationsUtil.isNullOREmpty(hostName)) {
              hostName = com.wm.util.Config.getLocalHost().getHostName();
            }
            } catch (UnknownHostException e) {
                hostName = "localhost";
            }
        }
        return hostName;
    }
    /**
     * 
     * @return prefix for cloud deployment. Default is "".
     */
    static public String getCloudDeploymentPrefix() {
        return  Config.getProperty(  "", DEP4 );
    }

    
    
    
    //code for check Acls
    static final String WATT_CHECK_ACLS_INTERNALLY = "watt.server.checkAclsInternally";
   
   /**
    * Read once when the class is initialized, so later property changes do not affect it while the
    * class stays loaded.
    */
   static boolean check = Boolean.parseBoolean(Config.getProperty(WATT_CHECK_ACLS_INTERNALLY));
   boolean  gCheckAclsInternallyRequired = false;
   
    
    /**
     * True if either the global property or this instance's flag asks for internal ACL checks.
     */
    public boolean  checkAclsInternally() {
    	return check || gCheckAclsInternallyRequired;
    }
    
    public void  setCheckAclsInternally(boolean	flag) {
    	this.gCheckAclsInternallyRequired = flag;
    }
    
    public int getGRPCType() {
        return _grpcType;
    }

    /**
     * Renders the full stack trace of the throwable into a string through an in-memory writer.
     */
    private static String getStackTrace(Throwable aThrowable) {
      CharArrayWriter chars = new CharArrayWriter();
      PrintWriter writer = new PrintWriter(chars);
      aThrowable.printStackTrace(writer);
      return chars.toString();
    }
    
    public boolean isVersionSameOrAbove(Version checkVersion) {
        // Compares enum declaration order. INVALID is first, so an invalid version passes only
        // when checkVersion is INVALID, and V_10_7 checked against V_10_7 gives true.
        return (getVersion().ordinal() >= checkVersion.ordinal());
    }

    /**
     * <p>
     * Obtains symbolic version description from the stored version
     * </p>
     * @return the version text, or "?" if unknown
     */
    public String getCreatedOnVersion() {

        String retval;
        // Only V_10_7 has a label; INVALID and any other constant give "?".
        switch (_version) {
            case V_10_7:
                retval = "10.7";
                break;
            default:
            	retval = "?";
        }
        return retval;
    
    }

  @Override
  public String getOriginURI() {
    // The origin URI is the first origin file name; a null or empty array gives null.
    if (_originFileNames == null || _originFileNames.length == 0) return null;
    return _originFileNames[0];
  }

  @Override
  public void setOriginURI(String originURI) {
    // Replaces the whole array with a single element, which drops any other origin file names.
    _originFileNames = new String [] {originURI};
  }

  public boolean isModifiable() {
    return _modifiable == null || _modifiable.equals("true");
  }
  public void setModifiable(boolean modifiable) {
    // Stored as "true" or "false" so it matches the string form that getAsData writes and
    // isModifiable reads.
    _modifiable = Boolean.toString(modifiable);
  }
  /**
   * Not written by getAsData, so warnings are lost when the node goes through a data round trip.
   */
  private Values[] warnings;
  
  /**
   * Sets warning messages
   * @param warnings the warnings to keep
   */
  public void setWarnings(Values[] warnings) {
      this.warnings = warnings;
  }
  
  /**
   * Gets warning messages
   * @return the warnings, or null if none were set
   */
  public Values[] getWarnings() {
     return warnings;
  }
}
