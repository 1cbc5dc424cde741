/*
 * Describes one signature field; the defaults give a single, optional string field with no pick
 * list, record or record reference.
 */
package com.wm.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface Params {
	Constants.FieldDim field() default Constants.FieldDim.SINGLE;
	Constants.FieldType fieldType() default Constants.FieldType.STRING;
	boolean required() default false;
	String fieldName(); 
	String[] pickList() default {""};
	String recordName () default "";
	String recordRefNSName() default "";
}
