/*
 * Adapts a java.security X509Certificate to the X509CertIf interface, parsing it with the IAIK
 * library when it is read from a stream. Callers set gCert first through initialize or
 * setCertificate, and the other methods read it. The validity and signature checks turn exceptions
 * into a false result.
 */
package com.wm.ext.jsse;

import com.wm.cert.X509CertIf;

import iaik.asn1.structures.Name;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * JSSE X509 certificate wrapper class.
 *
 */

public class IAIKCert implements X509CertIf
{
	protected X509Certificate gCert;

	// Constructor
	public IAIKCert() {
	}

	public void initialize(InputStream is) throws Exception {
		gCert = new iaik.x509.X509Certificate(is);
	}

	/**
	 * Objects that are not X509Certificate are ignored, and any certificate set earlier stays in
	 * place.
	 */
	public void setCertificate(Object cert) {
		if (cert instanceof X509Certificate) gCert = (X509Certificate) cert;
	}

	public boolean checkValidity() {
		try { gCert.checkValidity(); return true; }
		catch (Exception e) { return false; }
	}

	public boolean checkValidity(Date when) {
		try { gCert.checkValidity(when); return true; }
		catch (Exception e) { return false; }
	}

	/**
	 * The cast holds only when the wrapped certificate returns IAIK Name objects, as the IAIK
	 * certificate built in initialize does.
	 */
	public Principal getSubjectDN() {
		return new IAIKName((Name) gCert.getSubjectDN());
	}

	public Principal getIssuerDN() {
		return new IAIKName((Name) gCert.getIssuerDN());
	}

	public Date getNotBefore() {
		return gCert.getNotBefore();
	}

	public Date getNotAfter() {
		return gCert.getNotAfter();
	}

	public PublicKey getPublicKey() {
		return gCert.getPublicKey();
	}

	/**
	 * Checks the signature against the certificate's own public key, so it succeeds for a
	 * self-signed certificate.
	 */
	public boolean verify() {
		return verify(gCert.getPublicKey());
	}

	public boolean verify(PublicKey pubKey) {
		boolean valid = false;
		try {
			gCert.verify(pubKey);
			valid = true;
		}
		catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	public int getVersion() {
		return gCert.getVersion();
	}

	/**
	 * Requires an IAIK certificate; a certificate from another provider passed to setCertificate
	 * makes this cast throw ClassCastException.
	 */
	public byte[] getFingerprint() {
		return ((iaik.x509.X509Certificate)gCert).getFingerprint();
	}
	
	public String toString() {
		return(gCert.toString());
	}
}
