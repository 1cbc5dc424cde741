package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A checked exception with a localizable message. <br>
 * <br>
 * As with any Exception, you can use the printStackTrace() method to see the 
 * program flow that caused the exception. If the exception wraps another 
 * throwable, the stack trace of the wrapped throwable is printed first. <br>
 * <br>
 * A BasisException carries:
 *<ul>
 *<li>An error code.
 *<li>A reason code.
 *<li>An optional wrapped exception.
 *</ul>
 *<P>
 *The error code and reason code are obtained with the getErrorCode() method 
 *and getReasonCode() method, respectively.
 *</P>
 *<P>
 *The message text is looked up by the exception id in a ResourceBundle for 
 *the requested locale. If the message can not be found, the default message 
 *is used. The text is formatted with MessageFormat, where {0} is the error 
 *code, {1} is the reason code and the parameters start at {2}. </P>
 *<P>
 *Important: When you create an exception, be sure to use one of the 
 *constructors that takes a bundle name. Otherwise, you will get the default message.
 *</P>
 */
public class BasisException extends Exception 
	implements IDataPortable
{

    // keys for IData get/set of this object
    
	/** key name for exception id field */
	public static final String ID = "exId";

	/** key name for bundle field */
	public static final String BUNDLENAME = "exBundle";

	/** key name for number of associated parms */
	public static final String PARMCOUNT = "exParmcnt";

	/** key name for exception parm field */
	public static final String PARM = "exParm";

	/** key name for exception error code field */
	public static final String ERRORCODE = "exError";

	/** key name for exception reason code field */
	public static final String REASONCODE = "exReason";

	/** key name for default message field */
	public static final String DFLTMSG = "exDfltMsg";

	/** key name for wrapped exception */
	public static final String WRAPPED = "exWrapped";

	/** id field */
	protected String _id;

	/** bundle field */
	protected String _bundleName;

	/** error code field */
	protected Integer _errorCode;

	/** reason field */
	protected Integer _reasonCode;

	/** default message */
	protected String _dfltMsg;	

	/** variable parameter list */
	protected String[] _parms;

	/** throwable field */
	protected Throwable _wrappedExcpt = null;


	/**
	* Constructor for BasisException without id, bundle or message.
	*/
	public BasisException()
	{
		// The delegating constructors all pass 0 for the codes, so _errorCode and _reasonCode are
		// never null after construction; format relies on that when it calls toString on them.
		this(null, null, 0, 0, (String[])null, (String)null);
	}

	/**
	* Constructor that handles the most common use scenarios. This constructor is 
	* the same as BasisException(id, bundle, 0, 0, null, null);.
	* 
	* @param id id for bundle that will be used to obtain the message text.
	* @param bundle  name of bundle that will be used to obtain the message text
	*/
	public BasisException(String id, String bundle)
	{
		this(id, bundle, 0, 0, (String[])null, (String)null);
	}

	/**
	* 
	* Constructor.
	* <p>
	* Order of replacement: {0} = error code and {1} = reason code 
	* </p>
	* 
	* @param id exception or string id (id for bundle that will be used to obtain the message text)
	* @param bundle bundle name (bundle that will be used to obtain the message text)
	* @param errorCode error code
	* @param reasonCode reason code
	*/
	public BasisException(String id, String bundle, int errorCode, int reasonCode)
	{
		this(id, bundle, errorCode, reasonCode, (String[])null, (String)null);
	}

	/**
	* 
	* Constructor.
	* <p>
	* Order of replacement: the parameters start at {2} 
	* </p>
	* 
	* @param id exception or string id (id for bundle that will be used to obtain the message text) 
	* @param bundle bundle name (bundle that will be used to obtain the message text)
	* @param parms Array of strings to use for message replacement
	*/
	public BasisException(String id, String bundle, String[] parms)
	{
		this(id, bundle, 0, 0, parms, (String)null);
	}

	/**
	* 
	* Constructor.
	* <p>
  	* Order of replacement: {0} = error code, {1} = reason code and the parameters start at {2}
  	* </p>
	* 
	* @param id exception or string id (id for bundle that will be used to obtain the message text)
	* @param bundle bundle name (bundle that will be used to obtain the message text)
	* @param errorCode error code
	* @param reasonCode reason code
	* @param parms Array of strings to use for message replacement
	*/
	public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms)
	{
		this(id, bundle, errorCode, reasonCode, parms, (String)null);
	}
	
	/**
	* 
	* Constructor.
	* 
	* @param id exception or string id (id for bundle that will be used to obtain the message text)
	* @param bundle bundle name (bundle that will be used to obtain the message text)
	* @param dfltMsg default message - typically English.
	*/
	public BasisException(String id, String bundle, String dfltMsg)
	{
		this(id, bundle, 0, 0, (String[])null, dfltMsg);
	}

	/**
	* 
	* Constructor.
	* <p>
	* Order of replacement: the parameters start at {2}
	* </p>
	* 
	* @param id exception or string id (id for bundle that will be used to obtain the message text)
	* @param bundle bundle name (bundle that will be used to obtain the message text)
	* @param dfltMsg default message - typically English.
	* @param parms Array of strings to use for message replacement
	*/
	public BasisException(String id, String bundle, String[] parms, String dfltMsg)
	{
		this(id, bundle, 0, 0, parms, dfltMsg);
	}

	/**
	* 
	* Constructor. 
	* <p>
	* Order of replacement: {0} = error code, {1} = reason code and the parameters start at {2}
	* </p>
	* 
	* @param id exception or string id (id for bundle that will be used to obtain the message text)
	* @param bundle bundle name (bundle that will be used to obtain the message text)
	* @param errorCode error code
	* @param reasonCode reason code
	* @param parms - Array of strings to use for message replacement
	* @param dfltMsg default message - typically English.
	*/
	public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String dfltMsg)
	{
		// The parms array is stored without copying, so later changes by the caller show up in the
		// message.
		_id = id;
		_bundleName = bundle;
		_parms = parms;
		_errorCode = errorCode;
		_reasonCode = reasonCode;
		_dfltMsg = dfltMsg;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param exception this is the wrapped exception
	 */
	public BasisException(Throwable exception)
	{
		this(null, null, 0, 0, (String[])null, null);
		// The wrapped throwable is stored separately and not passed to the Exception cause, so
		// getCause returns null; it appears through printStackTrace, getAsData and the message
		// text.
		_wrappedExcpt = exception;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param dfltMsg  the default message
	 * @param exception this is the wrapped exception
	 */
	public BasisException(String dfltMsg, Throwable exception)
	{
		this(null, null, 0, 0, (String[])null, dfltMsg);
		_wrappedExcpt = exception;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param id - the id
	 * @param bundle - the bundle name
	 * @param exception - wrapped exception
	 */
	public BasisException(String id, String bundle, Throwable exception)
	{
		this(id, bundle, 0, 0, (String[])null, null);
		_wrappedExcpt = exception;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param id  - the id
	 * @param bundle  - the bundle name
	 * @param parms - the parms to input the method
	 * @param exception - the exception
	 */
	public BasisException(String id, String bundle, String[] parms, Throwable exception)
	{
		this(id, bundle, 0, 0, parms, null);
		_wrappedExcpt = exception;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param id - the id
	 * @param bundle - the bundle name
	 * @param dfltMsg - the default message
	 * @param exception - the exception
	 */
	public BasisException(String id, String bundle, String dfltMsg, Throwable exception)
	{
		this(id, bundle, 0, 0, (String[])null, dfltMsg);
		_wrappedExcpt = exception;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param id - the id
	 * @param bundle - the bundle name
	 * @param parms - the parms
	 * @param dfltMsg - the message
	 * @param exception - the exception
	 */
	public BasisException(String id, String  bundle, String[] parms, String dfltMsg, Throwable exception)
	{
		this(id, bundle, 0, 0, parms, dfltMsg);
		_wrappedExcpt = exception;
	}

	/**
	 * Constructor to wrap exceptions in lightweight BasisException classes.
	 * @param id - the id
	 * @param bundle - the bundle name
	 * @param errorCode - the error code
	 * @param reasonCode - the reason code
	 * @param parms - the parms
	 * @param dfltMsg - the default message
	 * @param exception - the exception object
	 */
	public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String dfltMsg, Throwable exception)
	{
		this(id, bundle, errorCode, reasonCode, parms, dfltMsg);
		_wrappedExcpt = exception;
	}

	/**
	 * Returns the ID used to obtain the exception detail.
	 * 
	 * @return the ID used to obtain the exception detail.
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * Returns the variable text for the exception.
	 * 
	 * @return the variable text for the exception.
	 */
	public String[] getParms()
	{
		return _parms;
	}

	/**
	 * Returns the error code for this exception.
	 * 
	 * @return integer. Returns the error code for this exception. 
	 */
	public int getErrorCode()
	{
		return _errorCode;
	}

	/**
	 * Returns the reason code for this exception.
	 * 
	 * @return integer. the reason code for this exception.
	 */
	public int getReasonCode()
	{
		return _reasonCode;
	}

	/**
	 * Returns the throwable that is being wrapped by this exception. 
	 * If null no exception was wrapped.
	 * 
	 * @return Throwable. the throwable wrapped by this exception.
	 */
	public Throwable getWrappedException()
	{
		return _wrappedExcpt;
	}

	/**
	 * Sets the instance of the wrapped exception.
	 * @param excpt - the instance of the wrapped exception
	 */
	public void setWrappedException(Throwable excpt)
	{
		_wrappedExcpt = excpt;
	}

	/**  
	 * Returns the formatted exception message for the current locale. 
	 * 
	 * <P>If the message can not be found in the bundle, 
	 * the default message is used. </P>
	 * 
	 * @return java.lang.String. the formatted exception message for the current locale.
	 */
	public String getMessage()
	{
		// This uses the JVM default locale and the default class loader for the bundle lookup.
		return getMessage(Locale.getDefault());
	}

	/**  
	 * Returns the message for exception "id" for the locale "loc".
	 * 
	 * <P>Note: This method does NOT set the locale on the exception or any other object. This
	 * means that displaying the exception stack trace using printStackTrace after the locale
	 * has been set on this method will not output the message in the new locale. </P>
	 * 
	 * @param loc locale you wish the message to be displayed to the user in
	 * 
	 * @return the message based on exception information "id" in situation specified by "loc"
	 */
	public String getMessage(Locale loc)
	{
		return getMessage(loc, null);
	}

	/**  
	 * Returns the formatted exception message for the ID, loading the bundle with the given class loader.
	 * 
	 * <P>If the message can not be found in the bundle, 
	 * the default message is used. </P>
	 * 
	 * @param loader class loader used to load the bundle (set null to get default)
	 * 
	 * @return java.lang.String. the formatted exception message for the current locale.
	 */
	public String getMessage(ClassLoader loader)
	{
		return getMessage(Locale.getDefault(), loader);
	}

	/**  
	 * Returns the formatted exception message for the ID. Applies the Locale and 
	 * loader to return a formatted exception message.
	 * 
	 * <P>If the message can not be found in the bundle, 
	 * the default message is used. </P>
	 * 
	 * @param loc the locale
	 * @param loader class loader (set null to get default)
	 * 
	 * @return java.lang.String. the formatted exception message for the given locale.
	 */
	public String getMessage(Locale loc, ClassLoader loader)
	{
		// A missing bundle or a missing key in it both end up as MissingResourceException and fall
		// back to the default message. A null _id with a bundle name makes getString throw
		// NullPointerException, which is not caught.
		ResourceBundle b = null;
		String m = null;

		// get a more specific message text
		try
		{
			if (_bundleName != null)
			{
				if (loader == null)
					b = ResourceBundle.getBundle(_bundleName, loc);
				else
					b = ResourceBundle.getBundle(_bundleName, loc, loader);
				m = b.getString(_id);
			}
		} catch (MissingResourceException e) {
			// fall back to the default message below
		}
		// no message found in a bundle, use the default message
		if (m == null)
			m = _dfltMsg;

		// m may still be null here when there is no bundle entry and no default message; format
		// then builds a fallback text.
		return (format(m));
	}

	/**  
	 * Prints the stack trace of the current exception to the current 
	 * output stream
	 */
	public void printStackTrace()
	{
		// The wrapped trace is printed before this exception's own trace, matching the class
		// description.
		if (_wrappedExcpt != null)
			_wrappedExcpt.printStackTrace();
		super.printStackTrace();
		return;
	}

	/**  
	 * Prints the stack trace of the current exception to the PrintStream.
	 * 
	 * @param stream Place the information to be written.
	 */
	public void printStackTrace(PrintStream stream)
	{
		if (_wrappedExcpt != null)
			_wrappedExcpt.printStackTrace(stream);
		super.printStackTrace(stream);
		return;
	}

	/**  
	 * Prints the stack trace of the current exception to the PrintWriter.
	 * 
	 * @param writer Place the information to be written.
	 */
	public void printStackTrace(PrintWriter writer)
	{
		if (_wrappedExcpt != null)
			_wrappedExcpt.printStackTrace(writer);
		super.printStackTrace(writer);
		return;
	}

	//
	// IDataPortable implementation
	//
	/**
	 * Returns an IData object with the content of the exception from which it 
	 * can be reconstructed using setFromData().
	 * @return A IData object with the content of the exception.
	 */
	public IData getAsData()
	{
		// Each parm is inserted under the same key PARM, in order, after PARMCOUNT, and
		// setFromData rebuilds the array from that repeated key in cursor order.
		int iParms = 0;
		IData data = BasisExceptionData.create();
		IDataCursor cursor = data.getCursor();

		if (_parms != null)
			iParms = _parms.length;

		cursor.insertAfter(BasisException.ID,_id);
		cursor.insertAfter(BasisException.BUNDLENAME,_bundleName);
		// The codes go in as Integer objects, and setFromData casts them back to Integer.
		cursor.insertAfter(BasisException.ERRORCODE,_errorCode);
		cursor.insertAfter(BasisException.REASONCODE,_reasonCode);
		cursor.insertAfter(BasisException.DFLTMSG,_dfltMsg);
		cursor.insertAfter(BasisException.WRAPPED,_wrappedExcpt);
		cursor.insertAfter(BasisException.PARMCOUNT,iParms);
		for (int i = 0; i < iParms; i++)
		{
			cursor.insertAfter(BasisException.PARM, _parms[i]);
		}
		cursor.destroy();
		
		return data;
	}

	/**
	 * Initializes the content of the exception from the given IData object. 
	 * @param data the IData object to read the content from
	 */
	public void setFromData(IData data)
	{		
		// The parm array is sized from PARMCOUNT before the loop. When the count is absent or
		// zero, PARM entries are ignored. More PARM entries than the count throws
		// ArrayIndexOutOfBoundsException.
		int cnt = 0, i = 0;
		IDataCursor cursor = data.getCursor();

		// PARMCOUNT must hold an Integer; any other type throws ClassCastException here.
		if (cursor.first(BasisException.PARMCOUNT))
			cnt = ((Integer) cursor.getValue()).intValue();

		if (cnt > 0)
			_parms = new String[cnt];

		for (boolean rc = cursor.first(); rc; rc = cursor.next())
		{
			String key = cursor.getKey();
			// Keys that are not recognized are ignored. Fields whose keys are absent keep their
			// current values, so the codes stay at whatever they were set to before.
			if (key.equals(BasisException.BUNDLENAME))
				_bundleName = (String) cursor.getValue();
			else if (key.equals(BasisException.ID))
				_id = (String) cursor.getValue();
			else if (key.equals(BasisException.ERRORCODE))
				_errorCode = (Integer) cursor.getValue();
			else if (key.equals(BasisException.REASONCODE))
				_reasonCode = (Integer) cursor.getValue();
			else if (key.equals(BasisException.DFLTMSG))
				_dfltMsg = (String) cursor.getValue();
			else if (key.equals(BasisException.WRAPPED))
				_wrappedExcpt = (Throwable) cursor.getValue();
			else if (key.equals(BasisException.PARM))
			{
				if (_parms != null)
					_parms[i++] = (String) cursor.getValue();
			}
		}			
		cursor.destroy();
	}

	/**
	 * Formats a message using the id, codes, parameters and wrapped exception.
	 * @param msgformat - the message to format
	 * @return - the formatted message as a string
	 */
	private String format(String msgformat)
	{
		// Builds the final text: the message formatted with the codes and parms, prefixed with
		// "[id] " when there is an id, and followed by the wrapped exception's toString.
		int i;
		StringBuffer sb;
		MessageFormat mf;
		String s = null;
		int iParms = 0; 

		if (_parms != null)
			iParms = _parms.length;

		// define a local array, first two entries are always error/reason code
		String tmparray[] = new String[iParms+2];
		// This assumes the codes are not null; setFromData could set them to null from IData and
		// cause a NullPointerException here.
		tmparray[0] = _errorCode.toString();
		tmparray[1] = _reasonCode.toString();

		// copy remaining parms into local array
		if (iParms > 0)
			System.arraycopy(_parms, 0, tmparray, 2, iParms);

		if (msgformat != null)
		{
			// message has been found, lets try to format it
			try
			{
				// An invalid pattern makes MessageFormat throw IllegalArgumentException, so the
				// raw text is used unformatted instead.
				mf = new MessageFormat(msgformat);
				if (_id == null)
					s = mf.format(tmparray);
				else
					s = "[" + _id + "] " + mf.format(tmparray);
			} catch (Exception e) {
				if (msgformat != null)
				{
					// formatting error, just use unformatted message
					if (_id == null)
						s = msgformat;			
					else	
						s = "[" + _id + "] " + msgformat;
				}
			}
		}

		// if we don't have a message by now ...
		if (s == null)
		{
			// No message text available, fall back to basic format
			sb = new StringBuffer();

			// did we get an ID
			if (_id != null) 
			{
				sb.append('[');
				sb.append(_id +"]");
			}

			// name the bundle the id was not found in
			if (_bundleName != null)
			{
				sb.append(" not found in \"");
				sb.append(_bundleName);
				sb.append("\".");
			}

			// don't output if non error
			if (_errorCode.intValue() != 0)
				sb.append(" EC={0}");

			// don't output if non error
			if (_reasonCode.intValue() != 0)
				sb.append(" RC={1}");

			for (i = 0; i < iParms; i++)
			{
				sb.append(' ');
				sb.append(i);
				sb.append("={");
				sb.append(i + 2);
				sb.append('}');
			}

			// Format information together
			mf = new MessageFormat(sb.toString());
			s = mf.format(tmparray);
		}
		// The wrapped exception's text is added after any message, including the fallback, with a
		// trailing space.
		if (_wrappedExcpt != null)
			s += " " + _wrappedExcpt.toString() + " ";

		return (s);
	}
}
