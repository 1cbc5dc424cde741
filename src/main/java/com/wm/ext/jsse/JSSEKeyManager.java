package com.wm.ext.jsse;

import com.wm.util.text.Strings;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
  * Implementation of the X509ExtendedKeyManager used by JSSE during SSL handshake.
  * Serves the configured server and client key aliases from the given KeyStore and caches
  * the private keys and certificate chains it has looked up.
  */
  
public final class JSSEKeyManager extends X509ExtendedKeyManager {
    private KeyStore keystore;
    private String serverKeyAlias;
    private String clientKeyAlias;
    private char[] keyPassword;
    /**
     * Concurrent maps let handshakes on several threads share the cached keys and chains.
     */
    private ConcurrentHashMap<String, PrivateKey> keys;
    private ConcurrentHashMap<String, X509Certificate[]> certChains;
    
    
    /**
     * Creates an instance of JSSEKeyManager.
     * @param keystore KeyStore object made of the KeyStore file.
     * @param keyPassword passphrase for the stored key.
     */
    
    public JSSEKeyManager(KeyStore keystore, char []keyPassword, String serverKeyAlias, String clientKeyAlias) {
    	this.keystore	= keystore;
    	this.serverKeyAlias	= serverKeyAlias;
    	this.clientKeyAlias	= clientKeyAlias;
    	this.keyPassword = keyPassword;
    	keys = new ConcurrentHashMap<String,PrivateKey>();
    	certChains = new ConcurrentHashMap<String,X509Certificate[]>();
    }

  
    /**
	* Gets invoked by the SSL engine to retrive alias of private key which is used to identify the local side of the secure socket
    */
  
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
    	// An empty alias is turned into null so JSSE treats it as no server key available.
    	if(Strings.isEmpty(serverKeyAlias)) return(null);
		return serverKeyAlias;
    }  
  	
    /**
     * Gets invoked by the SSL engine during the secure socket creation process to retrive alias of private key which is used 
     * to identify the local side of the secure socket
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    	if(Strings.isEmpty(serverKeyAlias)) return(null);
		return serverKeyAlias;
    }  
    
    /**
     * Gets invoked by the SSL engine during the secure socket creation process to retrive certificate which is used 
     * to identify the local side of the secure socket 
     */  	    
    public X509Certificate[] getCertificateChain(String alias) {
    	if (keystore == null) return null;
    	// Cached chains are returned without rereading the keystore, so keystore changes after the
    	// first lookup are not seen.
    	if ( certChains != null && alias != null && certChains.containsKey(alias)) return certChains.get(alias);
    	try {
    		Certificate[] certs = keystore.getCertificateChain(alias);
    		if (certs == null || certs.length == 0 ) return null;
    		X509Certificate x509certs[] = new X509Certificate[certs.length];
    		for (int i=0; i<certs.length; i++) {
    			// Every entry must be an X509Certificate; any other type throws a
    			// ClassCastException, which is caught below and returns null.
    			x509certs[i] = (X509Certificate)certs[i];
			}
			if (alias !=null && x509certs != null ) certChains.put(alias, x509certs);
			return x509certs;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
	    
    /**
     * Gets invoked by the SSL engine during the secure socket creation process to retrive the client aliases
     */    
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Always one alias, even when it is null or empty.
        return (new String[] {clientKeyAlias});
    }    
    
    /**
     * Gets invoked by the SSL engine during the secure socket creation process to retrive the server aliases
     */    
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return (new String[] {serverKeyAlias});
    }
  	    
    /**
     * Gets invoked by the SSL engine during the secure socket creation process to retrive Private Key associated with the secure socket 
     */    
    public PrivateKey getPrivateKey(String alias) {
    	if (keystore == null) return null;
    	if(keys != null && alias != null && keys.containsKey(alias)) return keys.get(alias);
    	try {
    		// The one key password is used for every alias in the keystore.
    		PrivateKey key = (PrivateKey)keystore.getKey(alias,keyPassword);
    		// Null keys are not cached, so a missing alias is looked up again on each call.
    		if (alias != null && key != null) keys.put(alias,key);
    		return key;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
     }

	/** Gets invoked by the SSL engine during the secure socket creation process to retrive alias of private key which is used to identify the client side of the secure socket
	 * NOTE : The alias is only returned when one of the issuers matches an issuer in the client certificate chain,
	 * or when the issuer list is empty and watt.security.ssl.client.ignoreEmptyAuthoritiesList is set
	 */
	public String chooseEngineClientAlias(String[] keyType,Principal[] issuers, SSLEngine engine) {
		
		boolean ignoreEmptyAuthList = Boolean.getBoolean("watt.security.ssl.client.ignoreEmptyAuthoritiesList");
		// With the flag set, an empty issuer list returns the alias without checking it, even when
		// it is empty.
		if (ignoreEmptyAuthList && (issuers == null || issuers.length == 0)) {
			return clientKeyAlias;
		}
		if (Strings.isEmpty(clientKeyAlias)) {
			return null;
		}
		// Otherwise the alias is offered only if some chain certificate names a requested issuer.
		if (isIssuersInClientChain(issuers)) {
			return clientKeyAlias;
		}
		
		return null;
	}    
	
	/**
     * Gets invoked by the SSL engine during the secure socket creation process to retrive alias of private key which is used to identify the client side of the secure socket 
     */    
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		boolean ignoreEmptyAuthList = Boolean.getBoolean("watt.security.ssl.client.ignoreEmptyAuthoritiesList");
		if (ignoreEmptyAuthList && (issuers == null || issuers.length == 0)) {
			return clientKeyAlias;
		}
		if (Strings.isEmpty(clientKeyAlias)) {
			return null;
		}
		if (isIssuersInClientChain(issuers)) {
			return clientKeyAlias;
		}
		return null;
    }
    
	private boolean isIssuersInClientChain(Principal []issuers) {

    	X509Certificate[] certChain = getCertificateChain(clientKeyAlias);
    	if (certChain == null || issuers == null) return false;

    	for (Principal ca : issuers) {
    		for (int i=0; i<certChain.length; i++) {
    			// Issuer names are compared as exact strings, so equal names in different formats
    			// do not match.
    			if (certChain[i].getIssuerX500Principal().getName().equals(ca.getName())) {
    				return true;
    			}
    		}
    	}

    	return false;
    }
}
