package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.LocalizedExceptionInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Checks the nodes of a map step at design time and sorts them by kind.
 * <p>
 * A copy is valid when both paths parse and the source type can be copied to the target type
 * (FlowMapCopy.getValidation); a set or delete when its path parses; a for-each when both its
 * arrays are lists whose types can be copied. Apart from conditional copies, a target path may
 * be written by one node only: the paths written so far are kept as "assigned fields".
 */
public class MapValidator
{
    FlowMap map;
    /**
     * Path IDs of the written targets; null until validate runs or a method needs it.
     */
    Set<String> assigned;

    public MapValidator(FlowMap map)
    {
        this.map = map;
    }

    /** Recomputes the assigned fields from the nodes of the map. */
    public void validate()
    {
        // Rebuilt from scratch, so nodes no longer in the map leave nothing behind.
        assigned = new HashSet<String>();
        FlowElement[] nodes = map.getNodes();
        for (int i = 0; nodes != null && i < nodes.length; i++)
            addAssignedField(nodes[i]);
    }

    public FlowMapCopy[] getCopyMaps()
    {
        return nodesOf(FlowMapCopy.class);
    }

    public FlowMapSet[] getSetMaps()
    {
        return nodesOf(FlowMapSet.class);
    }

    public FlowMapDelete[] getDeleteMaps()
    {
        return nodesOf(FlowMapDelete.class);
    }

    public FlowMapInvoke[] getInvokeMaps()
    {
        return nodesOf(FlowMapInvoke.class);
    }

    public FlowMapForEach[] getForEachMaps()
    {
        return nodesOf(FlowMapForEach.class);
    }

