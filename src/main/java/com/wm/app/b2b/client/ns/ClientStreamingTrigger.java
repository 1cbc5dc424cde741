package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSStreamingTrigger;
import com.wm.lang.ns.Namespace;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A streaming trigger node as the client reads and edits it. Its consumer configuration is the
 * set of stream consumer properties that follow from the trigger settings.
 */
public class ClientStreamingTrigger extends NSStreamingTrigger {

    public static final String CONSUMER_CLIENT_ID = "client.id";
    public static final String CONSUMER_AUTO_COMMIT = "enable.auto.commit";
    public static final String CONSUMER_MAX_POLL_RECORDS = "max.poll.records";
    public static final String CONSUMER_POLL_INTERVAL_MS = "poll.interval.ms";

    protected ClientStreamingTrigger(Namespace ns, IData data) {
        super(ns, data);
    }

    /** A trigger read from node data (null data gives an empty trigger). */
    public static ClientStreamingTrigger create(Namespace ns, IData data) {
        return new ClientStreamingTrigger(ns, data);
    }

    /** A new, empty trigger in the package under the name (either may be null). */
    public static ClientStreamingTrigger create(Namespace ns, NSPackage pkg, NSName name) {
        // Null data gives a trigger with default settings; package and name are set only after it
        // is built.
        ClientStreamingTrigger t = new ClientStreamingTrigger(ns, null);
        t.setPackage(pkg);
        t.setNSName(name);
        return t;
    }

    /**
     * The consumer properties: the client id (when set), whether offsets are committed
     * automatically, the most records one poll may return (the buffer size) and the poll interval
     * in milliseconds.
     */
    @Override
    public Map<String, Object> getConsumerConfig() {
        // LinkedHashMap keeps insertion order, so the keys always come out as client id, auto
        // commit, max poll records, poll interval.
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        // A missing or empty client id is left out rather than sent as an empty value.
        if (getClientId() != null && !getClientId().isEmpty()) {
            config.put(CONSUMER_CLIENT_ID, getClientId());
        }
        config.put(CONSUMER_AUTO_COMMIT, Boolean.valueOf(isAutoCommit()));
        // The buffer size bounds one poll: with a buffer of 100, one poll returns at most 100
        // records.
        config.put(CONSUMER_MAX_POLL_RECORDS, Integer.valueOf(getMaxBuffer()));
        config.put(CONSUMER_POLL_INTERVAL_MS, Long.valueOf(getPollingIntervalMillis()));
        return config;
    }
}
