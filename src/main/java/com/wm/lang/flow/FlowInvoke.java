/*
 * Runs one INVOKE step of a flow by looking up the named service and calling it on the pipeline
 * (or on the pipelet when the type is MAPINVOKE). Around the call it can validate the input and
 * output against the service signature, keep pipeline entries the call dropped, and turn timeouts
 * and errors into flow state. The service name and both validate flags travel through the Values
 * and IData getters and setters under the keys "service", "validate-in" and "validate-out". A
 * second path, exactSearchCurrent, rewrites a search path so it matches fields inside the input
 * and output maps of this step.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.List;

public class FlowInvoke extends FlowElement {
    private static final boolean debug = false;
    public static final String KEY_INVOKE_SERVICE = "service";
    public static final String KEY_INVOKE_USER = "as-user";
    public static final String KEY_INVOKE_VALIDATE_IN = "validate-in";
    public static final String KEY_INVOKE_VALIDATE_OUT = "validate-out";
    public static final String VAL_NONE = "$none";
    public static final String VAL_DEFAULT = "$default";
    public static final String KEY_ELEMENT_INTERFACE = "interface";
    public static final String KEY_SERVICE_FULL_NAME = "fullservicename";
    /**
     * Name of the service to call; invoke looks it up in the state's namespace on every run, so a
     * name with no matching service node is only caught at run time.
     */
    NSName service;
    /**
     * Input validation runs only when this equals "$default" and validation is enabled by default;
     * null, "$none" or any other text skip it.
     */
    String validateIn;
    /**
     * Same rule as validateIn, applied to the result after the call.
     */
    String validateOut;
    static final String VAL_ADMINISTRATOR = "Administrator";

    public FlowInvoke(Values val) {
        super(val);
        this.type = "INVOKE";
    }

    public FlowInvoke(IData data) {
        super(data);
        this.type = "INVOKE";
    }

    @Override
    public NSRecord getProperties() {
        // Adds the three invoke settings to the parent's property record; both validate fields are
        // limited to the choices "$none" and "$default".
        NSRecord prop = super.getProperties();
        prop.addField(new NSField(null, "service", 1, 0));
        NSField validate = new NSField(null, "validate-in", 1, 0);
        validate.setStringOptions(new String[]{"$none", "$default"});
        prop.addField(validate);
        NSField validate2 = new NSField(null, "validate-out", 1, 0);
        validate2.setStringOptions(new String[]{"$none", "$default"});
        prop.addField(validate2);
        return prop;
    }

    public NSName getService() {
        return this.service;
    }

    public NSService getService(Namespace ns, NSName name) {
        // Returns null both when the name is unknown and when the node exists but is not a
        // service, so callers need only one null check.
        NSNode svc = ns.getNode(name);
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE)) {
            return (NSService) svc;
        }
        return null;
    }

    @Override
    public boolean hasNodes() {
        return false;
    }

    public void setService(NSName service) {
        this.service = service;
    }

    public void setValidateIn(String parm) {
        this.validateIn = parm;
    }

    public String getValidateIn() {
        return this.validateIn;
    }

    public void setValiateOut(String parm) {
        this.validateOut = parm;
    }

    public String getValidateOut() {
        return this.validateOut;
    }

    @Override
    public Values getValues() {
        // Stores the service as its full string form so that setValues can rebuild it with
        // NSName.create; the validate flags are copied as they are, null included.
        Object[][] pairs = {new Object[]{"service", this.service != null ? this.service.toString() : null}, new Object[]{"validate-in", this.validateIn}, new Object[]{"validate-out", this.validateOut}};
        return super.getValues().copyFrom(new Values(pairs));
    }

    @Override
    public void setValues(Values val) {
        super.setValues(val);
        if (val == null) {
            return;
        }
        // All three fields are overwritten, so a key missing from val clears the earlier value.
        this.service = NSName.create(val.getString("service"));
        this.validateIn = val.getString("validate-in");
        this.validateOut = val.getString("validate-out");
    }

    @Override
    public IData getAsData() {
        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        // With no service the key is left out rather than written, while the validate flags are
        // always written even when null.
        if (this.service != null) {
            IDataUtil.put(ic, "service", this.service.toString());
        }
        IDataUtil.put(ic, "validate-in", this.validateIn);
        IDataUtil.put(ic, "validate-out", this.validateOut);
        ic.destroy();
        return result;
    }

    @Override
    public void setFromData(IData val) {
        super.setFromData(val);
        if (val == null) {
            return;
        }
        IDataCursor ic = val.getCursor();
        try {
            this.service = NSName.create(IDataUtil.getString(ic, "service"));
            this.validateIn = IDataUtil.getString(ic, "validate-in");
            this.validateOut = IDataUtil.getString(ic, "validate-out");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            ic.destroy();
        }
    }

    @Override
    public Values getStateValues() {
        // The state form is the parent's state plus the same pairs getValues writes, and
        // setStateValues reads them back the same way.
        return super.getStateValues().copyFrom(getValues());
    }

    @Override
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
    }

    @Override
    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(5, 49, 7)) {
            JournalLogger.log(5, 49, 7, getDebugLabel(), state.toString());
        }
        NSService svc = getService(state.getNamespace(), this.service);
        IData in = null;
        IData in_clone = null;
        IData out = null;
        Exception e = null;
        try {
            String svcName = null;
            if (svc == null) {
                // The element's display name, the requested name (or "null") and the owning node
                // name fill the message; setError also stores a FlowExit and marks the state done
                // before the exception is thrown.
                Object[] args = {getVerboseName(state.getLocale()), this.service == null ? "null" : this.service.toString(), getNSName()};
                setError(state, FlowExceptionBundle.BAD_PROP_SERVICE, "", args);
                throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.BAD_PROP_SERVICE, "", args);
            }
            svcName = svc.getNSName().getFullName();
            // MAPINVOKE steps work on the pipelet; other steps take the pipeline, and for a flow
            // service a copy is kept so entries the call removes can be put back afterwards.
            if ("MAPINVOKE".equals(this.type)) {
                in = state.getPipelet();
            } else {
                in = state.getPipeline();
                if (svc.getServiceType().isFlowService()) {
                    in_clone = IDataUtil.clone(in);
                }
            }
            NSSignature signature = svc.getSignature();
            ValidatorOptions defOpts = Validator.getDefaultOptions();
            boolean defEnabled = defOpts.isValidationEnabled();
            // The input is checked only against the signature's input record; when no validator
            // can be built for it, or the check fails, a FlowException is thrown and handled by
            // the catch below.
            if (this.validateIn != null && this.validateIn.equals("$default") && defEnabled) {
                NSRecord inNSRecord = signature.getInput();
                Validator v = Validator.create(in, inNSRecord);
                if (v == null) {
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NO_INPUT_VALIDATOR, "", svcName);
                }
                IData results = v.validate();
                boolean isValid = ValuesEmulator.getBoolean(results, "isValid");
                if (!isValid) {
                    Object[] subs = {svcName, getValidationMsgs(results)};
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.FAILED_INPUT_VALIDATION, "", subs);
                }
            }
            // The path info is added to the input only for the time of the call and is removed
            // again right after it.
            CopyPathInfo copyPathInfo = CopyPathInfo.create(this, state.getNamespace(), in, state.getPipeline());
            if (copyPathInfo != null) {
                copyPathInfo.addPathInfo(in);
            }
            out = in;
            // When an exit is already pending, the service is not called and the input is passed
            // on as the output unchanged.
            if (state.getExit() == null) {
                out = svc.invoke(in);
            }
            if (copyPathInfo != null) {
                copyPathInfo.removePathInfo(in);
            }
            if (isExpired()) {
                throw new FlowTimeoutException(FlowExceptionBundle.class, FlowExceptionBundle.TIMEOUT, "", getVerboseName(state.getLocale()));
            }
            // When the service gave back a new record, there is no saved copy, and the signature
            // type is below 4, the returned entries are merged into the input so the step keeps
            // one record.
            if (out != in && in_clone == null && svc.getServiceSigtype() < 4) {
                IDataUtil.merge(out, in);
            }
            // Private data such as a "$exception" entry is carried from the returned Values onto
            // the input, because from here on the input is used as the result.
            if (out != null && (out instanceof Values)) {
                in = Values.use(in);
                ((Values) in).copyPrivateDataFrom((Values) out);
            }
            out = in;
            // Restores pre-call entries: each key still in the result is deleted from the copy,
            // then the rest of the copy is appended. Example: pipeline {a, b}, and the flow leaves
            // {a, c}; the copy keeps only b, and the result becomes {a, c, b}.
            if (in_clone != null) {
                IDataCursor c = out.getCursor();
                IDataCursor s = in_clone.getCursor();
                while (c.next()) {
                    if (s.first(c.getKey())) {
                        s.delete();
                    }
                }
                c.destroy();
                IDataUtil.append(in_clone, out);
                s.destroy();
            }
            if (this.validateOut != null && this.validateOut.equals("$default") && defEnabled) {
                NSRecord outNSRecord = signature.getOutput();
                Validator v2 = Validator.create(out, outNSRecord);
                if (v2 == null) {
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NO_OUTPUT_VALIDATOR, "", svcName);
                }
                IData results2 = v2.validate();
                boolean isValid2 = ValuesEmulator.getBoolean(results2, "isValid");
                if (!isValid2) {
                    Object[] subs2 = {svcName, getValidationMsgs(results2)};
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.FAILED_OUTPUT_VALIDATION, "", subs2);
                }
            }
        } catch (Exception ex) {
            // Only the first error is recorded: if the handler already holds an exception, this
            // one is kept in e but not handled again.
            FlowExceptionHandler fex2 = state.getFlowExceptionHandler();
            IData errorInfo = fex2.getException();
            if (errorInfo == null) {
                if (out == null) {
                    out = in;
                }
                fex2.handleError(ex, Values.use(out));
            }
            e = ex;
        }
        FlowExceptionHandler fex = state.getFlowExceptionHandler();
        boolean setTimeout = false;
        // A step that ran past its time always ends with a timeout, which replaces any other
        // error, including one from the check inside the try.
        if (isExpired()) {
            e = new FlowTimeoutException(FlowExceptionBundle.class, FlowExceptionBundle.TIMEOUT, "", getVerboseName(state.getLocale()));
            fex.resetException();
            fex.handleError(e, Values.use(out));
            state.setLastErrorInfo(fex.getException());
            setTimeout = true;
        }
        // On success the result becomes the new pipelet or pipeline; only the pipeline case also
        // clears the last error info.
        if (e == null) {
            if ("MAPINVOKE".equals(this.type)) {
                state.setPipelet(out);
            } else {
                state.setPipeline(out);
                state.clearLastErrorInfo();
            }
        } else {
            state.setError(e);
            if ("MAPINVOKE".equals(this.type)) {
                state.setMapInvokeError(true);
            }
            // The handler's recorded error wins. A timeout thrown inside the try is recorded here
            // only for Java services, and only when the expiry check above did not already handle
            // it.
            if (fex != null && fex.getException() != null && !setTimeout) {
                state.setLastErrorInfo(fex.getException());
            } else if (!setTimeout && (e instanceof FlowTimeoutException) && svc.getServiceType().isJavaService()) {
                fex.handleError(e, Values.use(out));
                state.setLastErrorInfo(fex.getException());
            }
        }
        // An exception stored as private "$exception" data in the result becomes the step's error
        // and is removed, so it does not stay in the pipeline.
        if (out != null && (out instanceof Values)) {
            Object err = ((Values) out).getPrivate("$exception");
            if (err != null) {
                if (err instanceof Exception) {
                    state.setError((Exception) err);
                } else {
                    state.setError((Throwable) err);
                }
                ((Values) out).removePrivate("$exception");
            }
        }
        // Every non-MAPINVOKE run, whether it succeeds or fails, ends with the state marked done.
        if (!"MAPINVOKE".equals(this.type)) {
            state.setDone(true);
        }
    }

    private void setError(FlowState state, String key, String sourceID, Object[] subs) {
        // Builds an exit from "$flow" using the second signal option, attaches the localized
        // message, and marks the state done so the flow stops at this step.
        FlowExit exit = new FlowExit(new Values(new Object[][]{new Object[]{"from", "$flow"}, new Object[]{"signal", FlowExit.signalOptions[1]}}));
        exit.setLocalizedExceptionInfo(key, sourceID, subs);
        state.setExit(exit);
        state.setDone(true);
    }

    /**
     * Joins every value of every record in the "errors" array with single spaces; for example,
     * errors [{code: E1, text: bad}, {code: E2, text: missing}] give "E1 bad E2 missing".
     */
    public static String getValidationMsgs(IData results) {
        IData[] vals = null;
        IDataCursor idhc = results.getCursor();
        if (idhc.first("errors")) {
            vals = (IData[]) idhc.getValue();
        }
        idhc.destroy();
        String msg = "";
        for (int i = 0; i < vals.length; i++) {
            IDataCursor idc = vals[i].getCursor();
            while (idc.next()) {
                if (!"".equals(msg)) {
                    msg = msg + " ";
                }
                msg = msg + idc.getValue();
            }
        }
        return msg;
    }

    @Override
    public Values getReportable() {
        // Reports the short node name and the full name separately, along with the interface name
        // taken from the same service name.
        Object[][] pairs = {new Object[]{"service", this.service != null ? this.service.getNodeName().toString() : null}, new Object[]{"fullservicename", this.service != null ? this.service.toString() : null}, new Object[]{"interface", this.service != null ? getService().getInterfaceName().toString() : null}, new Object[]{"validate-in", this.validateIn}, new Object[]{"validate-out", this.validateOut}};
        return super.getReportable().copyFrom(new Values(pairs));
    }

    @Override
    public void exactSearchCurrent(SearchData searchData) {
        ((FlowRoot) getFlowRoot()).getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);
        NSService invokeService = getService(searchData.getNamespace(), this.service);
        WmPathItem[] searchPathItems = WmPathInfo.parsePath(searchData.getSearchPath());
        int indexOfInputPathItems = 0;
        // Only the first item of the parsed path is compared with the service's input and output
        // record references.
        WmPathItem rootPathItem = searchPathItems[0];
        if (this.input_map != null) {
            if (invokeService != null && invokeService.getSignature() != null && (invokeService.getSignature().getInput() instanceof NSRecordRef)) {
                NSName inTargetName = ((NSRecordRef) invokeService.getSignature().getInput()).getTargetName();
                // When the path starts at the record that the service input refers to, that first
                // item is dropped, so the rest of the path matches field names inside the input
                // map.
                if (inTargetName != null && inTargetName.getFullName().equals(rootPathItem.getNSName())) {
                    indexOfInputPathItems = 1;
                }
            }
            if (indexOfInputPathItems > 0) {
                StringBuilder newWmPath = new StringBuilder();
                for (int i = indexOfInputPathItems; i < searchPathItems.length; i++) {
                    newWmPath.append(searchPathItems[i].toString());
                }
                searchMapNodes(this.input_map.nodes, searchData, newWmPath.toString(), true);
            }
            // The normal map search still runs whether or not the shortened path matched anything.
            this.input_map.exactSearch(searchData);
        }
        if (this.output_map != null) {
            int indexOfOutputPathItems = 0;
            if (invokeService != null && invokeService.getSignature() != null && (invokeService.getSignature().getOutput() instanceof NSRecordRef)) {
                NSName outTargetName = ((NSRecordRef) invokeService.getSignature().getOutput()).getTargetName();
                // Same test for the output side: a path rooted at the output record reference is
                // shortened by one item before the output map nodes are searched.
                if (outTargetName != null && outTargetName.getFullName().equals(rootPathItem.getNSName())) {
                    indexOfOutputPathItems = 1;
                }
            }
            if (indexOfOutputPathItems > 0) {
                StringBuilder newWmPath2 = new StringBuilder();
                for (int i2 = indexOfOutputPathItems; i2 < searchPathItems.length; i2++) {
                    newWmPath2.append(searchPathItems[i2].toString());
                }
                searchMapNodes(this.output_map.nodes, searchData, newWmPath2.toString(), false);
            }
            this.output_map.exactSearch(searchData);
        }
    }

    /**
     * For input maps a copy matches on its target path, and for output maps on its source path;
     * set and delete nodes are searched with a fresh SearchData that carries the shortened path.
     */
    private void searchMapNodes(List<FlowElement> nodes, SearchData searchData, String newPath, boolean isInput) {
        for (int i = 0; i < nodes.size(); i++) {
            FlowElement fe = nodes.get(i);
            if (fe != null) {
                if (fe instanceof FlowMapCopy) {
                    if (isInput) {
                        String toFieldName = SearchUtil.pathMatcher(((FlowMapCopy) fe).getParsedTo().path, newPath, searchData.getLoopArrays());
                        if (toFieldName != null && !toFieldName.isEmpty()) {
                            searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(fe, "to_field", toFieldName)));
                        }
                    } else {
                        String fromFieldName = SearchUtil.pathMatcher(((FlowMapCopy) fe).getParsedFrom().path, newPath, searchData.getLoopArrays());
                        if (fromFieldName != null && !fromFieldName.isEmpty()) {
                            // Output-side matches are also recorded under "to_field", though the
                            // name found comes from the copy's source path.
                            searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(fe, "to_field", fromFieldName)));
                        }
                    }
                } else if (fe instanceof FlowMapSet) {
                    ((FlowMapSet) fe).exactSearchCurrent(new SearchData(newPath, searchData.getList(), searchData.getSvcSignature(), searchData.getNamespace()));
                } else if (fe instanceof FlowMapDelete) {
                    ((FlowMapDelete) fe).exactSearchCurrent(new SearchData(newPath, searchData.getList(), searchData.getSvcSignature(), searchData.getNamespace()));
                }
            }
        }
    }
}
