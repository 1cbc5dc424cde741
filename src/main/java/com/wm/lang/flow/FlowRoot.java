package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The root of a flow: a sequence of type ROOT that holds the steps of a flow service and knows
 * the name of that service. FlowState runs it; its maps are ordinary child steps.
 */
public class FlowRoot extends FlowSequence
{
    String nsName;

    public FlowRoot(Values val)
    {
        super(val);
        // The type is fixed to ROOT here, after the sequence constructor has run.
        type = TYPE_ROOT;
    }

    public FlowRoot(IData data)
    {
        super(data);
        type = TYPE_ROOT;
    }

    /** The full name of the flow service this root belongs to, or null. */
    @Override
    public String getNSName()
    {
        return nsName;
    }

    public void setNSName(String nsName)
    {
        this.nsName = nsName;
    }

    /** Computes the pipeline signature at the steps of this flow for the service signature. */
    public SignatureState getSignatureState(Namespace ns, NSSignature serviceSig)
    {
        // A new state is computed on every call. Callers needing it more than once should keep the
        // result.
        return new SignatureState(this, ns, serviceSig);
    }
}
