/*
 * Keeps one process-wide registry of key stores and trust stores. Each store name maps to a config
 * file path, either in the shared keystore config directory or in a per-package directory, and the
 * helper loads, saves, reloads or deletes the store behind that file. Results come back as
 * KeyStore objects or IData documents. Store passwords and key alias passwords live in a
 * PasswordManager under handles built from the store kind, the store name and the alias. A
 * password given to loadKeyStore or loadTrustStore is parked under a temporary handle, which a
 * later _createStore call can promote to the permanent handle until cleanup discards it after
 * fifteen minutes. Create, edit and refresh calls that finish without an exception notify the
 * listeners registered for that store name.
 */
package com.wm.security.keystore;

import com.zallador.util.IDataMap;
import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreAccessorException;
import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.xml.DocHelper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.w3c.dom.Node;

public final class ISKeyStoreManager {

	/**
	 * File name of the default trust store, placed under the common config directory passed to
	 * createDefaultKeyStoreTrustStoreAliases.
	 */
	private static final String DEFAULT_TRUSTSTORE_FILE = "platform_truststore.jks";
	/**
	 * File name of the JVM trust store, looked up under java.home/lib/security when the default
	 * JVM trust store entry is created.
	 */
	private static final String DEFAULT_JVM_TRUSTSTORE_FILE = "cacerts";
	private static final String DEFAULT_JVM_TRUSTSTORE_PASSWORD = "changeit";
	/**
	 * File name of the default key store under the common config directory.
	 */
	private static final String DEFAULT_KEYSTORE_FILE = "keystore.jks";
	private static final String STORE_TYPE_JKS = "JKS";
	/**
	 * These three are fixed store names for the default entries, so they also become part of their
	 * password handles and config file names.
	 */
	private static final String DEFAULT_IS_TRUSTSTORE = "DEFAULT_IS_TRUSTSTORE";
	private static final String DEFAULT_IS_KEYSTORE = "DEFAULT_IS_KEYSTORE";
	private static final String DEFAULT_JVM_TRUSTSTORE = "DEFAULT_JVM_TRUSTSTORE";
	/**
	 * Goes between the store-kind prefix and the store name. For a key store named abc the
	 * temporary handle is "wm.security.keystore." + ".temp." + "abc", which gives
	 * "wm.security.keystore..temp.abc" with a doubled dot.
	 */
	private static final String TEMP_PASSWORD_INFIX = ".temp.";
	/**
	 * Loaded once when the class initializes. getString turns its keys into messages and falls
	 * back to the key itself when a lookup fails.
	 */
	private static final ResourceBundle KEYSTORE_BUNDLE = ResourceBundle.getBundle(ISKeyStoreBundle.class.getName()); 
	/**
	 * Config file names are the lower-cased store name plus "_ks" or "_ts" plus this suffix. A key
	 * store named MyStore uses "mystore_ks_config.xml".
	 */
	public static final String KEYSTORE_CONFIG_FILE_NAME_SUFFIX = "_config.xml";
	public static final String KEYSTORE_PART = "_ks";
	public static final String TRUSTSTORE_PART = "_ts";
	public static final String STRING_FALSE = "false";
	/**
	 * Key written into the caller's input document just before a warning exception is thrown. It
	 * marks that the helper returned a store object, even though the call then fails.
	 */
	public static final String CREATED_WITH_WARNING = "createdWithWarning";
	/**
	 * Set once in the constructor from the configured directory, the app directory or the server
	 * home directory, in that order of preference.
	 */
	private File keyStoreDir;
	/**
	 * Canonical form of keyStoreDir. It is the base for every shared config file name and stays
	 * null if canonicalization throws.
	 */
	private String keyStoreConfigDirName; 
	/**
	 * Read from a system property when the instance is created. When true, key store creation only
	 * saves the alias configuration and skips the load-and-verify checks, and directory errors are
	 * logged differently.
	 */
	private boolean isMigrating = Boolean.getBoolean("watt.security.keystore.migrate");
	/**
	 * Relative path that is resolved against watt.app.dir or watt.server.homeDir when no explicit
	 * config directory is set.
	 */
	private final static String KEYSTORE_CONFIG_DIR =
			"config" + File.separator + "security" + File.separator + "keystore";
	/**
	 * Created eagerly during class initialization, so the constructor's property lookups and
	 * directory creation run the first time the class is used.
	 */
	private static ISKeyStoreManager ksManager = new ISKeyStoreManager();
	/**
	 * Maps each temporary password handle to the millisecond time it was stored. It is static and
	 * synchronized so that _loadStore and the cleanup pass can share it across threads.
	 */
	private static Map<String, Long> tempPasswordHandleQueue = Collections.synchronizedMap(new HashMap<String, Long>());
    
	/**
	 * 15 * 60 * 1000 = 900000 milliseconds, which is how long a temporary password handle is kept
	 * before cleanup may remove it.
	 */
	private static final long TEMP_PASSWORDHANDLE_TIME_TO_LIVE = 15 * 60 * 1000;
	
	/**
	 * Server-side proxy used for the iLive flag and the tenant package name. It stays null until
	 * registered, and both callers catch the resulting exception and fall back to false or null.
	 */
	IKeystoreProxy keystoreServerProxy = null;

	/**
	 * Has the same effect as setKeystoreServerProxy. Registering again replaces the earlier proxy.
	 */
	public void registerKeystoreProxy(IKeystoreProxy proxy)
	{
		keystoreServerProxy = proxy;
	}
	
	public IKeystoreProxy getKeystoreServerProxy()
	{
		return keystoreServerProxy;
	}
	
	public void setKeystoreServerProxy(IKeystoreProxy proxy)
	{
		keystoreServerProxy = proxy;
	}
	
