package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Vector;

/**
 * Represents the <code>LOOP</code> flow element. Invokes its child nodes once
 * for each element of the in-array.
 */
public class FlowLoop extends FlowElement
{
    // these are property keys
    public static final String KEY_LOOP_INARRAY = "in-array";
    public static final String KEY_LOOP_OUTARRAY = "out-array";

    // this is a key placed into the pipeline
    public static final String KEY_LOOP_ITERATION = "$iteration";

    // these are so we don't have to keep resolving the path
    MapWmPathInfo inarray;
    MapWmPathInfo outarray;

    // these are the pipeline values that persist across iterations
    int position, looplen;
    Object []pipeline_inarray;
    Vector pipeline_outarray;

    // saved copy of the out-array field. on each iteration, this array is used to see 
    // if a value for an index still exists.
    Object []saved_outarray;

    // type of pipeline_inarray (to strongly type pipeline_outarray)
    Class inarray_type;

    // keys used by getStateValues() and setStateValues
    static final String KEY_LOOP_STATE_POSITION = "position";
    static final String KEY_LOOP_STATE_LOOPLEN = "looplen";
    static final String KEY_LOOP_STATE_INARRAY = "inarray";
    static final String KEY_LOOP_STATE_OUTARRAY = "outarray";
    static final String KEY_LOOP_STATE_SAVEDOUTARRAY = "savedOutarray";
    static final String KEY_LOOP_STATE_INARRAYTYPE = "inarrayType";

    /**
     * @param val data values
     */
    public FlowLoop (Values val) {
        super(val);
        type = "LOOP";
    }

    /**
     * @param data data values
     */
    public FlowLoop (IData data) {
        super(data);
        type = "LOOP";
    }

    public NSRecord getProperties () {
        NSRecord params;

        params = super.getProperties();
        params.addField(new NSField(null, KEY_LOOP_INARRAY, 1, 0));
        params.addField(new NSField(null, KEY_LOOP_OUTARRAY, 1, 0));
        return params;
    }

    public String getInArray () {
        return ((inarray == null) ? null : inarray.getPathString());
    }

    public void setInArray (String array) {
        inarray = MapWmPathInfo.create(array);
    }

    public String getOutArray () {
        return ((outarray == null) ? null : outarray.getPathString());
    }

    public void setOutArray (String array) {
        outarray = MapWmPathInfo.create(array);
    }

