package com.wm.soap.coder;

/**
 * Base of the SOAP type coders; each tells whether it codes simple or complex types
 * (isSimpleTypeCoder, isComplexTypeCoder) and which Java class its values have (getJavaClass).
 */
public abstract class BaseTypeCoder
{
}
