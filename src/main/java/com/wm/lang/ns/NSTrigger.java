package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.SearchResult;
import com.wm.security.Util;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * Base node for triggers. Holds the settings shared by every trigger type and converts them to and
 * from the nested "trigger" IData record. Subclasses supply the transport-specific behaviour.
 */
public abstract class NSTrigger extends NSNode implements AuditableNSNode {
	
	public static final String TYPE_KEY = "webMethods/trigger";
	
	/**
	 * Public and not final, so any caller can replace it. Code that compares against TYPE sees the
	 * replacement.
	 */
	public static NSType TYPE = new NSType(TYPE_KEY);
	
	NSTriggerType triggerType; 
	
	public static final String KEY_NST_TYPE = "trigger_type";
	
	/**
	 * The default redelivery delay, in the same unit as redeliveryDelay. The two-hour TTL below is
	 * written in milliseconds, and 10000L follows the same scale, giving 10 seconds.
	 */
	public static final long DEFAULT_DELAY_INTERVAL	= 10000L;
	
	public static final int FAILURE_ACTION_THROW_EXCEPTION = 0;
	
	public static final int FAILURE_ACTION_SUSPEND_AND_NACK = 1;
	
	public static final int DEFAULT_REDELIVERY_FAILURE_ACTION = FAILURE_ACTION_THROW_EXCEPTION;
	
	public static final int DEFAULT_DELIVERY_MAX = 5;
	
	public static final int DEFAULT_DOC_PREFETCH_MAX = 10;
	
	public static final int DEFAULT_DOC_PREFETCH_MIN = 4;
	
	public static final int DEFAULT_MAX_CONCURRENT_THREADS = 1;
	
	/**
	 * Used for no timeout when waiting on a join.
	 */
	public static final int JOIN_TIMEOUT_NEVER = -1;  
	
	/**
	 * Used to specify that an operation should never timeout.
	 */
	public static final int NEVER_TIMEOUT = -1;

    /**
     * 120 minutes * 60 seconds * 1000 ms = 7,200,000 ms, which matches the default given in the
     * KEY_RESOLUTION_HISTORY_TTL doc.
     */
    public static final long DEFAULT_RESOLUTION_HISTORY_TTL = 120L * 60 * 1000;  // 2 hrs
	
	public static final int DEFAULT_TRANSPORT_ACK_SIZE = 1;
	
    protected boolean isConcurrent;
    protected int auditOption;
    protected AuditSettings auditSettings;
	protected int deliveryMax;
	protected long redeliveryDelay;
	protected int redeliveryFailureAction;
	protected NSName resourceMonitoringSvcName;
	protected boolean initialized;
	protected int maxConcurrentThreads;
	protected boolean inDoubtDetection;
	protected boolean resolveWithHistory;
    protected long resolutionHistoryTTL;
    protected NSName resolverSvcName;
    protected String uniqueId;
    protected String executeUser;
	
    protected boolean canExecute;
    protected boolean canDeliver;
	
    /** Key for the IData object holding the specification of the trigger. */
    public static final String KEY_TRIGGER = "trigger";
    
    /** 
     * Name of the data entry for the trigger's "concurrent mode" (whether the
     * trigger supports concurrent execution)
     */
    public static final String KEY_CONCURRENCY = "concurrent";
    
    /** Name of the data entry for the trigger's audit option. */
    public static final String KEY_AUDIT_OPTION = "auditOption";
    
    /** Name of the data entry for the trigger's audit settings. */
    public static final String KEY_AUDIT_SETTINGS = "auditSettings";
    
	/** Name of the data entry for the trigger's "redelivery options" section. */
	public static final String KEY_REDELIVERY = "redeliveryOptions";
	
	/** Name of the data entry for specifying the trigger's maximum delivery attempts value. */	
	public static final String KEY_REDELIVERY_MAX = "max";
	
	/** Name of the data entry for specifying the trigger's redelivery interval. */
	public static final String KEY_REDELIVERY_INTERVAL = "delayInterval";
	
