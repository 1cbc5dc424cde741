package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * The for-each node of a map step: maps every element of the in-array to the element at the
 * same position of the out-array with the map it holds as its first child.
 * <p>
 * Inside that map the two arrays are single elements: its paths name them as in the enclosing
 * pipeline, and the compiler drops the array dimension (see MapForEachPath). Each element is
 * mapped in a copy of the pipeline in which the in-array path holds the element, the out-array
 * path the element already at that position (if any) and $index the position from 0; what the
 * out-array path holds afterwards becomes the element of the out-array. The in-array itself is
 * not changed.
 */
public class FlowMapForEach extends FlowElement
{
    public static final String KEY_FOREACH_INARRAY = "in-array";
    public static final String KEY_FOREACH_OUTARRAY = "out-array";
    public static final String KEY_FOREACH_INDEX = "$index";

    String inarray;
    String outarray;

    // run state: the elements, the collected results, the next position
    Object[] inList;
    Object[] outList;
    Object[] collected;
    int position;
    WmPathItem[] inItems;
    WmPathItem[] outItems;

    public FlowMapForEach(Values val)
    {
        super(val);
        type = "MAPFOREACH";
    }

    public String getInarray()
    {
        return inarray;
    }

    public String getOutarray()
    {
        return outarray;
    }

    public MapWmPathInfo getInarrayPathInfo()
    {
        return MapWmPathInfo.create(inarray);
    }

    public MapWmPathInfo getOutarrayPathInfo()
    {
        return MapWmPathInfo.create(outarray);
    }

    /** The map applied to every element: the first child, or null. */
    public FlowMap getFlowMap()
    {
        FlowElement first = getNodeAt(0);
        // A first child of any other kind means no map.
        return first instanceof FlowMap ? (FlowMap) first : null;
    }

