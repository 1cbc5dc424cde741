package com.wm.lang.schema.util;

/**
 * Iterator over the members of a schema {@link HashSet}.
 */
public interface Iterator extends java.util.Iterator<Object>
{
}
