/*
 * Enums for Params: FieldType selects which kind of field NSFieldFactory builds, and FieldDim's
 * value, 0 or 1, is passed as the field's dimension.
 */
package com.wm.data.annotations;

public enum Constants {

	;
	String value = null;
	Constants(String value){
		this.value = value;
	}
	public static enum FieldType {
		STRING("field"),
		RECORD("record"),
		OBJECT("object"), 
		RECORDREF("recref");
		
		public String value = null;
		
		FieldType (String value) { this.value = value; }
		
	}
	public static enum FieldDim {
		
		SINGLE(0),
		ARRAY(1);
		
		public int value = 0;
		
		FieldDim (int value) { this.value = value; }
	}
	
	
}
