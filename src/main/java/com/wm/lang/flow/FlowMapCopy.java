package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.LocalizedIllegalArgumentException;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Wrapper class for the &lt;copy&gt; element, containing
 * MapFrom, MapTo, Condition and ClassName attributes.
 * Contains mapping implementation wrapped in a MapCopyIf instance.
 * @see Values
 * @see MapCopyIf
 */
public class FlowMapCopy extends FlowElement implements MapIf
{

    private static final boolean     debug = false;

    public static final String FROM_FIELD = "from_field";

    public static final String TO_FIELD = "to_field";

    /**
     * loop through the array elements if true;
     * one to one mapping, the array index are matched otherwise
     */
    private boolean looping = false;

    /**
     * True if looping has been set already
     */
    private boolean loopingSet = false;

    private String from;
    private String to;
    String condition;
    String className;

    boolean conditionDisabled;

    public static final String KEY_RULE_FROM  = "from";
    public static final String KEY_RULE_TO    = "to";
    public static final String KEY_RULE_CONDITION = "condition";
    public static final String KEY_RULE_CLASSNAME = "className";
    public static final String KEY_RULE_CONDITION_DISABLED  = "condition-disabled";

   MapCopyIf mapCopy;

    private MapWmPathInfo fromPath;
    private MapWmPathInfo toPath;

    boolean isSameField;
    /**
      * constructs a new FlowMapCopy around a wrapped Values copy
      * @param val the wrapped copy
      */
     public FlowMapCopy(Values val) {
     super(val);
     type = "MAPCOPY";
    }

   /**
     * constructs a new FlowMapCopy around a wrapped Values copy,
     * as if it was built from the Data version of the wrapped copy
     * @param data the wrapped Data copy
     */
    public FlowMapCopy(IData data) {
     super(data);
     type = "MAPCOPY";
    }


