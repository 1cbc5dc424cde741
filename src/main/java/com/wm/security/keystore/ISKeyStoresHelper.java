/*
 * Keeps one process-wide cache of keystore and truststore wrappers built from security
 * configuration files, keyed by the config file path, with one pair of maps for server-level
 * stores and another pair holding a map per package. Loading reads an XML-coded file, parses the
 * embedded security config, registers a JCE provider class when needed, then builds wrappers
 * through the helper factory, checks key passwords and alias names, and caches the result. Most
 * failures during the build are recorded as an error message on the returned wrapper instead of
 * being thrown, and the file-based loaders return null when the file itself cannot be read. Every
 * map access goes through one read-write lock: loads, deletes and unloads take the write lock,
 * while lookups and listings take the read lock. Migration mode, read from a system property,
 * builds wrappers from config alone and suppresses error logging.
 */
package com.wm.security.keystore;

import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.HelperFactory;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreWrapper;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoresHelper;
import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.xml.DocHelper;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Node;

public final class ISKeyStoresHelper {

	
	/**
	 * Server-level wrappers keyed by config file path; written only by load when packageName is
	 * null and putInCache is true, and the store is a keystore (trustStores below gets the
	 * truststore case).
	 */
	Map<String, ISKeyStoreWrapper> keyStores = new HashMap<String, ISKeyStoreWrapper>();
	Map<String, ISKeyStoreWrapper> trustStores = new HashMap<String, ISKeyStoreWrapper>();
	/**
	 * Package name to (config file path to wrapper); inner maps are created on the first store of
	 * a package and dropped whole by unLoadPackageStores.
	 */
	Map<String, Map<String, ISKeyStoreWrapper>> pkgKeyStores = new HashMap<String, Map<String, ISKeyStoreWrapper>>();
	Map<String, Map<String, ISKeyStoreWrapper>> pkgTrustStores = new HashMap<String, Map<String, ISKeyStoreWrapper>>();

	/**
	 * One lock guards all four maps; being reentrant, the write lock held in load still lets it
	 * call the lookup methods that take the read lock.
	 */
	private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();
	
	/**
	 * Read once when the singleton is built; when true, load skips the password manager and
	 * opening the stores, and the JournalLogger calls are skipped.
	 */
	private boolean isMigrating = Boolean.getBoolean("watt.security.keystore.migrate");

	/**
	 * Created eagerly with the class, so every caller of getInstance shares the same caches and
	 * lock.
	 */
	private static ISKeyStoresHelper instance = new ISKeyStoresHelper();

	private ISKeyStoresHelper() {
	}

	public static ISKeyStoresHelper getInstance() {
		return instance;
	}
	
	/**
     * Retrieve the password for given keystore from the password manager 
     * 
     * @param storeAlias
     *            Key Store Alias Name
     * @return {@code WmSecureString} Secure representation of password of a key store
     */
	public static WmSecureString getKeystorePassword(String storeAlias) {
		PasswordManager pm = OutboundPasswordStore.getSCPasswordManager();
		
		// The password handle is the alias behind a fixed prefix, e.g. alias "myks" becomes
		// "wm.security.keystore.myks"; the result is whatever the password manager returns for it,
		// possibly null.
		String keyStorePasswordHandle = "wm.security.keystore." + storeAlias;
		
		WmSecureString retrievePassword = pm.retrievePassword(keyStorePasswordHandle);
		return retrievePassword;
	}
	
	/**
     * Retrieve the password for given truststore from the password manager
     * 
     * @param storeAlias
     *            Trust Store Alias Name
     * @return {@code WmSecureString} Secure representation of password of a key store
     */
	public static WmSecureString getTrustStorePassword(String storeAlias) {
		PasswordManager pm = OutboundPasswordStore.getSCPasswordManager();
		
		// Truststore passwords are looked up under their own prefix first, so a truststore alias
		// that shares a name with a keystore can carry a separate password.
		String keyStorePasswordHandle = "wm.security.truststore." + storeAlias;
		
		WmSecureString pwdSecureStr = pm.retrievePassword(keyStorePasswordHandle);
		
		// Fall back to keystore passman if truststore password is not found
		if (pwdSecureStr == null) {
			keyStorePasswordHandle = "wm.security.keystore." + storeAlias;
			pwdSecureStr = pm.retrievePassword(keyStorePasswordHandle);
		}
		return pwdSecureStr;
	}

