package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A flow service: a service node whose body is a FlowRoot. Invoking it runs the flow over the
 * pipeline with a FlowState in the service's namespace; the flow's error is thrown.
 */
public class FlowService extends NSService
{
    FlowRoot flowRoot;

    public FlowService(Namespace ns, NSPackage pkg, NSName name, FlowRoot flowRoot)
    {
        super(ns, pkg, name, NSServiceType.create(NSServiceType.SVC_FLOW, null));
        // Going through setFlowRoot gives the root this service's name when the name is already
        // known.
        setFlowRoot(flowRoot);
    }

    public FlowRoot getFlowRoot()
    {
        return flowRoot;
    }

    /** Sets the body; the root takes the name of this service. */
    public void setFlowRoot(FlowRoot flowRoot)
    {
        this.flowRoot = flowRoot;
        // A root set while this service has no name keeps whatever name it had.
        if (flowRoot != null && getNSName() != null)
            flowRoot.setNSName(getNSName().getFullName());
    }

    @Override
    public IData invoke(IData pipeline) throws Exception
    {
        FlowState state = new FlowState(flowRoot, getNamespace(), pipeline);
        state.invoke();
        // The flow's own error is thrown. The pipeline is returned only when the flow ended
        // without one.
        if (state.getError() != null)
            throw state.getError();
        return state.getPipeline();
    }

    @Override
    public Values invoke(Values values) throws Exception
    {
        // The cast relies on Values being an IData. A null result stays null.
        IData out = invoke((IData) values);
        return out == null ? null : Values.use(out);
    }
}
