package com.wm.app.b2b.server.debugger;

/**
 * 
 * BreakPointConstants is an interface that contains all the constants that are related to the debugger.
 */

public interface BreakPointConstants 
{

    
 /* 
  * Breakpoint status.
  */
 static final public int STATUS_BREAK_POINT_ENABLED = 1;
 /**
  * Status codes start at 1, so a zero status never matches any of the three defined states.
  */
 static final public int STATUS_BREAK_POINT_DISABLED = 2;
 /**
  * The implicit status is a separate value from enabled and disabled, so code that tests only for
  * enabled or disabled leaves implicit breakpoints in neither group.
  */
 static final public int STATUS_BREAK_POINT_IMPLICIT = 3;
 

 /* 
  * Service id parameter name,used for the debugger path to uniquely identify service.
  */
 static final public String DEBUG_OBJECT_ID_VAR = "$debugoid";
 
 /* 
  * Indicate the command passed by the debugger adaptor to the server.
  */
 static final public String DEBUG_COMMAND_VAR = "$debugCommand";
 
 /**
  * run to be used when debug command is to "run" or "Resume"
  * Debug adaptor sends this command to run the w.service that is suspended at breakpoint.
  */
 static final public String RUN_COMMAND_STR = "run";
 
 /**
  * stepin to be used when debug command is to "step into"
  * Debug adaptor sends this command to step into the  w.service .
  */
 static final public String STEP_INTO_COMMAND_STR = "stepin";
 

 /**
  * stepover to be used when debug command is to "step over"
  * Debug adaptor sends this command to step over the  w.service that is suspended at breakpoint.
  */
 static final public String STEP_OVER_COMMAND_STR = "stepover";
 

 /**
  * stepout to be used when debug command is to "step out"
  * Debug adaptor sends this command to step out of the  w.service that is suspended at breakpoint.
  */
 static final public String STEP_OUT_COMMAND_STR = "stepout";
 
 
 /* 
  * breakpoint document parameter name
  * Contains the list of breaksponts currently set by debuggers.
  */
 static final public String DEBUG_BREAK_POINTS_VAR = "$breakpoints";

 /* 
  * breakpoint document parameter name
  * used when the server needs to add breakpoint to the suspended list.
  */
 static final public String DEBUG_BREAK_POINT_VAR = "$breakpoint";
 
 /* 
  * breakpoint boolean type document parameter name
  * This is a boolean , when set server will be instructed to ignore all the breakpoints and resume execution
  */
 static final public String DEBUG_IGNORE_BREAK_POINTS_VAR = "$isIgnoreBreakPoints";
 
 
 /* 
  * breakpoints id that is used to contain the triggered breakpoint.
  */
 static final public String TRIGGERED_BREAK_POINT_VAR = "$triggeredBreakPoint";
 
 /* 
  * service attribute parameter name of type String.
  * Host name where the service is suspended waiting for client to resume.
  */
 static final public String HOST_NAME_VAR = "$hostName";
 
 /* 
  * service attribute parameter name of type int.
  * Host Port where the service is suspended waiting for client to resume.
  */
 static final public String HOST_PORT_VAR = "$hostPort";
 
 /* 
  * ServiceManager attribute parameter name of type boolean.
  * This is used internally to mark the end of the map.
  */
 static final public String IS_END_OF_MAP_VAR = "$isEndOfMap";
 
 /**
     * MFlow parameter containing true or false indicating if current step is the the last step of a flow.
     * $isEndOfFlow = true indicates current step is last step of a flow.
     * $isEndOfFlow = false indicates current step is NOT the last step of a flow.
     */
    public static final String IS_END_OF_FLOW_VAR = "$isEndOfFlow";
    
    /**
     * MFlow parameter containing true or false indicating if current flow is the the last flow of a session. This parameter will be defined for last flow only. 
     */
    public static final String IS_END_OF_SESSION_VAR = "$isEndOfSession";
 
 /* 
  * IService attribute parameter name.
  * if set to true this indicates that debugger can allow the step into the service and suspend at, if it has debugger breakpoints. 
  */
 static final public String CAN_STEP_IN_VAR = "$canStepIn";
 
 /* 
  * IService attribute parameter name.
  * if set to trues this indicates that debugger can step out of the service.
  */
 static final public String CAN_STEP_OUT_VAR = "$canStepOut";
 
 /**
  * IService attribute parameter name.
     * List of objects set as $stop on a caller's document at time of invoke or navigation break point hit.  Used in stepOut.
     */
 static final public String CALL_STACK_VAR = "$callStack";
 

 /**
  * IService attribute parameter name.
    * Boolean used by the service to stop at start of the service execution, 
    * this is used when the stepin [ step into operation for MFFlows ] is used by debugger client
    * to step into the service that is about to get executed.
    */
 static final public String STOP_AT_START_VAR = "$stopAtStart";
 
 /**
     * IService attribute parameter name.
     * The service sets the $stop breakpoint when it is popped. 
     * Default NULL. If value is set $poppedBreakPoint then the service will set TriggerType to BOUNDARY_START.  
     */
 static final public String POPPED_BREAK_POINT = "$poppedBreakPoint";
 
 /**
     * IService attribute parameter name.
     * When the loopover is resuming from a suspended state, it sets $poppedForEachBreakPoint to true.
     */
  static final public String POPPED_FOREACH_BREAK_POINT = "$poppedForEachBreakPoint";
  
  
}
