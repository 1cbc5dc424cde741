/*
 * Stand-in for the commercial security toolkit's host name verifier
 * (com.entrust.toolkit.x509.directory.EntrustHostnameVerifier), which no package registry serves.
 * It checks the host name against the subject alternative names of the JDK certificate, after
 * RFC 6125.
 */
package com.entrust.toolkit.x509.directory;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Checks that a server certificate was issued for the host name the client connected to.
 * <ul>
 * <li>An IP address must equal one of the certificate's iPAddress names.</li>
 * <li>A DNS name must match one of its dNSName names, ignoring case and a trailing dot. A name
 * "*.example.com" matches exactly one more label on the left ("a.example.com", not
 * "example.com" or "a.b.example.com"); a wildcard needs at least two labels after it.</li>
 * <li>Only a certificate without dNSName names is matched by the most specific common name of
 * its subject, with the same rules.</li>
 * </ul>
 */
public class EntrustHostnameVerifier implements HostnameVerifier {

	private static final int SAN_DNS = 2;
	private static final int SAN_IP = 7;

	public boolean verify(String hostName, SSLSession session) {
		try {
			Certificate[] peer = session.getPeerCertificates();
			return peer != null && verifyServer(hostName, Util.convertCertificateChain(peer));
		} catch (SSLPeerUnverifiedException | CertificateException e) {
			return false;
		}
	}

	/**
	 * Checks the host name against the first certificate of the chain, the server's own.
	 */
	public boolean verifyServer(String hostName, X509Certificate[] chain) {
		if (hostName == null || chain == null || chain.length == 0 || chain[0] == null)
			return false;
		String host = normalize(hostName);
		if (host.startsWith("[") && host.endsWith("]"))
			host = host.substring(1, host.length() - 1);
		boolean isIp = isIpLiteral(host);
		boolean hasDnsNames = false;
		try {
			Collection<List<?>> names = chain[0].getSubjectAlternativeNames();
			if (names != null) {
				for (List<?> name : names) {
					int type = ((Integer) name.get(0)).intValue();
					Object value = name.get(1);
					if (isIp && type == SAN_IP && value instanceof String && sameAddress(host, (String) value))
						return true;
					if (!isIp && type == SAN_DNS && value instanceof String) {
						hasDnsNames = true;
						if (matches(host, normalize((String) value)))
							return true;
					}
				}
			}
		} catch (CertificateException e) {
			return false;
		}
		if (isIp || hasDnsNames)
			return false;
		String[] cns = ((Name) chain[0].getSubjectDN()).getRDNs(ObjectID.commonName);
		return cns.length > 0 && matches(host, normalize(cns[cns.length - 1]));
	}

	private static String normalize(String name) {
		String n = name.trim().toLowerCase(Locale.ROOT);
		return n.endsWith(".") ? n.substring(0, n.length() - 1) : n;
	}

	private static boolean isIpLiteral(String host) {
		return host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (host.indexOf(':') >= 0 && host.matches("[0-9a-f:.]+"));
	}

	private static boolean sameAddress(String a, String b) {
		try {
			// both are literals, so no name is looked up
			return isIpLiteral(normalize(b))
					&& java.net.InetAddress.getByName(a).equals(java.net.InetAddress.getByName(normalize(b)));
		} catch (java.net.UnknownHostException e) {
			return false;
		}
	}

	private static boolean matches(String host, String pattern) {
		if (!pattern.startsWith("*."))
			return host.equals(pattern);
		String rest = pattern.substring(2);
		if (rest.indexOf('.') < 0 || rest.indexOf('*') >= 0)
			return false;
		int dot = host.indexOf('.');
		return dot > 0 && host.substring(dot + 1).equals(rest);
	}
}
