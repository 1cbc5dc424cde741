/*
 * Stand-in for the commercial S/MIME toolkit's signed content type (iaik.security.smime.SignedContent),
 * which no package registry serves. It only carries what this project reads: the S/MIME type.
 */
package iaik.security.smime;

/**
 * The content of a signed S/MIME part (multipart/signed or application/pkcs7-mime with
 * smime-type signed-data or certs-only).
 */
public class SignedContent {

	private final String smimeType;

	public SignedContent(String smimeType) {
		this.smimeType = smimeType;
	}

	/**
	 * The smime-type of the part, such as "signed-data" or "certs-only".
	 */
	public String getSMimeType() {
		return smimeType;
	}
}
