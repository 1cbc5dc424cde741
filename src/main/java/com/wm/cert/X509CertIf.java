package com.wm.cert;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

/**
 * An X.509 certificate as the server's certificate handling sees it, independent of the library
 * that parses it. Validity and signature checks answer with a boolean instead of throwing.
 */
public interface X509CertIf {

	/** Reads the certificate, DER or PEM, from the stream. */
	public void initialize(InputStream is) throws Exception;

	/** Wraps an already parsed certificate. */
	public void setCertificate(Object cert);

	/**
	 * Checks against the current time; an expired or not yet valid certificate gives false.
	 */
	public boolean checkValidity();

	public boolean checkValidity(Date when);

	public Principal getSubjectDN();

	public Principal getIssuerDN();

	public Date getNotBefore();

	public Date getNotAfter();

	public PublicKey getPublicKey();

	/** Verifies the signature with the certificate's own key (self-signed certificates). */
	public boolean verify();

	/**
	 * Returns false when the signature does not verify with the given key.
	 */
	public boolean verify(PublicKey pubKey);

	public int getVersion();

	public byte[] getFingerprint();
}
