package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * A destination a JMS trigger receives from, with the JMS message selector applied at the
 * provider, and for topics the name of the durable subscription (none for a non-durable one).
 * Saved as IData with the keys "destination", "destinationType" (0 queue, 1 topic), "filter" and
 * "durableSubscriberName".
 */
public class JMSDestinationFilterPair {

    public static final int TYPE_QUEUE = 0;

    static final String KEY_DESTINATION = "destination";
    static final String KEY_DESTINATION_TYPE = "destinationType";
    static final String KEY_FILTER = "filter";
    static final String KEY_DURABLE = "durableSubscriberName";

    private String destination;
    private int destinationType;
    private String filter;
    private String durableSubscriberName;

    public JMSDestinationFilterPair(String destination, int destinationType, String filter, String durableSubscriberName) {
        this.destination = destination;
        this.destinationType = destinationType;
        this.filter = filter;
        this.durableSubscriberName = durableSubscriberName;
    }

    /** A missing destination type reads as a queue. */
    public JMSDestinationFilterPair(IData data) {
        IDataCursor c = data.getCursor();
        destination = IDataUtil.getString(c, KEY_DESTINATION);
        // A missing "destinationType" key gives TYPE_QUEUE (0). getAsData always writes the key
        // back, so a saved pair round-trips with the same type.
        destinationType = IDataUtil.getInt(c, KEY_DESTINATION_TYPE, TYPE_QUEUE);
        filter = IDataUtil.getString(c, KEY_FILTER);
        // An empty subscriber name is read as no name at all, which means no durable subscription.
        durableSubscriberName = IDataUtil.getNonEmptyString(c, KEY_DURABLE);
        c.destroy();
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_DESTINATION, destination);
        // The type is stored as its decimal string, for example "1" for a topic. The IData
        // constructor reads it back with getInt.
        c.insertAfter(KEY_DESTINATION_TYPE, String.valueOf(destinationType));
        c.insertAfter(KEY_FILTER, filter);
        c.insertAfter(KEY_DURABLE, durableSubscriberName);
        c.destroy();
        return d;
    }

    /**
     * Every field is a String or an int, so the copy shares nothing mutable with this pair.
     */
    public JMSDestinationFilterPair deepClone() {
        return new JMSDestinationFilterPair(destination, destinationType, filter, durableSubscriberName);
    }
}
