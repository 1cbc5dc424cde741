/*
 * Holds a value with an optional replacement and a flag choosing which one getValue returns.
 */
package com.zallador.is.dynamicvariables;

public class DynamicVariable {
	private String value;
	private String newValue;
	private boolean isModified;
	
	public DynamicVariable(String orgValue) {
		this.value = orgValue;
	}
	
	public DynamicVariable(String orgValue, String newValue, boolean isModified) {
		this.value = orgValue;
		this.newValue = newValue;
		this.isModified = isModified;
	}
	
	public String getOriginalValue() {
		return this.value;
	}
	
	public String getNewValue() {
		return this.newValue;
	}

	public boolean isModified() {
		return this.isModified;
	}
	
	public String getValue() {
		// The flag alone decides: a modified variable returns newValue even when it is null; the
		// one-argument constructor leaves it unmodified.
		if (this.isModified) {
			return this.newValue;
		}
		else {
			return this.value;
		}
		
	}
}
