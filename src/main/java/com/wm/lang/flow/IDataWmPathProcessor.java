/*
 * Reads and writes values at WmPath addresses inside IData pipelines. The static getNode and
 * putNode follow one chain of documents level by level, using one WmPathItemProcessor per path
 * item. The instance methods work on the path given at construction, and at spanning items they
 * fan out over every element of a document list. getPathContainer collects the existing documents
 * that hold the last item, with the list length chosen at each level. createPathContainer builds
 * such documents in a target. Both lay out their holders in the same order, list by list.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.pluggable.WmIDataList;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies WmPaths to IData pipelines.
 * <p>
 * The static methods follow a single chain of documents: every item but the last must lead to
 * a document (a fixed index selects one element of a document list), the last one addresses
 * the value. An instance works for one MapWmPathInfo and also spans document lists (see
 * MapPathProcessorIf).
 */
public class IDataWmPathProcessor implements MapPathProcessorIf
{
    /**
     * The path whose items drive getPathContainer and createPathContainer; its last item is never
     * walked here, because it addresses the value inside each holder.
     */
    MapWmPathInfo path;

    public IDataWmPathProcessor(MapWmPathInfo path)
    {
        this.path = path;
    }

    /** The value at the path, or null when some level is missing or not a document. */
    public static Object getNode(IData data, WmPathItem[] items)
    {
        if (data == null || items == null || items.length == 0)
            return null;
        IData parent = data;
        // Only the items before the last are walked; any item that does not give a document ends
        // the lookup with null, so a string found midway is not looked into.
        for (int i = 0; i < items.length - 1; i++)
        {
            Object o = new WmPathItemProcessor(items[i]).get(parent, data);
            if (!(o instanceof IData))
                return null;
            parent = (IData) o;
        }
        return new WmPathItemProcessor(items[items.length - 1]).get(parent, data);
    }

    /**
     * Puts the value at the path, creating the missing documents on the way; a null value
     * removes the addressed entry.
     */
    public static void putNode(IData data, Object value, WmPathItem[] items)
    {
        if (data == null || items == null || items.length == 0)
            return;
        IData parent = data;
        for (int i = 0; i < items.length - 1; i++)
        {
            WmPathItemProcessor proc = new WmPathItemProcessor(items[i]);
            Object o = proc.get(parent, data);
            if (!(o instanceof IData))
            {
                // With a null value, a missing level means there is nothing to remove, so no empty
                // documents are created on the way.
                if (value == null)
                    return;
                // A missing level, or one holding a non-document, is replaced by a new empty
                // document before descending.
                o = IDataFactory.create();
                proc.put(parent, o, true, data);
            }
            parent = (IData) o;
        }
        WmPathItemProcessor proc = new WmPathItemProcessor(items[items.length - 1]);
        // A null value deletes the entry rather than storing null.
        if (value == null)
            proc.delete(parent, data);
        else
            proc.put(parent, value, true, data);
    }

    /** Puts the value at the entry the item addresses in parent; variables come from pipeline. */
    public static void put(IData parent, Object value, WmPathItem item, IData pipeline)
    {
        new WmPathItemProcessor(item).put(parent, value, true, pipeline);
    }