	private ISKeyStoreManager() {
		// The configDir property wins only when it is non-empty. Otherwise watt.app.dir is used,
		// and then watt.server.homeDir.
		String keyStoreConfigDir =  Config.getProperty("watt.security.keyStore.configDir");
		String debugMsg = "";
		if (keyStoreConfigDir != null && !keyStoreConfigDir.isEmpty()) 
		{
			debugMsg = "Initializing ISKeyStoreManager using watt.security.keyStore.configDir:"
							+ keyStoreConfigDir;			
			JournalLogger.logInfo(9999, 139, debugMsg);
			keyStoreDir = new File(keyStoreConfigDir);
		} 
		else 
		{
			
			String rootDir = Config.getProperty("watt.app.dir");
			if (rootDir != null) 
			{
				debugMsg = "Initializing ISKeyStoreManager using watt.app.dir:"
						+ rootDir + File.separator + KEYSTORE_CONFIG_DIR;
				JournalLogger.logInfo(9999, 139, debugMsg);
				keyStoreDir = new File(rootDir, KEYSTORE_CONFIG_DIR);
			} 
			else
			{
				// If watt.server.homeDir is also null, the two-argument File constructor treats
				// the path as relative to the working directory.
				rootDir = Config.getProperty("watt.server.homeDir");
				debugMsg = "Initializing ISKeyStoreManager using watt.server.homeDir:"
						+ rootDir + File.separator + KEYSTORE_CONFIG_DIR;
				JournalLogger.logInfo(9999, 139, debugMsg);
				keyStoreDir = new File(rootDir, KEYSTORE_CONFIG_DIR);
			}
		}

		// The field initializer at ksHelper's declaration runs before this constructor body, so
		// this assignment is the value that remains.
		ksHelper = ISKeyStoresHelper.getInstance();
		
		try {
			// If this throws, keyStoreConfigDirName stays null, and the failure is logged only in
			// migration mode.
			keyStoreConfigDirName = keyStoreDir.getCanonicalPath();
		} catch (IOException e) {
			if (isMigrating)
				JournalLogger.logError(53, 139);
		}
		
		// The directory is created when it is missing. A failed mkdirs is logged only outside
		// migration mode; construction carries on either way.
		if (!keyStoreDir.exists()) {
			boolean success = keyStoreDir.mkdirs();
			if (!success && !isMigrating)
				JournalLogger.logError(53, 139);
		}
		debugMsg = "ISKeyStoreManager initialized successfully.";
		JournalLogger.logInfo(9999, 139, debugMsg);
	}

	
	/**
	 * Set by loadAllStores once every shared config file has loaded. The listing methods check it
	 * to load shared stores at most once.
	 */
	public boolean isStoresLoaded = false;
	/**
	 * Packages whose keystore directory held at least one config file. The listing methods check
	 * it so that such a package is loaded at most once. It is a plain ArrayList, so concurrent
	 * callers are not coordinated.
	 */
	private List<String> loadedPkgStores = new ArrayList<String>();
	/**
	 * Load all configured key/trust stores into memory.
	 * 
	 * @throws ServerException if there's an error
	 */
	public void loadAllStores() throws ServerException {
		File[] allConfigFiles;
		// Precondition: keyStoreDir must exist as a directory, because listFiles returns null
		// otherwise. Names are lower-cased before the suffix test, so "Foo_KS_Config.xml" is
		// accepted.
		allConfigFiles = keyStoreDir.listFiles(
			new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name){
					return (name.toLowerCase().endsWith("_ks_config.xml") || name
							.toLowerCase().endsWith("_ts_config.xml"));
				}
			});
		// load all config files into keyStores
		for (File configFile : allConfigFiles) {
			ksHelper.load(configFile);
		}
		// Set only after every file has loaded. If a load throws, the flag stays false and the
		// next listing call tries the whole directory again.
		isStoresLoaded = true;
	}

	public void loadPackageStores(String packageName) throws ServerException {
		// A null package means the shared directory, which this method does not handle. A package
		// without a keystore directory is simply skipped.
		if (packageName == null)
			return ;
		File keystoreDir = getPkgKeystoreDir(packageName);
		if (!keystoreDir.exists())
			return ;
		// The same case-insensitive suffix filter as loadAllStores, applied to the package's own
		// directory.
		File[] allConfigFiles = keystoreDir.listFiles(
				new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name){
						return (name.toLowerCase().endsWith("_ks_config.xml") || name
								.toLowerCase().endsWith("_ts_config.xml"));
					}
				});
		// load all config files into keyStores
		for (File configFile : allConfigFiles) {
			ksHelper.load(configFile, packageName);
		}
		// An empty package directory is not recorded, so each listing call for that package scans
		// the directory again.
		if (allConfigFiles.length != 0)
			loadedPkgStores.add(packageName);
	}

	public void unLoadPackageStores(String packageName) throws ServerException {
		// Drops the package's stores from the helper and forgets that the package was loaded, so
		// the next listing call reloads it from disk.
		if (packageName != null) {
			ksHelper.unLoadPackageStores(packageName);
			if (loadedPkgStores.contains(packageName))
				loadedPkgStores.remove(packageName);
		}
		
	}
	private ISKeyStoresHelper ksHelper = null;

	private ISKeyStoresHelper getKeyStoreHelper()
	{
		return ksHelper;
	}
	
	/**
	 * Returns the eagerly created singleton. Despite its signature it does not throw.
	 */
	public static ISKeyStoreManager getInstance() throws ServerException {
		return ksManager;
	}

	/**
	 * Create a key store.
	 * Name of the store must be passed in the keyStoreName field.
	 * Password is passed in the keyStorePassword field when keyStorePasswordChanged is "true".
	 * The store type is passed in the keyStoreType field.
	 * 
	 * @param data input IData doc as defined above.
	 */
	public void createKeyStore(IData data) throws ServerException{
		// Same path as editKeyStore. Whether a store is new or existing depends only on what is
		// already on disk and in the helper.
		_createStore(data, true);
	}

	/**
	 * Create a trust store.
	 * Name of the store must be passed in the keyStoreName field.
	 * Password is passed in the keyStorePassword field when keyStorePasswordChanged is "true".
	 * The store type is passed in the keyStoreType field.
	 * 
	 * @param data input IData doc as defined above.
	 */
	public void createTrustStore(IData data) throws ServerException{
		_createStore(data, false);
	}

	private void _createStore(IData data, boolean isKeyStore) throws ServerException {

		// Reads every store setting from the input document. A missing keyStoreName makes the call
		// return quietly without creating anything.
		IDataCursor idc = data.getCursor();
        String ksName = null;
		if (idc.first("keyStoreName"))
			ksName = (String) idc.getValue();
		if(ksName == null)
			return;
		String packageName = null;
		// The tenant package is honored only in iLive mode; otherwise the store goes to the shared
		// directory and the shared password manager.
		if(isInIlive() && idc.first("iLiveTenantPackage"))
			packageName = (String) idc.getValue();
		String ksDescription = null;
		if (idc.first("keyStoreDescription"))
			ksDescription = (String) idc.getValue();
		String ksType = null;
		if (idc.first("keyStoreType"))
			ksType = (String) idc.getValue();
		String ksProvider = null;
		if (idc.first("keyStoreProvider"))
			ksProvider = (String) idc.getValue();
		String ksProviderClass = null;
		if (idc.first("keyStoreProviderClass"))
			ksProviderClass = (String) idc.getValue();
		// When only a provider name is given, the class name is taken from the first installed JCA
		// provider with exactly that name. It stays null if none matches.
		if(ksProvider != null && ksProviderClass == null ) {
			ksProviderClass = getJavaSecurityProvider(ksProvider);
		}
		
		// Is HSM key store or not?
		boolean isHsm = false;
		// Boolean.parseBoolean yields true only for "true" in any letter case. Any other value,
		// including null, means a non-HSM store.
		if(idc.first("isHsm"))
			isHsm = Boolean.parseBoolean((String) idc.getValue());
		
		String ksLocation = null;
		if (idc.first("keyStoreLocation")){
			ksLocation = (String)idc.getValue();
			ksLocation = ksLocation.trim();
		}
		
		// A missing flag defaults to "false". In that case no password is stored or validated, and
		// the existing permanent handle is used as is.
		String isKeyStorePasswdChanged = STRING_FALSE;
		if(idc.first("keyStorePasswordChanged"))
			isKeyStorePasswdChanged = (String)idc.getValue();
		
		// Default ACL for stores whose input carries no acl field.
		String acl = "Internal";
		
		if(idc.first("acl"))
			acl = (String)idc.getValue();
		
		String secondaryTS = null;
		if(idc.first("secondaryTS"))
			secondaryTS = (String)idc.getValue();
		
		String ksPassword = null;
		
		// A null package selects the shared password manager, and a tenant package selects its
		// own. Handles for the same store name in different packages therefore do not collide.
		PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
		
		// For key store abc the permanent handle is "wm.security.keystore.abc". The temporary
		// handle adds the ".temp." infix, the same handle that _loadStore writes.
		String keyStorePasswordHandle = isKeyStore ? "wm.security." + "keystore" + "."+ ksName : "wm.security." + "truststore" + "."+ ksName;
		String keyStorePasswordHandleTemp = isKeyStore ? "wm.security." + "keystore" + "." + TEMP_PASSWORD_INFIX + ksName : "wm.security." + "truststore" + "." + TEMP_PASSWORD_INFIX + ksName;		
		
		// With an explicit password, the file is first opened with that password and type. Only
		// after that check does the password overwrite the permanent handle, so a wrong password
		// leaves the old one in place.
		if (isKeyStorePasswdChanged.equalsIgnoreCase("true")) 
		{
			if(idc.first("keyStorePassword"))
				ksPassword = (String) idc.getValue();
			if (ksPassword != null) 
			{
				validateKeystoreType(ksLocation, ksName, ksType, ksPassword, isKeyStore);
				pm.storePassword(keyStorePasswordHandle, new WmSecureString(ksPassword));
			} 
			else 
			{
				// No explicit password means the password must have been parked earlier by
				// loadKeyStore or loadTrustStore. A missing temporary handle is reported as a
				// timed-out password handle.
				WmSecureString tempSecureString = pm.retrievePassword(keyStorePasswordHandleTemp);
				if(tempSecureString == null) {
					throw new ServerException(getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.PASSWORD_HANDLE_TIMED_OUT, new Object[] {}));					
				}
				validateKeystoreType(ksLocation, ksName, ksType, tempSecureString.toString(), isKeyStore);
				// Moves the parked password to the permanent handle, then removes it from both the
				// password manager and the queue so cleanup will not try to remove it again.
				pm.storePassword(keyStorePasswordHandle, tempSecureString);
				pm.removePassword(keyStorePasswordHandleTemp);
				tempPasswordHandleQueue.remove(keyStorePasswordHandleTemp);
			}
		}
		
		// Runs after the promotion above. Only other temporary handles older than fifteen minutes
		// are removed here, and they are removed through this call's password manager.
		cleanUpTempPasswordHandleQueue(pm);
		try {

			//Load an empty config node into securityConfig
			Node secConfigNode = DocHelper.parse("<webm_security_store_management></webm_security_store_management>".getBytes());
			SecurityConfigParams secConfig = XmlParamsConverter.configFromXml(secConfigNode);
			if (isKeyStore){
				_createKeyStore(data, ksName, ksDescription, ksType,
					ksProvider, ksLocation, acl, pm,
					keyStorePasswordHandle, secConfig, ksProviderClass, isHsm);
			} else {
				_createTrustStore(packageName, secondaryTS, ksName, ksDescription, ksType, ksProvider,
						ksLocation, acl, keyStorePasswordHandle, secConfig, ksProviderClass);
			}

			// Notify listeners about the changed truststore/keystore settings
			if(isKeyStore)
				notifyKeystoreListeners(ksName);
			else
				notifyTruststoreListeners(ksName);
		} catch (ServerException se) {
			throw se;
		} finally{
			// The cursor is released on every path, including validation failures and warning
			// exceptions.
			idc.destroy();
		}
	}
	
	public boolean isInIlive() {
		// Any exception, including the one from a null proxy before registration, makes this
		// return false, so callers fall back to the shared directory.
		try {
			return getKeystoreServerProxy().inILive();
		}
		catch (Exception e) {
			return false;
		}
	}
	
	private String getJavaSecurityProvider(String providerName) {
		// Provider names are compared case-sensitively, and the first match in the installed
		// provider order is used. For example, "SUN" returns the class name of the installed
		// provider named SUN.
		Provider[] providers = Security.getProviders();
		if(providers != null && providers.length > 0) {
			for(int i =0; i< providers.length; i++) {
				if(providers[i].getName().equals(providerName)) {
					return providers[i].getClass().getName();
				}
			}
		}
		return null;
	}	
	private static void validateKeystoreType(String filePath,
			String keystoreName, String keystoreType, String passwd, boolean isKeyStore) throws ServerException {
		// Any failure while opening the store is reported with the word keystore or truststore,
		// the store name and the cause's message. This covers an unknown type, a missing file and
		// a wrong password, which KeyStore.load reports as an IOException.
		try {
			KeyStore ks = KeyStore.getInstance(keystoreType);
			try (FileInputStream in = new FileInputStream(filePath)) {
				ks.load(in, passwd.toCharArray());
			}
		} catch (Exception e) {
			String type = isKeyStore ? "keystore" : "truststore";
			String[] args = { type, keystoreName, e.getMessage() };
			throw new ServerException(
					getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_LOAD_ERROR_1, args));
		}
	}
	
	private void _createTrustStore(String packageName, String secondaryTS, String ksName,
			String ksDescription, String ksType, String ksProvider,
			String ksLocation, String acl, String keyStorePasswordHandle, SecurityConfigParams secConfig, String ksProviderClass) throws ServerException {

		// Trust stores are saved with the HSM flag false, and the secondary trust store name is
		// passed through to the helper.
		TrustStoreConfig tsCfg = new TrustStoreConfig(ksName, ksLocation,
				ksType, keyStorePasswordHandle, ksDescription, ksProvider,
				null, null);

		//Add truststore config to securityConfig params
		secConfig.addTrustStoreConfig(ksName, tsCfg);

		// Creates the package keystore directory as a side effect when a package is given.
		String configFileName = getTrustStoreConfigFileName(packageName, ksName);
		/**
		 * tS should be initialized first before saving
		 */
		ISKeyStoreWrapper ks = ksHelper.loadAndSave(secConfig, configFileName, false, acl, ksProviderClass, packageName, secondaryTS);

		/**
		 * Check for status of the created ks
		 */
		if (ks != null) {
			// A store object with an error message means it was saved but could not be opened.
			// That becomes a "created with error" exception naming the store.
			if (ks.getErrorMessage() != null) {
				throw new ServerException(getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.TRUST_STORE_CREATED_2,
						new String[] { ksName, ks.getErrorMessage() }));
			}
		} else {
			throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.TRUST_STORE_SAVE_ERROR,
					new String[] { ksName }));
		}
	}

	private void _createKeyStore(IData data, String ksName, String ksDescription,
			String ksType, String ksProvider, String ksLocation, String acl,
			PasswordManager pm, String keyStorePasswordHandle,
			SecurityConfigParams secConfig, String ksProviderClass, boolean isHsm) throws ServerException {
		// Alias handles are added to this config from the input before it is handed to secConfig
		// and saved.
		KeyStoreConfig ksCfg = new KeyStoreConfig(ksName, ksLocation, ksType,
				keyStorePasswordHandle, ksDescription, ksProvider, null, null);

		IDataCursor idc = data.getCursor();
		
		// The shared directory is the default. In iLive mode with a tenant package, the package
		// directory is used instead and created if missing.
		String ksFileName = ksName.toLowerCase() + "_ks_config.xml";
		String configFileName = storeConfigFileName(keyStoreConfigDirName, ksFileName);
		// Read directly from the input document; it only takes effect when isInIlive is true.
		String packageName = IDataUtil.getString(idc, "iLiveTenantPackage");
		if (packageName != null && isInIlive()) {
			try {
				configFileName = getPackageStoreFileName(packageName, ksFileName);
			} catch (IOException e) {
				throw new ServerException(e);
			}
		}
		/**
		 * When keyStore is created using the ISKeyStoreManager, make sure the keystore configured key alias + passwords
		 * are actually present in the keyStore
		 * 
		 * For old keystore, configuration is looked up in keyStores Map
		 * For new keystore creation, existing keyStore config for newly created keystore is looked up
		 * first call of oldKs lookup should return null
		 * 
		 */
		ISKeyStoreWrapper oldKs = ksHelper.getKeyStoreWrapper(configFileName, packageName);
		// Captured before saving so that aliases configured earlier can be compared with the key
		// entries of the newly loaded file.
		String[] oldConfiguredKeyAliases = null;
		if (oldKs != null) {
			oldConfiguredKeyAliases = ((KeyStoreConfig)oldKs.getConfig()).getKeyAliasNames();
		}

		addKeyAliasesToKeyStoreConfig(data, ksCfg);

		secConfig.addKeyStoreConfig(ksName, ksCfg);

		/*
		 * Save keyStore Config to configFile
		 * Only validation tasks are, check if key alias 
		 * and its passwords are valid
		 */
		ISKeyStoreWrapper ks = null;
		if (isMigrating) {			
			try {
				// Migration path: only the alias configuration is written, with no load of the
				// store file and no warning checks.
				ksHelper.saveKeystoreAlias(secConfig, configFileName, isHsm, ksProviderClass);
			} catch (Exception e) {
				throw new ServerException(e);
			}

		} else {			
			// Verification runs in a fixed order: no result, then a load error, then no configured
			// aliases, then stale old aliases, then extra key entries. The first condition that
			// holds throws, and every warning case first marks createdWithWarning in the caller's
			// document.
			ks = ksHelper.loadAndSave(secConfig, configFileName, isHsm, acl, ksProviderClass, packageName, null);
			if (ks == null) {
				throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_SAVE_ERROR,
						new String[] { ksName }));
			}
			else if (ks.getErrorMessage() != null) {
				IDataUtil.put(idc, CREATED_WITH_WARNING, true);
				throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_CREATED_2,
						new String[] { ksName, ks.getErrorMessage() }));
			}
			else if(ksCfg != null) {
				String[] configuredKeyAliases = ksCfg.getKeyAliasNames();
				String[] allAliases = ks.getAliases();
				KeyStore jks = ks.getKeyStore();

				List<String> allKeyAliases = new LinkedList<String>();

				// A KeyStoreException ends the scan, and the checks below use whatever key entries
				// were collected before it.
				try {
					for (int i=0; i<allAliases.length; i++) {
						if(jks.isKeyEntry(allAliases[i])) {
							allKeyAliases.add(allAliases[i]);
						} 
					} 
				} catch (KeyStoreException se) {

				}

				// A key store saved with no configured alias is reported as created with a
				// warning.
				if (configuredKeyAliases.length <= 0) {
					// Throw an exception to indicate this key store does not 
					// have an alias configured
					IDataUtil.put(idc, CREATED_WITH_WARNING, true);
					throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_CREATED_1,
							new String[] { ksName }));
				}

				String[] allKeyAliasesAsArray = allKeyAliases.toArray(new String[0]);

				/**
				 * Previously configured key aliases that are no longer key entries
				 * in the keystore are stale; remove their password handles from passwordManager
				 */
				List<String> staleKeyAliases = new LinkedList<String>();
				// Example: the key entries are [a, b, c] and the old configuration listed [a, d].
				// Then d is stale, its handle "wm.security.keystore.<name>.d" is removed, and the
				// warning lists [d]. The extra-entry check is never reached.
				if(oldConfiguredKeyAliases!=null) {
					for (int i=0; i<oldConfiguredKeyAliases.length; i++) {
						if(!isAliasExists(oldConfiguredKeyAliases[i],allKeyAliasesAsArray)) {
							staleKeyAliases.add(oldConfiguredKeyAliases[i]);
							//Also  remove the alias password handle from the password manager
							String aliasPasswordHandle = keyStorePasswordHandle + "." + oldConfiguredKeyAliases[i];
							pm.removePassword(aliasPasswordHandle);
						}
					}
				}
				if(!staleKeyAliases.isEmpty()){
					IDataUtil.put(idc, CREATED_WITH_WARNING, true);
					throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_CREATED_4,
							new String[] { ksName, Arrays.toString(staleKeyAliases.toArray(new String[0])) }));
				}

				// The check compares counts only. With key entries [a, b, c] and configured [a], 1
				// < 3 holds, and the warning lists [b, c] as key entries without a configured
				// alias.
				if(configuredKeyAliases.length<allKeyAliases.size()) {
					/**
					 * If Non-certificate PrivateKey entry's in the KeyStore are not in 
					 * configuredKeyAlias list
					 */
					String[] nonConfiguredKeyAliases = removeExistingConfiguredAliases(allKeyAliases, configuredKeyAliases);
					IDataUtil.put(idc, CREATED_WITH_WARNING, true);
					throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_CREATED_3,
							new String[] { ksName, Arrays.toString(nonConfiguredKeyAliases) }));
				}
			}
		}


	}
	private String getPackageStoreFileName(String packageName,
			String ksFileName) throws IOException {
		// Returns the canonical path of the config file inside the package directory, creating
		// that directory first if needed.
		File packageKeyStoreDir = getAndCreatePackageKeystoreDir(packageName); 
		return new File(packageKeyStoreDir, ksFileName)
				.getCanonicalPath();
	}
	
	private File getAndCreatePackageKeystoreDir(String packageName) {
		File packageKeyStoreDir = getPkgKeystoreDir(packageName);
		if (!packageKeyStoreDir.exists())
			packageKeyStoreDir.mkdirs();
		return packageKeyStoreDir;
	}
	
	private File getPkgKeystoreDir(String packageName) {
		// The package keystore directory is resolved against watt.app.dir, or against
		// watt.server.homeDir when that is null. Unlike the constructor, it ignores
		// watt.security.keyStore.configDir and does not create the directory.
		String pkgConfigDir = "packages" + File.separator + packageName
				+ File.separator + "config" + File.separator + "keystore";
		String rootDir =  Config.getProperty("watt.app.dir");
		File packageKeyStoreDir = null;
		if (rootDir != null) {
			packageKeyStoreDir = new File(rootDir, pkgConfigDir);
		} else {
			rootDir = Config.getProperty("watt.server.homeDir");
			packageKeyStoreDir = new File(rootDir, pkgConfigDir);
		}
		return packageKeyStoreDir;
	}
	
	public String[] listTrustStoreNames(String packageName) throws ServerException {
		// A null package is never recorded, so for shared stores this calls loadPackageStores,
		// which returns at once. Shared stores then come only from what the helper already holds.
		if (!loadedPkgStores.contains(packageName))
			loadPackageStores(packageName);
		String[] allTrustStores = getKeyStoreHelper().listTrustStoreNames(packageName);
		List<String> tempTrustStores = new LinkedList<String>();
		
		for (String tsName : allTrustStores){
			
			String configFileName = getTrustStoreConfigFileName(packageName,tsName);
			
			ISKeyStoreWrapper ts = ksHelper.getTrustStoreWrapper(configFileName, packageName);
			
			// Stores the helper does not hold, and stores whose last load reported an error, are
			// left out of the names returned.
			if(ts == null || ts.getErrorMessage()!= null) {
				continue;
			}
			else {
				tempTrustStores.add(tsName);
			}
		}
		return tempTrustStores.toArray(new String[0]);
	}
	
	public String getTrustStoreConfigFileName(String packageName, String tsName) {
		// The package directory is created when it is missing. If its canonical path cannot be
		// found, the shared directory is used instead.
		String base = keyStoreConfigDirName;
		if (packageName != null) {
			try {
				base = getAndCreatePackageKeystoreDir(packageName).getCanonicalPath();
			} catch (IOException e) {
			}
		}
		return storeConfigFileName(base, tsName.toLowerCase() + "_ts_config.xml");
	}

	private static String storeConfigFileName(String base, String fileName) {
		// Rejects any name that carries a directory part. "a/b_ts_config.xml" has the file name
		// "b_ts_config.xml", which differs, so an unchecked IllegalArgumentException is thrown
		// instead of a ServerException.
		if (!new File(fileName).getName().equals(fileName))
			throw new IllegalArgumentException("Invalid store name: " + fileName);
		return base + File.separator + fileName;
	}
	
	public String[] listTrustStoreNames() throws ServerException{
	  return listTrustStoreNames(getTenantPackageName());
	}
	
	public String getTenantPackageName() {
		// A null result, whether there is no proxy or the proxy throws, sends every one-argument
		// overload to the shared directory.
		String tenantPkgName = null;
		try {
			tenantPkgName = keystoreServerProxy.getTenantPackageName();
		} catch (Exception e) {
			tenantPkgName = null;
		}
		return tenantPkgName;
	}
	
	private List<ISKeyStoreWrapper> listTrustStores(String packageName) throws ServerException
	{
		// For the shared scope, all shared config files are loaded once before listing. A copy of
		// the helper's collection is returned, so callers can iterate without touching it.
		if (packageName == null)
		{
			if(!isStoresLoaded)
				loadAllStores();
			
			return new ArrayList<ISKeyStoreWrapper>(ksHelper.listTrustStores());
		}
		else
		{
			if (!loadedPkgStores.contains(packageName))
				loadPackageStores(packageName);
			return new ArrayList<ISKeyStoreWrapper>(ksHelper.listTrustStores(packageName));
		}
	}

	public List<ISKeyStoreWrapper> listKeyStores(String packageName) throws ServerException
	{
		if (packageName == null) 
		{
			if(!isStoresLoaded)
				loadAllStores();
			
			return new ArrayList<ISKeyStoreWrapper>(ksHelper.listKeyStores());
		}
		else
		{
			if (!loadedPkgStores.contains(packageName))
				loadPackageStores(packageName);
			return new ArrayList<ISKeyStoreWrapper>(ksHelper.listKeyStores(packageName));
		}
	}

	/**
	 * Get the KeyStore from the store specified by the key store name
	 */
	public KeyStore getKeyStore(String ksName) throws ServerException {
	  // The tenant package comes first here. The two-argument getTrustStore overload takes its
	  // arguments in the opposite order.
	  return getKeyStore(getTenantPackageName(), ksName);
	}
	
	/**
	 * Get the KeyStore from the store specified by the key store name
	 */
	public KeyStore getKeyStore(String packageName, String ksName) throws ServerException {
		// A name that is null, empty or only blanks is rejected as an invalid key store before any
		// file name is built.
		if (ksName != null && !ksName.trim().equals("")) {
			String configFileName = getKeyStoreConfigFileName(packageName,
					ksName);
			File configFile = new File(configFileName);
			// Check Map of listed keystores first
			ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);

			/**
			 * If ks is null, then get it from the file
			 * This may be the first time its being loaded
			 */
			if (ks == null && configFile.exists()) {
				// The file is read only when the helper holds no wrapper for this path. An already
				// cached wrapper is returned even if the file has changed since.
				ks = ksHelper.load(configFile, packageName);
			}
			if (ks != null) {
				// A wrapper with an error message is reported as "not found" with that message,
				// while a missing wrapper gets the plain "not found".
				if (ks.getErrorMessage() == null)
					return ks.getKeyStore();
				else
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1, null,
							new String[] { ksName, ks.getErrorMessage() });
			} else
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
						new Object[] { ksName });
		} else
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.INVALID_KEY_STORE, null,
					new Object[] { ksName });
	}
	
	/**
	 * Get the key store specified by the key store name as IData
	 */
	public IData getKeyStoreAsIData(String ksName) throws ServerException {
		return getKeyStoreAsIData(getTenantPackageName(), ksName);
	}
	
	
	/**
	 * Get the key store specified by the key store name as IData
	 */
	public IData getKeyStoreAsIData(String packageName, String ksName) throws ServerException {
		// Unlike getKeyStore, a wrapper that failed to load still yields a document, with isLoaded
		// false and its error message.
		if (ksName != null && !ksName.trim().equals("")) {
			String configFileName = getKeyStoreConfigFileName(packageName,
					ksName);
			File configFile = new File(configFileName);
			ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);

			if (ks == null && configFile.exists()) {
				ks = ksHelper.load(configFile, packageName);
			}

			if (ks != null)
				return getStoreAsIData( ks, true, false);
			else
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
						new Object[] { ksName });
		} else
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.INVALID_KEY_STORE, null,
					new Object[] { ksName });
	}
	
	public KeyStore getTrustStore(String tsName) throws ServerException{
	  // The store name comes first and the package second, the reverse of the getKeyStore
	  // overloads.
	  return getTrustStore(tsName, getTenantPackageName());
	}

	public KeyStore getTrustStore(String tsName, String packageName)
			throws ServerException {
		// Follows the same cache-then-file lookup as getTrustStore, with trust store message keys.
		if (tsName != null && !tsName.trim().equals("")) {
			String configFileName = getTrustStoreConfigFileName(packageName,
					tsName);
			File configFile = new File(configFileName);
			// Check Map of loaded truststores first
			ISKeyStoreWrapper ts = ksHelper.getTrustStoreWrapper(configFileName,
					packageName);			

			if (ts == null && configFile.exists()) {
				ts = ksHelper.load(configFile, packageName);
			}

			if (ts != null){
				if (ts.getErrorMessage() == null)
					return ts.getKeyStore();
				else
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1, null,
							new String[] { tsName, ts.getErrorMessage() });
			}
			else
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
						new Object[] { tsName });
		} else
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.INVALID_TRUST_STORE, null,
					new Object[] { tsName });
	}

	/**
	 * Get the trust store specified by the trust store name as IData
	 */
	public IData getTrustStoreAsIData(String tsName) throws ServerException{
	  return getTrustStoreAsIData(getTenantPackageName(), tsName);
	}

	/**
	 * Get the trust store specified by the trust store name as IData
	 */
	public IData getTrustStoreAsIData(String packageName, String tsName) throws ServerException{
		if (tsName != null && !tsName.trim().equals("")) {
			String configFileName = getTrustStoreConfigFileName(packageName,
					tsName);
			File configFile = new File(configFileName);
			ISKeyStoreWrapper ts = ksHelper.getTrustStoreWrapper(configFileName,
					packageName);

			// A trust store that is found but failed to load is returned as a document with
			// isLoaded false rather than as an exception.
			if (ts == null && configFile.exists()) {
				ts = ksHelper.load(configFile, packageName);
			}

			if (ts != null)
				return getStoreAsIData(ts, false, false);
			else
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
						new Object[] { tsName });
		} else
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.INVALID_TRUST_STORE, null,
					new Object[] { tsName });
	}

	public Certificate getCertifcate(String trustStoreAlias, String certAlias) throws ServerException {
		return getCertifcate(trustStoreAlias, certAlias, getTenantPackageName());
	}	
	
	/**
	 * Get certificate with the certAlias in the truststore 
	 * @param trustStoreAlias truststore alias to look for the certificate
	 * @param certAlias certificate alias 
	 * @return X509 Certificate, null if does not exist
	 * @throws ServerException if the trust store does not exist or there is an error
	 */
	public Certificate getCertifcate(String trustStoreAlias, String certAlias, String packageName) throws ServerException {
		// The name is resolved to a trust store config file. KeyStore.getCertificate returns null
		// for an unknown alias, so a missing certificate returns null instead of throwing.
		String configFileName = getTrustStoreConfigFileName(packageName, trustStoreAlias);
		File configFile = new File(configFileName);
		// Check Map of loaded keystores first
		ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);

		if (ks == null && configFile.exists()) {
			ks = ksHelper.load(configFile,packageName);
		}
		
		if (ks != null){
			if (ks.getErrorMessage() == null) {
				// Any Throwable while reading the entry is reported as a certificate retrieval
				// error that names the alias, the store and the cause's message.
				try {
					return (ks.getKeyStore()).getCertificate(certAlias);
				} catch (Throwable t) {
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.CERT_RETRIEVAL_ERROR, null,
							new Object[] { certAlias, trustStoreAlias,
							t.getMessage() });
				}
			}
			else {
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1, null,
						new String[] { trustStoreAlias, ks.getErrorMessage() });				
			}
		}
		else {
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null, new String[] {
					trustStoreAlias });
		}
	}	
	
	public Certificate[] getTrustedCertifcates(String trustStoreName) throws ServerException{
		return getTrustedCertifcates(trustStoreName, getTenantPackageName());
	}
	
	public Certificate[] getTrustedCertifcates(String trustStoreName, String packageName) throws ServerException{
		// One certificate is collected per alias, in the order the KeyStore enumerates them. For a
		// key entry, KeyStore.getCertificate gives the first certificate of its chain.
		List<Certificate> certs = new ArrayList<Certificate>();

		String configFileName = getTrustStoreConfigFileName(packageName, trustStoreName);
		File configFile = new File(configFileName);
		// Check Map of loaded truststores first
		ISKeyStoreWrapper ksw = ksHelper.getTrustStoreWrapper(configFileName, packageName);

		if (ksw == null && configFile.exists()) {
			ksw = ksHelper.load(configFile,packageName);
		}
		if (ksw != null){
			if (ksw.getErrorMessage() == null) {
				KeyStore ks = ksw.getKeyStore();
				try {
					for(Enumeration<String> entries = ks.aliases(); entries.hasMoreElements();)
						certs.add(ks.getCertificate(entries.nextElement()));
				} catch (KeyStoreException kse) {
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.CERTS_RETRIEVAL_ERROR, null,
							new Object[]{trustStoreName, kse.getMessage()});
				}
				return certs.toArray(new Certificate[0]);
			}
			else 
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1, null,
						new String[] { trustStoreName, ksw.getErrorMessage() });
		}
		else {
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
					new String[] { trustStoreName });
			}
	}

	public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreName,
			String keyAlias) throws ServerException {
		return getPrivateKeyEntry(getTenantPackageName(), keyStoreName, keyAlias);
	}
	
	/**
	 * Get the private key entry with the keyAlias in the keystore 
	 * @param keyStoreName keyStore alias to look for the key
	 * @param keyAlias private key alias 
	 * @return PrivateKeyEntry with the private key and its certificate chain
	 * @throws ServerException if the key store does not exist or there is an error
	 */
	public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String packageName, String keyStoreName, String keyAlias) throws ServerException {
		// The alias password is read through the wrapper and used as the entry's protection
		// parameter.
		String configFileName = getKeyStoreConfigFileName(packageName, keyStoreName);
		File configFile = new File(configFileName);
		// Check Map of loaded keystores first
		ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);

		if (ks == null && configFile.exists()) {
			ks = ksHelper.load(configFile, packageName);
		}
		if (ks != null){
			if (ks.getErrorMessage() == null) {
				WmSecureString paswd = ks.lookupAliasPassword(keyAlias);			
				// A wrong password, a null password, or an alias that is not a private key entry
				// fails inside this block, since the cast fails too. Each is reported as a private
				// key retrieval error with the cause's message.
				try {
					KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(
										paswd.getChars());						
					KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks.getKeyStore().getEntry(keyAlias, protParam);
					// A new PrivateKeyEntry is built from the key and chain that were read, so the
					// entry itself is not handed back.
					return new KeyStore.PrivateKeyEntry(keyEntry.getPrivateKey(), keyEntry.getCertificateChain());
				} catch (Throwable t) {
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.PRIVATE_KEY_RETRIEVAL_ERROR, null,
							new Object[] { keyAlias, keyStoreName,
							t.getMessage() });
				}
			}
			else
				throw new ServerException(ISKeyStoreBundle.class,
						ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1, null,
						new Object[] { keyStoreName,
								ks.getErrorMessage() });
		}
		else {
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null, new Object[] {
					keyStoreName });
		}
	}
	
	public char[] getAliasPassword(String keyStoreName, String pkAlias) throws ServerException{
		return getAliasPassword(getTenantPackageName(), keyStoreName, pkAlias);
	}
	
	public char[] getAliasPassword(String packageName, String keyStoreName, String pkAlias) throws ServerException{
	  
	  // Checked in order: the store name, then the alias. A blank value in either is rejected
	  // before any file lookup.
	  if(keyStoreName!= null && !keyStoreName.trim().equals("")) {
	    if(pkAlias != null && !pkAlias.trim().equals("")) {
	        String configFileName = getKeyStoreConfigFileName(packageName, keyStoreName);
	        File configFile = new File(configFileName);
	        // Check Map of loaded keystores first
	        ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);
	        if( ks == null && configFile.exists()) {
	          ks = ksHelper.load(configFile, packageName);
	        }
	        
  			if (ks != null) {
  				if (ks.getErrorMessage() == null) {
	  				try {
	  					// Failures of the password lookup itself are wrapped with the store name
	  					// and alias, and the cause is kept.
	  					WmSecureString password = ks.lookupAliasPassword(pkAlias);
						return password.getChars();
					} catch (KeyStoreAccessorException ke) {
						throw new ServerException(ISKeyStoreBundle.class,
								ISKeyStoreBundle.KEY_STORE_PWD_LOOKUP_ERROR,
								null, ke, new String[] { keyStoreName,
								pkAlias });
					}
  				} 
  				else
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1, null,
							new String[] { keyStoreName,
									ks.getErrorMessage() });
	        } else {
	          throw new ServerException(ISKeyStoreBundle.class,
	            ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null, new Object[] { keyStoreName});
	        }
	    } else {
	      throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.INVALID_KEY_ALIAS, null, new Object[] {pkAlias});
	    }
	  } else {
	  	throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.INVALID_KEY_STORE, null, new Object[] {keyStoreName});
	  }
	}
	
	/**
	 * Get store meta info in an IData object
	 * Following information is available through the output IData object
	 * 1. keyStoreName, keyStoreType, keyStoreLocation, keyStoreProvider, keyStoreDescription, acl
	 * 2. secondaryTS - only for trust stores
	 * 3. handle - password handle, only if a store password exists
	 * 4. nullKSPassword - true if the store password does not exist
	 * 5. isLoaded - true or false; errorMessage is present if the store is not loaded
	 * 6. isHsm - only for key stores
	 * 7. configuredKeyAliases - array of IData (keyAlias, nullPassword, handle) for configured key aliases
	 * 8. nonConfiguredKeyAliases - array of non-configured key aliases
	 * 9. certficateAliases - array of cert aliases
	 */
	public IData getStoreAsIData(ISKeyStoreWrapper ks, boolean isKeyStore, boolean isNew) throws ServerException {
		// An empty document is returned when the wrapper has no config. Any exception raised while
		// filling the document, including the ServerException for unreadable entries below, is
		// rewrapped by the outer catch as a load error.
		IData ksDoc = IDataFactory.create();
		TrustStoreConfig tsConfig = ks.getConfig();
		if (tsConfig == null) {
			return ksDoc;
		}
		try {
			IDataCursor ksDocCursor = ksDoc.getCursor();
			ksDocCursor.last();
			ksDocCursor.insertAfter("keyStoreName",
					tsConfig.getName());
			ksDocCursor.insertAfter("keyStoreType",
					tsConfig.getType());
			ksDocCursor.insertAfter("keyStoreLocation",
					tsConfig.getLocation());
			ksDocCursor.insertAfter("keyStoreProvider",
					tsConfig.getKeyStoreProviderName());
			ksDocCursor.insertAfter(
					"keyStoreDescription", tsConfig.getDescription());			
			ksDocCursor.insertAfter("acl", ks.getAcl());
			
			if(!isKeyStore) {
				ksDocCursor.insertAfter("secondaryTS", ks.getSecondaryTS());
			}
	
			// The handle reported here is built from the store kind and configured name, not read
			// from the config. It appears only when the wrapper holds a non-empty store password.
			if (ks.getPassword() == null || ks.getPassword().length() == 0) {
				ksDocCursor.insertAfter("nullKSPassword", "true");
	
			} else {
				ksDocCursor.insertAfter("handle",
						(isKeyStore ? "wm.security." + "keystore" + "."
								: "wm.security." + "truststore" + ".")+ tsConfig.getName());
				ksDocCursor.insertAfter("nullKSPassword", "false");
			}
	
			// A store counts as loaded only if it has no error message and a KeyStore object.
			if (ks.getErrorMessage() != null || ks.getKeyStore() == null) {
				ksDocCursor.insertAfter("errorMessage", ks.getErrorMessage());
				ksDocCursor.insertAfter("isLoaded",STRING_FALSE);
	
			} else
				ksDocCursor.insertAfter("isLoaded", "true");
			
			if(isKeyStore) {			
				ksDocCursor.insertAfter("isHsm", ks.isHsm());
				//Get Key Alias + Key Password 
				String[] configuredKeyAliases = null;
				List<String> nonConfiguredKeyAliases = new LinkedList<String>();
				List<String> certAliases = new LinkedList<String>();
				List<String> allAliases = new LinkedList<String>();
				KeyStoreConfig ksConfig = (KeyStoreConfig) tsConfig;
				configuredKeyAliases = ksConfig.getKeyAliasNames();				
				try {
					/**
					 * Get KeyStore aliases + check if they are
					 * key entries or cert entries and add them to 
					 * the respective list
					 */
				//ksw null because if created new keystore, it does not exist
					ISKeyStoreWrapper oldKs = null;
					// Outside creation, a config without aliases falls back to the aliases, and if
					// needed the KeyStore, of the wrapper cached under the same config file.
					if (!isNew && (configuredKeyAliases == null || configuredKeyAliases.length == 0)) {
						String keystoreConfigFileName = getKeyStoreConfigFileName(
								ks.getPackageName(), tsConfig.getName()
										.toLowerCase());
						oldKs = ksHelper.getKeyStoreWrapper(
								keystoreConfigFileName, ks.getPackageName());
						if (oldKs != null)
							configuredKeyAliases = ((KeyStoreConfig) oldKs
									.getConfig()).getKeyAliasNames();						
					}

					KeyStore jks = ks.getKeyStore();					
					if (jks == null && oldKs != null)
						jks = oldKs.getKeyStore();					

					if (jks != null) {
						Enumeration<String> allAliasesAsEnums = jks
								.aliases();
						// Every alias is recorded. Aliases missing from the configured list are
						// sorted into certificate entries or key entries without configuration.
						// Example: aliases a, b and c, where a and b are keys and c is a
						// certificate, with configured [a, x], give certificates [c],
						// non-configured [b], and after trimming, configured [a].
						while (allAliasesAsEnums.hasMoreElements()) {
							String alias = allAliasesAsEnums.nextElement();
							allAliases.add(alias);							
							if (alias != null
									&& !isAliasExists(alias,
											configuredKeyAliases)) {
								if (jks.isCertificateEntry(alias)) {
									certAliases.add(alias);
								} else
									nonConfiguredKeyAliases.add(alias);
							}
						}
						//Remove old config alias(s) that are now not in the keystore 
						configuredKeyAliases = removeNonExistingConfiguredAliases(
								allAliases, configuredKeyAliases);
					}
				} catch (KeyStoreException ke) {
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
							null, ke, new String[] { tsConfig.getName() });
	
				}			
	
				PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(ks.getPackageName());
				// The nullPassword flag is "true" when the password manager holds no password, or
				// only blanks, under "wm.security.keystore.<store>.<alias>" for that alias.
				String[] nullPKPasswds = new String[configuredKeyAliases.length];
				String[] keyAliasHandles = new String[configuredKeyAliases.length];
				for (int i = 0; i < configuredKeyAliases.length; i++) {
					String keyAliasPasswordHandle = "wm.security." + "keystore" + "." + tsConfig.getName()+ "."+  configuredKeyAliases[i];
					keyAliasHandles[i] = keyAliasPasswordHandle;
					WmSecureString securePassword  = pm.retrievePassword(keyAliasPasswordHandle);
					String password= null;
					if(securePassword != null) {
					    password = securePassword.toString();
					}
					if(password == null || password.trim().length() == 0) {
						nullPKPasswds[i]= "true";
					}
					else {
						nullPKPasswds[i]= "false";
					}
				}
	
				IData[] configuredKAs = new IData[configuredKeyAliases.length];
				for(int i=0; i<configuredKeyAliases.length; i++) {
					IData d= IDataFactory.create();
					IDataUtil.put(d.getCursor(), "keyAlias", configuredKeyAliases[i]);
					IDataUtil.put(d.getCursor(), "nullPassword", nullPKPasswds[i]);
					IDataUtil.put(d.getCursor(), "handle", keyAliasHandles[i]);
					configuredKAs[i] = d;
				}
	
				// Configured alias documents are sorted on their keyAlias field, and the two plain
				// alias lists are sorted as strings. The output order therefore does not depend on
				// keystore enumeration order.
				IDataUtil.sortIDataArrayByKey(configuredKAs,"keyAlias", 0, false);
				ksDocCursor.insertAfter("configuredKeyAliases", configuredKAs);
				
				String[] nonConfigKeyAliasesArray = nonConfiguredKeyAliases
						.toArray(new String[0]);
				Arrays.sort(nonConfigKeyAliasesArray, 0,nonConfigKeyAliasesArray.length);
				ksDocCursor.insertAfter("nonConfiguredKeyAliases",nonConfigKeyAliasesArray);
				String[] certAliasesArray = certAliases.toArray(new String[0]);
				Arrays.sort(certAliasesArray, 0, certAliasesArray.length);
				ksDocCursor.insertAfter("certficateAliases",certAliasesArray);
			}
			else {
				// For trust stores every alias is listed as a certificate alias. Key entries and
				// certificate entries are not told apart.
				String[] certAliases = ks.getAliases();
				Arrays.sort(certAliases, 0,certAliases.length);
				ksDocCursor.insertAfter("certficateAliases",certAliases);
			}
	
			ksDocCursor.destroy();
		} catch (Exception e) {
			String type = isKeyStore ? "keystore" : "truststore";
			String[] args = { type, tsConfig.getName(),e.getMessage() };
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.KEY_STORE_LOAD_ERROR_1, null, e, args);
		}
		return ksDoc;
	}
	/**
	 * Remove aliases from configuredKeyAliases that are not in allAliases
	 * @param allAliases Aliases that are available in the keystore
	 * @param configuredKeyAliases Aliases that are loaded from the config
	 * @return the configured aliases that exist in the keystore
	 */
	private String[] removeNonExistingConfiguredAliases(List<String> allAliases, String[] configuredKeyAliases) {
		// Entries of the array passed in are set to null for aliases the keystore lacks. A new
		// compacted array is returned only if something was removed. Example: [a, x, b] against
		// [a, b] returns [a, b].
		int nullCount = 0;
		for(int i = 0; i< configuredKeyAliases.length; i++) {
			if(!allAliases.contains(configuredKeyAliases[i])){
				configuredKeyAliases[i] = null;
				nullCount++;
			}
		}
		if(nullCount != 0) {
			String[] newCongiguredAliases = new String[configuredKeyAliases.length-nullCount];
			int j =0;
			for (int i=0; i<configuredKeyAliases.length; i++) 
				if (configuredKeyAliases[i]!=null && j < newCongiguredAliases.length) {
					newCongiguredAliases[j] = configuredKeyAliases[i];
					j++;
				}
			return newCongiguredAliases;
		}
		else {
			return configuredKeyAliases;
		}
	}
	
	private String[] removeExistingConfiguredAliases(List<String> allAliases, String[] configuredKeyAliases) {
		// The caller's list is changed by removing one occurrence of each configured alias, and
		// the rest is returned. Example: [a, b, c] minus [a] gives [b, c].
		for(int i = 0; i< configuredKeyAliases.length; i++) {
			if(allAliases.contains(configuredKeyAliases[i])){
				allAliases.remove(configuredKeyAliases[i]);
			}
		}
		if(!allAliases.isEmpty())
			return allAliases.toArray(new String[0]);
		else
			return new String[0];
	}
	
	private boolean isAliasExists(String alias, String[] aliases) {
	  // The match is exact and case-sensitive. The array and its entries must be non-null, because
	  // each entry's equals is called.
	  for(int i=0; i<aliases.length; i++) {
	    if(aliases[i].equals(alias)) {
	      return true;
	    }
	  }
	  return false;
	}

	/**
	 * List all loaded trust stores as an array of IData objects,
	 * each as built by getStoreAsIData.
	 */
	public IData[] listTrustStoresAsIDataList() throws ServerException {
		// Uses the tenant package, or the shared directory when there is none.
		return listTrustStoresAsIDataList(getTenantPackageName());
	}
	
	public IData[] listTrustStoresAsIDataList(String packageName) throws ServerException {
		// The array is sized to the store list, and each store gets a document even when it failed
		// to load.
		List tsList = listTrustStores(packageName);
		IData[] trustStores = new IData[tsList.size()];
		int count = 0;
		for (Iterator iter = tsList.iterator(); iter.hasNext();) {
			ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
			trustStores[count++] = getStoreAsIData( ks, false, false);
		}
		return trustStores;
	}
	
	
	/**
	 * List all loaded key stores as an array of IData objects,
	 * each as built by getStoreAsIData.
	 */
	public IData[] listKeyStoresAsIDataList() throws ServerException {
	  // Uses the tenant package, or the shared directory when there is none.
	  return listKeyStoresAsIDataList(getTenantPackageName());
	}	
	
	public IData[] listKeyStoresAsIDataList(String packageName) throws ServerException {
	  List ksList = listKeyStores(packageName);
	  IData[] keyStores = new IData[ksList.size()];
	  int i = 0;
	  for (Iterator iter = ksList.iterator(); iter.hasNext();) {
		ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
	    keyStores[i++] = getStoreAsIData( ks, true, false);
	  } 
	  return keyStores;
	}

	/**
	 * Get All available listed key store names along with all aliases
	 * Following information is present in the output IData[]
	 * 1. keyStoreName
	 * 2. allAliases - array of all aliases for this keystore
	 */
	public IData[] listKeyStoreNamesAndAllAliases() throws ServerException {
	  // Uses the tenant package, or the shared directory when there is none.
	  return listKeyStoreNamesAndAllAliases(getTenantPackageName());
	}

	public IData[] listKeyStoreNamesAndAllAliases(String packageName) throws ServerException {
	  List tsList = listKeyStores(packageName);
	  IData[] keyStores = new IData[tsList.size()];
	  int count = 0;
	  for (Iterator iter = tsList.iterator(); iter.hasNext();) {
		ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
		TrustStoreConfig ksConfig = ks.getConfig();
		IData ksDoc = IDataFactory.create();
		IDataCursor ksDocCursor = ksDoc.getCursor();
			ksDocCursor.last();
			// A wrapper without config still gets an entry, with a null keyStoreName.
			ksDocCursor.insertAfter("keyStoreName", ksConfig != null ? ksConfig.getName() : null);
			ksDocCursor.insertAfter("allAliases", ks.getAliases());
			ksDocCursor.destroy();
	    keyStores[count++] = ksDoc;
	  } 
	  return keyStores;
	}
	
	/**
	 * Get All available listed key store names along with all configured Private Key aliases.
	 * Following information is present in the output IData[]
	 * 1. keyStoreName
	 * 2. keyAliases - array of all Private Key aliases for this keystore
	 */
	public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(String[] keyStoreTypes) throws ServerException {
	  return listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(getTenantPackageName(), keyStoreTypes);
	}

	public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(
			String packageName, String[] keyStoreTypes) throws ServerException {
	  return listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(
			  packageName,
			  keyStoreTypes,
			  false);
	}	

	/**
	 * Return the keystore names and configured private key aliases of the matching keystore types.
	 * HSM based keystores are included only if returnHSMBasedKS is true.
	 */
	public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(
			String[] keyStoreTypes, boolean returnHSMBasedKS) throws ServerException {
	  return listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(
			  getTenantPackageName(), keyStoreTypes, returnHSMBasedKS);
	}
	
	/**
	 * Return the keystore names and configured private key aliases of the matching keystore types.
	 * HSM based keystores are included only if returnHSMBasedKS is true.
	 */
	public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(
			String packageName, String[] keyStoreTypes, boolean returnHSMBasedKS) throws ServerException {
	  // Stores are skipped when they are HSM-based and the flag is false, when they failed to
	  // load, when they have no config, or when a type filter is given and does not match. A null
	  // or empty type array disables the type filter.
	  List tsList = listKeyStores(packageName);
	  List<IData> keyStores = new LinkedList<IData>();
	  for (Iterator iter = tsList.iterator(); iter.hasNext();) {
		ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
		if(ks.isHsm() && (ks.isHsm() && !returnHSMBasedKS))
			continue;
		if(ks.getErrorMessage()!= null){
			continue;
		}
		KeyStoreConfig ksConfig = (KeyStoreConfig)ks.getConfig();
		if(ksConfig == null)
			continue;
		String keyStoreType = ksConfig.getType();
		//If keyStoreTypes is passed in as an argument
		if(keyStoreTypes != null && keyStoreTypes.length != 0) {
			if(keyStoreType == null){
				continue;
			}
			if(!containsKeyStoreType(keyStoreTypes, keyStoreType))
					continue;
		}
		
		IData ksDoc = IDataFactory.create();
		IDataCursor ksDocCursor = ksDoc.getCursor();
			ksDocCursor.last();
			ksDocCursor.insertAfter("keyStoreName", ksConfig.getName());
			String[] configKeyAliases = ksConfig.getKeyAliasNames();
			// Sorts the array returned by the config in place before it is put into the result.
			Arrays.sort(configKeyAliases, 0, configKeyAliases.length);
			ksDocCursor.insertAfter("keyAliases", configKeyAliases);
			ksDocCursor.destroy();
		keyStores.add(ksDoc);
	  } 
	  return keyStores.toArray(new IData[0]);
	}
	
	private boolean containsKeyStoreType(String[] keyStoreTypes, String keyStoreType) {
		// Both sides are trimmed and compared case-insensitively, so " jks " matches "JKS".
		for(String ksType: keyStoreTypes) {
			if(ksType.trim().equalsIgnoreCase(keyStoreType.trim()))
				return true;
		}
		return false;
	}

	/**
	 * Get All available listed key store names along with all private key aliases
	 * Following information is present in the output IData[]
	 * 1. keyStoreName
	 * 2. keyAliases - array of all private key aliases for this keystore
	 */
	public IData[] listKeyStoreNamesAndAllPrivateKeyAliases() throws ServerException {
	  return listKeyStoreNamesAndAllPrivateKeyAliases(getTenantPackageName());
	}

	public IData[] listKeyStoreNamesAndAllPrivateKeyAliases(String packageName) throws ServerException {
	  // Stores without config are skipped while the array keeps its full size, so skipped entries
	  // leave null slots at the end of the result.
	  List tsList = listKeyStores(packageName);
	  IData[] keyStores = new IData[tsList.size()];
	  int count = 0;
	  for (Iterator iter = tsList.iterator(); iter.hasNext();) {
		ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
		TrustStoreConfig ksConfig = ks.getConfig();
		if(ksConfig == null)
			continue;
		IData ksDoc = IDataFactory.create();
		IDataCursor ksDocCursor = ksDoc.getCursor();
			ksDocCursor.last();
			ksDocCursor.insertAfter("keyStoreName", ksConfig.getName());
			String[] allAliases = ks.getAliases();
			KeyStore jks = ks.getKeyStore();
			List<String> pkAliases = new LinkedList<String>();
			for(int i=0; i<allAliases.length; i++) {
				try {
					// A KeyStoreException on any alias aborts the whole listing with a retrieval
					// error for that store.
					if(jks.isKeyEntry(allAliases[i]))
						pkAliases.add(allAliases[i]);
				} catch (KeyStoreException ke) {
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
							null, ke, new String[] { ksConfig.getName() }
		
					);
				}
			}
			ksDocCursor.insertAfter("keyAliases", pkAliases.toArray(new String[0]));
			ksDocCursor.destroy();
	    keyStores[count++] = ksDoc;
	  } 
	  return keyStores;
	}

	/**
	 * Get All available listed key store names by listing keystore with
	 * all certificate aliases  in the keyStore
	 * Following information is present in the output IData[]
	 * 1. keyStoreName
	 * 2. certficateAliases - array of all cert aliases for this keystore
	 */
	public IData[] listKeyStoreNamesAndCertificateAliases() throws ServerException {
	  return listKeyStoreNamesAndCertificateAliases(getTenantPackageName());
	}

	public IData[] listKeyStoreNamesAndCertificateAliases(
			String packageName) throws ServerException {
	  // Lists key stores but keeps only certificate entries, so private key entries and their
	  // chains are left out.
	  List tsList = listKeyStores(packageName);
	  IData[] keyStores = new IData[tsList.size()];
	  int count = 0;
	  for (Iterator iter = tsList.iterator(); iter.hasNext();) {
		ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
		TrustStoreConfig ksConfig = ks.getConfig();
		if(ksConfig == null)
			continue;
		IData ksDoc = IDataFactory.create();
		IDataCursor ksDocCursor = ksDoc.getCursor();
			ksDocCursor.last();
			ksDocCursor.insertAfter("keyStoreName", ksConfig.getName());
			String[] allAliases = ks.getAliases();
			KeyStore jks = ks.getKeyStore();
			List<String> certAliases = new LinkedList<String>();
			for(int i=0; i<allAliases.length; i++) {
				try {
					if(jks.isCertificateEntry(allAliases[i]))
						certAliases.add(allAliases[i]);
				} catch (KeyStoreException ke) {
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
							null, ke, new String[] { ksConfig	.getName()	});
				}
			}
			ksDocCursor.insertAfter("certficateAliases", certAliases.toArray(new String[0]));
			ksDocCursor.destroy();
	    keyStores[count++] = ksDoc;
	  } 
	  return keyStores;
	}

	/**
	 * Get All available listed trust store names by listing trustStore with
	 * all certificate aliases in the trustStore
	 * Following information is present in the output IData[]
	 * 1. keyStoreName
	 * 2. certficateAliases - array of all cert aliases for this truststore
	 */
	public IData[] listTrustStoreNamesAndCertificateAliases() throws ServerException {
	  return listTrustStoreNamesAndCertificateAliases(getTenantPackageName());
	}

	public IData[] listTrustStoreNamesAndCertificateAliases(
			String packageName) throws ServerException {
	  // Same shape as the key store variant, applied to the trust store list.
	  List tsList = listTrustStores(packageName);
	  IData[] trustStores = new IData[tsList.size()];
	  int count = 0;
	  for (Iterator iter = tsList.iterator(); iter.hasNext();) {
		ISKeyStoreWrapper ks = (ISKeyStoreWrapper) iter.next();
	   	TrustStoreConfig tsConfig = ks.getConfig();
		if(tsConfig == null)
			continue;
		IData ksDoc = IDataFactory.create();
		IDataCursor tsDocCursor = ksDoc.getCursor();
			tsDocCursor.last();
			tsDocCursor.insertAfter("keyStoreName", tsConfig.getName());
	    	String[] allAliases = ks.getAliases();
	    	KeyStore jks = ks.getKeyStore();
	    	List<String> certAliases = new LinkedList<String>();
	    	for(int i=0; i<allAliases.length; i++) {
	      		try {
	        		if(jks.isCertificateEntry(allAliases[i]))
	          		certAliases.add(allAliases[i]);
	      		} catch (KeyStoreException ke) {
	        		throw new ServerException(ISKeyStoreBundle.class,
	            	ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR, null, ke, new String[]{tsConfig.getName()});
	      		}
			}
	    	tsDocCursor.insertAfter("certficateAliases", certAliases.toArray(new String[0]));
			tsDocCursor.destroy();
	    	trustStores[count++] = ksDoc;
	  	}
	 	return trustStores;
	}

	/**
	 * Refresh a keystore or truststore from the disk
	 */
	public void refreshStore(String storeName, boolean isKeystore) throws ServerException {
		refreshStore(getTenantPackageName(), storeName, isKeystore);
	}	
	
	/**
	 * Refresh a keystore or truststore from the disk
	 */
	public void refreshStore(String packageName, String storeName, boolean isKeystore)
			throws ServerException {
		// The kind flag decides whether the "_ks" or "_ts" config file name is used. The helper
		// reloads that file even when a wrapper is already cached.
		String configFileName = null;
		if (isKeystore)
			configFileName = getKeyStoreConfigFileName(packageName, storeName);
		else
			configFileName = getTrustStoreConfigFileName(packageName, storeName);
		ISKeyStoreWrapper ks = ksHelper.reload(new File(configFileName), packageName);		
		if (ks != null){
			// A reload error is reported with the key store or trust store refresh message,
			// depending on the flag.
			if (ks.getErrorMessage() != null) {
				if (isKeystore)
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.KEY_STORE_REFRESH_ERROR, null,
							new String[] { storeName, ks.getErrorMessage() });
				else
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.TRUST_STORE_REFRESH_ERROR, null,
							new String[] { storeName, ks.getErrorMessage() });
			}
			TrustStoreConfig config = ks.getConfig();
			if (config != null) {
				String ksName = config.getName();
				// Verify the configured aliases against the key entries of the keystore
				if (config instanceof KeyStoreConfig) {
					KeyStoreConfig ksCfg = (KeyStoreConfig) config;
					String keyStorePasswordHandle = ksCfg.getPasswordHandle();
					String[] configuredKeyAliases = ksCfg.getKeyAliasNames();
					// For key stores the same alias checks as creation apply after the reload. No
					// configured aliases, stale aliases whose handles get removed, and
					// unconfigured key entries each throw, even though the store has already been
					// reloaded.
					if (configuredKeyAliases != null && configuredKeyAliases.length > 0) {
						KeyStore jks = ks.getKeyStore();
						List<String> allKeyAliases = new LinkedList<String>();						
						// A KeyStoreException ends the scan, so the stale and extra checks use
						// only the key entries collected so far.
						try {
							String[] allAliases = ks.getAliases();
							for (int i=0; i<allAliases.length; i++) {
								if(jks.isKeyEntry(allAliases[i])) {
									allKeyAliases.add(allAliases[i]);
								}
							}					
						} catch (KeyStoreException e) {
						}						
						String[] allKeyAliasesAsArray = allKeyAliases.toArray(new String[0]);
						List<String> staleKeyAliases = new LinkedList<String>();
						if(configuredKeyAliases!=null) {
							PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
							for (int i=0; i<configuredKeyAliases.length; i++) {									
								if(!isAliasExists(configuredKeyAliases[i],allKeyAliasesAsArray)) {
									staleKeyAliases.add(configuredKeyAliases[i]);
									String aliasPasswordHandle = keyStorePasswordHandle + "." + configuredKeyAliases[i];
									pm.removePassword(aliasPasswordHandle);
								}								
							}
						}						
						if(!staleKeyAliases.isEmpty()){
							throw new ServerException(getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.KEY_STORE_REFRESHED_4,
									new String[] { ksName, Arrays.toString(staleKeyAliases.toArray(new String[0])) }));
						}
						if(configuredKeyAliases.length<allKeyAliases.size()) {
							String[] nonConfiguredKeyAliases = removeExistingConfiguredAliases(allKeyAliases, configuredKeyAliases);
							throw new ServerException(getString(KEYSTORE_BUNDLE,ISKeyStoreBundle.KEY_STORE_REFRESHED_3,
									new String[] { ksName, Arrays.toString(nonConfiguredKeyAliases) }));
						}						
					} else {
						throw new ServerException(getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.KEY_STORE_REFRESHED_1,
								new String[] { ksName }));
					}
				}
				// Listeners are keyed by the name passed in, while the messages above use the name
				// from the config file.
				if(isKeystore)
					notifyKeystoreListeners(storeName);
				else
					notifyTruststoreListeners(storeName);

			}
			else {
				if (isKeystore)
					throw new ServerException(
							ISKeyStoreBundle.class,
							ISKeyStoreBundle.KEY_STORE_REFRESH_ERROR_1,
							storeName);
				else
					throw new ServerException(
							ISKeyStoreBundle.class,
							ISKeyStoreBundle.TRUST_STORE_REFRESH_ERROR_1,
							storeName);
			}
		}
		else {
			if (isKeystore)
				throw new ServerException(
						ISKeyStoreBundle.class,
						ISKeyStoreBundle.KEY_STORE_REFRESH_ERROR_1,
						storeName);
			else
				throw new ServerException(
						ISKeyStoreBundle.class,
						ISKeyStoreBundle.TRUST_STORE_REFRESH_ERROR_1,
						storeName);

		}
	}
	
	public void editKeyStore(IData data) throws ServerException {
		// Editing goes through the same path as creation, so the password rules and warning checks
		// apply unchanged.
		_createStore(data, true);
	}

	public void editTrustStore(IData data) throws ServerException {
		_createStore(data, false);
	}

	public void deleteKeyStore(String ksName) throws ServerException {
	  _deleteStore(getTenantPackageName(), ksName, true);
	}
	
	public void deleteKeyStore(String packageName, String ksName) throws ServerException {
	  _deleteStore(packageName, ksName, true);
	}
	
	public void deleteTrustStore(String ksName) throws ServerException {
	  _deleteStore(getTenantPackageName(), ksName, false);
	}
	
	public void deleteTrustStore(String packageName, String ksName) throws ServerException {
	  _deleteStore(packageName, ksName, false);
	}
	
	
	
	private void _deleteStore(String packageName, String ksName, boolean isKeyStore) throws ServerException {
		// A blank name returns silently with nothing deleted.
		if (ksName != null && !ksName.trim().equals(""))
		{
			try 
			{
				String configFileName = null;
				if (isKeyStore )
					configFileName = getKeyStoreConfigFileName(packageName, ksName);
				else
					configFileName = getTrustStoreConfigFileName(packageName, ksName);
				// The wrapper is loaded from the file, and its config supplies the handles to
				// remove before the file is deleted.
				ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);
		
				PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
		
				if(isKeyStore) {				
					KeyStoreConfig ksConfig = (KeyStoreConfig) ks.getConfig();
					if (ksConfig == null)
					{
						throw new ServerException(ISKeyStoreBundle.class,
								ISKeyStoreBundle.KEY_STORE_DELETE_ERROR, null, new String[] { ksName });
					}

					/* Removing passwords from ACL Password Manager */
					pm.removePassword(ksConfig.getPasswordHandle());
					String[] keyAliases = ksConfig.getKeyAliasNames();
					for (String alias : keyAliases) {
						String keyHandle = ksConfig.lookupAliasHandle(alias);
						pm.removePassword(keyHandle);
					}

					ksHelper.deleteKeyStore(packageName, configFileName);
				} else {
					TrustStoreConfig tsConfig = ks.getConfig();
					if (tsConfig == null)
					{
						throw new ServerException(ISKeyStoreBundle.class,
								ISKeyStoreBundle.TRUST_STORE_DELETE_ERROR, null, new String[] { ksName });
					}
					
					/**
					 * Before deleting a truststore, make sure no other truststore
					 * uses it as its secondary truststore
					 */
					Collection<ISKeyStoreWrapper> isKeyStoreWrappers = ksHelper.listTrustStores();
					for(ISKeyStoreWrapper ts : isKeyStoreWrappers) {
						if(!ksName.equals(ts.getName())) {
							if(ksName.equals(ts.getSecondaryTS())) {
								throw new ServerException(ISKeyStoreBundle.class,
								ISKeyStoreBundle.TRUST_DELETE_ERROR_USED_AS_SECONDARY, null, new String[] {ksName, ts.getName() });
							}
						}
					}
					/* Removing passwords from ACL Password Manager */
					pm.removePassword(tsConfig.getPasswordHandle());
					ksHelper.deleteTrustStore(packageName, configFileName);
				}
				// A failed file delete is reported with the key store delete message for both
				// kinds.
				if (!(new File(configFileName).delete()))
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.KEY_STORE_DELETE_ERROR, null, null,
							new String[] { ksName });
			}
			catch (ServerException se) {
				throw se;
			}
			catch (Throwable t) {
				// Anything other than a ServerException, such as an IllegalArgumentException from
				// a bad name, is wrapped as a delete error of the matching kind.
				if (isKeyStore)
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.KEY_STORE_DELETE_ERROR, null, t,
							new String[] { ksName });
				else
					throw new ServerException(ISKeyStoreBundle.class,
							ISKeyStoreBundle.TRUST_STORE_DELETE_ERROR, null, t,
							new String[] { ksName });
			}
		}
	}	
	/**
	 * Returns ACL associated with the given keyStore/trustStore Alias
	 * 
	 * @param String keyStore/trustStore alias
	 * @param boolean true if its a keystore, false if its truststore
	 * 
	 * @return String acl string
	 */
	public String getStoreAcl(String storeAlias,boolean isKeyStore) throws ServerException
	{
	  // Uses the tenant package, or the shared directory when there is none.
	  return getStoreAcl(getTenantPackageName(), storeAlias, isKeyStore);	  
	}
	
	public String getStoreAcl(String packageName, String storeAlias,boolean isKeyStore) throws ServerException
	{
		String configFileName = null;
		if (isKeyStore)
			configFileName = getKeyStoreConfigFileName(packageName, storeAlias);
		else
			configFileName = getTrustStoreConfigFileName(packageName, storeAlias);
		// Reads the store through the helper's file load, not only from the cache. A null result
		// becomes a plain untranslated error message.
		ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);
		if(ks != null)
		  return ks.getAcl();
		else throw new ServerException("Error:Can't retrieve the ACL");
	}
	
	public String getProviderName(String storeAlias, boolean isKeyStore)
			throws ServerException {
		return getProviderName(getTenantPackageName(), storeAlias, isKeyStore);
	}	
	
	/**
	 * Returns Provider name associated with the given keyStore/trustStore Alias
	 * 
	 * @param String keyStore/trustStore alias
	 * @param boolean true if its a keystore, false if its truststore
	 * 
	 * @return String provider name string
	 */
	public String getProviderName(String packageName, String storeAlias, boolean isKeyStore)
			throws ServerException {
		// Resolves the config file by kind and loads it through the helper. A null result is
		// reported as a missing key store or trust store.
		String configFileName = null;
		if (isKeyStore)
			configFileName = getKeyStoreConfigFileName(packageName, storeAlias);
		else
			configFileName = getTrustStoreConfigFileName(packageName, storeAlias);
		ISKeyStoreWrapper ks = ksHelper
				.load(new File(configFileName),packageName);
		if (ks != null)
			return ks.getProviderName();
		else if (isKeyStore)
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
					new String[] { storeAlias });
		else
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
					new String[] { storeAlias });
	}
	
	public boolean isHsm(String keyStoreAlias) throws ServerException {
		return isHsm(getTenantPackageName(), keyStoreAlias);
	}
	
	public boolean isHsm(String packageName, String keyStoreAlias) throws ServerException {
		// Always resolves a "_ks" config file, so only key stores can answer this.
		ISKeyStoreWrapper ks = ksHelper.load(new File(getKeyStoreConfigFileName(packageName,keyStoreAlias)), packageName);
		if(ks != null)
			return ks.isHsm();
		else 
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
					new String[] { keyStoreAlias });
		
	}
	public static String getString(ResourceBundle bundle, String key,
			Object[] params) {

		// Every failure returns the key itself: a null bundle, a missing key, a null message, or a
		// formatting exception. With null params the raw pattern is returned without
		// MessageFormat, so braces are left as they are.
		try {

			if (bundle == null)
				return key;

			String msg = null;

			try {
				msg = bundle.getString(key);
			} catch (MissingResourceException mre) {
				return key;
			}

			if (msg == null)
				return key;

			if (params == null)
				return msg;

			MessageFormat mf = new MessageFormat(msg);

			mf.applyPattern(msg);

			// Example: the pattern "Store {0} failed: {1}" with ["a", "b"] gives "Store a failed:
			// b".
			return mf.format(params);

		} catch (Exception e) {
			return key;
		}
	}
	
	public ISKeyStoreWrapper loadKeyStore(IData data) {
		// Loads a key store into the helper without the validation and listener steps of creation,
		// parking any new password under a temporary handle.
		return _loadStore(data, true);
	}
	
	public ISKeyStoreWrapper loadTrustStore(IData data) {
		return _loadStore(data, false);
	}
	
	/**
	 * Alias handles are derived from the config's store handle. The input holds parallel
	 * keyAliases and keyPasswords arrays, and they are used only when both are present and of
	 * equal length.
	 */
	@SuppressWarnings("unchecked")
	private void addKeyAliasesToKeyStoreConfig(IData data, KeyStoreConfig ksCfg) {
		IDataCursor idc = data.getCursor();
		String packageName = null;
		if (isInIlive()) {
			packageName = IDataUtil.getString(idc, "iLiveTenantPackage");
		}
		PasswordManager pm = ISKeyStoreAccessorUtil
				.getKeystorePasswordManager(packageName);
		// Add keyAliases/keyPasswords to KeyStoreConfig
		Map<String, String> keyAliasesAndPwdHandles = new HashMap<String, String>();
		if(idc.first("keyAliasesAndKeyPasswords"))
		{
			IData	aliasesAndPasswords = (IData)idc.getValue();
			if(aliasesAndPasswords != null) {
				IDataCursor cursor = aliasesAndPasswords.getCursor();
				String[] keyAliases =null;
				if(cursor.first("keyAliases")) {
					keyAliases = (String[])cursor.getValue();
				}
				String[] keyPasswords = null;
				if(cursor.first("keyPasswords")) {
					keyPasswords = (String[])cursor.getValue();
				}
				String keyStorePasswordHandle = ksCfg.getPasswordHandle();
				if(keyAliases!= null && keyPasswords!=null && keyAliases.length == keyPasswords.length) {
					for(int i=0; i< keyAliases.length; i++) {
						if(keyAliases[i] != null) {
							String aliasPasswordHandle = keyStorePasswordHandle + "." + keyAliases[i];
							// A null password removes that alias handle and leaves the alias out
							// of the config. Example: the handle "wm.security.keystore.abc", the
							// aliases [k1, k2] and the passwords [p1, null] store p1 under
							// "...abc.k1", remove "...abc.k2", and configure only k1.
							if(keyPasswords[i] == null) {
								//Remove password handle from the password manager
								pm.removePassword(aliasPasswordHandle);
							}
							else {
								pm.storePassword(aliasPasswordHandle, new WmSecureString(keyPasswords[i]));
								keyAliasesAndPwdHandles.put(keyAliases[i], aliasPasswordHandle);
							}
						}
					}
				}
				String[] unchangedKeyAliases =null;
				if(cursor.first("unchangedKeyAliases")) {
					unchangedKeyAliases = (String[])cursor.getValue();
				}
				// Unchanged aliases get their handle in the config without touching the password
				// manager. A duplicate alias simply keeps the same handle in the map.
				if(unchangedKeyAliases != null) {
					for(int i=0; i< unchangedKeyAliases.length; i++) {
						String aliasPasswordHandle = keyStorePasswordHandle + "." + unchangedKeyAliases[i];
						keyAliasesAndPwdHandles.put(unchangedKeyAliases[i], aliasPasswordHandle);
					}
				}
				cursor.destroy();
			}
			if(!keyAliasesAndPwdHandles.isEmpty()) {
				Set<Map.Entry<String, String>> set = keyAliasesAndPwdHandles.entrySet();
				Iterator<Map.Entry<String, String>> iterator = set.iterator();
				while(iterator.hasNext()) {
					Map.Entry<String, String> next = iterator.next();
					String keyAlias = next.getKey();
					String pwdHandle = next.getValue();
					ksCfg.addAliasHandle(keyAlias, pwdHandle);
				}
			}
		}		
	}
	
	private ISKeyStoreWrapper _loadStore(IData data, boolean isKeyStore) 
	{

		// Reads the same fields as _createStore, but a missing keyStoreName returns null instead
		// of throwing.
		IDataCursor idc = data.getCursor();
        String ksName = null;
		if (idc.first("keyStoreName"))
			ksName = (String) idc.getValue();
		if(ksName == null)
			return null;
		
		String ksDescription = null;
		if (idc.first("keyStoreDescription"))
			ksDescription = (String) idc.getValue();
		String ksType = null;
		if (idc.first("keyStoreType"))
			ksType = (String) idc.getValue();
		String ksProvider = null;
		if (idc.first("keyStoreProvider"))
			ksProvider = (String) idc.getValue();
		String ksLocation = null;
		if (idc.first("keyStoreLocation")){
			ksLocation = (String)idc.getValue();
			ksLocation = ksLocation.trim();
		}
		String packageName = null;
		if(isInIlive() && idc.first("iLiveTenantPackage"))
			packageName = (String) idc.getValue();
		/*
		 * For Password Handle changes, KeystorePassword must be first set
		 * prior to converting keystore loading
		 */
		String isKeyStorePasswdChanged = STRING_FALSE;
		if(idc.first("keyStorePasswordChanged"))
			isKeyStorePasswdChanged = (String)idc.getValue();
		String acl = "Internal";
		if(idc.first("acl"))
			acl = (String)idc.getValue();
		
		String secondaryTS = null;
		if(idc.first("secondaryTS"))
			secondaryTS = (String)idc.getValue();
		
		String ksPassword = null;
		
		PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
		
		String keyStorePasswordHandle = isKeyStore ? "wm.security." + "keystore" + "."+ ksName : "wm.security." + "truststore" + "."+ ksName;
		ISKeyStoreWrapper ks = null;			
		try{
			// A new password is parked under the temporary handle with its timestamp, and the
			// config below refers to that temporary handle. Nothing is validated or promoted here;
			// a later _createStore must promote it before cleanup removes it.
			if ("true".equalsIgnoreCase(isKeyStorePasswdChanged)) 
			{
				if(idc.first("keyStorePassword"))
					ksPassword = (String) idc.getValue();
				if (ksPassword != null) 
				{
					keyStorePasswordHandle = isKeyStore ? "wm.security." + "keystore" + "." + TEMP_PASSWORD_INFIX + ksName : "wm.security." + "truststore" + "." + TEMP_PASSWORD_INFIX + ksName;
					pm.storePassword(keyStorePasswordHandle, new WmSecureString(ksPassword));					
					tempPasswordHandleQueue.put(keyStorePasswordHandle, System.currentTimeMillis());
				}
			}
			
			Node secConfigNode = DocHelper.parse("<webm_security_store_management></webm_security_store_management>".getBytes());
			SecurityConfigParams secConfig = XmlParamsConverter.configFromXml(secConfigNode);
			
			String configFileName = null;
			if (isKeyStore) 
				configFileName = getKeyStoreConfigFileName(packageName, ksName);
			else
				configFileName = getTrustStoreConfigFileName(packageName, ksName);
			
			// Only key stores take alias handles and the HSM flag. Trust stores take the secondary
			// trust store name and are loaded with HSM off.
			if(isKeyStore) {
				KeyStoreConfig ksCfg = new KeyStoreConfig(ksName, ksLocation, ksType, keyStorePasswordHandle, ksDescription, ksProvider, null, null);
				addKeyAliasesToKeyStoreConfig(data, ksCfg);
				boolean isHsm = false;
				if(idc.first("isHsm"))
 					isHsm = Boolean.parseBoolean((String) idc.getValue());
							
				secConfig.addKeyStoreConfig(ksName, ksCfg);
				ks = ksHelper.load(secConfig,configFileName, isHsm,acl,false, packageName, null);				
			} else {				
				TrustStoreConfig tsCfg = new TrustStoreConfig(ksName, ksLocation, ksType, keyStorePasswordHandle, ksDescription, ksProvider, null, null);				
				secConfig.addTrustStoreConfig(ksName, tsCfg);
				ks = ksHelper.load(secConfig, configFileName,false, acl, false, packageName, secondaryTS);	
			}
		} finally {
			idc.destroy();
		}
		return ks;
		
	}

	public String getKeyStoreType(String storeAlias, boolean isKeyStore)
			throws ServerException {
		return getKeyStoreType(getTenantPackageName(), storeAlias, isKeyStore);
	}
	
	public String getKeyStoreType(String packageName, String storeAlias, boolean isKeyStore) throws ServerException
	{
		String configFileName = null;
		if (isKeyStore)
			configFileName = getKeyStoreConfigFileName(packageName, storeAlias);
		else
			configFileName =  getTrustStoreConfigFileName(packageName, storeAlias);
		// Loads the config through the helper and returns the configured type string, not the type
		// of the opened KeyStore.
		ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);
		if (ks != null)
		  return ks.getConfig().getType();
		else if (isKeyStore)
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
					new String[] { storeAlias });
		else
			throw new ServerException(ISKeyStoreBundle.class,
					ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
					new String[] { storeAlias });
	}
	
	public String[] listKeyStoreNames() throws ServerException{
	  return listKeyStoreNames(getTenantPackageName());
	}
	
	public String[] listKeyStoreNames(String packageName) throws ServerException{
		// Keeps only names whose wrapper exists and loaded without error, the same filter as
		// listTrustStoreNames.
		if (!loadedPkgStores.contains(packageName))
			loadPackageStores(packageName);
		String[] allKeyStores = getKeyStoreHelper().listKeyStoreNames(packageName);
		List<String> tempKeyStores = new LinkedList<String>();
		
		for (String ksName : allKeyStores){
		  String keyKeyStoreConfigFileName = getKeyStoreConfigFileName(packageName, ksName);
		  ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(keyKeyStoreConfigFileName, packageName);
		  if(ks == null || ks.getErrorMessage() != null) {
			continue;
		  } else {
			  tempKeyStores.add(ksName);
		  }
		}
		return tempKeyStores.toArray(new String[0]);
	  }

	public String[] listKeyAliases(String ksName){
	  return listKeyAliases(getTenantPackageName(), ksName);
	}
	
	public String[] listKeyAliases(String packageName, String ksName){
	  // Only consults wrappers the helper already holds. A store that was never loaded gives an
	  // empty array.
	  String keyKeyStoreConfigFileName = getKeyStoreConfigFileName(packageName, ksName);
	  ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(keyKeyStoreConfigFileName, packageName);
	  return listKeyAliases(ks);
	}	
	
	private String getKeyStoreConfigFileName(String packageName, String ksName) {
		// The package directory is created when it is missing. If its canonical path fails, the
		// shared directory is used silently.
		String base = keyStoreConfigDirName;
		if (packageName != null) {
			try {
				base = getAndCreatePackageKeystoreDir(packageName).getCanonicalPath();
			} catch (IOException e) {
				//do nothing;
			}
		}
		return storeConfigFileName(base, ksName.toLowerCase() + "_ks_config.xml");
	}
	
	public String[] listKeyAliases(ISKeyStoreWrapper ks){
	  // An empty array comes back for a null wrapper, a failed load, or a config that is not a key
	  // store config.
	  if(ks == null || ks.getErrorMessage() != null ) {
			return new String[0];
		}	
	  TrustStoreConfig cfg = ks.getConfig();
	  if(cfg instanceof KeyStoreConfig){
	  return ((KeyStoreConfig)cfg).getKeyAliasNames();
	  } else {
		  return new String[0];
	  }
	}
	
	/**
	 * A plain HashMap from store alias to listeners. Registering the same listener twice adds it
	 * twice, and lists stay in the map after they empty.
	 */
	Map<String, List<ISTruststoreListenerIf>> tsListeners = new HashMap<String, List<ISTruststoreListenerIf>>();
	public void registerTruststoreListener(ISTruststoreListenerIf obj, String trustStoreAlias) {
		List<ISTruststoreListenerIf> listeners = tsListeners.get(trustStoreAlias);
		if (listeners == null) {
			listeners = new ArrayList<ISTruststoreListenerIf>();
			tsListeners.put(trustStoreAlias, listeners);
		}
		listeners.add(obj);
	}

	public void unregisterTruststoreListener(ISTruststoreListenerIf obj, String trustStoreAlias) {
		List<ISTruststoreListenerIf> listeners = tsListeners.get(trustStoreAlias);
		if (listeners == null)
			return;
		// Removes one occurrence, so a listener registered twice stays registered once.
		listeners.remove(obj);
	}

	private void notifyTruststoreListeners(String trustStoreAlias) throws ServerException {
		List<ISTruststoreListenerIf> listeners = tsListeners.get(trustStoreAlias);
		if (listeners != null) {
			// Listeners run in registration order. An exception from one stops the rest and
			// reaches the caller after the store has already been saved or reloaded.
			for (int i=0;i<listeners.size();i++) {				
				listeners.get(i).trustStoreRefreshed(trustStoreAlias);
			}
		}
	}	

	Map<String, List<ISKeystoreListenerIf>> ksListeners = new HashMap<String, List<ISKeystoreListenerIf>>();
	public void registerKeystoreListener(ISKeystoreListenerIf obj, String keyStoreAlias) {
		List<ISKeystoreListenerIf> listeners = ksListeners.get(keyStoreAlias);
		if (listeners == null) {
			listeners = new ArrayList<ISKeystoreListenerIf>();
			ksListeners.put(keyStoreAlias, listeners);
		}
		listeners.add(obj);
	}

	public void unregisterKeystoreListener(ISKeystoreListenerIf obj, String keyStoreAlias) {
		List<ISKeystoreListenerIf> listeners = ksListeners.get(keyStoreAlias);
		if (listeners == null)
			return;
		listeners.remove(obj);
	}

	private void notifyKeystoreListeners(String keyStoreAlias) throws ServerException {
		List<ISKeystoreListenerIf> listeners = ksListeners.get(keyStoreAlias);
		if (listeners != null) {
			for (int i=0;i<listeners.size();i++) {				
				listeners.get(i).keyStoreRefreshed(keyStoreAlias);
			}
		}
	}	
	
	private void createDefaultKeyStoreAlias(String commonConfDir) throws ServerException {
		// Builds the same input document a caller of createKeyStore would pass. With the password
		// flag true and an explicit password, the file under the common config directory is opened
		// and validated before anything is saved.
		IDataMap map = new IDataMap();
		
		//Expose a fix value
		String keystoreName = DEFAULT_IS_KEYSTORE;			
		map.put("keyStoreName", keystoreName);			
		
		String keyStoreDescription = getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.DEFAULT_KEYSTORE_DESCRIPTION, null);
		map.put("keyStoreDescription", keyStoreDescription);			
		
		String storeType = STORE_TYPE_JKS;
		map.put("keyStoreType", storeType);			
		
		String provider = getProvider();
		String keystoreFile = commonConfDir + File.separator + DEFAULT_KEYSTORE_FILE;
		
		map.put("keyStoreProvider", provider);			
		map.put("keyStoreProviderClass", getJavaSecurityProvider(provider));			
		map.put("isHsm", "false");
		map.put("keyStoreLocation", keystoreFile);			
		String defaultKeyAlias = "ssos";
		map.put("keyStorePasswordChanged", "true");			
		map.put("keyStorePassword", "manage");			
		IData v = IDataFactory.create();
		// One key alias with its password, in the parallel-array form that
		// addKeyAliasesToKeyStoreConfig expects.
		IDataUtil.put(v.getCursor(),"keyAliases", new String[]{defaultKeyAlias});
		IDataUtil.put(v.getCursor(),"keyPasswords", new String[]{"manage"});
		map.put("keyAliasesAndKeyPasswords", v);			
		
		_createStore(map.getIData(), true);
	}

	private void createDefaultTrustStoreAlias(String commonConfDir) throws ServerException {
		// The same pattern as the default key store, but as a trust store without key aliases.
		IDataMap map = new IDataMap();
		//Expose a fix value
		String trustStoreName = DEFAULT_IS_TRUSTSTORE;		
		map.put("keyStoreName", trustStoreName);			
		
		String trustStoreDescription = getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.DEFAULT_TRUSTSTORE_DESCRIPTION, null);
		map.put("keyStoreDescription", trustStoreDescription);			
		
		String storeType = STORE_TYPE_JKS;
		map.put("keyStoreType", storeType);	
		
		String provider = getProvider();
		String trustStorePath = commonConfDir + File.separator + DEFAULT_TRUSTSTORE_FILE;
		
		map.put("keyStoreProvider", provider);			
		map.put("keyStoreProviderClass", getJavaSecurityProvider(provider));			
		map.put("isHsm", "false");
		map.put("keyStoreLocation", trustStorePath);			
		map.put("keyStorePasswordChanged", "true");			
		map.put("keyStorePassword", "manage");			
		
		_createStore(map.getIData(), false);
	}
	
	private void createDefaultJVMTrustStoreAlias() throws ServerException {
	     IDataMap map = new IDataMap();
	     //Expose a fix value
	     String trustStoreName = DEFAULT_JVM_TRUSTSTORE;
	     map.put("keyStoreName", trustStoreName);
	     String trustStoreDescription = getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.DEFAULT_JVM_TRUSTSTORE_DESCRIPTION, null);
	     map.put("keyStoreDescription", trustStoreDescription);
	     String storeType = STORE_TYPE_JKS;
	     map.put("keyStoreType", storeType);
	     String provider = getProvider();
	     // The path is built from java.home, then made relative to user.dir. For java.home
	     // /opt/jre and user.dir /opt/srv, the stored location becomes
	     // "../jre/lib/security/cacerts".
	     String jvmCa = Config.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + DEFAULT_JVM_TRUSTSTORE_FILE;	     
	     Path pathAbsolute = Paths.get(jvmCa);
	     JournalLogger.logDebugPlus(4, 9999, 6, "Creating DEFAULT_JVM_TRUSTSTORE; JVM CA : " + jvmCa);
	     Path pathBase = Paths.get(Config.getProperty("user.dir"));
	     // Path.relativize throws IllegalArgumentException when the two paths cannot be related,
	     // for example when they are on different roots. The caller's catch of Exception turns
	     // that into a logged error.
	     Path trustStorePath = pathBase.relativize(pathAbsolute);
	     JournalLogger.logDebugPlus(4, 9999, 6, "Creating DEFAULT_JVM_TRUSTSTORE; trustStorePath : " + trustStorePath.toString());
	     map.put("keyStoreProvider", provider);
	     map.put("keyStoreProviderClass", getJavaSecurityProvider(provider));
	     map.put("isHsm", "false");
	     map.put("keyStoreLocation", trustStorePath.toString());
	     //default password
	     map.put("keyStorePasswordChanged", "true");
	     map.put("keyStorePassword", DEFAULT_JVM_TRUSTSTORE_PASSWORD);
	     _createStore(map.getIData(), false);
	    }	
	
	private String getProvider() {
		// Fixed provider name for every default store; its class comes from the installed
		// providers.
		return "SUN";
	}
	public boolean createDefaultKeyStoreTrustStoreAliases(String commonConfDir) throws ServerException {
		// The steps run in order, and each runs only if the earlier ones succeeded. A failed step
		// is logged and its half-created store deleted, with delete failures ignored. A true
		// result means one step failed.
		boolean isError = false;
		try{
			createDefaultKeyStoreAlias(commonConfDir);
		} catch(ServerException e) {
			isError = true;
			JournalLogger.logError(56, 139, new Object[] { e.getLocalizedMessage() });
			try {
				deleteKeyStore(DEFAULT_IS_KEYSTORE);
			} catch(Exception e1) {				
			}
		} 
		
		try {
			if(!isError)
				createDefaultTrustStoreAlias(commonConfDir);
		} catch (Exception e) {
			isError = true;			
			JournalLogger.logError(57, 139, new Object[] { e.getLocalizedMessage() });
			try {
				deleteTrustStore(DEFAULT_IS_TRUSTSTORE);
			} catch(Exception e1) {				
			}					
		}		
		
		try {
			if(!isError)
				createDefaultJVMTrustStoreAlias();
		} catch (Exception e) {
			isError = true;			
			JournalLogger.logError(75, 139, new Object[] { e.getLocalizedMessage() });
			try {
				deleteTrustStore(DEFAULT_JVM_TRUSTSTORE);
			} catch(Exception e1) {				
			}					
		}		
		
		return isError;
	}
	
	
	private static synchronized void cleanUpTempPasswordHandleQueue(PasswordManager pm) {
		// Both this method and the map are synchronized, so only one cleanup pass runs at a time.
		if(tempPasswordHandleQueue.isEmpty()) 
			return;
		
		long currentTime = System.currentTimeMillis();
		Iterator<Map.Entry<String, Long>> entryIt = tempPasswordHandleQueue.entrySet().iterator();
	    while (entryIt.hasNext()) {
	    	Map.Entry<String, Long> entry = entryIt.next();
	    	// The comparison is strict: a handle stored at time 0 survives a pass at 900000 ms and
	    	// is removed at 900001 ms, from both the password manager and the queue.
	    	if(currentTime > (TEMP_PASSWORDHANDLE_TIME_TO_LIVE + (entry.getValue()))) {
	    		pm.removePassword(entry.getKey());
	    		entryIt.remove();
	    	}	        
	    }
	}
	public Map<String, Set<CertificateDetail>> getTruststoresOnExpiration(
			int expiryWarningInDays) throws ServerException {

		// Both sets are built for the tenant package's trust store names. The map returns them
		// under the keys "expiring" and "expired".
		Map<String, Set<CertificateDetail>> truststoreMap = new HashMap<String, Set<CertificateDetail>>();
		Set<CertificateDetail> expiringTruststores = new HashSet<CertificateDetail>();
		Set<CertificateDetail> expiredTruststores = new HashSet<CertificateDetail>();
		List<String> trustStoreNames = Arrays.asList(listTrustStoreNames());
		for (String trustStoreName : trustStoreNames) {
			X509Certificate[] certs = ISKeyStoreAccessorUtil.getTrustedCertificates(trustStoreName);
			Arrays.stream(certs).forEach(certificate -> {
				if (ISKeyStoreAccessorUtil.isCertificateExpired(certificate)) {
					expiredTruststores.add(new CertificateDetail(certificate, trustStoreName));
				} else {
					int days = ISKeyStoreAccessorUtil.isCertificateExpiringSoon(certificate, expiryWarningInDays);
					// A value above -1 puts the certificate in the expiring set with that day
					// count. Expired certificates never reach this check.
					if (days > -1) {
						expiringTruststores.add(new CertificateDetail(certificate, trustStoreName, days));
					}
				}
			});
		}
		truststoreMap.put("expiring", expiringTruststores);
		truststoreMap.put("expired", expiredTruststores);
		return truststoreMap;
	}
	
	public Map<String, Set<CertificateDetail>> getKeystoresOnExpiration(int expiryWarningInDays) throws ServerException, KeyStoreException {
		// Every alias is checked, key entries included, using the first certificate of each chain.
		// Certificates that are not X.509 are skipped.
		Map<String, Set<CertificateDetail>> keystoreMap = new HashMap<String, Set<CertificateDetail>>();
		Set<CertificateDetail> expiringKeystores = new HashSet<CertificateDetail>();
		Set<CertificateDetail> expiredKeystores = new HashSet<CertificateDetail>();
		List<String> keyStoreNames = Arrays.asList(listKeyStoreNames());
		for(String keyStoreName : keyStoreNames) {
			// A store listed by name that then fails to open aborts the whole scan with its
			// ServerException.
			KeyStore keyStore = getKeyStore(keyStoreName);
			Enumeration<String> keyAliases = keyStore.aliases();
			while (keyAliases.hasMoreElements()) {
				String keyAlias = keyAliases.nextElement();
				Certificate certificate = keyStore.getCertificate(keyAlias);
				if (certificate instanceof X509Certificate) {
					X509Certificate cert = (X509Certificate) certificate;
					if (ISKeyStoreAccessorUtil.isCertificateExpired(cert)) {
						expiredKeystores.add(new CertificateDetail(cert, keyStoreName));
					} else {
						int days = ISKeyStoreAccessorUtil.isCertificateExpiringSoon(cert, expiryWarningInDays);
						if (days > -1) {
							expiringKeystores.add(new CertificateDetail(cert, keyStoreName, days));
						}
					}
				}
			}
		}
		keystoreMap.put("expiring", expiringKeystores);
		keystoreMap.put("expired", expiredKeystores);
		return keystoreMap;
	}
	
	/**
	 * Pairs a certificate with its store name and, for expiring certificates, the days left.
	 * Entries made with the two-argument constructor keep the default of 0.
	 */
	public static class CertificateDetail {
		private X509Certificate certificate;
		private String storeName;
		private int daysToExpire;
		
		public CertificateDetail(X509Certificate certificate, String storeName) {
			this.certificate = certificate;
			this.storeName = storeName;
		}
		public CertificateDetail(X509Certificate certificate, String storeName, int expiresInDays) {
			this.certificate = certificate;
			this.storeName = storeName;
			this.daysToExpire = expiresInDays;
		}
		public X509Certificate getCertificate() {
			return certificate;
		}
		public String getStoreName() {
			return storeName;
		}
		
		public int getDaysToExpire() {
			return daysToExpire;
		}
		public int hashCode() {
			// Combines the certificate hash, the store name hash (0 when null) and the day count
			// with the factor 31.
			int hash = certificate.hashCode();
			hash = 31 * hash + (storeName != null ? storeName.hashCode() : 0);
			hash = 31 * hash + daysToExpire;
			return hash;
		}
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			CertificateDetail that = (CertificateDetail) o;

			if (!certificate.equals(that.certificate)) return false;
			if (!storeName.equals(that.storeName)) return false;
			if (daysToExpire != that.daysToExpire) return false;

			return super.equals(o);
		}
		public String toString() {
			return "CertificateDetail [certificate:" + certificate.toString() + ",storeName:" + storeName + ",daysToExpire:" + daysToExpire +",]";
		}
	}	
}
