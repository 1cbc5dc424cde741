/*
 * Marks a method for Processor to build a service node from; a blank name means class:method, and
 * input and output list the signature fields.
 */
package com.wm.data.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE, ElementType.TYPE})

public @interface JavaService {

	String name() default "";
	Params[] input() default {};
	Params[] output() default {};

}