	/** Name of the data entry for the trigger's delivery enable flag. */
	public static final String KEY_DELIVERY_FLAG = "deliverEnabled";
	
	/** Name of the data entry for the trigger's execute enable flag. */
	public static final String KEY_EXECUTE_FLAG = "executeEnabled";
	
	/** 
	 * Name of the data entry for specifying the trigger's maximum number of concurrent
	 * threads for execution.
	 */
	public static final String KEY_MAX_CONCURRENT_THREADS = "maxConcurrentThreads";

    /**
     * Key for the in-doubt detection flag of a trigger.
     * Default is <code>false</code>.
     */
    public static final String KEY_IN_DOUBT_DETECTION = "inDoubtDetection";

    /**
     * Key for the resolve-with-history flag of a trigger.
     * Default is <code>false</code>.
     */
    public static final String KEY_RESOLVE_WITH_HISTORY = "resolveWithHistory";
    
    /**
     * Key for the time-to-live of resolution history entries for a trigger.
     * Default is 2 hrs (7200000 milliseconds).
     */
    public static final String KEY_RESOLUTION_HISTORY_TTL = "resolutionHistoryTTL";
    
    /**
     * Key for the name of a service used to resolve in-doubt messages.
     */
    public static final String KEY_RESOLVER_SVCNAME = "resolverSvcName";
    
    /** Name of the data entry for specifying the trigger's unique id. */
    public static final String KEY_UNIQUE_ID = "uniqueId";
    
    /** Name of the data entry for specifying the trigger's redelivery failure action. */
	public static final String KEY_REDELIVERY_FAILURE_ACTION = "onRedeliveryFailure";
	
	/** Name of the data entry for specifying the trigger's resource monitoring service. */
	public static final String KEY_REDELIVERY_TASK_SVCNAME = "resumeTaskSvcName";
	
	/** Name of the data entry for the join timeout. */
	public static final String KEY_JOIN_TIMEOUT = "joinTimeout";
	
	/** Name of the data entry for the serial suspend-on-error mode. */
    public static final String KEY_SERIAL_AUTO_SUSPEND_MODE = "serialSuspendOnError";
    
    /** Key for the trigger node specifying who to execute the trigger as */
	public static final String KEY_EXECUTE_USER = "executeUser";

	/** Default user to execute the trigger as. */
	public static final String DEFAULT_USER = "Administrator";

	/**
	 * These are plain int codes. Nothing in this class stores or checks them.
	 */
	public interface OrderingMode {
		
		public static final int NONE = 0;
		
		public static final int BY_PUBLISHER = 1;
		
		public static final int BY_DOC_TYPE = 2;
	}
	
	/**
	 * The node data is not parsed here. Fields keep their Java defaults until init() or
	 * setFromData() runs.
	 */
	protected NSTrigger(Namespace ns, IData data, NSTriggerType triggerType) {
		
		super(ns, data);
		this.triggerType = triggerType;
	}
	
	/**
	 * Idempotent. Only the first call sets defaults, so later calls leave values loaded from data
	 * alone. redeliveryFailureAction, resourceMonitoringSvcName and executeUser are not reset
	 * here. They stay at their Java defaults (0 matches FAILURE_ACTION_THROW_EXCEPTION) until
	 * setFromData reads them.
	 */
	protected void init() {
		
		if (this.initialized) {
			return;
		}
		
		this.isConcurrent = true;
		this.auditOption = 0;
        this.auditSettings = new AuditSettings();
		this.deliveryMax = DEFAULT_DELIVERY_MAX;
		this.redeliveryDelay = DEFAULT_DELAY_INTERVAL;
		this.maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;
		this.inDoubtDetection = false;
		this.resolveWithHistory = false;
        this.resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL;
        this.resolverSvcName = null;
		// Relies on the node name already being set. With no name yet, generateUniqueId returns
		// null.
		this.uniqueId = generateUniqueId();
		this.initialized = true;
	}
	
	public NSTriggerType getTriggerType() {
		
		return this.triggerType;
	}
	
