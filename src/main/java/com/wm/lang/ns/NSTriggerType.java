package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * The NSTriggerType provides information about the specific type of trigger, 
 * for example, a 'Broker' or 'JMS' trigger. The trigger type can be written
 * using setData(). The trigger type can also be created using values from an
 * existing IData cursor or value object using the static create() methods.
 *
 */
public class NSTriggerType extends NSType {

	static final boolean debug = false;

    /**
     * Broker event trigger type.
     */
    public static final String BROKER_TRIGGER = "broker-trigger";
  
    /**
     * JMS trigger type.
     */
    public static final String JMS_TRIGGER = "jms-trigger";

    /**
     * Default trigger type.
     */
    public static final String DEFAULT_TRIGGER_TYPE = BROKER_TRIGGER;

    /**
     * MQTT trigger type.
     */
    public static final String MQTT_TRIGGER = "mqtt-trigger";

    /**
     * Streaming trigger type.
     */
    public static final String STREAMING_TRIGGER = "streaming-trigger";

    /**
     * Constant used in value object and document representations for the 
     * trigger type.
     */
    public static final String KEY_NST_TYPE = "trigger_type";

    /**
     * Creates a new NSTriggerType object.
     */
    public NSTriggerType() {

    }
    
    /**
     * Creates a new NSTriggerType object with the specified type.
     * @param type The NSTriggerType to assign to this NSTriggerType.
     */
    protected NSTriggerType(String type) {

	super(type);
    }

    /**
     * Set values assigned to this Trigger Type into the target.
     * @param values The target.
     */
    public void setValues(Values values) {
        
       // A null type is written as "unknown" rather than null.
       values.put(NSTriggerType.KEY_NST_TYPE, type == null ? NSType.UNKNOWN : type);
    }

    /**
     * Create a trigger type using the specified values.
     * @param values The source of the values for this new trigger type.
     * @return The new trigger type.
     */
    public static NSTriggerType create(Values values) {
        
       String type = null;
       if(values != null)
       type = values.getString(KEY_NST_TYPE);
       // A missing key or null values give "unknown", not the default broker type. Compare this
       // with create(String).
       return new NSTriggerType(type != null ? type : NSType.UNKNOWN); 
    }

    /**
     * Create a trigger type using the specified IDataCursor.
     * @param c The IDataCursor to use as the source of trigger type values.
     * @return The new trigger type.
     */
    public static NSTriggerType create(IDataCursor c) {
	
        String type = IDataUtil.getString(c, KEY_NST_TYPE);
	// Same fallback as create(Values). The cursor position after the lookup follows
	// IDataUtil.getString.
	return new NSTriggerType(type != null ? type : NSType.UNKNOWN); 
    }

    /**
     * Create a trigger type using the specified string.
     * @param type The string value to use for the  trigger type.
     * @return The new trigger type.
     */
    public static NSTriggerType create(String type) {
	
	  // Unlike the other factories, a null type here maps to broker-trigger.
	  if(type == null)
		type = DEFAULT_TRIGGER_TYPE;
	  
	return new NSTriggerType(type);
    }

    /**
     * Sets the specified IDataCursor with the values assigned to this
     * trigger type.
     * @param c The IDataCursor to use as the target.
     */
    public void setData(IDataCursor c) {

        c.insertAfter(KEY_NST_TYPE, type == null ? NSType.UNKNOWN : type);
    }

    /**
     * Tests if this trigger type is for a "broker-trigger."
     * @return True if this trigger type is for a "broker-trigger"; 
     *	otherwise, false.
     */
    public boolean isBrokerTrigger() {
	
	// Throws NullPointerException if type was set to null through setValue or setFromData. The
	// same holds for the other is*Trigger tests.
	return type.equals(BROKER_TRIGGER);
    }

    /**
     * Tests if this trigger type is for a "jms-trigger."
     * @return True if this trigger type is for a "jms-trigger"; 
     *	otherwise, false.
     */
    public boolean isJMSTrigger() {
	
	return type.equals(JMS_TRIGGER);
    }

    /**
     * Tests if this trigger type is for a "mqtt-trigger."
     * @return true if this trigger type is for a "mqtt-trigger";  otherwise, false.
     */
    public boolean isMQTTTrigger() {

        return type.equals(MQTT_TRIGGER);
    }

    /**
     * Tests if this trigger type is for a "streaming-trigger."
     * @return true if this trigger type is for a "streaming-trigger";  otherwise, false.
     */
    public boolean isStreamingTrigger() {

        return type.equals(STREAMING_TRIGGER);
    }

    /**
     * Sets the value of the trigger type.
     *
     * @param v the value of the trigger type
     */
    @Override
    public void setValue(String v) {
	type = v;
    }

    /**
     * Returns the value of the trigger type.
     *
     * @return the value of the trigger type
     */
    @Override
    public String getValue() {
	return(type);
    }

    /**
     * Returns an IData object that represents this trigger type.
     *
     * @return IData object that represents this trigger type
     */
    @Override
    public IData getAsData() {
        
        IData values = IDataFactory.create();
        IDataCursor ic = values.getCursor();
        ic.insertAfter(KEY_NST_TYPE, type == null ? NSType.UNKNOWN : type);
        ic.destroy();
        return values;
    }

    /**
     * Sets the trigger type from an IData representation. The sub type is not read.
     *
     * @param values The IData representation of the trigger type 
     */
    @Override
    public void setFromData(IData values) {
        
        IDataCursor ic = values.getCursor();
        // A missing key sets type to null. Later calls to the is*Trigger tests then throw, while
        // the writers emit "unknown".
        type = IDataUtil.getString(ic, KEY_NST_TYPE);
        ic.destroy();
    }
}