	/**
	 * Returns the cached wrapper for this file when one exists, otherwise reads it from disk;
	 * reload below always rereads and replaces the cache entry.
	 */
	public ISKeyStoreWrapper load(File secConfigFile) {
		return load(secConfigFile, false, (String)null);
	}

	public ISKeyStoreWrapper reload(File secConfigFile) {
		return load(secConfigFile, true, (String)null);
	}

	/**
	 * Package variants use the package's own map, so the same file path may be cached separately
	 * for the server and for each package.
	 */
	public ISKeyStoreWrapper load(File secConfigFile, String packageName) {
		return load(secConfigFile, false, packageName);
	}

	public ISKeyStoreWrapper reload(File secConfigFile, String packageName) {
		return load(secConfigFile, true, packageName);
	}
	
	/**
	 * Drops every keystore and truststore cached for the package in one step; server-level maps
	 * are left untouched.
	 */
	public void unLoadPackageStores(String packageName) {
		// remove the package entry from pkgKeyStores and pkgTrustStores
		try {
			writeLock.lock();
			if (pkgKeyStores.containsKey(packageName)) {
				pkgKeyStores.remove(packageName);
			}
			if (pkgTrustStores.containsKey(packageName)) {
				pkgTrustStores.remove(packageName);
			}
		}
		finally {
			writeLock.unlock();
		}
	}

	
	/**
	 * Resolves the file to a canonical path, serves from cache unless loadFromDisk is set,
	 * otherwise decodes the file and hands the parsed config to the public load with a null ACL
	 * and caching on; returns null after logging when the file cannot be read or parsed.
	 */
	@SuppressWarnings("unchecked")
	private ISKeyStoreWrapper load(File secConfigFile, boolean loadFromDisk, String packageName) {

        try {
            ISKeyStoreWrapper ksWrapper = null;
            // The canonical path is the cache key, so different spellings of the same file path
            // find the same entry.
            String secConfigFileName = secConfigFile.getCanonicalPath();

            if (!loadFromDisk) {
                // Keystore cache is checked before truststore cache; the first hit is returned
                // without touching the disk.
                ksWrapper = getKeyStoreWrapper(secConfigFileName, packageName);
                if(ksWrapper == null)
                	ksWrapper = getTrustStoreWrapper(secConfigFileName, packageName);
                if (ksWrapper != null)
                    return ksWrapper;
            }
            boolean isHsm = false;
            String acl = null;
            String ksProviderClass = null;
            SecurityConfigParams secConfig = null;
            String secondaryTS = null;

            try {
                // The decoded Values carry the keys securityConfigParams, isHsm,
                // keyStoreProviderClass and secondaryTS, which are the keys saveKeystoreAlias
                // writes.
                XMLCoder coder = new XMLCoder(true);

                Values completeConfig = coder.readFromFile(secConfigFile);
                String secConfigStr = (String) completeConfig.get("securityConfigParams");
                String fileName = secConfigFile.getName();
                // The kind is taken from the file name: "x_ts_config" selects truststore,
                // "x_ks_config" or no marker at all selects keystore; indexOf > 0 means a marker
                // at the very start of the name is ignored.
                boolean isKeyStore = true;
                if(fileName.indexOf("_ts_config") > 0)
                    isKeyStore = false;
                else if(fileName.indexOf("_ks_config") > 0)
                    isKeyStore = true;
                
                String[] stores = null;
                String providerName = null;
                Node secConfigNode = DocHelper.parse(secConfigStr.getBytes("UTF-8"));
                secConfig = XmlParamsConverter.configFromXml(secConfigNode);
                // Only the first configured store name supplies the provider name; an empty name
                // list throws here and lands in the catch below, giving a null result.
                if (isKeyStore) {
                	stores = secConfig.listKeyStoreConfigNames();
                	providerName = (secConfig.getKeyStoreConfig(stores[0])).getKeyStoreProviderName();
                } else {
                	stores = secConfig.listTrustStoreConfigNames();
                	providerName = (secConfig.getTrustStoreConfig(stores[0])).getKeyStoreProviderName();
                }
                isHsm = Boolean.parseBoolean((String) completeConfig.get("isHsm"));
                ksProviderClass = (String) completeConfig.get("keyStoreProviderClass");
                // The provider class is instantiated and registered only when no provider is yet
                // registered under the store's provider name, so a reload does not add it twice.
                if (ksProviderClass != null && ksProviderClass.trim().length() > 0) {
                    Provider secProvider = Security.getProvider(providerName);
                    if (secProvider == null) {
                        @SuppressWarnings("rawtypes")
                        Class c = Class.forName(ksProviderClass);
                        Provider provider = (Provider) c.newInstance();
                        Security.addProvider(provider);
                    }
                }
                secondaryTS = (String)completeConfig.get("secondaryTS");                
            } catch (Throwable e) {
            	if(!isMigrating)
            		JournalLogger.logError(51, 139, new Object[] {
            				secConfigFile.getAbsolutePath(), e.getLocalizedMessage() });
                return null;
            }

            ksWrapper = load(secConfig, secConfigFileName, isHsm, acl, true, packageName, secondaryTS);
            return ksWrapper;
        } catch (Exception e) {
        	if(!isMigrating)
        		JournalLogger.logError(51, 139, new Object[] { secConfigFile.getAbsolutePath(),
                    e.getLocalizedMessage() });
            return null;
        }
    }

