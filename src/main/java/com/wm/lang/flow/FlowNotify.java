/*
 * Flow step that keeps two parsed paths, one for the notification input and one for the flow id.
 * It writes them out as path strings under "input" and "flowId" in Values, IData and report form,
 * and reparses them when read back. Invoking it only logs, takes over any pending exit and marks
 * the state done.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * A flow step that holds the input and flow id paths of a notification.
 */
public class FlowNotify extends FlowElement 
{
	public static final String KEY_NOTIFY_INPUT = "input";
	public static final String KEY_NOTIFY_FLOWID = "flowId";
	
	/**
	 * Built by MapWmPathInfo.create from stored strings; each stays null when the key is absent or
	 * the string does not parse, and the getters then return null.
	 */
	MapWmPathInfo inputPath;
	MapWmPathInfo flowIdPath;
		
	public FlowNotify( Values val ) 
	{
		super(val);
		this.type = "NOTIFY";
	}	
	
    public NSRecord getProperties()
    {
        NSRecord params = super.getProperties();
        // Registers both keys in the inherited property record, so they are listed alongside the
        // parent's properties.
        params.addField(new NSField(null,KEY_NOTIFY_INPUT, 1,0));
        params.addField(new NSField(null,KEY_NOTIFY_FLOWID, 1,0));
        
        return params;
    }
    
    
    public String getFlowIdPath() {
        return flowIdPath == null ? null : flowIdPath.getPathString();
    }

    /**
     * Returns the input path as a string despite the method name's spelling.
     */
    public String getIntputPath() {
        return inputPath == null ? null : inputPath.getPathString();
    }
    
    public boolean hasNodes()
    {
        return false;
    }
    
	public Values getValues() 
	{	
	    String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;

        Object[][] o = {
                {KEY_NOTIFY_INPUT, inputPathString},{KEY_NOTIFY_FLOWID, flowIdPathString}
                };
		// copyFrom merges both entries into the parent's values, including entries whose path
		// string is null.
		return (	super.getValues()
					.copyFrom( new Values(o) ) );
	}
	
	public void setValues( Values val )
	{
		super.setValues(val);
        // Reparsing means a getValues/setValues round trip keeps each path as its path string.
        this.inputPath = MapWmPathInfo.create( val.getString( KEY_NOTIFY_INPUT));
        this.flowIdPath = MapWmPathInfo.create( val.getString( KEY_NOTIFY_FLOWID));
	}
	
    public IData getAsData()
    {
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;

        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        IDataUtil.put(ic, KEY_NOTIFY_INPUT, inputPathString);
        IDataUtil.put(ic, KEY_NOTIFY_FLOWID, flowIdPathString);
        ic.destroy();
        return val;
    }
               
    public void setFromData(IData val) 
    {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        this.inputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_NOTIFY_INPUT));
        this.flowIdPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_NOTIFY_FLOWID));
        
        ic.destroy();
    }

    public void setStateValues( Values val )
    {
        super.setStateValues(val);
        // Applies the parent's state values first, then reuses setValues to reparse both paths
        // from the same object.
        setValues(val);
    }

	/**
	 * null operation - no init here
	 */
	public void init( FlowState state ) 
	{
	    
	}
	
	/**
	 * Logs the step and handles a pending exit.
	 */	
	public void invoke( FlowState state )
	{
		// The enabled check comes first, so the debug label and state string are built only when
		// this log level is on.
		if (JournalLogger.isLogEnabled(
						6, 
						49, 	
						7 )	) {
			JournalLogger.log(	6, 
								49, 
								7, 
								getDebugLabel(),
								state.toString() );
		}

		// A pending exit is claimed here, and done is set in either case, so the step always
		// finishes after one invoke.
		if ( state.shouldExit() )
        {
		state.willHandleExit();
        }
		state.setDone(true);
	}
	
    public Values getReportable()
    {
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;

        Object[][] o = {
                        {KEY_NOTIFY_INPUT, inputPathString},{KEY_NOTIFY_FLOWID, flowIdPathString}
                        };
        // Reports the same two path strings that getValues stores.
        return (  super.getReportable()
                .copyFrom( new Values(o) ) );	
        
    }	
	

	
}
