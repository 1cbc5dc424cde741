package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.WMDocumentException;

import java.util.Locale;

/**
 * Base of the validators: ValuesValidator (IData against a document type), NodeValidator (XML
 * nodes against schemas) and XmlDataValidator (XML-shaped IData). A validator collects its
 * errors in a {@link ValidationWorkspace} and returns them as a result IData:
 * <ul>
 * <li>{@link #KEY_IS_VALID}: "true" or "false"</li>
 * <li>{@link #KEY_ERRORS}: the errors (IData[] with pathName, errorCode, errorMessage), absent
 * when there are none</li>
 * </ul>
 */
public abstract class Validator
{
	public static final String KEY_IS_VALID = "isValid";
	public static final String KEY_ERRORS = "errors";
	/**
	 * Key of the detail text of a verbose run; present only when some was given.
	 */
	public static final String KEY_VERBOSE = "verboseText";

	protected ValidationWorkspace _workspace;
	protected Namespace _ns;
	private Locale _locale = Locale.getDefault();

	protected Validator()
	{
	}

	/**
	 * Runs the validation.
	 *
	 * @return the result IData (isValid and errors)
	 * @throws WMDocumentException when an XML document cannot be read
	 */
	public abstract IData validate() throws WMDocumentException;

	/**
	 * Creates the validator for a pipeline and the document type describing it, using the default
	 * options.
	 */
	public static Validator create(IData data, NSRecord record)
	{
		return create(data, record, getDefaultOptions());
	}

	/**
	 * Creates the validator for a pipeline and the document type describing it, with the given
	 * error limit and content setting. Returns null when there is nothing to validate against.
	 * The validator resolves referenced types in the record's namespace.
	 */
	public static Validator create(IData data, NSRecord record, ValidatorOptions options)
	{
		if (data == null || record == null)
			return null;
		// Always a ValuesValidator, whatever the record describes.
		Validator validator = new ValuesValidator(data, record);
		validator.setNamespace(record.getNamespace());
		// Options reach only the workspace; null options leave its defaults.
		validator.setOptions(options);
		return validator;
	}

	/**
	 * Returns the options set through the watt.core.validation.* system properties.
	 */
	public static ValidatorOptions getDefaultOptions()
	{
		return new ValidatorOptions(ValidatorOptions.DEFAULT_VALIDATION);
	}

	/**
	 * Applies the error limit and the ignore-content setting of the options to the workspace.
	 */
	public void setOptions(ValidatorOptions options)
	{
		// Without a workspace the options are ignored, not kept for later.
		if (options == null || _workspace == null)
			return;
		_workspace.maximumErrors = options.getMaximumErrors();
		_workspace.ignoreContent = options.getIgnoreContent();
	}

	/**
	 * Sets the namespace in which schemas and document types are looked up.
	 */
	public void setNamespace(Namespace ns)
	{
		_ns = ns;
	}

	public Locale getLocale()
	{
		return _locale;
	}

	/**
	 * The class a value is checked with against a field's java wrapper type: the value's own
	 * class, or for an object array (list or table) that of its first non-null entry, or the
	 * innermost component type when all are null. A byte[] counts as one value.
	 */
	protected static Class getObjectClass(Object value)
	{
		// Unwraps nested object arrays. For the String[][] {{null}, {"a"}}, the first non-null
		// entry is {null}, whose entries are all null, so String is returned.
		while (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			Object first = null;
			for (int i = 0; i < array.length && first == null; i++)
				first = array[i];
			if (first == null) {
				Class type = array.getClass().getComponentType();
				// An all-null Object[][] gives Object. An int[] component stops the loop and int[]
				// itself is returned. A byte[] value is no Object[] and is never unwrapped.
				while (type.isArray() && Object[].class.isAssignableFrom(type))
					type = type.getComponentType();
				return type;
			}
			value = first;
		}
		return value.getClass();
	}

	/**
	 * Builds the result of a validation.
	 *
	 * @param valid whether no error was found
	 * @param errors the errors, or null
	 * @param maximumErrors the error limit in force; at most this many errors are returned when it
	 *        is above 0
	 * @param verboseText detail text of a verbose run, or null
	 */
	protected static IData createResult(boolean valid, IData[] errors, int maximumErrors, String verboseText)
	{
		IData[] reported = errors;
		// With maximumErrors 2 and 5 errors, only the first 2 are reported.
		if (errors != null && maximumErrors > 0 && errors.length > maximumErrors) {
			reported = new IData[maximumErrors];
			System.arraycopy(errors, 0, reported, 0, maximumErrors);
		}
		// An empty array counts as no errors, so the errors key is left out.
		if (reported != null && reported.length == 0)
			reported = null;
		IData result = IDataFactory.create();
		IDataCursor ic = result.getCursor();
		// "true" only when valid and nothing is reported; errors passed with valid true still give
		// "false".
		ic.insertAfter(KEY_IS_VALID, (valid && reported == null) ? "true" : "false");
		if (reported != null)
			ic.insertAfter(KEY_ERRORS, reported);
		if (verboseText != null)
			ic.insertAfter(KEY_VERBOSE, verboseText);
		ic.destroy();
		return result;
	}
}
