package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.SearchResult;
import com.wm.streamprocessing.ProcessDefinition;
import com.wm.streamprocessing.SourceDefinition;
import com.wm.streamprocessing.operations.IntermediateConfig;
import com.wm.streamprocessing.operations.TargetConfig;
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.serialization.CoderConfig;
import com.wm.streamprocessing.windowing.WindowConfig;
import com.wm.util.Values;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 *
 * The streaming trigger is used to configure the receiving aspect of a trigger.
 * At a high level, it is configured to <br>
 * 1. Deserialize the payload retrieved from a streaming source - see <code>SourceDefinition</code> <br>
 * 2. Process the deserialized payloads using a processing mode - see <code>WindowConfig</code> and <code>ProcessDefinition</code> <br>
 * 3. Pass the processed records to a target operation - see <code>TargetConfig</code> <br>
 * 
 */
public abstract class NSStreamingTrigger extends NSTrigger {

    /**
     * The node type of this streaming trigger
     */
    public static final String TYPE_KEY = "streaming/trigger";

    /**
     * The unique node type of this trigger
     */
    public static NSType TYPE = new NSType(TYPE_KEY);
    
    /**
     * Key of the trigger settings in the node data.
     */
    public static final String KEY_TRIGGER = "trigger";

    /**
	 * Boolean value whether the trigger should be configured to run parallel streams. Defaults to false.
	 */
	public static final String KEY_PARALLEL_STREAMS = "useParallelStreams";

	/**
	 * Maximum number of concurrent consumers used by the trigger
	 */
	public static final String KEY_MAX_CONSUMERS = "maxConsumers";

	public static final String KEY_EXECUTE_USER = "executeUser";
	
	public static final String DEFAULT_USER = "Administrator";
	
	 /**
     * Key of the connection alias name
     */
    private static final String KEY_ALIAS_NAME = "aliasName";
	
    /**
     * Whether the trigger is enabled upon start up
     */
    public static final String KEY_ENABLED = "enabled";

    private final int MAX_BUFFER_DEFAULT = 1000;
    private final long POLLING_INTERVAL_DEFAULT = 5;
    private static final TimeUnit POLLING_INTERVAL_UNIT_DEFAULT = TimeUnit.SECONDS;
    private final boolean USE_PARALLEL_STREAMS_DEFAULT = false;
    
    /**
     * Whether to use parallel streams to run the trigger
     */
    protected boolean _useParallelStreams;

    /**
     * Maximum number of consumers.
     */
    protected int _maxConsumers;
    
    /**
     * Minimum number of consumers.
     */
    protected int _minConsumers;
    
    /**
     * Delay used to perform status checks and determine need for consumer
     * expansions.
     */
    protected long _consumerExpansionDelay;

    /**
     * Unit for consumer expansion delay,
     */
    protected TimeUnit _consumerExpansionDelayUnit;
    
    /**
     * Delay after the shutdown of an idle consumer.
     */
    protected long _consumerCleanupDelay;

    /**
     * Unit for consumer cleanup delay.
     */
    protected TimeUnit _consumerCleanupDelayUnit;
    
    /**
     * Client ID for trigger.
     */
    protected String _clientId;
    
    /**
     * Auto commit
     */
    protected boolean _autoCommit;
    
    /**
     * Maximum number of records trigger can buffer in memory.
     */
    public int _maxBuffer;
   
    
    /**
     * Alias name of the connection used by this trigger
     */
    protected String _aliasName;
    
    /**
     * Enum of possible protocol types
     */
    protected NSCommonMessagingTrigger.Protocol _protocol;
    
    /**
     * Provider name
     */
    private String _providerName;
    /**
     * Provider version
     */
    private String _providerVersion;
    
    
    /**
     * Whether the trigger is enabled upon start up
     */
    protected boolean _enabled;
    
    /**
     * Suggested page size to poll for data.
     */
    private int _pollingRequestSize;
    
    /**
     * Delay between processing polled data.
     */
    private long _pollingInterval;
    
    /**
     * Delay units.
     */
    private TimeUnit _pollingIntervalUnit;
    
    /**
     *  Map of source definitions where the key is the source id
     */
    protected Map<String,SourceDefinition> _sourceDefinitionMap;
    
    /**
     * Map of process definitions where the key is the process id
     */
    protected Map<String,ProcessDefinition> _processDefinitionMap;
    
    /**
     * Window configurations for the trigger
     */
    protected WindowConfig _window;

    /**
     * Target operation
     */
    protected TargetConfig _target;

    /**
     * How to handle transient error
     */
    private FailureAction _transientErrorAction;

