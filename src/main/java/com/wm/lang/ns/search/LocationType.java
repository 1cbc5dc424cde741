/*
 * Empty base type; subclasses tell themselves apart through toString.
 */
package com.wm.lang.ns.search;

public abstract class LocationType {
}
