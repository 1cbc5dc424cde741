package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

/**
 * A pipeline path as map steps, loops, branches and scopes use it: the WmPath items, the text it
 * was made from, and what the mapping run time needs to read and write the addressed value.
 * <p>
 * A path is "/item/item..." (the leading slash may be left out); the last item addresses the
 * data, the items before it the documents that hold it. An item without a fixed index whose
 * dimension is 1 or more (a document list) spans all its elements. Items without type or
 * dimension take them from a schema record when the path is compiled.
 */
public class MapWmPathInfo extends WmPathInfo
{
    /** The path text as it was given to create. */
    public String path;

    String className;
    boolean bestEffort;
    boolean isTarget;
    /**
     * Built on first use and reset whenever compile, setClassName or setBestEffort changes its
     * inputs.
     */
    WmPathItemProcessor dataProcessor;

    protected MapWmPathInfo(WmPathItem[] pathItems, String path)
    {
        super(pathItems);
        this.path = path;
    }

    /**
     * Parses a path; null when the text is null, empty, not a path or holds an item without a
     * name.
     */
    public static MapWmPathInfo create(String path)
    {
        if (path == null || path.length() == 0)
            return null;
        WmPathItem[] items = parsePath(path);
        // Text that gives no items is not a path.
        if (items == null || items.length == 0)
            return null;
        for (int i = 0; i < items.length; i++)
        {
            // An empty item, as in "/a//b", makes the whole path invalid.
            if (items[i].getName().length() == 0)
                return null;
        }
        return new MapWmPathInfo(items, path);
    }

    /** The path in the form shown to users, without types and dimensions. */
    public String getPathDisplayString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pathItems.length; i++)
            sb.append(pathItems[i].getDisplayString());
        return sb.toString();
    }

    /** Identifies the addressed location whatever the types: equal IDs address the same value. */
    public String getPathID()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pathItems.length; i++)
            sb.append(pathItems[i].getID());
        return sb.toString();
    }

    public WmPathItem getDataPathItem()
    {
        // Never fails: create rejects paths without items.
        return pathItems[pathItems.length - 1];
    }

    public String getDataName()
    {
        return getDataPathItem().getName();
    }

    public int getDataType()
    {
        return getDataPathItem().getType();
    }

    /** Dimension of the addressed value itself, after its fixed indices (0 when unknown). */
    public int getDataDimension()
    {
        // An unknown (negative) dimension counts as 0.
        return Math.max(0, getDataPathItem().getDimension());
    }

    /** Number of items. */
    public int getPathDepth()
    {
        return pathItems.length;
    }

    /** Sum of the dimensions left open along the whole path. */
    public int getPathDimension()
    {
        int dim = 0;
        for (int i = 0; i < pathItems.length; i++)
            dim += Math.max(0, pathItems[i].getDimension());
        return dim;
    }

    /** Type of the addressed value; an untyped path counts as an object (3). */
    public int getPathType()
    {
        int type = getDataType();
        return type == WmPathItem.TYPE_ANY ? NSField.FIELD_OBJECT : type;
    }

    /** The type of every item, in path order. */
    public int[] getTypeInfo()
    {
        int[] types = new int[pathItems.length];
        for (int i = 0; i < pathItems.length; i++)
            types[i] = pathItems[i].getType();
        return types;
    }

    /**
     * How the documents holding the value are reached: 1 when the value sits in the top
     * document itself, 2 when a single chain of documents leads to it, 0 when some document
     * list is spanned on the way.
     */
    public int getPathCharacter()
    {
        // A one-item path is 1 even when that item is a list, since the data item is never checked
        // for spanning.
        if (pathItems.length == 1)
            return 1;
        for (int i = 0; i < pathItems.length - 1; i++)
        {
            if (isSpanning(pathItems[i]))
                return 0;
        }
        return 2;
    }

    /** True for a document level that spans all elements of a list. */
    static boolean isSpanning(WmPathItem item)
    {
        return item.getDimension() > 0;
    }

    /**
     * Takes the type and dimension of untyped items from the record the path is applied to.
     * A target path converts the values written to it to its type and dimension.
     */
    public void compile(NSRecord schema, boolean isTarget)
    {
        this.isTarget = isTarget;
        dataProcessor = null;
        NSRecord record = schema;
        for (int i = 0; i < pathItems.length && record != null; i++)
        {
            // Lookup is by name and index of the item, stepping down one record per item.
            NSField field = NSRecordWmPathProcessor.get(record, pathItems[i], false);
            // On a missing field the remaining items stay untyped, and the data processor stays
            // reset.
            if (field == null)
                return;
            // Only untyped items take the schema's type; types given in the path are kept.
            if (pathItems[i].getType() == WmPathItem.TYPE_ANY)
                pathItems[i].setType(field.getType());
            if (pathItems[i].getNodeDimension() == WmPathItem.DIMENSION_ANY)
                pathItems[i].setNodeDimension(field.getDimensions());
            // Stops once a field is not a record; later items stay as written.
            record = field instanceof NSRecord ? (NSRecord) field : null;
        }
    }

    public void compile(NSRecord schema)
    {
        compile(schema, false);
    }

    /** Java class the values written to this path are converted to (e.g. java.lang.Integer). */
    public void setClassName(String className)
    {
        this.className = className;
        dataProcessor = null;
    }

    /** With best effort a value that cannot be converted is written as it is. */
    public void setBestEffort(boolean bestEffort)
    {
        this.bestEffort = bestEffort;
        dataProcessor = null;
    }

    /** Reads, writes and converts the value addressed by the last item. */
    public WmPathItemProcessor getDataProcessor()
    {
        if (dataProcessor == null)
            dataProcessor = new WmPathItemProcessor(getDataPathItem(), className, isTarget, bestEffort);
        return dataProcessor;
    }

    /** The data converted as a value written to this path would be. */
    public Object convertData(Object data)
    {
        // A new processor, always as a target with best effort, whatever this path's flags; the
        // cached one is left alone.
        return new WmPathItemProcessor(getDataPathItem(), className, true, true).convert(data);
    }
}
