/*
 * Stand-in for the commercial ASN.1 toolkit's object identifier class (iaik.asn1.ObjectID), which
 * no package registry serves. It holds a dotted OID string; only the members this project calls.
 */
package iaik.asn1;

/**
 * An ASN.1 object identifier in dotted form, such as "2.5.4.3". Two identifiers are equal when
 * their dotted forms are.
 */
public class ObjectID {

	public static final ObjectID commonName = new ObjectID("2.5.4.3");
	public static final ObjectID country = new ObjectID("2.5.4.6");
	public static final ObjectID organization = new ObjectID("2.5.4.10");
	public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");

	private final String id;

	public ObjectID(String id) {
		if (id == null || !id.matches("[0-2](\\.\\d+)+"))
			throw new IllegalArgumentException("Not an object identifier: " + id);
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof ObjectID && ((ObjectID) o).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}
}