    /**
     * How to handle permanent errors
     */
    private FailureAction _failureAction;
    /**
     * Name of the delegate service to determine if the target is available 
     */
    private NSName _resourceMonitorSvc;

    public enum FailureAction {
        NONE,
        COMMIT_AND_SUSPEND,
        ROLLBACK_AND_SUSPEND;
        /**
         * Maps a stored name back to an action; null or an empty string means NONE.
         */
        public static FailureAction value(String actionStr) {
            if (actionStr == null || actionStr.length() < 1) return FailureAction.NONE;
            // Upper-casing accepts any letter case, so "commit_and_suspend" matches
            // COMMIT_AND_SUSPEND, but an unknown name throws IllegalArgumentException.
            return FailureAction.valueOf(actionStr.toUpperCase());
        }
    }

    /**
     * Protected constructor
     * @param namespace
     * @param info
     */
    protected NSStreamingTrigger(Namespace namespace, IData info) {
        super(namespace, info, NSTriggerType.create("streaming-trigger"));
    }
    /**
     * Initialize all the lists in this trigger.
     */
    @Override
    protected void init() {
        // Guards against a repeat call from setFromData resetting maps that were already filled.
        if (initialized) return;
        super.init();
            _sourceDefinitionMap = new LinkedHashMap<String, SourceDefinition>();
            _processDefinitionMap = new LinkedHashMap<String, ProcessDefinition>();
            // These defaults apply until setFromData or a setter replaces them, so a trigger that
            // was never loaded still reports 1000 records, 5 seconds and the consumer delays of
            // 1 and 2 minutes that setFromData falls back to.
            _maxBuffer = MAX_BUFFER_DEFAULT;
            _pollingInterval = POLLING_INTERVAL_DEFAULT;
            _pollingIntervalUnit = POLLING_INTERVAL_UNIT_DEFAULT;
            _consumerExpansionDelay = 1L;
            _consumerExpansionDelayUnit = TimeUnit.MINUTES;
            _consumerCleanupDelay = 2L;
            _consumerCleanupDelayUnit = TimeUnit.MINUTES;
            _useParallelStreams = false;
    }
    
    /* Get the maximum number of consumers.
    
    * @return the maximum number of consumers
    * maxConsumers
    */
    public int getMaxConsumers() {
        return this._maxConsumers;
    }
    
    /**
     * Get the minimum number of consumer. Defaults to 1.
     */
    public int getMinConsumers() {
        return _minConsumers;
    }
    
    /**
     * get the delay used to perform status checks and determine need
     * for consumer expansions.
     * @return  consumer expansion delay in milliseconds
     */
    public long getConsumerExpansionDelayMillis() {
    	return _consumerExpansionDelayUnit.toMillis(_consumerExpansionDelay);
    }
    
    /**
     * get the delay used to perform status checks and determine need
     * for consumer expansions in the specified _consumerExpansionDelayUnits.
     * @return  consumer expansion delay
     */
    public long getConsumerExpansionDelay() {
    	return _consumerExpansionDelay;
    }
    
    /**
     * get the unit of the delay used to perform status checks and determine 
     * need for consumer expansions.
     * @return TimeUnit - the delay's unit
     */
	public TimeUnit getConsumerExpansionDelayUnit() {
		return _consumerExpansionDelayUnit;
	}

    /**
     * get the delay used to perform cleanup of idle consumers
     * @return  consumer cleanup delay in milliseconds
     */
    public long getConsumerCleanupDelayMillis() {
    	return _consumerCleanupDelayUnit.toMillis(_consumerCleanupDelay);
    }

    /**
     * get the delay used to perform cleanup of idle consumers
     * in the specified _consumerCleanupDelayUnits.
     * @return consumer cleanup delay
     */
    public long getConsumerCleanupDelay() {
    	return _consumerCleanupDelay;
    }
    
    /**
     * get the unit for the delay used to perform cleanup of idle consumers.
     * @return timeUnit - the delay's unit.
     */
	public TimeUnit getConsumerCleanupDelayUnit() {
		return _consumerCleanupDelayUnit;
	}
	
	/**
	 * Get the Client ID for this trigger.
	 * @return the Client ID
	 */
	public String getClientId() {
		return _clientId;
	}
    
	 /**
     * Get the auto commit setting for this trigger.
     * @return the auto commit setting.
     */
	public boolean isAutoCommit() {
		return _autoCommit;
	}
	
    /**
     * A flag indicating whether the trigger should use multiple parallel streams
     * to execute part of the trigger processing.
     * @return	 a flag indicating whether the trigger should use multiple parallel streams.
     */
    public boolean useParallelStreams() {
    	return _useParallelStreams;
    }
    
