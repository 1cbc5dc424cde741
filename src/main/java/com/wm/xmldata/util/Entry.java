/*
 * Holds a string value together with the integer context it belongs to.
 */
package com.wm.xmldata.util;

class Entry { 
	String value;
	int context;
	Entry(String value, int context) { this.value = value; this.context = context; }
	int context() { return context; }
	String value() { return value; }
	}
