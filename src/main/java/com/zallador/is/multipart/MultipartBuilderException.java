/*
 * Localized runtime exception whose message is looked up by key in the coder exception resource
 * bundle, with optional substitutions. It keeps its own cause field, which getCause returns and
 * both printStackTrace overloads print after 'Caused by:'.
 */
package com.zallador.is.multipart;

import com.wm.util.LocalizedRuntimeException;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.PrintStream;
import java.io.PrintWriter;

public class MultipartBuilderException extends LocalizedRuntimeException {
	Throwable cause;

	private static final long serialVersionUID = 1L;
	private static final String BUNELD_NAME = "com.wm.util.coder.resources.CoderExceptionBundle";

	public MultipartBuilderException(final String bundleKey) {
		super(BUNELD_NAME, bundleKey, CoderExceptionBundle.class.getClassLoader());
	}

	public MultipartBuilderException(final String bundleKey, final String substitution) {
		super(BUNELD_NAME, bundleKey, substitution, CoderExceptionBundle.class.getClassLoader());
	}

	public MultipartBuilderException(final String bundleKey, final Object[] substitutions) {
		super(BUNELD_NAME, bundleKey, substitutions, CoderExceptionBundle.class.getClassLoader());
	}

	/**
	 * The cause is passed only as a message substitution; the cause field is set only through
	 * setCause.
	 */
	public MultipartBuilderException(final String msg, final Throwable cause) {
		this(msg, new Object[] { cause });
	}

	@Override
	public void printStackTrace(PrintStream stream) {
		super.printStackTrace(stream);
		if (cause != null) {
			stream.println("Caused by:");
			cause.printStackTrace(stream);
		}
	}

	@Override
	public void printStackTrace(PrintWriter writer) {
		super.printStackTrace(writer);
		if (cause != null) {
			writer.println("Caused by:");
			cause.printStackTrace(writer);
		}
	}

	@Override
	public synchronized Throwable getCause() {
		return cause;
	}

	public synchronized void setCause(Throwable ex) {
		cause = ex;
	}
}
