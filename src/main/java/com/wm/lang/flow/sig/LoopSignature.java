package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;

/**
 * LoopSignature Analyzes the signature for FLOW_LOOP element.
 * 
 */

public class LoopSignature extends Signature {
    MapWmPathInfo inPath;
    MapWmPathInfo outPath;

    public LoopSignature(FlowLoop node, Namespace ns) {
        super(node, ns);
        inPath = MapWmPathInfo.create(node.getInArray());
        outPath = MapWmPathInfo.create(node.getOutArray());
    }

    /**
     * 
     * Adds signatures of all the nodes inside a Loop
     * 
     * @param pipeline
     * @param selected
     *            node
     */
    @Override
    public void addSignature(NSSignature pipeline, FlowElement selected) {
        addSignature(pipeline, selected, false);

    }

    /**
     * 
     * Adds signatures of all the nodes inside a Loop
     * 
     * @param pipeline
     * @param selected
     *            node
     */

    @Override
    public void addSignature(NSSignature pipeline, FlowElement selected,
            boolean ignoreInterface) {

        if (pipeline == null)
            return;

        // Reaching the selected loop itself ends the search before its children are analyzed.
        if (node == selected) {
            done = true;
            return;
        }

        if (!node.isEnabled())
            return;

        FlowElement[] nodes = node.getNodes();
        if (nodes == null || nodes.length == 0)
            return;

        NSSignature scope;

        if (!ignoreInterface)
            scope = createScope(pipeline);
        else
            scope = pipeline;

        String[] dimPaths = dimReduction(scope);

        for (int i = 0; i < nodes.length; i++) {
            // Once the selected node is found inside the loop, the scope's records are handed back
            // to the caller without restoring dimensions, so the loop body sees single elements of
            // the in and out arrays.
            if (SignatureState.collectSignature(scope, nodes[i], selected,
                    namespace)) {
                done = true;
                // $iteration is added only when the search ends inside this loop, since it is
                // visible only to the loop's children.
                addLoopParameters(scope);
                pipeline.setInput(scope.getInput());
                pipeline.setOutput(scope.getOutput());
                return;
            }
        }
        // restore dimensions of in and out arrays
        dimRecovery(scope, dimPaths);
        // On a miss the dimensions are restored first and the scope is then folded back into the
        // caller's input.
        recoverScope(pipeline.getInput(), scope.getInput());
    }

    // $iteration object added by FLOW element to loop as built-in variable
    void addLoopParameters(NSSignature scope) {
        NSRecord input = scope.getInput();
        // The trailing 1 and 0 are passed into WmPathItem as given; this call creates $iteration
        // as a field of the loop's input record.
        WmPathItem pi = new WmPathItem("$iteration", null, -1, -1, -1,
                1, 0);
        NSRecordWmPathProcessor.create(input, pi);
    }

    // Remove one dimension from in and out arrays
    // returns paths to in and out records if removed otherwise null
    String[] dimReduction(NSSignature scope) {
        NSRecord input = scope.getInput();
        NSRecord output = scope.getOutput();
        String inarray = ((FlowLoop) node).getInArray();
        String outarray = ((FlowLoop) node).getOutArray();

        // Sync the input and output records.
        // Loop's output assumed to be same as input
        // The assumption is temporary for purpose of signature analysis
        if (output.getFieldCount() > 0) {
            // The output is merged into the input only when it already holds the in or out array,
            // so one record carries both arrays during analysis.
            NSField f = NSRecordWmPathProcessor.get(output, inarray);
            if (f == null)
                f = NSRecordWmPathProcessor.get(output, outarray);

            if (f != null)
                NSRecordUtil.merge(output, input, false);
        }
        // From here on input and output are the same record, so both reductions below act on the
        // input and dimRecovery restores both paths on scope.getInput().
        output = input;

        String[] result = new String[2];
        result[0] = dimReduction(input, inarray);
        result[1] = dimReduction(output, outarray);
        return result;

    }

