/*
 * Helpers for TLS sockets. One part caches whether an OpenJSSE security provider is installed.
 * Another turns peer certificates, of either the legacy javax.security.cert type or the generic
 * Certificate type, into java.security X509Certificate by parsing their encoded bytes again.
 * extendedCertificateValidations runs two optional checks after the handshake, each driven by a
 * configuration property: "true" fails with IOException and "log" does not throw. The host name
 * check uses the peer certificate CN only to fill its failure message.
 */
package com.wm.ext.jsse;

import com.wm.net.NetException;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.CertificateEncodingException;

public class JSSEUtils {
	
    /**
     * Cached answer for isOpenJSSE; it only means something once isInit is true.
     */
    private static boolean isOpenJSSE = false;
    private static boolean isInit = false;

    /**
     * Scans the installed providers once and keeps the result for the life of the class, so a
     * provider added or removed after the first call does not change it. The method is
     * synchronized, so concurrent first callers run the scan one at a time, and later calls return
     * at once.
     */
    private static synchronized void init() {
        if (isInit)    return;
            
        isOpenJSSE = false;
        Provider[] providers = Security.getProviders();
        
        for (Provider provider : providers) {
            // The name prefix is matched without regard to case. Any one match sets the flag, the
            // loop does not stop early, and no match leaves the flag false.
            if (provider.getName().toLowerCase().startsWith("openjsse"))
                isOpenJSSE = true;
        }
        
        // Set last, so the fast path in isOpenJSSE skips init only after the flag has been
        // computed.
        isInit = true;
    }

    public static boolean isOpenJSSE () {
        if (!isInit)    init();
        return isOpenJSSE;    
    }
    
    /**
     * The output array has the same length and order as the input. An element whose bytes fail to
     * parse becomes null instead of stopping the whole conversion.
     */
    public static X509Certificate[] convert(javax.security.cert.X509Certificate[] javaxCerts) {
        X509Certificate[] javaCerts = new X509Certificate[javaxCerts .length];
        for (int i = 0; i < javaCerts.length; i++)  javaCerts[i] = convertCert(javaxCerts[i]);
        return javaCerts;
     }         
    
    /**
     * Passes through the DER encoding: the legacy certificate's bytes are parsed again by an X.509
     * CertificateFactory. Both an encoding failure and a parsing failure give null.
     */
    private static X509Certificate convertCert(javax.security.cert.X509Certificate cert) {
        try {
                    byte[] encoded = cert.getEncoded();
                    ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    return (X509Certificate) cf.generateCertificate(bis);
        } catch (CertificateEncodingException | CertificateException e) {
            return null;
        }
    }
    