	public void setTriggerType(NSTriggerType triggerType) {
		
		this.triggerType = triggerType;
	}
	
	/**
	 * Gets the maximum number of concurrent threads this trigger can use to execute. 
	 * 
	 * @return the maximum number of concurrent threads this trigger can use to execute
	 */
	public int getMaxConcurrentThreads() {
		
		return this.maxConcurrentThreads;
	}
	
	/**
	 * Sets the maximum number of concurrent threads this trigger can use to execute. 
	 * The default value is 1.
	 * 
	 * @param maxConcurrent The maximum number of concurrent threads this trigger can use
	 */
	public void setMaxConcurrentThreads(int maxConcurrent) {
		
		this.maxConcurrentThreads = maxConcurrent;
	}
	
	/**
	 * Returns whether this trigger is enabled for concurrent execution
	 */
	public boolean allowsConcurrent() {
		
		return this.isConcurrent;
	}
	
	/**
	 * Returns the integer value specifying which documents will be audited.
	 * 
	 * @return the documents to audit indicator
	 */
	@Override
	public int getAuditOption() {
		
		return this.auditOption;
	}
	
	/**
	 * Sets the integer value specifying which documents will be audited.
	 * Values outside the range 0 to 1 are replaced by 0, which is also the default.
	 * 
	 * @param option the documents to audit indicator
	 */
	@Override
	public void setAuditOption(int option) {
		
		// Clamps to 0 or 1. For example, 2 or -1 both become 0.
		this.auditOption = (option >= 0 && option <= 1) ? option : 0;
	}
	
	/**
	 * Returns the settings for tracking audit functions for the
	 * trigger.
	 * 
	 * @return the AuditSettings for the trigger
	 */
	@Override
	public AuditSettings getAuditSettings() {
		
		return this.auditSettings;
	}

	/**
	 * Copies the given settings for tracking audit functions into this
	 * trigger's settings and returns the result of that copy.
	 */
	@Override
	public boolean setAuditSettings(AuditSettings as) {

		// Mutates the existing AuditSettings object instead of replacing it, so a reference
		// obtained from getAuditSettings stays live.
		return this.auditSettings.setFromAuditSettings(as);
	}
	
	/**
	 * Retrieves the maximum number of delivery attempts.
	 * 
	 * @return The maximum number of times to attempt delivery.
	 */
	public int getMaxDeliveryAttempts() {
		
		return this.deliveryMax;
	}
	
	/**
	 * Sets the maximum number of delivery attempts.
	 *
	 * @param maxRedeliveryAttempts The maximum number of times to attempt delivery.
	 */
	public void setMaxDeliveryAttempts(int maxRedeliveryAttempts) {
		
		// Stored as given, with no range check. A value read back through setFromData is parsed
		// the same way.
		this.deliveryMax = maxRedeliveryAttempts;
	}
	
	/**
	 * Retrieves the delay between redelivery attempts.
	 * 
	 * @return long The redelivery delay.
	 */
	public long getRedeliveryDelay() {
		
		return this.redeliveryDelay;
	}

	/**
	 * Sets the delay between redelivery attempts.
	 *
	 * @param redeliveryDelay The redelivery delay.
	 */
	public void setRedeliveryDelay(long redeliveryDelay) {
		
		// No check for negative values.
		this.redeliveryDelay = redeliveryDelay;
	}

	/**
	 * Retrieves the action to perform after redelivery of a document
	 * fails. The return value is normally one of
	 * <code>FAILURE_ACTION_THROW_EXCEPTION</code> or
	 * <code>FAILURE_ACTION_SUSPEND_AND_NACK</code>.
	 * <p>
	 * The default is <code>FAILURE_ACTION_THROW_EXCEPTION</code>.
	 * 
	 * @return A value indicating the action to take upon failure of redelivery
	 */
	public int getRedeliveryFailureAction() {
		
		return this.redeliveryFailureAction;
	}