	/**
	 * Convenience form with no package and no secondary truststore.
	 */
	public ISKeyStoreWrapper loadAndSave(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String acl, String ksProviderClass) throws ServerException {
		return loadAndSave(secConfig, secConfigFileName, isHsm, acl, ksProviderClass, null, null);
	}
	
	/**
	 * Caches first, then writes the config file; the file is written even when the returned
	 * wrapper carries an error message, and anything thrown by either step is wrapped in
	 * ServerException.
	 */
	public ISKeyStoreWrapper loadAndSave(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String acl, String ksProviderClass, String packageName, String secondaryTS) throws ServerException {
        
		try {
	        ISKeyStoreWrapper ks = load(secConfig, secConfigFileName, isHsm, acl, true, packageName, secondaryTS);
	        saveKeystoreAlias(secConfig, secConfigFileName, isHsm, ksProviderClass, packageName, secondaryTS);
	        
	        return ks;
		}
		catch(Throwable e) {
			throw new ServerException(e);
		}
	}
	
	public void saveKeystoreAlias(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String ksProviderClass) throws UnsupportedEncodingException, IOException {
		saveKeystoreAlias(secConfig, secConfigFileName, isHsm, ksProviderClass, null, null);
	}

	/**
	 * Writes the exact structure the file-based load reads back, overwriting any existing file;
	 * packageName and secondaryTS are written only when non-null.
	 */
	public void saveKeystoreAlias(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String ksProviderClass, String packageName, String secondaryTS) throws UnsupportedEncodingException, IOException {
		XMLCoder coder = new XMLCoder(true);
        Values completeConfig = new Values();
         completeConfig.put("securityConfigParams",
                new String(new DocHelper().docToBytes(XmlParamsConverter.configToXmlNode(secConfig)), "UTF-8"));
        completeConfig.put("isHsm", String.valueOf(isHsm));
        completeConfig.put("keyStoreProviderClass", ksProviderClass);
        if(packageName != null)
        	completeConfig.put("packageName", packageName);
        if(secondaryTS != null)
        	completeConfig.put("secondaryTS", secondaryTS);

        File secConfigFile = new File(secConfigFileName);
        coder.writeToFile(secConfigFile, completeConfig);
	}

	
	public ISKeyStoreWrapper load(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String acl, boolean putInCache) {
		return load(secConfig, secConfigFileName, isHsm, acl, putInCache, null, null);
	}
	