    // recover original array dimension for any changed
    // If the path cannot be found using original dims then use mapped path
    void dimRecovery(NSSignature scope, String[] dimPaths) {
        ArrayList fldTracker = new ArrayList(5); // for marking fields
        // recover for input
        if (dimPaths[0] != null)
            dimIncrement(scope.getInput(), dimPaths[0], fldTracker);
        else if (inPath != null)
            dimIncrement(scope.getInput(), inPath.getPathItems(), fldTracker);

        // recover for output
        if (dimPaths[1] != null) // took the input as in dimReduction
            dimIncrement(scope.getInput(), dimPaths[1], fldTracker);
        else if (outPath != null)
            dimIncrement(scope.getInput(), outPath.getPathItems(), fldTracker);
    }

    /**
     * Subtract one dimension from this field if possible
     * 
     * @param record
     *            The record to search for field
     * @param path
     *            The path to be adjusted
     * @return path to field if dimensions were reduced otherwise NULL
     */
    public static String dimReduction(NSRecord record, String path) {
        if (record == null || path == null || path.length() == 0)
            return null;

        WmPathItem pathItems[] = WmPathInfo.parsePath(path);
        if (pathItems == null)
            return null;

        for (int i = 0; i < pathItems.length; i++) {
            // TODO: this will fail in case same record node appears at
            // different level
            // TODO:need to decide on behaviour how to identify the nodes below
            // scoped nodes.
            NSField fld = NSRecordWmPathProcessor.get(record, pathItems[i]);
            if (fld == null)
                return null;

            // Only the first field along the path that has any dimensions loses one, so "a/b" with
            // list "a" reduces "a" and never reaches "b".
            if (fld.getDimensions() > 0) {
                fld.setDimensions(fld.getDimensions() - 1);
                return WmPathInfo.createPath(fld);
            }

            // assert fld is NSRecord
            if (fld instanceof NSRecord) {
                record = (NSRecord) fld;
            } else
                return null;
        }

        return null;
    }

    /**
     * Increment the dimension of field given by path
     * 
     * @param record
     *            The record to search for field
     * @param dimPath
     *            The path to be adjusted
     * @param fldTracker
     *            used for keeping track of modified fields
     */
    static void dimIncrement(NSRecord record, String dimPath,
            ArrayList fldTracker) {
        WmPathItem pathItems[] = WmPathInfo.parsePath(dimPath);
        if (pathItems == null)
            return;

        NSField fld = NSRecordWmPathProcessor.get(record, pathItems);
        if (fld == null)
            return;

        // The tracker keeps a field that both the in and out paths resolve to from being
        // incremented twice, which would leave it one dimension deeper than dimReduction made it.
        if (!fldTracker.contains(fld)) {
            fldTracker.add(fld);
            fld.setDimensions(fld.getDimensions() + 1);
        }
    }

    /**
     * Increment field dimension by path
     * 
     * @param record
     *            The record to search for field
     * @param pathItems
     *            The path to be adjusted
     * @param fldTracker
     *            used for keeping track of modified fields
     */
    static void dimIncrement(NSRecord record, WmPathItem[] pathItems,
            ArrayList fldTracker) {
        if (pathItems == null || record == null)
            return;

        NSField field = NSRecordWmPathProcessor.get(record, pathItems);
        if (field == null)
            return;
        NSField parent;

        do {
            // Type 1 is treated as a record type here, since only those fields are walked up
            // through their parent records.
            if (field.getType() != 1) {
                // A non-record field at the end of the path is only raised from scalar to list,
                // never from list to table.
                if (field.getDimensions() == 0 && !fldTracker.contains(field)) {
                    fldTracker.add(field);
                    field.setDimensions(field.getDimensions() + 1);
                }

                return;
            }

            // increment here unless already two-dimensional,
            // otherwise keep looking in parents
            if (field.getDimensions() != 2) {
                if (!fldTracker.contains(field)) {
                    fldTracker.add(field);
                    field.setDimensions(field.getDimensions() + 1);
                }
                return;
            } else {
                parent = field.getParentRecord();
                field = parent;
            }

        } while (parent != null);

    }

}
