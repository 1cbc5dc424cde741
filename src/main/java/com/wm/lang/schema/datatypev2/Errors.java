package com.wm.lang.schema.datatypev2;

/**
 * Marks the v2 datatypes and their helpers, which report errors to a validation workspace under
 * these codes: DT-001 invalid value, DT-002 no enumeration value matched (or an assertion failed),
 * DT-003 length, DT-004 minLength, DT-005 maxLength, DT-006 totalDigits, DT-007 fractionDigits,
 * DT-008 minInclusive, DT-009 minExclusive, DT-010 maxInclusive, DT-011 maxExclusive (also
 * explicitTimezone), DT-012 pattern, DT-013 invalid whiteSpace facet, DT-100 referenced type not
 * found.
 */
public interface Errors
{
}
