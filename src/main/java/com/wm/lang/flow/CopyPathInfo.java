package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Tells an invoked service where its inputs were copied from. A service that declares the
 * input field $copyPathInfo gets, while it runs, a document under that key whose entries map
 * each target path of the invoke's input map to the source path it was copied from (for the
 * copies whose source exists in the pipeline and whose target exists in the service input).
 */
public class CopyPathInfo
{
    public static final String KEY_COPY_PATH_INFO = "$copyPathInfo";

    IData paths;

    CopyPathInfo(IData paths)
    {
        this.paths = paths;
    }

    /** The path info for the invoke, or null when the service does not ask for it or no copy applies. */
    public static CopyPathInfo create(FlowInvoke node, Namespace ns, IData in, IData pipeline)
    {
        // Without a service name or an input map there are no copies to describe.
        if (node == null || ns == null || node.getService() == null || node.getInputMap() == null)
            return null;
        NSNode svc = ns.getNode(node.getService());
        // A node that is not a service, or a service without a signature, cannot declare
        // $copyPathInfo.
        NSSignature sig = svc instanceof NSService ? ((NSService) svc).getSignature() : null;
        NSRecord input = sig != null ? sig.getInput() : null;
        if (input == null || input.getFieldByName(KEY_COPY_PATH_INFO) == null)
            return null;
        FlowMapCopy[] copies = node.getInputMap().getCopyMaps();
        if (copies == null)
            return null;
        IData paths = IDataFactory.create();
        IDataCursor c = paths.getCursor();
        for (int i = 0; i < copies.length; i++)
        {
            MapWmPathInfo from = copies[i].getParsedFrom();
            MapWmPathInfo to = copies[i].getParsedTo();
            // Disabled copies and copies whose paths did not parse are left out.
            if (!copies[i].isEnabled() || from == null || to == null)
                continue;
            // Kept only when the source exists in the pipeline and the target exists in the
            // service input.
            if (IDataWmPathProcessor.getNode(pipeline, from.getPathItems()) != null
                && IDataWmPathProcessor.getNode(in, to.getPathItems()) != null)
                IDataUtil.put(c, to.getPathString(), from.getPathString());
        }
        // An empty document is never handed out; create returns null instead, so callers check for
        // null.
        boolean empty = !c.first();
        c.destroy();
        return empty ? null : new CopyPathInfo(paths);
    }

    public void addPathInfo(IData in)
    {
        if (in == null)
            return;
        IDataCursor c = in.getCursor();
        IDataUtil.put(c, KEY_COPY_PATH_INFO, paths);
        c.destroy();
    }

    public void removePathInfo(IData in)
    {
        if (in == null)
            return;
        IDataCursor c = in.getCursor();
        // Removes the entry only while it is still this object's document, so a value the service
        // put there instead is left alone.
        if (c.first(KEY_COPY_PATH_INFO) && c.getValue() == paths)
            c.delete();
        c.destroy();
    }
}