	/**
	 * Builds a wrapper for the config and, if asked, caches it under the file name; the write lock
	 * is held for the whole build, including password lookup and opening the stores, so readers
	 * wait until it finishes.
	 */
	public ISKeyStoreWrapper load(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String acl, boolean putInCache, String packageName, String secondaryTS) {
		ISKeyStoreWrapper ksWrapper = null;
        try {
        	writeLock.lock();
            String[] storeNames = null;
            
    		boolean isKeyStore = false;
    		
    		// Keystore configs take precedence: a config listing both kinds is treated as a
    		// keystore; with neither, the error is logged and processing continues as a
    		// truststore.
    		storeNames = secConfig.listKeyStoreConfigNames();
    		if(storeNames.length < 1) {
    			storeNames = secConfig.listTrustStoreConfigNames();
    			if(storeNames.length <= 0) {
    				// There is no keystore/truststore found in the configuration
    				if (!isMigrating) {
		              JournalLogger.logError(52, 139,
		                    secConfigFileName);
    				}
    			}
    			else {
    				isKeyStore = false;
    			}
    		}
    		else {
    			isKeyStore = true;
    		}

    		// The wrapper already cached for this file, kept to detect an alias rename further
    		// down.
    		ISKeyStoreWrapper oldKsWrapper = null;
    		if (isKeyStore) {
    			oldKsWrapper = getKeyStoreWrapper(secConfigFileName, packageName);
    		}
    		else {
    			oldKsWrapper = getTrustStoreWrapper(secConfigFileName, packageName);
    		}
            
            String storeName = null;
            try {
                // In migration mode the wrapper has no underlying store, only the config of the
                // first listed name.
                if (isMigrating) {
                	ksWrapper = new ISKeyStoreWrapper(null);
                	ksWrapper.setPackageName(packageName);
                	storeName = storeNames[0];
                	if (isKeyStore) {
                		ksWrapper.setConfig(secConfig.getKeyStoreConfig(storeName));
                	}
                	else {
                		ksWrapper.setSecondaryTS(secondaryTS);
                		ksWrapper.setConfig(secConfig.getTrustStoreConfig(storeName));
                	}
                	
                }
                else {
                	// Each store name gets a wrapper and a key password check, but each iteration
                	// replaces ksWrapper, so with several stores in one config the last one listed
                	// is the one returned and cached.
                	PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
                	KeyStoresHelper scgKsHelper = HelperFactory.getKeyStoresHelper(secConfig, pm);
    				String[] allStores = scgKsHelper.listAllStoreNames();
    				for(String store : allStores) {
     					// A name is tried as a keystore, then as a truststore; if neither exists
     					// the config is reported as invalid and the catch below builds an error
     					// wrapper.
     					KeyStoreWrapper ksw = scgKsHelper.getKeyStoreWrapper(store);
    					if(ksw == null) {
    						ksw = scgKsHelper.getTrustStoreWrapper(store);
    						if(ksw == null)
    							throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEYSTORE_INVALID_CONFIG_FILE, null, new String[] {secConfigFileName});
    					}
    					ksWrapper = new ISKeyStoreWrapper(ksw);
    					ksWrapper.setPackageName(packageName);
    					ksWrapper.setSecondaryTS(secondaryTS);

    					// validate key passwords at every load
    					validateKeyPassword(ksWrapper);
    					
    					storeName = ksw.getConfig().getName();
    				}
                }
            }
        	catch (Throwable th) {
            	// Save the error message
            	Throwable cause = th.getCause();
            	// The fallback wrapper holds only the first store's config, which is enough for
            	// the alias checks and listings that follow.
            	ksWrapper = new ISKeyStoreWrapper(null);
            	ksWrapper.setPackageName(packageName);
            	// The cause's message is preferred because the helper layers often wrap the real
            	// failure, e.g. a bad store password inside a generic exception.
            	ksWrapper.setErrorMessage((cause != null ? cause.getLocalizedMessage() : th.getLocalizedMessage()));
            	storeName = storeNames[0];
            	if (isKeyStore) {
            		ksWrapper.setConfig(secConfig.getKeyStoreConfig(storeName));
            	}
            	else {
            		ksWrapper.setConfig(secConfig.getTrustStoreConfig(storeName));
            	}
            }
            // The HSM flag is set only for keystores; truststore wrappers keep their default.
            ksWrapper.setAcl(acl);
            if(isKeyStore)
            	ksWrapper.setHsm(isHsm);
            ksWrapper.setSecurityConfigParams(secConfig);
            // A blank file name leaves the wrapper's config file name unset.
            if (secConfigFileName != null && secConfigFileName.trim().length() > 0) {
                ksWrapper.setConfigFileName(secConfigFileName);
            }
            // Both checks below turn a mismatch into an error message on the returned wrapper; the
            // ServerException never reaches the caller.
            try {
            	// a cached store under the same config file with a different alias means the alias was modified
            	if (oldKsWrapper != null && !oldKsWrapper.getConfig().getName().equalsIgnoreCase(ksWrapper.getConfig().getName())){
	                if (!isMigrating) {
		            	JournalLogger.logError(54, 139, new Object[] {
	                	  oldKsWrapper.getConfig().getName(), ksWrapper.getConfig().getName() });
	                }
            		throw new ServerException(ISKeyStoreBundle.class,
            		ISKeyStoreBundle.STORE_ALIAS_MODIFIED_ERROR, null,
            			    	new String[]{oldKsWrapper.getConfig().getName(), ksWrapper.getConfig().getName()});
                }
                // The path must contain the lower-cased alias, e.g. alias "MyKS" needs "myks"
                // somewhere in the file path such as ".../myks_ks_config.cnf"; the search itself
                // is case-sensitive.
                if (secConfigFileName.indexOf(ksWrapper.getConfig().getName().toLowerCase()) == -1) {
	                if (!isMigrating) {
		            	JournalLogger.logError(55, 139, new Object[] {
	                	  ksWrapper.getConfig().getName(), secConfigFileName });
	                }
            		throw new ServerException(ISKeyStoreBundle.class,
            			    	ISKeyStoreBundle.STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR, null,
			    	new String[]{ksWrapper.getConfig().getName(), secConfigFileName});
                }
            }
            catch (ServerException se) {
            	// Returning here skips caching, so after an alias mismatch the previously cached
            	// wrapper stays in place.
            	ksWrapper.setErrorMessage(se.getLocalizedMessage());
            	return ksWrapper;
            }

            
            // With putInCache false the wrapper is built and returned but no map changes, which
            // lets callers test a config without replacing the cached entry.
            if (putInCache) {
            	if(isKeyStore) {
            		if (packageName == null)
            			keyStores.put(secConfigFileName, ksWrapper);
            		else
            			storeInPkgKeystoreMap(secConfigFileName, packageName, ksWrapper);
            	}
            	else {
            		if (packageName == null)
            			trustStores.put(secConfigFileName, ksWrapper);
            		else
            			storeInPkgTruststoreMap(secConfigFileName, packageName, ksWrapper);
		    	}
            }
        }
        finally {
            writeLock.unlock();
        }
        return ksWrapper;
	}

	/**
	 * Creates the package's inner map on first use; putting it back when it already existed simply
	 * replaces the entry with the same map.
	 */
	private void storeInPkgKeystoreMap(String secConfigFileName, String packageName, ISKeyStoreWrapper ksWrapper) {
		Map<String, ISKeyStoreWrapper> pkgKSMap = pkgKeyStores.get(packageName);
		if (pkgKSMap == null)
			pkgKSMap = new HashMap<String, ISKeyStoreWrapper>();
		pkgKSMap.put(secConfigFileName, ksWrapper);
		pkgKeyStores.put(packageName, pkgKSMap);
	}

	/**
	 * Same as the keystore variant, but for the package truststore map.
	 */
	private void storeInPkgTruststoreMap(String secConfigFileName, String packageName, ISKeyStoreWrapper ksWrapper) {
		Map<String, ISKeyStoreWrapper> pkgTSMap = pkgTrustStores.get(packageName);
		if (pkgTSMap == null)
			pkgTSMap = new HashMap<String, ISKeyStoreWrapper>();
		pkgTSMap.put(secConfigFileName, ksWrapper);
		pkgTrustStores.put(packageName, pkgTSMap);
	}

	/**
	 * For keystore configs only, reads every configured key alias from the store with the password
	 * stored under that alias's handle; aliases that cannot be read are reported in preference to
	 * aliases missing from the store, each list sorted, e.g. failures on "b" then "a" are reported
	 * as [a, b].
	 */
	private void validateKeyPassword(ISKeyStoreWrapper ks) throws ServerException
	{
		List<String> invalidKeyAliases = new LinkedList<String>();
		List<String> notFoundKeyAliases = new LinkedList<String>();
		List<String> jksAliasesList = new LinkedList<String>();
		
		TrustStoreConfig config = ks.getConfig();
		// Truststore configs carry no key aliases, so they pass without checks and the method
		// returns normally.
		if(config instanceof KeyStoreConfig) {
			KeyStoreConfig ksConfig = (KeyStoreConfig) config;
			String[] keyAliases = ksConfig.getKeyAliasNames();
			if(keyAliases.length > 0) {
				KeyStore jks = ks.getKeyStore();
				try {
					Enumeration<String> jksAlias = jks.aliases();
					if ( jksAlias != null) {
						// The store's alias list serves as a second test, since a key can be
						// absent from the list even when getKey returns no error.
						jksAliasesList = Collections.list(jksAlias);
					}
				} catch (KeyStoreException e) {
		    		throw new ServerException(ISKeyStoreBundle.class,
		    				ISKeyStoreBundle.JKS_EXCEPTION, null,
			    					new String[]{ksConfig.getName(), ksConfig.getLocation()});
				}
				PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(ks.getPackageName());
				String keyAlias = null;
				for(int i = 0; i < keyAliases.length; i++) {
					keyAlias = keyAliases[i];
					try {
						Key key = jks.getKey(keyAlias, 
				    			pm.retrievePassword(ksConfig.lookupAliasHandle(keyAlias)).getChars());
						if(key == null ||  ! jksAliasesList.contains(keyAlias)) {
							notFoundKeyAliases.add(keyAlias);
						}
					} catch (Exception e) {
						// the key could not be read with the configured password
						invalidKeyAliases.add(keyAlias);
						keyAlias = null;
						continue;
					}
					finally {
						keyAlias = null;
					}
				}
				
			}
		}
		// Only one exception is thrown; invalid passwords hide any not-found aliases found in the
		// same pass.
		if(!invalidKeyAliases.isEmpty()) {
			String[] invalidKeyAliasesAsArray = invalidKeyAliases.toArray(new String[invalidKeyAliases.size()]);
			Arrays.sort(invalidKeyAliasesAsArray, 0, invalidKeyAliasesAsArray.length);
			
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_STORE_INVALID_KEY_ALIAS_PASSWORD, null, null,new String[]{ks.getConfig().getName(),
					Arrays.toString(invalidKeyAliasesAsArray)});
		}
		else if(!notFoundKeyAliases.isEmpty()) {
			String[] notFoundKeyAliasesAsArray = notFoundKeyAliases.toArray(new String[notFoundKeyAliases.size()]);
			Arrays.sort(notFoundKeyAliasesAsArray, 0, notFoundKeyAliasesAsArray.length);
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_STORE_KEY_ALIAS_NOT_FOUND, null, null, new String[]{ks.getConfig().getName(),
					Arrays.toString(notFoundKeyAliasesAsArray)});
		}
	}

	public ISKeyStoreWrapper getKeyStoreWrapper(String configFileName) {
		return getKeyStoreWrapper(configFileName, null);
	}

	/**
	 * Blank names return null without locking; a package lookup searches only that package's map
	 * and never falls back to the server-level map.
	 */
	public ISKeyStoreWrapper getKeyStoreWrapper(String configFileName, String packageName) {
		if (configFileName != null && configFileName.trim().length() > 0) {
		    try {
		        readLock.lock();
                if (packageName != null) {
                	return getKeyStoreFromPackage(packageName, configFileName);
				}
                else {
                    return keyStores.get(configFileName);
                }
		    }
		    finally {
		        readLock.unlock();
		    }
		}
		return null;
	}

	/**
	 * Called with the read lock already held by getKeyStoreWrapper; a package with no inner map
	 * yields null.
	 */
	private ISKeyStoreWrapper getKeyStoreFromPackage(String packageName, String configFileName) {
		if (packageName == null)
			return null;
		Map<String, ISKeyStoreWrapper> pkgKSS = pkgKeyStores.get(packageName);
		if (pkgKSS != null)
			return pkgKSS.get(configFileName);
		return null;
	}

	public ISKeyStoreWrapper getTrustStoreWrapper(String configFileName) {
		return getTrustStoreWrapper(configFileName, null);
	}

	/**
	 * Same rules as getKeyStoreWrapper, applied to the truststore maps.
	 */
	public ISKeyStoreWrapper getTrustStoreWrapper(String configFileName, String packageName) {
		if (configFileName != null && configFileName.trim().length() > 0) {
	        try {
	            readLock.lock();
                if (packageName != null) {
                	return getTrustStoreFromPackage(packageName, configFileName);
				}
                else {
                    return trustStores.get(configFileName);
                }
	        }
	        finally {
	            readLock.unlock();
	        }
        }
		return null;
	}

	private ISKeyStoreWrapper getTrustStoreFromPackage(String packageName, String configFileName) {
		if (packageName == null)
			return null;
		Map<String, ISKeyStoreWrapper> pkgTSS = pkgTrustStores.get(packageName);
		if (pkgTSS != null)
			return pkgTSS.get(configFileName);
		return null;
	}

	public String[] listAllStoreNames() {
		return listAllStoreNames(null);
	}
	
	/**
	 * Returns keystore names followed by truststore names for the server or one package; a package
	 * with nothing loaded gives an empty array.
	 */
	public String[] listAllStoreNames(String packageName) {
		try {
		    readLock.lock();
		    // Empty collections as defaults, so a package missing from either map contributes no
		    // names instead of failing.
		    Collection<ISKeyStoreWrapper> lKeyStores = new HashMap<String, ISKeyStoreWrapper>().values();
            Collection<ISKeyStoreWrapper> lTrustStores = new HashMap<String, ISKeyStoreWrapper>().values(); 
            if (packageName == null) {
            	lKeyStores = keyStores.values();
                lTrustStores = trustStores.values();
            }
            else {
            	Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
            	if (lPkgKeyStores != null)
            		lKeyStores = lPkgKeyStores.values();
            	Map<String, ISKeyStoreWrapper> lPkgTrustStores = pkgTrustStores.get(packageName);
            	if (lPkgTrustStores != null)
            		lTrustStores = lPkgTrustStores.values();            	
            }
            String[] keyStoreNames = getStoreNames(lKeyStores);
            String[] trustStoreNames = getStoreNames(lTrustStores);
			String[] allStoreNames = new String[keyStoreNames.length + trustStoreNames.length];
			System.arraycopy(keyStoreNames, 0, allStoreNames, 0, keyStoreNames.length);
			System.arraycopy(trustStoreNames, 0, allStoreNames, keyStoreNames.length, trustStoreNames.length);
			return allStoreNames;
		}
		finally {
		    readLock.unlock();
		}
	}
	
	public String[] listKeyStoreNames() {
		return listKeyStoreNames(null);
	}
	
	/**
	 * Names come from the server map when packageName is null, otherwise from that package's map
	 * or nothing.
	 */
	public String[] listKeyStoreNames(String packageName) {
		try {
		    readLock.lock();
		    Collection<ISKeyStoreWrapper> lKeyStores = new HashMap<String, ISKeyStoreWrapper>().values();
            if (packageName != null) {
            	Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
            	if (lPkgKeyStores != null)
            		lKeyStores = lPkgKeyStores.values();
            } 
            else {
            	lKeyStores = keyStores.values();
            }
            return getStoreNames(lKeyStores);
		}
		finally {
		    readLock.unlock();
		}
	}
		
	public Collection<ISKeyStoreWrapper> listKeyStores() {
		return listKeyStores(null);
	}
	
	/**
	 * Returns the map's values view, which reflects later changes made to that map in the cache.
	 */
	public Collection<ISKeyStoreWrapper> listKeyStores(String packageName) {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> lKeyStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
				if (lPkgKeyStores != null)
					lKeyStores = lPkgKeyStores.values();
			}
			else {
				lKeyStores = keyStores.values();
			}
			return lKeyStores;
		}
		finally {
			readLock.unlock();
		}
	}

	public String[] listTrustStoreNames() {
		return listTrustStoreNames(null);
	}

	public String[] listTrustStoreNames(String packageName) {
		try {
		    readLock.lock();
		    Collection<ISKeyStoreWrapper> lTrustStores = new HashMap<String, ISKeyStoreWrapper>().values();
            if (packageName != null) {
            	Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgTrustStores.get(packageName);
            	if (lPkgKeyStores != null)
            		lTrustStores = lPkgKeyStores.values();
            } 
            else {
            	lTrustStores = trustStores.values();
            }
            return getStoreNames(lTrustStores);
		}
		finally {
		    readLock.unlock();
		}
	}
		
	public Collection<ISKeyStoreWrapper> listTrustStores() {
		return listTrustStores(null);
	}
	
	/**
	 * Truststore counterpart of listKeyStores, with the same empty result for an unknown package.
	 */
	public Collection<ISKeyStoreWrapper> listTrustStores(String packageName) {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> lTrustStores = new HashMap<String, ISKeyStoreWrapper>().values();
			if (packageName != null) {
				Map<String, ISKeyStoreWrapper> lPkgTrustStores = pkgTrustStores.get(packageName);
				if (lPkgTrustStores != null)
					lTrustStores = lPkgTrustStores.values();
			}
			else {
				lTrustStores = trustStores.values();
			}
			return lTrustStores;
		}
		finally {
			readLock.unlock();
		}
	}
	
	/**
	 * Names follow the map's iteration order and are not sorted; a null collection yields an empty
	 * array.
	 */
	private String[] getStoreNames(Collection<ISKeyStoreWrapper> stores) {
		if (stores == null)
			return new String[0];
		
		String[] storeNames = new String[stores.size()];
		int count = 0;
		Iterator iter = stores.iterator();
		while(iter.hasNext()) {
			ISKeyStoreWrapper element = (ISKeyStoreWrapper) iter.next();
			storeNames[count++] = element.getConfig().getName();		
		}
		return storeNames;
	}
	
	public void deleteKeyStore(String configFileName) {
		deleteKeyStore(null, configFileName);
	}
	
	/**
	 * Removes only the cache entry in the chosen map; the config file on disk is not touched, and
	 * a missing entry or package is a no-op.
	 */
	public void deleteKeyStore(String packageName, String configFileName) {
	    try {
	    	writeLock.lock();
            if (packageName != null) {
            	Map<String, ISKeyStoreWrapper> lPkgKeyStores = pkgKeyStores.get(packageName);
            	if (lPkgKeyStores != null)
            		lPkgKeyStores.remove(configFileName);
            } 
            else {
            	keyStores.remove(configFileName);
            }
	    }
	    finally {
	    	writeLock.unlock();
	    }
	    
	}

	public void deleteTrustStore(String configFileName) {
		deleteTrustStore(null, configFileName);
	}

	/**
	 * Truststore counterpart of deleteKeyStore, with the same no-op behavior for unknown entries.
	 */
	public void deleteTrustStore(String packageName, String configFileName) {
	    try {
	    	writeLock.lock();
            if (packageName != null) {
            	Map<String, ISKeyStoreWrapper> lPkgTrustStores = pkgTrustStores.get(packageName);
            	if (lPkgTrustStores != null)
            		lPkgTrustStores.remove(configFileName);
            } 
            else {
            	trustStores.remove(configFileName);
            }
	    }
	    finally {
	    	writeLock.unlock();
	    }	    
	}

	
	
}
