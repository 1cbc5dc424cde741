package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.CronJob;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Reportable;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.lifecycle.LifecycleManager;
import com.wm.util.lifecycle.LifecycleTimerTask;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

public abstract class FlowElement implements IDataPortable, ValuesCodable, Cloneable, Reportable
{
	public static final String TYPE_ROOT     = "ROOT";
	public static final String TYPE_INVOKE   = "INVOKE";
	public static final String TYPE_BRANCH   = "BRANCH";
	public static final String TYPE_RETRY    = "RETRY";
	public static final String TYPE_SEQUENCE = "SEQUENCE";
	public static final String TYPE_LOOP     = "LOOP";
	public static final String TYPE_MAP      = "MAP";
	public static final String TYPE_EXIT     = "EXIT";
	public static final String TYPE_NOTIFY   = "NOTIFY";
	public static final String TYPE_SPAWN    = "SPAWN";
	public static final String TYPE_WAIT     = "WAIT";
	// UI variations for sequence
	public static final String TYPE_TRY      = "TRY";
	public static final String TYPE_CATCH    = "CATCH";
	public static final String TYPE_FINALLY  = "FINALLY";

	// types returned by getFlowType for mapCopy, mapDelete, mapSet and mapInvoke
	public static final String TYPE_MAPCOPY      = "MAPCOPY";
	public static final String TYPE_MAPDELETE    = "MAPDELETE";
	public static final String TYPE_MAPSET       = "MAPSET";
	public static final String TYPE_MAPEMPTY    = "MAPEMPTY";
	public static final String TYPE_MAPINVOKE    = "MAPINVOKE";
	public static final String TYPE_MAPFOREACH   = "MAPFOREACH";

	public static final String KEY_ELEMENT_COMMENT        = "comment";
	public static final String KEY_ELEMENT_TYPE           = "type";
	public static final String KEY_ELEMENT_NAME           = "label";
	public static final String KEY_ELEMENT_SCOPE          = "scope";
	public static final String KEY_ELEMENT_INPUT_MAP      = "input_map";
	public static final String KEY_ELEMENT_TIMEOUT        = "timeout";
	public static final String KEY_ELEMENT_CONDITION      = "evaluate-labels";
	public static final String KEY_ELEMENT_EXPAND         = "expand";
	public static final String KEY_ELEMENT_NODES          = "nodes";
	public static final String KEY_ELEMENT_OUTPUT_MAP     = "output_map";
	public static final String KEY_ELEMENT_DISABLED       = "disabled";
	public static final String KEY_ELEMENT_INVISIBLE      = "invisible";
        public static final String KEY_ELEMENT_XPOS      = "x-pos";
        public static final String KEY_ELEMENT_YPOS      = "y-pos";
        public static final String KEY_ELEMENT_XTAIL      = "x-tail";
        public static final String KEY_ELEMENT_YTAIL      = "y-tail";
	public static final String KEY_ELEMENT_UI_HINT  = "ui_hint";

	static final String KEY_ELEMENT_STATE_NODEINDEX = "nodeIndex";
	static final String KEY_ELEMENT_STATE_PIPESTART = "pipeStart";
	static final String KEY_ELEMENT_STATE_PIPEDONE  = "pipeDone";
	static final String KEY_ELEMENT_STATE_ID        = "ID";


	String                            type;
	String                            name;
	String                            comment;
	String                            ui_hint;
	String                            scope;
	CopyOnWriteArrayList<FlowElement> nodes;
	FlowMap                           input_map;
	FlowMap                           output_map;
	FlowElement                       parent;
	String                            timeout;
	String                            subsTimeout;
	Object[]                          timeoutSubList;
	boolean                           expand;
	/** timeout in ms */
	long                              timeout_ms;
	long                              jobTime;
	boolean                           isRegex;


	boolean                           hasBreakPoint = false;
	boolean                           hasWatchPoint = false;
	boolean                           disabled = false;
	boolean invisible = false;
	int xPos = 0;
	int yPos = 0;
	int xTail = 0;
	int yTail = 0;

	Pattern                           pattern;
	CronJob                           timeoutTask;
	
	boolean inputMapOnly;
	boolean outputMapOnly;

	int id;
        int nodeIndex;
        FlowElement previousChild = null;
        boolean pipeStart = true;
	boolean nodeDone = false;
	boolean isCondition = false;
	Exception savedCatchFailure;
	FlowExit savedExit;
	boolean explicitExit;
        boolean skipped = false;

	LifecycleTimerTask timerTask = null;
	
	// trace execution, used to indicate the current stepper/execution mode
	public static boolean staticTrace = false;

	
	public static void setStaticTrace(boolean b) {
		staticTrace = b;
	}
	
	
	
	public FlowElement(Values val)
	{
		setValues(val);
	}

	public FlowElement(IData val)
	{
		setFromData(val);
	}

        public int getID()
        {
            return id;
        }
        
        public void setID(int id)
        {
            this.id = id;
        }

	/**
	 * Overloads rather than overrides Object.equals; two elements are equal when their IDs match.
	 */
	public boolean equals(FlowElement fe)
	{
		return fe.getID() == getID();
	}

     // Returns the element's name, or null if the name is empty.
	public String getName()
	{
		// An empty name is reported as null, so getAsData and getValues write null instead of an
		// empty label.
		if (name != null && name.length() ==0) {
			return null;
		}
		return name;
	}

    /**
     * Returns the element's label is there is any, otherwise empty string will
     * be returned.
     */
	public String getDebugLabel()
	{
		return name == null ? "" : name;
	}

     // Sets the element's name.
	public void setName(String name)
	{
		this.name = name;
	}

     // Returns the element's localized type for display
	public String getDisplayType() {
		return getDisplayType(Locale.getDefault());
	}

     // Returns the element's localized type for display in a given locale
	public String getDisplayType(Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.flow.resources.FlowTypesBundle", locale);

		String tempType = type;
		if (isTry()) {
			tempType = TYPE_TRY;
		} else if (isCatch()) {
			tempType = TYPE_CATCH;
		} else if (isFinally()) {
			tempType = TYPE_FINALLY;
		}

		// If the bundle has no entry for the type, the raw type string is returned instead.
		if (bundle == null) {
			return tempType;
		}

		String local_type = bundle.getString(tempType);

		if (local_type == null || local_type.length() == 0) {
			return tempType;
		} else {
			return local_type;
		}
	}

	/**
	 * Returns a label that most accurrately describes this element.
	 * The name property of this element is returned, if available. Otherwise,
	 * if the element is an INVOKE or MAPINVOKE with a service, a localized
	 * message naming the service is returned. In all other cases, a localized
	 * "unlabeled" message followed by the display type is returned.
	 *
	 * @return The element's label if set. Otherwise, a localized label
	 * describing the service or indicating that this element is unnamed plus
	 * the type.
	 */
	public String getVerboseName() {
		return getVerboseName(Locale.getDefault());
	}

