/*
 * Duration subtype that differs from WmDuration only by reporting primitive type 36.
 */
package com.wm.lang.schema.datatypev2.gcType;

public class WmYearMonthDuration extends WmDuration {
    @Override
    public int getPrimitiveType() { return 36; }
}
