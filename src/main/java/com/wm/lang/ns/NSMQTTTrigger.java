/*
 * Holds an MQTT trigger's settings and converts them to and from the nested "trigger" record of
 * the superclass's IData: acknowledgment mode, QoS, handler service, decoding type, topic, queue
 * capacity and message-history persistence. Enum settings are stored by constant name. The create
 * factories read them back and fall back to a fixed default when the name is missing or unknown.
 * getTopic expands a leading %wm.…% placeholder using this trigger's namespace name. The handler
 * service and the resource-monitoring service are the dependencies, and nodeChanged rewrites them
 * on rename.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;

public abstract class NSMQTTTrigger extends NSCommonMessagingTrigger {
    /**
     * Keys of the nested "trigger" record; the acknowledgment key is spelled differently from the
     * JMS trigger's "acknowledgeMode".
     */
    private static final String KEY_ACKNOWLEDGE_MODE = "acknowledgmentMode";
    private static final String KEY_QOS = "qos";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_DECODING_TYPE = "decodingType";
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_QUEUE_CAPACITY = "queueCapacity";
    private static final String KEY_MSG_HIST_PERSIST_OPTIONS = "messageHistoryPersistence";
    private AckMode _ackMode;
    private QOSMode _qos;
    protected NSName _serviceName;
    private DecodingType _decodingType;
    private String _topic;
    private String _providerName;
    private String _providerVersion;
    private int _queueCapacity;
    private MessageHistoryPersistence _messageHistoryPersistence;

    protected NSMQTTTrigger(Namespace namespace, IData context) {
        this(namespace, context, NSTriggerType.create("mqtt-trigger"));
    }

    protected NSMQTTTrigger(Namespace namespace, IData context, NSTriggerType type) {
        super(namespace, context, type);
    }

    /**
     * intValue follows the MQTT QoS levels 0, 1 and 2, and toString returns the display text, so
     * storage uses name() instead.
     */
    public enum QOSMode {
        AT_MOST_ONCE(0, "At Most Once"),
        AT_LEAST_ONCE(1, "At Least Once"),
        EXACTLY_ONCE(2, "Exactly Once");
        
        private int intValue;
        private String display;

        QOSMode(int value, String display) {
            this.intValue = value;
            this.display = display;
        }

        public static QOSMode create(String name) {
            // Looks up the constant name, not the display text. A null or unknown name makes
            // valueOf throw, and the catch returns AT_LEAST_ONCE.
            try {
                return valueOf(name);
            } catch (Exception e) {
                return AT_LEAST_ONCE;
            }
        }

        public static QOSMode create(int value) {
            // Only 0 and 2 map to their own levels; 1 and every other value, such as 7 or -1, give
            // AT_LEAST_ONCE.
            switch (value) {
                case 0:
                    return AT_MOST_ONCE;
                case 2:
                    return EXACTLY_ONCE;
                default:
                    return AT_LEAST_ONCE;
            }
        }

        @Override
        public String toString() {
            return this.display;
        }

        public int toInt() {
            return this.intValue;
        }
    }

    public enum AckMode {
        AUTO("Auto Acknowledgment"),
        CLIENT("Client Acknowledgment");
        
        String display;

        AckMode(String display) {
            this.display = display;
        }

        public static AckMode create(String name) {
            // A null or unknown name falls back to CLIENT.
            try {
                return valueOf(name);
            } catch (Exception e) {
                return CLIENT;
            }
        }

        @Override
        public String toString() {
            return this.display;
        }
    }

    public enum DecodingType {
        BYTE_ARRAY("Byte Array"),
        STRING("String");
        
        private String display;

        DecodingType(String value) {
            this.display = value;
        }

        public static DecodingType create(String name) {
            // A null or unknown name falls back to BYTE_ARRAY.
            try {
                return valueOf(name);
            } catch (Exception e) {
                return BYTE_ARRAY;
            }
        }

        @Override
        public String toString() {
            return this.display;
        }
    }

    public enum MessageHistoryPersistence {
        NONE("", 0),
        MEMORY("Memory", 1);
        
        private String displayValue;
        private int intValue;

        MessageHistoryPersistence(String display, int value) {
            this.displayValue = display;
            this.intValue = value;
        }

        public static MessageHistoryPersistence create(String name) {
            // A null or unknown name falls back to NONE.
            try {
                return valueOf(name);
            } catch (Exception e) {
                return NONE;
            }
        }

        @Override
        public String toString() {
            return this.displayValue;
        }

        public int toInt() {
            return this.intValue;
        }
    }

    @Override
    protected void reset() {
    }

    public AckMode getAcknowledgeMode() {
        return this._ackMode;
    }

    public void setAcknowledgeMode(AckMode ackMode) {
        this._ackMode = ackMode;
    }

    public QOSMode getQoS() {
        return this._qos;
    }

    public void setQoS(QOSMode qos) {
        this._qos = qos;
    }

    @Override
    public String getProviderName() {
        return this._providerName;
    }

    @Override
    public void setProviderName(String providerName) {
        this._providerName = providerName;
    }

    @Override
    public String getProviderVersion() {
        return this._providerVersion;
    }

    @Override
    public void setProviderVersion(String providerVersion) {
        this._providerVersion = providerVersion;
    }

    // Resolves a leading %wm.<variable>% placeholder from this trigger's name.
    public String getTopic() {
        String dynamicTopic = this._topic;
        if (dynamicTopic == null || !dynamicTopic.startsWith("%wm.")) {
            return dynamicTopic;
        }
        // For example, "%wm.trigger.name%/events" has its second '%' at index 16. That gives the
        // variable "trigger.name" and the leftover "/events", so the result is the node name
        // followed by "/events".
        int firstIndex = dynamicTopic.indexOf('%');
        int secondIndex = dynamicTopic.indexOf('%', firstIndex + 1);
        // The topic is returned unchanged when there is no closing '%' (indexOf gives -1) or when
        // the variable is empty, as in "%wm.%", where the second '%' sits at index 4.
        if (secondIndex <= "%wm.".length()) {
            return dynamicTopic;
        }
        String leftOver = null;
        String dynamicVariable = dynamicTopic.substring("%wm.".length(), secondIndex);
        // leftOver stays null when the closing '%' is the last character, so only the expanded
        // value is returned.
        if (this._topic.length() > secondIndex + 1) {
            leftOver = this._topic.substring(secondIndex + 1);
        }
        // An unrecognized variable stays as its own name, with the markers removed. For example,
        // "%wm.foo%/x" gives "foo/x".
        String dynamicValue = dynamicVariable;
        switch (dynamicVariable) {
            case "trigger.folder.fullName":
                dynamicValue = getNSName().getInterfaceName().toString();
                dynamicValue = dynamicValue.replace(".", "_");
                break;
            case "trigger.folder.fullName.path":
                dynamicValue = getNSName().getInterfaceName().toString();
                dynamicValue = dynamicValue.replace(".", "/");
                break;
            case "trigger.folder.name":
                dynamicValue = getNSName().getInterfaceNSName().getNodeName().toString();
                break;
            case "trigger.fullName":
                dynamicValue = getNSName().getFullName();
                // Dots and colons both become underscores, so a full name "a.b:t" gives "a_b_t";
                // the .path variant below gives "a/b/t".
                dynamicValue = dynamicValue.replace(".", "_");
                dynamicValue = dynamicValue.replace(":", "_");
                break;
            case "trigger.fullName.path":
                dynamicValue = getNSName().getFullName();
                dynamicValue = dynamicValue.replace(".", "/");
                dynamicValue = dynamicValue.replace(":", "/");
                break;
            case "trigger.name":
                dynamicValue = getNSName().getNodeName().toString();
                break;
        }
        if (leftOver != null) {
            return dynamicValue + leftOver;
        }
        return dynamicValue;
    }

    public void setTopic(String topic) {
        this._topic = topic;
    }

    public MessageHistoryPersistence getMessageHistoryPersistence() {
        return this._messageHistoryPersistence;
    }

    public void setMessageHistoryPersistence(MessageHistoryPersistence messageHistoryPersistence) {
        this._messageHistoryPersistence = messageHistoryPersistence;
    }

    public int getQueueCapacity() {
        return this._queueCapacity;
    }

    public void setQueueCapacity(int queueCapacity) {
        this._queueCapacity = queueCapacity;
    }

    public NSName getServiceName() {
        return this._serviceName;
    }

    public void setServiceName(NSName serviceName) {
        this._serviceName = serviceName;
    }

    public DecodingType getDecodingType() {
        return this._decodingType;
    }

    public void setDecodingType(DecodingType decodingType) {
        this._decodingType = decodingType;
    }

    @Override
    public NSReference[] getDependencies() {
        java.util.ArrayList<NSName> deps = new java.util.ArrayList<>();
        if (null != this._serviceName) {
            deps.add(this._serviceName);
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
        if (oldName == this._serviceName) {
            setServiceName(newName);
        }
        if (oldName == this.resourceMonitoringSvcName) {
            this.resourceMonitoringSvcName = newName;
            return true;
        }
        return true;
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
        dc2.insertAfter(KEY_ACKNOWLEDGE_MODE, this._ackMode != null ? this._ackMode.name() : AckMode.CLIENT);
        dc2.insertAfter(KEY_QOS, this._qos != null ? this._qos.name() : QOSMode.AT_LEAST_ONCE.name());
        dc2.insertAfter(KEY_SERVICE_NAME, this._serviceName != null ? this._serviceName.getFullName() : null);
        dc2.insertAfter(KEY_DECODING_TYPE, this._decodingType != null ? this._decodingType.name() : DecodingType.BYTE_ARRAY);
        dc2.insertAfter("topic", this._topic);
        // Stored as a boxed int; setFromData reads it back with a default of 10.
        dc2.insertAfter(KEY_QUEUE_CAPACITY, this._queueCapacity);
        dc2.insertAfter(KEY_MSG_HIST_PERSIST_OPTIONS, this._messageHistoryPersistence != null ? this._messageHistoryPersistence.name() : MessageHistoryPersistence.NONE.name());
        dc2.destroy();
        return data;
    }

    @Override
    public void setFromData(IData data) {
        // Runs init and reset before reading; null data or a missing "trigger" record stops early,
        // and the fields this method sets keep their earlier values.
        init();
        reset();
        if (null == data) {
            return;
        }
        super.setFromData(data);
        IDataCursor dc = data.getCursor();
        if (!dc.first("trigger")) {
            return;
        }
        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        IDataCursor dc2 = localInfo.getCursor();
        // The enum settings go through the create factories, so a missing key gives CLIENT,
        // AT_LEAST_ONCE, BYTE_ARRAY or NONE rather than null.
        this._ackMode = AckMode.create(IDataUtil.getString(dc2, KEY_ACKNOWLEDGE_MODE));
        this._qos = QOSMode.create(IDataUtil.getString(dc2, KEY_QOS));
        // When the key is absent, _serviceName is left unchanged here; when it is present, its
        // value must be a String.
        if (dc2.first(KEY_SERVICE_NAME)) {
            this._serviceName = NSName.create((String) dc2.getValue());
        }
        this._decodingType = DecodingType.create(IDataUtil.getString(dc2, KEY_DECODING_TYPE));
        this._topic = IDataUtil.getString(dc2, "topic");
        this._queueCapacity = IDataUtil.getInt(dc2, KEY_QUEUE_CAPACITY, 10);
        this._messageHistoryPersistence = MessageHistoryPersistence.create(IDataUtil.getString(dc2, KEY_MSG_HIST_PERSIST_OPTIONS));
    }
}