    /**
     * Specifies whether the trigger should use parallel streams.
     * @param parallelStreams  , a flag indicating whether the trigger should use multiple parallel streams.
     */
    public void setParallelStreams(boolean parallelStreams) {
        _useParallelStreams = parallelStreams;
    }
	
    /**
     * Set the maximum number of consumer allowed for the trigger.
     * @param maxConsumers
     */
    public void setMaxConsumers(int maxConsumers) {
        _maxConsumers = maxConsumers;
    }
    
    /**
     * Set the minimum number of consumer for the trigger.
     * @param minConsumers
     */
    public void setMinConsumers(int minConsumers) {
        _minConsumers = minConsumers;
    }
    
    /**
     * Set the delay used to perform next consumer expansion.
     * @param consumerExpansionDelay
     * @param consumerExpansionDelayUnit
     */
    public void setConsumerExpansionDelay(long consumerExpansionDelay, TimeUnit consumerExpansionDelayUnit) {
        _consumerExpansionDelay = consumerExpansionDelay;
        // A null unit means milliseconds, so a later conversion to milliseconds never hits a null
        // unit.
        _consumerExpansionDelayUnit = consumerExpansionDelayUnit != null ? consumerExpansionDelayUnit : TimeUnit.MILLISECONDS;
    }
    
    /**
     * Set the delay used to perform idle consumer cleanup.
     * @param consumerCleanupDelay
     * @param consumerCleanupDelayUnit
     */
    public void setConsumerCleanupDelay(long consumerCleanupDelay, TimeUnit consumerCleanupDelayUnit) {
        _consumerCleanupDelay = consumerCleanupDelay;
        _consumerCleanupDelayUnit = consumerCleanupDelayUnit != null ? consumerCleanupDelayUnit : TimeUnit.MILLISECONDS;
    }
    
    /**
     * Sets the client ID for this trigger.
     * 
     * @param clientId
     */
    public void setClientId(String clientId) {
    	_clientId = clientId;
    }
    
    /**
     * Configure the trigger to auto commit
     * @param autoCommit
     */
    public void setAutoCommit(boolean autoCommit) {
        _autoCommit = autoCommit;
    }
    
    /**
     * Get the maximum buffer size (number of records) for this trigger.
     * @return the max number of buffered records.
     */
	public int getMaxBuffer() {
		return _maxBuffer;
	}

	/**
	 * Sets the maximum number of records that can be buffer in memory for this trigger.
	 * @param maxBuffer - maximum buffer size in number of records.
	 */
	public void setMaxBuffer(int maxBuffer) {
		_maxBuffer = maxBuffer;
	}

	/**
	 * Get the delay between processing polled data.
	 * @return
	 */
	public long getPollingIntervalMillis() {
		return _pollingIntervalUnit.toMillis(_pollingInterval);
	}
	
	/**
	 * Get the delay between processing polled data in the specified pollingIntervalUnits.
	 * @return
	 */
	public long getPollingInterval() {
		return _pollingInterval;
	}
	
	/**
	 * Get the unit for the delay between processing polled data.
	 * @return
	 */
    public TimeUnit getPollingIntervalUnit() {
		return _pollingIntervalUnit;
	}
    
    /**
     * Get the suggested page size to poll for data.
     * @return
     */
    public int getPollingRequestSize() {
    	return _pollingRequestSize;
    }
	
    /**
     * Set the polling interval between polling data.
     * @param pollingInterval
     * @param pollingIntervalUnit
     */
	public void setPollingInterval(long pollingInterval, TimeUnit pollingIntervalUnit) {
		_pollingInterval = pollingInterval;
		// A null unit is treated as milliseconds, unlike the seconds default that setFromData
		// applies.
		_pollingIntervalUnit = pollingIntervalUnit != null ? pollingIntervalUnit : TimeUnit.MILLISECONDS;
	}
    
    /**
     * Set the suggested page size for polling data
     * @param pollingRequestSize
     */
	public void setPollingRequestSize(int pollingRequestSize) {
		_pollingRequestSize = pollingRequestSize;
	}
    
    /**
     * Get the action to be taken when a transient error occurs.
     * @return
     */
    public FailureAction getTargetTransientErrorAction() {
        return _transientErrorAction;
    }
    
    /**
     * Set the action to be taken when a transient error occurs.
     * @param handleOnTransientFailure
     */
    public void setTargetTransientErrorAction(FailureAction handleOnTransientFailure) {
    	_transientErrorAction = handleOnTransientFailure;
    }

    /**
     * Get the action to be taken when a permanent failure occurs.
     * @return
     */
    public FailureAction getTargetFailureAction() {
        return _failureAction;
    }
    
