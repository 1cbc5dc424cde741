package com.wm.app.b2b.util;

import com.wm.util.Values;

import java.util.Vector;

/**
 * What a node manifest records about a Java service class: its name ("class") and its
 * service methods ("methods", MethodInfo[] or a Vector of them).
 */
public class ClassInfo {

	private final String name;
	private final MethodInfo[] methods;

	public ClassInfo(Values val) {
		name = val.getString("class");
		// A Vector is copied into an array. Any other value, including a missing key, leaves the
		// class with no methods.
		Object m = val.get("methods");
		if (m instanceof MethodInfo[])
			methods = (MethodInfo[]) m;
		else if (m instanceof Vector)
			methods = (MethodInfo[]) ((Vector) m).toArray(new MethodInfo[0]);
		else
			methods = null;
	}

	/** The class name. */
	public String getName() {
		return name;
	}

	/** The service methods, or null when the class has none. */
	public MethodInfo[] getMethods() {
		// An empty array is reported as null, so callers only need to test for null.
		return methods == null || methods.length == 0 ? null : methods;
	}
}
