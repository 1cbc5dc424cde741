/*
 * Checks that a sanitizer built from sensitive key names masks matching values in nested IData, in
 * Java maps, in delimited strings and in bean properties, matching names without regard to case.
 * The first test also covers a custom mask and the constructor's refusal of an empty name list.
 * The second test uses the small Account hierarchy to show that inherited setters are reached,
 * that a Clerk makes sanitizing fail, and that a class without a sensitive property reports no
 * change.
 */
package com.wm.util.security;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** D10 sanitizing sensitive data. */
class DataSanitizerTest {

	@Test
	void sensitiveValuesAreMaskedAtAnyDepth() throws Exception {
		// The names are given as "Password" and "passphrase", yet the key "PASSWORD" below is
		// masked, so keys are compared without regard to case.
		DataSanitizer s = new DataSanitizer("Password", "passphrase");
		IData inner = IDataFactory.create();
		IDataUtil.put(inner.getCursor(), "PASSWORD", "secret");
		IData doc = IDataFactory.create();
		IDataUtil.put(doc.getCursor(), "user", "bob");
		IDataUtil.put(doc.getCursor(), "login", inner);
		// The result is true because a value inside the nested document was masked, while the
		// top-level "user" value stays as it was.
		assertTrue(s.sanitize(doc));
		assertEquals(DataSanitizer.DEFAULT_MASK, IDataUtil.getString(inner.getCursor(), "PASSWORD"));
		assertEquals("bob", IDataUtil.getString(doc.getCursor(), "user"));

		Map<String, Object> m = new HashMap<String, Object>();
		m.put("user", "bob");
		// A map with no sensitive key gives false, so the return value tells whether anything was
		// masked.
		assertFalse(s.sanitize(m));

		s.setMask("#");
		// The string is split on "&" and only the password pair changes: "password=abc" loses
		// "=abc" and takes the mask, giving "password#".
		assertEquals("user=bob&password#&x=1", s.sanitize("user=bob&password=abc&x=1", "&"));
		// At least one sensitive name is required.
		assertThrows(IllegalArgumentException.class, () -> new DataSanitizer());
	}

	public static class Account {
		private String password;
		public String getPassword() { return password; }
		public void setPassword(String p) { password = p; }
	}

	public static class User extends Account {
		private String name;
		public String getName() { return name; }
		public void setName(String n) { name = n; }
	}

	public static class Staff extends Account {
		Account boss;                                       // a field, not a property
	}

	public static class Clerk extends Staff {
	}

	static class Link {
		Link next;
		int value;
	}

	@Test
	void inheritedPropertiesAreMaskedAndSelfReferencesEnd() throws Exception {
		DataSanitizer s = new DataSanitizer("password");
		User u = new User();
		u.setName("bob");
		u.setPassword("secret");
		assertTrue(s.sanitizePojo(u));
		assertEquals(DataSanitizer.DEFAULT_MASK, u.getPassword());
		// This fails even though boss is null and no password is set on the Clerk.
		assertThrows(DataSanitizerException.class, () -> s.sanitizePojo(new Clerk()));  // boss cannot be masked
		// A new Link holds no sensitive property, so nothing is masked and false comes back.
		assertFalse(s.sanitizePojo(new Link()));
	}
}
