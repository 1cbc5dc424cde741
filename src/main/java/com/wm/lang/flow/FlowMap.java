/*
 * Runs a pipeline mapping step and keeps the source and target schemas that describe it. init
 * validates the child nodes, builds source and target records from the stored schema Values,
 * initializes nested invoke maps and for-each nodes, and then has the compiler produce the ordered
 * exec nodes. invoke runs the enabled exec nodes against the pipeline, either all at once or one
 * node per call when the flow state is stepping. It clones the pipeline at most once, on the first
 * node that needs it, and postpones deletes until the last node has run. Schemas are persisted as
 * XML strings through getValues/setValues or as IData through getAsData/setFromData, and
 * compressSchema empties records that no mapping path touches.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.util.ArrayList;
import java.util.Optional;
import java.util.Vector;

public class FlowMap extends FlowElement {
    private static final boolean debug=false;

    // mode options
    public static final String MODE_STANDALONE = "STANDALONE";
    public static final String MODE_INPUT = "INPUT";
    public static final String MODE_OUTPUT = "OUTPUT";
    public static final String MODE_INVOKEINPUT = "INVOKEINPUT";
    public static final String MODE_INVOKEOUTPUT = "INVOKEOUTPUT";

    /**
     * Keys under which mode, target and source are stored by getValues, setValues, getAsData and
     * setFromData.
     */
    public static final String KEY_MODE   = "mode";
    public static final String KEY_TARGET = "target";
    public static final String KEY_SOURCE = "source";
    public static final String HAS_EXPLICIT_MAPPING = "hasexplicitmapping";

    public static final String[] MODE_OPTIONS = new String[]{ MODE_STANDALONE, MODE_INPUT, MODE_OUTPUT, MODE_INVOKEINPUT, MODE_INVOKEOUTPUT };

    /**
     * A null mode is reported as MODE_STANDALONE by getValues, getAsData and getReportable, and
     * setValues/setFromData replace null with it.
     */
    String mode;
    MapCompiler compiler;
    MapValidator validator;
    /**
     * Schema trees as Values, with nested fields under "rec_fields" and record references under
     * "rec_ref", as read by changeRecRefs and written by getRecordValues.
     */
    Values  target, source;
    //
    private NSRecord targetRec;
    private NSRecord sourceRec;
    private boolean isSchemaInit=false;

    boolean invokeSameCopy;

    /**
     * The validator is created only after the superclass constructor returns, so anything running
     * inside super(val) sees a null validator.
     */
    public FlowMap(Values val) {
        super(val);
        this.type = "MAP";
        this.validator = new MapValidator(this);
    }

    /**
     * The order matters: validate first so the validator's invoke and for-each lists are current,
     * build the schema records next, and compile last because the compiler is given those records.
     */
    public void init(Namespace ns) {
        // init our special stuff:
        // 1. validator
        // 2. compiler
        // 3. source and target schema
        validator.validate();
        compiler = new MapCompiler(this);

        // get the source and target record
        initSchema(ns);

        // initialize all invokes
        FlowMapInvoke[] nodes = validator.getInvokeMaps();
        if (nodes != null) {
            for(int i=0;i<nodes.length;i++) {
                FlowMap fm = nodes[i].input_map;
                if (fm != null) {
                    // A nested invoke's input map takes this map's source schema for the length of
                    // its init, and the field is nulled afterwards so the nested map does not keep
                    // or serialize it.
                    fm.source = Values.use(this.source); //cannibalized a bit
                    fm.init(ns);
                    fm.source = null; //uncannibalize
                }
                fm = nodes[i].output_map;
                if (fm != null) {
                    // The output map of a nested invoke borrows this map's target schema in the
                    // same way.
                    fm.target = Values.use(this.target); //cannibalized a bit
                    fm.init(ns);
                    fm.target = null; //uncannibalize
                }
            }
        }

        //initalize all those foreaches
        FlowMapForEach[] flowMapForEachs = validator.getForEachMaps();
        if(flowMapForEachs!=null){
            for (FlowMapForEach fmfe : flowMapForEachs) {
                fmfe.init(ns);
            }
        }

        // After compiling, the exec nodes are scanned so that getEnabledNodes filters only when
        // something is actually disabled. This covers an invoke or for-each that is disabled, and
        // a SuperMapCopy whose invoke is missing or disabled.
        compiler.init(sourceRec, targetRec);
        Object[] tempNodes = compiler.getExecNodes();
        if(tempNodes!=null){
            for(int i=0;i<tempNodes.length;i++){
                if(tempNodes[i] instanceof FlowMapInvoke){
                    if(!((FlowElement)tempNodes[i]).isEnabled()){
                        disabledNodes=true;
                    }
                } else if(tempNodes[i] instanceof FlowMapForEach){
                    if(!((FlowElement)tempNodes[i]).isEnabled()){
                        disabledNodes=true;
                    }
                } else if(tempNodes[i] instanceof SuperMapCopy){
                    if(((SuperMapCopy)tempNodes[i]).getMapInvoke()==null){
                        disabledNodes=true;
                    } else if(!((SuperMapCopy)tempNodes[i]).getMapInvoke().isEnabled()){
                        disabledNodes=true;
                    }

                }
            }
        }
    }

    /**
     * Builds the compiler lazily when init has not run, using whatever sourceRec and targetRec
     * hold at that moment, possibly null.
     */
    protected MapCompiler getCompiler() {
        if (compiler == null) {
            compiler = new MapCompiler(this);
            compiler.init(sourceRec, targetRec);
        }
        return compiler;
    }

    /**
     * Adds the pipeline to the map log before the run and removes it in the finally block, so the
     * log is cleaned up even when a node throws.
     */
    public void invoke(FlowState state) {
        if(state.getMapLog()!=null){
            MapError mapLog = state.getMapLog();
            mapLog.logLastField(null);
            mapLog.addLogs(state.getPipeline());
        }

        try {
            boolean isStepMap = state.isStepMap();
            this.invoke(state.getPipeline(), state);
            // a standalone map that is not stepped through is done after one run
            if ("STANDALONE".equals(this.mode) && !isStepMap) {
                state.setDone(true);
            }
        }finally {
            if(state.getMapLog()!=null){
                MapError mapLog = state.getMapLog();
                mapLog.removeLogs(state.getPipeline());
            }
        }
    }

    /**
     * Runs the map with no flow state, so no stepping, exit signal or map log applies.
     */
    public void invoke(IData pipeline){
        invoke(pipeline,null);
    }

    // constant to signal that we haven't cloned the pipeline yet
    private static final IData NOT_YET_CLONED = IDataFactory.create();

    /**
     * Returns a copy from MapUtil.cloneIDataObject when the compiler asks for cloning, otherwise
     * the same pipeline object.
     */
    private IData getPipelineOrClone(IData pipeline) {
        // the compiler decides whether the pipeline has to be cloned
        IData cloned = getCompiler().clonePipeline()?MapUtil.cloneIDataObject(pipeline):pipeline;
        return cloned;
    }

    XMLCoder xmlCoder;

    /**
     * When stepping, each call runs at most one node, chosen from nextMap in the state. With three
     * nodes and nextMap 0: the first call runs nothing and points the supermap path at node 0. The
     * second call runs node 0, the third runs node 1, and the fourth runs node 2 and sets nextMap
     * to -1. A fifth call then only marks the state done and resets nextMap to 0.
     */
    private void invoke(IData pipeline, FlowState fs) {


        IData cloned = NOT_YET_CLONED;
        Object[] nodes = getEnabledNodes();
        boolean isStepMap =  fs != null && fs.isStepMap();

        if (nodes == null || nodes.length == 0) {
            if(isStepMap){
                fs.setDone(true);
                fs.setStepMap(false);
            }
            return;
        }

        // The default range covers every enabled node, and stepping narrows it to one index.
        int first = 0;
        int last = nodes.length;

        // when stepping, only the next node is run
        if(fs!=null && isStepMap){
            // get the following map to be continued
            int nextMap = fs.getNextMap();

            // when we are done, just return without changing state of pipelines
            if (nextMap <0) {
                fs.setDone(true);
                fs.setNextMap(0);
                fs.setStepMap(false);
                fs.setChildResults(null);
                return;
            }
            // past the last node there is no "next map"
            if (++nextMap > last) {
                fs.setNextMap(-1);
            } else {
                fs.setNextMap(nextMap);
            }
            // nextMap is one-based after the increment, so nextMap 1 gives first -1. That
            // positioning call executes no node.
            first = nextMap-2;
            last = first+1;
        }
        FlowElement forEachNode = null;
        // Skipped on the positioning step, when first is -1.
        if(first>=0) {
            boolean isMapInvoke = false;
            // The map-invoke error flag is cleared only when the run starts at the first node, so
            // an error set by an earlier step survives later steps.
            if(first==0 && fs != null) {
                fs.setMapInvokeError(false);
            }


            // reuse cloned copy
            if(fs!=null && isStepMap && first != 0) {
                if(fs.getClonedCopy()!=null)
                    cloned=fs.getClonedCopy();
            }

            for (int i = first; i < last; i++) {

                // A copy is given both the live pipeline and the clone, and it is skipped entirely
                // when source and target are the same field.
                if (nodes[i] instanceof FlowMapCopy) {
                    FlowMapCopy copy = (FlowMapCopy) nodes[i];
                    // simple optimization: if we are mapping out of the same pipeline variable to the
                    // same pipeline variable, simply don't even think about copying it
                    if (!copy.isSameFieldCopy()) {
                        if(cloned == NOT_YET_CLONED){
                            cloned = getPipelineOrClone(pipeline);
                            // set the cloned out of last step
                            if(fs!=null && isStepMap){
                                fs.setClonedCopy(cloned);
                            }
                        }
                        copy.copy(pipeline, cloned);
                    }
                } else if (nodes[i] instanceof FlowMapSet) {
                    if(cloned == NOT_YET_CLONED) {
                        cloned = getPipelineOrClone(pipeline);
                        // set the cloned out of last step
                        if(fs!=null && isStepMap){
                            fs.setClonedCopy(cloned);
                        }
                    }
                    ((FlowMapSet) nodes[i]).set(pipeline, fs);
                    // Returning here also skips deleting marked nodes and the stepping cleanup
                    // below.
                    if (fs != null && fs.getExit() != null) return;  // if we have an exit signalled, no need to continue
                } else if (nodes[i] instanceof FlowMapDelete) {
                    // we just mark it for delete
                    ((FlowMapDelete) nodes[i]).markDelete(pipeline);
                } else if (nodes[i] instanceof FlowMapInvoke) {
                    if(((FlowElement)nodes[i]).isEnabled()) {
                        if(cloned==NOT_YET_CLONED){
                            cloned=getPipelineOrClone(pipeline);
                            // set the cloned out of last step
                            if(fs!=null && isStepMap){
                                fs.setClonedCopy(cloned);
                            }
                        }
                        ((FlowMapInvoke) nodes[i]).invokeService(cloned, fs);
                        isMapInvoke = true;
                    }
                } else if(nodes[i] instanceof SuperMapCopy){
                    if(((SuperMapCopy)nodes[i]).getMapInvoke().isEnabled()) {
                        ((SuperMapCopy)nodes[i]).copy(pipeline);
                    }
                } else if((nodes[i] instanceof FlowMapForEach)) {
                   // While stepping, a for-each whose first child has nodes of its own is not
                   // looped here. It is pushed onto the state after the cleanup so the stepper can
                   // enter it. Otherwise it loops at once.
                   if(((FlowElement)nodes[i]).isEnabled()){
                       if(cloned==NOT_YET_CLONED){
                           cloned=getPipelineOrClone(pipeline);
                           // set the cloned out of last step
                           if(fs!=null && isStepMap){
                               fs.setClonedCopy(cloned);
                           }
                       }
                       if(forEachHasMappings((FlowMapForEach)nodes[i]) && isStepMap) {
                           forEachNode= (FlowMapForEach) nodes[i];
                       }
                       else{
                           invokeForeach(fs, nodes, i);
                       }
                   }
                }

                // delete all nodes that are marked
                if (i == nodes.length - 1) {
                    deleteMarkedNodes(pipeline);
                    if(isMapInvoke && !fs.isMapInvokeError()){
                        fs.clearLastErrorInfo();//have been used in the prev MapInvoke loop
                    }
                }
            }
        }

        // Cleanup code
        // at the end, reset any helper structures

        if(fs!=null && isStepMap ){
            // nextMap below zero means the last node has run, so no next location is kept.
            if (fs.getNextMap() <0) {
                fs.setSupermapPath(null);
                } else{
                // remember next map, to be able to later relocate the state
                Object nextItem = nodes[first + 1];
                if (nextItem instanceof FlowMapInvoke) {
                    FlowMapInvoke nextNode = (FlowMapInvoke) nextItem;
                    fs.setSupermapPath(new String[] {nextNode.donor.getPathByRef()});

                } else if(nextItem instanceof SuperMapCopy){
                        SuperMapCopy nextNode=(SuperMapCopy)nextItem;
                        FlowMapInvoke fmi = nextNode.getMapInvoke();
                        // For a copy inside an invoke, the path holds the invoke's own path
                        // followed by the copy's path relative to the invoke's output map.
                        fs.setSupermapPath(new String[] {fmi.donor.getPathByRef(), nextNode.getMapCopy().getPathByRef(fmi.donor.getOutputMap())});
                } else {
                    FlowElement nextNode = (FlowElement) nextItem;
                    fs.setSupermapPath(new String[] { nextNode.getPathByRef() });
                }
            }
            if(forEachNode!=null){
                fs.push(forEachNode);
            }
        }

        // Child results are cleared at the end of every call that has a state, stepping or not.
        if (fs != null) {
            fs.setChildResults(null);
        }

    }

    /**
     * The for-each is cloned first, so the state that init and loop set up lands on the copy and
     * not on the compiled node reused by later runs.
     */
    public void invokeForeach(FlowState fs, Object[] nodes, int i){
        FlowMapForEach node = (FlowMapForEach)nodes[i];
        node = (FlowMapForEach)node.clone();
        node.init(fs);
        node.loop(fs);
    }

    /**
     * Returns the compiler's array unchanged unless init found a disabled node. In that case it
     * builds a new array without disabled invokes and for-eaches, and without SuperMapCopy nodes
     * whose invoke is null or disabled, keeping all other nodes in order.
     */
    public Object[] getEnabledNodes(){
        Object[] nodes = this.getCompiler().getExecNodes();
        if(disabledNodes && nodes!= null){
            ArrayList enabledNodes=new ArrayList(nodes.length);
            for(int i=0;i<nodes.length;i++){
                if(nodes[i] instanceof FlowMapInvoke){
                    if(((FlowElement)nodes[i]).isEnabled()){
                        enabledNodes.add(nodes[i]);
                    }
                } else if(nodes[i] instanceof FlowMapForEach){
                    if(((FlowElement)nodes[i]).isEnabled()){
                        enabledNodes.add(nodes[i]);
                    }
                } else if(nodes[i] instanceof SuperMapCopy){
                    if(((SuperMapCopy)nodes[i]).getMapInvoke()!=null && ((SuperMapCopy)nodes[i]).getMapInvoke().isEnabled()){
                        enabledNodes.add(nodes[i]);
                    }

                } else {
                    enabledNodes.add(nodes[i]);
                }
            }
            nodes = enabledNodes.toArray();
        }
        return nodes;
    }

    /**
     * True only when the element has a first child and that child has children of its own. A
     * for-each whose first child is a map holding one copy returns true, and an empty for-each
     * returns false.
     */
    private boolean forEachHasMappings(FlowElement element){
        if(element.getNodeCount()>0){
            FlowElement ele = element.getNodeAt(0);
            return ele.getNodeCount()>0;
        }
        return false;
    }

    private boolean disabledNodes=false;

    /**
     * Removes whatever the delete nodes marked during the run, using the compiler's list of delete
     * maps.
     */
    void deleteMarkedNodes(IData pipeline) {
        FlowMapDelete[] deletes = getCompiler().getDeleteMaps();
        if (deletes == null) return;
        for (int i = 0; i < deletes.length; i++) {
            deletes[i].deleteMarker(pipeline);
        }
    }

    /**
     * Applies only the copy and set nodes between a pipelet and the pipeline and ignores every
     * other node type. fs has to be non-null, because its exit signal is read after each set.
     */
    public void invokeInputPipelet(IData pipeline, IData pipelet, FlowState fs) {
        Object[] nodes = getCompiler().getExecNodes();
        if (nodes == null) return;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapCopy) {
                ((FlowMapCopy) nodes[i]).copy(pipelet, pipeline, pipeline);
            } else if (nodes[i] instanceof FlowMapSet) {
                ((FlowMapSet) nodes[i]).set(pipelet, pipeline, fs);
                if(fs.getExit()!=null) return; // we can immediately skip all other FlowMaps
            }
        }
    }

    /**
     * Only copy nodes run here, from the pipeline into the pipelet.
     */
    public void invokeOutputPipelet(IData pipeline, IData pipelet) {
        Object[] nodes = getCompiler().getExecNodes();
        if (nodes == null) return;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapCopy) {
                ((FlowMapCopy) nodes[i]).copy(pipeline, pipelet);
            }
        }
    }

    /**
     * An invalid node is dropped without notice. A valid one is added and its assigned field
     * recorded in the validator.
     */
    public void addNode(FlowElement node) {
        if (isValid(node)) {
            super.addNode(node);
            // Guards calls made before the constructor has assigned the validator.
            if (validator != null) {
                validator.addAssignedField(node);
            }
        }
    }

    public void insertNodeAt(FlowElement node, int index) {
        if (isValid(node)) {
            super.insertNodeAt(node,index);
            if (validator != null) {
                validator.addAssignedField(node);
            }
        } else {
            System.err.println("Rejecting: "+node);
        }
    }

    public void deleteNode(FlowElement node) {
        super.deleteNode(node);
        if (validator != null) {
            validator.deleteAssignedField(node);
        }
    }

    /**
     * The node is fetched before removal so the validator can be told which assigned field went
     * away.
     */
    public void deleteNodeAt(int index) {
        FlowElement node = getNodeAt(index);
        super.deleteNodeAt(index);
        if (validator != null) {
            validator.deleteAssignedField(node);
        }
    }

    public FlowMapInvoke[] getInvalidTransformers() {
        if (validator != null) {
            return validator.getInvalidTransformers();
        }
        return null;
    }

    /**
     * Source and target are stored as XML strings and omitted when null or when encoding fails.
     */
    public Values getValues() {
        Values parData = super.getValues();
        parData.put(KEY_MODE, mode==null?MODE_STANDALONE:mode);
        String s = encodeValues(source);
        if (s != null) {
            parData.put(KEY_SOURCE, s);
        }
        s = encodeValues(target);
        if (s != null) {
            parData.put(KEY_TARGET, s);
        }
        return parData;
    }

    /**
     * A null argument leaves the map unchanged. Otherwise the schema records are cleared so the
     * next init rebuilds them from the decoded Values.
     */
    public void setValues(Values val) {
        if (val == null) return;
        super.setValues(val);
        mode = val.getString(KEY_MODE);
        if (mode == null) {
            mode = MODE_STANDALONE;
        }
        target = decodeValues(val.getString(KEY_TARGET));
        source = decodeValues(val.getString(KEY_SOURCE));
        targetRec = null;
        sourceRec = null;
        isSchemaInit=false;
    }

    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();
        IDataUtil.put(ic, KEY_MODE,   mode==null?MODE_STANDALONE:mode);
        if (source != null) {
            IDataUtil.put(ic, KEY_SOURCE, source);
        }
        if (target != null) {
            IDataUtil.put(ic, KEY_TARGET, target);
        }
        ic.destroy();
        return parData;
    }

    public void setFromData(IData val) {
        if (val == null) return;
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        mode = IDataUtil.getString(ic, KEY_MODE);
        if (mode == null) {
            mode = MODE_STANDALONE;
        }
        // The IData values are wrapped as Values with Values.use rather than decoded from text.
        target = Values.use(IDataUtil.getIData(ic, KEY_TARGET));
        source = Values.use(IDataUtil.getIData(ic, KEY_SOURCE));
        ic.destroy();
        targetRec = null;
        sourceRec = null;
        isSchemaInit=false;
    }

    /**
     * One coder is created lazily and reused, with the XML header switched off for encoding.
     */
    XMLCoder getXMLCoder() {
        if (xmlCoder == null) {
            xmlCoder = new XMLCoder(true);
            xmlCoder.setUseXMLHeader(false);
        }
        return xmlCoder;
    }

    /**
     * Wraps the schema under the key "xml" and encodes it to UTF-8 text. On failure it logs and
     * returns null, so getValues leaves the key out.
     */
    String encodeValues(Values val) {
        if (val == null) return null;
        Object[][] in = new Object[][] { { "xml", val } };
        XMLCoder coder = getXMLCoder();
        try {
            byte[] encData = coder.encodeToBytes(new Values(in));
            return new String(encData, "UTF8");
        } catch (Exception e) {
            if(JournalLogger.isLogEnabled(17, 50, 1)){
                JournalLogger.log(17, 50, 1, e.toString());
            }
        }
        return null;
    }

    /**
     * Null or empty text gives null. The header is added first, because encodeValues writes none,
     * and the schema is read back from the "xml" entry.
     */
    Values decodeValues(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        XMLCoder coder = getXMLCoder();
        try {
            text=addXMLHeader(text);
            Values decData = coder.decodeFromBytes(text.getBytes("UTF8"));
            return decData.getValues("xml");
        } catch (Exception e) {
            if (JournalLogger.isLogEnabled(18, 50, 1))
            {
                JournalLogger.log(18, 50, 1, e.toString());
            }
        }
        return null;
    }

    static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";

    /**
     * Text that already starts with "<?xml" is returned unchanged.
     */
    protected String addXMLHeader(String data){
        if(data!=null && ! data.startsWith("<?xml")){
            data=XMLHEADER+data;
        }
        return data;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return this.mode;
    }

    /**
     * Deep-clones both records so the caller's copies are untouched, compresses them, and stores
     * only the resulting Values. A map with no nodes compresses each schema to null, so both
     * source and target end up null.
     */
    public void setSchemaInfo(NSRecord sourceSchema, NSRecord targetSchema) {
        sourceRec = Optional.ofNullable(sourceSchema).map(r -> compressSchema((NSRecord) r.deepClone(), "source")).orElse(null);
        targetRec = Optional.ofNullable(targetSchema).map(r -> compressSchema((NSRecord) r.deepClone(), "target")).orElse(null);
        source = getRecordValues(sourceRec);
        target = getRecordValues(targetRec);
        sourceRec = null;
        targetRec = null;
        isSchemaInit=false;
    }

    /**
     * Each call builds a new record from the Values, so changes to the returned record persist
     * only if written back, as changeFieldName does.
     */
    public NSRecord getTarget(Namespace ns) {
        return target!=null?NSRecord.createRecord(ns, target):null;
    }

    public NSRecord getSource(Namespace ns) {
        return source!=null?NSRecord.createRecord(ns, source):null;
    }

    void initSchema(Namespace ns) {
        targetRec = target!=null?NSRecord.createRecord(ns, target):null;
        sourceRec = source!=null?NSRecord.createRecord(ns, source):null;
        isSchemaInit=true;
    }

    public MapValidator getValidator() {
        return this.validator;
    }

    public FlowMapCopy[] getCopyMaps() {
        return validator.getCopyMaps();
    }

    public FlowMapForEach[] getForEachMaps() {
        return validator.getForEachMaps();
    }

    public FlowMapSet[] getSetMaps() {
        return validator.getSetMaps();
    }

    public FlowMapDelete[] getDeleteMaps() {
        return validator.getDeleteMaps();
    }

    public FlowMapInvoke[] getInvokeMaps() {
        return validator.getInvokeMaps();
    }

    public void setCopyMode(boolean invokeSameCopy) {
        this.invokeSameCopy = invokeSameCopy;
    }

    /**
     * Rewrites record references in both schemas, then reinitializes so the compiler sees the
     * change.
     */
    public void changeRecRefs(String newName, String oldName, Namespace ns) {
        changeRecRefs(target, newName, oldName);
        changeRecRefs(source, newName, oldName);
        init(ns);
    }

    /**
     * Walks the schema tree, replacing rec_ref wherever it equals oldName exactly and recursing
     * into every entry of rec_fields.
     */
    void changeRecRefs(Values rec, String newName, String oldName) {
        if(rec==null || newName ==null || oldName==null) return;
        String recRef = rec.getString("rec_ref");
        if (recRef != null){
            if (recRef.equals(oldName)) {
                rec.put("rec_ref", newName);
            }
        }
        Values[] recFields = rec.getValuesArray("rec_fields");
        if(recFields == null) return;
        for (int i=0;i<recFields.length;i++) {
            changeRecRefs(recFields[i], newName, oldName);
        }
    }

    /**
     * Renames the field at the given path in each schema, but only when its current name equals
     * oldName's full name. Both schemas are then re-serialized and the map reinitialized.
     */
    public void changeFieldName(NSName oldName, NSName newName, String path, Namespace ns) {
        NSRecord sourceRecord = getSource(ns);
        NSField sourceField = NSRecordWmPathProcessor.get(sourceRecord, path);
        if (sourceField != null) {
            if (oldName.getFullName().equals(sourceField.getName())) {
                sourceField.setName(newName.getFullName());
            }
        }
        NSRecord targetRecord = getTarget(ns);
        NSField targetField = NSRecordWmPathProcessor.get(targetRecord, path);
        if (targetField != null) {
            if (oldName.getFullName().equals(targetField.getName())) {
                targetField.setName(newName.getFullName());
            }
        }
        source=getRecordValues(sourceRecord);
        target=getRecordValues(targetRecord);
        init(ns);
    }

    //////////////////////////////////////////////////////////
    // Passthrough for validator
    //////////////////////////////////////////////////////////

    public boolean isValid(FlowElement map) {
        return validator.isValid(map);
    }

    public String getValidation(FlowElement map) {
        return validator.getValidation(map);
    }

    public boolean isValidAssignedField(String to) {
        return validator.isValidAssignedField(to);
    }


    public boolean isValidCopy(String from, String to) {
        return validator.isValidCopy(from,to,false);
    }

    public boolean isValidForEach(String from, String to) {
        return validator.isValidForEach(from,to);
    }

    /**
     * The static implicit-copy check must pass before the validator's copy check is consulted.
     */
    public boolean isValidImplicit(String from, String to) {
        if (!FlowMapCopy.isValidImplicit(from,to)) return false;
        return isValidCopy(from, to);
    }

    //////////////////////////////////////////////////////////
    // Reportable
    //////////////////////////////////////////////////////////

    public Values getReportable() {
        Values reportableData = super.getReportable();
        reportableData.put("mode", mode==null?MODE_STANDALONE:mode);

        // Only copy, set and delete nodes count as explicit mapping. A map holding nothing but
        // invokes or for-eaches reports "false".
        boolean explicitmapping = (getCopyMaps()!=null && getCopyMaps().length > 0 ||
                                  getSetMaps()!=null && getSetMaps().length > 0 ||
                                  getDeleteMaps()!=null && getDeleteMaps().length > 0);

        reportableData.put(HAS_EXPLICIT_MAPPING, explicitmapping ? "true" : "false");

        FlowMapInvoke[] invokes = getInvokeMaps();
        if (invokes != null) {
            Vector mapinvokes = new Vector(invokes.length);
            for(int i=0;i<invokes.length;i++) {
                mapinvokes.addElement(invokes[i].getReportable());
            }
            reportableData.put("mapinvokenodes", mapinvokes);
        }
        return reportableData;
    }

    /**
     * The clone gets its own validator, so node changes on the clone are tracked against the clone
     * and not the original.
     */
    public Object deepClone() {
        FlowMap clone = (FlowMap)super.deepClone();
        clone.validator = new MapValidator(clone);
        return clone;
    }

    /**
     * The compiler is cloned when present, and a new validator is bound to the copy.
     */
    public Object clone() {
        FlowMap fm = (FlowMap)super.clone();
        if (compiler != null) {
            fm.compiler = (MapCompiler) compiler.clone();
        }
        fm.validator = new MapValidator(fm);
        return fm;
    }

    /**
     * Rebuilds each non-null schema as a record, compresses it, and stores the result. With no
     * nodes, compression returns null and the schema becomes null.
     */
    public void compressSchema(final Namespace ns) {
        NSRecord sourceRecord;
        NSRecord targetRecord;
        if (this.target != null) {
              targetRecord = NSRecord.createRecord(ns, this.target);
              targetRecord  = compressSchema(targetRecord, "target");
              this.target = getRecordValues(targetRecord);
          }
        if (this.source != null) {
            sourceRecord = NSRecord.createRecord(ns, this.source);
            sourceRecord  = compressSchema(sourceRecord, "source");
            this.source = getRecordValues(sourceRecord);
        }
    }

    /**
     * Record fields (type 2) are converted recursively into nested Values under rec_fields. A null
     * child leaves a null slot, so indexes still match getFieldNodes.
     */
    private Values getRecordValues(NSRecord record) {
        if (record == null) {
            return null;
        }
        Values v          = record.getValues();
        NSField[] children    = record.getFieldNodes();
        if(children == null || children.length == 0){
            return v;
        }
        Values[] vals     = new Values[children.length];
        for (int i = 0; i < children.length; i++) {
            if(children[i] == null){
                continue;
            }
            // type 2: record field
            if(children[i].getType() == 2){
                vals[i] = getRecordValues( (NSRecord)children[i]);
            } else{
                vals[i] = children[i].getValues();
            }
        }
        v.put("rec_fields", vals);
        return v;
    }

    /**
     * Marks every field editable, then clears the mark along each path a mapping node uses, and
     * finally empties records that are still marked. On the target side it follows copy targets,
     * for-each output arrays, set paths, delete paths and the copy targets of invoke output maps.
     * On the source side it follows copy sources, for-each input arrays, delete paths and the copy
     * sources of invoke input maps, and set nodes are ignored there.
     */
    private NSRecord compressSchema(NSRecord record, String type){
        FlowElement[] nodes = this.getNodes();
        if((nodes == null || nodes.length == 0)|| record == null){
            return null;
        }
        // Record references are returned untouched and are not filtered.
        if(record instanceof NSRecordRef){
            return record;
        }
        NSField[] fields = record.getFieldNodes();

        if (fields == null || fields.length == 0) {
            return record;
        }

        boolean isTarget = type.equals("target");
        record.setUIEditable(true);
        markRecord(record);

        for (int i = 0; i < nodes.length; i++) {
            if(nodes[i] instanceof FlowMapCopy){
                MapWmPathInfo pathInfo = isTarget ?
                        ((FlowMapCopy) nodes[i]).getParsedTo() : ((FlowMapCopy) nodes[i]).getParsedFrom();
                filterRecord(record, pathInfo);
            } else if(nodes[i] instanceof FlowMapForEach){
                MapWmPathInfo pathInfo = isTarget ?
                        ((FlowMapForEach) nodes[i]).getOutarrayPathInfo() : ((FlowMapForEach) nodes[i]).getInarrayPathInfo();
                filterRecord(record, pathInfo);
            } else if(nodes[i] instanceof FlowMapSet){
                if (isTarget) {
                    filterRecord(record, ((FlowMapSet) nodes[i]).getParsedPath());
                }
            } else if(nodes[i] instanceof FlowMapDelete){
                filterRecord(record, ((FlowMapDelete) nodes[i]).getParsedPath());
            } else if(nodes[i] instanceof FlowMapInvoke){
                FlowMap map = isTarget ? nodes[i].getOutputMap() : nodes[i].getInputMap();
                FlowMapCopy[] copys = null;
                if (map != null) {
                    copys = map.getCopyMaps();
                }
                if (copys != null) {
                    for (int j = 0; j < copys.length; j++) {
                        MapWmPathInfo pathInfo = isTarget ? copys[j].getParsedTo() :
                                copys[j].getParsedFrom();
                        filterRecord(record, pathInfo);
                    }
                }
            }
        }
        // Only records are emptied. For a target with record a holding x and y, scalar b and
        // record c, a copy to /a/x leaves a with x and y, keeps b, and removes every field of c.
        deleteRecord(record);
        return record;
    }

    /**
     * Clears the editable mark on each field along the path, and on the root once the first item
     * resolves. It stops at the first field that is missing or is not a record.
     */
    private void filterRecord(NSRecord record, MapWmPathInfo path) {
        if(record == null || path == null){
            return;
        }
        WmPathItem[] items = path.getPathItems();
        NSRecord parent = record;
        for (int i = 0; i < items.length; i++) {
            NSField field = NSRecordWmPathProcessor.get(parent, items[i]);
            if (field == null) {
                return;
            }
            field.setUIEditable(false);
            if(i == 0){
                record.setUIEditable(false);
            }
            if (field.getType() != 2) {
                return;
            }
            else {
                parent = (NSRecord) field;
            }
        }
    }

    /**
     * Recursively marks every field editable, descending into record fields.
     */
    private void markRecord(NSRecord record){
        NSField[] fields = record.getFieldNodes();
        if(fields == null){
            return;
        }
        for(int i = 0; i < fields.length; i++){
            fields[i].setUIEditable(true);
            if(fields[i].getType() == 2){
                markRecord( (NSRecord)fields[i]);
            }
        }
    }

    /**
     * An editable record loses all its fields. A non-editable one is kept, and only its record
     * fields are examined in turn.
     */
    private void deleteRecord(NSRecord record){
        if(record.isUIEditable()){
            record.removeAllFields();
        }
        else{
            NSField[] fields = record.getFieldNodes();
            if(fields == null){
                return;
            }
            for(int i = 0; i < fields.length; i++){
                if(fields[i].getType() == 2){
                    deleteRecord( (NSRecord)fields[i]);
                }
            }
        }
    }
    public boolean isInsideForEach(){
        return (this.getParent() instanceof  FlowMapForEach);
    }

}
