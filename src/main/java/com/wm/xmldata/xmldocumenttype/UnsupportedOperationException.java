/*
 * Package-private unchecked exception without a message; inside this package its simple name
 * shadows java.lang.UnsupportedOperationException.
 */
package com.wm.xmldata.xmldocumenttype;

class UnsupportedOperationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
