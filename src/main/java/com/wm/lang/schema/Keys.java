package com.wm.lang.schema;

/**
 * Marks the schema types whose Values and IData forms follow the shared key layout
 * ("contentType", "internalType", "name", "baseType"...), so that DatatypeFactory and
 * WmComplexType.create can rebuild them from it.
 */
public interface Keys
{
}
