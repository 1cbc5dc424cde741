package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Adds alias, protocol, enabled state and provider details to a trigger. The first three are
 * stored inside the nested "trigger" record of the node data.
 */
public abstract class NSCommonMessagingTrigger extends NSTrigger {
    /**  Key used for identifying the enabled state in IData objects. */
    public static final String KEY_ENABLED = "enabled";
    
    /**  Key used for identifying the alias name in IData objects. */
    private static final String KEY_ALIAS_NAME = "aliasName";

    /**  Key used for identifying the protocol in IData objects. */
    private static final String KEY_PROTOCOL = "protocol";

    /** The alias name of the messaging trigger */
    protected String _aliasName;

    protected enum Protocol {
        MQTT3("MQTT 3.1.1"),  MQTT5("MQTT 5");

        private String display;
        private Protocol(String display) {
            this.display = display;
        }
        
        /**
         * Maps by enum constant name, not by display text, so "MQTT5" gives MQTT5 but "MQTT 5"
         * gives MQTT3. Null, empty or unknown input also falls back to MQTT3, so create never
         * returns null.
         */
        public static Protocol create(String display) {
            try {
                return Protocol.valueOf(display);
            } catch (Exception ex) {
                return MQTT3;
            }
        }
        
        public String toString() {
            return display;
        }
    }
    
    protected Protocol _protocol;   // can be null
    
    /** true in the "normal" case, set to false when trigger is disabled */
    protected boolean _enabled;
    
    private String _providerName;
    private String _providerVersion;
    
    protected NSCommonMessagingTrigger() {
        // The no-argument form is typed "jms-trigger", but the (ns, src) form below is typed
        // "mqtt-trigger".
        this(null, null, NSTriggerType.create("jms-trigger"));
    }
    
    protected NSCommonMessagingTrigger(Namespace ns, IData src) {
        this(ns, src, NSTriggerType.create("mqtt-trigger"));
    }
    
    protected NSCommonMessagingTrigger(Namespace ns, IData src, NSTriggerType triggerType) {
        super(ns, src, triggerType);
    }


    /**
     * Set default values
     */
    protected void init() {
    }

    /** must reset all fields, so setFromData can fill them in */
    protected void reset() {
    }
    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * Returns the alias name of the trigger.
     * @return alias name.
     */
    public String getAliasName() {
        return _aliasName;
    }

    /**
     * Set the alias name of the trigger.
     * @param aliasName
     */
    public void setAliasName(String aliasName) {
        _aliasName = aliasName;
    }

    /**
     * @return provider name
     */
    public String getProviderName() {
        return _providerName;
    }

    /**
     * @param providerName the provider name to set
     */
    public void setProviderName(String providerName) {
        _providerName = providerName;
    }

    /**
     * @return the provider version
     */
    public String getProviderVersion() {
        return _providerVersion;
    }

    /**
     * @param providerVersion the provider version to set
     */
    public void setProviderVersion(String providerVersion) {
        _providerVersion = providerVersion;
    }

    /**
     * Return NS dependencies for this NSNode
     * @return NSReference[]
     */
    public NSReference[] getDependencies() {
        return NSReference.REFERENCE_NONE; 
    }

    /**
     * 
     * @param oldName
     * @param newName
     * @return true if name of this NSTrigger has changed as a result
     */
    public boolean nodeChanged(NSName oldName, NSName newName) {
        return false;
    }

    /**
     * Adds the alias name, protocol and enabled state to the "trigger" record.
     * @return the node data, or null if it has no "trigger" record
     */
    public IData getAsData() {
        IData nsNode = super.getAsData();
        IDataCursor dc = nsNode.getCursor();
        // Callers must handle null here, even though the superclass returned node data.
        if (!dc.first("trigger")) {
            return null;
        }
        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        dc = localInfo.getCursor();
        dc.insertAfter(KEY_ALIAS_NAME, this._aliasName);
        // Writes the constant name, so create reads it back. A null protocol is written as "",
        // which reads back as MQTT3, not null.
        dc.insertAfter(KEY_PROTOCOL, this._protocol == null ? "" : this._protocol.name());
        dc.insertAfter(KEY_ENABLED, this._enabled);
        dc.destroy();

        return nsNode;
    }
    
    public void setFromData(IData src) {
        init();
        // Runs after init, so reset's cleared state wins over any defaults init sets.
        reset();
        // A null source leaves the fields as reset left them and skips the superclass load.
        if (src == null) return;

        super.setFromData(src);
        IDataCursor dc = src.getCursor();
        // Without a "trigger" record, alias, protocol and enabled keep their reset values.
        if (!dc.first("trigger")) {
            return;
        }
        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        dc = localInfo.getCursor();
        this._aliasName = IDataUtil.getString(dc, KEY_ALIAS_NAME);
        this._protocol = Protocol.create(IDataUtil.getString(dc, KEY_PROTOCOL));
        // The trigger is enabled when the key is absent.
        this._enabled = IDataUtil.getBoolean(dc, KEY_ENABLED, true);
    }
}