    /**
     * Both properties default to "false" when unset. The host name check runs first, so in "true"
     * mode a host mismatch throws before the key purpose is examined.
     */
    public static void extendedCertificateValidations(Socket socket, String host) throws IOException, CertificateException {
        String checkHostName = Config.getProperty("false", "watt.net.ssl.client.hostnameverification");
        if ("true".equals(checkHostName) || "log".equals(checkHostName)) {
			// verify the host name against the SSL session
			if (socket instanceof SSLSocket) {
				SSLSocket sslsock = (SSLSocket) socket;
				SSLSession sslsession = sslsock.getSession();
				// The verifier matches the host against the session's peer certificate; only its
				// boolean result is used here.
				if (!EntrustUtils.getEntrusthostnameverifier().verify(
						host, sslsession)) {
					// The first argument is the CN of the peer certificate and the second is the
					// host the caller expected. A CertificateException or
					// SSLPeerUnverifiedException from the CN lookup leaves this method through its
					// declared exceptions.
					Object[] args = new Object[] {getPeerCertificateCN(sslsock),host};
					NetException ae = new NetException(
						ServerListenerExceptionBundle_en.class,
						ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED,
							null, args);
					// "true" turns the mismatch into an IOException for the caller. "log" falls
					// through to a journal warning and the connection goes on.
					if ("true".equals(checkHostName)) {
						throw new IOException(ae.getMessage());
					}
					JournalLogger.logWarning(9999, 6, ae.getMessage());
				}

			}
			else {
				// a plain socket shows no certificate, so its host name fails the check
				Object[] args = new Object[] { "", host };
				// With no SSL session there is no certificate, so the CN argument is empty. Only
				// "true" mode throws here; in "log" mode nothing is recorded for this case.
				if ("true".equals(checkHostName)) {
					NetException ae = new NetException(
							ServerListenerExceptionBundle_en.class,
							ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED,
							null, args);
					throw new IOException(ae.getMessage());
				}
			}
		}

        // This check is independent of the host name setting, and its mode string is also passed
        // to the verifier.
        String checkExtendedKeyPurpose = Config.getProperty("false", "watt.security.ssl.keypurposeverification");
		if ("true".equals(checkExtendedKeyPurpose)
				|| "log".equals(checkExtendedKeyPurpose)) {
			Certificate[] certs = null;
			if (socket instanceof SSLSocket) {
				SSLSocket sslsock = (SSLSocket) socket;
				// Only an SSL socket gives certificates; any other socket leaves certs null, which
				// counts as empty below.
				certs = sslsock.getSession().getPeerCertificates();
			}
			// Empty means no certificates at all or a null leaf at index 0. Short-circuit
			// evaluation then fails the check without calling the verifier.
			boolean isCertsEmpty = (certs == null || certs.length == 0 || certs[0] == null);
			if (isCertsEmpty
					|| !EntrustUtils.verifyExtendedKeyPurpose(certs,
							checkExtendedKeyPurpose)) {
				// Only "true" throws; in "log" mode a failure here raises no exception.
				if ("true".equals(checkExtendedKeyPurpose)) {
					NetException ae = new NetException(
							ServerListenerExceptionBundle_en.class,
							ServerListenerExceptionBundle.PURPOSE_VERIFICATION_FAILED,
							null);
					throw new IOException(ae.getMessage());
				}
			}
		}
    }
    
    /**
     * Returns the CN attribute of the peer certificate.
     * 
     * @param socket
     *            peer socket connection.
     * 
     * @return CN attribute of peer certificate, or an empty string if none is found.
     */
    private static String getPeerCertificateCN(SSLSocket socket)
            throws CertificateException, SSLPeerUnverifiedException {
        // The whole peer chain is converted, though only the leaf at index 0 is read.
        X509Certificate[] certs = convertCertToX509(socket.getSession().getPeerCertificates());

        String subjectDN = null;
        try {
            // getName() returns the RFC 2253 form, which LdapName parses directly.
            subjectDN = certs[0].getSubjectX500Principal().getName();
            LdapName ldapDN = new LdapName(subjectDN);

            // getRdns lists RDNs starting from the rightmost one in the string, so the CN nearest
            // the end wins. For example, "CN=b,CN=a,O=x" gives O=x, CN=a, CN=b and returns "a".
            for (Rdn rdn : ldapDN.getRdns()) {
                if ("CN".equals(rdn.getType()))
                    return rdn.getValue().toString();
            }
        } catch (InvalidNameException e) {
        }
        return "";
    }    
    
    /**
     * Unlike convert, a certificate that fails to parse throws CertificateException instead of
     * leaving a null entry. One factory is reused for every element.
     */
    public static X509Certificate[] convertCertToX509(final Certificate[] certificates)
            throws CertificateException {
        X509Certificate[] x509Certificates = new X509Certificate[certificates.length];
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        for(int i=0; i < x509Certificates.length; i++) {
                ByteArrayInputStream bis = new ByteArrayInputStream(certificates[i].getEncoded());
                x509Certificates[i] = (X509Certificate)cf.generateCertificate(bis);
        }
        return x509Certificates;
    }
       
}
