/*
 * Subtype of WmDateTime that adds no fields or behaviour of its own.
 */
package com.wm.lang.schema.datatypev2.gcType;

public class WmDateTimeStamp extends com.wm.lang.schema.datatypev2.gcType.WmDateTime {

}