    /** The nodes of that kind in map order, or null when there are none. */
    private <T> T[] nodesOf(Class<T> kind)
    {
        FlowElement[] nodes = map.getNodes();
        List<T> found = new ArrayList<T>();
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            if (kind.isInstance(nodes[i]))
                found.add(kind.cast(nodes[i]));
        }
        if (found.isEmpty())
            return null;
        // The array is made with the runtime class of kind, so the unchecked cast holds.
        return found.toArray((T[]) Array.newInstance(kind, found.size()));
    }

    public boolean isValid(FlowElement node)
    {
        return getValidation(node) == null;
    }

    /** Why the node cannot be part of the map, or null when it can. */
    public String getValidation(FlowElement node)
    {
        if (node instanceof FlowMapCopy)
        {
            FlowMapCopy copy = (FlowMapCopy) node;
            String msg = FlowMapCopy.getValidation(copy.getMapFrom(), copy.getMapTo());
            // Only unconditional copies must have a free target; several conditional copies may
            // write the same path.
            if (msg == null && copy.getCondition() == null && !isFreeFor(node, copy.getMapTo()))
                msg = message(FlowExceptionBundle.CANT_COPY_PATH, new Object[] {copy.getMapTo()});
            return msg;
        }
        if (node instanceof FlowMapSet)
        {
            FlowMapSet set = (FlowMapSet) node;
            if (!set.isValid())
                return message(FlowExceptionBundle.ILLEGAL_PATH, new Object[] {set.getField()});
            if (!isFreeFor(node, set.getField()))
                return message(FlowExceptionBundle.CANT_COPY_PATH, new Object[] {set.getField()});
            return null;
        }
        if (node instanceof FlowMapDelete)
        {
            FlowMapDelete delete = (FlowMapDelete) node;
            // A delete writes nothing, so its path is never checked against the assigned fields.
            return delete.isValid() ? null : message(FlowExceptionBundle.ILLEGAL_PATH, new Object[] {delete.getField()});
        }
        if (node instanceof FlowMapForEach)
        {
            FlowMapForEach forEach = (FlowMapForEach) node;
            return isValidForEach(forEach.getInarray(), forEach.getOutarray()) ? null
                : message(FlowExceptionBundle.CANNOT_CREATE_FOREACH, new Object[] {forEach.getInarray(), forEach.getOutarray()});
        }
        // Transformers always pass here; their input maps are checked by getInvalidTransformers.
        if (node instanceof FlowMapInvoke)
            return null;
        return message(FlowExceptionBundle.NOT_A_MAP_NODE, new Object[] {node == null ? null : node.getFlowType()});
    }

    /** True when no node of the map writes the path yet. */
    public boolean isValidAssignedField(String to)
    {
        if (assigned == null)
            validate();
        MapWmPathInfo path = MapWmPathInfo.create(to);
        // A path that does not parse is never reported as free.
        return path != null && !assigned.contains(path.getPathID());
    }

    /** True when the path is not written yet, or written only by this node of the map. */
    private boolean isFreeFor(FlowElement node, String to)
    {
        if (isValidAssignedField(to))
            return true;
        String id = assignedID(node);
        FlowElement[] nodes = map.getNodes();
        boolean own = false;
        // A node writing no parsable path, or one not in the map, is not free; another node with
        // the same ID also makes it not free.
        for (int i = 0; id != null && nodes != null && i < nodes.length; i++)
        {
            if (nodes[i] == node)
                own = true;
            else if (id.equals(assignedID(nodes[i])))
                return false;
        }
        return own;
    }

    /** Valid paths and types; with checkAssigned the target must not be written yet. */
    public boolean isValidCopy(String from, String to, boolean checkAssigned)
    {
        if (!FlowMapCopy.isValid(from, to))
            return false;
        return !checkAssigned || isValidAssignedField(to);
    }

    /** Both arrays parse, are lists and have types a copy allows. */
    public boolean isValidForEach(String from, String to)
    {
        MapWmPathInfo in = MapWmPathInfo.create(from);
        if (!isList(in))
            return false;
        // With no out-array only the in-array is checked.
        if (to == null)
            return true;
        MapWmPathInfo out = MapWmPathInfo.create(to);
        return isList(out) && FlowMapCopy.getValidation(in, out) == null;
    }

    /** A path to a list, or an untyped path (which may hold one). */
    private static boolean isList(MapWmPathInfo path)
    {
        // An untyped node dimension is accepted, since compile may still make it a list.
        return path != null && (path.getPathDimension() >= 1
            || path.getDataPathItem().getNodeDimension() == WmPathItem.DIMENSION_ANY);
    }

    /** Notes the path the node writes (unconditional copies, sets, for-each out-arrays). */
    public void addAssignedField(FlowElement node)
    {
        if (assigned == null)
        {
            // validate reads every node of the map, so this node is counted only when the map
            // already holds it.
            validate();
            return;
        }
        String id = assignedID(node);
        if (id != null)
            assigned.add(id);
    }

    /** Frees the path the node wrote. */
    public void deleteAssignedField(FlowElement node)
    {
        if (assigned == null)
        {
            // The rebuilt set still holds this path while the node is in the map.
            validate();
            return;
        }
        String id = assignedID(node);
        if (id != null)
            assigned.remove(id);
    }

    private static String assignedID(FlowElement node)
    {
        MapWmPathInfo path = null;
        // A conditional copy writes no assigned field.
        if (node instanceof FlowMapCopy && ((FlowMapCopy) node).getCondition() == null)
            path = MapWmPathInfo.create(((FlowMapCopy) node).getMapTo());
        else if (node instanceof FlowMapSet)
            path = MapWmPathInfo.create(((FlowMapSet) node).getField());
        else if (node instanceof FlowMapForEach)
            path = MapWmPathInfo.create(((FlowMapForEach) node).getOutarray());
        return path == null ? null : path.getPathID();
    }

    /** The transformers whose input map would need to loop over a list, which they cannot. */
    public FlowMapInvoke[] getInvalidTransformers()
    {
        FlowMapInvoke[] invokes = getInvokeMaps();
        List<FlowMapInvoke> invalid = new ArrayList<FlowMapInvoke>();
        for (int i = 0; invokes != null && i < invokes.length; i++)
        {
            if (!invokes[i].hasValidInputMap())
                invalid.add(invokes[i]);
        }
        return invalid.isEmpty() ? null : invalid.toArray(new FlowMapInvoke[invalid.size()]);
    }

    private static String message(String key, Object[] subs)
    {
        // Messages are formatted in the JVM default locale.
        return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName(), key, subs,
            FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(Locale.getDefault());
    }
}
