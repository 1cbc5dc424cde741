package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.Namespace;

/**
 * A broker trigger node as the client reads and edits it.
 */
public class ClientTrigger extends NSTrigger {

    public ClientTrigger(Namespace ns, IData data) {
        // Always typed as a broker trigger; NSQuery.toNode sends JMS and MQTT data to their own
        // classes instead.
        super(ns, data, NSTriggerType.create(NSTriggerType.BROKER_TRIGGER));
    }
}