	/**
	 * Specifies the action to perform after redelivery of a document
	 * fails, normally one of
	 * <code>FAILURE_ACTION_THROW_EXCEPTION</code> or
	 * <code>FAILURE_ACTION_SUSPEND_AND_NACK</code>.
	 * <p>
	 * The default is <code>FAILURE_ACTION_THROW_EXCEPTION</code>.
	 * 
	 * @param redeliveryFailureAction A value indicating the action to take upon 
	 * 				failure of redelivery
	 */
	public void setRedeliveryFailureAction(int redeliveryFailureAction) {
		
		this.redeliveryFailureAction = redeliveryFailureAction;
	}

	/**
	 * Gets the name of this trigger's resource monitoring service.
	 * 
	 * @return Returns the name of this trigger's resource monitoring service.
	 */
	public NSName getResourceMonitoringSvcName() {
		
		return this.resourceMonitoringSvcName;
	}
	
	/**
	 * Sets the name of this trigger's resource monitoring service.
	 * 
	 * @param resourceMonitoringSvcName The name of this trigger's resource monitoring service.
	 */
	public void setResourceMonitoringSvcName(NSName resourceMonitoringSvcName) {
		
		// A null name is left out of getAsData, and setFromData reads the missing key back as
		// null.
		this.resourceMonitoringSvcName = resourceMonitoringSvcName; 
	}
	
	/**
	 * Turns on and off concurrent mode. If concurrent mode is off, the maxConcurrentThreads
	 * value will not be used.
	 * 
	 * @param flag Allows concurrent execution if true, false otherwise
	 */
	public void setConcurrent(boolean flag) {
		
		// Setting this alone keeps maxConcurrentThreads. Only setFromData forces it to 1 when
		// concurrency is off.
		this.isConcurrent = flag;
	}
	
	/**
	 * Turns in-doubt detection on and off.
	 * @param flag Allows in-doubt detection if true, false otherwise.
	 */
	public void setInDoubtDetection(boolean flag) {
		
		this.inDoubtDetection = flag;
	}
	
	/**
	 * Returns the value of in-doubt detection
	 */
	public boolean getInDoubtDetection() {
		
		return this.inDoubtDetection;
	}

	/**
	 * Turns on and off the ability to track delivery history and sets the
	 * time-to-live for history entries.
	 *
	 * @param flag - <code>Boolean</code> value that turns on or off the ability to track delivery history
	 * @param ttl - <code>long</code> value specifying the time-to-live for history entries.
	 */
    public void setResolveWithHistory(boolean flag, long ttl) {

        resolveWithHistory = flag;
        // A TTL of 0 or below is stored unchanged.
        resolutionHistoryTTL = ttl;
    }

    /**
	 * Gets the value of resolveWithHistory.
	 * Returns a boolean flag.
	 *
	 * @return value of resolveWithHistory as a boolean
	 */
	public boolean getResolveWithHistory() {

		return this.resolveWithHistory;
	}

    /**
	 * Gets the value of resolutionHistoryTTL.
	 * Returns a long integer.
	 *
	 * @return value of resolutionHistoryTTL as a long
	 */
	public long getResolutionHistoryTTL() {

    	return this.resolutionHistoryTTL;
    }

    /**
	 * Turns on and off the ability to track delivery history.
	 *
	 * @param flag
	 */
	public void setResolveWithHistory(boolean flag) {

		resolveWithHistory = flag;
	}

  /**
	 * Sets the time-to-live for resolution history entries.
	 *
	 * @param ttl the time-to-live for resolution history entries.
	 */
	public void setResolutionHistoryTTL(long ttl) {

		resolutionHistoryTTL = ttl;
	}

	/**
	 * Sets the service name that will be used to resolve in-doubt messages.
	 * 
	 * @param nsname The name of this trigger's resolver service.
	 */
	public void setResolverServiceName(NSName nsname) {
		
		this.resolverSvcName = nsname; 
	}
	
  /**
	 * Gets the service name that will be used to resolve in-doubt messages.
	 */
	public NSName getResolverServiceName() {

		return (this.resolverSvcName);
	}