    /**
     * Invoke this element (not supported, always throws)
     * @param state the state object at this element state
     */
    public void invoke(FlowState state)  {throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");}

    /**
     * whether this element contains other nodes
     * @return always false, children not allowed
     */
    public boolean hasNodes() { return false; }


    /**
     * get the value of the From attribute as a path to a field, relative
     * to the pipeline
     * @return from path to the source field
     */
    public String getMapFrom() { return from; }

    /**
     * get the value of the To attribute as a path to a field, relative
     * to the pipeline
     * @return to path to the target field
     */
    public String getMapTo() { return to; }

    /**
     * get the value of the ClassName attribute as a java classname
     * @return java class name
     */
    public String getClassName() { return className; }

    /**************************************************************
     * Use this method to set a custom java class name for mapping
     * after the mapping destination path has been set
     * (internal use only)
     **************************************************************/
    public void setClassName(String  name) { className = name; }


    public void setMapFrom(String  from) {
	this.from = from;
	// The path is parsed at once so an illegal path is rejected here; the raw string is stored
	// before the check, so it stays set even when the exception is thrown.
	this.fromPath = MapWmPathInfo.create(from);
	if(this.fromPath == null)
	{
	    throw new LocalizedIllegalArgumentException(FlowExceptionBundle.class, FlowExceptionBundle.ILLEGAL_PATH, "", from);
	}
   }
    public void setMapTo(String  to) {
	this.to = to;
	    this.toPath = MapWmPathInfo.create(to);
	    if(this.toPath == null)
	    {
		throw new LocalizedIllegalArgumentException(FlowExceptionBundle.class, FlowExceptionBundle.ILLEGAL_PATH, "", to);
	    }
   }
    public void setMapFrom(String  name, int type, int dim){setMapFrom(WmPathInfo.getPath(name, type, dim));}
    public void setMapTo(String  name, int type, int dim){setMapTo(WmPathInfo.getPath(name, type, dim));}


    public void setMapFrom(String  name, int type, int dim, NSName fromReferenceName){setMapFrom(WmPathInfo.getPath(name, type, dim, fromReferenceName));}
    public void setMapTo(String  name, int type, int dim, NSName toReferenceName){setMapTo(WmPathInfo.getPath(name, type, dim, toReferenceName));}

    public void setMapFrom(String []names, int []types, int []dims){setMapFrom(WmPathInfo.getPath(names, types, dims));}
    public void setMapTo(String []names, int []types, int []dims){setMapTo(WmPathInfo.getPath(names, types, dims));}

    public void setMapFrom(String []names, int []types, int []dims, NSName []fromReferenceNames){setMapFrom(WmPathInfo.getPath(names, types, dims, fromReferenceNames));}
    public void setMapTo(String []names, int []types, int []dims, NSName []toReferenceNames){setMapTo(WmPathInfo.getPath(names, types, dims, toReferenceNames));}

    public void setMapFrom(String []names, int []indices, int []types, int []dims){setMapFrom(WmPathInfo.getPath(names, indices, types, dims));}
    public void setMapTo(String []names, int []indices, int []types, int []dims){setMapTo(WmPathInfo.getPath(names, indices, types, dims));}

    public void setMapFrom(String []names, int []indices, int []types, int []dims, NSName []fromReferenceNames)
    {
	 setMapFrom(WmPathInfo.getPath(names, indices, types, dims, fromReferenceNames));
    }
    public void setMapTo(String []names, int []indices, int []types, int []dims, NSName []toReferenceNames)
    {
	 setMapTo(WmPathInfo.getPath(names, indices, types, dims, toReferenceNames));
    }
    /**
     * set the condition attribute of this FlowMapCopy
     * @param cond the new condition
     */
    public void setCondition(String cond) throws MalformedExpressionException {
            // Only a non-blank condition is syntax-checked; blank or null is stored as given and
            // throws nothing.
            if (cond != null && cond.trim().length() > 0)  ExpressionEvaluator.syntaxCheck(cond);
             condition = cond;
    }

    /**
     * get the condition attribute used in conditional mapping
     * @return the condition
     */
    public String getCondition() { return condition; }


   public boolean isConditionDisabled()
   {
        return conditionDisabled;
   }


    public void setConditionDisabled(boolean flag)
    {
        conditionDisabled = flag;
    }

     /**
     * get this FlowMapCopy as a Values copy
     * @return the wrapped Values copy
     */
    public Values getValues() {
	Values parData = super.getValues();

	parData.put(KEY_RULE_FROM, from);
	parData.put(KEY_RULE_TO, to);
	parData.put(KEY_RULE_CONDITION, condition);
	if (className != null) parData.put(KEY_RULE_CLASSNAME, className);

    // A null value is written when the flag is false, so only a set flag is carried in the Values
    // form.
    parData.put(KEY_RULE_CONDITION_DISABLED, conditionDisabled? "true" : null);
	return parData;
    }

     /**
     * set this FlowMapCopy from a Values copy, clear existing values
     * @param val the Values copy to wrap
     */
    public void setValues(Values val) {
	// A null argument leaves the current state unchanged.
	if (val == null) return;
	super.setValues(val);

        from = val.getString(KEY_RULE_FROM);
        to = val.getString(KEY_RULE_TO);
        condition = val.getString(KEY_RULE_CONDITION);
	className = val.getString(KEY_RULE_CLASSNAME);
        conditionDisabled = val.getBoolean(KEY_RULE_CONDITION_DISABLED);
    }

    /**
     * returns this FlowMapCopy as a data copy
     * @return the data copy
     */
    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();

        if (from != null)  IDataUtil.put(ic, KEY_RULE_FROM, from);
        if (to != null)  IDataUtil.put(ic, KEY_RULE_TO, to);
        if (condition != null) IDataUtil.put(ic, KEY_RULE_CONDITION, condition);
	if (className != null) IDataUtil.put(ic, KEY_RULE_CLASSNAME, className);
        // The flag is written only when true, so its absence reads back as false in setFromData.
        if (conditionDisabled) IDataUtil.put(ic, KEY_RULE_CONDITION_DISABLED, String.valueOf(conditionDisabled));
	ic.destroy();

        return parData;
    }

    /**
     * set this FlowMapCopy from a data copy
     * @param val the data copy
     */
    public void setFromData(IData val) {
        if (val == null) return;
        super.setFromData(val);

        IDataCursor ic = val.getCursor();
        from = IDataUtil.getString(ic, KEY_RULE_FROM);
        to = IDataUtil.getString(ic, KEY_RULE_TO);

        condition = IDataUtil.getString(ic, KEY_RULE_CONDITION);

        className = IDataUtil.getString(ic, KEY_RULE_CLASSNAME);

        // A missing key resets the flag to false, so a reused instance does not keep an older
        // setting.
        if (ic.first(KEY_RULE_CONDITION_DISABLED))
            conditionDisabled = IDataUtil.getBoolean(ic);
        else conditionDisabled = false;

        ic.destroy();
   }

