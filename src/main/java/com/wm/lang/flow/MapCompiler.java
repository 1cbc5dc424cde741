package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the nodes of a map step into the list its run executes (getExecNodes), in this order:
 * the copies, sets and for-each nodes as they stand in the map; then every transformer, in
 * invoke order, each followed by the copies of its output map (SuperMapCopy); last the deletes,
 * which are marked and carried out once the rest has run. Disabled copies, sets and deletes are
 * left out.
 * <p>
 * Copies and transformers read from a snapshot of the pipeline taken when the map starts; the
 * snapshot is a copy (clonePipeline) only when a value they read may have been written by an
 * earlier node. Inside a for-each node the paths lose the dimension of the for-each arrays.
 * Transformers run as copies of the map's nodes, so every run of the map has its own results.
 */
public class MapCompiler implements Cloneable
{
    FlowMap map;
    Object[] execNodes;
    FlowMapDelete[] deleteMaps;
    boolean clonePipeline;

    public MapCompiler(FlowMap map)
    {
        this.map = map;
    }

    public void init(NSRecord source, NSRecord target)
    {
        List<Object> exec = new ArrayList<Object>();
        List<FlowMapDelete> deletes = new ArrayList<FlowMapDelete>();
        List<FlowMapInvoke> invokes = new ArrayList<FlowMapInvoke>();
        // Null outside an attached for-each; the node paths are then used as written.
        MapForEachPath forEachPath = map.isInsideForEach() && FlowMapForEach.isAttached(map) ? new MapForEachPath(map) : null;

        FlowElement[] nodes = map.getNodes();
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            FlowElement node = nodes[i];
            // Transformers and for-each nodes are taken whatever their enabled flag; only copies,
            // sets and deletes are filtered by it.
            if (node instanceof FlowMapInvoke)
                invokes.add((FlowMapInvoke) node);
            else if (node instanceof FlowMapForEach)
                exec.add(node);
            else if (node.isEnabled() && node instanceof MapIf)
            {
                // init runs on the reduced copy, so the node in the map keeps its original paths.
                MapIf m = forEachPath != null ? reduce(node, forEachPath) : (MapIf) node;
                m.init(source, target);
                // Deletes are held back so they go after everything that may still read the value.
                if (m instanceof FlowMapDelete)
                    deletes.add((FlowMapDelete) m);
                else
                    exec.add(m);
            }
        }

        // transformers in invoke order; equal orders keep their place in the map
        invokes.sort((a, b) -> Integer.compare(a.getInvokeOrder(), b.getInvokeOrder()));
        for (FlowMapInvoke donor : invokes)
        {
            // Each compiled run gets its own transformer, so results of two maps built from the
            // same node are not shared; donor leads back to the node in the map.
            FlowMapInvoke run = (FlowMapInvoke) donor.clone();
            run.donor = donor;
            run.init(source, target);
            exec.add(run);
            FlowMap out = donor.getOutputMap();
            // The output map must already be compiled. Only its copies are taken, each bound to
            // this run so it reads this run's results.
            Object[] outNodes = out == null ? null : out.getCompiler().getExecNodes();
            for (int i = 0; outNodes != null && i < outNodes.length; i++)
            {
                if (outNodes[i] instanceof FlowMapCopy)
                    exec.add(new SuperMapCopy(run, (FlowMapCopy) outNodes[i]));
            }
        }
        // Deletes go last, after every write and every read of the map.
        exec.addAll(deletes);