  /**
	 * Gets the internal unique id of this trigger.
	 *
	 * @return unique id of this trigger.
	 */
	public String getUniqueId() {

        // May be null when the node had no name at generation time.
        return (this.uniqueId);
    }

    /**
	 * Returns a string representing the user the trigger should
	 * execute as.
	 * 
	 * @return A String representing the user to execute the trigger as.
	 */
	public String getExecuteUser() {
		
		return this.executeUser;
	}
	
	/**
	 * Sets a string representing the user the trigger should execute
	 * as.
	 * 
	 * @param executeUser A String representing the user to execute the
	 * 		trigger as.
	 */
	public void setExecuteUser(String executeUser) {
		
		// A null value is written as a null entry by getAsData, and setFromData then replaces it
		// with DEFAULT_USER.
		this.executeUser = executeUser;
	}
	
	/**
	 * Returns the value object that encapsulates this NSObject.
	 *
	 * @return value object
	 */
	@Override
	public Values getValues() {

		// A new IData is built on every call, so changes to the returned Values do not affect this
		// trigger.
		IData localInfo = getAsData();
		return (Values.use(localInfo));
	}

	/**
	 * Sets the values from the specified value object.
	 *
	 * @param vals value object
	 */
	@Override
	public void setValues(Values vals) {

		// setFromData calls super.setFromData again with the same data, so the base node reads it
		// twice.
		super.setValues(vals);
		setFromData(vals.getIData());
	}
	
	/**
	* Returns an IData object that represents this node.
	* 
	* @return IData object that represents this node
	*/
	@Override
	public IData getAsData() {
		
		IData data = super.getAsData();
		// This lazily fixes the type on the object itself, so a getter called afterwards also sees
		// broker-trigger.
		if (this.triggerType == null) {
		  // Default to a broker trigger when no type was set.
		  this.triggerType = NSTriggerType.create("broker-trigger");
		}
		// The type key goes into the outer node record, not into the nested "trigger" record.
		this.triggerType.setData(data.getCursor());
		IData localInfo = IDataFactory.create();
		IDataCursor dc = localInfo.getCursor();
		// Every scalar is written as a String, because setFromData parses each one with
		// parseBoolean, parseInt or parseLong and casts it to String.
		dc.insertAfter(KEY_CONCURRENCY, String.valueOf(this.isConcurrent));
        dc.insertAfter(KEY_AUDIT_OPTION, String.valueOf(this.auditOption));
        dc.insertAfter(KEY_AUDIT_SETTINGS, this.auditSettings.getAsData());
		IData redelivery = IDataFactory.create();	
		IDataCursor dc1 = redelivery.getCursor();
        dc1.insertAfter(KEY_REDELIVERY_MAX, String.valueOf(this.deliveryMax));
        dc1.insertAfter(KEY_REDELIVERY_INTERVAL, String.valueOf(this.redeliveryDelay));
        dc1.insertAfter(KEY_REDELIVERY_FAILURE_ACTION, String.valueOf(this.redeliveryFailureAction));
        // Optional keys are omitted when null, so the reader falls back to null for them.
        if (this.resourceMonitoringSvcName != null) {
        	dc1.insertAfter(KEY_REDELIVERY_TASK_SVCNAME, this.resourceMonitoringSvcName.getFullName());
        }
        dc1.destroy();
        dc.insertAfter(KEY_REDELIVERY, redelivery);
		dc.insertAfter(KEY_MAX_CONCURRENT_THREADS, String.valueOf(this.maxConcurrentThreads));
		dc.insertAfter(KEY_IN_DOUBT_DETECTION, String.valueOf(this.inDoubtDetection));
		dc.insertAfter(KEY_RESOLVE_WITH_HISTORY, String.valueOf(this.resolveWithHistory));
        dc.insertAfter(KEY_RESOLUTION_HISTORY_TTL,String.valueOf(this.resolutionHistoryTTL));
        if (this.resolverSvcName != null ) {
		    dc.insertAfter(KEY_RESOLVER_SVCNAME, resolverSvcName.getFullName());
        }
        dc.insertAfter(KEY_UNIQUE_ID ,this.uniqueId);
		
		// User to execute the trigger as
		dc.insertAfter(KEY_EXECUTE_USER, executeUser);
		
		dc.destroy();
		dc = data.getCursor();
		// insertAfter appends. If the record from super.getAsData already had a "trigger" entry,
		// there are now two, and setFromData's first() picks the earlier one.
		dc.insertAfter(KEY_TRIGGER, localInfo);
		dc.destroy();
		return data;
	}

