package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;

/**
 * Generated signature of a FlowRetry (REPEAT) node: that of its children as a sequence, with
 * the built-in $retries, which the repeat puts into the pipeline of its children.
 */
public class RetrySignature extends Signature
{
    public RetrySignature(FlowRetry node, Namespace ns)
    {
        super(node, ns);
    }

    public void addSignature(NSSignature pipeline, FlowElement selected, boolean ignoreScope)
    {
        // node != selected leaves out the repeat itself. When the repeat is selected, the pipeline
        // before it has no $retries.
        super.addSignature(pipeline, selected, ignoreScope);
        // $retries is visible only to the children, so it is added when the search ended inside
        if (done && node != selected && pipeline != null)
            NSRecordWmPathProcessor.create(pipeline.getInput(), new WmPathItem(FlowRetry.KEY_RETRY_COUNT, null, -1, -1, -1, 1, 0));
    }
}
