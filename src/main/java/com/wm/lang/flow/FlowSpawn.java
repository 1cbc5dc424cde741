/*
 * Describes a flow step that names a service to spawn together with two pipeline paths, one for
 * its input and one for a flow id, and carries them through the property, Values and IData forms
 * shared by the flow elements. The paths are held as MapWmPathInfo objects built from their
 * strings and turned back into strings when saved or reported. At run time invoke only logs,
 * acknowledges a pending exit and marks itself done; it does not call the named service.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

public class FlowSpawn extends FlowElement {

    public static final String KEY_SPAWN_INPUT = "input";
    public static final String KEY_SPAWN_FLOWID = "flowId";
    public static final String KEY_SPAWN_SERVICE ="service";

    MapWmPathInfo inputPath;
    MapWmPathInfo flowIdPath;
    NSName service;  // the NSName of the service to spawn

    public FlowSpawn(Values val) {
        super(val);
        type = "SPAWN";
    }

    @Override
    public NSRecord getProperties() {
        NSRecord params = super.getProperties();
        params.addField(new NSField(null, KEY_SPAWN_INPUT, 1, 0));
        params.addField(new NSField(null, KEY_SPAWN_FLOWID, 1, 0));
        params.addField(new NSField(null, KEY_SPAWN_SERVICE, 1, 0));
        return params;
    }

    public NSName getService() {
        return service;
    }
    
    /**
     * Returns the node for name only when it is a service, otherwise null; it does not consult the
     * service field.
     */
    public NSService getService(Namespace ns, NSName name) {
        NSNode svc = ns.getNode(name); 
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE))
            return (NSService)svc;
        return null;
    }
    
    

    /**
     * Reports no child nodes, so the step is a leaf.
     */
    @Override
    public boolean hasNodes() {
        return false;
    }
    
    public String getInputPath(){
        // Null when no input path has been set.
        return inputPath == null? null : inputPath.getPathString();
    }
    public String getFlowIdPath(){
        return flowIdPath == null? null : flowIdPath.getPathString();
    }
    
    public void setService(NSName service){
        this.service = service;
    }

    @Override
    public Values getValues() {
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;
        Object[][] o = {{KEY_SPAWN_INPUT, inputPathString},
            {KEY_SPAWN_FLOWID, flowIdPathString},
            {KEY_SPAWN_SERVICE, service != null? service.toString(): null}};
        return super.getValues().copyFrom(new Values(o));
    }

    @Override
    public void setValues(Values val) {
        // Each setting is replaced on every call, even when its key is absent from val.
        super.setValues(val);
        inputPath = MapWmPathInfo.create(val.getString(KEY_SPAWN_INPUT));
        flowIdPath = MapWmPathInfo.create(val.getString(KEY_SPAWN_FLOWID));
        service = NSName.create(val.getString(KEY_SPAWN_SERVICE));
    }

    @Override
    public IData getAsData() {
        // Writes the same three keys as getValues, with the service stored in its full toString
        // form.
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();

        IDataUtil.put(ic, KEY_SPAWN_INPUT, inputPathString);
        IDataUtil.put(ic, KEY_SPAWN_FLOWID, flowIdPathString);
        IDataUtil.put(ic, KEY_SPAWN_SERVICE, service != null ?  service.toString() : null );
        ic.destroy();
        return val;
    }
    
    @Override
    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        
        inputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_SPAWN_INPUT));
        flowIdPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_SPAWN_FLOWID));
        service = NSName.create(IDataUtil.getString(ic, KEY_SPAWN_SERVICE));
        ic.destroy();

    }

    @Override
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
    }

    /**
     * Nothing is prepared before invoke.
     */
    @Override
    public void init(FlowState state) {
    }

    @Override
    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(6, 49, 7)) {
            JournalLogger.log(6, 49, 7,
                    this.getDebugLabel(), state.toString());
        }
        // Only acknowledges a pending exit and completes; it takes no further action.
        if (state.shouldExit()) {
            state.willHandleExit();
        }
        state.setDone(true);
    }

    @Override
    public Values getReportable() {
        Object[][] o;
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;
        o = new Object[][]{{KEY_SPAWN_INPUT, inputPathString},
            {KEY_SPAWN_FLOWID, flowIdPathString},
            {KEY_SPAWN_SERVICE, service != null ? service.getNodeName().toString() : null }};
        return super.getReportable().copyFrom(new Values(o));
    }

}
