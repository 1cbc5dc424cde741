package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Generated signature of a FlowMap node: the pipeline record after the map, with the fields
 * its copies, sets, transformers and for-each nodes write, and without the fields it deletes
 * (when delete-left is on, the default; the caller applies the deletes of an invoke's output
 * map itself).
 * <p>
 * A copy target takes the type of its source field when the source is known, otherwise the
 * type its path names. For the map itself, or a node inside it, the pipeline is the one before
 * the map.
 */
public class MapSignature extends Signature
{
    /**
     * Deletes are applied unless a caller turns them off.
     */
    boolean deleteLeft = true;

    public MapSignature(FlowMap node, Namespace ns)
    {
        super(node, ns);
    }

    /** Whether the deletes of the map are applied. */
    public void setDeleteLeft(boolean deleteLeft)
    {
        this.deleteLeft = deleteLeft;
    }

    public void addSignature(NSSignature pipeline, FlowElement selected, boolean ignoreScope)
    {
        if (pipeline == null)
            return;
        // Reaching the selected node, or the map holding it, sets done and leaves the pipeline as
        // it was before the map.
        if (node == selected || (selected != null && node.containsNode(selected)))
        {
            done = true;
            return;
        }
        // A disabled map leaves the pipeline unchanged.
        if (!node.isEnabled())
            return;
        // With ignoreScope the pipeline itself is changed. Otherwise the map is applied to the
        // scope, and the scope's input is then handed to recoverScope.
        NSSignature scope = ignoreScope ? pipeline : createScope(pipeline);
        nodeNotSelected(scope);
        if (!ignoreScope)
            recoverScope(pipeline.getInput(), scope.getInput());
    }

    /** Applies the map to the input of the signature. */
    void nodeNotSelected(NSSignature scope)
    {
        scope.setInput(apply(scope.getInput()));
    }

    /** The input of the invoked service: the pipeline with the input map applied. */
    public NSRecord computeInput(NSRecord in)
    {
        return apply(in);
    }

    /** The pipeline after the service with the output map applied. */
    public NSRecord computeOutput(NSRecord out)
    {
        return apply(out);
    }

    /** The fields the map writes (an invoke's input map hands them on to the pipeline), or null. */
    public NSRecord getBindVars()
    {
        NSRecord bind = new NSRecord(namespace);
        FlowElement[] nodes = node.getNodes();
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            if (!nodes[i].isEnabled())
                continue;
            if (nodes[i] instanceof FlowMapCopy)
            {
                MapWmPathInfo to = ((FlowMapCopy) nodes[i]).getParsedTo();
                if (to != null)
                    NSRecordWmPathProcessor.create(bind, to.getPathItems());
            }
            else if (nodes[i] instanceof FlowMapSet)
                addFieldsFromData(bind, (FlowMapSet) nodes[i]);
        }
        // The result is null rather than an empty record when the map writes nothing.
        return bind.getFieldCount() > 0 ? bind : null;
    }

    NSRecord apply(NSRecord record)
    {
        // A missing record starts empty so that the map's writes still appear.
        if (record == null)
            record = new NSRecord(namespace);
        FlowElement[] nodes = node.getNodes();
        // Children are applied in order, so a copy sees fields set earlier, and a later delete
        // removes them.
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            FlowElement n = nodes[i];
            if (!n.isEnabled())
                continue;
            if (n instanceof FlowMapCopy)
                copyField(record, record, ((FlowMapCopy) n).getParsedFrom(), ((FlowMapCopy) n).getParsedTo());
            else if (n instanceof FlowMapSet)
            {
                FlowMapSet set = (FlowMapSet) n;
                if (set.getInput() != null)
                    addFieldsFromData(record, set);
                else if (set.getParsedPath() != null)
                    NSRecordWmPathProcessor.create(record, set.getParsedPath().getPathItems());
            }
            else if (n instanceof FlowMapInvoke)
            {
                FlowMapInvoke invoke = (FlowMapInvoke) n;
                NSSignature sig = InvokeSignature.getRealSignature(invoke, namespace);
                FlowMap out = invoke.getOutputMap();
                FlowMapCopy[] copies = out == null ? null : out.getCopyMaps();
                // The transformer's output copies read from the service's output, not from the
                // pipeline.
                for (int j = 0; copies != null && j < copies.length; j++)
                    copyField(sig.getOutput(), record, copies[j].getParsedFrom(), copies[j].getParsedTo());
            }
            else if (n instanceof FlowMapForEach)
            {
                MapWmPathInfo outArray = ((FlowMapForEach) n).getOutarrayPathInfo();
                if (outArray != null)
                    NSRecordWmPathProcessor.create(record, outArray.getPathItems());
            }
            else if (n instanceof FlowMapDelete && deleteLeft)
            {
                MapWmPathInfo path = ((FlowMapDelete) n).getParsedPath();
                if (path != null)
                    NSRecordWmPathProcessor.delete(record, path.getPathItems());
            }
        }
        return record;
    }

    /** Puts a copy of the source field (or a field made from the target path) at the target. */
    private void copyField(NSRecord source, NSRecord target, MapWmPathInfo from, MapWmPathInfo to)
    {
        if (to == null)
            return;
        // If the source field is unknown, the target gets a field built from its path alone.
        NSField field = from == null ? null : NSRecordWmPathProcessor.get(source, from.getPathItems(), false);
        if (field == null)
        {
            NSRecordWmPathProcessor.create(target, to.getPathItems());
            return;
        }
        // The clone keeps the renaming and the new dimensions from changing the source record.
        NSField copy = (NSField) field.deepClone();
        copy.setName(to.getDataName());
        int dim = to.getDataPathItem().getNodeDimension();
        // A negative node dimension keeps the dimensions of the source field.
        if (dim >= 0)
            copy.setDimensions(dim);
        NSRecordWmPathProcessor.put(target, copy, to.getPathItems());
    }
}
