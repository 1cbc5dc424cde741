package com.zallador.is.dynamicvariables;

import com.wm.util.LocalizedException;

/**
 * JavaBean class to represent a dynamicvariables exception
 */
public class DynamicVariablesException extends LocalizedException {
	/**
	 * Both constructors hand their argument to LocalizedException unchanged; a wrapped Throwable
	 * becomes the cause.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param t Error to wrap
	 */
	public DynamicVariablesException(Throwable t) {
		super(t);
	}
	
	/**
	 * Constructor
	 * 
	 * @param msg Message describing error
	 */
	public DynamicVariablesException(String msg) {
		super(msg);
	}
}
