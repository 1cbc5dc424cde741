/*
 * Stand-in for the commercial ASN.1 toolkit's distinguished name (iaik.asn1.structures.Name), which
 * no package registry serves. It reads the attributes of a JDK X500Principal; only the members
 * this project calls.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name. Attribute values are given in X.500 order, the most significant
 * attribute (such as the country) first.
 */
public class Name implements Principal {

	/** RFC 2253 keywords of the attribute types this project asks for */
	private static final Map<String, String> KEYWORDS = new HashMap<String, String>();
	static {
		KEYWORDS.put("2.5.4.3", "CN");
		KEYWORDS.put("2.5.4.6", "C");
		KEYWORDS.put("2.5.4.10", "O");
		KEYWORDS.put("2.5.4.11", "OU");
	}

	private final X500Principal principal;
	private final List<Rdn> rdns;

	public Name(X500Principal principal) {
		this.principal = principal;
		try {
			this.rdns = new LdapName(principal.getName(X500Principal.RFC2253)).getRdns();
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String getName() {
		return principal.getName(X500Principal.RFC2253);
	}

	/**
	 * Returns the first value of the attribute in X.500 order, or null when the name has none.
	 */
	public String getRDN(ObjectID type) {
		String[] values = getRDNs(type);
		return values.length == 0 ? null : values[0];
	}

	/**
	 * Returns every value of the attribute in X.500 order.
	 */
	public String[] getRDNs(ObjectID type) {
		String keyword = KEYWORDS.get(type.getID());
		List<String> values = new ArrayList<String>();
		for (Rdn rdn : rdns) {
			// an RDN may join several attributes with '+'
			for (NamingEnumeration<? extends Attribute> e = rdn.toAttributes().getAll(); e.hasMoreElements();) {
				Attribute a = e.nextElement();
				String t = a.getID();
				if (t.equalsIgnoreCase(type.getID()) || t.equalsIgnoreCase(keyword) || t.equalsIgnoreCase("OID." + type.getID()))
					values.add(String.valueOf(firstValue(a)));
			}
		}
		return values.toArray(new String[0]);
	}

	private static Object firstValue(Attribute a) {
		try {
			return a.get();
		} catch (NamingException e) {
			return null;
		}
	}

	public boolean equals(Object o) {
		return o instanceof Name && ((Name) o).principal.equals(principal);
	}

	public int hashCode() {
		return principal.hashCode();
	}

	public String toString() {
		return getName();
	}
}
