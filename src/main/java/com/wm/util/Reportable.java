package com.wm.util;

/**
 * An object that can describe itself for a report as a Values of name/value pairs, nested for its
 * children.
 */
public interface Reportable
{
    /** Returns the report data of this object. */
    Values getReportable();
}
