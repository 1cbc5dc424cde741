/*
 * Defines an unchecked exception for schema conversion failures, with four nested subclasses that
 * only carry a message; because they all extend the base class, a caller can catch
 * SchemaConverterException to handle every kind at once.
 */
package com.wm.xmldata.xmldocumenttype;

public class SchemaConverterException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves the message null.
	 */
	public SchemaConverterException() {
	}

	public SchemaConverterException(String message) {
		super(message);
	}
	
	public static class InvalidProperty extends SchemaConverterException {

		private static final long serialVersionUID = 1L;

		public InvalidProperty(String message) {
			super(message);
		}
	}

	public static class ConflictingProperty extends SchemaConverterException {

		private static final long serialVersionUID = 1L;

		public ConflictingProperty(String message) {
			super(message);
		}
	}
	
	public static class InvalidComponent extends SchemaConverterException {

		private static final long serialVersionUID = 1L;

		public InvalidComponent(String message) {
			super(message);
		}
	}
	
	public static class UndefinedPrefix extends SchemaConverterException {

		private static final long serialVersionUID = 1L;

		public UndefinedPrefix(String message) {
			super(message);
		}
	}
}