    /**
     * Set the action to be taken when a permanent failure occurs.
     * @param failureAction
     */
    public void setTargetFailureAction(FailureAction failureAction) {
    	_failureAction = failureAction;
    }

    /**
     * Get the name of the delegate service used to check for the resource availability
     * @return
     */
    public NSName getTargetResourceMonitoringSvc() {
        return _resourceMonitorSvc;
    }
    
    /**
     * Set the service monitoring the target resource availability
     * @param resourceMonitorSvcName
     */
    public void setTargetResourceMonitoringSvc(NSName resourceMonitorSvcName) {
    	_resourceMonitorSvc = resourceMonitorSvcName;
    }
    
    /**
     * Get the source definition map
     * @return Map&lt;String,SourceDefinition&gt;
     */
    public Map<String,SourceDefinition> getSourceDefinitionMap() {
        return _sourceDefinitionMap;
    }

    /**
     * Set the source definition map
     * @param map Map&lt;String,SourceDefinition&gt;
     */
    public void setSourceDefinitionMap(Map<String,SourceDefinition> map) {
        _sourceDefinitionMap = map;
    }
    
    /**
     * Add the source definition
     * @param streamId the key of the definition
     * @param streamDefinition SourceDefinition
     * 
     */
    public void addSourceDefinition(String streamId, SourceDefinition streamDefinition) {
        if( _sourceDefinitionMap == null ) {
            _sourceDefinitionMap = new LinkedHashMap<String, SourceDefinition>();
        }
        _sourceDefinitionMap.put(streamId, streamDefinition);
    }
    
    /**
     * Gets the firstSourceDefinition
     * @return Optional&lt;SourceDefinition&gt;
     */
    private Optional<SourceDefinition> getFirstSourceDefinition() {
    	// The first definition is the earliest inserted, because every map created here is a
    	// LinkedHashMap; a map given to setSourceDefinitionMap may not keep that order.
    	if(_sourceDefinitionMap == null || _sourceDefinitionMap.isEmpty()) return Optional.empty();
    	return _sourceDefinitionMap.values().stream().findFirst();
    }
    
    /**
     * Gets the name of the first source definition
     * @return String
     */
    public String getFirstSourceName() {
        Optional<SourceDefinition> op = getFirstSourceDefinition();
        // Returns an empty string, not null, when there is no source.
        return op.map(SourceDefinition::getSourceName).orElse("");
    }
    
    /**
     * Gets the id of the first source definition
     * @return String
     */
    public String getFirstSourceId() {
        Optional<SourceDefinition> op = getFirstSourceDefinition();
        return op.map(SourceDefinition::getSourceId).orElse("");
    }
    
    /**
     * Key Serializer
     * @return CoderConfig
     */
    public CoderConfig getFirstKeyCoder() {
        Optional<SourceDefinition> op = getFirstSourceDefinition();
        // Returns null when there is no source, unlike the name and id getters.
        return op.map(SourceDefinition::getKeyCoder).orElse(null);
    }
    
    /**
     * Value Serializer
     * @return CoderConfig
     */
    public CoderConfig getFirstValueCoder() {
        Optional<SourceDefinition> op = getFirstSourceDefinition();
        return op.map(SourceDefinition::getValueCoder).orElse(null);
    }
    
    /**
     * Gets the process definition map
     * @return Map&lt;String,ProcessDefinition&gt;
     */
    public Map<String,ProcessDefinition> getProcessDefinitionMap() {
        return _processDefinitionMap;
    }

    /**
     * Set the map of processing rules for this trigger
     * @param map Map&lt;String,ProcessDefinition&gt;
     */
    public void setProcessDefinitionMap(Map<String,ProcessDefinition> map) {
       _processDefinitionMap = map;
    }
    
    
    
    /**
     * Add the process declaration to this trigger
     * @param ruleId - the id assigned to this process
     * @param processingRule ProcessDefinition
     * 
     */
    public void addProcessDefinition(String ruleId, ProcessDefinition processingRule) {
        if( _processDefinitionMap == null ) {
        	_processDefinitionMap = new LinkedHashMap<String, ProcessDefinition>();
        }
        _processDefinitionMap.put(ruleId, processingRule);
    }
    
    /**
     * Returns the first processing rule
     * @return Optional&lt;ProcessDefinition&gt;
     */
    protected Optional<ProcessDefinition> getFirstProcessDefinition() {
    	if(_processDefinitionMap == null || _processDefinitionMap.isEmpty()) return Optional.empty();
    	return _processDefinitionMap.values().stream().findFirst();
    }
    
    /**
     * Returns the process id for the first processing rule
     * @return String
     */
    public String getFirstProcessId() {
        Optional<ProcessDefinition> op = getFirstProcessDefinition();
        // Returns null when there is no process definition, while the source id getter returns an
        // empty string.
        return op.map(ProcessDefinition::getProcessId).orElse(null);
    }
    
