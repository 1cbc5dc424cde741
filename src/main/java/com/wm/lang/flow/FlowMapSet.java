package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The &lt;set&gt; element of a map step: sets a value (a string, a string list or table, a
 * document or document list) at a pipeline path. With variables on, %path% references in the
 * value's strings are replaced by the pipeline values they name (and, with global variables
 * on, by global variables); with overwrite off an existing value is kept. The run-time work is
 * done by a MapSet built in init.
 */
public class FlowMapSet extends FlowElement implements MapIf
{
    /** Key of the target path. */
    public static final String FIELD = "field";
    /**
     * Keys of the saved form. variables and globalVariables are written only when on, while
     * overwrite is always written.
     */
    public static final String KEY_RULE_INPUT = "input";
    public static final String KEY_RULE_VARIABLES = "variables";
    public static final String KEY_RULE_GLOBAL_VARIABLES = "globalVariables";
    public static final String KEY_RULE_OVERWRITE = "overwrite";
    public static final String KEY_RULE_DTYPE = "d_type";
    /** Search attribute of the value (FlowPathInfo). */
    public static final String FIELD_VALUE = "field_value";

    String field;
    Object input;
    boolean variables;
    boolean globalVariables;
    boolean overwrite;
    /** The declared type of the value, as the designer shows it; may be null. */
    NSField dtype;

    /**
     * mapPath is the parsed field. setValues and setFromData reset it to null so that
     * getParsedPath parses it again, and init replaces it with a copy compiled against the target.
     */
    MapWmPathInfo mapPath;
    MapSet mapSet;

    public FlowMapSet(Values val)
    {
        super(val);
        type = "MAPSET";
    }

    /** Always throws; set elements run inside their map. */
    public void invoke(FlowState state)
    {
        // A set element runs only through its map's set calls, never as a step of its own.
        throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
    }

    public boolean hasNodes()
    {
        return false;
    }

    public String getField()
    {
        return field;
    }

    /** Sets the target path; an illegal path is refused with IllegalArgumentException. */
    public void setField(String field)
    {
        // The path is parsed before anything is assigned, so a refused path leaves field and
        // mapPath as they were.
        MapWmPathInfo p = MapWmPathInfo.create(field);
        if (p == null)
            throw new IllegalArgumentException("Illegal path: " + field);
        this.field = field;
        mapPath = p;
    }

    public Object getInput()
    {
        return input;
    }

    public void setInput(Object input)
    {
        this.input = input;
    }

    /** The declared type of the value, or one deduced from the value when none was declared. */
    public NSField getInputType()
    {
        if (dtype == null && input != null)
        {
            MapWmPathInfo p = getParsedPath();
            // The deduced field is named after the last name of the target path, or is unnamed
            // when the path does not parse.
            return NSRecordUtil.createFromSample(input, p == null ? null : p.getDataName());
        }
        return dtype;
    }

    public MapWmPathInfo getParsedPath()
    {
        // Parsed lazily. The result stays null while field is null or cannot be parsed.
        if (mapPath == null && field != null)
            mapPath = MapWmPathInfo.create(field);
        return mapPath;
    }

    public boolean isValid()
    {
        return MapWmPathInfo.create(field) != null;
    }

    /** Compiles the target path against the target record and builds the MapSet. */
    public void init(NSRecord source, NSRecord target)
    {
        // A fresh parse is compiled here, replacing any parse cached by getParsedPath.
        mapPath = MapWmPathInfo.create(field);
        if (mapPath == null)
        {
            // Without a legal path there is no MapSet, so set does nothing until a later init
            // succeeds.
            mapSet = null;
            return;
        }
        mapPath.compile(target, true);
        // The MapSet takes the value and flags as they are now. Changes made through setters or
        // setValues reach the run only after another init.
        mapSet = new MapSet(MapUtil.cloneData(input), variables, globalVariables, overwrite, mapPath);
    }

    /** Sets the value in the pipeline; its variables are read from the same pipeline. */
    public void set(IData pipeline, FlowState fs)
    {
        set(pipeline, pipeline, fs);
    }

    /** Sets the value in pipelet; its variables are read from pipeline. */
    public void set(IData pipelet, IData pipeline, FlowState fs)
    {
        // Before init, or after an init with an illegal path, nothing is set.
        if (mapSet == null)
            return;
        // MapError may be null. Then a failure goes only to the journal.
        MapError mapError = MapError.create(pipelet);
        try
        {
            // A failure is logged and swallowed, so one failing set does not stop the rest of the
            // map.
            mapSet.set(pipelet, pipeline, fs);
            if (mapError != null)
                mapError.logLastField(mapPath.getPathID());
        }
        catch (Exception e)
        {
            if (JournalLogger.isLogEnabled(4, 50, 6))
                JournalLogger.log(4, 50, 6, new Object[] {e.getMessage(), field, ""});
            if (mapError != null)
                mapError.logError("Set", e.getMessage() + "  field=" + field);
        }
    }