	/**
	 * Same as getVerobseName(), but returns unlabeled message in the specified
	 * Locale.
	 *
	 * @param locale The requested locale
	 */
	public String getVerboseName(Locale locale) {
	    if (name != null && name.length() > 0)
	        return name;

	    // Only a MAPINVOKE or INVOKE element with a service gets a service-based label; every
	    // other element falls back to "unlabeled" plus its display type.
	    if (getFlowType().equals("MAPINVOKE")) {
	        FlowInvoke temp = (FlowInvoke)this;
	        NSName service = temp.getService();

	        if (service != null) {
	            return new LocalizedExceptionInfo(
			FlowExceptionBundle.class.getName(),
                        FlowExceptionBundle.TRANSFORMER,
                        service.getFullName(),
			FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(locale);
	        }
	    }

		if (getFlowType().equals("INVOKE")) {
	        FlowInvoke temp = (FlowInvoke)this;
	        NSName service = temp.getService();

	        if (service != null) {
	            return new LocalizedExceptionInfo(
			FlowExceptionBundle.class.getName(),
                        FlowExceptionBundle.INVOKE_FOR,
                        service.getFullName(),
			FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(locale);
	        }
	    }

	    String unlabeled =
			new LocalizedExceptionInfo(
				FlowExceptionBundle.class.getName(),
				FlowExceptionBundle.UNLABELED,
				FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(locale);
	    return unlabeled + " " + getDisplayType(locale);
	}

     // Returns the element's comment.
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

    /**
     * Returns the UI hint string stored with this element.
     */
	public String getUIHint()
	{
		return ui_hint;
	}

	public void setUIHint(String uihint)
	{
		ui_hint = uihint;
	}

     /**
     * Gets the primitive flow element type, allowing flow elements to be
     * handled without type casting.
     */
	public String getFlowType()
	{
		return type;
	}

    /**
     * Gets the primitive flow element timeout in milliseconds.
     *
     * A Zero value means NO timeout.
     */
	public long getTimeout()
	{
		return timeout_ms;
	}

    /**
     * Initializes the element for execution with the given flow state.
     */
	public void init(FlowState state)
	{
	}

    /**
     * Initializes the input and output maps and all child nodes of this
     * element against the given namespace.
     */
	public void init(Namespace ns)
	{
		if(input_map != null){
			input_map.init(ns);
		}

		if(output_map != null){
			output_map.init(ns);
		}

		FlowElement[] nodes = getNodes();
		if(nodes == null || nodes.length == 0)
			return;

		for(int i = 0; i < nodes.length; i++)
		{
			nodes[i].init(ns);
		}
		return;
	}

    /**
     * Defines the pipeline state transform of the element when executed. <br/>
     * <br/>
     * In defining its transform the node must update the state of the pipeline
     * to reflect what is available to subsequent nodes in the document flow
     * (how the document evolves).
     */
	public abstract void invoke(FlowState state);

    /**
     * Returns the editable properties for this element.
     */
	public NSRecord getProperties()
	{
		NSRecord params = new NSRecord(null);
		params.addField(new NSField(null, KEY_ELEMENT_COMMENT, 1, 0));
		params.addField(new NSField(null, KEY_ELEMENT_SCOPE, 1, 0));
		params.addField(new NSField(null, KEY_ELEMENT_TIMEOUT, 1, 0));
		NSField label = new NSField(null, KEY_ELEMENT_NAME, 1, 0);
		IData hints = label.getHints();

		if (hints == null) {
			hints = IDataFactory.create();
			label.setHints(hints);
		}

		IDataCursor ic = hints.getCursor();
		ic.insertAfter("field_usereditable", String.valueOf(true));
		ic.destroy();
		// "$default" and "$null" are the special names recognized by isDefault and matches.
		label.setStringOptions(new String[] { "$default", "$null" });
		params.addField(label);

		return params;
	}

     /**
     * Does this element have nodes?
     */
	public boolean hasNodes()
	{
		return true;
	}

	/**
	 * This method walks up the hierarchy of the element until the root is
	 * found, then returns the name of the service at the root.
	 *
	 * @return The fully qualified node name or NULL, if the
	 * tree is not properly maintained.
	 */
	public String getNSName()
	{
		// Walks up the parent chain to the FlowRoot, which supplies the name; with no root in the
		// chain the result is null.
		FlowElement root = this;
		FlowElement tmp = root;
		while (tmp != null) {
			if (root instanceof FlowRoot) {
				return root.getNSName();
			}
			tmp = root.getParent();
			if (tmp != null) {
				root = tmp;
			}

		}

		return null;
	}

     // Checks if the element has surpassed its timeout duration
	public boolean isExpired()
	{
	    // A scheduled lifecycle timer takes precedence; otherwise a jobTime of 0 means no deadline
	    // was set.
	    if (LifecycleManager.isTimeoutSupported() && timerTask != null)
	    {
	        return timerTask.isTriggered();
	    } 
	    if (jobTime == 0L) {
	        return false;
	    }
        if (jobTime < System.currentTimeMillis()) {
	        JournalLogger.log(16, 49, 7, getVerboseName());
	        return true;
	    }
	    return false;
	}

	public void setDone(boolean done)
	{
		nodeDone = done;
	}

	public boolean isDone()
	{
		return nodeDone;
	}

     // Returns textual reference to the block of data that will be processed
	public String getScope() {
		return scope;
	}

	public void setScope(String value) {
		scope = value;
	}

	public void setTimeoutString(String value){
		timeout = value;
		// processPath returns null when the string holds no variables; only then can the timeout
		// be converted to milliseconds now. Otherwise it is resolved in startTimer.
		timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
		if ( timeoutSubList == null )
			timeout_ms = convertTime(timeout);
	}

	public String getTimeoutString(){
		return timeout;
	}

    /**
     * Returns the non-empty scopes of this element and its ancestors, joined
     * with "/" from the outermost ancestor down.
     */
	public String getFullScope()
	{
		// Scopes are prepended while walking up, so an outer scope "a" and an inner scope "b" give
		// "a/b". Null and empty scopes are skipped.
		StringBuffer fullScope = new StringBuffer();
		for (FlowElement element = this; element != null; element = element.getParent())
		{
			String elemScope = element.getScope();
			if (elemScope != null && elemScope.length() > 0)
			{
				if (fullScope.length() > 0)
					fullScope.insert(0, "/");
				fullScope.insert(0, elemScope);
			}
		}
		return fullScope.toString();
	}

     /**
     * This method returns the path of this node as a sequence of child indexes
     */
	public String getPath()
	{
		// Path of child indexes from the root, for example "/0/2". indexOf uses equals, which
		// compares IDs, so elements sharing an ID can give a wrong index; getPathByRef compares
		// references instead.
		if(parent != null)
			return Strings.cat(parent.getPath(), "/", Integer.toString(parent.indexOf(this)));
		return "";
	}
	
    /**
     * This method returns the path of this node from the root
     */
	public String getPathByRef()
	{
		if(parent != null)
			return Strings.cat(parent.getPathByRef(), "/", Integer.toString(parent.indexByRef(this)));
		return "";
	}
	
    /**
     * This method returns the path of this node in relation to
     * another "home" node
     */
	public String getPathByRef(FlowElement home)
	{
		if(parent != null	&& this != home)
			return Strings.cat(parent.getPathByRef(home), "/", Integer.toString(parent.indexByRef(this)));
		return "";
	}
     /**
     * Returns the nodes array or null if no has no nodes
     */
	public FlowElement[] getNodes()
	{
		if(nodes == null)
			return null;
		FlowElement[] e = new FlowElement[nodes.size()];
		nodes.toArray(e);
		return e;
	}

     /**
     * Returns the number of nodes in this flow element
     */
	public int getNodeCount()
	{
		return nodes != null ? nodes.size() : 0;
	}

	public FlowElement getNodeAt(int index)
	{
		if(nodes == null || index < 0 || index >= nodes.size()) 
			return null;
		return nodes.get(index);
	}

	FlowElement setNodeAt(FlowElement node, int index)
	{
		FlowElement ret = getNodeAt(index);
		if(ret == null) 
			return null;
		nodes.set(index, node);
		return ret;
	}


    /**
     * Adds the specified node to the nodes of this element. If this element
     * has no nodes then this is a NO OP.
     *
     * @param node
     *                The subnode to add.
     */
	public void addNode(FlowElement node)
	{
		if(!hasNodes()){ return; }

		insertNodeAt(node, -1);
	}

    /**
     * Inserts the specified node at index in the nodes of this element. If the
     * specified index is out of range, then this method appends the element
     * to the nodes collection.
     *
     * @param node
     *                The subnode to insert.
     * @param index
     *                The index position in the nodes array to insert this node.
     */
	public void insertNodeAt(FlowElement node, int index)
	{
		if(!hasNodes()){ return; }
		if(nodes == null) {
			nodes = new CopyOnWriteArrayList<FlowElement>();
		} 
		// An index outside 0..size, including -1, appends the node. The parent link is always set
		// to this element.
		if(index >= 0 && index <= nodes.size()) {
			nodes.add(index, node);
		} else {
			nodes.add(node);
		}
		node.parent = this;
	}

    /**
     * Deletes the specified node from the nodes
     *
     * @param node
     *                The node to remove
     */
	public void deleteNode(FlowElement node)
	{
		if(!hasNodes()) return;

		if(nodes != null){
			nodes.remove(node);
		}
	}

    /**
     * Deletes node at index from the subnodes
     *
     * @param index
     *                Index of the node that needs to be removed
     */
	public void deleteNodeAt(int index)
	{
		if(!hasNodes()) return;

		if(nodes != null)
			nodes.remove(index);
	}

	public void deleteAllNodes()
	{
		if(!hasNodes()) return;

		if(nodes != null)
			nodes.clear();
	}

	public int getNodeIndex()
	{
		return nodeIndex;
	}

	public void nextNodeIndex()
	{
		nodeIndex++;
	}

	public void setNodeIndex(int nodeIndex)
	{
		this.nodeIndex = nodeIndex;
	}

	int indexOf(FlowElement fe)
	{
		if(nodes != null)
			for(int i = 0; i < nodes.size(); i ++)
			{
				if(nodes.get(i).equals(fe))
					return i;
			}
		return -1;
	}

	public int indexByRef(FlowElement fe)
	{
		if(nodes != null)
			for(int i = 0; i < nodes.size(); i ++)
			{
				if(nodes.get(i) == fe)
					return i;
			}
		return -1;
	}
	
    /**
     * Finds the first node or sub-node which is of specified container type and
     * specified name.
     *
     * @param type
     *                The type of the container (e.g., map, branch, loop, etc)
     *                you seek for an instance of. If NULL, nothing is found.
     * @param name
     *                The supposed value of the element.name field of the
     *                container you search for. If NULL, only elements
     *                without a name match.
     */
	public FlowElement getNode(String type, String name)
	{
		if(type == null) 
		{
			return null;
		}
		if(this.type.equals(type))
		{
			if(name == null && this.name == null) 
				return this;
			else if(this.name != null && this.name.equals(name)) 
				return this;
		}

		if(nodes == null) 
			return null;

		// The input and output maps are searched again on every pass of this loop, before each
		// child; a match there always wins over the children.
		for(int i = 0; i < nodes.size(); i ++)
		{
			FlowElement result = null;

			if(input_map != null){
				result = input_map.getNode(type, name);
				if(result != null)
					return result;
			}

			if(output_map != null){
				result = output_map.getNode(type, name);
				if(result != null)
					return result;
			}


			FlowElement fe = nodes.get(i);

			if(fe != null)
			{
				result = fe.getNode(type, name);
				if(result != null)
					return result;
			}
		}
		return null;
	}

	/**
	 * This method is used in regular expression based search.
	 * 
	 * @param searchStr
	 * @param list
	 */
	public void regexSearch(String searchStr,  Collection<Item> list){
		List<String> namePaths = SearchUtil.getPathFromExpression(getName(), false);

		list.addAll(
				namePaths.stream()
						.filter(namePath -> SearchUtil.matchInPath(searchStr, namePath))
						.map(namePath -> new Item(new FlowBody(),  ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_NAME, namePath)))
						.collect(Collectors.toList())
		);

		if(SearchUtil.matchInPath(searchStr, getScope())){
			String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_SCOPE, getScope());
			list.add(new Item(new FlowBody(),flowPath));
		}

		List<String> timeoutPaths = SearchUtil.getPathFromExpression(getTimeoutString(), false);

		list.addAll(
				timeoutPaths.stream()
						.filter(timeoutPath -> SearchUtil.matchInPath(searchStr, timeoutPath))
						.map(timeoutPath -> new Item(new FlowBody(),  ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_TIMEOUT, timeoutPath)))
						.collect(Collectors.toList())
		);

		if(input_map != null){
			input_map.regexSearch(searchStr, list);
		}

		if(output_map != null){
			output_map.regexSearch(searchStr, list);
		}

		regexSearchCurrent(searchStr, list);

		if(nodes == null) {
			return;
		}

		for( int i = 0; i < nodes.size(); i ++ ) {
			FlowElement fe = nodes.get(i);
			if( fe != null ) {
				fe.regexSearch(searchStr, list);
			}
		}

	}