    /**
     * Returns the intermediate operation configurations of the first processing rule.
     * @return List&lt;IntermediateConfig&gt;
     */
    public List<IntermediateConfig> getFirstIntermediateConfigList() {
        Optional<ProcessDefinition> op = getFirstProcessDefinition();
        return op.map(ProcessDefinition::getIntermediateConfigList).orElse(null);
    }
    /**
     * Returns the terminal operation configurations of the first processing rule.
     * @return List&lt;TerminalConfig&gt;
     */
    public List<TerminalConfig> getFirstTerminalConfigList() {
        Optional<ProcessDefinition> op = getFirstProcessDefinition();
        return op.map(ProcessDefinition::getTerminalConfigList).orElse(null);
    }

    /**
     * Returns the window configuration.
     * @return WindowConfig
     */
    public WindowConfig getWindowConfig() {
        return _window;
    }
    
    /**
     * Set the window configuration.
     * @param window
     */
    public void setWindowConfig(WindowConfig window) {
        _window = window;
    }
    
    /**
     * Get the target operation
     * @return TargetConfig
     */
    public TargetConfig getTarget() {
        return _target;
    }

    /**
     * Set the target operation
     * @param targetOperation TargetConfig
     */
    public void setTarget(TargetConfig targetOperation) {
        _target = targetOperation;
    }
    
    /**
     * Boolean indicating if this trigger is enabled.
     * @return Boolean
     */
    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * Whether this trigger is enabled.
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    
    /**
     * @return aliasName
     */
    public String getAliasName() {
        return _aliasName;
    }
    
    /**
     * Sets the Identifier for the registered connection alias used by this trigger.
     * 
     * @param aliasName - Alias name of the connection.
     */
    public void setAliasName(String aliasName) {
        this._aliasName = aliasName;
    }
    

    /**
     * @return the provider name
     */
    public String getProviderName() {
        return _providerName;
    }
    
    /**
     * Set the name of the provider
     * 
     * @param providerName - provider name
     */
    public void setProviderName(String providerName) {
        this._providerName = providerName;
    }
    
    /**
     * @return the name of the provider version
     */
    public String getProviderVersion() {
        return _providerVersion;
    }
    
    /**
     * Set the version of the provider
     * 
     * @param providerVersion - Version string
     */
    public void setProviderVersion(String providerVersion) {
        this._providerVersion = providerVersion;
    }
    
    @Override
    public Values getValues() {
        IData localInfo = getAsData();
        // getAsData can return null when no trigger entry exists, and that null is passed to
        // Values.use.
        return Values.use(localInfo);
    }
    

    
    @Override
    public void setValues(Values vals) {
        // The superclass is given the values first; setFromData then calls super.setFromData again
        // on the same data as part of its own loading.
        super.setValues(vals);
        setFromData(vals.getIData());
        
    }

    
    @Override
    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor dc = data.getCursor();

		// Returns null when the superclass data has no nested trigger entry, so callers such as
		// getValues must handle a null result.
		if (!dc.first(KEY_TRIGGER)) {
			return null;
		}
		IData localInfo = (com.wm.data.IData) dc.getValue();

		// All streaming settings are written into the nested trigger entry rather than the top
		// level, which is where setFromData reads them.
		dc = localInfo.getCursor();
		
		// -- Receive and Decode (source)  --
		// Maximum number of concurrent consumers
		dc.insertAfter(KEY_MAX_CONSUMERS, String.valueOf(_maxConsumers));
		
		// Minimum number of concurrent consumers
		dc.insertAfter("minConsumers", String.valueOf(_minConsumers));
		
		// Consumer Expansion Delay
		dc.insertAfter("consumerExpansionDelay", String.valueOf(_consumerExpansionDelay));
		dc.insertAfter("consumerExpansionDelayUnit", _consumerExpansionDelayUnit.name());
		
		// Consumer Cleanup Delay
        dc.insertAfter("consumerCleanupDelay", String.valueOf(_consumerCleanupDelay));
        dc.insertAfter("consumerCleanupDelayUnit", _consumerCleanupDelayUnit.name());
		
        // Client ID
		dc.insertAfter("clientId", _clientId);
		
        // Commit mode
        dc.insertAfter("commitMode", _autoCommit ? "AUTO" : "CLIENT");
		
		// Parallel streams
		dc.insertAfter(KEY_PARALLEL_STREAMS, String.valueOf(_useParallelStreams));
		
		// Max receive buffer size
		dc.insertAfter("maxBuffer", _maxBuffer);
		
