package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import static com.wm.lang.flow.FlowKeys.KEY_WAIT_OUTPUT;
import static com.wm.lang.flow.FlowKeys.KEY_WAIT_WAITFOR;

/**
 * A wait step: holds the path its result goes to (output) and the path of the ids of the
 * flows it waits for (wait-for). The flows it would wait for are those a SPAWN step starts, and
 * FlowSpawn starts none, so there is never a running flow to wait for: the step logs itself,
 * takes over a pending exit and completes at once, as FlowNotify does.
 */
public class FlowWait extends FlowElementSimple
{
    /**
     * Null when the saved path is absent or illegal. The getters then return null.
     */
    MapWmPathInfo outputPath;
    MapWmPathInfo waitForPath;

    public FlowWait(Values val)
    {
        super(val);
        type = "WAIT";
    }

    public NSRecord getProperties()
    {
        NSRecord params = super.getProperties();
        params.addField(new NSField(null, KEY_WAIT_OUTPUT, 1, 0));
        params.addField(new NSField(null, KEY_WAIT_WAITFOR, 1, 0));
        return params;
    }

    public String getOutputPath()
    {
        return outputPath == null ? null : outputPath.getPathString();
    }

    public String getWaitForPath()
    {
        return waitForPath == null ? null : waitForPath.getPathString();
    }

    public Values getValues()
    {
        // Paths are saved as strings and parsed again when read back. A path that does not parse
        // comes back as null.
        Object[][] o = {{KEY_WAIT_OUTPUT, getOutputPath()}, {KEY_WAIT_WAITFOR, getWaitForPath()}};
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values val)
    {
        super.setValues(val);
        outputPath = MapWmPathInfo.create(val.getString(KEY_WAIT_OUTPUT));
        waitForPath = MapWmPathInfo.create(val.getString(KEY_WAIT_WAITFOR));
    }

    public IData getAsData()
    {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        IDataUtil.put(ic, KEY_WAIT_OUTPUT, getOutputPath());
        IDataUtil.put(ic, KEY_WAIT_WAITFOR, getWaitForPath());
        ic.destroy();
        return val;
    }

    public void setFromData(IData val)
    {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        outputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_WAIT_OUTPUT));
        waitForPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_WAIT_WAITFOR));
        ic.destroy();
    }

    public void setStateValues(Values val)
    {
        super.setStateValues(val);
        // State values use the same keys as the saved form, so they are applied the same way.
        setValues(val);
    }

    public void invoke(FlowState state)
    {
        if (JournalLogger.isLogEnabled(6, 49, 7))
            JournalLogger.log(6, 49, 7, getDebugLabel(), state.toString());
        // With no running flow to wait for, a pending exit is taken over here and the step always
        // ends done.
        if (state.shouldExit())
            state.willHandleExit();
        state.setDone(true);
    }

    public Values getReportable()
    {
        Object[][] o = {{KEY_WAIT_OUTPUT, getOutputPath()}, {KEY_WAIT_WAITFOR, getWaitForPath()}};
        return super.getReportable().copyFrom(new Values(o));
    }
}
