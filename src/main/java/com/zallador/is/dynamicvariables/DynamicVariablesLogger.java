/*
 * Formats numbered messages from a resource bundle into timestamped lines and sends them to a log
 * file, to the console, or to both. init picks the destination from a "-log" argument and opens
 * the file in the given directory, falling back to console only if that fails. Every level method
 * funnels into log, which drops debug lines unless the SAG_IS_CONFIG_VARIABLES_DEBUG environment
 * variable is "true". Logging before init or after stop goes to System.out, because the file
 * logger is then null.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.zallador.util.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Class to log the messages in log file.
 */
public class DynamicVariablesLogger {

	private static final String DYNAMIC_VARIABLES_FAC = "ISS.0028";
	private static final String LOG_FILENAME = "configurationvariables.log";
	private static final String LOG_DEBUG_VAR = "SAG_IS_CONFIG_VARIABLES_DEBUG";

	/**
	 * Shared with DynamicVariablesHelper.getMessage through getBundle, so both look up the same
	 * message codes as decimal strings.
	 */
	private static final ResourceBundle bundle;
	static {
		bundle = new DynamicVariablesMsgBundle();
	}

	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss z";
	/**
	 * Indexed by severity: 0 is C, 1 is E, 2 is W, 3 is I, 4 is D and 5 is V. Reaching getSeverity
	 * with any other severity throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] LEVELSUFFIX = { "C", "E", "W", "I", "D", "V" };

	/**
	 * -1 means the environment variable has not been read yet; 1 and 0 cache its answer.
	 */
	private static int logDebug = -1;
	private static LoggingDestination logDestination;
	private static DebugLogger fileLogger;

	private enum LoggingDestination {
		FILE_ONLY, CONSOLE_ONLY, FILE_AND_CONSOLE
	}

	public static void init(File logDir, String[] args) {
		logDestination = getLoggingDestination(args);
		if (logDestination == LoggingDestination.FILE_ONLY || logDestination == LoggingDestination.FILE_AND_CONSOLE) {
			File logFile = new File(logDir, LOG_FILENAME);
			try {
				logFile.createNewFile();
				fileLogger = new DebugLogger(logFile);
				fileLogger.setUseThread(false);
				fileLogger.setUseTimestamp(false);
				if (logDestination == LoggingDestination.FILE_AND_CONSOLE) {
					fileLogger.setEcho(System.out);
				}
			} catch (IOException | SecurityException e) {
				// On failure the destination is forced to CONSOLE_ONLY, so log prints directly
				// instead of consulting the null file logger.
				fileLogger = null;
				// Could not create log file, so log to sysout only
				logDestination = LoggingDestination.CONSOLE_ONLY;
				String msg = DynamicVariablesHelper.getMessage(14, (Object[]) null);
				System.out.println(msg);
				e.printStackTrace();
			}
		}
	}

	public static String getLogFilename() {
		return LOG_FILENAME;
	}

	public static void stop() {
		fileLogger = null;
	}

	/**
	 * Only the first "-log" counts: a following "none" or "-" selects console only, "both" selects
	 * file and console, and anything else, or no following argument, keeps the file-only default;
	 * for example {"-log","both"} gives FILE_AND_CONSOLE.
	 */
	private static LoggingDestination getLoggingDestination(String[] args) {
		// default is file only
		LoggingDestination option = LoggingDestination.FILE_ONLY;
		for (int i = 0, max = args.length; i < max; i++) {
			if ("-log".equals(args[i])) {
				int j = i + 1;
				if (j < max) {
					if ("none".equals(args[j])
							|| "-".equals(args[j])) {
						option = LoggingDestination.CONSOLE_ONLY;
					} else if ("both".equals(args[j])) {
						option = LoggingDestination.FILE_AND_CONSOLE;
					}
				}
				break;
			}
		}
		return option;
	}

	public static void logCritical(final int code) {
		log(code, 0, null);
	}

	public static void logCritical(final int code, final Object[] arguments) {
		log(code, 0, arguments);
	}

	public static void logCritical(final int code, Object arg1) {
		log(code, 0, new Object[] { arg1 });
	}

	public static void logError(final int code) {
		log(code, 1, null);
	}

	public static void logError(final int code, final Object[] arguments) {
		log(code, 1, arguments);
	}

	public static void logError(final int code, Object arg1) {
		log(code, 1, new Object[] { arg1 });
	}

	public static void logWarning(final int code) {
		log(code, 2, null);
	}

	public static void logWarning(final int code, final Object[] arguments) {
		log(code, 2, arguments);
	}

	public static void logWarning(final int code, Object arg1) {
		log(code, 2, new Object[] { arg1 });
	}

	public static void logInfo(final int code) {
		log(code, 3, null);
	}

	public static void logInfo(final int code, final Object[] arguments) {
		log(code, 3, arguments);
	}

	public static void logInfo(final int code, Object arg1) {
		log(code, 3, new Object[] { arg1 });
	}

	public static void logDebug(final int code, Object arg1) {
		log(code, 4, new Object[] { arg1 });
	}

	public static void logDebug(final int code, Object arguments[]) {
		log(code, 4, arguments);
	}

	public static void log(final int code, final int severity, final Object[] arguments) {
		// debug messages are logged only when enabled
		if (severity > 3 && !logDebugMessages()) {
			return;
		}
		StringBuilder str = new StringBuilder();
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
		str.append(dateFormat.format(new Date()));
		str.append(" [").append(DYNAMIC_VARIABLES_FAC).append('.');
		// Zero-pads the code and keeps its last four digits, so code 33 becomes "0033" and 12345
		// becomes "2345"; with severity 2 the tag reads [ISS.0028.0033W].
		String msgNum = "0000" + code;
		str.append(msgNum.substring(msgNum.length() - 4)).append(getSeverity(severity)).append("] ");

		String message = bundle.getString(Integer.toString(code));
		message = MessageFormat.format(message, arguments);
		str.append(message);

		// Console-only prints directly; otherwise the file logger writes, and it echoes to
		// System.out itself when init chose both.
		if (logDestination == LoggingDestination.CONSOLE_ONLY) {
			System.out.println(str);
		} else if (fileLogger != null) {
			fileLogger.log(str.toString());
		} else {
			// since fileLogger is null, logging is to sysout file
			System.out.println(str);
		}

	}

	private static boolean logDebugMessages() {
		// The environment is read once, on the first debug-level call, and the answer is cached
		// for the life of the class.
		if (logDebug == -1) {
			if ("true".equalsIgnoreCase(System.getenv(LOG_DEBUG_VAR))) {
				logDebug = 1;
			} else {
				logDebug = 0;
			}
		}
		return (logDebug == 1);
	}

	private static String getSeverity(final int severity) {
		return LEVELSUFFIX[severity];
	}

	public static ResourceBundle getBundle() {
		return bundle;
	}
}
