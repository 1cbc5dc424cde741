/*
 * Holds the settings of a JMS trigger node and converts them to and from the IData record that the
 * superclass builds, where the trigger's own fields sit in a nested record under the "trigger"
 * key. Routing rules and destination/filter pairs are kept in two lists, and each method that
 * reads, clears or replaces a list synchronizes on it. The list getters hand out deep copies.
 * setFromData runs init and reset before parsing, so rules from an earlier load are not carried
 * over. The services named by routing rules, the resolver service and the resource-monitoring
 * service form the trigger's dependencies, and nodeChanged rewrites them on rename.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.msg.JMSDestinationFilterPair;
import com.wm.msg.JMSRoutingRule;

import java.util.ArrayList;

public abstract class NSJMSTrigger extends NSTrigger {
    public static final String TYPE_KEY = "webMethods/trigger";
    public static final int DEST_TYPE_QUEUE = 0;
    public static final int DEST_TYPE_XAQUEUE = 1;
    public static final int DEST_TYPE_TOPIC = 2;
    public static final int DEST_TYPE_XATOPIC = 3;
    public static final int PROVIDER_TYPE_WEBMETHODS = 0;
    public static final int PROVIDER_TYPE_OTHER = 1;
    public static final int PROVIDER_TYPE_UNKNOWN = 2;
    /**
     * Join types for combining messages from several destinations; the default join type (3) is
     * OR.
     */
    public static final int AND = 1;
    public static final int XOR = 2;
    public static final int OR = 3;
    /**
     * Acknowledge modes; the default (2) is CLIENT_ACKNOWLEDGE, and setFromData turns a stored 0
     * into DUPS_OK_ACKNOWLEDGE (3).
     */
    public static final int DUPS_OK_ACKNOWLEDGE = 3;
    public static final int AUTO_ACKNOWLEDGE = 1;
    public static final int CLIENT_ACKNOWLEDGE = 2;
    public static final int COMMIT = 0;
    public static final int ROLLBACK = 1;
    public static final int JMS_TRIGGER_TYPE_STANDARD = 0;
    public static final int JMS_TRIGGER_TYPE_SOAPJMS = 1;
    public static final String KEY_ALIAS_NAME = "aliasName";
    public static final String KEY_JMS_TRIGGER_TYPE = "jmsTriggerType";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_PREFETCH_SIZE = "prefetchSize";
    public static final String KEY_CONNECTION_COUNT = "connectionCount";
    public static final String KEY_INACTIVE_WAIT_TIME = "inactiveWaitTime";
    public static final String KEY_BATCH_SIZE = "batchSize";
    public static final String KEY_ACKNOWLEDGE_MODE = "acknowledgeMode";
    public static final String KEY_INCLUDE_ORIG_MSG = "includeOriginalMessage";
    public static final String KEY_ROUTING_RULES = "routingRules";
    public static final String KEY_DESTINATIONS = "destinations";
    public static final String KEY_JOIN_TYPE = "joinType";
    public static final String KEY_JOIN_TIMEOUT = "joinTimeout";
    public static final String KEY_SERIAL_AUTO_SUSPEND_MODE = "serialSuspendOnError";
    public static final int DEFAULT_TOTAL_SESSIONS = 10;
    public static final int DEFAULT_PREFETCH_SIZE = 10;
    public static final int DEFAULT_CONNECTION_COUNT = 1;
    public static final int DEFAULT_INACTIVE_WAIT_TIME = 1500;
    public static final int DEFAULT_BATCH_SIZE = 1;
    /**
     * Lies outside the DEST_TYPE_* range of 0 to 3.
     */
    public static final int DEFAULT_DESTINATION_TYPE = -1;
    public static final int DEFAULT_ACKNOWLEDGE_MODE = 2;
    public static final int DEFAULT_JOIN_TYPE = 3;
    public static final boolean DEFAULT_INCLUDE_ORIG_MSG = false;
    public static final long DEFAULT_JOIN_TIMEOUT = 86400000;
    protected String aliasName;
    protected String providerName;
    protected String providerVersion;
    protected String connectionType;
    protected int jmsTriggerType;
    protected int joinType;
    protected boolean serialSuspendOnError;
    protected int jmsProviderType;
    protected int prefetchSize;
    protected int connectionCount;
    protected int inactiveWaitTime;
    protected int batchSize;
    protected int acknowledgeMode;
    protected boolean suspendOnError;
    protected boolean enabled;
    protected boolean includeOriginalMessage;
    /**
     * Locked by the methods that read, clear or replace it; it must be non-null when those methods
     * run, because synchronizing on null throws NullPointerException.
     */
    protected java.util.ArrayList<JMSRoutingRule> routingRules;
    protected java.util.ArrayList<JMSDestinationFilterPair> destinationFilterPairs;
    public static NSType TYPE = new NSType(TYPE_KEY);
    protected long joinTimeout;

    protected NSJMSTrigger() {
        this(null, null, NSTriggerType.create("jms-trigger"));
    }

    protected NSJMSTrigger(Namespace namespace, IData context) {
        this(namespace, context, NSTriggerType.create("jms-trigger"));
    }

    protected NSJMSTrigger(Namespace namespace, IData context, NSTriggerType type) {
        super(namespace, context, type);
    }

    @Override
    protected void init() {
        this.serialSuspendOnError = false;
        this.joinTimeout = DEFAULT_JOIN_TIMEOUT;
        this.routingRules = new java.util.ArrayList<>();
        this.destinationFilterPairs = new java.util.ArrayList<>();
        this.redeliveryDelay = 10000L;
    }

    /**
     * Empties both lists, each under its own lock. In setFromData this follows init, so it clears
     * the lists that init has just created.
     */
    protected void reset() {
        synchronized (this.routingRules) {
            this.routingRules.clear();
        }
        synchronized (this.destinationFilterPairs) {
            this.destinationFilterPairs.clear();
        }
    }

    public int getAcknowledgeMode() {
        return this.acknowledgeMode;
    }

    public void setAcknowledgeMode(int value) {
        this.acknowledgeMode = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAliasName() {
        return this.aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getJmsTriggerType() {
        return this.jmsTriggerType;
    }

    public void setJmsTriggerType(int jmsTriggerType) {
        this.jmsTriggerType = jmsTriggerType;
    }

    public int getJoinType() {
        return this.joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    public boolean getSerialSuspendOnError() {
        return this.serialSuspendOnError;
    }

    public void setSerialSuspendOnError(boolean serialSuspend) {
        this.serialSuspendOnError = serialSuspend;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getInactiveWaitTime() {
        return this.inactiveWaitTime;
    }

    public void setInactiveWaitTime(int inactiveWaitTime) {
        this.inactiveWaitTime = inactiveWaitTime;
    }

    public int getPrefetchSize() {
        return this.prefetchSize;
    }

    public void setPrefetchSize(int prefetchSize) {
        this.prefetchSize = prefetchSize;
    }

    public int getConnectionCount() {
        return this.connectionCount;
    }

    public void setConnectionCount(int connectionCount) {
        this.connectionCount = connectionCount;
    }

    public boolean shouldIncludeOriginalMessage() {
        return this.includeOriginalMessage;
    }

    public void setIncludeOriginalMessage(boolean includeOriginalMessage) {
        this.includeOriginalMessage = includeOriginalMessage;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public int getJmsProviderType() {
        return this.jmsProviderType;
    }

    public void setJmsProviderType(int jmsProviderType) {
        this.jmsProviderType = jmsProviderType;
    }

    public String getProviderVersion() {
        return this.providerVersion;
    }

    public void setProviderVersion(String providerVersion) {
        this.providerVersion = providerVersion;
    }

    public String getConnectionType() {
        return this.connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public long getJoinTimeout() {
        return this.joinTimeout;
    }

    public void setJoinTimeout(long joinTimeout) {
        this.joinTimeout = joinTimeout;
    }

    public boolean isSuspendOnError() {
        return this.suspendOnError;
    }

    /**
     * Writes serialSuspendOnError, the field that getSerialSuspendOnError returns.
     */
    public void setSuspendOnError(boolean suspendOnError) {
        setSerialSuspendOnError(suspendOnError);
    }

    @Override
    public NSReference[] getDependencies() {
        // getRoutingRuleServices returns a fresh list, so the appends below do not touch the
        // rules.
        java.util.ArrayList<NSName> deps = getRoutingRuleServices();
        if (null != this.resolverSvcName) {
            deps.add(this.resolverSvcName);
        }
        if (null != this.resourceMonitoringSvcName) {
            deps.add(this.resourceMonitoringSvcName);
        }
        NSReference[] list = new NSReference[deps.size()];
        if (!deps.isEmpty()) {
            for (int i = 0; i < deps.size(); i++) {
                list[i] = new NSReference(deps.get(i), null);
            }
            return list;
        }
        return NSReference.REFERENCE_NONE;
    }

    @Override
    public boolean nodeChanged(NSName oldName, NSName newName) {
        synchronized (this.routingRules) {
            for (int i = 0; i < this.routingRules.size(); i++) {
                JMSRoutingRule rule = this.routingRules.get(i);
                if (oldName == rule.getServiceName()) {
                    rule.setServiceName(newName);
                }
            }
        }
        if (oldName == this.resolverSvcName) {
            this.resolverSvcName = newName;
        }
        if (oldName == this.resourceMonitoringSvcName) {
            this.resourceMonitoringSvcName = newName;
            return true;
        }
        return true;
    }

    public java.util.ArrayList<JMSDestinationFilterPair> getDestinationFilterPairs() {
        // Returns null rather than an empty list when there are no pairs, so callers must check
        // for null.
        if (this.destinationFilterPairs == null || this.destinationFilterPairs.size() < 1) {
            return null;
        }
        java.util.ArrayList<JMSDestinationFilterPair> clone = new java.util.ArrayList<>();
        synchronized (this.destinationFilterPairs) {
            for (int i = 0; i < this.destinationFilterPairs.size(); i++) {
                // Each pair is deep-cloned while the lock is held, so a caller's edits to the copy
                // never reach this trigger's list.
                clone.add(this.destinationFilterPairs.get(i).deepClone());
            }
        }
        return clone;
    }

    public int getDestinationFilterPairsCount() {
        // Unlike the getter, an empty or null list gives a count of 0, not null.
        if (this.destinationFilterPairs == null) {
            return 0;
        }
        return this.destinationFilterPairs.size();
    }

    public void setDestinationFilterPairs(java.util.ArrayList<JMSDestinationFilterPair> destinationFilterPairs) {
        // Locks the current list, which must be non-null, and then stores the caller's list object
        // itself. Later changes the caller makes to that list show up in this trigger.
        synchronized (this.destinationFilterPairs) {
            this.destinationFilterPairs = destinationFilterPairs;
        }
    }

    public java.util.ArrayList<JMSRoutingRule> getRoutingRules() {
        // Uses the same null-on-empty and deep-copy rules as getDestinationFilterPairs.
        if (this.routingRules == null || this.routingRules.size() < 1) {
            return null;
        }
        java.util.ArrayList<JMSRoutingRule> clone = new java.util.ArrayList<>();
        synchronized (this.routingRules) {
            for (int i = 0; i < this.routingRules.size(); i++) {
                clone.add(this.routingRules.get(i).deepClone());
            }
        }
        return clone;
    }

    public void setRoutingRules(java.util.ArrayList<JMSRoutingRule> routingRules) {
        // Stores the caller's list object as is; a null argument would make later locking methods
        // throw.
        synchronized (this.routingRules) {
            this.routingRules = routingRules;
        }
    }

    private java.util.ArrayList<NSName> getRoutingRuleServices() {
        // One entry per rule, in rule order, so the dependency order follows the rule order.
        java.util.ArrayList<NSName> deps = new java.util.ArrayList<>();
        synchronized (this.routingRules) {
            for (int i = 0; i < this.routingRules.size(); i++) {
                deps.add(this.routingRules.get(i).getServiceName());
            }
        }
        return deps;
    }

    @Override
    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor dc = data.getCursor();
        if (!dc.first("trigger")) {
            return null;
        }
        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        IDataCursor dc2 = localInfo.getCursor();
        dc2.insertAfter(KEY_ALIAS_NAME, this.aliasName);
        // jmsTriggerType and enabled are stored as boxed values, while the remaining scalars are
        // stored as strings. setFromData parses joinTimeout and serialSuspendOnError by casting to
        // String, so those two must stay strings.
        dc2.insertAfter("jmsTriggerType", this.jmsTriggerType);
        dc2.insertAfter("enabled", this.enabled);
        dc2.insertAfter("prefetchSize", String.valueOf(this.prefetchSize));
        dc2.insertAfter(KEY_CONNECTION_COUNT, String.valueOf(this.connectionCount));
        dc2.insertAfter(KEY_INACTIVE_WAIT_TIME, String.valueOf(this.inactiveWaitTime));
        dc2.insertAfter(KEY_BATCH_SIZE, String.valueOf(this.batchSize));
        dc2.insertAfter(KEY_ACKNOWLEDGE_MODE, String.valueOf(this.acknowledgeMode));
        dc2.insertAfter(KEY_INCLUDE_ORIG_MSG, String.valueOf(this.includeOriginalMessage));
        dc2.insertAfter(KEY_JOIN_TYPE, String.valueOf(this.joinType));
        dc2.insertAfter(KEY_JOIN_TIMEOUT, String.valueOf(this.joinTimeout));
        dc2.insertAfter(KEY_SERIAL_AUTO_SUSPEND_MODE, String.valueOf(this.serialSuspendOnError));
        // Each rule is converted while the lock is held, so the array size and its contents come
        // from the same snapshot of the list.
        synchronized (this.routingRules) {
            IData[] routingRuleData = new IData[this.routingRules.size()];
            for (int i = 0; i < this.routingRules.size(); i++) {
                JMSRoutingRule rule = this.routingRules.get(i);
                routingRuleData[i] = rule.getAsData();
            }
            dc2.insertAfter(KEY_ROUTING_RULES, routingRuleData);
        }
        synchronized (this.destinationFilterPairs) {
            IData[] dest = new IData[this.destinationFilterPairs.size()];
            for (int i2 = 0; i2 < this.destinationFilterPairs.size(); i2++) {
                JMSDestinationFilterPair pair = this.destinationFilterPairs.get(i2);
                dest[i2] = pair.getAsData();
            }
            dc2.insertAfter("destinations", dest);
        }
        dc2.destroy();
        return data;
    }

    @Override
    public void setFromData(IData data) {
        init();
        reset();
        if (null == data) {
            return;
        }
        super.setFromData(data);
        IDataCursor dc = data.getCursor();
        // When there is no nested "trigger" record, only the superclass fields are loaded.
        if (!dc.first("trigger")) {
            return;
        }
        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        IDataCursor dc2 = localInfo.getCursor();
        this.aliasName = IDataUtil.getString(dc2, KEY_ALIAS_NAME);
        // Missing keys fall back to defaults: type 0 (standard), enabled true, prefetch 10,
        // connection count 1, inactive wait 1500, batch size 1, original message off and join type
        // 3 (OR).
        this.jmsTriggerType = IDataUtil.getInt(dc2, "jmsTriggerType", 0);
        this.enabled = IDataUtil.getBoolean(dc2, "enabled", true);
        this.prefetchSize = IDataUtil.getInt(dc2, "prefetchSize", 10);
        this.connectionCount = IDataUtil.getInt(dc2, KEY_CONNECTION_COUNT, 1);
        this.inactiveWaitTime = IDataUtil.getInt(dc2, KEY_INACTIVE_WAIT_TIME, 1500);
        this.batchSize = IDataUtil.getInt(dc2, KEY_BATCH_SIZE, 1);
        this.includeOriginalMessage = IDataUtil.getBoolean(dc2, KEY_INCLUDE_ORIG_MSG, false);
        this.joinType = IDataUtil.getInt(dc2, KEY_JOIN_TYPE, 3);
        // A present, non-null value must be a String that parses as a long. Any other type makes
        // the cast fail, and a non-numeric text makes Long.parseLong throw.
        if (dc2.first("joinTimeout") && dc2.getValue() != null) {
            this.joinTimeout = Long.parseLong((String) dc2.getValue());
        } else {
            this.joinTimeout = DEFAULT_JOIN_TIMEOUT;
        }
        // Left at init's false when the key is absent. Boolean.parseBoolean returns true only for
        // "true", ignoring case, so any other text gives false.
        if (dc2.first(KEY_SERIAL_AUTO_SUSPEND_MODE) && dc2.getValue() != null) {
            this.serialSuspendOnError = Boolean.parseBoolean((String) dc2.getValue());
        }
        this.acknowledgeMode = IDataUtil.getInt(dc2, KEY_ACKNOWLEDGE_MODE, 2);
        // A stored mode of 0 matches none of the acknowledge constants and is read as
        // DUPS_OK_ACKNOWLEDGE (3). For example, a stored "0" becomes 3, while a missing key
        // becomes 2.
        if (this.acknowledgeMode == 0) {
            this.acknowledgeMode = 3;
        }
        IData[] routingRuleData = IDataUtil.getIDataArray(dc2, KEY_ROUTING_RULES);
        if (routingRuleData != null) {
            // Entries are appended to the list created by init, one JMSRoutingRule per IData in
            // array order; a missing array leaves the list empty.
            for (int i = 0; i < routingRuleData.length; i++) {
                this.routingRules.add(new JMSRoutingRule(routingRuleData[i]));
            }
        }
        IData[] dest = IDataUtil.getIDataArray(dc2, "destinations");
        if (dest != null) {
            for (int i2 = 0; i2 < dest.length; i2++) {
                this.destinationFilterPairs.add(new JMSDestinationFilterPair(dest[i2]));
            }
        }
    }
}
