package com.wm.lang.schema;

import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * Collects the errors of one validation run. Each error is kept as a Values record with the
 * keys {@link #KEY_PATH_NAME} (where), {@link #KEY_ERROR_CODE} and {@link #KEY_ERROR_MESSAGE}.
 * The first error makes the run invalid; once {@link #maximumErrors} errors are collected (when it
 * is above 0) the workspace is completed and validators stop. The kind of workspace
 * ({@link #getWorkspaceType()}) tells datatypes what is being validated.
 */
public class ValidationWorkspace
{
	/**
	 * Kind of a workspace that belongs to no particular validator.
	 */
	public static final int WORKSPACE_GENERIC = 0;

	/**
	 * Kind of a workspace validating IData pipelines (ValuesValidator).
	 */
	public static final int WORKSPACE_VALUES = 1;

	/**
	 * Kind of a workspace validating XML-shaped IData (XmlDataValidator).
	 */
	public static final int WORKSPACE_XMLDATA = 3;

	/**
	 * Keys of each error record; the validator results carry the same names.
	 */
	public static final String KEY_PATH_NAME = "pathName";
	public static final String KEY_ERROR_CODE = "errorCode";
	public static final String KEY_ERROR_MESSAGE = "errorMessage";

	/**
	 * False as soon as one error has been added.
	 */
	public boolean valid = true;

	/**
	 * True when validation should stop: the error limit has been reached.
	 */
	public boolean completed;

	/**
	 * The number of errors after which the workspace is completed; 0 or less collects every error.
	 */
	public int maximumErrors = -1;

	/**
	 * When set, validators print progress and keep extra detail.
	 */
	public boolean verbose;

	/**
	 * When set, the content of values is not checked against their types.
	 */
	public boolean ignoreContent;

	/**
	 * The path of the parent of the item being checked; used by addError(code, message).
	 */
	public String baseLocationPath = "";

	/**
	 * The name of the item being checked, relative to baseLocationPath.
	 */
	public String relativeLocationPath = "";

	/**
	 * Errors in the order added; _noofErrors follows its size.
	 */
	protected Vector<Values> _errors = new Vector<Values>();
	protected int _noofErrors;
	protected int _workspaceType = WORKSPACE_GENERIC;
	/**
	 * A LocalizedMessage is rendered in this locale when the error is added, so a later setLocale
	 * leaves errors already kept unchanged.
	 */
	protected Locale _locale = Locale.getDefault();

	public ValidationWorkspace()
	{
	}

	/**
	 * Adds an error found at the current location (baseLocationPath, relativeLocationPath).
	 */
	public void addError(String code, LocalizedMessage message)
	{
		addError(baseLocationPath, relativeLocationPath, code, message);
	}

	/**
	 * Adds an error with a ready message text at the current location.
	 */
	public void addError(String code, String message)
	{
		addError(baseLocationPath, relativeLocationPath, code, message);
	}

	/**
	 * Adds an error found at the given location; the message is localized for this workspace.
	 */
	public void addError(String baseLocationPath, String relativeLocationPath, String code, LocalizedMessage message)
	{
		addError(baseLocationPath, relativeLocationPath, code, message != null ? message.getLocalizedMessage(_locale) : null);
	}

	/**
	 * Adds an error found at the given location. Once the error limit is reached no more errors
	 * are added and the workspace is completed.
	 */
	public void addError(String baseLocationPath, String relativeLocationPath, String code, String message)
	{
		// Cleared before the completed check, so errors after the limit still make the run invalid
		// even though they are not kept.
		valid = false;
		if (completed)
			return;
		Object[][] o = {
			{KEY_PATH_NAME, composePath(baseLocationPath, relativeLocationPath)},
			{KEY_ERROR_CODE, code},
			{KEY_ERROR_MESSAGE, message}
		};
		_errors.addElement(new Values(o));
		_noofErrors = _errors.size();
		// Verbose runs print each error to standard output.
		if (verbose)
			System.out.println("Validation error " + code + " at " + o[0][1] + ": " + message);
		// With maximumErrors 3, the third error completes the workspace and a fourth is not kept.
		// With 0 or less it never completes.
		if (maximumErrors > 0 && _noofErrors >= maximumErrors)
			completed = true;
	}

	/**
	 * Joins a parent path and a relative name with "/"; an empty part is left out.
	 */
	static String composePath(String base, String relative)
	{
		if (base == null)
			base = "";
		if (relative == null || relative.length() == 0)
			return base;
		// ("/a", "b") gives "/a/b", ("/a", "") gives "/a", and (null or "", "b") gives "/b".
		return base + "/" + relative;
	}

	/**
	 * Returns the errors collected so far, or null when there are none.
	 */
	public Values[] getErrors()
	{
		if (_errors.isEmpty())
			return null;
		Values[] errors = new Values[_errors.size()];
		// Copied into a new array; the error records themselves are shared with the workspace.
		_errors.copyInto(errors);
		return errors;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	/**
	 * Returns the kind of this workspace: WORKSPACE_GENERIC, WORKSPACE_VALUES, 2 for a node
	 * workspace or WORKSPACE_XMLDATA.
	 */
	public int getWorkspaceType()
	{
		return _workspaceType;
	}

	/**
	 * Sets the locale of the error messages; null keeps the current one.
	 */
	public void setLocale(Locale locale)
	{
		if (locale != null)
			_locale = locale;
	}
}