		// Polling interval and polling request size
		dc.insertAfter("pollingInterval", String.valueOf(_pollingInterval));
		// init() sets a polling unit, so this holds once initialization has run.
		dc.insertAfter("pollingIntervalUnit", _pollingIntervalUnit.name());
		dc.insertAfter("pollingRequestSize", _pollingRequestSize);
		
	    // -- Alias Name  --
        dc.insertAfter(KEY_ALIAS_NAME, _aliasName);

        // -- Trigger Enabled --
		dc.insertAfter(KEY_ENABLED, _enabled);
		
		// -- Target Failure Action --
		dc.insertAfter("transientErrorAction", _transientErrorAction != null ? _transientErrorAction.name(): FailureAction.NONE.name());
		// A null action is written as NONE, which FailureAction.value reads back as NONE.
		dc.insertAfter("failureAction", _failureAction != null ? _failureAction.name(): FailureAction.NONE.name());
		// The service is stored by its full name and read back with NSName.create.
		dc.insertAfter("resourceMonitorSvc", _resourceMonitorSvc != null ? _resourceMonitorSvc.fullName : null);
		
		
		// -- Source Definitions --
        IData[] streamDataArray;
        // An empty or null map is written as an empty array, so the "source" key is always
        // present.
        if(_sourceDefinitionMap != null && !_sourceDefinitionMap.isEmpty()) {
            streamDataArray = new IData[_sourceDefinitionMap.size()];
            int i = 0;
            // The array follows the map's insertion order, which is what makes the first entry
            // stable across a save and reload.
            for(SourceDefinition streamDefinition : _sourceDefinitionMap.values()) {
                streamDataArray[i++]  = streamDefinition.getAsData();
            }
        } else {
            streamDataArray = new IData[0];
        }
        IDataUtil.put(dc, "source", streamDataArray);
        
        // -- Process Mode --
        if(_window != null) {
            IDataUtil.put(dc, "window", _window.getAsData());
        }
        
        // -- process Definitions --
        IData[] processDataArray;
        // The same always-present empty-array rule applies to "process".
        if(_processDefinitionMap != null && !_processDefinitionMap.isEmpty()) {
        	processDataArray = new IData[_processDefinitionMap.size()];
            int i = 0;
            for(ProcessDefinition processingRule : _processDefinitionMap.values()) {
            	processDataArray[i++]  = processingRule.getAsData();
            }
        } else {
        	processDataArray = new IData[0];
        }
        IDataUtil.put(dc, "process", processDataArray);

        // -- Target / Output Config --
        if(_target != null) {
            IDataUtil.put(dc, "target", _target.getAsData());
        }
        
        // -- remove properties not applicable to this trigger
        IDataUtil.remove(dc, "concurrent");
        IDataUtil.remove(dc, "redeliveryOptions");
        IDataUtil.remove(dc, "maxConcurrentThreads");
        IDataUtil.remove(dc, "inDoubtDetection");
        IDataUtil.remove(dc, "resolveWithHistory");
        IDataUtil.remove(dc, "resolutionHistoryTTL");
        IDataUtil.remove(dc, "resolverSvcName");
        