    /**
     * Walks the existing documents down to the level above the value, keeping one holder slot per
     * combination of list indexes. At a spanning item, every holder's list is padded with nulls to
     * the longest one; for example, two holders with lists of three and one documents give six
     * slots a0, a1, a2, b0, null, null and size 3. Returns null when no slot holds a document,
     * which includes every list being empty.
     */
    public MapFlatData getPathContainer(IData data, IData source)
    {
        WmPathItem[] items = path.getPathItems();
        // levels counts the items above the value; sizes[k] records how many slots each holder
        // produced at level k.
        int levels = items.length - 1;
        int[] sizes = new int[levels];
        List<IData> holders = new ArrayList<IData>();
        holders.add(data);
        for (int k = 0; k < levels; k++)
        {
            WmPathItemProcessor proc = new WmPathItemProcessor(items[k]);
            List<IData> next = new ArrayList<IData>();
            if (MapWmPathInfo.isSpanning(items[k]))
            {
                List<IData[]> lists = new ArrayList<IData[]>();
                int max = 0;
                for (IData holder : holders)
                {
                    IData[] list = toList(holder == null ? null : proc.get(holder, source));
                    lists.add(list);
                    max = Math.max(max, list == null ? 0 : list.length);
                }
                for (IData[] list : lists)
                {
                    for (int j = 0; j < max; j++)
                        next.add(list != null && j < list.length ? list[j] : null);
                }
                sizes[k] = max;
            }
            else
            {
                for (IData holder : holders)
                {
                    Object o = holder == null ? null : proc.get(holder, source);
                    // A non-document value at a fixed item leaves a null slot, so positions stay
                    // aligned with the other holders.
                    next.add(o instanceof IData ? (IData) o : null);
                }
                sizes[k] = 1;
            }
            holders = next;
        }
        boolean any = false;
        for (IData holder : holders)
            any |= holder != null;
        return any ? new MapFlatData(holders.toArray(new IData[holders.size()]), sizes) : null;
    }

    /**
     * Makes sure the documents above the value exist in target, with each spanning list at least
     * as long as sizes asks; a missing or zero entry means one. The returned sizes are the lengths
     * actually used.
     */
    public MapFlatData createPathContainer(IData target, int[] sizes, IData source)
    {
        WmPathItem[] items = path.getPathItems();
        int levels = items.length - 1;
        int[] made = new int[levels];
        List<IData> holders = new ArrayList<IData>();
        holders.add(target);
        for (int k = 0; k < levels; k++)
        {
            WmPathItemProcessor proc = new WmPathItemProcessor(items[k]);
            List<IData> next = new ArrayList<IData>();
            if (MapWmPathInfo.isSpanning(items[k]))
            {
                int want = sizes != null && k < sizes.length ? Math.max(1, sizes[k]) : 1;
                for (IData holder : holders)
                {
                    Object o = proc.get(holder, source);
                    IData[] list = toList(o);
                    // toList gives a fresh array for a table or single document, and an array of
                    // an IData subtype cannot take new plain documents, so in these cases the
                    // elements are copied into a long enough new IData[].
                    if (list == null || list.length < want || list != o || list.getClass() != IData[].class)
                    {
                        IData[] grown = new IData[Math.max(want, list == null ? 0 : list.length)];
                        if (list != null)
                            System.arraycopy(list, 0, grown, 0, list.length);
                        list = grown;
                    }
                    // Only the first want elements become holders; longer existing lists keep
                    // their extra elements untouched, and null slots get new documents.
                    for (int j = 0; j < want; j++)
                    {
                        if (list[j] == null)
                            list[j] = IDataFactory.create();
                        next.add(list[j]);
                    }
                    // A replacement array is stored back, so a single document or table at this
                    // item becomes a document list.
                    if (list != o)
                        proc.put(holder, list, true, source);
                }
                made[k] = want;
            }
            else
            {
                for (IData holder : holders)
                {
                    Object o = proc.get(holder, source);
                    // A missing or non-document value at a fixed item is replaced by a new
                    // document.
                    if (!(o instanceof IData))
                    {
                        o = IDataFactory.create();
                        proc.put(holder, o, true, source);
                    }
                    next.add((IData) o);
                }
                made[k] = 1;
            }
            holders = next;
        }
        return new MapFlatData(holders.toArray(new IData[holders.size()]), made);
    }

    /** A document list as an array: a table gives its rows, a single document a list of one. */
    static IData[] toList(Object o)
    {
        if (o instanceof IData[])
            return (IData[]) o;
        if (o instanceof WmIDataList)
            return ((WmIDataList) o).getItems();
        if (o instanceof IData)
            return new IData[] {(IData) o};
        // Anything else, null included, is not treated as a document list.
        return null;
    }
}
