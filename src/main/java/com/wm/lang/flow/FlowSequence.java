/*
 * Models a flow step that runs its child steps in order and, on each call, decides whether to
 * stop: on the first failure, on the first success, or only when done. It also acts as a plain
 * group or as a TRY, CATCH or FINALLY block. Its settings travel through getValues/setValues and
 * getAsData/setFromData, which read exit-on, form, select and failures with the same defaults,
 * while initFailures turns the failures string into the list and pattern flags that catches reads.
 * At run time init saves a pipeline copy and sets start, and each invoke checks the exit rules,
 * rolls the pipeline back after a swallowed error or refreshes the copy, and pushes the next child
 * onto the FlowState stack.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

public class FlowSequence extends FlowElement {
    /**
     * Index into exitonOptions; the loaders fall back to FAILURE only when the key is missing or
     * says FAILURE, so an unrecognised string leaves the earlier value.
     */
    int exiton; // exit criteria: FAILURE, SUCCESS or DONE
    static final int FAILURE = 0;
    static final int SUCCESS = 1;
    static final int DONE = 2;
    public static final String KEY_SEQUENCE_EXITON = "exit-on";
    public static final String exitonOptions[] = {"FAILURE", "SUCCESS", "DONE"};

    int form; // 0 = normal seq, 1 = try, 2 = catch, 3 = finally
    static final int NORMAL = 0;
    public static final int TRY = 1;
    public static final int CATCH = 2;
    public static final int FINALLY = 3;
    public static final String FAILURE_DELIM = " ";
    public static final String KEY_SEQUENCE_FORM = "form";
    /**
     * Indexed by form; NORMAL maps to the empty string here, while getFormType reports it as
     * SEQUENCE.
     */
    public static final String formOptions[] = { "", "TRY", "CATCH", "FINALLY"};
    String failures; // space-separated exception class names or patterns
    /**
     * Filled by initFailures by splitting failures on single spaces; isPattern runs parallel to it
     * and is true where an entry holds a regex metacharacter, so catches matches that entry as a
     * regex instead of comparing names exactly.
     */
    String failureList[];
    boolean isPattern[];
    public static final String KEY_SEQUENCE_FAILURES = "failures";

    /**
     * INCLUDE makes catches accept only listed exceptions and EXCLUDE all but the listed ones; the
     * loaders keep NONE paired with a null failures list and turn a list with no select into
     * INCLUDE.
     */
    int select;
    public static final int NONE = 0;
    public static final int INCLUDE = 1;
    public static final int EXCLUDE = 2;
    public static final String KEY_SEQUENCE_SELECT = "select";
    public static final String selectOptions[] = { "", "INCLUDE", "EXCLUDE" };

    /**
     * Refreshed on each error-free invoke just before the next child is pushed, so it holds the
     * pipeline as it stood before the child now running; after a swallowed error invoke empties
     * the live pipeline and appends this copy back.
     */
    IData save_pipeline; // state - saved at start of sequence or as exiting
    boolean start; // state - at start of evaluation
    /**
     * Set from the type of the child just pushed; shouldComplete does not treat the end of a MAP
     * child as a success exit.
     */
    boolean lastPushedIsMap; // state - track this to avoid signalling exit on MAP
    boolean exitedSuccess = false; // state - did we exit because we should exit, or as a result of failure?
    static final String KEY_SEQUENCE_STATE_SAVEPIPELINE = "savePipeline";
    static final String KEY_SEQUENCE_STATE_START = "start";
    static final String KEY_SEQUENCE_STATE_MAP = "map";
    boolean isRoot; //state 
    /**
     * Recomputed on each invoke from state.last(); when that element is disabled its run does not
     * count as a success for exit-on SUCCESS.
     */
    boolean poppedDisabled;
    /**
     * Indexed by form and used only in the trace line printed by invoke.
     */
    static String seqType[] = {"seq","try","catch","finally"};

    static final String VALUE_SUCCESS = "SUCCESS";
    static final String VALUE_FAILURE = "FAILURE";
    static final String VALUE_DONE = "DONE";
    static final String VALUE_TRY = "TRY";
    static final String VALUE_CATCH = "CATCH";
    static final String VALUE_FINALLY = "FINALLY";
    public static final String VALUE_INCLUDE ="INCLUDE";
    public static final String VALUE_EXCLUDE= "EXCLUDE";

    public FlowSequence(Values val) {
        super(val);
        type = "SEQUENCE";
    }

    public FlowSequence(IData val) {
        super(val);
        type = "SEQUENCE";
    }

    @Override
    public NSRecord getProperties() {
        // Adds the four sequence settings to the base property record; exit-on, form and select
        // carry their option lists, while failures is free text.
        NSRecord prop = super.getProperties();
        
        NSField exiton = new NSField(null, KEY_SEQUENCE_EXITON, 1, 0);
        exiton.setStringOptions(exitonOptions);
        prop.addField(exiton);
        
        NSField form = new NSField(null, KEY_SEQUENCE_FORM, 1, 0);
        form.setStringOptions(formOptions);
        prop.addField(form);
        
        NSField select = new NSField(null, KEY_SEQUENCE_SELECT, 1, 0);
        select.setStringOptions(selectOptions);
        prop.addField(select);
        
        NSField failures = new NSField(null, KEY_SEQUENCE_FAILURES, 1, 0);
        prop.addField(failures);
        return prop;
    }

    /*
     * exit on FAILURE (the default), SUCCESS or DONE
     */
    public int getExitOn() {
        return exiton;
    }

    /**
     * Out-of-range values leave exiton unchanged; whenever the result is SUCCESS the form is reset
     * to NORMAL, the counterpart of the rule in setForm.
     */
    public void setExitOn(int i) {
        if (i >= FAILURE && i <= DONE) {
            exiton = i;
        }
        if (exiton == SUCCESS) {
            form = NORMAL;
        }

    }

    public int getForm() {
        return form;
    }

    public String getFormType(){
        switch(form){
            case NORMAL:
                return "SEQUENCE";
            case TRY:
                return VALUE_TRY;
            case CATCH:
                return VALUE_CATCH;
            case FINALLY:
                return VALUE_FINALLY;
            default :
                return "SEQUENCE";
        }
    }
    
    @Override
    public boolean isTry(){
        return form == TRY? true : false;
    }
    @Override
    public boolean isCatch(){
        return form == CATCH? true : false;
    }
    @Override
    public boolean isFinally(){
        return form == FINALLY? true : false;
    }
    /*
     * a TRY, CATCH or FINALLY form always exits on FAILURE
     */
    public void setForm(int i) {
        // Out-of-range values are ignored; any form other than NORMAL, new or kept, forces exiton
        // back to FAILURE.
        if (i >= NORMAL && i <= FINALLY) {
            form = i;
        }
        if (form > NORMAL) {
            exiton = FAILURE;
        }

    }

    public int getSelect() {
        return select;
    }

    /*
     * selecting NONE clears the "failures" value
     */
    public void setSelect(int i) {
        // Stores the value as given; only NONE has a side effect, and with failures null catches
        // then accepts every exception.
        select = i;
        if (select == NONE) {
            failures = null;
        }
    }
    
    /**
     * With null failures it returns early and leaves the previous arrays in place, which catches
     * never reads because it checks failures first. Example: "java.io.IOException .*Timeout.*"
     * gives two entries, the first compared exactly and the second flagged as a pattern because of
     * its '*'.
     */
    void initFailures(){
        if (failures == null){
            return;
        }
        failureList = failures.split(FAILURE_DELIM);
        isPattern = new boolean[failureList.length];
        for (int i=0; i<failureList.length; i++){
            char[] test = failureList[i].toCharArray();
            for (char c: test){
                // A dot is not in this set, so a plain class name such as java.lang.Exception
                // stays an exact match.
                if ("\\[{(*+?|^".indexOf(c) >= 0){
                    isPattern[i] = true;
                }
            }
        }
    }

    /* 
     * get the "failures" value
     */
    public String getFailures() {
        return failures;
    }

    /* set the "failures" value;
     * an empty value is treated as null, which resets select to NONE
     */
    public void setFailures(String s) {
        if (s != null && s.isEmpty()) {
            s = null;
        }
        failures = s;
        if (failures == null) {
            select = NONE;
        }
        // Rebuilds the match arrays so catches sees the new list at once; unlike the loaders, this
        // does not raise select from NONE to INCLUDE.
        initFailures();
    }

    @Override
    public Values getValues() {
        //always export this value
        Object[][] o = {{KEY_SEQUENCE_EXITON, exiton == SUCCESS ? VALUE_SUCCESS : (exiton == DONE ? VALUE_DONE : VALUE_FAILURE)}};
        // Exit-on is merged over the base values, then form, select and failures are added only
        // when they differ from their defaults, so a plain sequence with no failures adds just
        // exit-on.
        Values v = super.getValues().copyFrom(new Values(o));
        // form=normal is actually a sequence
        if(form != 0){
            v.put(KEY_SEQUENCE_FORM, getFormType());
        }
        if(select != 0){
            v.put(KEY_SEQUENCE_SELECT, select == INCLUDE ? VALUE_INCLUDE : VALUE_EXCLUDE);
        }
        if(failures!= null){
            v.put(KEY_SEQUENCE_FAILURES, failures);
        }
        
        return v;
    }

    @Override
    public void setValues(Values val) {
        // A null argument is ignored entirely, base settings included.
        if (val == null) {
            return;
        }
        super.setValues(val);
        String eo = val.getString(KEY_SEQUENCE_EXITON);
        // A missing key means FAILURE, but an unrecognised string keeps the earlier exiton.
        if (eo == null || eo.equalsIgnoreCase(VALUE_FAILURE)) {    //DEFAULT value
            exiton = FAILURE;
        } else if (eo.equalsIgnoreCase(VALUE_SUCCESS)) {
            exiton = SUCCESS;
        } else if (eo.equalsIgnoreCase(VALUE_DONE)) {
            exiton = DONE;
        }

        // Unlike select, a missing or unknown form keeps whatever form was set before.
        String fo = val.getString(KEY_SEQUENCE_FORM);
        if (fo != null) {
            if (fo.equalsIgnoreCase(VALUE_TRY)) {
                form = TRY;
            } else if (fo.equalsIgnoreCase(VALUE_CATCH)) {
                form = CATCH;
            } else if (fo.equalsIgnoreCase(VALUE_FINALLY)) {
                form = FINALLY;
            }
        }

        String so = val.getString(KEY_SEQUENCE_SELECT);
        if (so != null) {
            if (so.equalsIgnoreCase(VALUE_INCLUDE)) {
                select = INCLUDE;
            } else if (so.equalsIgnoreCase(VALUE_EXCLUDE)) {
                select = EXCLUDE;
            } else {
                select = NONE;
            }
        } else {
            select = NONE;
        }

        failures = val.getString(KEY_SEQUENCE_FAILURES);
        // An empty failures string is treated like a missing one.
        if (failures != null && failures.isEmpty()) {
            failures = null;
        }
        initFailures();
        // Keeps select and failures consistent: a list read with no select means INCLUDE, and no
        // list means NONE even if EXCLUDE was read.
        if (failures != null && select == NONE) {
            select = INCLUDE;
        }
        if (failures == null) {
            select = NONE;
        }
    }

    @Override
    public IData getAsData() {
        // Writes the same keys and values as getValues, but into the base IData through a cursor
        // that is destroyed before returning.
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        IDataUtil.put(ic, KEY_SEQUENCE_EXITON, exiton == SUCCESS ? VALUE_SUCCESS : (exiton == DONE ? VALUE_DONE : VALUE_FAILURE));
        if (form != NORMAL) {
            IDataUtil.put(ic, KEY_SEQUENCE_FORM, getFormType());
        }
        if (select != NONE) {
            IDataUtil.put(ic, KEY_SEQUENCE_SELECT, select == INCLUDE ? VALUE_INCLUDE : VALUE_EXCLUDE);
        }
        if (failures != null && !failures.isEmpty()) {
            IDataUtil.put(ic, KEY_SEQUENCE_FAILURES, failures);
        }
        ic.destroy();
        return val;
    }

    @Override
    public void setFromData(IData val) {
        if (val == null) {
            return;
        }
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        // An exception while reading is printed and not rethrown; fields read before it keep their
        // new values, later ones their old, and the cursor is still destroyed.
        try {
            String eo = IDataUtil.getString(ic, KEY_SEQUENCE_EXITON);
            if (eo == null || eo.equalsIgnoreCase(VALUE_FAILURE)) {    //DEFAULT value
                exiton = FAILURE;
            } else if (eo.equalsIgnoreCase(VALUE_SUCCESS)) {
                exiton = SUCCESS;
            } else if (eo.equalsIgnoreCase(VALUE_DONE)) {
                exiton = DONE;
            }

            String fo = IDataUtil.getString(ic, KEY_SEQUENCE_FORM);
            if (fo != null) {
                if (fo.equalsIgnoreCase(VALUE_TRY)) {
                    form = TRY;
                } else if (fo.equalsIgnoreCase(VALUE_CATCH)) {
                    form = CATCH;
                } else if (fo.equalsIgnoreCase(VALUE_FINALLY)) {
                    form = FINALLY;
                }
            }

            String so = IDataUtil.getString(ic, KEY_SEQUENCE_SELECT);
            if (so != null) {
                if (so.equalsIgnoreCase(VALUE_INCLUDE)) {
                    select = INCLUDE;
                } else if (so.equalsIgnoreCase(VALUE_EXCLUDE)) {
                    select = EXCLUDE;
                } else {
                    select = NONE;
                }
            } else {
                select = NONE;
            }

            failures = IDataUtil.getString(ic, KEY_SEQUENCE_FAILURES);
            if (failures != null && failures.isEmpty()) {
                failures = null;
            }
            initFailures();
            if (failures != null && select == NONE) {
                select = INCLUDE;
            }
            if (failures == null) {
                select = NONE;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ic.destroy();
    }

    @Override
    public Values getStateValues() {
        // Runtime state for resuming: the saved pipeline plus start and the MAP flag written as
        // strings, layered over the configuration from getValues.
        Object[][] o = {{KEY_SEQUENCE_STATE_SAVEPIPELINE, save_pipeline},
            {KEY_SEQUENCE_STATE_START, String.valueOf(start)},
            {KEY_SEQUENCE_STATE_MAP, String.valueOf(lastPushedIsMap)}};
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    @Override
    public void setStateValues(Values val) {
        super.setStateValues(val);
        // Configuration is restored first; the runtime flags written as strings by getStateValues
        // are then read back with getBoolean.
        setValues(val);
        IData pipe = IDataUtil.clone(val.getValues(KEY_SEQUENCE_STATE_SAVEPIPELINE));
        save_pipeline = pipe;
        start = val.getBoolean(KEY_SEQUENCE_STATE_START);
        lastPushedIsMap = val.getBoolean(KEY_SEQUENCE_STATE_MAP);
    }

    @Override
    public Values getReportable() {
        // Always reports the form, as SEQUENCE for a plain group, and adds select and failures
        // only when set; exit-on is not reported, and these keys are merged over the base
        // reportable values.
        Object[][] o;
        String form = this.getFormType();
        o = new Object[][]{{KEY_SEQUENCE_FORM, form}};
        Values reportable = new Values(o);
        if (select != 0) {
            reportable.put(KEY_SEQUENCE_SELECT, select == INCLUDE ? VALUE_INCLUDE : VALUE_EXCLUDE);
        }
        if (failures != null) {
            reportable.put(KEY_SEQUENCE_FAILURES, failures);
        }
        reportable = super.getReportable().copyFrom(reportable);
        return reportable;
    }

    @Override
    public void init(FlowState state) {
        // start stays true until the end of the first invoke, which lets the root validate input
        // once and keeps exit-on SUCCESS from firing before any child has run.
        save_pipeline = IDataUtil.clone(state.getPipeline());
        start = true; //when true it means we are evaluating the sequence for the first time.
    }

    /**
     * Records the exception on the state, copies the handler's exception as last error info when a
     * handler exists, and marks the state done; a null exception changes nothing.
     */
    protected void handleError(FlowState state, Exception ex) {
        if (ex != null) {
            state.setError(ex);
            FlowExceptionHandler fex = state.getFlowExceptionHandler();
            if (fex != null) {
                state.setLastErrorInfo(fex.getException());
            }
            state.setDone(true);
        }
    }
    
    /**
     * Returns the namespace node only when it is a service; other node types and unknown names
     * give null.
     */
    private NSService getService(Namespace ns, NSName name) {
        NSNode svc = ns.getNode(name); 
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE))
            return (NSService)svc;
        return null;
    }
    /**
     * Looks up this element's own service by its namespace name and checks the pipeline against
     * its input or output signature, chosen by inOpt, only when that validator option is 2. Any
     * other option returns true without checking; an invalid result or validator exception is
     * recorded through handleError and false is returned.
     */
    protected boolean validateMessage(FlowState state, IData pipeline, boolean inOpt){
        String id = getNSName();
        NSService svc= getService(state.getNamespace(), NSName.create(id));
        int vo = inOpt ? svc.getInputValidatorOptions() : svc.getOutputValidatorOptions();
        // only signature validation is checked here
        if (vo == 2) {
            IData val = null;
            NSRecord nsr = inOpt ? svc.getSignature().getInput() : svc.getSignature().getOutput();
            ValidatorOptions vtorOpts = Validator.getDefaultOptions();
            Validator vtor = Validator.create(pipeline, nsr, vtorOpts);
            boolean valid = false;
            Exception ex = null;
            try {
                val = vtor.validate();
                IDataCursor ic = val.getCursor();
                if (ic.first("isValid")) { // for signature validation, the 'valid' key is isValid
                    valid = IDataUtil.getBoolean(ic);
                }
                ic.destroy();
            } catch (Exception e) {
                ex = e;
            }
            // A thrown exception is passed on as is; a plain invalid result becomes a
            // FlowException naming the service and carrying the validator messages.
            if (!valid || ex != null) {
                Object[] subs = new Object[] {
                        svc.getNSName().getFullName(), FlowInvoke.getValidationMsgs(val)};
                if (ex == null)
                    ex = new FlowException(FlowExceptionBundle.class,
                            (inOpt ? FlowExceptionBundle.FAILED_INPUT_VALIDATION : FlowExceptionBundle.FAILED_OUTPUT_VALIDATION),	"", subs);
                handleError(state, ex);  // set the exception on the state
            }
            return valid;
        }
        return true;
    }

    /**
     * Called once per step: each call either ends the sequence or pushes its next child, so the
     * sequence runs again after each child finishes. The order matters: root input check,
     * immediate exit, try/catch handling, completion check, pipeline rollback or save, then the
     * push and the CATCH/FINALLY skip rules.
     */
    @Override
    public void invoke(FlowState state) {
        if (FlowElement.staticTrace) {
            System.out.println("  -- " + (FlowState.isRoot(this) ? "Root" : "Sequence")+" -- <" + this.getDebugLabel() + "> -- " + seqType[form] + " on: " + exitonOptions[exiton] + " -- index: " + nodeIndex);
        }
        // check for root
        isRoot = true;
        // Only the root sequence validates input, and only on its first call in incremental mode;
        // nested sequences write a journal entry instead.
        if (!FlowState.isRoot(this)) {
            isRoot = false;
            if (JournalLogger.isLogEnabled(8, 49, 7)) {
                JournalLogger.log(8, 49, 7,
                        this.getDebugLabel(), state.toString());
            }
        } else {
            // Incremental:  validate input here
            if (start && state.isIncremental()) {
                validateMessage(state, state.getPipeline(), true);  			
            }
        }
        
        
        // check for SYSTEM ERROR or DONE
        if (state.shouldExitImmediately(this)) {
            // Ends the element and acknowledges the exit before any try/catch or exit-on logic
            // runs.
            state.setDone(true); /* terminate the element */
            state.willHandleExit();
            return;
        } else if (isDone()) {
            // Already done, for example a CATCH or FINALLY that was marked skipped, so nothing is
            // pushed.
            return;
        }

        // remember whether the last node on the stack is disabled
        poppedDisabled = false;
        FlowElement last = state.last();
        if (last != null && last.isEnabled() == false){
            poppedDisabled = true;
        }
        
        // When handleTryCatch reports that it handled this step, nothing else runs on this call.
        if (handleTryCatch(state)){
            return;
        }
        
        // check for completion 
        if (shouldComplete(state)) {
            return;
        } else if (state.getError() != null) {
            //reset to 'after sequence' 
            if (FlowElement.staticTrace) {
                 System.out.println("====> executing error cehck =====");
            }
            // The error did not end the sequence, so exit-on is SUCCESS or DONE and no exit is
            // pending; the error is swallowed by clearing it from the handler and the state and
            // rolling the pipeline back.
            FlowExceptionHandler fex = state.getFlowExceptionHandler();
            if (fex != null) {
                fex.resetException();
            }
            state.clearError();
            //empty the pipeline and restore the saved one
            IData pipe = state.getPipeline();
            IDataCursor cursor = pipe.getCursor();
            // Deletes every entry through the cursor instead of replacing the pipeline object, so
            // the state keeps the same IData instance and gets the saved entries appended to it.
            if (cursor.first()){
                while (cursor.delete())
                    ;//pipe empty
            }
            cursor.destroy();
            IDataUtil.append(save_pipeline, pipe);
            
        } else {
            save_pipeline = IDataUtil.clone(state.getPipeline());  // assign pipeline state at end of each stack frame
        }
        
        FlowElement nextChild;
        // A null result means no child is left to push.
        if ((nextChild = state.pushNextNode()) == null) {
            state.setDone(true); //set the indicator so when this sequence is triggered again (e.g. parent is loop) we are done.  
            
            //check output validation here; now that 'done'
            if (isRoot && state.isIncremental()){
                // Root output is checked only in incremental mode and only at the end; a
                // validation failure sets an error, which shouldComplete then turns into a failure
                // exit under exit-on FAILURE.
                validateMessage(state, state.getPipeline(), false);    
                // one last check for exiton (if schema validation  threw an exception this makes sure we aren't treating it was a 'normal completion'.
                if (shouldComplete(state)){
                    return;
                }
                
            }
        } else {
            // Recorded so the next call does not treat the end of a MAP child as a success exit.
            lastPushedIsMap = state.current().type.equals("MAP")? true: false;
        }
        //if catch or finally and previous child is normal child, then mark them as skipped.
        if (nextChild != null && nextChild.isCatch() && (previousChild == null || 
                !(previousChild.isTry() || previousChild.isFinally()))){
            // A CATCH is kept only directly after a TRY or FINALLY sibling and a FINALLY only
            // after a TRY or CATCH; otherwise the just-pushed block is marked done and skipped, so
            // its own invoke returns at once. Example: children TRY, CATCH are both kept here,
            // while a CATCH after a MAP is skipped.
            nextChild.setDone(true);
            nextChild.skipped = true;
        }
        if (nextChild != null && nextChild.isFinally() && (previousChild == null || 
                !(previousChild.isTry() || previousChild.isCatch()))){
            nextChild.setDone(true);
            nextChild.skipped = true;
        }
        if (start) {
            // From here on, exit-on SUCCESS may fire and the root no longer validates input.
            start = false; //once the first sequence has been initialized, it is never true after that.  
        }
    }
    
    /**
     * Ends the sequence on an exit signal from the state, on an error under exit-on FAILURE, or
     * under exit-on SUCCESS on a later call where no error is set and the child that just ran was
     * neither a MAP nor disabled. Under exit-on DONE the sequence ends only by a signal or by
     * running out of children. exitedSuccess records whether the exit came from a FlowExit with
     * signal 0.
     */
    boolean shouldComplete(FlowState state){
        FlowExit fe = state.getExit();
        exitedSuccess = false;
        if (state.shouldExit() 
                || (state.getError() == null && exiton == SUCCESS && (!start && !lastPushedIsMap && !poppedDisabled)) /* we might be exiting on success */
                || (state.getError() != null && exiton == FAILURE) /* exiting on failure and we have an exception */) {
            state.setDone(true); /* terminate the element */
            state.willHandleExit();
            exitedSuccess = fe != null && fe.signal == 0;
            return true;
        }
        return false;
    }
    
    /**
     * Decides by the exception's runtime class name: no failures list accepts everything, EXCLUDE
     * accepts any class not listed, INCLUDE only listed ones. Pattern entries must match the whole
     * name through String.matches, others must equal it. Example: INCLUDE with
     * "java.io.IOException" accepts an IOException but not a FileNotFoundException, since
     * subclasses are not matched.
     */
    boolean catches(Exception e){
        if (failures == null){
            return true;
        }
        int i = 0;
        if (select == EXCLUDE){
            for (String f: failureList){
                String s = e.getClass().getName();
                // i advances with the for-each so isPattern stays aligned with failureList.
                if (isPattern[i]){
                    if (s.matches(f)){
                        return false;
                    }
                }else if (s.equals(f)){
                    return false;
                }
                i++;
            }
            return true;
        }
        
        for (String f: failureList){
            String s = e.getClass().getName();
            if (isPattern[i]){
                if (s.matches(f)){
                    return true;
                }
            }else if (s.equals(f)){
                return true;
            }
            i++;
        }
        return false;
    }
}
