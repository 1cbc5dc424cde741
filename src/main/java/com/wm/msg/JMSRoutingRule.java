package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

/**
 * A routing rule of a JMS trigger: messages that pass the rule's local filter (if any) are handed
 * to the named service. Saved as IData with the keys "ruleName", "serviceName" and "filter".
 */
public class JMSRoutingRule {

    static final String KEY_RULE_NAME = "ruleName";
    static final String KEY_SERVICE_NAME = "serviceName";
    static final String KEY_FILTER = "filter";

    private String ruleName;
    private NSName serviceName;
    private String filter;

    public JMSRoutingRule(String ruleName, NSName serviceName, String filter) {
        this.ruleName = ruleName;
        this.serviceName = serviceName;
        this.filter = filter;
    }

    /** The service name is taken from the shared NSName cache, so equal names are the same object. */
    public JMSRoutingRule(IData data) {
        IDataCursor c = data.getCursor();
        ruleName = IDataUtil.getString(c, KEY_RULE_NAME);
        // The name is re-created from its full-name string, which is the form getAsData writes.
        serviceName = NSName.create(IDataUtil.getString(c, KEY_SERVICE_NAME));
        filter = IDataUtil.getString(c, KEY_FILTER);
        c.destroy();
    }

    public NSName getServiceName() {
        return serviceName;
    }

    public void setServiceName(NSName serviceName) {
        this.serviceName = serviceName;
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_RULE_NAME, ruleName);
        // A null service name is still written, as a null value under "serviceName", so the key is
        // always present.
        c.insertAfter(KEY_SERVICE_NAME, serviceName != null ? serviceName.getFullName() : null);
        c.insertAfter(KEY_FILTER, filter);
        c.destroy();
        return d;
    }

    public JMSRoutingRule deepClone() {
        // The copy holds the same NSName object. setServiceName on either rule replaces only that
        // rule's reference.
        return new JMSRoutingRule(ruleName, serviceName, filter);
    }
}
