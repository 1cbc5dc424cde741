package com.wm.lang.schema.datatype;

/**
 * Marks the v1 datatypes, which report errors to a validation workspace under codes named after
 * the type ("DT-Int001", "DT-Double002"...); "DT-004" is a value matching none of the patterns and
 * "DT-100" a referenced type that cannot be found.
 */
public interface Errors
{
}
