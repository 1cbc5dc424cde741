package com.wm.ext.jsse;

import com.entrust.toolkit.security.fips.SecurityEngine;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.x509.directory.EntrustHostnameVerifier;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;

import iaik.asn1.ObjectID;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * This is a utility class to check a certificate for having a specific extended key purpose
 */
public class EntrustUtils {

	private static EntrustHostnameVerifier hostnameVerifier = new EntrustHostnameVerifier();

	static boolean isUnlimitedPolicyFound = false;
	static boolean runningInFipsMode = false;

	/**
	 * Returns one shared verifier instance created at class load.
	 */
	public static EntrustHostnameVerifier getEntrusthostnameverifier() {
		return hostnameVerifier;
	}

	/**
	 * Compare the common name against the peer host name.
	 * @param hostName peer host name against which the common name is verified.
	 * @param socket The client socket.
	 * @param checkHostName whether to do a host name check or not.
	 * @return true if the common name is same as the peer host name, false otherwise
	 */
	public static boolean verifyHostName(String hostName, SSLSocket socket, String checkHostName) throws SSLPeerUnverifiedException{

		// verify that the peer host name matches the CN of the subject 
		Certificate[] certs = socket.getSession().getPeerCertificates();
		boolean isValid = false;
		// The host check runs only for "true" or "log"; any other value, or an empty chain,
		// returns false.
		if (certs != null && certs.length>0 && certs[0] != null && ("true".equals(checkHostName) || "log".equals(checkHostName))){
			try {
				// The JDK chain is converted to IAIK certificates because the Entrust verifier
				// takes that type.
				X509Certificate[] iaikCerts = Util.convertCertificateChain(certs);
				isValid = EntrustUtils.getEntrusthostnameverifier().verifyServer(hostName, iaikCerts);
			} catch (CertificateException hnve) {
				isValid = false;
			}
		}
		return isValid;

	}

	/**
	 * This is a utility method to check a certificate for having the serverAuth extended key purpose
	 * @param certs the client certificate.
	 * @param checkExtendedKeyPurpose whether to do an extended key purpose check or not.
	*/
	public static boolean verifyExtendedKeyPurpose(Certificate[] certs, String checkExtendedKeyPurpose) {

		// verify that the peer certificate has an extended key purpose equal to TLS_WWW_SERVER_AUTHENTICATION
		String extendedKeyUsageOID = "2.5.29.37";
		// Only the first certificate of the chain, the peer's own, is inspected.
		ObjectID serverAuth = ExtendedKeyUsage.serverAuth;
		V3Extension extension = null;
		try {
			X509Certificate[] iaikCerts = Util.convertCertificateChain(certs);
			extension = iaikCerts[0].getExtension(new ObjectID(extendedKeyUsageOID));
			// A missing extended key usage extension makes the check fail.
			if (!(extension instanceof ExtendedKeyUsage)) {
				return false; // not present or not an instance of ExtendedKeyUsage
			}
			ObjectID[] keyPurposeIds = ((ExtendedKeyUsage)extension).getKeyPurposeIDs();
			boolean isKeyPurposeIds = (keyPurposeIds != null && keyPurposeIds.length != 0) ? true : false;
			// A non critical extension is accepted whatever purposes it lists.
			if (!extension.isCritical()) {
			return true; // not marked critical
			}
			if (isKeyPurposeIds == false){
				return false; // it is not an extended key purpose certificate.
			} else {
				// When critical, every listed purpose must be serverAuth; one other purpose
				// rejects the certificate.
				for (int i=0; i<keyPurposeIds.length; i++) {
					if (!serverAuth.equals(keyPurposeIds[i])) {
						return false; // contains a purpose other than "serverAuth"
					}
				}
			}
		} catch (Exception e) {
			return false; // problem parsing extension
		}
		return true; // present, marked critical and only the "serverAuth" purpose
	}

	public static void setEntrustProperties(){
		Config.setProperty("com.entrust.toolkit.chainVerifierV1","true");
	}

	/**
	 * Initializes FIPS mode if the FIPS flag is set and the unlimited strength
	 * security policy is available, then sets up the security providers.
	 *
	 * @throws  SecurityException if the FIPS flag is set but the attempted
	 *          initialization fails.
	 */
	public static void initFIPSMode() throws SecurityException {
		boolean unlimitedPolicyFound = isUnlimitedSecurityPolicyConfigured();
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		if (Boolean.getBoolean("watt.security.fips.mode")) {
			try {
				// In FIPS mode without the unlimited policy the method returns early, so providers
				// and encoding are not set.
				if (!unlimitedPolicyFound) {
					JournalLogger.logCritical(56, 25);
					return;
				} else {
					SecurityEngine.initialize(true);
					JournalLogger.logWarning(40, 25);
					setRunningInFipsMode(true);
				}
			} catch (SecurityException se) {
				JournalLogger.logCritical(42, 25, se.getMessage());
				// The error is logged, then rethrown so startup sees the failed FIPS
				// initialization.
				throw se;
			}
		} else {
			JournalLogger.logInfo(41, 25);
		}
		// Provider setup and encoding run in both the FIPS and the non FIPS path.
		Initializer.getInstance().setProviders( 4 );
		Util.setEncoding("ISO8859_1");
	}


	private static boolean isUnlimitedSecurityPolicyConfigured() {
		boolean unlimitedPolicyFound = false;
		try {
			Initializer.assertVeryStrongCryptoAllowed();
			unlimitedPolicyFound = true;
			JournalLogger.logInfo(49,25);
		} catch (Exception e) {
			JournalLogger.logWarning(50,25);
		} catch (NoSuchMethodError nsme) {
			JournalLogger.logInfo(51,25);
		}
		
		// The result is stored both in SecurityUtil and in this class's static flag.
		SecurityUtil.setJCEUnlimitedPolicyFound(unlimitedPolicyFound);
		setUnlimitedPolicyFound(unlimitedPolicyFound);
		return unlimitedPolicyFound;
	}

	public static void setUnlimitedPolicyFound(boolean foundit) {
		isUnlimitedPolicyFound = foundit;
	}

	public static void setRunningInFipsMode(boolean foundit) {
	}

	public static void moveEntrustProvider() {

		// Put the Entrust provider to the position indicated by the property
		int position = Config.getIntProperty(0,
				"watt.net.ssl.entrustProvider.position");

		// A position of 0 or less, the default, leaves the provider order unchanged.
		if (position > 0) {
			Provider providers[] = Security.getProviders();
			Provider entrust = null;
			Provider iaik = null;
			for (Provider provider : providers) {
				if ("Entrust".equalsIgnoreCase(provider.getName())) {
					entrust = provider;
				} else if ("IAIK".equalsIgnoreCase(provider.getName())) {
					iaik = provider;
				}
			}
			// Both providers must be registered; if either is absent, getName throws a
			// NullPointerException.
			Security.removeProvider(entrust.getName());
			Security.removeProvider(iaik.getName());
			Security.insertProviderAt(entrust, position);
			// IAIK is inserted directly after Entrust, keeping the pair adjacent at the requested
			// position.
			Security.insertProviderAt(iaik, position + 1);
		}
	}
}
