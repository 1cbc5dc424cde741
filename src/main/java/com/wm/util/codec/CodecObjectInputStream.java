package com.wm.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * The ObjectInputStream the coders read Java-serialized values with. A class that the default
 * lookup cannot find is looked up again with the thread's context class loader, where the
 * classes of packages loaded after the coder live.
 */
public class CodecObjectInputStream extends ObjectInputStream {

    public CodecObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            // The default lookup runs first, so the context loader is only consulted for classes
            // it cannot see.
            return super.resolveClass(desc);
        } catch (ClassNotFoundException e) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            if (context == null) {
                throw e;
            }
            try {
                // false leaves the class uninitialized; if this also fails, the first exception is
                // rethrown, not e2.
                return Class.forName(desc.getName(), false, context);
            } catch (ClassNotFoundException e2) {
                throw e;
            }
        }
    }
}
