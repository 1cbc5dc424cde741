/*
 * Runs a flow by keeping a stack of cloned FlowElement nodes and stepping the top one until the
 * stack is empty. invoke() loops over step() or stepIncremental(). Each step initializes a node on
 * its first visit; later visits check for a timeout, scope the pipeline, run the input map, the
 * node and the output map, and then pop the node when it is done. Error, exit and exception path
 * are shared fields that nodes set through this object; willHandleExit turns an exit that nothing
 * handled into an error. A child FlowState reports its pipeline and errors to its parent through
 * the setChild* methods. getStateValues and setStateValues snapshot and restore the stack, exit,
 * pipeline and last popped element.
 */
package com.wm.lang.flow;

import com.zallador.g11n.util.iContext;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class FlowState {
	
	/**
	 * Running elements, with the top as the current node. Each entry is the clone made in push(),
	 * not the element that was passed in, so callers must work with push()'s return value.
	 */
	Stack state = new Stack();
	/**
	 * Per-FlowMap bookkeeping keyed by the stacked clone. currentFlowMapState creates an entry
	 * lazily, and pop() removes it once that map leaves the stack.
	 */
	Map<FlowElement, FlowMapState> flowMapStates = new HashMap();
	Namespace query;
	boolean incremental = false;
	boolean ignoreTimeouts = false;
	/**
	 * Path of the current element at the moment an error, last failure or exit was recorded; it is
	 * "" if the stack was empty then.
	 */
	String exceptionPath = null;
	boolean stepForEach = false;
	boolean mapInvokeInput = false;
	boolean mapInvokeOutput = false;
	boolean lastMapStep = false;
	Exception error = null;
	Exception lastFailure = null;
	Exception lastFailureCaught = null;
	boolean mapInvokeError = false;
	IData pipeline;
	boolean searchingForCatch;
	boolean searchingForFinally;
	
	// The element most recently popped off the stack.
	FlowElement last = null;
	
	/**
	 * Shared by every FlowState instance. newFlowElementID hands out the value from before the
	 * increment.
	 */
	static int flowElementID = 0;
	FlowExit exit;
	FlowState parentFlow;
	/**
	 * Set by setExit when the pending exit is an exit-flow signal. When it is false,
	 * willHandleExit and invoke replace a Failure with a FlowException.
	 */
	boolean exitingFlow; 
	/**
	 * Results posted by a child FlowState through setChildResults. invokeNode merges them into the
	 * pipeline and clears the field.
	 */
	IData childPipeline;
	/**
	 * Pipeline as it was before the current node's scope was applied; invokeNode puts it back
	 * after the node runs.
	 */
	IData preScopePipe;
	IData scopedPipe;
	IData pipelet;
	FlowMapInvoke tformFlowMapInvoke;
	IData lastErrorInfo;
	IData childLastErrorInfo;
	FlowExceptionHandler flowExHandler = new FlowExceptionHandler();
	Exception childException;
	/**
	 * Copy taken during an input-map-only pass of a flow-service invoke, and restored during the
	 * matching output-map-only pass.
	 */
	IData savedPipelineClone;
	IData mapClonedCopy;
	WmIDataList[] findTable;
	MapError mapError;
	iContext ic = new iContext();
	
	/**
	 * The index is getNodeIndex()+1 and the depth is the stack size minus one. For example, a lone
	 * root at node index 2 prints "index=3 depth=0".
	 */
	public String toString() {
		if (state.empty()) {
			return("index=0 depth=0");
		}else {
			return("index=" + (current().getNodeIndex() + 1) + " depth=" + (state.size() - 1));
		}
	}
	
	public FlowState(FlowRoot root, Namespace query, Values pipeline) { this(root, query, (IData)pipeline);}
	
	/**
	 * root.init runs on the caller's root before it is cloned, so the stack starts from an
	 * initialized copy and the passed root itself is never stacked.
	 */
	public FlowState(FlowRoot root, Namespace query, IData pipeline) {
		this.pipeline = pipeline;
		this.query = query;
		root.init(query);
		push((FlowRoot)root.clone());
	}
	
	/**
	 * Rebuilds a state from a getStateValues snapshot. The namespace is not part of the snapshot,
	 * so it is supplied here.
	 */
	public FlowState(Values val, Namespace query) {
		setStateValues(val);
		this.query = query;
	}
	
	public void setIncremental(boolean incr) {
		this.incremental = incr;
	}
	
	public boolean isIncremental() {
		return incremental;
	}
	
	public Namespace getNamespace() {
		return query;
	}

	public IData getPipeline(){
		return pipeline;
	}
	
	public void setPipeline(IData pipe) {
		this.pipeline = pipe;
	}
	
	/**
	 * After IDataUtil.merge, a Values argument makes the pipeline be wrapped as Values so that
	 * pipe's private data can be copied onto it.
	 */
	public void mergePipeline(IData pipe) {
		IDataUtil.merge(pipe, pipeline);
		if(pipe instanceof Values){
			pipeline = Values.use(pipeline);
			((Values)pipeline).copyPrivateDataFrom((Values)pipe);
		}
	}
	
	public void clearError(){
		error = null;
	}
	
	public Exception getError(){
		return error;
	}
	
	/**
	 * The exception path becomes the current element's path. setErrorAndPath is the variant that
	 * keeps a path recorded earlier.
	 */
	public void setError(Exception error){
		if(FlowElement.staticTrace)
			System.out.println("===> setting error to: " + error);		
		this.error = error;
		setExceptionPath();
	}

	/**
	 * invoke uses this after the stack has emptied, when currentPath() would only give "".
	 */
	public void setErrorAndPath(Exception error, String path) {
		if(FlowElement.staticTrace)
			System.out.println("===> setting error to: " + error);		
		this.error = error;
		this.exceptionPath = path;
	}
	

	public Exception getLastFailure(){
		return lastFailure;
	}
	
	public Exception getLastFailureCaught() {
		return lastFailureCaught;
	}
	
	/**
	 * Also re-records exceptionPath from the current element.
	 */
	public void setLastFailure(Exception error){
		this.lastFailure = error;
		setExceptionPath();
	}
	
	public void setSearchingForCatch(boolean b) {
		searchingForCatch = b;
	}
	
	public boolean isSearchingForCatch() {
		return searchingForCatch;
	}
	
	public void setSearchingForFinally(boolean b) {
		searchingForFinally = b;
	}
	
	public boolean isSearchingForFinally() {
		return searchingForFinally;
	}
	
	/**
	 * A null argument leaves any existing error in place. Otherwise the throwable becomes a plain
	 * Exception carrying its message, or its class name when the message is null, and the
	 * throwable itself is not attached as the cause.
	 */
	public void setError(Throwable error){
		if (error == null) return;
		String msg = error.getMessage();
		if (msg == null)
		  this.error = new Exception(error.getClass().getName());
		else
		  this.error = new Exception(msg);
		setExceptionPath();
	}
	
	public Map<FlowElement, FlowMapState> getFlowMapStates() {
		return flowMapStates;
	}
	
	public String getExceptionPath() {
		return exceptionPath;
	}
	
	public void setExceptionPath() {
		exceptionPath = currentPath();
	}
	
	public boolean isDone(){
		return state.empty();
	}
	
	/**
	 * Does nothing when the stack is empty.
	 */
	public void setDone(boolean done){
		FlowElement element = current();
		if (element != null)
			element.setDone(done);
	}
	
	public FlowElement last() {
		return last;
	}
	
	public void setIgnoreTimeouts(boolean value) {
		ignoreTimeouts = value;
	}
	
	public boolean getIgnoreTimeouts() {
		return ignoreTimeouts;
	}
	
	public FlowExit getExit(){
		return exit;
	}
	
	/**
	 * Passing null clears the exit but leaves exitingFlow and exceptionPath as they were.
	 */
	public void setExit(FlowExit exit){
		this.exit = exit;
		if (exit == null) return;
		if (exit.isExitFlow())
			exitingFlow = true;
		else
			exitingFlow = false;
		setExceptionPath();
	}
	
	public void willExit() { willHandleExit(); }

	/*
	* Converts a pending EXIT into an error when it is already done, or when
	* no ancestor is left to handle it.
	*/
	public void willHandleExit(){
		if(exit != null){
			// An exit already marked done becomes an error built from its exit info, whatever
			// element is current.
			if (exit.exitDone) {
				error = exit.createFailureFromExitInfo();
				exit = null;
			}else if ((!exit.exitDone ) && (current().parent == null)){

				// With no parent above the current element, an exit by label reports BAD_LABEL
				// with the exit's name and origin, and an exit from a loop reports NO_ANCESTOR
				// with the name, or "" when the name is null.
				if (exit.isExitLabel()) {
					error = new FlowException(	FlowExceptionBundle.class, 
												FlowExceptionBundle.BAD_LABEL, 
												"", new Object[] {exit.getName(), exit.from});
					exit = null;
				} else if(exit.isExitLoop()){
					String exitName = exit.getName();
					if (exitName == null)
						exitName = "";
					error = new FlowException(	FlowExceptionBundle.class, 
												FlowExceptionBundle.NO_ANCESTOR, 
												"", exitName);
					exit = null;
				} else{
					// Any other top-level exit becomes its failure. Unless a whole-flow exit is in
					// progress, a Failure is replaced by a FlowException with an empty message.
					error = exit.createFailureFromExitInfo();
					if (!exitingFlow)
						if (error instanceof Failure)
							error = new FlowException("");

					exit = null;
				}
			}
		}
	}
	
	/**
	 * Delegates to the pending exit with the current node, and returns false when no exit is
	 * pending.
	 */
	public boolean shouldExit() {
		FlowElement node = current();
		if (exit != null)
			return exit.shouldExit(node, this);
		return false;
	}
	
	/**
	 * Same delegation as shouldExit, for deciding whether the current node should iterate again.
	 */
	public boolean shouldIterate() {
		FlowElement node = current();
		if (exit != null)
			return exit.shouldIterate(node, this);
		return false;
	}
	
	public boolean shouldExitImmediately(FlowElement current) {
		if (exit != null)
			return exit.shouldExitImmediately(current);
		return false;
	}
	
	/**
	 * Pushes the child at the parent's current index, then advances that index so the next call
	 * takes the following child. For example, a parent at index 1 stacks child 1 and moves to 2.
	 * The index advances even when pushNode returned null.
	 */
	public FlowElement pushNextNode() {
		FlowElement parent = current();
		FlowElement child = pushNode(parent.getNodeIndex());
		parent.nextNodeIndex();
		return child; 
	}
	
	public void setNextNode(int next) {
		current().setNodeIndex(next);
	}
	
	/**
	 * An ID of 0 counts as unassigned. The clone, not node, is what gets stacked and timed, and
	 * its timer starts here unless timeouts are ignored.
	 */
	final public FlowElement push(FlowElement node) {
		
		if(node.getID() == 0){
			node.setID(newFlowElementID());
		}
		
		FlowElement next = (FlowElement)node.clone();
		if(!ignoreTimeouts) {
			next.startTimer(this);
		}
		state.push(next);
		return next;
	}
	
	/**
	 * Returns null when the current parent has no child left at its index.
	 */
	private FlowElement pushNode(int index) {
		if (hasMoreNodes()) {
			
			if(FlowElement.staticTrace){
				FlowElement node = current().getNodeAt(index);
				System.out.println("  --    pushed: " + node.toString() + " __ " + "<"+ node.getDebugLabel() + ">");
			}
			
			// Starting again from the first child clears previousChild, so the parent does not see
			// a child left over from an earlier pass.
			if (index == 0) {
				current().previousChild = null;
			}
			return push(current().getNodeAt(index));
		}
		return null;
	}
	
	public FlowElement current() {
		if (state.empty())
			return null;
		return (FlowElement)state.peek();
	}
		
	public String currentPath() {
		FlowElement fe = current();
		return fe == null ? "" : fe.getPath();
	}
	
	
	/**
	 * Keeps last as the previously popped element if the stack is already empty.
	 */
	public void pop() {
		if (!state.empty()) {
			last = (FlowElement)state.pop();
			// Popping an enabled exit marks the parent as explicitly exited. When that parent is
			// popped later, the flag stops a saved exit from being restored below.
			if (last instanceof FlowExit && last.isEnabled())
				current().explicitExit = true;
			if(FlowElement.staticTrace)
				System.out.println("  --    popped: " + last.toString() + " __ " + "<"+ last.getDebugLabel() + ">");
			if(!ignoreTimeouts)
				last.cancelTimer();
		}
		
		// Dropping the map's state means a later run of the same map starts with fresh
		// bookkeeping.
		if (last instanceof FlowMap) {
			flowMapStates.remove(last);
		}
		
		// After a sequence ends, the parent's saved catch failure is raised again unless an error
		// is already set or the sequence exited successfully. The parent's saved exit is restored
		// only when there is no exit, no error and no explicit exit inside the sequence.
		if ( (last instanceof FlowSequence) ) {
			FlowElement fe = current();
			if (fe != null) {
				if ( (getError()==null) && (fe.savedCatchFailure != null) && 
					 !((FlowSequence) last).exitedSuccess )
					setError (fe.savedCatchFailure);
				if ( (getExit() == null) && (fe.savedExit != null) && 
					 !last.explicitExit && (getError()==null) ) 
					setExit (fe.savedExit);
			}		
		}
		
		
		// Only an enabled, non-skipped element becomes the parent's previousChild.
		if ((current() != null) && last.isEnabled() && !last.skipped) {
			current().previousChild = last;
			last.skipped = false;
			if(FlowElement.staticTrace)
				System.out.println("    setting last on: " + current().getDebugLabel() + " to " + last.getDebugLabel());
		}

	}
	
	public boolean hasMoreNodes(){
		if (state.empty())
			return false;
		
		// The current node still has children to run while its index is below its child count.
		return ((current().getNodeIndex()) < (current().getNodeCount()));
	}
	
	/**
	 * In incremental mode, stepping stops when stepIncremental says to pause. The current node is
	 * returned so that a later invoke() resumes from there, and the parent is updated at every
	 * pause. If an error has no error info yet, the exception handler builds it before it is
	 * passed up.
	 */
	public FlowElement invoke(){
		if (incremental) {
			while (!this.isDone() && this.stepIncremental(current()));
			if(parentFlow != null){
				parentFlow.setChildResults(pipeline);
				Exception e = getError();
				parentFlow.setChildException(e);
				if ((e != null) && getLastErrorInfo() == null) {
					FlowExceptionHandler fex = getFlowExceptionHandler();
					if (fex != null) {
						fex.handleError(e, Values.use(getPipeline()));
						setLastErrorInfo(fex.getException());
					}
				}
				parentFlow.setChildLastErrorInfo(getLastErrorInfo());
			}
			return current();
		} else {
			// Runs to completion and always returns null. The parent receives the error before any
			// Failure is converted.
			while (!isDone()) {
				FlowElement now = current();
				this.step(now);
			}
			if(parentFlow != null){
				parentFlow.setChildResults(pipeline);
				parentFlow.setChildException(getError());
				parentFlow.setChildLastErrorInfo(getLastErrorInfo());
			}
			Exception e = getError();
			// The conversion keeps the exceptionPath recorded earlier, because the stack is now
			// empty.
			if ( (e != null) && !exitingFlow && (e instanceof Failure))
				setErrorAndPath (new FlowException(e.getMessage()), exceptionPath);
			return null;
		}
	}
	
	/*
	 * Steps through the flow.
	 * 1.) First checks to see if we should skip this node. If so, pops the node.
	 * 2.) Attempts to init() the node if it's never been started. If it's been started, invokes the node.
	 * 3.) Checks to see if the node is done. If so, pops it.
	 */
	void step(FlowElement node) {
		// A disabled node is popped and skipped without running the steps below.
		if (!node.isEnabled()) {
			pop();
			return;
		}
		// The first visit only initializes the node, so every enabled node needs at least two
		// step() calls before it can be popped.
		if (node.pipeStart) {
			node.pipeStart = false;
			node.init(this);
		} else {
			checkExpiration(node);
			invokeNode(node);
			if(node.isDone()) {
				pop();
				node.setDone(false);
			}
		}
	}
	
	/*
	 * Determine if the element has expired and adjust exit information if needed.
	 */
	 public void checkExpiration(FlowElement node) {
		 if(node.isExpired()) {
			 //if this node has expired then set our exit signal.
			 FlowExit exit = new FlowExit( new Values(new Object[][] {{"from", "$parent"},{"signal", FlowExit.signalOptions[1] }}), true);
			 FlowExceptionHandler fex = getFlowExceptionHandler();
			 FlowTimeoutException e = new FlowTimeoutException(FlowExceptionBundle.class,
					 											FlowExceptionBundle.TIMEOUT,
					 											"",
					 											node.getVerboseName(getLocale()));
			 fex.resetException();
			 fex.handleError(e, Values.use(getPipeline()));
			 setLastErrorInfo(fex.getException());
			 exit.setLocalizedExceptionInfo(FlowExceptionBundle.TIMEOUT, 
					                        "", 
					                        node.getVerboseName(ic.getJavaLocale(true)));
			 setExceptionPath();
			 // setExit also refreshes exceptionPath and exitingFlow for this new exit.
			 this.setExit(exit);
		 }
	 }

	/**
	 * Returns true to keep stepping and false to pause and give control back to invoke's caller.
	 */
	boolean stepIncremental(FlowElement node) {

		
		//If this node is disabled, skip it.
		if (!node.isEnabled()) {
			pop();
			return true;
		}
		//if this node hasn't been initialized yet, initialize it.
		if (node.pipeStart) {
			node.pipeStart = false;
			node.init(this);
			//Only the ROOT node keeps stepping after its initialization.
			return isRoot(node);
		}
		
		//Determine if this node has expired
		checkExpiration(node);
				
		//Invoke this node
		invokeNode(node);
		
		
		// A pass that ran only the input map pauses here; the flag is cleared so the next step
		// performs the invocation.
		if (node.inputMapOnly()) {
			node.setInputMapOnly(false);
			return false;
		}
		
		// While the current FlowMap is being stepped one map at a time, each step pauses.
		if (isStepMap()) {
			return false;
		}
		
		// The popped node's done flag is cleared after the pop.
		if (node.isDone()) {
			pop();
			node.setDone(false);
			
			//ForEach nodes stop stepping after every iteration.
			if (isForEachNode(node))
				return false;
			else
				return true;
		}

		//Keep stepping until the ROOT node is current again.
		return !isLast(current());
	}
	
	/**
	 * Skipped input work is controlled by outputMapOnly: when it is set, only the child-result
	 * merging, output map, table/scope restoration and final bookkeeping run.
	 */
	public void invokeNode(FlowElement node){
		FlowMap fm_in = node.getInputMap();
		FlowMap fm_out = node.getOutputMap();
		// A pending transform map invoke takes the child results as its pipelet. Clearing them
		// here keeps the merge further down from applying them to the pipeline as well.
		if ( tformFlowMapInvoke != null) {
			if (this.getChildResults() != null) {
				tformFlowMapInvoke.setPipelet (this.getChildResults());
				this.setChildResults(null);
			}
			tformFlowMapInvoke = null;
		}
		/* table scope */
		WmIDataList[] findTable = null;
		String scope = node.getFullScope();
		
		if (!node.outputMapOnly) {
			preScopePipe = this.getPipeline();
			// The result is handed back to TableUtil.recoverTable at the end, but only when it is
			// non-empty.
			findTable = TableUtil.findTable(preScopePipe, scope, preScopePipe);
				
			//if scopes requested --- set pipeline accordingly
			try{
				// getScope returns null when the node has no scope, which leaves the pipeline
				// unchanged.
				scopedPipe = getScope(node, preScopePipe);
				if(scopedPipe != null)
					setPipeline(scopedPipe);
			}catch(FlowException fe){
				//If there is an issue getting the scope
				//Create localized bad scope exit
				FlowExit exit = new FlowExit(new Values( new Object[][] {{"from", "$flow"},{"signal", FlowExit.signalOptions[1] }}));
				
				// A bad scope ends the node as a localized BAD_SCOPE exit from "$flow". The return
				// comes before the input map runs, and the pipeline had not been switched yet.
				exit.setLocalizedExceptionInfo(FlowExceptionBundle.BAD_SCOPE, 
						                       "",
						                       new Object[]{node.getScope(), node.getVerboseName(ic.getJavaLocale(true))}
				   	       	  	   );
				this.setExit(exit);
				this.setDone(true);
				return;
			}
			if(fm_in != null)
				fm_in.invoke(this);
			
			// An input-map-only pass stops before the service runs. A flow-service invoke first
			// saves a pipeline clone for its output pass.
			if(node.inputMapOnly()) {
				if (node instanceof FlowInvoke)
					savePipelineClone((FlowInvoke)node);
				return;
			}
			
			node.invoke(this);
		}
		
		// A child's results, exception and error info are taken over and cleared, so each is
		// applied only once. setError records the current node's path.
		if(childPipeline != null){
			this.mergePipeline(childPipeline);
			childPipeline = null;
		}
		
		if((this.getChildException()) != null) {
			this.setError(getChildException());
			setChildException(null);
		}
		
		if((this.getChildLastErrorInfo()) != null) {
			this.setLastErrorInfo(getChildLastErrorInfo());
			setChildLastErrorInfo(null);
		}
		
		// Neither the clone restoration nor the output map runs while an error is set.
		if(this.getError() == null){
			if (node.outputMapOnly() && (savedPipelineClone != null)) {
				restorePipelineClone();
			}
			
			if(fm_out != null)
				fm_out.invoke(this);
		}
		
		/* restore the table variables */
		if(findTable != null && findTable.length > 0) {
			TableUtil.recoverTable(preScopePipe, scope, findTable);
		}

		/** if there is a scope, restore the pipeline back to before the scope was set **/
		if (scopedPipe != null) {
			this.setPipeline(preScopePipe);
		}
		
		// Finishing the output-map-only pass completes the node and discards the saved clone.
		if (node.outputMapOnly()) {
			node.setOutputMapOnly(false);
			node.setDone(true);
			savedPipelineClone = null;
		}
	}
	
	/**
	 * Returns null for a null or empty scope. An IData found at the path is used directly. If
	 * nothing is there, a new IData is created and stored at the path, so mappings into the scope
	 * also reach the pipeline. Any other value, such as a String, or a path that cannot be parsed,
	 * throws BAD_SCOPE_PATH.
	 */
	public IData getScope(FlowElement node, IData pipe) throws FlowException {
		IData scopedPipeline = null;
		String scope = node.getFullScope();
		
		if(scope != null && !scope.equals("") ){
			MapWmPathInfo scopePath = MapWmPathInfo.create(scope);
			if (scopePath != null) {
				Object o = IDataWmPathProcessor.getNode(pipe, scopePath.getPathItems());
	        	if(o instanceof IData){ 
	        		scopedPipeline = (IData)o;
	        	} else if (o == null ) {
	        		scopedPipeline = IDataFactory.create(1);
	        		IDataWmPathProcessor.putNode(pipe, scopedPipeline, scopePath.getPathItems());
	        	} else {
	        		throw new FlowException(FlowExceptionBundle.class,
                            				FlowExceptionBundle.BAD_SCOPE_PATH,
                            				"");
	        	}
	        }else{
	        	//Unable to create path information for this scope.
	        	throw new FlowException(FlowExceptionBundle.class,
	        							FlowExceptionBundle.BAD_SCOPE_PATH,
	        							"");
	        }
		}
		return scopedPipeline;
	}

	/**
	 * Checks the node's type string against "ROOT".
	 */
	static boolean isRoot(FlowElement node){
		return node.type.equals("ROOT");
	}
	
	/*
	 * Return true if this node is the last node to be executed in the flow.
	 * Return false if this is not last node being executed.
	 */
	public static boolean isLast(FlowElement node){

		// A null node counts as last, so an empty stack also stops stepIncremental.
		if(node == null)
			return true;
		
		return ( (node.parent == null) && (node.type.equals("ROOT")) );
	}

	/*
	 * Return true if this node is the last node in its parent node's list of steps.
	 * Return false if this is not last node in parent's list.
	 */
	public static boolean isLastChild(FlowElement node){
		// Compares identity with the parent's final child; a null or parentless node counts as
		// last.
		if( (node == null) || (node.parent == null))
			return true;
		
		FlowElement parent = node.parent;
		FlowElement lastChild = parent.getNodeAt(parent.getNodeCount() - 1);
		return (lastChild == node);
	}

	static int newFlowElementID(){
		return flowElementID++;
	}
	
	/**
	 * Copies the stack bottom first, keeping the element references.
	 */
	Vector getStackValues() {
		Vector v = new Vector();
		for(int i = 0; i < state.size(); i++){
			v.add(state.elementAt(i));
		}
		return v;
	}
	
	/**
	 * Appends in the saved order, so on an empty stack the saved top becomes the top again.
	 */
	final void setStackValues(Vector val) {
		for(int i = 0; i < val.size(); i++){
			state.add(val.elementAt(i));
		}
	}
	
	/**
	 * Only these four keys are restored; flags, map states and child fields keep their defaults.
	 * The exit and last element are rebuilt through getValues, the FlowExit constructor and
	 * FlowElement.create.
	 */
	public final void setStateValues(Values val) {
		setStackValues((Vector) val.get(KEY_STATE_STACK));
		exit = new FlowExit(val.getValues(KEY_STATE_EXIT));
		pipeline = val.getValues(KEY_STATE_PIPELINE);
		last = FlowElement.create(val.getValues(KEY_STATE_LAST));
	}
	
	/**
	 * The exit and last element are stored as the objects themselves, under the same keys that
	 * setStateValues reads.
	 */
	public Values getStateValues() {
		Object[][] o = {
			{KEY_STATE_STACK, (Object)getStackValues()},
			{KEY_STATE_EXIT, (Object)exit},
			{KEY_STATE_PIPELINE, (Object)pipeline},
			{KEY_STATE_LAST, last}};
			
		return new Values(o);

	}
	
	final static String KEY_STATE_STACK = "stack";
	final static String KEY_STATE_PIPELINE = "pipeline";
	final static String KEY_STATE_LAST = "last";
	final static String KEY_STATE_EXIT = "exit";

	public void setParent(FlowState fs) {
		parentFlow = fs;
	}
	
	public FlowState getParent() {
		return parentFlow;
	}
	
	/**
	 * Read by invokeNode on the parent's next node invocation.
	 */
	public void setChildResults(IData pipeline) {
		childPipeline = pipeline;
	}
	
	public IData getChildResults() {
		return childPipeline;
	}

	public void setChildException(Exception e) {
		childException = e;
	}
	
	public Exception getChildException() {
		return childException;
	}
	
	/**
	 * These hooks do nothing here and return fixed defaults.
	 */
	public void invokeInputMap() { return; }
	public FlowElement invokeOutputMap() { return null; }
	public void setServerPipeline(IData pipeline) { return; }
	public boolean isConnected() { return false; }
	
	/**
	 * When the current element is a FlowMap, asking creates its state if none exists; any other
	 * element gives false.
	 */
	public boolean isStepMap() {
		FlowMapState fms = currentFlowMapState();
		if(fms == null) return false;
		return fms.isStepMap();
	}

	public void setStepMap(boolean flag) {
		FlowMapState fms = currentFlowMapState();
		if(fms != null)
			fms.setStepMap(flag);
	}
	
	public boolean isMapInvokeError() { return mapInvokeError; }
	public void setMapInvokeError(boolean flag) { mapInvokeError = flag; }
	/**
	 * This class only logs the call and returns null.
	 */
	public FlowElement invokeNextMap() {
		System.out.println("Invalid call to FlowState.invokeNextMap");
		return null;
	}

	public IData invokeCurrentInputMap() {
		System.out.println("Invalid call to FlowState.invokeCurrentInputMap");
		return null;
	}

	public FlowElement invokeCurrentOutputMap() {
		System.out.println("Invalid call to FlowState.invokeCurrentOutputMap");
		return null;
	}

	public IData getPipelet() {
		return pipelet;
	}

	public void setPipelet(IData pid) {
		pipelet = pid;
	}
	
	public String[] getFlowMapErrors()
	{
		// Null when no map error has been recorded.
		if (mapError == null) return null;
		return mapError.getLogs();
	}
	
	MapError getMapLog() { return mapError; }
	
	public void setNextMap(int nextMap)
	{
		FlowMapState fms = currentFlowMapState();
		if(fms != null)
			fms.setNextMap(nextMap);
	}
	
	/**
	 * Gives 0 when the current element is not a FlowMap.
	 */
	public int getNextMap()
	{
		FlowMapState fms = currentFlowMapState();
		if(fms == null) return 0;
		return fms.getNextMap();
	}
	
	public boolean mapInvokeInput() { return mapInvokeInput; }
	public void setMapInvokeInput(boolean flag)	{ mapInvokeInput = flag; }

	public boolean mapInvokeOutput() { return mapInvokeOutput; }
	public void setMapInvokeOutput(boolean flag) { mapInvokeOutput = flag; }
	/**
	 * Null when the current element is not a FlowMap.
	 */
	public String[] getSupermapPath()
	{
		FlowMapState fms = currentFlowMapState();
		if(fms != null)
			return fms.getSupermapPath();
		return null;
	}
	
	public void setSupermapPath(String[] supermapPath)
	{
		FlowMapState fms = currentFlowMapState();
		if(fms != null)
			fms.setSupermapPath(supermapPath);
	}
    
	public boolean isLastMapStep() { return lastMapStep; }
	public void setLastMapStep(boolean flag) { lastMapStep = flag; }
	
	public void setTformFlowMapInvoke(FlowMapInvoke fmi) {
		tformFlowMapInvoke = fmi;
	}
	
	public IData getLastErrorInfo() {
		return lastErrorInfo;
	}
	
	public void setLastErrorInfo(IData v) {
		lastErrorInfo = v;
	}
	
	/**
	 * Reads the Java locale from the current context, passing true.
	 */
	public Locale getLocale() {
		return ic.getJavaLocale(true);
	}

	public void setLocale(Locale l) {
		ic = new iContext(l);
	}

	public iContext getIContext() {
		return ic;
	}

	/**
	 * Builds a new iContext from the given one instead of storing the argument.
	 */
	public void setIContext(iContext p_ic) {
		ic = new iContext(p_ic) ;
	}

	public void setIContext(String rfc3066) {
		ic = new iContext(rfc3066);
	}

	public IData getChildLastErrorInfo() {
		return childLastErrorInfo;
	}

	public void setChildLastErrorInfo(IData v) {
		childLastErrorInfo = v;
	}
	
	public boolean isStepForEach() {
		return stepForEach;
	}
	
	public void setStepForEach(boolean stepForEach) {
		this.stepForEach = stepForEach;
	}
	
	/**
	 * For a service that is not a flow service, savedPipelineClone is left as it was.
	 */
	private void savePipelineClone(FlowInvoke node) {
		NSService svc = node.getService(getNamespace(), node.service);
		if (svc.getServiceType().isFlowService())
			savedPipelineClone = IDataUtil.clone(getPipeline());
	}
	
	/**
	 * Removes from the clone every key the pipeline now has, then appends what remains. For
	 * example, a clone {a, b} and a pipeline {b, c} give a pipeline {b, c, a}, so service outputs
	 * win and dropped inputs come back.
	 */
	private void restorePipelineClone() {
		IDataCursor c = getPipeline().getCursor();
		IDataCursor s = savedPipelineClone.getCursor();
		
		while (c.next()) {
			if (s.first(c.getKey()))
				s.delete();
		}
		c.destroy();
		IDataUtil.append(savedPipelineClone, getPipeline());
		s.destroy();
	}
	
	//Creates, stores and retrieves FlowMapStates on the fly.
	private FlowMapState currentFlowMapState() {
		FlowElement fe = current();
		FlowMapState fms = null;
		
		if(fe instanceof FlowMap){
			FlowMapState savedFMS = flowMapStates.get(fe);
			
			if( (savedFMS == null) ){
				fms = new FlowMapState();
				flowMapStates.put(fe, fms);
			}else{
				//Use it
				fms = savedFMS;
			}
		}
		return fms;
	}
	/**
	 * True only for flow type "MAPFOREACH", which pauses incremental stepping after each pop.
	 */
	private boolean isForEachNode(FlowElement e){
		return 	"MAPFOREACH".equals(e.getFlowType());
	}

	public void clearLastErrorInfo() {
		lastErrorInfo = null;
	}
	
	public void setFlowExceptionHandler(FlowExceptionHandler feh) {
		flowExHandler = feh;
	}
	
	public FlowExceptionHandler getFlowExceptionHandler() {
		return flowExHandler;
	}
	
	/**
	 * This class ignores pipeline update requests.
	 */
	public void updateServerPipeline(String operation, String path, Object updateObj) {
		return;
	}
	
	public IData getClonedCopy() {
		return mapClonedCopy;
	}
	
	public void setClonedCopy(IData cloned) {
		this.mapClonedCopy = cloned;
	}
}