	/**
	* Set the trigger object from an IData representation. 
	* 
	* @param data The IData representation of the trigger 
	*/
	@Override
	public void setFromData(IData data) {
		
		// Defaults are applied before the null check, so a null argument still leaves a usable,
		// initialised trigger.
		init();
		if (data == null)
		  return;
		super.setFromData(data);
	    String trigType = IDataUtil.getString(data.getCursor(), KEY_NST_TYPE);
	    // A record without a type is treated as a broker trigger. The default is also written back
	    // into the caller's IData, which changes the input. When a type is present, triggerType is
	    // not changed here.
	    if (trigType == null){
	         trigType = NSTriggerType.DEFAULT_TRIGGER_TYPE;
	         IDataUtil.put(data.getCursor(), KEY_NST_TYPE, NSTriggerType.DEFAULT_TRIGGER_TYPE);
	         setTriggerType(NSTriggerType.create(trigType));
	    }
        // Audit settings are always reset, even if the "trigger" section is missing.
        this.auditSettings = new AuditSettings();
		IDataCursor dc = data.getCursor();
		// Without a nested "trigger" record, every other field keeps its init() value or its
		// previous value.
		if (!dc.first(KEY_TRIGGER)) {	
			return;
		}
		IData localInfo = (IData)dc.getValue();
		dc.destroy();
		dc = localInfo.getCursor();
		if (dc.first(KEY_CONCURRENCY) && dc.getValue() != null) {
			this.isConcurrent = Boolean.parseBoolean((String) dc.getValue());
		} else {
			this.isConcurrent = true;
		}
        if (dc.first(KEY_AUDIT_OPTION) && dc.getValue() != null) {
            // A non-numeric string throws NumberFormatException, and the values read up to that
            // point stay applied. The same applies to the other parse calls below.
            this.auditOption = Integer.parseInt((String) dc.getValue());
	    } else {
	        this.auditOption = 0;
        }
        if (dc.first(KEY_AUDIT_SETTINGS) && dc.getValue() != null) {
            // This does not pass through setAuditOption-style checks, so stored values are applied
            // as-is.
            this.auditSettings.setFromData((IData) dc.getValue());
        } 
		if (dc.first(KEY_REDELIVERY)) {
			IDataCursor dc1 = ((IData) dc.getValue()).getCursor();
    		if (dc1.first(KEY_REDELIVERY_MAX) && dc1.getValue() != null) {
    			this.deliveryMax = Integer.parseInt((String) dc1.getValue());
    		} else {
    			this.deliveryMax = DEFAULT_DELIVERY_MAX;
    		}
    		if (dc1.first(KEY_REDELIVERY_INTERVAL) && dc1.getValue() != null) {
    			this.redeliveryDelay = Long.parseLong((String) dc1.getValue());
    		} else {
    			this.redeliveryDelay = DEFAULT_DELAY_INTERVAL;
    		}

    		if (dc1.first(KEY_REDELIVERY_FAILURE_ACTION) && dc1.getValue() != null) {
    			this.redeliveryFailureAction = Integer.parseInt((String) dc1.getValue());
    		} else {
    			this.redeliveryFailureAction = DEFAULT_REDELIVERY_FAILURE_ACTION;
    		}

    		if (dc1.first(KEY_REDELIVERY_TASK_SVCNAME) && dc1.getValue() != null) {
    			this.resourceMonitoringSvcName = NSName.create((String) dc1.getValue());
    		} else {
    			this.resourceMonitoringSvcName = null;
    		}
    		dc1.destroy();
		} else {
			// Only the delay is reset when the section is missing. deliveryMax, the failure action
			// and the monitoring service keep their earlier values.
			this.redeliveryDelay = DEFAULT_DELAY_INTERVAL;
		}

		// When concurrency is off, any stored thread count is ignored and forced to 1.
		if (this.isConcurrent) {
			if (dc.first(KEY_MAX_CONCURRENT_THREADS) && dc.getValue() != null) {
				this.maxConcurrentThreads = Integer.parseInt((String) dc.getValue());
			} else {
				this.maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;
			}
		} else {
			this.maxConcurrentThreads = 1;
		}
		
		if (dc.first(KEY_IN_DOUBT_DETECTION) && dc.getValue() != null ){
		
			this.inDoubtDetection = Boolean.parseBoolean((String) dc.getValue());

		} else {
			this.inDoubtDetection = false; // default is false
		}

		if (dc.first(KEY_RESOLVE_WITH_HISTORY) && dc.getValue() != null) {

			this.resolveWithHistory = Boolean.parseBoolean((String) dc.getValue());

		} else {
			this.resolveWithHistory = false; // default is false
		}
        
        if (dc.first(KEY_RESOLUTION_HISTORY_TTL) && dc.getValue() != null) {

            this.resolutionHistoryTTL = Long.parseLong((String) dc.getValue());

        } else {
            this.resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL; // default is DEFAULT_RESOLUTION_HISTORY_TTL
        }
		
        if (dc.first(KEY_RESOLVER_SVCNAME) && dc.getValue() != null) {

            this.resolverSvcName = NSName.create((String) dc.getValue());

        } else {
            this.resolverSvcName = null; // default is null
        }
		
        // An id stored in the data wins over one derived from the name, so a renamed trigger keeps
        // its old id until regenerateUniqueId is called.
        if (dc.first(KEY_UNIQUE_ID) && dc.getValue() != null) {
			this.uniqueId = (String) dc.getValue();
        } else {
            this.uniqueId = this.generateUniqueId();
        }
        
		if (dc.first(KEY_EXECUTE_USER) && dc.getValue() != null) {
			this.executeUser = (String) dc.getValue();
		} else {
			this.executeUser = DEFAULT_USER;
		}
		
		dc.destroy();
	}
	
