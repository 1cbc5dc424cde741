/*
 * Stand-in for the commercial security toolkit's utility class (iaik.utils.Util), which no package
 * registry serves. Only the members this project calls, done with the JDK.
 */
package iaik.utils;

import iaik.x509.X509Certificate;

import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Certificate conversions and the character encoding the toolkit uses to turn strings into bytes.
 */
public class Util {

	private static Charset encoding = Charset.defaultCharset();

	private Util() {
	}

	/**
	 * Converts each certificate to a toolkit certificate, keeping toolkit certificates as they
	 * are and re-parsing any other from its encoding.
	 */
	public static X509Certificate[] convertCertificateChain(Certificate[] chain) throws CertificateException {
		X509Certificate[] out = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
			out[i] = chain[i] instanceof X509Certificate ? (X509Certificate) chain[i] : new X509Certificate(chain[i].getEncoded());
		return out;
	}

	/**
	 * Sets the encoding for string to byte conversions, by Java or IANA name.
	 * @throws IllegalArgumentException for an unknown encoding
	 */
	public static void setEncoding(String name) {
		encoding = Charset.forName(name);
	}
}
