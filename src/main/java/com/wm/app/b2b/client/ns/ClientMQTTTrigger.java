package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSMQTTTrigger;
import com.wm.lang.ns.Namespace;

/**
 * An MQTT trigger node as the client reads and edits it.
 */
public class ClientMQTTTrigger extends NSMQTTTrigger {

    /**
     * NSQuery builds this from node data whose trigger type is MQTT.
     */
    public ClientMQTTTrigger(Namespace ns, IData data) {
        super(ns, data);
    }
}