    /**
     * Recomputes the unique id of this trigger from its name.
     */
    public void regenerateUniqueId(){
		    // Needed after a rename, because the id is derived from the full name and is not
		    // updated on its own.
		    this.uniqueId =  this.generateUniqueId();
    }
    
	// Base64 digest of the trigger's full name, or null if it cannot be computed
	protected String generateUniqueId(){
    	    
        try{
            NSName triggerName = this.getNSName(); 
            if (triggerName == null){
				return null;
			}
			
            return new String(Base64.encode(Util.getDigest(EncUtil.getNetBytes(triggerName.getFullName()))));
        }catch(NullPointerException npe){
            // not logged
        }catch(Exception e){

            JournalLogger.logCritical(5, 81, e.getMessage());

        }   
		return null;
    }
    
    /**
     * Builds a SearchResult object that represents this node.
     *
     * @return a brief summary of this node
     */
    @Override
    protected SearchResult buildSearchResult() {

        // getPackage() is dereferenced directly, so a node with no package throws here.
        SearchResult result = ResultBuilder.searchResult()
        			.setNsName(getNSName())
        			.setNodePackage(getPackage().getName())
        			.setType(getTriggerType())
        			.build();
                      
        return result;
    }
    
    /**
     * Returns the value of canExecute for the trigger.
     * 
     * @deprecated Kept for backward compatibility.
     * @return value of canExecute as a boolean
     */
    @Deprecated
	public boolean getExecuteEnabled() {
    	return canExecute;
    }
    
    /**
     * Returns the value of canDeliver for the trigger.
     * 
     * @deprecated Kept for backward compatibility.
     * @return value of canDeliver as a boolean.
     */    
    @Deprecated
    public boolean getDeliveryEnabled() {
		return canDeliver;
	}
}
