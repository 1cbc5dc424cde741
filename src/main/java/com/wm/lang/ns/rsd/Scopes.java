/*
 * Models one OAuth2 scope, a name and a description, with conversion to and from IData. setName
 * and the fluent name method reject an empty name, characters outside printable ASCII, the double
 * quote, backslash and comma, and names over 100 characters. They throw ServiceException unchecked
 * through sneakyThrow. setIData assigns both fields directly, so names read from IData skip those
 * checks. Equality and hashing use the name alone.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.util.Strings;

/**
 *<code>Scopes</code> represents scopes for an OAuth2 Security scheme.
 */

public class Scopes {

	private String name;
	private String description;

	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";

	public Scopes() {
	}

	public Scopes(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter(KEY_NAME, name);
		cursor.insertAfter(KEY_DESCRIPTION, description);
		return data;
	}

	public Scopes(IData securityScopeIData) {
		setIData(securityScopeIData);
	}

	public void setIData(IData idata) {
		IDataMap dataMap = new IDataMap(idata);
		this.name = dataMap.getAsNonEmptyString(KEY_NAME);
		this.description = dataMap.getAsNonEmptyString(KEY_DESCRIPTION);
	}

	public Scopes name(String name) {
		this.setName(name);
		return this;
	}

	public Scopes description(String description) {
		this.setDescription(description);
		return this;
	}

	public String getName() {
		return name;
	}

	/**
	 * This method sets unique name  for the scope object
	 * @param name
	 * @throws ServiceException
	 */
	public void setName(String name) {
		if (Strings.isEmpty(name)) {
			// sneakyThrow lets the checked ServiceException escape even though setName declares no
			// throws clause.
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "48", ""));
		}
		this.name = name.trim();
		if (!isValidScope(name)) {
			sneakyThrow(
					new ServiceException(RESTV2Bundle.class, "51", "", new String[] { name }));
		}
		if (isMaxLengthExceeded(name)) {
			sneakyThrow(
					new ServiceException(RESTV2Bundle.class, "61", "", new String[] { name }));
		}
	}

	/*
	 * Scopes name can contain ASCII printable characters (except \ ", ) (!) is
	 * starting ASCII value (33) and (~) is ending ASCII value (126)
	 */
	public static boolean isValidScope(String str) {
		char[] chars = str.toCharArray();
		for (char c : chars) {
			// Only codes 33 to 126 pass, except 34, 92 and 44. "read:pets" passes, "read pets"
			// fails on the space (32), and an empty string passes because the loop never runs.
			if ((int) c < 33 || (int) c > 126 || (int) c == 34 || (int) c == 92 || (int) c == 44) {
				return false;
			}
		}
		return true;
	}

	/*
	 * maximum length for Scopes name is 100 characters
	 */
	public static boolean isMaxLengthExceeded(String name) {
		// The trimmed length is counted, so exactly 100 characters is allowed and 101 is not; null
		// never exceeds the limit.
		if (name != null && name.trim().length() > 100) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
		// T is inferred as an unchecked type at the call site, so the cast lets any Throwable,
		// including a checked one, be thrown without a throws clause.
		throw (T) e;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// Non-empty descriptions are trimmed; anything else is stored as given.
		if (!Strings.isEmpty(description)) {
			description = description.trim();
		}
		this.description = description;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(100);
		builder.append("name : ").append(this.name);
		builder.append(" description : ").append(this.description);
		return builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Scopes) {
			return ((Scopes) obj).getName().equals(this.name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
