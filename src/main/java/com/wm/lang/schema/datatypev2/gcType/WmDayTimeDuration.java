/*
 * Duration subtype that differs from WmDuration only by reporting primitive type 37.
 */
package com.wm.lang.schema.datatypev2.gcType;

public class WmDayTimeDuration extends WmDuration {
     @Override
     public int getPrimitiveType() { return 37; }
}
