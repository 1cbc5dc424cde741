package com.wm.soap.coder;

/**
 * Base of the SOAP type coders: each tells whether it codes simple or complex types and which
 * Java class its values have.
 */
public abstract class BaseTypeCoder
{
    /**
     * True for a coder of simple (text-only) types.
     */
    public abstract boolean isSimpleTypeCoder();

    /**
     * True for a coder of complex (structured) types.
     */
    public abstract boolean isComplexTypeCoder();

    /**
     * The Java class of the values this coder reads and writes.
     */
    public abstract Class getJavaClass();
}
