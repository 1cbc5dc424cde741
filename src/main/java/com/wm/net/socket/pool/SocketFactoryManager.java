package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.SocketFactories;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * SocketFactoryManager will provide a socket factory(either JSSE or TCP). 
 * 
 * Steps to create a ISocketFactory:
 * 1) Look for existing SocketFactory in a map with a key as a concatenated string of 
 * pool key, keyStore, KeyAlias and trustStore Names. If watt.security.ssl.resumeClientSessions 
 * property is not set to true (or the protocol is not https) then a new ISocketFactory is
 * created for every request.
 * 2) If a factory cannot be found in a step 1 then a factory will be created and will 
 * be added into the pool.
 * 3) A returned factory will be used by the socket pool to create a socket.
 * 4) If the same SSL session is resumed, then there will be an existing factory that 
 *    can be found in the map and will be used to create a socket.
 *      
 * Note: A SocketFactoryMonitor periodically removes the entries from the pool that are expired.
 */ 
public class SocketFactoryManager {
    
    /**
     * Single shared instance; the map is concurrent because SocketFactoryMonitor removes entries
     * from another thread.
     */
    private static SocketFactoryManager instance = new SocketFactoryManager();
    private Map<String, SocketFactoryWrapper>  factories = new ConcurrentHashMap<String, SocketFactoryWrapper>();
    /**
     * Never assigned in this class, so it stays 0 and isExpired always returns false here.
     */
    private int sslSessionTimeout = 0;
    
    public static SocketFactoryManager getInstance() {
        return instance;
    }
    
    public Map<String, SocketFactoryWrapper> getFactories() {
        return factories;
    }
    
    /**
     * Factories are cached only when resumeClientSessions is true and the protocol is https;
     * otherwise a fresh factory is made each call.
     */
    public  ISocketFactory getScoketFactory(Values context, String poolKey, String protocol) {       
        
        ISocketFactory fac = null;
        SocketFactoryWrapper facWrapper = null;
        // The key is the pool key followed by keystore, key alias and truststore names, so pools
        // with different credentials never share a factory.
        String key = poolKey + getFactoryKey(context);
        
        boolean resume = Config.getBooleanProperty(false, "watt.security.ssl.resumeClientSessions") && ("https".equalsIgnoreCase(protocol));
        
        if(resume) {                      
            facWrapper = factories.get(key);
            if(facWrapper != null){
                debug(poolKey, "Socket factory found for key - " + key);            
                // An expired entry is dropped but facWrapper stays set, so the wrapper is re-put
                // below with the new factory? No: it re-puts the old wrapper, whose factory field
                // is unchanged.
                if(facWrapper.isExpired()) {
                    debug(poolKey, "Socket factory expired for key - " + key);  
                    factories.remove(key);
                } else {
                    fac = facWrapper.getFactory();
                }
            } else {
                debug(poolKey, "Socket factory not found for key - " + key);
            }
        }
        
        if(fac == null) {
            debug(poolKey, "Creating socket factory for key - " + key);
            // May return null if factory construction failed; that null is also cached when
            // resuming.
            fac = SocketFactories.getFactory(protocol, context);
        }       
        
        if(resume) {
            if(facWrapper == null){
                debug(poolKey, "Adding socket factory for key - " + key);
                facWrapper = new SocketFactoryWrapper(fac);
            }
            // Re-putting an existing wrapper is harmless; getFactory already refreshed its access
            // time.
            factories.put(key, facWrapper);
        }
        
        debug(poolKey, "Number of entries in cache -" + factories.size());
        return fac;        
    }
    
    /**
     * Credential objects override the alias and keystore from context; empty values fall back to
     * server-wide properties, and nulls become "". For example keyStore "ks", alias "a", empty
     * truststore with no default gives "ksajsse=true".
     */
    private String getFactoryKey(Values context) {
        
        String keyAlias = context.getString("alias");
        String keyStore = context.getString("keyStore");
        String trustStore = context.getString("trustStore");
        
        ClientSecurityCredentials clientSecurityCredentials = (ClientSecurityCredentials) context.get("clientSecurityCredentials");
        
        if (clientSecurityCredentials != null) {
            keyStore = clientSecurityCredentials.getKeystoreAlias();
            keyAlias = clientSecurityCredentials.getKeyAlias();
        }
                
        if(Strings.isEmpty(keyStore)) keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
        if(Strings.isEmpty(keyAlias)) keyAlias = Config.getProperty("watt.security.ssl.keyAlias");
        if(Strings.isEmpty(trustStore)) trustStore = Config.getProperty("watt.security.trustStoreAlias");
        
        keyStore = keyStore==null?"":keyStore.trim();
        keyAlias = keyAlias==null?"":keyAlias.trim();
        trustStore = trustStore==null?"":trustStore.trim();
        
        return keyStore + keyAlias + trustStore + "jsse=true";
    }
    
    class SocketFactoryWrapper {
        
        ISocketFactory factory;
        
        long lastAccessTime;   
        
        public SocketFactoryWrapper(ISocketFactory factory){
            this.factory = factory;
            this.lastAccessTime = System.currentTimeMillis();
        }
        
        public ISocketFactory getFactory() {
            // Each lookup refreshes the access time, so actively used factories never expire.
            this.lastAccessTime = System.currentTimeMillis();
            return factory;
        }
        
        public void setFactory(ISocketFactory factory) {
            this.factory = factory;
        }
        
        public boolean isExpired(){
            if(sslSessionTimeout <= 0) return false;// Session timeout is infinite
            
            
            
            // Timeout is in seconds; with 300, an entry idle for more than 300000 ms is expired.
            // The multiplication is int and overflows past about 2147483 seconds.
            if(System.currentTimeMillis() - lastAccessTime > (sslSessionTimeout * 1000)) return true;
            return false;
        }        
    }
    
    private void debug(String host, String message) {
        if(SocketPoolManager.isDebug(host)) {
            SocketPoolManager.log("SocketFactoryManager :: "+message);
        }
    }
}
