/*
 * Namespace type keyed "restResource"; its private constructor leaves create() as the only way to
 * obtain one.
 */
package com.wm.lang.ns;

public class NSRESTResourceType extends NSType {

	public static final String KEY_TYPE = "restResource";
	
	private NSRESTResourceType(){
		super(KEY_TYPE);
	}
	
	public static NSRESTResourceType create(){
		return new NSRESTResourceType();
	}
}
