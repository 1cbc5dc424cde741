/*
 * Empty class with only a public no-argument constructor; it holds no state.
 */
package com.wm.lang.ns;

public class NSRESTResourceStub {
	        
	public NSRESTResourceStub(){}
}
