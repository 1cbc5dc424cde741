package com.wm.lang.ns.openapi;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.rsd.SelectedOperations;
import com.wm.net.HTTPMethod;
import com.wm.util.Values;

import java.util.Collection;
import java.util.Map;

/**
 * {@link NSConsumerDescriptor} provides a model for the OpenAPI consumer. This is an extension of
 * the {@link APIDescriptor}.
 */

public class NSConsumerDescriptor extends APIDescriptor {

    /**
     * Node Subtype for the OpenAPI Consumer
     */
    public static final String KEY_SUB_TYPE = "openAPIConsumer";

    /**
     * Selected operations for an OpenAPI Consumer, keyed by path
     */
    private Map<String, Collection<HTTPMethod>> selectedOperations;

    protected NSConsumerDescriptor(Namespace nsName, IData values) {
        super(nsName, values);
    }

    /**
     * Creates the instance of the OpenAPI Consumer
     *
     * @param namespace Namespace Name of the OpenAPI Consumer
     * @param data IData of an OpenAPI Document
     * @return returns the object of {@link NSConsumerDescriptor}
     */
    public static NSConsumerDescriptor create(Namespace namespace, IData data) {
        if (data == null) {
            // A null input gets an empty Values object, so a descriptor can be created from
            // nothing.
            data = new Values();
        }
        // Both insertAfter calls add keys rather than replace them, so data that already holds
        // node_type or node_subtype ends up with duplicates.
        data.getCursor().insertAfter("node_subtype", KEY_SUB_TYPE);
        data.getCursor().insertAfter("node_type", KEY_TYPE); // insertAfter() to account for empty
                                                              // IData
        return new NSConsumerDescriptor(namespace, data);
    }

    @Override
    public void setFromData(IData data) {
        // setFromData of the superclass ignores null, but this line then dereferences data, so the
        // input must not be null.
        super.setFromData(data);
        this.selectedOperations = SelectedOperations
                .getOperations(IDataUtil.getIDataArray(data.getCursor(), "selectedOperations"));
    }

    @Override
    public IData getAsData() {
        IData data = super.getAsData();
        IDataUtil.put(data.getCursor(), "selectedOperations",
                SelectedOperations.getOperationsAsIData(selectedOperations));
        return data;
    }

    @Override
    public Values getValues() {
        // getAsData already puts selectedOperations, so the put here only overwrites that key with
        // the same value.
        IData data = getAsData();
        IDataUtil.put(data.getCursor(), "selectedOperations",
                SelectedOperations.getOperationsAsIData(selectedOperations));
        return Values.use(data);
    }


    /*   GETTER AND SETTERS   */

    public void setSelectedOperations(final Map<String, Collection<HTTPMethod>> selectedOperations) {
        this.selectedOperations = selectedOperations;
    }

    public Map<String, Collection<HTTPMethod>> getSelectedOperations() {
        return this.selectedOperations;
    }

    /* END OF GETTER AND SETTERS */
}
