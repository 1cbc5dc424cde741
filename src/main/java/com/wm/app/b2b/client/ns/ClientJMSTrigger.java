package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.Namespace;

/**
 * A JMS trigger node as the client reads and edits it.
 */
public class ClientJMSTrigger extends NSJMSTrigger {

    /**
     * NSQuery builds this from node data whose trigger type is JMS.
     */
    public ClientJMSTrigger(Namespace ns, IData data) {
        super(ns, data);
    }
}
