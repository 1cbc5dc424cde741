/*
 * Builds and resolves string paths that locate a node, or an attribute of a node, inside a flow
 * tree, and uses them to read or replace what they address. createPath walks up from a node to its
 * FlowRoot and appends one ServicePathItem per level after a version prefix. get and getPathNodes
 * parse a path and descend from the root one item at a time, stopping at the first result that is
 * not a FlowElement. set follows the same descent for all but the last item, then changes the
 * child or attribute that the last item names and records the outcome as an Info on an Item it
 * adds to the caller's collection. validateMapPath reads a mapping path string through get and
 * checks its record part against an NSRecord.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Info.InfoCode;
import com.wm.lang.ns.search.Item;
import com.wm.util.JournalLogger;

import java.util.Collection;
import java.util.ResourceBundle;

public class FlowPathInfo extends ServicePathInfo
{
    private static final String VERSION_TAG = "Flow Path";
    private static final String VERSION_NUMBER = "1.0";

    // separates map set field and value
    public static final String MAPSET_FIELD_VALUE_SEP = "#";
    /**
     * Shared instance handed out by current(); the constructor is protected, so code outside this
     * package and its subclasses obtains the instance that way.
     */
    private static FlowPathInfo _instance = new FlowPathInfo();

    /**
     * Refactoring failure messages are looked up here by key: "160.5" when the path cannot be
     * parsed, "160.4" when an inner step is not a flow element, and "160.1" when a new map
     * condition is malformed.
     */
    static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.wm.lang.ns.resources.RefactorMessageBundle");

    protected FlowPathInfo()
    {
    }

    /**
     * Declared as ServicePathInfo, so callers must cast to reach the flow-specific methods.
     */
    public static ServicePathInfo current()
    {
        return _instance;
    }

    protected String getVersionTag()
    {
        return VERSION_TAG;
    }

    protected String getVersionNumber()
    {
        return VERSION_NUMBER;
    }

    /**
     * Returns null for a null node. Otherwise the path is the version prefix, then items from the
     * root's child down to node, then an optional attribute item. Example: node is child 2 of a
     * sequence that is child 0 of the root, with attr "label": the result is prefix +
     * item(sequence type, 0) + item(node type, 2) + item("label", -2, attrPath).
     */
    public String createPath(FlowElement node, String attr, String attrPath)
    {
        if (node == null)
            return null;

        StringBuffer p = new StringBuffer(createVersion());
        createPath(p, node, attr, attrPath);
        return p.toString();
    }

    public String createPath(FlowElement node)
    {
        return createPath(node, null, null);
    }

    /**
     * Recursing before appending puts ancestors first, so items read from root to leaf. The
     * FlowRoot itself adds no item, which is why get starts its descent at the root. The parent
     * chain must end at a FlowRoot, because the recursion has no other stop. Only the original
     * node receives attr, since the recursive calls pass null.
     */
    private void createPath(StringBuffer path, FlowElement node, String attr, String attrPath)
    {
        if (node instanceof FlowRoot)
            return;

        FlowElement parent = node.getParent();
        createPath(path, parent, null, null);
        // A map under an invoke is addressed by the slot that holds it, found by identity, not by
        // its child index. Any attr given for that map is overwritten, and the map's own flow type
        // is not written. Index -2 marks the item as an attribute rather than a position.
        if (parent instanceof FlowInvoke && node instanceof FlowMap)
        {
            if (parent.getInputMap() == node)
                attr = "input_map";
            else
                attr = "output_map";
            ServicePathItem item = new ServicePathItem(attr, -2, null);
            path.append(item.toString());
        }
        else
        {
            // Any other node is written as its flow type plus its position in the parent's nodes
            // list.
            ServicePathItem item = new ServicePathItem(node.getFlowType(), indexOf(parent, node),
                    null);
            path.append(item.toString());
            // attrPath is carried only on this trailing attribute item.
            if (attr != null)
            {
                item = new ServicePathItem(attr, -2, attrPath);
                path.append(item.toString());
            }
        }
    }

    /**
     * Matches by identity (==), so only that exact instance counts. It returns -1 when node is not
     * in parent.nodes, and get and set treat an index of -1 as "no node".
     */
    private int indexOf(FlowElement parent, FlowElement node)
    {
        int size = parent.nodes.size();
        for (int i = 0; i < size; i++)
        {
            if (node == parent.nodes.get(i))
                return i;
        }
        return -1;
    }

    /**
     * Null inputs and any exception from parsePath both give null. The walk returns the first
     * non-element result, which is an attribute value or null. If every item resolves to an
     * element, the last element is returned. An attribute that yields an element, such as
     * input_map or field_value, lets the walk continue from it.
     */
    public Object get(FlowRoot root, String path)
    {
        if (root == null || path == null)
            return null;

        ServicePathItem[] items = null;
        try
        {
            items = parsePath(path);
        }
        catch (Exception e)
        {
        }
        if (items == null)
            return null;

        FlowElement parent = root;
        Object o = null;
        for (int i = 0; i < items.length; i++)
        {
            o = get(parent, items[i]);

            // stop at last item or last found node
            if (!(o instanceof FlowElement))
                return o;
            parent = (FlowElement) o;
        }
        return parent;
    }

    /**
     * Uses the same walk as get but keeps every step. The array always has one slot per parsed
     * item, and slots after the first non-element result stay null.
     */
    public Object[] getPathNodes(FlowRoot root, String path)
    {
        if (root == null || path == null)
            return null;

        ServicePathItem[] items = null;
        try
        {
            items = parsePath(path);
        }
        catch (Exception e)
        {
        }
        if (items == null)
            return null;

        Object[] nodes = new Object[items.length];
        FlowElement parent = root;
        Object o = null;
        for (int i = 0; i < items.length; i++)
        {
            o = get(parent, items[i]);
            nodes[i] = o;

            // stop at last item or last found node
            if (!(o instanceof FlowElement))
                return nodes;
            parent = (FlowElement) o;
        }
        return nodes;
    }

    /**
     * Resolves one step from parent. An index of 0 or more selects a child. An index of -1 gives
     * null. Any other negative index, such as -2 from createPath, selects the attribute named by
     * the item's type. label, scope and timeout are checked first for every element, so those
     * names never reach the type-specific branches below.
     */
    public Object get(FlowElement parent, ServicePathItem item)
    {
        if (item.getIndex() >= 0)
        {
            return parent.getNodeAt(item.getIndex());
        }
        else if (item.getIndex() == -1)
        {
            return null;
        }
        String attr = item.getType();
        if ("label".equals(attr))
        {
            return parent.getName();
        }
        else if ("scope".equals(attr))
        {
            return parent.getScope();
        }
        else if ("timeout".equals(attr))
        {
            return parent.getTimeoutString();
        }
        else if (parent instanceof FlowInvoke)
        {
            if ("input_map".equals(attr))
            {
                return parent.getInputMap();
            }
            else if ("output_map".equals(attr))
            {
                return parent.getOutputMap();
            }
            else
            {
                return null;
            }
        }
        else if (parent.getParent() instanceof FlowMap)
        {
            String field = null;
            if ((parent instanceof FlowMapCopy) && "to_field".equals(attr))
            {
                field = ((FlowMapCopy) parent).getMapTo();
            }
            else if ((parent instanceof FlowMapCopy) && "from_field".equals(attr))
            {
                field = ((FlowMapCopy) parent).getMapFrom();
            }
            else if ((parent instanceof FlowMapCopy) && "condition".equals(attr))
            {
                field = ((FlowMapCopy) parent).getCondition();
            }
            else if ((parent instanceof FlowMapCopy) && "from".equals(attr))
            {
                // "from" and "to" give only the variable array index of the parsed expression's
                // data path item, not the whole field path.
                field = ((FlowMapCopy) parent).getParsedFrom().getDataPathItem().getVarArrayIndex();
            }
            else if ((parent instanceof FlowMapCopy) && "to".equals(attr))
            {
                field = ((FlowMapCopy) parent).getParsedTo().getDataPathItem().getVarArrayIndex();
            }
            else if ((parent instanceof FlowMapSet) && "field".equals(attr))
            {
                field = ((FlowMapSet) parent).getField();
            }
            else if ((parent instanceof FlowMapSet) && "field_value".equals(attr))
            {
                // the field value is held by the map set node itself
                return parent;
            }
            else if ((parent instanceof FlowMapDelete) && "field".equals(attr))
            {
                field = ((FlowMapDelete) parent).getField();
            }
            return field;
        }
        else if (parent instanceof FlowLoop)
        {
            if ("in-array".equals(attr))
                return ((FlowLoop) parent).getInArray();
            else if ("out-array".equals(attr))
                return ((FlowLoop) parent).getOutArray();
        }
        else if (parent instanceof FlowBranch)
        {
            if ("switch".equals(attr))
                return ((FlowBranch) parent).getBranchSwitch();
        }
        else if (parent instanceof FlowRetry)
        {
            if ("$retries".equals(attr))
                return ((FlowRetry) parent).getCountString();
            if ("backoff".equals(attr))
                return ((FlowRetry) parent).getBackoffString();
        }
        else if (parent instanceof FlowExit)
        {
            if ("failure-message".equals(attr))
                return ((FlowExit) parent).getFailureMessage();

            if ("failure-name".equals(attr))
                return ((FlowExit) parent).getFailureName();

            if ("failure-instance".equals(attr))
                return ((FlowExit) parent).getFailureInstance();
        }

        return null;
    }

    /**
     * The Item for path is added to searchItems before any other work, so the caller gets an entry
     * even when the edit fails. searchItems must therefore be non-null whenever root and path are.
     * Each outcome that sets an Info adds one Info to that Item.
     */
    public Object set(FlowRoot root, Object node, String path, Collection<Item> searchItems)
    {
        if (root == null || path == null)
            return null;

        Item item = new Item(new FlowBody(), path);
        searchItems.add(item);

        ServicePathItem[] items = null;
        try
        {
            items = parsePath(path);
        }
        catch (Exception e)
        {
        }
        if (items == null)
        {
            item.addItemInfo(new Info(InfoCode.NOT_REFACTORED, bundle.getString("160.5")));
            JournalLogger.logError(8, 160, root.getNSName(), path);
            return null;
        }

        FlowElement parent = root;
        Object o = null;
        // The last item is left out of the walk because it names what to change, not where to
        // descend.
        for (int i = 0; i < items.length - 1; i++)
        {
            o = get(parent, items[i]);

            // every item before the last must resolve to a flow element
            if (!(o instanceof FlowElement))
            {
                item.addItemInfo(new Info(InfoCode.NOT_REFACTORED, bundle.getString("160.4")));
                JournalLogger.logError(8, 160, root.getNSName(), path);
                return null;
            }
            parent = (FlowElement) o;
        }
        // If the last item is a position and node is an element, the child at that position is
        // swapped in place and the old child is returned. An index of -1 cannot be edited. Any
        // other index goes on to the attribute cases by name.
        int index = items[items.length - 1].getIndex();
        if (index >= 0 && node instanceof FlowElement)
        {
            FlowElement ret = parent.getNodeAt(index);
            parent.setNodeAt((FlowElement) node, index);
            item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            return ret;
        }
        else if (index == -1)
        {
            item.addItemInfo(new Info(InfoCode.NOT_REFACTORED));
            JournalLogger.logError(8, 160, root.getNSName(), path);
            return null;
        }
        String attr = items[items.length - 1].getType();
        // Attribute edits below this point require a String node. label is stored through setName.
        if ("scope".equals(attr) && (node instanceof String))
        {
            String field = (String) node;
            String ret = parent.getScope();
            parent.setScope(field);
            item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ("label".equals(attr) && (node instanceof String))
        {
            String field = (String) node;
            String ret = parent.getName();
            parent.setName(field);
            item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            return ret;
        }
        else if (parent instanceof FlowExit == false && "timeout".equals(attr)
                && (node instanceof String))
        {
            String field = (String) node;
            String ret = parent.getTimeoutString();
            parent.setTimeoutString(field);
            item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ((parent instanceof FlowBranch) && "switch".equals(attr) && (node instanceof String))
        {
            String field = (String) node;
            String ret = ((FlowBranch) parent).getBranchSwitch();
            ((FlowBranch) parent).setBranchSwitch(field);
            item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            return ret;
        }
        else if (parent.getParent() instanceof FlowMap && (node instanceof String))
        {
            String field = (String) node;
            String ret = null;
            if ((parent instanceof FlowMapCopy))
            {
                if ("to_field".equals(attr))
                {
                    ret = ((FlowMapCopy) parent).getMapTo();
                    ((FlowMapCopy) parent).setMapTo(field);
                    item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                }
                else if ("from_field".equals(attr))
                {
                    ret = ((FlowMapCopy) parent).getMapFrom();
                    ((FlowMapCopy) parent).setMapFrom(field);
                    item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                }
                else if ("condition".equals(attr))
                {
                    ret = ((FlowMapCopy) parent).getCondition();
                    try
                    {
                        ((FlowMapCopy) parent).setCondition(field);
                        item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                    }
                    catch (MalformedExpressionException e)
                    {
                        e.printStackTrace();
                        item.addItemInfo(new Info(InfoCode.NOT_REFACTORED, bundle.getString("160.1")));
                        JournalLogger.logError(8, 160, root.getNSName(), path);
                    }
                }
                else if ("from".equals(attr))
                {
                    // Changes only the array index inside the parsed expression. It then
                    // regenerates the full path string with getPathString and stores it with
                    // setMapFrom, so the stored mapping matches the parsed form.
                    ret = ((FlowMapCopy) parent).getParsedFrom().getDataPathItem().getVarArrayIndex();
                    ((FlowMapCopy) parent).getParsedFrom().getDataPathItem().setVarArrayIndex(field);
                    ((FlowMapCopy) parent)
                            .setMapFrom(((FlowMapCopy) parent).getParsedFrom().getPathString());
                    item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                }
                else if ("to".equals(attr))
                {
                    // Same approach as "from", applied to the target expression and setMapTo.
                    ret = ((FlowMapCopy) parent).getParsedTo().getDataPathItem().getVarArrayIndex();
                    ((FlowMapCopy) parent).getParsedTo().getDataPathItem().setVarArrayIndex(field);
                    ((FlowMapCopy) parent)
                            .setMapTo(((FlowMapCopy) parent).getParsedTo().getPathString());
                    item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                }
            }
            else if ((parent instanceof FlowMapSet) && "field".equals(attr))
            {
                ret = ((FlowMapSet) parent).getField();
                ((FlowMapSet) parent).setField(field);
                // After a rename, any attached dtype takes the data name of the newly parsed path,
                // so the two stay in step.
                if (((FlowMapSet) parent).dtype != null)
                {
                    ((FlowMapSet) parent).dtype.setName(((FlowMapSet) parent).getParsedPath()
                            .getDataName());
                }
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            }
            else if ((parent instanceof FlowMapSet) && "field_value".equals(attr))
            {
                // Writes the new value through setInput, but what it returns is the field name
                // from getField.
                ret = ((FlowMapSet) parent).getField();
                ((FlowMapSet) parent).setInput(field);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            }
            else if ((parent instanceof FlowMapDelete) && "field".equals(attr))
            {
                ret = ((FlowMapDelete) parent).getField();
                ((FlowMapDelete) parent).setField(field);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            }
            return ret;
        }
        else if (parent instanceof FlowInvoke && (node instanceof FlowMap))
        {
            FlowMap ret = null;
            if ("input_map".equals(attr))
            {
                ret = parent.getInputMap();
                parent.setInputMap((FlowMap) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            }
            else if ("output_map".equals(attr))
            {
                ret = parent.getOutputMap();
                parent.setOutputMap((FlowMap) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
            }
            return ret;
        }
        else if (parent instanceof FlowLoop)
        {
            // node is cast without an instanceof check, so it must be a String. The value returned
            // is the one just passed in.
            String ret = (String) node;
            if ("in-array".equals(attr))
            {
                ((FlowLoop) parent).setInArray((String) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
            else if ("out-array".equals(attr))
            {
                ((FlowLoop) parent).setOutArray((String) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
        }
        else if ((parent instanceof FlowExit))
        {
            // As with loops, the unchecked cast requires a String, and the new value is what is
            // returned.
            String ret = (String) node;
            if ("failure-message".equals(attr))
            {
                ((FlowExit) parent).setFailureMessage((String) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
            else if ("failure-name".equals(attr))
            {
                ((FlowExit) parent).setFailureName((String) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
            else if ("failure-instance".equals(attr))
            {
                ((FlowExit) parent).setFailureInstance((String) node);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
        }
        else if ((parent instanceof FlowRetry))
        {
            // The retry count and backoff are edited as strings, and the previous string is
            // returned.
            String field = (String) node;
            String ret = null;
            if ("$retries".equals(attr))
            {
                ret = ((FlowRetry) parent).getCountString();
                ((FlowRetry) parent).setCountString(field);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
            else if ("backoff".equals(attr))
            {
                ret = ((FlowRetry) parent).getBackoffString();
                ((FlowRetry) parent).setBackoffString(field);
                item.addItemInfo(new Info(InfoCode.REFACTORED_OK));
                return ret;
            }
        }

        // Reached when the last item names nothing editable for this parent or node type.
        item.addItemInfo(new Info(InfoCode.NOT_REFACTORED));
        JournalLogger.logError(8, 160, root.getNSName(), path);

        return null;
    }

    /**
     * Checks the mapping string stored at path against record. It returns null when inputs are
     * missing, when the path gives no string or no parseable mapping, when the record name is
     * absent, or when every part resolves. Otherwise it returns the offending path. Example: items
     * [A, b, c] with record A. If b is not a record, the result is A+b. If b is a record but c is
     * missing from it, the whole mapping string is returned.
     */
    public String validateMapPath(FlowRoot root, String path, NSRecord record)
    {
        if (root == null || path == null || record == null)
            return null;

        Object o = get(root, path);
        if (!(o instanceof String))
            return null;

        MapWmPathInfo pathInfo = MapWmPathInfo.create((String) o);
        if (pathInfo == null)
            return null;

        WmPathItem[] items = pathInfo.getPathItems();
        String targetName = record.getNSName().toString();

        // The last item is skipped because at least one field must follow the record name. Only
        // the first matching item is checked, since every path inside the match returns.
        for (int i = 0; i < items.length - 1; i++)
        {
            if (targetName.equals(items[i].getNSName()))
            {
                NSRecord parent = record;
                int j = i + 1;

                // walk down to last record
                for (; j < items.length - 1; j++)
                {
                    NSField field = NSRecordWmPathProcessor.get(parent, items[j]);
                    if (field instanceof NSRecord)
                    {
                        parent = (NSRecord) field;
                    }
                    else
                    {
                        // return bad path
                        StringBuffer sb = new StringBuffer();
                        // The returned prefix runs through the item that failed to resolve, so the
                        // caller sees exactly where the path breaks.
                        for (int k = 0; k <= j; k++)
                        {
                            sb.append(items[k].toString());
                        }
                        return sb.toString();
                    }
                }

                // try to return last item
                NSField field = NSRecordWmPathProcessor.get(parent, items[items.length - 1]);
                if (field == null)
                    return (String) o;
                else
                    return null;
            }
        }

        return null;
    }
}
