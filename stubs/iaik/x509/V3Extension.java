/*
 * Stand-in for the commercial X.509 toolkit's certificate extension (iaik.x509.V3Extension), which
 * no package registry serves. Only the members this project calls.
 */
package iaik.x509;

import iaik.asn1.ObjectID;

/**
 * An extension of a version 3 certificate: its identifier and whether it is marked critical.
 */
public class V3Extension {

	private final ObjectID oid;
	private final boolean critical;

	public V3Extension(ObjectID oid, boolean critical) {
		this.oid = oid;
		this.critical = critical;
	}

	public boolean isCritical() {
		return critical;
	}

	public String toString() {
		return oid + (critical ? " (critical)" : "");
	}
}
