package com.wm.security.keystore;

import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.ServerException;

import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility Class to retrive public and private key from KeyStore. This class act as
 * an wrapper around ISKeyStoreManager class.
 */
 
public class ISKeyStoreAccessorUtil
{

	public static final String SC_CONFIG_DIR_PROP = "com.talrero.sc.config.configRoot";
	
	public static final String WATT_SERVER_KEYSTORE_CONFIG_DIR_PROP = "watt.security.keyStore.configDir";

	public static final String EXPIRING = "expiring";
	
	public static final String EXPIRED = "expired";
	
	public static final String WATT_SECURITY_KEYSTORE_MIGRATE_PROP = "watt.security.keystore.migrate";

	/**
	 * 
	 * @param keyStoreAlias
	 *           - keystore alias
	 * @param keyAlias
	 *           - key alias
	 * @return
	 * @throws ServerException
	 */
	public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreAlias, String keyAlias) throws ServerException
	{
		// checkAcl is currently a no-op, so these calls perform no access restriction.
		checkAcl(keyStoreAlias, true);
		return ISKeyStoreManager.getInstance().getPrivateKeyEntry(keyStoreAlias, keyAlias);
	}

	/**
	 * 
	 * @param trustStoreAlias
	 *           - truststore alias
	 * @return
	 * @throws ServerException
	 */
	public static X509Certificate[] getTrustedCertificates(String trustStoreAlias) throws ServerException
	{
		checkAcl(trustStoreAlias, false);
		// Entries that are not X.509 are dropped silently, so the result may be shorter than the
		// store's contents.
		Certificate[] certs = ISKeyStoreManager.getInstance().getTrustedCertifcates(trustStoreAlias);

		List<X509Certificate> x509Certs = new ArrayList<X509Certificate>();
		for (int i = 0; i < certs.length; i++)
		{
			if (certs[i] instanceof X509Certificate)
			{
				x509Certs.add((X509Certificate) certs[i]);
			}
		}

		return x509Certs.toArray(new X509Certificate[x509Certs.size()]);
	}

	/**
	 * 
	 * @param storeAlias
	 *           - trustStoreAlias
	 *           
	 * @param certAlias
	 *           -  certificate alias
	 *           
	 * @return
	 * @throws ServerException
	 */
	public static X509Certificate getCertifcate(String storeAlias, String certAlias) throws ServerException
	{
		checkAcl(storeAlias, false);

		Certificate cert = ISKeyStoreManager.getInstance().getCertifcate(storeAlias, certAlias);
		if (cert instanceof X509Certificate)
		{
			return (X509Certificate) cert;
		}
		else
		{
			// A null certificate reaches this branch and throws NullPointerException on getClass()
			// rather than ServerException.
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.USUPPORTED_CERTIFICATE_TYPE, null, new String[] { storeAlias, certAlias,
					cert.getClass().toString() });
		}
	}

	/**
	 * Refresh the given key/trust store.
	 * 
	 * @param storeAlias
	 * @throws ServerException
	 */
	public static void refreshStore(String storeAlias, boolean isKeyStore) throws ServerException
	{
		ISKeyStoreManager.getInstance().refreshStore(storeAlias, isKeyStore);
	}

	/**
	 * This method return the Security Provider (String or KeyStore API). It is
	 * useful when constuction CMSParameters object.
	 * 
	 * @param storeAlias
	 * @return
	 * @throws ServerException
	 */
	public static String getProviderName(String storeAlias, boolean isKeyStore) throws ServerException
	{
		return ISKeyStoreManager.getInstance().getProviderName(storeAlias, isKeyStore);
	}

	/**
	 * This method return true is the keystore specified by the client is hosted
	 * in a Hardware Security Module.
	 * 
	 * @param keyStoreAlias
	 * @return
	 * @throws ServerException
	 */
	public static boolean isHsm(String keyStoreAlias) throws ServerException
	{
		return ISKeyStoreManager.getInstance().isHsm(keyStoreAlias);
	}

	/**
	 * This method returns an IAIK certificate to the callers. It is useful for
	 * clients to construct IAIK X.509 certificate chain.
	 * 
	 * @param cert
	 *           - java.security.cert.Certificate
	 * @return
	 * @throws ServerException
	 */
	public static iaik.x509.X509Certificate getIaikCertificate(Certificate cert) throws ServerException
	{
		try
		{
        // An existing IAIK certificate is returned as is. Any other certificate is re-parsed from
        // its encoded bytes.
        if (!(cert instanceof iaik.x509.X509Certificate))
        {
            return new iaik.x509.X509Certificate(cert.getEncoded());
        }
        else
        {
            return (iaik.x509.X509Certificate) cert;
        }
		}
		catch (CertificateEncodingException cee)
		{
			throw new ServerException(cee);
		}
		catch (CertificateException ce)
		{
			throw new ServerException(ce);
		}
	}

	/**
	 * This method returns an IAIK certificate chain to the callers. It is useful
	 * for clients to construct IAIK X.509 certificate chain.
	 * 
	 * @param certs
	 *           - array of java.security.cert.Certificate
	 * @return iaik.x509.X509Certificate[] array of iaik.x509.X509Certificate
	 * @throws ServerException
	 */
	public static iaik.x509.X509Certificate[] getIaikCertificates(Certificate certs[]) throws ServerException
	{
		try
		{
			return Util.convertCertificateChain(certs);
		}
		catch (CertificateEncodingException cee)
		{
			throw new ServerException(cee);
		}
		catch (CertificateException ce)
		{
			throw new ServerException(ce);
		}
	}

	public static String getKeyStoreType(String storeAlias, boolean isKeyStore) throws ServerException
	{
		return ISKeyStoreManager.getInstance().getKeyStoreType(storeAlias, isKeyStore);
	}

	/**
	 * This method returns the KeyStore object for keystore alias passed as a
	 * parameter.
	 * 
	 * @param keyStoreAlias
	 *           - keystore alias
	 * @return KeyStore
	 * @throws ServerException
	 */
	public static KeyStore getKeyStore(String keyStoreAlias) throws ServerException
	{
		checkAcl(keyStoreAlias, true);
		return ISKeyStoreManager.getInstance().getKeyStore(keyStoreAlias);
	}

	/**
	 * This method returns the TrustStore object for truststore alias passed 
	 * as a parameter.
	 * 
	 * @param trustStoreAlias
	 *           - truststore alias
	 * @return KeyStore
	 * @throws ServerException
	 */
	public static KeyStore getTrustStore(String trustStoreAlias) throws ServerException
	{
		checkAcl(trustStoreAlias, false);
		return ISKeyStoreManager.getInstance().getTrustStore(trustStoreAlias);
	}
	
	/**
	 * This method returns the password of a given key alias of a keystore.
	 * 
	 * @param keyStoreName
	 *           - name of the keystore
	 *           
	 * @param pkAlias
	 *           - private key alias
	 * @return char[]
	 * @throws ServerException
	 */
	public static char[] getAliasPassword(String keyStoreName, String pkAlias) throws ServerException
	{
		return ISKeyStoreManager.getInstance().getAliasPassword(keyStoreName, pkAlias);
	}

	/**
	 * Make access checks.
	 */
	private static void checkAcl(String StoreAlias, boolean isKeyStore) throws ServerException
	{
		// No ACL check is performed at present.
	}
	
	/**
	 * Method to retrieve the correct passman for SCC or WLD
	 * @return
	 * @throws Exception
	 */
	public static PasswordManager getKeystorePasswordManager() throws Exception {
		ISKeyStoreManager ksMgr = ISKeyStoreManager.getInstance();
		// A tenant deployment uses the tenant package's password manager, and everything else uses
		// the shared one.
		if (ksMgr.isInIlive()) {
			return getKeystorePasswordManager(ksMgr.getTenantPackageName());
		}
		else {
			return getKeystorePasswordManager(null);
		}
	}
	
	/**
     * Method to retrieve the correct passman for SCC or WLD
     * @return
     */
    public static PasswordManager getKeystorePasswordManager(String packageName) {
		PasswordManager pm = null;
		// With a package name, failures are rethrown unchecked. Without one, the outbound store's
		// manager is used, falling back to the factory's shared instance.
		if (packageName != null) {
			try {
				pm = ISKeyStoreManager.getInstance().getKeystoreServerProxy().getPackagePasswordManager(packageName);
			} catch (PasswordManagerException e) {
				throw new RuntimeException("Error in getting package passman for package " + packageName, e);
			} catch (ServerException e) {
				throw new RuntimeException("Error in getting package passman for package " + packageName, e);
			}
		}
		else {
			pm = OutboundPasswordStore.getSCPasswordManager();
			if (pm == null) {
				pm = PasswordManagerFactory.getSharedComponentPasswordManager();
			}
		}
		return pm;
    }
    
    /**
     * Returns the number of days until the certificate expires if that is less than
     * the given warning period, otherwise -1.
     * @param certificate
     * @param expiryWarningInDays
     * @return
     */
    public static int isCertificateExpiringSoon(X509Certificate certificate, int expiryWarningInDays) {
    	// Days are counted between local calendar dates in the system zone. A certificate that has
    	// already expired gives a negative count, and with warning 30 and expiry in 10 days the
    	// result is 10.
    	int expiresInDays = -1;	
    	LocalDate dateOfExpiry = certificate.getNotAfter().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    	
    	LocalDate now = LocalDate.now();
    	long days = ChronoUnit.DAYS.between(now, dateOfExpiry);
    	// The result is -1 both when the expiry lies outside the warning period and, ambiguously,
    	// when expiry is exactly one day past.
    	if (days < expiryWarningInDays) {
    		expiresInDays = (int) days;
    	}
    	
    	return expiresInDays;
    	
    }
    
    /**
     * Check validity of certificate against current time.
     * @param certificate
     * @return 
     */
    public static boolean isCertificateExpired (X509Certificate certificate) {
    	boolean expired = false; 
        try {
        	// A certificate that is not yet valid is also reported as expired.
        	certificate.checkValidity();
        } 
        catch (CertificateExpiredException | CertificateNotYetValidException e) {
            expired = true;
        }
        return expired;
    }
    
    /**
	 * Gets the private key entry from the jks file.
	 * 
	 * @param inputStream
	 *           : input stream, for the jks file
	 * @param type
	 *           : keystore type example : "JKS".
	 * @param provider
	 *           : java security provider example : "SUN"
	 * @param keyStorePwd
	 *           : keystore password for the jks file
	 * @param keyAlias
	 *           : private key alias
	 * @param keyAliasPwd
	 *           : private key password
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableEntryException
 	*/
	public static KeyStore.PrivateKeyEntry getPrivateKeyFromJKS(InputStream inputStream, String type, String provider, String keyStorePwd, String keyAlias,
			String keyAliasPwd) throws KeyStoreException, NoSuchProviderException, CertificateException, IOException, NoSuchAlgorithmException,
			UnrecoverableEntryException
	{	
		if (inputStream == null)
		{
			throw new IOException("InputStream for keystore cannot be null");
		} 
		KeyStore keyStore = KeyStore.getInstance(type, provider);
		// The stream is not closed here and stays owned by the caller. A null password throws
		// NullPointerException.
		keyStore.load(inputStream, keyStorePwd.toCharArray());
		KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(keyAliasPwd.toCharArray());
		// Throws ClassCastException if the alias names a non-private-key entry, and returns null
		// if the alias is absent.
		KeyStore.PrivateKeyEntry privateKey = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, protParam);
		return privateKey;
	}

	/**
	 * Returns the public key certificate from a JKS keystore file.
	 * 
	 * @param inputStream
	 *           : input stream, for the jks file
	 * @param type
	 *           , example JKS
	 * @param provider
	 *           : java security provider, example : SUN
	 * @param keyStorePwd
	 *           : keystore password for jks
	 * @param keyAlias
	 *           : certificate alias
	 * @return The certificate from the jks keystore file
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 */
	public static Certificate getPublicKeyFromJKS(InputStream inputStream, String type, String provider, String keyStorePwd, String keyAlias)
			throws IOException, KeyStoreException, NoSuchProviderException, CertificateException, NoSuchAlgorithmException
	{	
		if (inputStream == null)
		{
			throw new IOException("InputStream for keystore cannot be null");
		}
		KeyStore keyStore = KeyStore.getInstance(type, provider);
		keyStore.load(inputStream, keyStorePwd.toCharArray());
		// Returns null when the alias does not exist.
		return keyStore.getCertificate(keyAlias);
	}
}