    public Values getValues()
    {
        Values v = super.getValues();
        v.put(FIELD, field);
        v.put(KEY_RULE_INPUT, input);
        v.put(KEY_RULE_VARIABLES, variables ? "true" : null);
        v.put(KEY_RULE_GLOBAL_VARIABLES, globalVariables ? "true" : null);
        v.put(KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
        if (dtype != null)
            v.put(KEY_RULE_DTYPE, dtype.getValues());
        return v;
    }

    public void setValues(Values val)
    {
        if (val == null)
            return;
        super.setValues(val);
        field = val.getString(FIELD);
        input = val.get(KEY_RULE_INPUT);
        variables = val.getBoolean(KEY_RULE_VARIABLES);
        globalVariables = val.getBoolean(KEY_RULE_GLOBAL_VARIABLES);
        // An absent overwrite key means on. A present one is parsed as a boolean.
        overwrite = val.get(KEY_RULE_OVERWRITE) == null || val.getBoolean(KEY_RULE_OVERWRITE);
        dtype = createType(val.get(KEY_RULE_DTYPE));
        // Drops the cached path so it is parsed again from the new field.
        mapPath = null;
    }

    public IData getAsData()
    {
        IData data = super.getAsData();
        IDataCursor c = data.getCursor();
        if (field != null)
            IDataUtil.put(c, FIELD, field);
        if (input != null)
            IDataUtil.put(c, KEY_RULE_INPUT, input);
        if (variables)
            IDataUtil.put(c, KEY_RULE_VARIABLES, "true");
        if (globalVariables)
            IDataUtil.put(c, KEY_RULE_GLOBAL_VARIABLES, "true");
        // overwrite is always written because reading treats a missing key as true.
        IDataUtil.put(c, KEY_RULE_OVERWRITE, String.valueOf(overwrite));
        if (dtype != null)
            IDataUtil.put(c, KEY_RULE_DTYPE, dtype.getAsData());
        c.destroy();
        return data;
    }

    public void setFromData(IData val)
    {
        if (val == null)
            return;
        super.setFromData(val);
        IDataCursor c = val.getCursor();
        field = IDataUtil.getString(c, FIELD);
        input = IDataUtil.get(c, KEY_RULE_INPUT);
        variables = IDataUtil.getBoolean(c, KEY_RULE_VARIABLES, false);
        globalVariables = IDataUtil.getBoolean(c, KEY_RULE_GLOBAL_VARIABLES, false);
        // Defaults to true, as setValues does when the key is missing.
        overwrite = IDataUtil.getBoolean(c, KEY_RULE_OVERWRITE, true);
        dtype = createType(IDataUtil.get(c, KEY_RULE_DTYPE));
        c.destroy();
        mapPath = null;
    }

    private static NSField createType(Object saved)
    {
        // Anything but an IData gives no type. A record form is tried first, and a plain field is
        // used when none can be made.
        if (!(saved instanceof IData))
            return null;
        NSRecord record = NSRecord.createRecord(null, (IData) saved);
        return record != null ? record : new NSField(null, (IData) saved);
    }

    /** The %path% variables of the value's strings. */
    private List<String> getVariablePaths()
    {
        List<String> paths = new ArrayList<String>();
        addVariablePaths(input, paths);
        return paths;
    }

    /** Adds the %path% variables of the strings in value, walking lists, tables and documents. */
    private static void addVariablePaths(Object value, List<String> paths)
    {
        // Only strings hold %path% variables. Values of any other type add nothing.
        if (value instanceof String)
            paths.addAll(SearchUtil.getPathFromObjectList(MapSet.processPath(MapSet.parseVars((String) value))));
        else if (value instanceof Object[])
        {
            for (Object o : (Object[]) value)
                addVariablePaths(o, paths);
        }
        else if (value instanceof IData)
        {
            IDataCursor c = ((IData) value).getCursor();
            while (c.next())
                addVariablePaths(c.getValue(), paths);
            c.destroy();
        }
    }

    public void regexSearchCurrent(String searchString, Collection<Item> list)
    {
        MapWmPathInfo p = getParsedPath();
        // Unlike exactSearchCurrent, this matches the value's variables even when variables is
        // off.
        if (p != null && SearchUtil.matchInPath(searchString, p.getPathString()))
            list.add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD, p.path)));
        for (String var : getVariablePaths())
        {
            if (SearchUtil.matchInPath(searchString, var))
                list.add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD_VALUE, var)));
        }
    }

    /**
     * The target path is matched as it is written when it is typed, otherwise through the
     * pipeline signature at this node, as the variables of the value are.
     */
    public void exactSearchCurrent(SearchData searchData)
    {
        // A new SignatureState is built on every call. The cast requires the flow root to be a
        // FlowRoot.
        NSSignature pipelineSignature = ((FlowRoot) getFlowRoot()).getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);
        MapWmPathInfo p = getParsedPath();
        if (p != null)
        {
            boolean typed = true;
            // Typed only when no item is TYPE_ANY. An empty type list counts as typed.
            for (int t : p.getTypeInfo())
                typed &= t != WmPathItem.TYPE_ANY;
            String match = typed ? SearchUtil.pathMatcher(p.path, searchData.getSearchPath(), searchData.getLoopArrays())
                : SearchUtil.matchExpressions(p.path, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays());
            if (!Strings.isEmpty(match))
                searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD, match)));
        }
        // Variables are substituted only when variables is on, so only then can they match.
        if (!variables)
            return;
        for (String var : getVariablePaths())
        {
            String match = SearchUtil.matchExpressions(var, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays());
            if (!Strings.isEmpty(match))
                searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD_VALUE, var)));
        }
    }
}