    public void regexSearchCurrent(String regex, Collection<Item> list)
    {
        if (inarray != null && SearchUtil.matchInPath(regex, inarray))
            list.add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_FOREACH_INARRAY, inarray)));
        if (outarray != null && SearchUtil.matchInPath(regex, outarray))
            list.add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_FOREACH_OUTARRAY, outarray)));
    }

    /** Starts a new run. */
    public void init(FlowState state)
    {
        inList = null;
        outList = null;
        collected = null;
        position = 0;
    }

    /** Maps all elements at once against the pipeline of the state. */
    public void loop(FlowState state)
    {
        loop(state.getPipeline(), state);
    }

    void loop(IData pipeline, FlowState state)
    {
        // Without an in-array the out-array is left as it is.
        if (!start(pipeline))
            return;
        while (position < inList.length)
            iterate(pipeline, state);
        finish(pipeline);
    }

    /** Run as a step of its own (stepping through a map): maps one element per call. */
    public void invoke(FlowState state)
    {
        // A pending exit ends the step; elements not yet mapped are skipped and nothing is
        // written.
        if (state.shouldExit())
        {
            state.setDone(true);
            state.willHandleExit();
            return;
        }
        IData pipeline = state.getPipeline();
        // The first call reads the arrays; later calls go on from position.
        if (inList == null && !start(pipeline))
        {
            state.setDone(true);
            return;
        }
        // One element per call.
        if (position < inList.length)
            iterate(pipeline, state);
        // After the last element the out-array is written and inList cleared so the next run
        // starts over; an empty in-array writes an empty out-array at once.
        if (position >= inList.length)
        {
            finish(pipeline);
            inList = null;
            state.setDone(true);
        }
    }

    /** Reads the arrays; false when there is no in-array to map. */
    boolean start(IData pipeline)
    {
        position = 0;
        inList = null;
        MapWmPathInfo in = reduce(getInarrayPathInfo());
        if (in == null)
            return false;
        inItems = in.getPathItems();
        Object o = IDataWmPathProcessor.getNode(pipeline, inItems);
        // A WmIDataList counts as its array of items.
        if (o instanceof WmIDataList)
            o = ((WmIDataList) o).getItems();
        // A missing value, a single value or a primitive array gives nothing to map.
        if (!(o instanceof Object[]))
            return false;
        inList = (Object[]) o;
        MapWmPathInfo out = reduce(getOutarrayPathInfo());
        // Without an out-array path the elements are still mapped, but nothing is collected or
        // written.
        outItems = out == null ? null : out.getPathItems();
        Object existing = outItems == null ? null : IDataWmPathProcessor.getNode(pipeline, outItems);
        if (existing instanceof WmIDataList)
            existing = ((WmIDataList) existing).getItems();
        outList = existing instanceof Object[] ? (Object[]) existing : null;
        // One result per in-array element: existing out-array elements beyond its length are
        // dropped.
        collected = new Object[inList.length];
        return true;
    }

    /** Takes off the array dimensions of the enclosing for-each nodes from a path of this node. */
    private MapWmPathInfo reduce(MapWmPathInfo path)
    {
        // A node whose parent chain holds only map steps, or that has no parent, keeps its paths
        // as written.
        if (path == null || !isAttached(getParent()))
            return path;
        MapForEachPath forEachPath = new MapForEachPath(getParent());
        String original = path.getPathString();
        // Reduced as an in-array path first, and as an out-array path only when that changes
        // nothing.
        String reduced = forEachPath.reduceInDimension(MapWmPathInfo.create(original));
        if (reduced.equals(original))
            reduced = forEachPath.reduceOutDimension(MapWmPathInfo.create(original));
        return MapWmPathInfo.create(reduced);
    }

    /** True when the map steps above the element end in a step that is not part of a map. */
    static boolean isAttached(FlowElement element)
    {
        while (element != null)
        {
            String t = element.getFlowType();
            // The first ancestor that is not part of a map decides.
            if (!TYPE_MAP.equals(t) && !TYPE_MAPFOREACH.equals(t) && !TYPE_MAPINVOKE.equals(t))
                return true;
            element = element.getParent();
        }
        return false;
    }

    /** Maps the element at the current position. */
    void iterate(IData pipeline, FlowState state)
    {
        // Each element gets a fresh clone of the pipeline; putIsolated keeps the documents on the
        // element paths apart from the real ones.
        IData working = IDataUtil.clone(pipeline);
        putIsolated(working, inList[position], inItems);
        // When both paths are the same the out path already holds the in element, so the old out
        // element is not put over it.
        if (outItems != null && !same(inItems, outItems))
        {
            // Positions the out-array lacks, or a missing out-array, give null.
            Object outElement = outList != null && position < outList.length ? outList[position] : null;
            putIsolated(working, outElement, outItems);
        }
        IDataCursor c = working.getCursor();
        // The 0-based position as text, e.g. "2" for the third element.
        IDataUtil.put(c, KEY_FOREACH_INDEX, String.valueOf(position));
        c.destroy();

        FlowMap map = getFlowMap();
        // Without a map the result is the old out element at this position, or the in element when
        // both paths are the same.
        if (map != null)
            runMap(map, working, state);
        if (outItems != null)
            collected[position] = IDataWmPathProcessor.getNode(working, outItems);
        position++;
    }

    /** Runs the nodes of the element map on the working pipeline, reading from a snapshot. */
    private static void runMap(FlowMap map, IData working, FlowState state)
    {
        Object[] nodes = map.getEnabledNodes();
        if (nodes == null)
            return;
        // Copies and invokes read from cloned: with clonePipeline a copy of working taken before
        // any node ran, otherwise working itself.
        IData cloned = map.getCompiler().clonePipeline() ? MapUtil.cloneIDataObject(working) : working;
        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof FlowMapCopy)
            {
                // A copy of a field onto itself is skipped.
                if (!((FlowMapCopy) nodes[i]).isSameFieldCopy())
                    ((FlowMapCopy) nodes[i]).copy(working, cloned);
            }
            else if (nodes[i] instanceof FlowMapSet)
                ((FlowMapSet) nodes[i]).set(working, state);
            else if (nodes[i] instanceof FlowMapDelete)
                ((FlowMapDelete) nodes[i]).markDelete(working);
            else if (nodes[i] instanceof FlowMapInvoke)
                ((FlowMapInvoke) nodes[i]).invokeService(cloned, state);
            else if (nodes[i] instanceof SuperMapCopy)
                ((SuperMapCopy) nodes[i]).copy(working);
            else if (nodes[i] instanceof FlowMapForEach)
            {
                // An inner for-each runs on a clone so its run state does not touch the shared
                // node; it maps all its elements at once on working.
                FlowMapForEach inner = (FlowMapForEach) ((FlowMapForEach) nodes[i]).clone();
                inner.init(state);
                inner.loop(working, state);
            }
        }
        // Deletions take effect only after all nodes ran.
        map.deleteMarkedNodes(working);
    }

    /** Writes the collected elements to the out-array. */
    void finish(IData pipeline)
    {
        // Without an out path nothing is written; the in-array is never replaced here.
        if (outItems != null)
            IDataWmPathProcessor.putNode(pipeline, typed(collected), outItems);
    }

    /**
     * Puts the value at the path of the working pipeline, replacing the documents on the way by
     * copies, so the documents of the real pipeline are not changed.
     */
    private static void putIsolated(IData working, Object value, WmPathItem[] items)
    {
        IData parent = working;
        // Every document on the way to the last item is replaced by a clone, or by a new document
        // where none is; for a/b/c, a and a/b are cloned and only c gets the value.
        for (int i = 0; i < items.length - 1; i++)
        {
            WmPathItemProcessor proc = new WmPathItemProcessor(items[i]);
            Object o = proc.get(parent, working);
            IData copy = o instanceof IData ? IDataUtil.clone((IData) o) : IDataFactory.create();
            proc.put(parent, copy, true, working);
            parent = copy;
        }
        new WmPathItemProcessor(items[items.length - 1]).put(parent, value, true, working);
    }

    private static boolean same(WmPathItem[] a, WmPathItem[] b)
    {
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++)
        {
            // Paths are the same when their items have the same IDs in the same order.
            if (!a[i].getID().equals(b[i].getID()))
                return false;
        }
        return true;
    }

    /** The results as a typed array: strings, documents, or objects. */
    private static Object typed(Object[] values)
    {
        Class type = null;
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null)
                continue;
            Class c = values[i] instanceof IData ? IData.class : values[i].getClass();
            // One common class gives a typed array, mixed classes give Object: all strings give
            // String[], documents of any implementation IData[], a string and a document Object[];
            // all null gives Object[].
            type = type == null || type == c ? c : Object.class;
        }
        Object result = Array.newInstance(type == null ? Object.class : type, values.length);
        // Every non-null element is of the chosen type, so the copy into the typed array cannot
        // fail.
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    public Values getValues()
    {
        Values v = super.getValues();
        v.put(KEY_FOREACH_INARRAY, inarray);
        v.put(KEY_FOREACH_OUTARRAY, outarray);
        return v;
    }

    public void setValues(Values val)
    {
        // A null value set leaves the node as it is.
        if (val == null)
            return;
        super.setValues(val);
        inarray = val.getString(KEY_FOREACH_INARRAY);
        outarray = val.getString(KEY_FOREACH_OUTARRAY);
    }

    public IData getAsData()
    {
        IData data = super.getAsData();
        IDataCursor c = data.getCursor();
        // Unset paths are left out rather than stored as null.
        if (inarray != null)
            IDataUtil.put(c, KEY_FOREACH_INARRAY, inarray);
        if (outarray != null)
            IDataUtil.put(c, KEY_FOREACH_OUTARRAY, outarray);
        c.destroy();
        return data;
    }

    public void setFromData(IData val)
    {
        if (val == null)
            return;
        super.setFromData(val);
        IDataCursor c = val.getCursor();
        inarray = IDataUtil.getString(c, KEY_FOREACH_INARRAY);
        outarray = IDataUtil.getString(c, KEY_FOREACH_OUTARRAY);
        c.destroy();
    }

    public Values getReportable()
    {
        Values v = super.getReportable();
        v.put(KEY_FOREACH_INARRAY, inarray);
        v.put(KEY_FOREACH_OUTARRAY, outarray);
        return v;
    }
}