    /**
     * Returns a Values instance that contains the property key-value pairs that
     * define this FlowElement:
     *
     * <pre><code>
     * {
     *     "in-array": String,
     *     "out-array": String
     * }
     * </code></pre>
     */
    public Values getValues () {
        String inPath = ((inarray != null) ? inarray.getPathString() : null);
        String outPath = ((outarray != null) ? outarray.getPathString() : null);

        Object[][] o = {
            { KEY_LOOP_INARRAY, inPath },
            { KEY_LOOP_OUTARRAY, outPath }
        };
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * Loads object instance variable values from a Values object that contains
     * the property key-value pairs that define this FlowElement, with the same
     * structure as the Values object returned by <code>getValues()</code>.
     */
    public void setValues (Values val) {
        super.setValues(val);
        inarray = MapWmPathInfo.create(val.getString(KEY_LOOP_INARRAY));
        outarray = MapWmPathInfo.create(val.getString(KEY_LOOP_OUTARRAY));
    }

    /**
     * Creates an IData document that contains the property key-value pairs
     * that define this FlowElement:
     * <pre><code>
     * {
     *    "in-array": String,
     *    "out-array": String
     * }
     * </code></pre>
     */
    public IData getAsData () {
        String inPath = ((inarray != null) ? inarray.getPathString() : null);
        String outPath = ((outarray != null) ? outarray.getPathString() : null);
        // Unlike getValues, a null path is left out instead of being stored as a null entry.
        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        if ( inPath != null )
            IDataUtil.put(ic, KEY_LOOP_INARRAY, inPath);
        if ( outPath != null )
            IDataUtil.put(ic, KEY_LOOP_OUTARRAY, outPath);
        ic.destroy();

        return result;
    }

    /**
     * Loads object instance variable values from the contents of an IData
     * document. The IData document should contain the property
     * key-value pairs that define this FlowElement. The <code>setFromData</code>
     * method expects the IData document to have the same
     * structure as the IData document returned by <code>getAsData()</code>.
     *
     * @see #getAsData
     */
    public void setFromData (IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        inarray = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_LOOP_INARRAY));
        outarray = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_LOOP_OUTARRAY));
        ic.destroy();
    }

    /**
     * Returns a Values instance that contains the state information of
     * this loop.
     *
     * @return Values the state information
     * @see #setStateValues
     */
    public Values getStateValues () {
        Object[][] o = {
            { KEY_LOOP_STATE_POSITION, String.valueOf(position) },
            { KEY_LOOP_STATE_LOOPLEN, String.valueOf(looplen) },
            { KEY_LOOP_STATE_INARRAY, pipeline_inarray },
            { KEY_LOOP_STATE_OUTARRAY, pipeline_outarray },
            { KEY_LOOP_STATE_SAVEDOUTARRAY, saved_outarray },
            { KEY_LOOP_STATE_INARRAYTYPE, inarray_type.getName() }
        };
        // Property values are included so that setStateValues can call setValues on the same
        // Values. Counters are stored as strings and read back with getInt.
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    /**
     * Loads object instance state values that are needed to execute
     * the element.
     *
     * @param val values previously obtained by calling getStateValues
     * @see #getStateValues
     */
    public void setStateValues (Values val) {
        super.setStateValues(val);
        setValues(val);
        try {
            position = val.getInt(KEY_LOOP_STATE_POSITION);
            looplen = val.getInt(KEY_LOOP_STATE_LOOPLEN);
            pipeline_inarray = (Object[])val.get(KEY_LOOP_STATE_INARRAY);
            pipeline_outarray = (Vector)val.get(KEY_LOOP_STATE_OUTARRAY);
            saved_outarray = (Object[])val.get(KEY_LOOP_STATE_SAVEDOUTARRAY);

            inarray_type = Class.forName(val.getString(KEY_LOOP_STATE_INARRAYTYPE));
        }
        catch ( Exception e )
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            if ( JournalLogger.isLogEnabled(6, 49, 7) )
            {
                JournalLogger.logDebug(9998, 49, exceptionAsString);
            }
        }
    }

    /**
     * Clearing pipeline_inarray makes the next invoke re-read both arrays from the pipeline.
     * saved_outarray is also reset; inarray_type is not reset here.
     */
    public void init (FlowState state) {
        position = 0;
        looplen = 0;
        pipeline_inarray = null;
        pipeline_outarray = null;
        saved_outarray = null;
    }
    
    /**
     * Execute the <code>LOOP</code> FlowElement.
     *
     * @param state the current state of the Flow object
     * @see #init
     */
    public void invoke (FlowState state) {
        if (staticTrace) {
            System.out.println("  -- Loop -- <" + getDebugLabel() + "> --  -- index: " + nodeIndex);
        }

        if ( JournalLogger.isLogEnabled(6, 49, 7) )
        {
            JournalLogger.log(6, 49, 7, getDebugLabel(), state.toString());
        }

        IData pipeline = state.getPipeline();
        WmIDataList[] findTable = null;

        // A null pipeline_inarray marks the first call for this loop run. Later calls come back
        // here after each child node and skip this setup.
        if ( pipeline_inarray == null )
        {
            // First time execution, evaluate all in-array and out-array parameters
            if ( inarray == null )
            {
                FlowExit exit = new FlowExit(new Values(new Object[][] {
                    { "from", "$flow" },
                    { "signal", FlowExit.signalOptions[1] }
                }));
                exit.setLocalizedExceptionInfo(FlowExceptionBundle.NO_PROP_IN_ARRAY,
                                               "", getVerboseName(state.getLocale()));
                state.setExit(exit);
                state.setDone(true);
                return;
            }

            Object o = IDataWmPathProcessor.getNode(pipeline, inarray.getPathItems());

            // in-array does not exist or is not an Object[] so we'll treat as an empty list
            if ( o == null || o.getClass().isArray() == false )
            {
                state.setDone(true);
                return;
            }

            pipeline_inarray = (Object[])o;
            looplen = pipeline_inarray.length;
            inarray_type = pipeline_inarray.getClass().getComponentType();

            // Generate a warning in case the inarray was array type not understood by flow
            if ( inarray_type == null ) {
                if ( JournalLogger.isLogEnabled(10, 49, 7) ) {
                    JournalLogger.log(10, 49, 7, getName(), inarray.getPathDisplayString());
                }
                // A negative looplen makes the check below end the loop without running any child.
                looplen = -1;
            }

            if ( outarray != null )
            {
                // Table expansions in the pipeline may reallocate the out-array table.
                // Search for the location where out-array will be placed.
                findTable = TableUtil.findTable(pipeline, outarray.getPathItems(), pipeline);
                o = IDataWmPathProcessor.getNode(pipeline, outarray.getPathItems());

                // When the out-array path holds a non-array value, pipeline_outarray stays null.
                // No output is then collected and exit leaves that path untouched.
                if ( o != null )
                {
                    if ( o.getClass().isArray() )
                    {
                        // A length mismatch is only logged. Missing saved entries are simply not
                        // preloaded, and extra ones are kept by stronglyType.
                        if ( ((Object[])o).length != pipeline_inarray.length ) {
                            if ( JournalLogger.isLogEnabled(15, 49, 7) )
                                JournalLogger.log(15, 49, 7, getDebugLabel(), state.toString());
                        }
                        saved_outarray = (Object[])o;
                        pipeline_outarray = new Vector();

                        // Remove the location of saved output array from pipeline
                        IDataWmPathProcessor.putNode(pipeline, null, outarray.getPathItems());
                    }
                }
                else
                    pipeline_outarray = new Vector();
            }

            // An empty in-array gives looplen 0, so there is no element 0 to load.
            if ( looplen > 0 )
                setNextInitValues(pipeline);
        }

        // This check must come before handleTryCatch; a pending immediate exit is passed on rather
        // than being caught here.
        if ( state.shouldExitImmediately(this) )
        {
            state.setDone(true);
            state.willHandleExit();
            return;
        }
        if ( handleTryCatch(state) == true )
        {
            // exit was caught
            return;
        }
        if ( state.shouldExit() )
        {
            // exit requested
            exit(state, pipeline, false);
            state.willHandleExit();
        }
        else
        {
            // This covers empty in-arrays and unsupported array types: the step ends without
            // calling exit.
            if ( looplen <= 0 )
            {
                state.setDone(true);
                return;
            }
            // No break, continue, or exit caught by this loop or nested sequences
            IDataCursor cursor = pipeline.getCursor();
            // $iteration is 1-based. Position 0 is published as "1".
            if ( cursor.first(KEY_LOOP_ITERATION) )
                cursor.setValue(String.valueOf(position+1));
            else
                cursor.insertAfter(KEY_LOOP_ITERATION, String.valueOf(position+1));
            cursor.destroy();

            if ( state.getError() != null )
            {
                // Break acts like exit if an error occurred in a child Flow invoke or Sequence
                exit(state, pipeline, false);
                state.willHandleExit();
                return;
            }
            else
            {
                // we have a break, exit loop, but continue parent Sequence with next node
                if ( state.shouldIterate() )
                {
                    // no more iterations
                    int limit = getNodeCount();
                    setNodeIndex(limit);
                    state.exit.exitDone = true;
                    state.exit = null;
                }

                FlowElement nextChild;
                // A null here means every child has run for the current element.
                if ( (nextChild = state.pushNextNode()) == null )
                {
                    // there are no more nodes, so exit the loop
                    if ( position + 1 >= looplen )
                        exit(state, pipeline, true);
                    else
                    {
                        // This starts the next element; the output of the finished iteration is
                        // collected first.
                        nextIteration(state, pipeline, true);
                    }
                }

                // skip a catch that does not follow a try or finally
                if ( nextChild != null && nextChild.isCatch() )
                {
                    if ( previousChild == null || (previousChild.isTry() == false && previousChild.isFinally() == false) )
                    {
                        // avoid calling invoke()
                        nextChild.setDone(true);
                        nextChild.skipped = true;
                    }
                }

                // internally need a flag to indicate it was skipped without exit being called
                if ( nextChild != null && nextChild.isFinally() )
                {
                    if ( previousChild == null || (previousChild.isTry() == false && previousChild.isCatch() == false) )
                    {
                        // avoid calling invoke()
                        nextChild.setDone(true);
                        nextChild.skipped = true;
                    }
                }
            }
        }

        if ( findTable != null && findTable.length > 0 ) {
            // Since the node does not exist, there are no recursive table expansions, 
            // therefore it is okay to use findTable
            TableUtil.recoverTable(pipeline, outarray.getPathItems(), findTable);
        }
    }

    private void exit (FlowState state, IData pipeline, boolean updateOutArray)
    {
        // copy the calculated output to pipeline
        if ( pipeline_outarray != null && updateOutArray == true )
            updateOutArray(pipeline);

        if ( pipeline_inarray != null )
            IDataWmPathProcessor.putNode(pipeline, pipeline_inarray, inarray.getPathItems());
        if ( pipeline_outarray != null )
            IDataWmPathProcessor.putNode(pipeline,
                    FlowLoop.stronglyType(pipeline_outarray, saved_outarray, inarray_type), outarray.getPathItems());
        IDataCursor cursor = pipeline.getCursor();
        if ( cursor.first(KEY_LOOP_ITERATION) )
            cursor.delete();
        cursor.destroy();

        state.setDone(true);
    }

    private void nextIteration (FlowState state, IData pipeline, boolean updateOutArray)
    {
        // collect pipeline output and set up pipeline input for next iteration
        if ( pipeline_outarray != null && updateOutArray == true )
            updateOutArray(pipeline);

        // The increment must follow updateOutArray, because the collected value belongs to the old
        // position. It must also precede setNextInitValues, which loads the element at the new
        // position.
        position++;
        IDataCursor cursor = pipeline.getCursor();
        if ( cursor.first(KEY_LOOP_ITERATION) )
            cursor.setValue(String.valueOf(position+1));
        else
            cursor.insertAfter(KEY_LOOP_ITERATION, String.valueOf(position+1));
        cursor.destroy();

        // The pipeline_inarray == null check in invoke keeps later iterations from reading the
        // in-array path. By now that path holds a single element, not the array.
        setNextInitValues(pipeline);

        // run next iteration
        state.setNextNode(0);
    }

    private void updateOutArray (IData pipeline)
    {
        // clone the value, so it is not shared between positions in the
        // collected output and cannot be mutated by later iterations.
        Object o = IDataWmPathProcessor.getNode(pipeline, outarray.getPathItems());
        // Nulls are added too, so that Vector index i always matches loop position i. stronglyType
        // relies on this to fill null slots from the saved array.
        pipeline_outarray.addElement(MapUtil.cloneData(o));

        // remove the original location of out-array from pipeline. not necessary since 
        // write at the next iteration, but just to be safe.
        if ( o != null )
            IDataWmPathProcessor.putNode(pipeline, null, outarray.getPathItems());
    }

    private void setNextInitValues (IData pipeline)
    {
        // This overwrites the in-array path with one element; exit puts the full array back.
        IDataWmPathProcessor.putNode(pipeline, pipeline_inarray[position], inarray.getPathItems());

        // initialize out-array in the pipeline with previously saved value (if exists) at this index 
        if ( saved_outarray != null && position < saved_outarray.length )
            IDataWmPathProcessor.putNode(pipeline, saved_outarray[position], outarray.getPathItems());
    }

    /*
     * strongly typed Vector in to Object[] out
     *
     * It is possible that the caller set some positions to be null. The positions with null values will be 
     * populated with the values from saved[].
     *
     * Static to make the code easier to read (less accidental modification to member variables).
     */
    private static Object stronglyType (Vector outarray, Object[] saved, Class defaultType)
    {
        if ( outarray == null )
            return null; // null in is null out.

        Object []collect = null;
        if ( saved != null )
        {
            // When the collected output is no longer than the saved out-array, the saved array
            // itself becomes the result and is written in place. An element is replaced only where
            // the saved slot is null or holds the same class. A null output element keeps the
            // saved value.
            if ( outarray.size() <= saved.length )
            {
                collect = saved;
                int len = outarray.size();
                for ( int i=0; i<len; i++ )
                {
                    // Don't replace the saved_outarray elements with iterated output elements
                    // which are of unexpected types.
                    Object o = outarray.elementAt(i);
                    if ( o != null ) {
                        if ( collect[i] == null || o.getClass() == collect[i].getClass() )
                            collect[i] = outarray.elementAt(i);
                    }
                }
            }
            else
            {
                // Initialize the output array with the saved array
                int len = outarray.size();
                collect = new Object[len];
                outarray.copyInto(collect);
                len = saved.length;
                for ( int i=0; i<len; i++ )
                    if ( collect[i] == null )
                        collect[i] = saved[i];
            }
        }
        else
        {
            collect = new Object[outarray.size()];
            outarray.copyInto(collect);
        }

        // find a common element type
        Class type = null;
        boolean isIData = true;
        int len = collect.length;
        for ( int i=0; i<len; i++ )
        {
            Object o = collect[i];
            if ( o==null ) continue;
            Class c = o.getClass();
            if ( c==null ) continue;

            if ( type == null )
                type = c;
            else if ( type != c )
            {
                // we don't have some instances of the same class, so we won't 
                // try to strongly type.
                type = null;
                // check this and the remaining elements for IData
                for ( int k=i; k<len && isIData; k++ )
                    if ( collect[k] != null && !(collect[k] instanceof IData) )
                        isIData = false;
                break;
            }

            // track whether every element is an IData
            if ( isIData == true )
                isIData = (o instanceof IData);
        }

        Object result = null;
        // An empty or all-null collection also reaches this branch with isIData still true, so it
        // yields an IData[] of the same length.
        if ( type==null && isIData == true )
            // then try and make this into an array of IDatas
            result = new IData[len];
        else
        {
            // otherwise, fall back to the in-array's component type
            if ( type==null )
                type = defaultType;

            result = Array.newInstance(type, len);
        }

        for ( int j=0; j<len; j++ )
            Array.set(result, j, collect[j]);

        return result;
    }

    public Values getReportable () {
        String inPath = ((inarray != null) ? inarray.getPathString() : null);
        String outPath = ((outarray != null) ? outarray.getPathString() : null);
        Object[][] o = {
            { KEY_LOOP_INARRAY, inPath },
            { KEY_LOOP_OUTARRAY, outPath }
        };
        return super.getReportable().copyFrom(new Values(o));
    }

    // regexSearchCurrent() searches just this element.

    public void regexSearchCurrent (String searchString, Collection<Item> list) {
        String inFieldName = ((inarray != null) ? inarray.getPathString() : null);
        String outFieldName = ((outarray != null) ? outarray.getPathString() : null);

        // Check the loop's input node
        if ( inFieldName != null && SearchUtil.matchInPath(searchString, inFieldName) ) {
            String flowPath = ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_LOOP_INARRAY, inarray.path);
            list.add(new Item(new FlowBody(), flowPath));
        }

        // Check the loop's output node
        if ( outFieldName != null && SearchUtil.matchInPath(searchString, outFieldName) ) {
            String flowPath = ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_LOOP_OUTARRAY, outarray.path);
            list.add(new Item(new FlowBody(), flowPath));
        }
    }

    /**
     * Only the in-array and out-array path strings are matched. Both can match, which adds two
     * items for this element.
     */
    public void exactSearchCurrent(SearchData searchData) {

        FlowRoot root = (FlowRoot)getFlowRoot();
        NSSignature pipelineSignature = root.getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);

        // Just search the in-array and out-array property values (i.e. not the pipeline signature elements)
        String inFieldName = ((inarray != null) ? inarray.getPathString() : null);
        String outFieldName = ((outarray != null) ? outarray.getPathString() : null);
        String matchStr;

        // Check the loop's input node
        if ( inFieldName != null ) {
            matchStr = SearchUtil.matchExpressions(inFieldName, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays());
            // An empty match result means no match.
            if ( ! Strings.isEmpty(matchStr) ) {
                // add the element to the search list
                String flowPath = ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_LOOP_INARRAY, inarray.path);
                searchData.getList().add(new Item(new FlowBody(), flowPath));
            }
        }

        // Check the loop's output node
        if ( outFieldName != null ) {
            matchStr = SearchUtil.matchExpressions(outFieldName, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays());
            if ( ! Strings.isEmpty(matchStr) ) {
                // add the element to the search list
                String flowPath = ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_LOOP_OUTARRAY, outarray.path);
                searchData.getList().add(new Item(new FlowBody(), flowPath));
            }
        }
    }


}
