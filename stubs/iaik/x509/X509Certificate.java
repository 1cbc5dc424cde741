/*
 * Stand-in for the commercial X.509 toolkit's certificate class (iaik.x509.X509Certificate), which
 * no package registry serves. It parses the certificate with the JDK's CertificateFactory and
 * delegates to the JDK certificate; only the members this project calls are added to those of
 * java.security.cert.X509Certificate.
 */
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * An X.509 certificate whose subject and issuer are toolkit Names and whose extensions can be
 * read as toolkit extension objects.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

	private static final long serialVersionUID = 1L;

	private final java.security.cert.X509Certificate cert;

	/**
	 * Parses a DER or PEM encoded certificate.
	 */
	public X509Certificate(byte[] encoded) throws CertificateException {
		this(new ByteArrayInputStream(encoded));
	}

	/**
	 * Reads one DER or PEM encoded certificate from the stream.
	 */
	public X509Certificate(InputStream in) throws CertificateException {
		this.cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/**
	 * Returns the SHA-256 digest of the encoded certificate.
	 */
	public byte[] getFingerprint() {
		try {
			return MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the extension with that identifier, or null when the certificate has none. The
	 * extended key usage extension comes as an ExtendedKeyUsage.
	 */
	public V3Extension getExtension(ObjectID oid) throws CertificateParsingException {
		String id = oid.getID();
		if (cert.getExtensionValue(id) == null)
			return null;
		Set<String> critical = cert.getCriticalExtensionOIDs();
		boolean isCritical = critical != null && critical.contains(id);
		if (ExtendedKeyUsage.oid.equals(oid)) {
			List<String> purposes = cert.getExtendedKeyUsage();
			ObjectID[] ids = new ObjectID[purposes == null ? 0 : purposes.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = new ObjectID(purposes.get(i));
			return new ExtendedKeyUsage(ids, isCritical);
		}
		return new V3Extension(isCritical);
	}

	public Principal getSubjectDN() {
		return new Name(cert.getSubjectX500Principal());
	}

	public Principal getIssuerDN() {
		return new Name(cert.getIssuerX500Principal());
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public String toString() {
		return cert.toString();
	}
}
