/*
 * Stand-in for the commercial X.509 toolkit's extended key usage extension
 * (iaik.x509.extensions.ExtendedKeyUsage), which no package registry serves. Only the members this
 * project calls.
 */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The extended key usage extension (2.5.29.37): the purposes for which the certified key may be
 * used.
 */
public class ExtendedKeyUsage extends V3Extension {

	public static final ObjectID oid = new ObjectID("2.5.29.37");
	/** TLS server authentication */
	public static final ObjectID serverAuth = new ObjectID("1.3.6.1.5.5.7.3.1");

	private final ObjectID[] keyPurposeIDs;

	public ExtendedKeyUsage(ObjectID[] keyPurposeIDs, boolean critical) {
		super(critical);
		this.keyPurposeIDs = keyPurposeIDs == null ? new ObjectID[0] : keyPurposeIDs.clone();
	}

	public ObjectID[] getKeyPurposeIDs() {
		return keyPurposeIDs.clone();
	}
}
