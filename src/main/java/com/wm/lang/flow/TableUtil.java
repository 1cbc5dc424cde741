package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.pluggable.WmIDataList;

/**
 * Lets flow steps work on tables (WmIDataList values such as com.wm.util.Table) as on document
 * lists: findTable replaces the tables met along a path by the arrays of their rows, and
 * recoverTable, after the step, writes the rows back into the same tables and puts the tables
 * back in place.
 */
public class TableUtil
{
    /**
     * Replaces every table on the path by its rows. Returns one entry per path item, the table
     * found there or null, or an empty array when the path meets no table.
     */
    public static WmIDataList[] findTable(IData pipeline, WmPathItem[] items, IData source)
    {
        if (pipeline == null || items == null)
            return new WmIDataList[0];
        WmIDataList[] tables = new WmIDataList[items.length];
        boolean any = false;
        IData holder = pipeline;
        for (int k = 0; k < items.length && holder != null; k++)
        {
            WmPathItemProcessor proc = new WmPathItemProcessor(items[k]);
            IDataCursor c = holder.getCursor();
            // seek leaves the cursor on the entry, so setValue replaces that entry inside the
            // holder itself.
            if (proc.seek(c) && c.getValue() instanceof WmIDataList)
            {
                tables[k] = (WmIDataList) c.getValue();
                c.setValue(tables[k].getItems());
                any = true;
            }
            c.destroy();
            // This read comes after the swap. With an index it descends into a row; without one,
            // next is an IData[], which is not an IData, so the walk stops.
            Object next = proc.get(holder, source);
            holder = next instanceof IData ? (IData) next : null;
        }
        // An empty array, rather than an array of nulls, makes recoverTable return at once.
        return any ? tables : new WmIDataList[0];
    }

    public static WmIDataList[] findTable(IData pipeline, String path, IData source)
    {
        MapWmPathInfo info = MapWmPathInfo.create(path);
        return info == null ? new WmIDataList[0] : findTable(pipeline, info.getPathItems(), source);
    }

    /** Puts the rows back into the tables found by findTable, deepest first. */
    public static void recoverTable(IData pipeline, WmPathItem[] items, WmIDataList[] tables, IData source)
    {
        if (pipeline == null || items == null || tables == null || tables.length == 0)
            return;
        // holders[k] is the document holding item k. It stays null past the point where the walk
        // stopped.
        IData[] holders = new IData[items.length];
        IData holder = pipeline;
        for (int k = 0; k < items.length && holder != null; k++)
        {
            holders[k] = holder;
            Object next = new WmPathItemProcessor(items[k]).get(holder, source);
            holder = next instanceof IData ? (IData) next : null;
        }
        // The rows of an outer table are the holders of the inner items, so inner entries are
        // turned back into tables before the outer rows are handed back.
        for (int k = Math.min(items.length, tables.length) - 1; k >= 0; k--)
        {
            if (tables[k] == null || holders[k] == null)
                continue;
            IDataCursor c = holders[k].getCursor();
            // A table is restored only if a row array is still in place. If the step put something
            // else there, the table is left out.
            if (new WmPathItemProcessor(items[k]).seek(c) && c.getValue() instanceof IData[])
            {
                IData[] rows = (IData[]) c.getValue();
                tables[k].putItems(rows);
                try
                {
                    // Rows the step removed are deleted from the end, e.g. 5 rows before and 3
                    // after drops rows 4 and 3.
                    while (tables[k].getSize() > rows.length)
                        tables[k].deleteItemAt(tables[k].getSize() - 1);
                }
                catch (Exception e)
                {
                    // the table refuses to shrink: its surplus rows stay
                }
                c.setValue(tables[k]);
            }
            c.destroy();
        }
    }

    public static void recoverTable(IData pipeline, WmPathItem[] items, WmIDataList[] tables)
    {
        // The pipeline doubles as the source for variable indices.
        recoverTable(pipeline, items, tables, pipeline);
    }

    public static void recoverTable(IData pipeline, String path, WmIDataList[] tables)
    {
        MapWmPathInfo info = MapWmPathInfo.create(path);
        if (info != null)
            recoverTable(pipeline, info.getPathItems(), tables, pipeline);
    }
}