    /**
     * checks for correctness of to and from paths
     */
    public boolean isValid() {
        return isValid(from, to);
    }

    /**
     * checks for correctness of path
     */
    public static boolean isValid(String pathFrom, String pathTo) {
      // A null message from getValidation means the paths are valid.
      String s = getValidation(pathFrom, pathTo);
      return (s == null);
    }


    /**
     * gets the validation error message associated with from and to paths
     */
 public static String getValidation(String pathFrom, String pathTo)
  {
    MapWmPathInfo mapPathFrom = MapWmPathInfo.create(pathFrom);
    MapWmPathInfo mapPathTo   = MapWmPathInfo.create(pathTo);

    return getValidation(mapPathFrom, mapPathTo);
  }
 /**
  * gets the validation error message associated with from and to MapWmPathInfos
  */
  public static String getValidation(MapWmPathInfo mapPathFrom, MapWmPathInfo mapPathTo)
  {
	String[] args;

    // check if from is valid
    if ( mapPathFrom == null ) {
      return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_SOURCE_PATH, FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(Locale.getDefault());
    }

    // check if to is valid
    if ( mapPathTo == null ) {
      return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_TARGET_PATH, FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(Locale.getDefault());
    }

    // check for type conformity
    int fromtype = mapPathFrom.getPathType();
    int totype   = mapPathTo.getPathType();

    // exact match
    if ( fromtype == totype ) {
      return null;
    }
    // compatible types
    if ( fromtype == 5 && totype == 1 ||
	 totype   == 5 && fromtype == 1) {
      return null;
    }
    // copy anything to type 3 ok.
    if ( totype == 3) {
      return null;
    }
    // copy type 3 to anything allowed.
    if ( fromtype == 3) {
      return null;
    }
    // the lax copy
    if (  NSField.isRecordType(fromtype) && NSField.isRecordType(totype) ) {
      return null;
    }

    // must have failed all attempts to copy
    args = new String[] {mapPathFrom.getPathDisplayString(), mapPathTo.getPathDisplayString()};
    return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName(), FlowExceptionBundle.CANNOT_COPY, args, FlowExceptionBundle.class.getClassLoader()).formatMsgOnly(Locale.getDefault());
  }


  /**
   * returns true if this mapping is from a source to a
   * target at the same location in the pipeline.
   */
  public boolean isSameFieldCopy() { return isSameField; }


   /** If an implicit map is valid or not. */
   public boolean isValidImplicit() {
        return isValidImplicit(from, to);
   }

   /** If an implicit map is valid or not. <br>
    *  Note: If a static value is the source of a map and the target is a field within
    *  a record it would appear compatible when it isn't! */
   public static boolean isValidImplicit(String pathFrom, String pathTo) {
        MapWmPathInfo mapFromPath = MapWmPathInfo.create(pathFrom);
        MapWmPathInfo mapToPath = MapWmPathInfo.create(pathTo);
        // An unparsable path on either side makes the implicit map invalid rather than throwing.
        if (mapFromPath == null || mapToPath == null) return false;
        return mapFromPath.getPathID().equals(mapToPath.getPathID());
   }

    /**
     * copies the value according to the from and to attributes and condition
     * @param pipeline the IData to work on
     * @param cloned the pipeline clone at the start of the current Flow invocation
     *         (to serve as a reference for the mapping functions)
     */
    public void copy(IData pipeline, IData cloned) {
      // The pipeline itself also serves as the condition variables.
      copy(pipeline, cloned, pipeline);
    }


    /**
     * copies the value according to the from and to attributes and condition.
     * @param pipeline the IData to work on.
     * @param cloned the pipeline clone at the start of the current Flow invocation
     *         (to serve as a reference for the mapping functions).
     * @param condVars A Map or pipeline used during condition evaluation only.
     */
    public void copy(IData pipeline, IData cloned, IData condVars) {

        if (mapCopy == null) return;

	    MapError mapError, errLogs = null;

	    // suspend logging during condition evaluation
	    String condition = getCondition();
	    // Error logs already in the pipeline are lifted out while the condition runs, so a failing
	    // evaluation does not mix its logs with earlier ones; at debug level 9 and above they stay
	    // in place.
	    if ((condition != null) && (Debug2.getLevel() < 9)) {
            errLogs = MapError.create(pipeline);
	        if (errLogs != null)  errLogs.removeLogs(pipeline);  // removes current error logs add in the pipeline
	    }

        try {

            // copy if there is no condition or if we can evaluate the condition to true
            boolean excuted = false;
            // The condition is skipped when disabled, and the copy then runs as if there were
            // none.
            if (condition != null & !isConditionDisabled() ) {
                if (ExpressionEvaluator.evalToBoolean(condition, condVars)) {
                    mapCopy.copy(pipeline, cloned);
                    excuted = true;
                }
            } else {
                mapCopy.copy(pipeline, cloned);
                excuted = true;
            }

            // Only a copy that actually ran records its target field; a false condition leaves the
            // log untouched.
            if (excuted) {
                mapError = MapError.create(pipeline);
                if (mapError != null) mapError.logLastField(getParsedTo().getPathID()); // logs the mapped field if MapError has been instantied
            }

        } catch (Exception e) {

            if (JournalLogger.isLogEnabled(4, 50, 6)) {
                Object[] o = {e.getMessage(), to, from};
                JournalLogger.log(4, 50, 6, o);
                mapError = MapError.create(pipeline);
                if (mapError != null) mapError.logError("Copy", e.getMessage() + "  to=" + to + "  from=" + from);
            }

        }

        // The logs lifted out before evaluation are always put back, whether or not the copy
        // failed.
        if (errLogs != null)  errLogs.addLogs(pipeline);  // add the logs previously removed from the current pipeline

    }

    /** used to parse the from and to paths to a MapWmPathInfo
     * and instantiates an appropriate MapCopyIf mapCopy field. */
    public void init(NSRecord sourceSchema, NSRecord targetSchema) {
        this.fromPath = MapWmPathInfo.create(this.from);
        this.toPath = MapWmPathInfo.create(this.to);

        if(this.fromPath == null || this.toPath == null){ //Invalid from or to attributes
            // A null mapCopy makes copy() return at once, so an element with a bad path maps
            // nothing instead of failing at run time.
            mapCopy = null;;
            return;
        }
        // Looping is worked out from the original strings, before the source path is narrowed
        // below.
        setNeedsLooping();
        // A source with more dimensions than the target is narrowed by pinning index 0 on the
        // leftmost array items, one per extra dimension. Example: from dimension 2, to dimension 1
        // gives diff 1, so only the first array item gets index 0 and the rest still loops.
        int diff = this.fromPath.getPathDimension() - this.toPath.getPathDimension();
        if(diff > 0){
            WmPathItem[] pathInfo = this.fromPath.getPathItems();
            for(int i=0;i<pathInfo.length && diff != 0;i++){
                // A dimension-1 item whose node dimension equals its own is a plain array and
                // takes an array index; otherwise it sits inside a table and takes a table index.
                if(pathInfo[i].getDimension() == 1){
                    if(pathInfo[i].getNodeDimension() == pathInfo[i].getDimension())
                        pathInfo[i].setArrayIndex(0);
                    else pathInfo[i].setTableIndex(0);
                    diff--;
                } else if(pathInfo[i].getDimension() == 2) {
                    pathInfo[i].setArrayIndex(0);
                    diff--;
                }
            }
            // The path is re-parsed from its rewritten string so the pinned indices become part of
            // the parsed path before compiling.
            String newFrom = this.fromPath.getPathString();
            this.fromPath = MapWmPathInfo.create(newFrom);
        }
        // The target is compiled with true and the source with false; the class name is applied to
        // the target only after compiling, which setClassName expects.
        this.fromPath.compile(sourceSchema, false);
	    this.toPath.compile(targetSchema, true);
	    this.toPath.setClassName(className);
        mapCopy = MapCopyFactory.create(this.fromPath, this.toPath);
        // Comparing path IDs, not strings, lets a source and target at the same pipeline location
        // match even when their text differs.
        isSameField = this.fromPath.getPathID().equals(this.toPath.getPathID());
    }

    public MapWmPathInfo getParsedFrom() {
      // The parsed path is cached on first use; a later change to the string through setValues
      // does not refresh it.
      if(fromPath != null) return fromPath;
      if(from != null) {
        fromPath=MapWmPathInfo.create(from);
        return fromPath;
      }
      return null;
    }

    public MapWmPathInfo getParsedTo() {
      if(toPath != null) return toPath;
      if(to != null) {
        toPath=MapWmPathInfo.create(to);
        return toPath;
      }
      return null;
    }

    /**
     * overrides its parent
     * @return a data copy of this FlowMapCopy node
     */
    public Values getReportable() {
        Values reportableData = super.getReportable();

        // process from mapping
        NSRecord fromRoot = new NSRecord(null);
        // The path is expanded into fields under a throwaway root; when no field is returned the
        // first top-level field made under the root is reported instead.
        NSField fromNSField = NSRecordWmPathProcessor.create(fromRoot, this.from);
        if (fromRoot.getFields() != null && fromRoot.getFields().length > 0){
            Values fromField = null;
            if (fromNSField != null) {
                fromField = fromNSField.getReportable();
            }
            else {
                fromField = fromRoot.getFields()[0].getReportable();
            }

            // Type 4 on the first path item is reported as a record reference, with the node name
            // of the referenced record added as ref_name.
            int fieldType = this.getParsedFrom().getTypeInfo()[0];
            // recref only supports NSFields
            if(fieldType == 4){
                fromField.put( "field_type", "recref" );
                String fromRefNSName = getParsedFrom().getPathItems()[0].getNSName();
                NSName fromRefName = null;
                fromRefName = NSName.create(fromRefNSName);

                // for recef, store reference name and node
                fromField.put("ref_name", ( fromRefName != null ) ? fromRefName.getNodeName() : null );
            }

            reportableData.put( FlowMapCopy.FROM_FIELD, fromField );
        }

        NSRecord toRoot = new NSRecord(null);
        NSField toNSField = NSRecordWmPathProcessor.create(toRoot, this.to);
        if (toRoot.getFields() != null && toRoot.getFields().length > 0){
            Values toField = null;
            if (toNSField != null) {
                toField = toNSField.getReportable();
            }
            else {
                toField = toRoot.getFields()[0].getReportable();
            }

          int fieldType = this.getParsedTo().getTypeInfo()[0];
            // recref only supports NSFields
            if(fieldType == 4){
                toField.put( "field_type", "recref" );
                String toRefNSName = getParsedTo().getPathItems()[0].getNSName();
                NSName toRefName = null;
                toRefName = NSName.create(toRefNSName);

                // for recef, store reference name and node
                toField.put("ref_name", ( toRefName != null ) ? toRefName.getNodeName() : null );
            }
            reportableData.put( FlowMapCopy.TO_FIELD, toField );
        }

        return reportableData;
    }

    /**
     * compares from and to dimensions to know whether looping is needed.
     * looping is needed if source dimension > target dimension.
     */
    private void setNeedsLooping( )
    {
    	// The flag is marked as set before any early return, so a null or unparsable path is not
    	// re-checked on every call and reports no looping.
    	loopingSet = true;
    	looping = false;

    	// if we don't have valid from and to path,
    	// do nothing and return.
    	if ( from == null || to == null )
    		return;

    	// try to parse the paths (i.e check if they're valid).
    	MapWmPathInfo fromP = MapWmPathInfo.create(from);
    	MapWmPathInfo toP   = MapWmPathInfo.create(to);
    	if ( fromP == null || toP == null )
    		return;

    	// looping is needed if source dimension > target dimension.
    	if ( fromP.getPathDimension() > toP.getPathDimension() )
    		looping = true;

    	return;
    }

    /**
     * @return true if looping is needed.
     * <br><br>
     * If source dimension is greater than the destination, the
     * request service should process the mapping in loop
     * otherwise treat it as one to one mapping.
     */
    public boolean needLooping()
    {
    	// The result is computed lazily on the first call and cached; init() also recomputes it.
    	if ( ! loopingSet )
    	{
    		setNeedsLooping();
    	}

    	return looping;
    }



     //********** IndexSearchable INTERFACE ***********//

    @Override
    public void regexSearchCurrent(String searchString, Collection<Item> list) {

        // from field
        String fromFieldName = fromPath.getDataName();

        // to field
        String toFieldName = toPath.getDataName();

        // condition
        String conditionStr = condition;

        // index varaible for from
        String fromVarIndex = fromPath.getDataPathItem().getVarArrayIndex();

        // index varaible for to
        String toVarIndex = toPath.getDataPathItem().getVarArrayIndex();


        // check for matches

        // from field
        if (SearchUtil.matchInPath(searchString, fromFieldName)) {
            list.add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.FROM_FIELD, fromPath.path)));
        }

        // to field
        if (SearchUtil.matchInPath(searchString, toFieldName)) {
            list.add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.TO_FIELD, toPath.path)));
        }

        // condition
        if (SearchUtil.matches(searchString, conditionStr)) {
            list.add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RULE_CONDITION, this.condition)));
        }

        // index varaible for from
        if (SearchUtil.matches(searchString, fromVarIndex)) {
            list.add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RULE_FROM, fromVarIndex)));
        }

        // index varaible for to
        if (SearchUtil.matches(searchString, toVarIndex)) {
            list.add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RULE_TO, toVarIndex)));
        }
    }


    @Override
    public void exactSearchCurrent(SearchData searchData) {

        // get the pipeline signature
        FlowRoot root = (FlowRoot)getFlowRoot();
        NSSignature pipelineSignature = root.getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);

        // condition
        String conditionStr = condition;
        List<String> conditionPaths = SearchUtil.getPathFromExpression(conditionStr, false);

        // index varaible for from
        String fromVarIndex = fromPath.getDataPathItem().getVarArrayIndex();
        List<String> fromVarIndexPaths = SearchUtil.getPathFromExpression(fromVarIndex, false);

        // index varaible for to
        String toVarIndex = toPath.getDataPathItem().getVarArrayIndex();
        List<String> toVarIndexPaths = SearchUtil.getPathFromExpression(toVarIndex, false);


        // a service could have a node by the same name as invoked service name
        String invokedSvc = null;
        // The parent is assumed to be a FlowMap; in the invoke modes its own parent is taken as
        // the FlowInvoke whose service name is used to match variables.
        if (((FlowMap)this.parent).mode.equals("INPUT") || ((FlowMap)this.parent).mode.equals("OUTPUT") || ((FlowMap)this.parent).mode.equals("INVOKEINPUT") || ((FlowMap)this.parent).mode.equals("INVOKEOUTPUT")){
            invokedSvc = ((FlowInvoke)((FlowMap)this.parent).parent).getService().getFullName();
        }

        // from variables
        boolean searchFrom = true;
        // Searches whose source node is a service are narrowed by mode and signature type; other
        // sources always search both sides.
        if (searchData.getSourceNode() instanceof NSService) {
            searchFrom = checkFromVariables(((FlowMap)this.parent).mode, searchData.getSignatureType(), searchData.getSourceNode().getNSName().getFullName(), invokedSvc, this.getNSName());
        }

        // to variables
        boolean searchTo = true;
        if (searchData.getSourceNode() instanceof NSService) {
            searchTo = checkToVariables(((FlowMap)this.parent).mode, searchData.getSignatureType(), searchData.getSourceNode().getNSName().getFullName(), invokedSvc, this.getNSName());
        }


        // check for matches
        // from field
        if (searchFrom == true) {
            String fromFieldName = SearchUtil.pathMatcher(fromPath.path, searchData.getSearchPath(), searchData.getLoopArrays());
            if (fromFieldName!=null && !fromFieldName.isEmpty()) {
                searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.FROM_FIELD, fromFieldName)));
            }
        }

        // to field
        if (searchTo == true) {
            String toFieldName = SearchUtil.pathMatcher(toPath.path, searchData.getSearchPath(), searchData.getLoopArrays());
            if (toFieldName!=null && !toFieldName.isEmpty()) {
                searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.TO_FIELD, toFieldName)));
            }
        }

        // condition
        searchData.getList().addAll(conditionPaths.stream()
                .filter(conditionPath -> !Strings.isEmpty(SearchUtil.matchExpressions(conditionPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
                .map(conditionPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.KEY_RULE_CONDITION, conditionPath)))
                .collect(Collectors.toList()));

        // index varaible for from
        searchData.getList().addAll(fromVarIndexPaths.stream()
                .filter(fromIndexPath -> !Strings.isEmpty(SearchUtil.matchExpressions(fromIndexPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
                .map(fromIndexPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.KEY_RULE_FROM, fromVarIndex)))
                .collect(Collectors.toList()));

        // index varaible for to
        searchData.getList().addAll(toVarIndexPaths.stream()
                .filter(toIndexPath -> !Strings.isEmpty(SearchUtil.matchExpressions(toIndexPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
                .map(toIndexPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FlowMapCopy.KEY_RULE_TO, toVarIndex)))
                .collect(Collectors.toList()));
    }


    /**
     * Check if the from field needs to be searched.
     * @param mode The current mode.
     * @param signatureType The signature type.
     * @param sourceNodeName The service name.
     * @param invokedNodeName The invoked service name (null if not applicable).
     * @param currentNodeName The current node name.
     * @return True if the source field needs to be searched.
     */
    static boolean checkFromVariables(String mode, int signatureType, String sourceNodeName, String invokedNodeName, String currentNodeName) {
        // Signature type 1 is treated as the start and 2 as the end; any other value allows
        // searching all input-side maps.
        boolean searchFrom = false;

        // if in STANDALONE mode, search
        if ("STANDALONE".equals(mode)) {
            searchFrom = true;

        // start
        } else if (signatureType == 1) {

            // if in mode INPUT or INVOKEINPUT, search if the source node equals the current node
            if (("INPUT".equals(mode) || "INVOKEINPUT".equals(mode)) && sourceNodeName.equals(currentNodeName)) {
                searchFrom = true;
            }

        // end
        } else if (signatureType == 2) {

            // search the end node variables
            if (("INPUT".equals(mode) || "INVOKEINPUT".equals(mode)) && sourceNodeName.equals(currentNodeName)) {
                searchFrom = true;

            // if in mode OUTPUT or INVOKEOUTPUT, search if the source node equals the invoked node
            } else if (("OUTPUT".equals(mode) || "INVOKEOUTPUT".equals(mode)) && sourceNodeName.equals(invokedNodeName)) {
                searchFrom = true;
            }

        // any node but start and end
        } else {

            // search any variables
            if (("INPUT".equals(mode) || "INVOKEINPUT".equals(mode))) {
                searchFrom = true;
            }
        }

        return searchFrom;
    }


    /**
     * Check if the to field needs to be searched.
     * @param mode The current mode.
     * @param signatureType The signature type.
     * @param sourceNodeName The service name.
     * @param invokedNodeName The invoked service name (null if not applicable).
     * @param currentNodeName The current node name.
     * @return True if the target field needs to be searched.
     */
    static boolean checkToVariables(String mode, int signatureType, String sourceNodeName, String invokedNodeName, String currentNodeName) {
        // This mirrors checkFromVariables with the input and output modes swapped, since targets
        // in an input map belong to the invoked service.
        boolean searchTo = false;

        // if in STANDALONE mode, search
        if ("STANDALONE".equals(mode)) {
            searchTo = true;

        // start
        } else if (signatureType == 1)  {

            // search start node variables
            if (("INPUT".equals(mode) || "INVOKEINPUT".equals(mode)) && sourceNodeName.equals(invokedNodeName)) {
                searchTo = true;

            // if in mode OUTPUT or INVOKEOUTPUT, search if the source node equals the current node
            } else if (("OUTPUT".equals(mode) || "INVOKEOUTPUT".equals(mode)) && sourceNodeName.equals(currentNodeName)) {
                searchTo = true;
            }

        // end
        } else if (signatureType == 2)  {

            // search end node variables
            if (("OUTPUT".equals(mode) || "INVOKEOUTPUT".equals(mode)) && sourceNodeName.equals(currentNodeName)) {
                searchTo = true;
            }

        // any node but start and end
        } else {

            // search any variable
            if (("OUTPUT".equals(mode) || "INVOKEOUTPUT".equals(mode)) ) {
                searchTo = true;
            }
        }

        return searchTo;
    }
}
