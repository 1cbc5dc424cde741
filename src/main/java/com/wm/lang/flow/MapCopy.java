package com.wm.lang.flow;

import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the compiled copies: the two paths, their processors, and commonPath, which pairs
 * the document lists spanned by the target with those spanned by the source.
 * <p>
 * commonPath has one entry per target item: for a spanning target level the (1-based) number
 * of the source level it follows, otherwise -1. Spanning levels pair from the innermost out,
 * so copying /orders/lines/sku to /items/sku follows the lines.
 */
public abstract class MapCopy implements MapCopyIf
{
    MapWmPathInfo fromPath;
    MapWmPathInfo toPath;
    MapPathProcessorIf fromProcessor;
    MapPathProcessorIf toProcessor;
    int[] commonPath;

    public MapCopy(MapWmPathInfo fromPath, MapWmPathInfo toPath)
    {
        this.fromPath = fromPath;
        this.toPath = toPath;
        fromProcessor = MapPathProcessorFactory.create(fromPath);
        toProcessor = MapPathProcessorFactory.create(toPath);

        List<Integer> fromSpans = spans(fromPath.getPathItems());
        List<Integer> toSpans = spans(toPath.getPathItems());
        commonPath = new int[toPath.getPathDepth()];
        // -1 for non-spanning levels and for spanning levels left without a source partner.
        for (int i = 0; i < commonPath.length; i++)
            commonPath[i] = -1;
        // Example: from /orders/lines/sku spans levels [0, 1], to /items/sku spans [0];
        // commonPath[0] = 1 + 1 = 2, the lines. Extra source levels stay unpaired.
        int f = fromSpans.size() - 1;
        for (int t = toSpans.size() - 1; t >= 0 && f >= 0; t--, f--)
            commonPath[toSpans.get(t).intValue()] = fromSpans.get(f).intValue() + 1;
    }

    /** The document levels (all items but the last) that span a document list. */
    private static List<Integer> spans(WmPathItem[] items)
    {
        List<Integer> spans = new ArrayList<Integer>();
        // The last item is the data itself, never a holder, so it is skipped.
        for (int i = 0; i < items.length - 1; i++)
        {
            if (MapWmPathInfo.isSpanning(items[i]))
                spans.add(Integer.valueOf(i));
        }
        return spans;
    }
}