        // The outer data is returned, not the nested trigger entry, so it has the same shape
        // setFromData expects.
        return data;
    }

    /**
     * Set the settings for this trigger from an <code>IData</code> object.
     * 
     * @param data com.wm.data.IData
     */
    @Override
    public void setFromData(IData data) {
        
        // init() runs before the null check, so even a null argument leaves the maps and polling
        // defaults set up.
        init();
        
        if (data == null) {
			return;
		}
        // The superclass reads the shared trigger settings first; the audit settings it loads are
        // then replaced with a fresh instance on the next line.
        super.setFromData(data);
        // since we already super.setFromData(data) we need to reset our auditSettings.
        this.auditSettings = new AuditSettings();
        
        IDataCursor dc = data.getCursor();
        // Without a nested trigger entry only the superclass settings and the init() defaults
        // apply.
        if (!dc.first(KEY_TRIGGER)) {
			return;
		}
        // The cursor on the outer data is destroyed here because every later read goes through a
        // new cursor over the nested trigger settings.
        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        dc = localInfo.getCursor();
        
        // -- Concurrent Consumers --
        _minConsumers = Math.max(IDataUtil.getInt(dc, "minConsumers", 1), 1);
        // The maximum is never below the minimum, so a stored maxConsumers of 2 with minConsumers
        // of 5 reads back as 5.
        _maxConsumers = Math.max(IDataUtil.getInt(dc, KEY_MAX_CONSUMERS, 1), _minConsumers);
        String consumerExpansionDelayStr = IDataUtil.getString(dc, "consumerExpansionDelay");
        String consumerExpansionDelayUnitStr = IDataUtil.getString(dc, "consumerExpansionDelayUnit");
        // The delay and its unit are taken together or not at all; if either key is absent both
        // fall back to 1 minute.
        if(consumerExpansionDelayStr != null && consumerExpansionDelayUnitStr != null) {
        	try {
        	// A NumberFormatException from Long.parseLong is an IllegalArgumentException, so a bad
        	// number and a bad unit name land in the same catch.
        	_consumerExpansionDelay = Long.parseLong(consumerExpansionDelayStr);
        	// TimeUnit.valueOf is case-sensitive and needs the enum name, such as "SECONDS", which
        	// is the form getAsData writes with name().
        	_consumerExpansionDelayUnit = TimeUnit.valueOf(consumerExpansionDelayUnitStr);
        	} catch(IllegalArgumentException iaex) {
        		// default case
        		_consumerExpansionDelay = 1L;
        		_consumerExpansionDelayUnit = TimeUnit.MINUTES;
        	}
        } else {
        	_consumerExpansionDelay = 1L;
    		_consumerExpansionDelayUnit = TimeUnit.MINUTES;
        }
        String consumerCleanupDelayStr = IDataUtil.getString(dc, "consumerCleanupDelay");
        String consumerCleanupDelayUnitStr = IDataUtil.getString(dc, "consumerCleanupDelayUnit");
        // Same pairing rule as the expansion delay, but the fallback here is 2 minutes.
        if(consumerCleanupDelayStr != null && consumerCleanupDelayUnitStr != null) {
        	try {
        	_consumerCleanupDelay = Long.parseLong(consumerCleanupDelayStr);
        	_consumerCleanupDelayUnit = TimeUnit.valueOf(consumerCleanupDelayUnitStr);
        	} catch(IllegalArgumentException iaex) {
        		// default case
        		_consumerCleanupDelay = 2L;
        		_consumerCleanupDelayUnit = TimeUnit.MINUTES;
        	}
        } else {
        	_consumerCleanupDelay = 2L;
        	_consumerCleanupDelayUnit = TimeUnit.MINUTES;
        }

        // -- Delay between polls --
        String pollingIntervalStr = IDataUtil.getString(dc, "pollingInterval");
        String pollingIntervalUnitStr = IDataUtil.getString(dc, "pollingIntervalUnit");
        // Falls back to the 5 second default when either the interval or its unit is missing or
        // unreadable.
        if(pollingIntervalStr != null && pollingIntervalUnitStr != null) {
        	try {
        	_pollingInterval = Long.parseLong(pollingIntervalStr);
        	_pollingIntervalUnit = TimeUnit.valueOf(pollingIntervalUnitStr);
        	} catch(IllegalArgumentException iaex) {
        		// default case
        		_pollingInterval = POLLING_INTERVAL_DEFAULT;
        		_pollingIntervalUnit = POLLING_INTERVAL_UNIT_DEFAULT;
        	}
        } else {
        	_pollingInterval = POLLING_INTERVAL_DEFAULT;
    		_pollingIntervalUnit = POLLING_INTERVAL_UNIT_DEFAULT;
        }
        
        // -- Auto Commit --
        String commitMode = IDataUtil.getString(dc, "commitMode");
        // Only the exact string "AUTO" turns on auto commit; any other value, including "auto" or
        // a missing key, means client commit, matching the "AUTO"/"CLIENT" pair written by
        // getAsData.
        _autoCommit = commitMode != null && commitMode.equals("AUTO");
        
        // -- Buffer size --
        _maxBuffer = IDataUtil.getInt(dc, "maxBuffer", MAX_BUFFER_DEFAULT);
      
        // -- Parallel Streams --
        _useParallelStreams = IDataUtil.getBoolean(dc, KEY_PARALLEL_STREAMS, USE_PARALLEL_STREAMS_DEFAULT);
        
        // -- Request size to poll records --
        _pollingRequestSize = IDataUtil.getInt(dc, "pollingRequestSize", 100);
       
       
        // -- Alias Name --
        _aliasName = IDataUtil.getString(dc, KEY_ALIAS_NAME);
        
        // -- Client ID --
        _clientId = IDataUtil.getString(dc, "clientId");
       
        // -- Trigger Enabled --
        _enabled = IDataUtil.getBoolean(dc, KEY_ENABLED, true);
        // The execute user falls back to DEFAULT_USER when the key is missing or empty, so this
        // field is never null after loading.
        executeUser = IDataUtil.getString(dc, KEY_EXECUTE_USER);
    	if(executeUser == null || executeUser.length() < 1) {
    		executeUser = DEFAULT_USER;
    	}
     
    	// -- Failure Actions -- 
    	_transientErrorAction = FailureAction.value(IDataUtil.getString(dc, "transientErrorAction"));
    	_failureAction = FailureAction.value(IDataUtil.getString(dc, "failureAction"));
    	_resourceMonitorSvc  = NSName.create(IDataUtil.getString(dc, "resourceMonitorSvc"));

        // -- Source Definitions --
        IData[] sourceDataArray = IDataUtil.getIDataArray( dc, "source" );
        // Definitions without a source id are dropped; a repeated id replaces the earlier entry
        // while keeping its original position in the LinkedHashMap.
        if(sourceDataArray != null) for(IData sourceDefData : sourceDataArray) {
            SourceDefinition sourceDefinition = new SourceDefinition(sourceDefData);
            if(sourceDefinition.getSourceId() != null && sourceDefinition.getSourceId().length() > 0) {
                // Entries are added to the map created by init(); when init() returns early
                // because the trigger is already initialized, these put calls add to whatever map
                // the trigger already holds.
                _sourceDefinitionMap.put(sourceDefinition.getSourceId(), sourceDefinition);
            }
        }
        
        // -- Process Definition --
    
        dc = localInfo.getCursor();
        IData[] processDefDataArray = IDataUtil.getIDataArray( dc, "process" );
        if(processDefDataArray != null) 
        	for(IData processDefData : processDefDataArray) {
        		ProcessDefinition processDef = new ProcessDefinition(processDefData);
        		// Process definitions without an id are skipped, and a repeated id overwrites the
        		// earlier one, as with sources.
        		if(processDef.getProcessId() != null && processDef.getProcessId().length() > 0) {
            	_processDefinitionMap.put(processDef.getProcessId(), processDef);
        	}
        }
        
         // -- Target Operation --
        try {
            IData targetOperation = IDataUtil.getIData(dc, "target");
            if(targetOperation == null) {
                // Thrown only so that the catch below handles a missing target the same way as a
                // target that cannot be built.
                throw new IllegalArgumentException("Unable to create ProcessingRules. Missing required input: targetOperation. Target Operation is required.");
            }
	        // Any failure while building the target is swallowed, so setFromData itself never
	        // fails because of the target.
	        _target = TargetConfig.newInstance(targetOperation);
        } catch(Exception ex) {
            // a missing or invalid target leaves the current target unchanged
        }
        
        // -- Window Configuration --
        try {
        	// A missing window is passed through to WindowConfig.newInstance; whatever that call
        	// throws is swallowed along with any other failure.
        	IData windowConfiguration = IDataUtil.getIData(dc, "window");
	        _window = WindowConfig.newInstance(windowConfiguration);
        } catch(Exception ex) {
        	// an invalid window configuration leaves the current window unchanged
        }

        dc.destroy();
    }
    
    @Override
    protected SearchResult buildSearchResult() {
		// getPackage() must be non-null here, or building the search result throws.
		return ResultBuilder.searchResult().setNsName(getNSName()).setNodePackage(getPackage().getName())
				.setType(NSStreamingTrigger.TYPE).build();
	}
    
    public abstract Map<String,Object> getConsumerConfig();
    
    /**
     * Validates the required data for this trigger.
     *
     * @throws IllegalArgumentException if any required inputs are missing or invalid.
     */
    public void validate() {
    	
    	// Connection 
        if (_aliasName == null || _aliasName.length() < 1) {
            throw new IllegalArgumentException("Invalid Trigger. Missing required input: aliasName");
        }
        
        // SourceDefinition
        Optional<SourceDefinition> sourceDefOptional = getFirstSourceDefinition();
        // Only the first source and the first process are validated; later entries are not checked
        // here.
        if (sourceDefOptional.isEmpty()) {
            throw new IllegalArgumentException("Invalid Trigger. Missing required input: Receive and Decode configuration");
        }
        sourceDefOptional.get().validate();
        
        // Window
        if (_window == null) {
        	throw new IllegalArgumentException("Invalid Trigger. Missing required input: Processing Mode configuration");
        }
    	
        _window.validate();
        
        // Processing Rule
        Optional<ProcessDefinition> processDefOptional = getFirstProcessDefinition();
        if (processDefOptional.isEmpty()) {
        	throw new IllegalArgumentException("Invalid Trigger. Missing required input: Process configuration");
        }
    	// The process is validated against the window, which has been checked as non-null and
    	// valid just above.
    	processDefOptional.get().validate(_window);
    	
    	
    	// Target Operation
        if (_target == null) {
        	throw new IllegalArgumentException("Invalid Trigger. Missing required input: Target operation");
        }
        
    	_target.validate();	
    }
}