        execNodes = exec.toArray();
        // Null rather than an empty array when the map drops nothing.
        deleteMaps = deletes.isEmpty() ? null : deletes.toArray(new FlowMapDelete[deletes.size()]);
        // Computed on the final order, since whether a read follows a write depends on it.
        clonePipeline = needsClone(execNodes);
    }

    /**
     * A copy of the node whose paths name the for-each arrays as single elements; a node that
     * names none is used as it is.
     */
    private static MapIf reduce(FlowElement node, MapForEachPath forEachPath)
    {
        if (node instanceof FlowMapCopy)
        {
            FlowMapCopy copy = (FlowMapCopy) node;
            String from = reduce(copy.getParsedFrom(), forEachPath);
            String to = reduce(copy.getParsedTo(), forEachPath);
            // A path that did not parse, or two paths that stay unchanged, reuse the node; a clone
            // is made only when a path changed.
            if (from == null || to == null || (from.equals(copy.getParsedFrom().getPathString()) && to.equals(copy.getParsedTo().getPathString())))
                return copy;
            FlowMapCopy reduced = (FlowMapCopy) copy.clone();
            reduced.setMapFrom(from);
            reduced.setMapTo(to);
            return reduced;
        }
        if (node instanceof FlowMapSet)
        {
            FlowMapSet set = (FlowMapSet) node;
            String field = reduce(set.getParsedPath(), forEachPath);
            if (field == null || field.equals(set.getParsedPath().getPathString()))
                return set;
            FlowMapSet reduced = (FlowMapSet) set.clone();
            reduced.setField(field);
            return reduced;
        }
        FlowMapDelete delete = (FlowMapDelete) node;
        String field = reduce(delete.getParsedPath(), forEachPath);
        if (field == null || field.equals(delete.getParsedPath().getPathString()))
            return delete;
        FlowMapDelete reduced = (FlowMapDelete) delete.clone();
        reduced.setField(field);
        return reduced;
    }

    private static String reduce(MapWmPathInfo path, MapForEachPath forEachPath)
    {
        if (path == null)
            return null;
        String original = path.getPathString();
        // The out-dimension is reduced only when reducing the in-dimension leaves the path as it
        // was.
        String reduced = forEachPath.reduceInDimension(MapWmPathInfo.create(original));
        if (reduced.equals(original))
            reduced = forEachPath.reduceOutDimension(MapWmPathInfo.create(original));
        return reduced;
    }

    /**
     * True when a copy or a transformer reads a top-level pipeline value that a node before it
     * writes.
     */
    private static boolean needsClone(Object[] nodes)
    {
        // Only top-level names are kept, so a write to /a/b makes a read of /a/c count as a
        // conflict.
        Set<String> written = new HashSet<String>();
        for (int i = 0; i < nodes.length; i++)
        {
            Object n = nodes[i];
            if (n instanceof FlowMapCopy)
            {
                FlowMapCopy copy = (FlowMapCopy) n;
                // Tested before its own target is added, so a copy from /a to /a on its own does
                // not force a clone.
                if (written.contains(topName(copy.getParsedFrom())))
                    return true;
                written.add(topName(copy.getParsedTo()));
            }
            else if (n instanceof FlowMapInvoke)
            {
                FlowMap in = ((FlowMapInvoke) n).getInputMap();
                FlowMapCopy[] copies = in == null ? null : in.getCopyMaps();
                for (int j = 0; copies != null && j < copies.length; j++)
                {
                    if (written.contains(topName(copies[j].getParsedFrom())))
                        return true;
                }
            }
            else if (n instanceof FlowMapSet)
                written.add(topName(((FlowMapSet) n).getParsedPath()));
            else if (n instanceof SuperMapCopy)
                written.add(topName(((SuperMapCopy) n).getMapCopy().getParsedTo()));
            else if (n instanceof FlowMapForEach)
                written.add(topName(((FlowMapForEach) n).getOutarrayPathInfo()));
        }
        return false;
    }

    private static String topName(MapWmPathInfo path)
    {
        // A null path gives a null name, which the set stores and matches like any other name.
        return path == null ? null : path.getPathItems()[0].getName();
    }

    /** The nodes a run of the map executes, in order; null before init. */
    public Object[] getExecNodes()
    {
        return execNodes;
    }

    /** The deletes of the map, or null when it has none. */
    public FlowMapDelete[] getDeleteMaps()
    {
        return deleteMaps;
    }

    /** Whether copies and transformers must read from a copy of the pipeline. */
    public boolean clonePipeline()
    {
        return clonePipeline;
    }

    /** A compiler for a copy of the map: its transformers are copied, so results are not shared. */
    public Object clone()
    {
        try
        {
            MapCompiler c = (MapCompiler) super.clone();
            if (execNodes != null)
            {
                // A shallow copy: copies, sets, for-each nodes and deletes stay shared; only
                // transformers and their output copies are replaced.
                c.execNodes = execNodes.clone();
                // Keyed by instance. Every transformer comes before its output copies, so its copy
                // is in the map when they look it up.
                Map<FlowMapInvoke, FlowMapInvoke> copies = new IdentityHashMap<FlowMapInvoke, FlowMapInvoke>();
                for (int i = 0; i < c.execNodes.length; i++)
                {
                    if (c.execNodes[i] instanceof FlowMapInvoke)
                    {
                        FlowMapInvoke copy = (FlowMapInvoke) ((FlowMapInvoke) c.execNodes[i]).clone();
                        // The copy starts without the original's pipelet, so the two runs do not
                        // share it.
                        copy.setPipelet(null);
                        copies.put((FlowMapInvoke) c.execNodes[i], copy);
                        c.execNodes[i] = copy;
                    }
                    else if (c.execNodes[i] instanceof SuperMapCopy)
                    {
                        SuperMapCopy s = (SuperMapCopy) c.execNodes[i];
                        FlowMapInvoke invoke = copies.get(s.getMapInvoke());
                        // An output copy whose transformer is not in this list keeps the one it
                        // had.
                        c.execNodes[i] = new SuperMapCopy(invoke != null ? invoke : s.getMapInvoke(), s.getMapCopy());
                    }
                }
            }
            return c;
        }
        catch (CloneNotSupportedException e)
        {
            // Unreachable, since the class implements Cloneable.
            return null;
        }
    }
}
