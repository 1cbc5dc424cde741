package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Exit node in Flow.  Exit nodes allow clean exits from constructs.
 */

public class
FlowExit
    extends FlowElementSimple
{
	/** Key to get/set "from" property.  This properties's value identifies the context in which the exit takes place. */
    public static final String	KEY_EXIT_FROM    = "from";
	/** Key to get/set "signal" property.  This properties's value identifies the signal */
    public static final String	KEY_EXIT_SIGNAL  = "signal";
	/** Key to get/set "failure-message" property. */
    public static final String	    KEY_EXIT_FAILURE_MESSAGE  = "failure-message";
	/** Key to get/set "failure-name" property. */
    public static final String	    KEY_EXIT_FAILURE_NAME  = "failure-name";
	/** Key to get/set "failure-instance" property. */
    public static final String	    KEY_EXIT_FAILURE_INSTANCE  = "failure-instance";

	/** SUCCESS signal designation. */
	public static final String	EXIT_SUCCESS   = "SUCCESS";
	/** FAILURE signal designation. */
	public static final String	EXIT_FAILURE   = "FAILURE";

	public static final String EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.flow.resources.FlowExceptionBundle";

	/**
	 * Array order must match the SUCCESS (0) and FAILURE (1) indexes below, since getSignal
	 * indexes it with the stored signal and getProperties offers it as the signal choices.
	 */
	public static final String[] signalOptions = { EXIT_SUCCESS, EXIT_FAILURE };
	public static final int  SUCCESS = 0;
	public static final int  FAILURE = 1;

	/**
	 * Null "from" counts as exiting a loop (see isExitLoop); any value other than the four FlowIf
	 * exit keys is treated as a label naming an enclosing element.
	 */
	String		  from;
	/**
	 * Holds SUCCESS or FAILURE; defaults to 0, so a freshly built node signals SUCCESS.
	 */
	int		      signal;
	String		  message;
	String        failureName;
	String        failureInstance;
	/**
	 * Set during invoke, either built from the failure name or taken from the pipeline; once set
	 * it is never cleared here, so a later invoke of the same node keeps it.
	 */
	Exception     failure;

    LocalizedExceptionInfo  localInfo;

	/**
	 * Null when the message has no variables; clonedMessage then holds the literal text, otherwise
	 * clonedMessage is recomputed from the pipeline on every invoke.
	 */
	Object[]	   msgSubList;	   // parsed message for var substitution
	String		   clonedMessage;
	Object[]	   failureNameSubList;   // parsed message for var substitution for failure_name
	String		   clonedFailureName;


    /**
     * Set by shouldExit once the construct this exit targets has been reached; saved and restored
     * through the state values.
     */
    boolean		  exitDone;

	static final String	KEY_EXIT_STATE_DONE = "done";

	private boolean isTimeout = false;

	/**
     * Creates a FlowExit instance from the given Values.
     * @param  val properties
     * @param isTimeout indicates whether the exit object was created in case of a timeout exception
     */

	public
	FlowExit (Values val, boolean isTimeout)
	{
		this(val);
		this.isTimeout = isTimeout;
	}

	/**
	 * Creates a FlowExit instance from the given Values.
	 * @param  val properties
	 */

	public
	FlowExit (Values val)
	{
		super(val);
		type    = "EXIT";
	}


	/**
	 * Creates a FlowExit instance from the given IData.
	 * @param  data properties
	 */

	public
	FlowExit (IData data)
	{
		super(data);
		type    = "EXIT";
	}

	/**
	 * Returns whether the exit object was created in case of a timeout exception.
	 * @return true if the exit object was created in case of a timeout exception, false otherwise
	 */
	public boolean isTimeout() {
		return this.isTimeout;
	}

	/**
     * Gets the exit signal.
     * @return exit signal
     */

    public String
    getSignal ()
    {
		// Any signal other than 0 or 1 would throw ArrayIndexOutOfBoundsException; the setters
		// only ever store those two values.
		return signalOptions[this.signal];
    }

	/**
     * Sets the exit signal.
     * @param f exit signal
     */
    public void
    setSignal(String f)
    {
		// Matching is case-sensitive and an unknown string leaves the signal unchanged; a null
		// argument throws NullPointerException.
		if ( f.equals(EXIT_SUCCESS) ) {
			this.signal = SUCCESS;
		} else if ( f.equals(EXIT_FAILURE) ) {
			this.signal = FAILURE;
		}
    }

    /**
     * Gets the exit "from" property.
     * @return exit from property
     */

    public String
    getExitFrom ()
    {
		return from;
    }

    /**
     * Sets the exit "from" property.
     * @param exit new exit from property
     */

    public void
    setExitFrom (String exit)
    {
		from  = exit;
    }

	/**
     * Sets the exit "from" property to the flow itself.
     */
    public void
    setExitFromFlow ()
    {
		from  = FlowIf.FLOW_EXIT_FLOW;
    }

	/**
     * Sets the exit "from" property to the loop itself.
     */
    public void
    setExitFromLoop ()
    {
		from  = FlowIf.FLOW_EXIT_LOOP;
    }

	/**
     * Sets the exit "from" property to the parent (construct) itself.
     */
    public void
    setExitFromParent ()
    {
		from  = FlowIf.FLOW_EXIT_PARENT;
    }

	/**
     * Sets the exit "from" property to the iteration.
     */
    public void
    setExitFromIteration ()
    {
		from  = FlowIf.FLOW_EXIT_ITERATION;
    }

    /**
     * Gets the exit failure message.
     * @return failure message
     */

    public String
    getFailureMessage ()
    {
		return message;
    }

    /**
     * Gets the exit failure message; misspelled alias of getFailureMessage().
     * @return failure message
     */

	public String
	geFailuretMessage ()
	{
		return getFailureMessage ();
	}

    /**
     * Sets the exit failure message.
     * @param text new failure message
     */

    public void
    setFailureMessage (String text)
    {
		message = text;
		if ( text != null ) {
			// Parse once here so invoke only substitutes; when there are no variables the literal
			// copy is used as the runtime message.
			msgSubList = MapSet.processPath(MapSet.parseVars(text));
			if ( msgSubList == null ) {
				clonedMessage = new String(text);
			}
		}
    }

	public String	getFailureName() { return failureName; }
	public void		setFailureName(String text)
	{
		this.failureName = text;
		if ( text != null ) {
			// Same parse-once scheme as the failure message; a null failureNameSubList means the
			// name is a literal class name.
			this.failureNameSubList = MapSet.processPath(MapSet.parseVars(text));
			if ( this.failureNameSubList == null ) {
				this.clonedFailureName = new String(text);
			}
		}
	}

	public String  getFailureInstance() { return failureInstance; }
	public void  setFailureInstance(String text) { this.failureInstance = text; }

	/**
     * Override of FlowElement getProperties.
     * @return NSRecord containing the properties of the node
     */

    @Override
	public NSRecord
	getProperties ()
	{
		NSField		from, signal;
		NSRecord	params;
		IData	hints;
		IDataCursor ic ;

		params = super.getProperties();

		from = new NSField(null, FlowExit.KEY_EXIT_FROM, 1, 0);
		hints = from.getHints();
		if (hints == null)
		{
			hints = IDataFactory.create();
			from.setHints(hints);
		}
		ic = hints.getCursor();
		// Marks the "from" field as user-editable, so a label name can be typed in addition to the
		// four listed options.
		ic.insertAfter(FlowIf.KEY_USEREDIT, String.valueOf(true));
		ic.destroy();
		from.setStringOptions(new String[] { FlowIf.FLOW_EXIT_PARENT, FlowIf.FLOW_EXIT_LOOP, FlowIf.FLOW_EXIT_FLOW, FlowIf.FLOW_EXIT_ITERATION});
		params.addField(from);

		signal = new NSField(null, FlowExit.KEY_EXIT_SIGNAL, 1, 0);
		signal.setStringOptions (FlowExit.signalOptions);
		params.addField (signal);

		params.addField(new NSField(null, FlowExit.KEY_EXIT_FAILURE_MESSAGE,  1, 0));
		params.addField(new NSField(null, FlowExit.KEY_EXIT_FAILURE_NAME,     1, 0));
		params.addField(new NSField(null, FlowExit.KEY_EXIT_FAILURE_INSTANCE, 1, 0));

		return params;
    }


    /**
     * Indicates whether node contains other Flow nodes.
     * @return false
     */

    @Override
	public boolean
	hasNodes ()
	{
		return false;
    }

	/*-------------------------------------*
     * Node Accessors
     *-------------------------------------*/

	/**
     * Override of FlowNode getValues.
     * @return Values
     */

    @Override
	public Values
	getValues ()
	{
		Values v;

		// first, build values with "from", "signal" and "failure-message" values
		Object[][] o = { { FlowExit.KEY_EXIT_FROM,  this.from },
					   { FlowExit.KEY_EXIT_SIGNAL, (this.signal == FlowExit.FAILURE ? FlowExit.EXIT_FAILURE : FlowExit.EXIT_SUCCESS) },
					   { FlowExit.KEY_EXIT_FAILURE_MESSAGE, this.message } };

		// copy base class' values and add in our own
		v = super.getValues().copyFrom(new Values(o));
		// Empty failure name and instance are left out so that a round trip through setValues,
		// which turns empty into null, gives the same node.
		if ( this.failureName != null && !this.failureName.isEmpty() ) {
			v.put(FlowExit.KEY_EXIT_FAILURE_NAME, this.failureName);
		}
		if ( this.failureInstance != null && !this.failureInstance.isEmpty() ) {
			v.put(FlowExit.KEY_EXIT_FAILURE_INSTANCE, this.failureInstance);
		}

		return v;
    }

	/**
     * Override of FlowNode setValues.
     * @param	val   Values
     */

    @Override
	public void
    setValues (Values val)
	{
		String ret;

		super.setValues(val);

		// A missing or empty "from" becomes null, which isExitLoop treats as exiting a loop.
		this.from = val.getNonEmptyString(FlowExit.KEY_EXIT_FROM);

		ret = val.getString(FlowExit.KEY_EXIT_SIGNAL);
		// Missing signal means SUCCESS; matching ignores case, and an unrecognised value keeps the
		// previous signal.
		if ( ret == null || ret.equalsIgnoreCase(FlowExit.EXIT_SUCCESS))
		{ this.signal = FlowExit.SUCCESS; }
		else if (ret.equalsIgnoreCase(FlowExit.EXIT_FAILURE))
		{ this.signal = FlowExit.FAILURE; }

		this.message = val.getString(FlowExit.KEY_EXIT_FAILURE_MESSAGE);
		if ( message != null ) {
			this.msgSubList = MapSet.processPath(MapSet.parseVars(this.message));
			if ( this.msgSubList == null ) {
				this.clonedMessage = new String(this.message);
			}
		}
		// Get the failure name
		this.failureName = val.getString(FlowExit.KEY_EXIT_FAILURE_NAME);
		// Empty strings become null so that invoke only tries class loading or a pipeline lookup
		// when there is real text.
		if ( this.failureName != null && this.failureName.isEmpty() ) {
			this.failureName = null;
		}
		if ( this.failureName != null ) {
			// parse the failure name
			this.failureNameSubList = MapSet.processPath(MapSet.parseVars(this.failureName));
			if ( this.failureNameSubList == null ) {
				this.clonedFailureName = new String(this.failureName);
			}
		}
		// Get the failure instance
		this.failureInstance = val.getString(FlowExit.KEY_EXIT_FAILURE_INSTANCE);
		if ( this.failureInstance != null && this.failureInstance.isEmpty() ) {
			this.failureInstance = null;
		}
    }

	/**
	 * Converts node values to IData.
	 * @return	IData
	 */
	@Override
	public IData
	getAsData ()
	{
		IData result = super.getAsData();
		IDataCursor c = result.getCursor();
		// Null properties are left out entirely rather than stored as null keys; the signal is
		// always written.
		if (this.from != null) IDataUtil.put(c, KEY_EXIT_FROM, this.from);
		IDataUtil.put(c, KEY_EXIT_SIGNAL, (this.signal ==
												   FlowExit.FAILURE ?
												   FlowExit.EXIT_FAILURE :
												   FlowExit.EXIT_SUCCESS));
		if (this.message != null) IDataUtil.put(c, KEY_EXIT_FAILURE_MESSAGE, this.message);
		if (this.failureName != null) IDataUtil.put(c, KEY_EXIT_FAILURE_NAME, this.failureName);
		if (this.failureInstance != null) IDataUtil.put(c, KEY_EXIT_FAILURE_INSTANCE, this.failureInstance);

		c.destroy();
		return result;
	}


    /**
     * Override of FlowNode setFromData.
	 * @param   val	IData
     */

    @Override
	public void
    setFromData (IData val)
	{
		String ret;

		super.setFromData(val);

		IDataCursor c = val.getCursor();
		this.from = IDataUtil.getString (c, KEY_EXIT_FROM);

		ret = IDataUtil.getString(c, KEY_EXIT_SIGNAL);
		// Same defaulting as setValues: null means SUCCESS, case is ignored, and unknown values
		// keep the current signal.
		if ((ret == null) || ret.equalsIgnoreCase(FlowExit.EXIT_SUCCESS)) {
			this.signal = FlowExit.SUCCESS;
		} else if (ret.equalsIgnoreCase(FlowExit.EXIT_FAILURE)) {
			this.signal = FlowExit.FAILURE;
		}

		this.message = IDataUtil.getString(c, KEY_EXIT_FAILURE_MESSAGE);
		if ( message != null ) {
			msgSubList = MapSet.processPath(MapSet.parseVars(message));
			if ( msgSubList == null ) {
				clonedMessage = new String(message);
			}
		}
		// Get the failure name
		this.failureName = IDataUtil.getString(c, FlowExit.KEY_EXIT_FAILURE_NAME);
		if ( this.failureName != null && this.failureName.isEmpty() ) {
			this.failureName = null;
		}
		if ( this.failureName != null ) {
			// parse the failure name
			this.failureNameSubList = MapSet.processPath(MapSet.parseVars(this.failureName));
			if ( this.failureNameSubList == null ) {
				this.clonedFailureName = new String(this.failureName);
			}

		}
		// Get the failure instance
		this.failureInstance = IDataUtil.getString(c, FlowExit.KEY_EXIT_FAILURE_INSTANCE);
		if ( this.failureInstance != null && this.failureInstance.isEmpty() ) {
			this.failureInstance = null;
		}

    }


    /**
     * Override of FlowNode getStateValues.
     * @return Values
     */

    @Override
	public Values
	getStateValues ()
	{
		Values v;

		// First, build values with KEY_EXIT_STATE_DONE
		Object[][] o = { { KEY_EXIT_STATE_DONE, String.valueOf(this.exitDone) } };

		// Copy base class' state values and add in our own
		// then copy values
		v = super.getStateValues().copyFrom(getValues());

		// Now value specific state info
		v = v.copyFrom(new Values(o));

		return v;
    }

    /**
	 * Override of FlowElementSimple setStateValues.
	 * @param   val	Values
	 */

    @Override
	public void
    setStateValues (Values  val)
	{
        super.setStateValues(val);

        // Restores the node definition before the done flag, since the state values carry both.
        setValues (val);

        this.exitDone = val.getBoolean(KEY_EXIT_STATE_DONE);
    }

    /*-------------------------------------*
     * Execution Methods
     *-------------------------------------*/


    /**
     * Invokes the elements execution.
     * @param state chain state information
     */

    @Override
	public void
    invoke (FlowState state)
    {
		if (staticTrace)
		{
			System.out.println("  -- Exit -- <" + getDebugLabel() + "> -- ");
		}

		if (JournalLogger.isLogEnabled(14, 49, 7))
		{   JournalLogger.log(14, 49, 7,
							  this.name, state.toString());
		}

		// FAILURE may not be combined with exiting an iteration; the node is replaced by a
		// flow-level failure exit carrying INVALID_EXIT_ITREATION.
		if (isExitIteration() && this.signal == FlowExit.FAILURE)
		{
			FlowExit	exit;
			exit = new FlowExit(new Values(new Object[][] {{KEY_EXIT_FROM, FlowIf.FLOW_EXIT_FLOW},
														   {KEY_EXIT_SIGNAL, signalOptions[FlowExit.FAILURE]}}));
			exit.setLocalizedExceptionInfo(FlowExceptionBundle.INVALID_EXIT_ITREATION, "", getName());
			state.setExit(exit);
			state.setDone(true);
			return;
		}

		// Substitution runs on every invoke because the pipeline differs between loop passes.
		if (this.msgSubList != null) {
			// do the substitutions that are needed - this is done for each loop
			this.clonedMessage = MapSet.substituteVars(this.msgSubList, state.getPipeline());
		}

		if (this.failureNameSubList != null) {
			// do the substitutions needed for the failure name
			this.clonedFailureName = MapSet.substituteVars(this.failureNameSubList, state.getPipeline());
		}

		if (this.clonedFailureName != null)
		{
			try
			{
				// The resolved name must be a loadable Exception class with a String constructor
				// when a message is present, or a no-arg constructor otherwise; any failure
				// becomes a flow-level FAILURE exit.
				Class failureClass = Class.forName(this.clonedFailureName);
				if (this.clonedMessage != null)
				{
					// instantiate the exception with the given message
					Constructor constructor = failureClass.getConstructor(new Class[]{String.class});
					this.failure = (Exception) constructor.newInstance(new Object[]{this.clonedMessage});
				}
				else
				{
					// we don't have a message, default constructor
					this.failure = (Exception) failureClass.newInstance();
				}
			}
			catch (Exception e)
			{
				FlowExit	exit;
				exit = new FlowExit(new Values(new Object[][] {{KEY_EXIT_FROM, FlowIf.FLOW_EXIT_FLOW},
															   {KEY_EXIT_SIGNAL, signalOptions[FlowExit.FAILURE]}}));
				exit.setLocalizedExceptionInfo(FlowExceptionBundle.FAILURE_NOT_FOUND_OR_INVALID, "", this.clonedFailureName);
				state.setExit(exit);
				state.setDone(true);
				return;
			}
		}
		// The instance name is a pipeline key; if the key is absent nothing happens here and the
		// signal decides what follows.
		if (this.failureInstance != null)
		{
			IData	 id = state.getPipeline();
			IDataCursor idc = id.getCursor();

			if (idc.first(this.failureInstance))
			{
				Object	o = idc.getValue();
				// Any non-Exception value, including null, aborts the flow with
				// FAILURE_INSTANCE_NOT_EXCEPTION.
				if (!(o instanceof Exception))
				{
					FlowExit	exit;
					exit = new FlowExit(new Values(new Object[][] {{KEY_EXIT_FROM, FlowIf.FLOW_EXIT_FLOW},
																   {KEY_EXIT_SIGNAL, signalOptions[FlowExit.FAILURE]}}));
					exit.setLocalizedExceptionInfo(FlowExceptionBundle.FAILURE_INSTANCE_NOT_EXCEPTION, "", this.failureInstance);
					state.setExit(exit);
					state.setDone(true);
					return;
				}
				else
				{
					// A pipeline instance replaces any exception built from the failure name
					// above.
					this.failure = (Exception) o;
				}
			}
		}

		// Exiting the whole flow yields FlowException; every other target yields Failure; both
		// carry the substituted message, which may be null.
		if (this.failure == null && this.signal == FlowExit.FAILURE)
		{   // if we don't have an exception already and the signal is failure then instantiate one
			if (isExitFlow())
			{   // we're exiting the flow
				failure = new FlowException(this.clonedMessage);
			}
			else
			{   // the flow is being exited at the Invoke / embedded flow level, throw a grandular failure type
				failure = new Failure(this.clonedMessage);
			}
		}

		// This node itself becomes the exit for the enclosing constructs to check through
		// shouldExit and shouldIterate.
		state.setExit(this);
		state.setDone(true);
    }


    /*-------------------------------------*
     * Export Methods
     *-------------------------------------*/

	boolean isExitFlow ()
	{
		return this.from != null && this.from.equals(FlowIf.FLOW_EXIT_FLOW);
    }

	boolean isExitParent ()
	{
		return this.from != null && this.from.equals(FlowIf.FLOW_EXIT_PARENT);
    }

	boolean isExitIteration ()
	{
		return this.from != null && this.from.equals(FlowIf.FLOW_EXIT_ITERATION);
	}

	/**
	 * Null "from" is the default and means exit the nearest loop.
	 */
	boolean isExitLoop ()
	{
		// the default is FLOW_EXIT_LOOP
		return this.from == null || this.from.equals(FlowIf.FLOW_EXIT_LOOP);
    }

	/**
	 * True when "from" names a label; in that case "from" is non-null because the null case counts
	 * as a loop exit.
	 */
	boolean isExitLabel ()
	{
		return !(isExitFlow()   ||
				 isExitParent() ||
				 isExitLoop()	||
				 isExitIteration());
    }

    public void
    setLocalizedExceptionInfo (String key, String sourceID, Object[] subs)
    {
		// sourceID is not used; the message comes from the flow exception bundle through this
		// class's loader.
		localInfo = new LocalizedExceptionInfo(EXCEPTION_BUNDLE_BASE_NAME, key, subs, getClass().getClassLoader());
    }

    public void
    setLocalizedExceptionInfo (String key, String sourceID, String sub)
    {
		setLocalizedExceptionInfo(key, sourceID, new Object[] {sub});
    }

    public LocalizedExceptionInfo
    getLocalizedExceptionInfo ()
    {
		return localInfo;
    }

    /**
     * Determines if the current node being exported is at the point of exit.
     * @param current current node
     * @return		  true if node is the exit node
     */

	public boolean
	shouldExit (FlowElement current, FlowState state)
    {
		if (current == null) {
			return false;
		}

		// RETRY is handled like LOOP, so loop and iteration exits also target retry constructs.
		boolean loop = current.type.equals("LOOP") || current.type.equals("RETRY");

		if (isExitFlow())
		{
			// Exit for sure
			return true;
		}

		// An iteration exit passes over a loop so the loop can go on to its next pass.
		if (isExitIteration() && loop)
		{
			// don't want to exit a loop when an iteration is being requested
			return false;
		}

		// Still returns true for elements that are not targets; exitDone only marks whether the
		// target construct has been reached.
		if (isExitLoop()) {
			if ( loop ) exitDone = true;
		} else if (isExitParent ()) {
			exitDone = true;
		} else if ((current.getName() != null) && from.equals(current.getName())) {
			exitDone = true;
		}

		// A FAILURE exit inside try, catch or finally must target the parent; otherwise the state
		// exit is replaced by an INVALID_EXIT flow failure, and exitDone is left as computed.
		if ((current.isTry() || current.isCatch() || current.isFinally()) && this.signal == FlowExit.FAILURE && !isExitParent())
		{   // check for invalid exits (exit with failure that doesn't specify exiting the parent)
			FlowExit	exit;
			exit = new FlowExit(new Values(new Object[][] {{KEY_EXIT_FROM, FlowIf.FLOW_EXIT_FLOW},
														   {KEY_EXIT_SIGNAL, signalOptions[FlowExit.FAILURE]}}));
			exit.setLocalizedExceptionInfo(FlowExceptionBundle.INVALID_EXIT, "", getName());
			state.setExit(exit);
		}
		return true;
    }

	public boolean
	shouldIterate (FlowElement current, FlowState state)
    {
		if (current == null) {
			return false;
		}

		if (isExitIteration())
		{   // we want a iteration short circuit
			return true;
		}
		return false;
    }

	/**
	 * Utility method for checking for immediate supression of a flow on ERROR
	 * @param current FlowElement
	 * @return boolean
	 */
	public boolean
	shouldExitImmediately(FlowElement current)
	{
		if (current == null)
		{
			return false;
		}
		// Only a FAILURE targeting the whole flow stops execution at once; a SUCCESS exit from the
		// flow does not.
		if (isExitFlow() && this.signal == FlowExit.FAILURE) {
			return true;
		}
		return false;
	}

	/**
	 * Create a Failure instance from the exit information collected when
     * the exit was "hit".
	 * @return An Exception to be exported to the calling context.
	 */
	public Exception
	createFailureFromExitInfo()
	{
		if (this.signal == FlowExit.FAILURE)
		{
			// check for timeout case
			if (isTimeout) {
				if (this.localInfo != null) {
					return new FlowTimeoutException(this.localInfo);
				} else {
					return new FlowTimeoutException(this.clonedMessage);
				}
			}
			// Order of precedence: localized validation error, then a generic FlowException, then
			// the exception built or found in invoke. Returns null for SUCCESS.
			if (this.localInfo != null) {
				return new FlowException(this.localInfo);
			} else if (this.failure == null) {
				return new FlowException(this.clonedMessage);
			} else {
				return this.failure;
			}
		}
		return null;
	}

	/**
     * Override of FlowElement getReportable.
     * @return Values
     */

    @Override
	public Values
	getReportable ()
	{
		Values v;

		// first, build values with "from", "signal" and "failure-message" values
		Object[][] o = { { FlowExit.KEY_EXIT_FROM,  this.from },
					   { FlowExit.KEY_EXIT_SIGNAL, (this.signal == FlowExit.FAILURE ? FlowExit.EXIT_FAILURE : FlowExit.EXIT_SUCCESS) },
					   { FlowExit.KEY_EXIT_FAILURE_MESSAGE, this.message } };
		v = new Values(o);
		// Unlike getValues, the base class values are copied over this node's own, so on a key
		// clash the base class value wins.
		if ( this.failureName != null && !this.failureName.isEmpty() ) {
			v.put(FlowExit.KEY_EXIT_FAILURE_NAME, this.failureName);
		}
		if ( this.failureInstance != null && !this.failureInstance.isEmpty() ) {
			v.put(FlowExit.KEY_EXIT_FAILURE_INSTANCE, this.failureInstance);
		}
		// copy base class' values into our own
		v = super.getReportable().copyFrom(v);

		return v;
    }

	/**
     * Performs a current location based regular expression serach on the current Flow Element
     * @param  searchString
     * @param  list
     */
	@Override
	public void regexSearchCurrent(String searchString, Collection<Item> list) {
		List<String> failureMsgPaths = SearchUtil.getPathFromExpression(getFailureMessage(), false);
		list.addAll(failureMsgPaths.stream().
				filter((failureMsgPath) ->
						(SearchUtil.matches(searchString, failureMsgPath)))
				.map((failureMsgPath) ->
						new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_EXIT_FAILURE_MESSAGE, failureMsgPath)))
				.collect(Collectors.toList()));

		List<String> failureNamePaths = SearchUtil.getPathFromExpression(getFailureName(), false);
		list.addAll(failureNamePaths.stream().
				filter((failureNamePath) ->
						(SearchUtil.matches(searchString, failureNamePath)))
				.map((failureNamePath) ->
						new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_EXIT_FAILURE_NAME, failureNamePath)))
				.collect(Collectors.toList()));

		// Checked even when failureInstance is null; how that case matches is decided by
		// SearchUtil.
		if(SearchUtil.matches(searchString, failureInstance)){
			list.add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_EXIT_FAILURE_INSTANCE, failureInstance)));
		}
	}

	/**
     * Performs an exact search on the target value for the current Flow Element.
     * @param  searchData Contains search information.
     */
	@Override
	public void exactSearchCurrent(SearchData searchData) {
		FlowElement fe = this;
		// When this node has a preceding sibling, the pipeline signature is taken after that
		// sibling, which is the pipeline this exit sees.
		if(parent != null && parent.indexByRef(this) > 0) {
			fe = parent.getNodeAt(parent.indexByRef(this) - 1);
		}
		NSSignature pipelineSignature = ((FlowRoot) getFlowRoot()).getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(fe);

		//Search in failure message and failure name
		List<String> failureMsgPaths = SearchUtil.getPathFromExpression(getFailureMessage(), false);
		searchData.getList().addAll(failureMsgPaths.stream().
				filter((failureMsgPath) ->
						(!Strings.isEmpty(SearchUtil.matchExpressions(failureMsgPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays()))))
				.map((failureMsgPath) ->
						new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_EXIT_FAILURE_MESSAGE, getFailureMessage())))
				.collect(Collectors.toList()));

		List<String> failureNamePaths = SearchUtil.getPathFromExpression(getFailureName(), false);
		searchData.getList().addAll(failureNamePaths.stream().
				filter((failureNamePath) ->
						(!Strings.isEmpty(SearchUtil.matchExpressions(failureNamePath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays()))))
				.map((failureNamePath) ->
						new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_EXIT_FAILURE_NAME, getFailureName())))
				.collect(Collectors.toList()));

		// Search in failure instance
		if (failureInstance != null) {
			String matchStr = SearchUtil.matchExpressions(failureInstance, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays());
			if (!Strings.isEmpty(matchStr)) {
				String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_EXIT_FAILURE_INSTANCE, getFailureInstance());
				searchData.getList().add(new Item(new FlowBody(), flowPath));

			}
		}
	}
}
