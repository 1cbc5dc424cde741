/*
 * Stand-in for the commercial X.509 toolkit's certificate extension (iaik.x509.V3Extension), which
 * no package registry serves. Only the members this project calls.
 */
package iaik.x509;

/**
 * An extension of a version 3 certificate; the project asks it only whether it is marked critical.
 */
public class V3Extension {

	private final boolean critical;

	public V3Extension(boolean critical) {
		this.critical = critical;
	}

	public boolean isCritical() {
		return critical;
	}
}
