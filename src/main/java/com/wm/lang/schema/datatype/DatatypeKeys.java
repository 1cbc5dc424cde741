package com.wm.lang.schema.datatype;

/**
 * Marks the v1 datatypes, whose facet IData uses the facet names of the schema drafts as keys:
 * precision, scale, length, minLength, maxLength, pattern, enumeration, minInclusive,
 * minExclusive, maxInclusive, maxExclusive, encoding, duration, period and whiteSpace.
 */
public interface DatatypeKeys
{
}