	/**
	 * This method is used to perform exact search based upon SearchData.
	 * 
	 * @param searchData
	 */
	public void exactSearch( SearchData searchData ) {

		NSSignature currentSignature = ((FlowRoot)getFlowRoot()).getSignatureState(searchData.getNamespace(), searchData.getSvcSignature())
				.getPipelineSignature(this, true);

		List<String> namePaths = SearchUtil.getPathFromExpression(getName(), false);

		searchData.getList().addAll(
				namePaths.stream()
						.filter(namePath -> !Strings.isEmpty(SearchUtil.matchExpressions(namePath, searchData.getSearchPath(), currentSignature, searchData.getLoopArrays())))
						.map(namePath -> new Item(new FlowBody(),  ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_NAME, namePath)))
						.collect(Collectors.toList()));

		if(!Strings.isEmpty(SearchUtil.matchExpressions( getScope(), searchData.getSearchPath(), currentSignature, searchData.getLoopArrays()))){
			String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_SCOPE, getScope());
			searchData.getList().add(new Item(new FlowBody(),flowPath));
		}

		List<String> timeoutPaths = SearchUtil.getPathFromExpression(getTimeoutString(), false);

		searchData.getList().addAll(
				timeoutPaths.stream()
						.filter(timeoutPath -> !Strings.isEmpty(SearchUtil.matchExpressions( timeoutPath, searchData.getSearchPath(), currentSignature, searchData.getLoopArrays())))
						.map(timeoutPath -> new Item(new FlowBody(),  ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_TIMEOUT, timeoutPath)))
						.collect(Collectors.toList())
		);

		exactSearchCurrent(searchData);

		// Unlike regexSearch, nodes is not checked for null here.
		for( int i = 0; i < nodes.size(); i ++ ) {
			FlowElement fe = nodes.get(i);
			if( fe != null ) {
				// if current element is a loop, add path of in- and out- arrays to loopArrays
				// while its children are searched
				if(FlowElement.TYPE_LOOP.equals(type)){
					addLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getInArray(), searchData);
					addLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getInArray(), searchData);
					addLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getOutArray(), searchData);
					addLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getOutArray(), searchData);
				}

				fe.exactSearch(searchData);

				
				if(FlowElement.TYPE_LOOP.equals(type)){
					removeLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getInArray(), searchData);
					removeLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getInArray(), searchData);
					removeLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getOutArray(), searchData);
					removeLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getOutArray(), searchData);
				}
			}
		}
	}

	private void addLoopPaths(NSRecord record, String loopPath, SearchData searchData){
		NSField field = NSRecordWmPathProcessor.getByPathName(record, loopPath);

		if(field != null){
			searchData.addArrayPath(field.getPath());
		}
	}

	private void removeLoopPaths(NSRecord record, String loopPath, SearchData searchData){
		NSField field = NSRecordWmPathProcessor.getByPathName(record, loopPath);

		if(field != null){
			searchData.removeArrayPath(field.getPath());
		}
	}


	/**
	 * This method is a factory method that creates derived type elements from
	 * the given Values container
	 */
	public static FlowElement create(Values val)
	{
		if(val == null) return null;

		String type = val.getString(KEY_ELEMENT_TYPE);

		if(type == null) return null;

		if(type.equals(TYPE_INVOKE)) 
			return new FlowInvoke(val);

		if(type.equals(TYPE_SEQUENCE)) 
			return new FlowSequence(val);

		if(type.equals(TYPE_BRANCH)) 
			return new FlowBranch(val);

		if(type.equals(TYPE_RETRY)) 
			return new FlowRetry(val);

		if(type.equals(TYPE_LOOP)) 
			return new FlowLoop(val);

		if(type.equals(TYPE_MAP)) 
			return new FlowMap(val);

		if(type.equals(TYPE_EXIT)) 
			return new FlowExit(val);

		if(type.equals(TYPE_SPAWN)) 
			return new FlowSpawn(val);

		if(type.equals(TYPE_NOTIFY)) 
			return new FlowNotify(val);

		if(type.equals(TYPE_WAIT)) 
			return new FlowWait(val);

		if(type.equals(TYPE_MAPCOPY))
			return new FlowMapCopy(val);

		if(type.equals(TYPE_MAPDELETE)) 
			return new FlowMapDelete(val);

		if(type.equals(TYPE_MAPSET)) 
			return new FlowMapSet(val);

		if(type.equals(TYPE_MAPINVOKE)) 
			return new FlowMapInvoke(val);

		if(type.equals(TYPE_MAPFOREACH)) 
			return new FlowMapForEach(val);

		return null;
	}

	public String toString()
	{
		return type;
	}

	public Object clone()
	{
		try
		{
			FlowElement newElement = (FlowElement) super.clone();
			return newElement;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public Object deepClone()
	{
		// clone is shallow, so the node list and both maps are replaced with copies. Each copied
		// child is re-parented to the new element.
		FlowElement newElement = (FlowElement) clone();

		if (newElement.nodes != null)
		{
			newElement.nodes = new CopyOnWriteArrayList(newElement.nodes);
			CopyOnWriteArrayList<FlowElement> newNodes = newElement.nodes;
			for (int i = 0; i < newNodes.size(); i++)
			{
				newNodes.set(i, (FlowElement) newNodes.get(i).deepClone());
				newNodes.get(i).setParent(newElement);
			}
		}

		if (newElement.input_map != null)
		{
			newElement.input_map = (FlowMap)newElement.input_map.deepClone();
			newElement.input_map.parent = newElement;
		}

		if (newElement.output_map != null)
		{
			newElement.output_map = (FlowMap)newElement.output_map.deepClone();
			newElement.output_map.parent = newElement;
		}

		return newElement;
	}

	public void setParent(FlowElement parent)
	{
		this.parent = parent;
	}

	public FlowElement getParent()
	{
		return parent;
	}

	public FlowElement getFlowRoot()
	{
		FlowElement root = this;
		while(root.getParent() != null )
		{
			root = root.getParent();
		}
		return root;
	}

	public boolean isCondition()
	{
		return isCondition;
	}

	public void setIsCondition(boolean flag)
	{
		isCondition = flag;
	}

	public boolean containsNode(FlowElement node)
	{
		FlowElement parentNode = node.getParent();
		while (parentNode != null)
		{
			if (parentNode == this)
			{
				return true;
			}

			parentNode = parentNode.getParent();
		}
		return false;
	}

	public boolean isTry()
	{
		return type.equals(TYPE_SEQUENCE) && isTry();
	}

	public boolean isCatch()
	{
		return type.equals(TYPE_SEQUENCE) && isCatch();
	}

	public boolean isFinally()
	{
		return type.equals(TYPE_SEQUENCE) && isFinally();
	}

   /**
	 * Helper method that converts a time string to a millisecond long
	 * representative based on a pre-defined time modifiers.
	 */
    	public static long convertTime(String val)
	{
	    // Initalize vars
		long result = 0;
		char time = 's';
		if(val == null) return result;

		if(val.length() == 0) return result;
		try
		{
			result = Long.parseLong(val != null ? val.toString() : "0");
		}
	    catch(NumberFormatException e)
	    {
			time = val.charAt(val.length()-1);
			try {
				result = Long.parseLong(val.substring(0, val.length()-1));
			}
		    catch(NumberFormatException ee)
		    {
				result = 0;
			}
		}
		switch(time)
		{
	    case 'h':
		    result *= 3600000;
		    break;

		case 'm':
		    result *= 60000;
		    break;

		case 's':
		    result *= 1000;
		    break;
		}
		return result;
    }


	public static String[] parseVars(String str)
	{
		return MapSet.parseVars(str);
	}

    	/**
    	 * list alternates literal text and variable paths: even indexes hold literals, odd indexes
    	 * hold paths. A trailing literal is appended when the length is odd. A path that does not
    	 * resolve to a String is written back as %path%.
    	 */
    	protected String substituteVars(String[] list, Values pipeline)
	{
	    	// Declare variables
	    	StringBuffer sb = new StringBuffer();

		// Calculate length
		int length = (list.length / 2) * 2;

		// Loop through string array
		for (int i =0; i < length; i += 2)
		{
		    sb.append(list[i]);
		    String var = list[i + 1];
		    // strip a leading slash from the variable path
		    if ( var.startsWith("/") )
			var = var.substring(1);

		    Object ob = pipeline.getNode(var);
		    if (ob instanceof String) {
			sb.append((String)ob);
		    } else {
			sb.append("%" + var + "%");
		    }
		}

		// Remaining string
		if ((list.length / 2) * 2 != list.length) {
		    sb.append(list[list.length - 1]);
		}

		// Return buffer
		return sb.toString();
    	}

	public FlowMap getInputMap()
	{
		return input_map;
	}

	public FlowMap getOutputMap()
	{
		return output_map;
	}

	public void setInputMap(FlowMap input_map) {
		this.input_map = input_map;
		if(input_map != null){
			input_map.setMode("INPUT");
			input_map.parent = this;
		}
	}

	public void setOutputMap(FlowMap output_map) {
		this.output_map = output_map;
		if(output_map != null){
			output_map.setMode("OUTPUT");
			output_map.parent = this;
		}
	}


    //------IDataPortable Methods----------
    /**
     * Returns this element as an IData document
     */

    public IData getAsData()
    {
		// create the node element values from nodes collection
		Vector tempNodes = null;

		// The maps are serialized as extra entries after the children in the nodes list;
		// createFlowElement separates them again by their mode when reading.
		if (nodes != null && !nodes.isEmpty())
		{
			tempNodes = new Vector();

			for (int i=0; i< nodes.size(); i++)
			{
				tempNodes.add(nodes.get(i));
			}
		}
		else
		{
			tempNodes = new Vector();
		}

		if(input_map != null){
			tempNodes.addElement(input_map.getAsData());
		}

		if(output_map != null){
			tempNodes.addElement(output_map.getAsData());
		}

		// With no children and no maps the nodes key is left out.
		if (tempNodes.isEmpty()){
			tempNodes = null;
		}

		IData values = IDataFactory.create();
		IDataCursor c = values.getCursor();
			if(comment != null)c.insertAfter(KEY_ELEMENT_COMMENT, comment);
			if(ui_hint != null) c.insertAfter(KEY_ELEMENT_UI_HINT, ui_hint);
			if(scope != null) c.insertAfter(KEY_ELEMENT_SCOPE, scope);
			c.insertAfter(KEY_ELEMENT_TYPE, getFlowType());
			c.insertAfter(KEY_ELEMENT_NAME, getName());
			if(tempNodes != null) c.insertAfter(KEY_ELEMENT_NODES, tempNodes);
			if(timeout != null) c.insertAfter(KEY_ELEMENT_TIMEOUT, timeout);
			if(disabled) c.insertAfter(KEY_ELEMENT_DISABLED, "true");
			if(invisible) c.insertAfter(KEY_ELEMENT_INVISIBLE, "true");
			if(isCondition) c.insertAfter(KEY_ELEMENT_CONDITION, "true");
			if(expand) c.insertAfter(KEY_ELEMENT_EXPAND, "true");
			if(xPos != 0) c.insertAfter(KEY_ELEMENT_XPOS, String.valueOf(xPos));
			if(yPos != 0) c.insertAfter(KEY_ELEMENT_YPOS, String.valueOf(yPos));
			if(xTail != 0) c.insertAfter(KEY_ELEMENT_XTAIL, String.valueOf(xTail));
			if(yTail != 0) c.insertAfter(KEY_ELEMENT_YTAIL, String.valueOf(yTail));
		c.destroy();
		return values;
    }

    /**
     * Sets object properties from the document
     */
    public void setFromData(IData val)
    {
		if (val==null)
			return;

		IDataCursor c = val.getCursor();

		type = IDataUtil.getString(c, KEY_ELEMENT_TYPE);
		name = IDataUtil.getString(c, KEY_ELEMENT_NAME);
		comment = IDataUtil.getString(c, KEY_ELEMENT_COMMENT);
		ui_hint = IDataUtil.getString(c, KEY_ELEMENT_UI_HINT);
		scope = IDataUtil.getString(c, KEY_ELEMENT_SCOPE);
		if (c.first(KEY_ELEMENT_DISABLED))
			disabled = IDataUtil.getBoolean(c);
		if (c.first(KEY_ELEMENT_INVISIBLE))
			invisible = IDataUtil.getBoolean(c);
		if(c.first(KEY_ELEMENT_CONDITION))
			isCondition = IDataUtil.getBoolean(c);
		if (c.first(KEY_ELEMENT_EXPAND))
			expand = IDataUtil.getBoolean(c);
		xPos = IDataUtil.getInt(c, KEY_ELEMENT_XPOS, 0);
		yPos = IDataUtil.getInt(c, KEY_ELEMENT_YPOS, 0);
		xTail = IDataUtil.getInt(c, KEY_ELEMENT_XTAIL, 0);
		yTail = IDataUtil.getInt(c, KEY_ELEMENT_YTAIL, 0);
		
		// An empty scope is stored as null, so it is not written back out as an empty value.
		if ( scope != null && scope.length() == 0 ) {
		    scope = null;
		}

		timeout = IDataUtil.getString(c, KEY_ELEMENT_TIMEOUT);

		timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
		if ( timeoutSubList == null )
			timeout_ms = convertTime(timeout);


		// A name of at least two characters wrapped in slashes, such as "/ab+c/", is treated as a
		// regular expression; initPattern compiles the text between the slashes, here "ab+c".
		if (name != null && name.length() >= 2 &&
		    name.startsWith("/") && name.endsWith("/"))
		{
                    // assume it is a regular expression
                    isRegex = true;
		}

		// Any failure while building children leaves nodes empty or only partly filled; the
		// exception is ignored.
		try
        	{
			// set the node from the elements values
			java.util.Vector tempnodes = vectorFromValues (this, IDataUtil.get(c, KEY_ELEMENT_NODES));
			nodes = new CopyOnWriteArrayList<FlowElement>();
			if( tempnodes != null )
				nodes.addAll(tempnodes);
		}
		catch (Exception ignore) {}
		c.destroy();
    }

    public Values getValues()
    {
		// create the node element values from nodes collection
		Vector tempNodes = null;

		if (nodes != null && !nodes.isEmpty())
		{
			tempNodes = new Vector();

			for (int i=0; i< nodes.size(); i++)
			{
				tempNodes.add(nodes.get(i));
			}
		}
		else
		{
			tempNodes = new Vector();
		}

		if(input_map != null){
			tempNodes.addElement(input_map.getValues());
		}

		if(output_map != null){
			tempNodes.addElement(output_map.getValues());
		}

		if (tempNodes.isEmpty()){
			tempNodes = null;
		}

		Object[][] o = {{KEY_ELEMENT_COMMENT,  comment},
						{KEY_ELEMENT_UI_HINT,  ui_hint},
						{KEY_ELEMENT_SCOPE,  scope},
						{KEY_ELEMENT_TYPE,   getFlowType()},
						{KEY_ELEMENT_NAME, getName()},
						{KEY_ELEMENT_NODES,   tempNodes},
						{KEY_ELEMENT_TIMEOUT,   timeout},
						{KEY_ELEMENT_DISABLED,  disabled  ? "true" : null},
						{KEY_ELEMENT_INVISIBLE, invisible ? "true" : null},
						{KEY_ELEMENT_CONDITION, isCondition ? "true" : null},
						{KEY_ELEMENT_EXPAND, expand ? "true" : null},
                                                {KEY_ELEMENT_XPOS, xPos != 0 ? String.valueOf(xPos) : null},
                                                {KEY_ELEMENT_YPOS, yPos != 0 ? String.valueOf(yPos) : null},
                                                {KEY_ELEMENT_XTAIL, xTail != 0 ? String.valueOf(xTail) : null},
                                                {KEY_ELEMENT_YTAIL, yTail != 0 ? String.valueOf(yTail) : null}
										};
		Values values = new Values(o);
		return values;
    }

    public void setValues(Values val)
    {
		if (val==null)
			return;

		type = val.getString(KEY_ELEMENT_TYPE);
		name = val.getString(KEY_ELEMENT_NAME);
		comment = val.getString(KEY_ELEMENT_COMMENT);
		ui_hint = val.getString(KEY_ELEMENT_UI_HINT);
		scope = val.getString(KEY_ELEMENT_SCOPE);
		disabled = val.getBoolean(KEY_ELEMENT_DISABLED);
		invisible = val.getBoolean(KEY_ELEMENT_INVISIBLE);
		isCondition = val.getBoolean(KEY_ELEMENT_CONDITION);
		expand = val.getBoolean(KEY_ELEMENT_EXPAND);
                xPos = val.getInt(KEY_ELEMENT_XPOS, 0);
                yPos = val.getInt(KEY_ELEMENT_YPOS, 0);
                xTail = val.getInt(KEY_ELEMENT_XTAIL, 0);
                yTail = val.getInt(KEY_ELEMENT_YTAIL, 0);
		if ( scope != null && scope.length() == 0 ) {
		    scope = null;
		}

		timeout = val.getString(KEY_ELEMENT_TIMEOUT);
		timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
		if ( timeoutSubList == null )
			timeout_ms = convertTime(timeout);

		if (name != null && name.length() >= 2 &&
		    name.startsWith("/") && name.endsWith("/"))
		{
                    // assume it is a regular expression
                    isRegex = true;
		}

		try
        	{
			// set the node from the elements values
			java.util.Vector tempnodes = vectorFromValues (this, val.get(KEY_ELEMENT_NODES));
			nodes = new CopyOnWriteArrayList<FlowElement>();
			if( tempnodes != null )
				nodes.addAll(tempnodes);
		}
		catch (Exception ignore) {}
    }

    public Values getStateValues()
    {
		// Execution state is saved as strings and read back with setStateValues, so execution can
		// later resume at the same node.
		Object[][] o = {{KEY_ELEMENT_STATE_NODEINDEX, String.valueOf(nodeIndex)},{KEY_ELEMENT_STATE_PIPESTART, String.valueOf(pipeStart)},{KEY_ELEMENT_STATE_PIPEDONE, String.valueOf(nodeDone)},{KEY_ELEMENT_STATE_ID, String.valueOf(id)}};
		return new Values(o);
    }

    public void setStateValues(Values val)
    {
		nodeIndex = val.getInt(KEY_ELEMENT_STATE_NODEINDEX);
		pipeStart = val.getBoolean(KEY_ELEMENT_STATE_PIPESTART);
		nodeDone = val.getBoolean(KEY_ELEMENT_STATE_PIPEDONE);
		id = val.getInt(KEY_ELEMENT_STATE_ID);
    }

    /**
     * Helper method to obtain the flow element objects from a vector of value
     * objects.
     *
     * @param on
     *                An object which possibly contains element values.
     * @param parent
     *                The parent element for all the objects in the vector.
     * @return Vector containing the flow element objects that are derived from
     *         the contents in the input parameter or null if unable to create
     *         objects.
     */
	public static Vector vectorFromValues( FlowElement parent, Object on )
	{
		if( on == null )
			return(null);
		else if( on instanceof Vector ) {
			Vector v = (Vector)on;
			Vector nodes = new Vector(v.size());
			for( int i = 0; i < v.size(); i++ )
				FlowElement.createFlowElement(parent, v.elementAt(i), nodes);
			return nodes;
		}

		if( !(on instanceof Values[]) )
			return null;

		Values[] v = (Values[])on;
		Vector nodes = new Vector(v.length);
		for( int i = 0; i < v.length; i++ )
			createFlowElement(parent, v[i], nodes);
		return nodes;
	}

	/**
	 * A helper means to create flow element objects from Value objects and add
	 * them to the specified Vector.
	 */
	static void createFlowElement(FlowElement parent, Object v, Vector nodes)
	{
		FlowElement next = null;
		if( v instanceof Values )
			next = FlowElement.create((Values)v);
		else if( v instanceof IData )
			next = FlowElement.create(Values.use((IData)v));
		else
			next = (FlowElement)v;
		// Values with an unknown or missing type produce null from create and are dropped
		// silently.
		if( next == null )
			return;
		next.parent = parent;
		// The type string is compared by value with TYPE_MAP. Under a non-root parent, INPUT and INVOKEINPUT
		// maps become the parent's input map, OUTPUT and INVOKEOUTPUT maps its output map, and
		// they are not added to the child list.
		if (next.type != null && FlowElement.TYPE_MAP.equals(next.type) && !parent.type.equals(FlowElement.TYPE_ROOT)) {
			FlowMap fm = (FlowMap)next;
			if (fm.mode.equals("INPUT") || fm.mode.equals("INVOKEINPUT")) {
				parent.setInputMap(fm);
			} else if (fm.mode.equals("OUTPUT") || fm.mode.equals("INVOKEOUTPUT")) {
				parent.setOutputMap(fm);
			} else {
				nodes.addElement(next);	
			}
		} else {
    		nodes.addElement(next);
		}	
    }

	synchronized boolean initPattern()
        {
		try {
                    String tmp = name.substring(1, name.length() - 1);
		    pattern = Pattern.compile(tmp);
		} catch (PatternSyntaxException pse) {
		    if (JournalLogger.isLogEnabled(4, 49, 7)) {
			    JournalLogger.log(4, 49, 7,
				    getName(), pse.toString());
		    }
		    // A bad pattern disables regex matching for good, so the compile is not retried on
		    // every call.
		    isRegex = false; // turn off regex processing
		    return false;
		}

                return true;
	}


	synchronized boolean isRegexMatch(Object keyVal) {
            
                if (keyVal == null) {
                    return false;
                }
                
		String s = keyVal.toString();

		if (pattern == null) {
		    if (!initPattern())
			return false; // pattern is bad
		}

		Matcher m = pattern.matcher(s);
		if (m.find()) {
		    return true;
		}
		return false;
	}

	boolean isConditionMatch(Object pipeline) {
            
                if (pipeline == null) {
                    return false;
                }
                
                if (!(pipeline instanceof IData)) {
                    return false;
                }

            try {
				if (!ExpressionEvaluator.evalToBoolean(name, (IData) pipeline)) {
		    		return false;
		    	}
		    	return true;
            } catch (MalformedExpressionException mpe) {
				if (JournalLogger.isLogEnabled(4, 49, 7)) {
		        	JournalLogger.log(4, 49, 7,
				    	getName(), mpe.toString());
		    	}
		    	return false;
            }
	}


	/**
	 * Matching rules: a null name matches only an empty string key; a condition name is evaluated
	 * against the pipeline; a null key matches only "$null"; otherwise an exact string match is
	 * tried, then a regex match if enabled.
	 */
	boolean matches(Object keyVal, boolean isCondition)
	{
	        if (name == null) {
                    return (keyVal != null && keyVal.toString().equals(""));
                }
		if (isCondition) {
			return isConditionMatch(keyVal);
		}
		if (keyVal == null) {
                    return (name.equals("$null"));
                }

                if (name.equals(keyVal.toString()))
                    return true;
                if (isRegex) {
                    return isRegexMatch(keyVal);
                }

		return false;
	}


	boolean isDefault()
        {
            if (name != null && name.equals("$default"))
                return true;
            return false;
	}

	public void startTimer(FlowState state)
	{
	    long computedTimeout;
	    // A timeout containing variables is resolved against the current pipeline each time the
	    // timer starts; a fixed timeout uses the value converted at load time. Zero or a negative
	    // result starts no timer.
	    if ( timeoutSubList != null ) {
		subsTimeout = MapSet.substituteVars(timeoutSubList, state.getPipeline());
		computedTimeout = convertTime(subsTimeout);
	    } else {
		computedTimeout = timeout_ms;
	    }
	    if (computedTimeout > 0)
	    {
	    	if (LifecycleManager.isTimeoutSupported())
	    	{
	    		boolean generateExit = true;
	    		
	    		// For a non-sequence child of a sequence whose exiton is 1 or 2, the timer fires
	    		// without generating an exit.
	    		if (parent!=null && FlowElement.TYPE_SEQUENCE.equals(parent.type))
	    		{
	    			FlowSequence flowSequence = ((FlowSequence)parent);
	    			
	    			if ( (flowSequence.exiton == 1 || flowSequence.exiton == 2) &&
	    					!FlowElement.TYPE_SEQUENCE.equals(type) )
	    				generateExit = false;  
	    		}
	    		
	    		timerTask = new LifecycleTimerTask(LifecycleManager.getLifecycleHandler(), getVerboseName(), generateExit);
	    		LifecycleManager.getTimer().schedule(timerTask, computedTimeout);
	    	}
	    	else	
	    		jobTime = System.currentTimeMillis() + computedTimeout;
	    }
	}

	public void cancelTimer()
	{
		if (jobTime > 0)
		{
			jobTime = 0;
		}

		if (timerTask != null)
			timerTask.cancel();
	}

	public boolean hasBreakPoint()
	{
		return hasBreakPoint;
	}

	public void setBreakPoint(boolean enable)
	{
		hasBreakPoint = enable;
	}

	public boolean hasWatchPoint()
	{
		return hasWatchPoint;
	}

	public void setWatchPoint(boolean enable)
	{
		hasWatchPoint = enable;
	}

	public boolean isEnabled()
	{
		return !disabled;
	}

	public void setEnabled(boolean enable)
	{
		disabled = !enable;
	}

	public boolean isExpanded()
	{
		return expand;
	}

	public void setExpanded(boolean expand)
	{
		this.expand = expand;
	}

	/**
	 * Children are reset depth-first before their own coordinates are cleared; this element's own
	 * position is not changed.
	 */
	public void resetChildrenPosition()
	{
		FlowElement[] children = getNodes();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				FlowElement child = children[i];
				child.resetChildrenPosition();
				// Reset the child's position to default
				child.setXPos(0);
				child.setYPos(0);
				child.setXTail(0);
				child.setYTail(0);
			}
		}
	}

        public void setXPos(int x)
        {
             xPos = x;
        }

        public int getXPos()
        {
            return xPos;
        }

        public void setYPos(int y)
        {
             yPos = y;
        }

        public int getYPos()
        {
            return yPos;
        }

	public void setXTail(int x)
	{
		 xTail = x;
	}

	public int getXTail()
	{
	    return xTail;
	}

	public void setYTail(int y)
	{
		yTail = y;
	}

	public int getYTail()
	{
	    return yTail;
	}

	public void setInvisible(boolean b)
	{
		invisible = b;
	}

	public boolean isInvisible()
	{
		return invisible;
	}

	public void setVisible(boolean b)
	{
		invisible = !b;
	}

	public boolean isVisible()
	{
		return !invisible;
	}
	
	public void setInputMapOnly(boolean flag)
	{
		inputMapOnly = flag;
	}
	
	public void setOutputMapOnly(boolean flag)
	{
		outputMapOnly = flag;
	}
	
	public boolean inputMapOnly()
	{
		return inputMapOnly;
	}
	
	public boolean outputMapOnly()
	{
		return outputMapOnly;
	}

	/**
	* getReportable() produces a Values object containing name/value pairs
	* suitable for inclusion in a report. It selects only those
	* properties visible to an editor.
	*/
	public Values getReportable()
	{
		// The report lists the input map, then the children, then the output map, in execution
		// order, unlike getAsData which puts the maps last.
		Vector tempNodes = new Vector();

		if (input_map != null){
			tempNodes.addElement(input_map.getReportable());
		}
		if (nodes != null && nodes.size() != 0)
		{
			for (int i = 0; i < nodes.size(); i++)
			{
				FlowElement element = nodes.get(i);
				tempNodes.addElement(element.getReportable());
			}
		}

		if (output_map != null){
			tempNodes.addElement(output_map.getReportable());
		}

		if (tempNodes.isEmpty()){
			tempNodes = null;
		}

		Object[][] o = {
			{KEY_ELEMENT_COMMENT,  comment},
			{KEY_ELEMENT_SCOPE,  scope},
			{KEY_ELEMENT_TYPE,  getFlowType()},
			{KEY_ELEMENT_NAME,  getName()},
			{KEY_ELEMENT_NODES,  tempNodes},
			{KEY_ELEMENT_TIMEOUT,  timeout},
			{KEY_ELEMENT_DISABLED,  disabled ? "true" : null},
			{KEY_ELEMENT_CONDITION,  isCondition ? "true" : null}};

		return new Values(o);
	}

	public void compressSchema(Namespace ns)
	{
		if(input_map != null){
			input_map.compressSchema(ns);
		}

		if(output_map != null){
			output_map.compressSchema(ns);
		}

		FlowElement[] nodes = getNodes();
		if(nodes == null || nodes.length == 0)
			return;

		for(int i = 0; i < nodes.length; i++)
		{
			nodes[i].compressSchema(ns);
		}
		return;
	}

	public void regexSearchCurrent( String regex, Collection<Item> list ) {

	}

	public void exactSearchCurrent( SearchData searchData ) {

	}

	/**
	 * Decides where execution goes after a child finishes, based on the kind of the previous child
	 * (try, catch or finally) and on whether a failure, an exit or neither is pending. Returns
	 * true when it has set the node index to a catch or finally sibling and pushed it, false when
	 * the caller must continue or propagate normally.
	 */
	boolean handleTryCatch(FlowState state)
	{
		Exception pendingFailure = state.getError();
		boolean hasPendingFailure = pendingFailure != null;

		FlowExit pendingExit = state.getExit();
		boolean hasPendingExit = pendingExit != null;


		if (hasPendingFailure)
		{
			// After a try, siblings are scanned from the current node index: disabled nodes are
			// skipped, the first finally is entered if no catch matched before it, and any other
			// kind of node ends the scan.
			if (previousChild != null && previousChild.isTry())
			{
				int ix = getNodeIndex();
				int limit = getNodeCount();

				for (int i = ix; i < limit; i++)
				{
					FlowElement e = getNodeAt(i);

					if (!e.isEnabled()) 
						continue;
					if (!e.isCatch())
					{
						if (!e.isFinally()) 
							break;

						// Entering a finally from a try keeps the failure in savedCatchFailure so
						// it can be restored once the finally completes; the pending error is
						// cleared so the finally runs normally.
						savedCatchFailure = state.getError();
						state.setLastFailure(savedCatchFailure);
						state.setError(null);
						setNodeIndex(i);
						state.pushNextNode();
						return true;
					}

					Exception caught = state.getError();
					if (((FlowSequence)e).catches(caught))
					{
						// go to this catch sequence
						state.lastFailureCaught = caught;

						// A matching catch takes ownership of the failure, so savedCatchFailure is
						// cleared after being recorded as the last failure; nothing is re-raised
						// after the catch.
						savedCatchFailure = state.getError();
						state.setLastFailure(savedCatchFailure);
						savedCatchFailure = null;
						state.setError(null);
						setNodeIndex(i);
						state.pushNextNode();
						return true;
					}
				}

				// No catch or finally took the failure; an earlier saved failure, if any, replaces
				// the pending one and the exit is flagged for upstream handling.
				if (savedCatchFailure != null)
				{
					// Only the current (most resent) saved previous failure is retained.
					state.setError(savedCatchFailure);
					state.willHandleExit();
				}

				// local handling failed
				return false;
			}
			else if (previousChild != null && previousChild.isCatch())
			{
				// After a catch, only a later finally can take over; catches and other nodes are
				// skipped, and disabled nodes are ignored.
				int ix = getNodeIndex();
				int limit = getNodeCount();

				for (int i = ix; i < limit; i++)
				{
					FlowElement e = getNodeAt(i);

					if (!e.isEnabled())
						continue;
					if (!e.isFinally())
						continue;

					// save current failure for re-throw after FINALLY
					savedCatchFailure = state.getError();
					state.setError(null);
					setNodeIndex(i);
					state.pushNextNode();
					return true;
				}

				if (savedCatchFailure != null)
				{
					// Only the current (most resent) saved previous failure is retained.
					state.setError(savedCatchFailure);
					state.willHandleExit();
				}

			}
			else if (previousChild != null && previousChild.isFinally())
			{
				// Leaving a finally: the saved failure is restored only when the finally produced
				// no error of its own; a new error replaces the saved one instead.
				if (savedCatchFailure != null)
				{
					if (state.getError() == null)
					{
						// upstream catch handling
						state.setError(savedCatchFailure);
					}
					else
					{
						// save new failure caught by upstream catcher
						savedCatchFailure = state.getError();
					}

					// An exit with signal 0 discards both the pending and the saved failure; with
					// no exit at all the failure is announced for upstream handling.
					if (state.exit == null)
					{
						// notify this failure will be handled upstream by catch
						state.willHandleExit();
					}
					else if (state.exit.signal == 0)
					{
						state.setError(null);
						savedCatchFailure = null;
					}
				}
			}
			else
			{
				// A failure after a plain child (not try, catch or finally) is not handled here;
				// exitingFlow is reset and false is returned.
				state.exitingFlow = false;
			}
		}
		else if (hasPendingExit)
		{
			// A pending exit after a try skips catches and goes only to a finally; reaching any
			// other enabled node first means there is no finally to run.
			if (previousChild != null && previousChild.isTry())
			{
				int ix = getNodeIndex();
				int limit = getNodeCount();

				for (int i = ix; i < limit; i++)
				{
					FlowElement e = getNodeAt(i);

					if (!e.isEnabled())
						continue;
					if (e.isCatch())
						continue;

					if (!e.isFinally())
						return false;

					// save current exit for re-throw after FINALLY
					savedExit = state.getExit();
					state.setExit(null);
					setNodeIndex(i);
					state.pushNextNode();
					return true;
				}

				// local handling failed
				return false;
			}
			else if (previousChild != null && previousChild.isCatch())
			{
				int ix = getNodeIndex();
				int limit = getNodeCount();

				for (int i = ix; i < limit; i++)
				{
					FlowElement e = getNodeAt(i);

					if (!e.isEnabled())
						continue;
					if (!e.isFinally())
						continue;

					// save current exit for re-throw after FINALLY
					savedExit = state.getExit();
					state.setExit(null);
					setNodeIndex(i);
					state.pushNextNode();
					return true;
				}

				if (savedExit != null)
				{
					// Only the current (most resent) saved previous failure is retained.
					state.setExit(savedExit);
					state.willHandleExit();
				}

			}
			else if (previousChild != null && previousChild.isFinally())
			{
				if (savedExit != null)
				{
					if (state.getExit() == null)
					{
						// upstream exit handling
						state.setExit(savedExit);
					}
					else
					{
						// save new failure caught by upstream catcher
						savedCatchFailure = state.getError();
					}

					if (state.exit == null)
					{
						// notify this failure will be handled upstream by catch
						state.willHandleExit();
					}
					else if (state.exit.signal == 0)
					{
						state.setError(null);
						savedCatchFailure = null;
					}
				}
			}
		}
		else
		{
			// Normal completion of a try skips catch siblings and runs a finally if one follows.
			if (previousChild != null && previousChild.isTry())
			{
				int ix = getNodeIndex();
				int limit = getNodeCount();
				int i = ix;
				for (; i < limit; i++)
				{
					FlowElement e = getNodeAt(i);
					if (!e.isEnabled())
						continue;
					if (e.isCatch())
						continue;
					if (!e.isFinally())
						break;
					setNodeIndex(i);
					state.pushNextNode();
					return true;
				}
				// With no finally found, the node index moves past the skipped catches, to the
				// first non-catch node or the end of the list.
				setNodeIndex(i);
			}
		}

		return false;
	}
        
}
