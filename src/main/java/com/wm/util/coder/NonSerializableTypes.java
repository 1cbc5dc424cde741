package com.wm.util.coder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Classes that the binary coder writes as null instead of Java-serializing them: they implement
 * Serializable but stand for a resource or a place of the running process (a file, a class, a
 * thread group, a socket address bound to this host) that means nothing once decoded elsewhere.
 */
public class NonSerializableTypes {

    /**
     * contains matches exact class names only, so the name of a subclass of any of these is not
     * found.
     */
    private static final Set<String> TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "java.lang.Class",
            "java.io.File",
            "java.io.FileDescriptor",
            "java.lang.ThreadGroup",
            "java.net.URLClassLoader",
            "java.lang.reflect.Proxy",
            "java.security.AccessControlContext")));

    private NonSerializableTypes() {
    }

    /** Returns true when objects of the named class are written as null. */
    public static boolean contains(String className) {
        // A null name gives false.
        return className != null && TYPES.contains(className);
    }
}
