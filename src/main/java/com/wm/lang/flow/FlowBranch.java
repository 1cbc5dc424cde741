/*
 * Runs at most one child step. The child is chosen either by matching child labels against the
 * pipeline value at the switch path or, when labels are evaluated as conditions, by testing each
 * label against the whole pipeline. invoke is called twice per run: the first pass calls
 * selectBranch and pushes the chosen child onto the FlowState, and the next pass resets the
 * selection and marks the step done. The switch path is kept parsed in keyPath and is written to
 * and read from IData, Values and saved state under the "switch" key. Saved state also carries
 * selectedBranch, and the search hooks report the switch expression when it matches.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Collection;

/**
 * The Flow equivalent of a C switch.
 */
public class FlowBranch
	extends FlowElement
{
	/** property name: branch switch key */
	public static final String		KEY_BRANCH_SWITCH       = "switch";

	/** branch state: no selected branch */
	static final int			BRANCH_NONE             = -1;

	/** branch state: unselected branch */
	static final int			BRANCH_UNSELECTED       = -2;

  /**
   * Parsed switch path, or null when no switch is set; getAsData then omits the key, while
   * getValues and getReportable store a null value.
   */
  MapWmPathInfo keyPath;
	/**
	 * BRANCH_UNSELECTED before the first pass of invoke, otherwise the index returned by
	 * selectBranch, which may be BRANCH_NONE.
	 */
	int			selectedBranch;

	static final String KEY_BRANCH_STATE_SELECTED = "selectedBranch";

  static final String LOGSTRING_NULL = "<<NULL>>";

	/**
	 * Creates a new FlowBranch from values.
	 */
	public FlowBranch(Values val) {
		super(val);
		type = "BRANCH";
	}

	public FlowBranch(IData data) {
		super(data);
		type = "BRANCH";
	}

  /**
   * Returns the inherited properties plus the switch expression
   * and the user-editable "evaluate-labels" flag.
   *
   * @return the properties record
   */
  @Override
  public NSRecord getProperties() {
    NSRecord prop = super.getProperties();
    NSField cond = new NSField(null, "evaluate-labels", 1, 0);
    IData hints = cond.getHints();
    // The hints record is created when missing so field_usereditable can always be inserted; only
    // evaluate-labels gets hints and the false/true option list.
    if (hints == null) {
      hints = IDataFactory.create();
      cond.setHints(hints);
    }
    IDataCursor ic = hints.getCursor();
    ic.insertAfter("field_usereditable", String.valueOf(true));
    ic.destroy();
    cond.setStringOptions(new String[] {"false", "true"});
    prop.addField(new NSField(null, KEY_BRANCH_SWITCH, 1, 0));
    prop.addField(cond);
    return prop;
  }

	/**
	 * Gets the switch expression (case labels are evaluated
     * for match).
	 *
	 * @return String containing expression
	 */
	public String getBranchSwitch() {
		if (keyPath==null)
			return null;
		return keyPath.getPathString();
	}

	/**
     * Sets the switch expression (case labels are evaluated
     * for match).
	 *
	 * @param name String containing expression
	 */
	public void setBranchSwitch(String name) {
    keyPath = MapWmPathInfo.create(name);
	}

	@Override
	public IData getAsData() {
		// The switch key is added only when a path is set, so a branch without one produces no
		// switch entry.
		String key = (this.keyPath==null)? null : this.keyPath.getPathString();
		IData result = super.getAsData();
		if (key != null) {
			IDataCursor ic = result.getCursor();
			IDataUtil.put(ic, KEY_BRANCH_SWITCH, key);
			ic.destroy();
		}
		return result;
	}

  // ------------------------------ setFromData -------------------------------
	@Override
	public void setFromData(IData val) {
		super.setFromData(val);
    IDataCursor ic = val.getCursor();
    try {
      // If reading or parsing the switch throws, the error is logged and printed and keyPath keeps
      // its previous value, because the assignment never runs.
      String key=IDataUtil.getString(ic, KEY_BRANCH_SWITCH);
      keyPath = MapWmPathInfo.create(key);
    }
    catch(Exception e) {
      JournalLogger.logDebugPlus(3, 4, 49, getDebugLabel(), e.toString());
      e.printStackTrace();
    }
    finally {
      ic.destroy();
    }
	}

	@Override
	public Values getValues() {
		String key = (this.keyPath==null)? null : this.keyPath.getPathString();
		Object[][] o = {
			{ KEY_BRANCH_SWITCH, key }
		};
		return super.getValues().copyFrom(new Values(o));
	}

	@Override
	public void setValues(Values val) {
		super.setValues(val);
    try {
      // As in setFromData, a failure here is logged and leaves keyPath unchanged.
      String key=val.getNonEmptyString(KEY_BRANCH_SWITCH);
      keyPath = MapWmPathInfo.create(key);
    }
    catch(Exception e) {
      JournalLogger.logDebugPlus(3, 4, 49, getDebugLabel(), e.toString());
      e.printStackTrace();
    }
	}

	/** @exclude */
	@Override
	public Values getStateValues() {
		// Saved state holds the parent's state, the switch configuration and the current
		// selection, so setStateValues can restore all three.
		Object[][] o = {
			{ KEY_BRANCH_STATE_SELECTED, String.valueOf(selectedBranch) }
		};
		return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
	}

	/** @exclude */
	@Override
	public void setStateValues(Values val) {
		super.setStateValues(val);
		setValues(val);
		// getInt reads back the string form that getStateValues stored.
		selectedBranch = val.getInt(KEY_BRANCH_STATE_SELECTED);
	}

	/** @exclude */
	@Override
	public void init(FlowState state) {
		// Resets the selection so the next invoke runs as a first pass.
		selectedBranch = BRANCH_UNSELECTED;
	}

	/** @exclude */
	@Override
	public void invoke(FlowState state) {
		if (JournalLogger.isLogEnabled(4, 49, 7))
			JournalLogger.log(4, 49, 8, getDebugLabel(), state.toString());

    // A pending exit on the state ends the branch at once, before any child is selected.
    if (state.shouldExit()) {
      state.setDone(true);
      state.willHandleExit();
      return;
    }

    // first pass selects and enters a child; the next pass finishes the branch
		if (selectedBranch == BRANCH_UNSELECTED) {
			selectedBranch = selectBranch(state);
			// A negative result means no match or an error exit set by selectBranch, and it
			// finishes the branch without running a child. The branch is also done if pushNextNode
			// yields null.
			if (selectedBranch >= 0) {
        state.setNextNode(selectedBranch);
        if (state.pushNextNode() == null)
				  state.setDone(true);
			} else {
				state.setDone(true);
			}
		} else {
			// Resetting here lets a later invoke of this step select again instead of treating it
			// as a second pass.
			selectedBranch = BRANCH_UNSELECTED;
			state.setDone(true);
		}
	}



	/**
	 * Returns the index of the child to run, or BRANCH_NONE. Configuration errors set a FlowExit
	 * on the state instead of throwing: no switch outside condition mode, a switch in condition
	 * mode, or an enabled try, catch or finally child reached before a match. Disabled children
	 * are skipped, the first enabled default child is remembered without being tested, and the
	 * first matching child wins. Example: for enabled children [default, x, y] where only y
	 * matches, the result is 2; if none matches it is 0, and with no default it is BRANCH_NONE.
	 */
	int selectBranch(FlowState state) {
		int		def = BRANCH_NONE;
		int		found = BRANCH_NONE;
		if (keyPath == null && !isCondition()) {
      FlowExit exit = new FlowExit(new Values(new Object[][] {{"from", "$flow"}, {"signal", FlowExit.signalOptions[1]}}));
      exit.setLocalizedExceptionInfo(FlowExceptionBundle.NO_PROP_SWITCH,
                                     "",
                                     this.getVerboseName(state.getLocale()));
      state.setExit(exit);
      return FlowBranch.BRANCH_NONE;
    }

    // a switch expression is not allowed when labels are evaluated as conditions
    if (keyPath != null && isCondition()) {
      FlowExit exit = new FlowExit(new Values(new Object[][] {{"from", "$flow"}, {"signal", FlowExit.signalOptions[1]}}));
      exit.setLocalizedExceptionInfo(FlowExceptionBundle.INVALID_SWITCH_LABEL,
                                     "",
                                     this.getVerboseName());
      state.setExit(exit);
      return FlowBranch.BRANCH_NONE;
    }

		Object keyVal = null;
		// In condition mode each label is tested against the whole pipeline rather than a single
		// value.
		if (isCondition())
			keyVal = state.getPipeline();
		else
			keyVal = IDataWmPathProcessor.getNode(state.getPipeline(), keyPath.getPathItems());
		FlowElement[] node = getNodes();
		// A branch with no children selects nothing.
		if (node == null)
			return BRANCH_NONE;
		for (int i = 0; i < node.length; i++) {
			if (node[i].isEnabled()) {
				if (node[i].isTry() || node[i].isCatch() || node[i].isFinally()) {
          FlowExit exit = new FlowExit(new Values(new Object[][] {{"from", "$flow"}, {"signal", FlowExit.signalOptions[1]}}));
          exit.setLocalizedExceptionInfo(FlowExceptionBundle.FAILURE_INVALID_BRANCH_CHILD,
                                               "",
                                               node[i].getVerboseName());
          state.setExit(exit);
					return BRANCH_NONE;
        }
				// Only the first default is held back from matching; a later child marked default
				// falls through to the label test.
				if (def < 0 && node[i].isDefault()) {
					def = i;
        } else if (node[i].matches(keyVal, isCondition())) {
					found = i;
					break;
				}
			}
		}
		// The default is used only when nothing matched. The rest of this block just logs which
		// case applied, with different journal messages for condition and switch mode.
		if (found < 0) {
      found = def;
			if (found < 0) {
        if (isCondition()) {
          if (JournalLogger.isLogEnabled(18, 49, 7))
            JournalLogger.log(18, 49, 7, super.getVerboseName());
        } else {
          if (JournalLogger.isLogEnabled(1, 49, 7)) {
            Object[] o = { super.getVerboseName(), (keyVal == null) ? LOGSTRING_NULL : keyVal.toString(), (keyPath==null)? null : keyPath.getPathString() };
            JournalLogger.log(1, 49, 7, o);
          }
        }
			} else {
        if (isCondition()) {
          if (JournalLogger.isLogEnabled(19, 49, 7)) {
            Object [] o = { super.getName(), getVerboseName().toString(), node[found].getVerboseName() };
            JournalLogger.log(19, 49, 7, o);
          }
        } else {
				  if (JournalLogger.isLogEnabled(2, 49, 7)) {
					  String debugLabel = (keyVal == null) ? LOGSTRING_NULL : keyVal.toString();
					  Object[]	o = { super.getName(), debugLabel, node[found].getVerboseName() };
					  JournalLogger.log(2, 49, 7, o);
				  }
        }
      }
		} else {
			if (JournalLogger.isLogEnabled(3, 49, 7)) {
				String debugLabel=null;
          if (isCondition())
          	debugLabel=node[found].getVerboseName();
          else
					  debugLabel = (keyVal == null) ? LOGSTRING_NULL : keyVal.toString();
					JournalLogger.log(3, 49, 7, super.getName(), debugLabel.toString());
					}
		}
		return found;
	}


  @Override
  public Values getReportable() {
		String key = (this.keyPath==null)? null : this.keyPath.getPathString();
    Object[][] o = {
      { KEY_BRANCH_SWITCH, key }
    };
    return super.getReportable().copyFrom(new Values(o));
  }

  @Override
  public void regexSearchCurrent(String searchString, Collection<Item> list) {
  	// Adds a search hit pointing at the switch property when the switch expression matches the
  	// search string; a branch without a switch adds nothing.
  	String switchValue = (getBranchSwitch() == null) ? null : getBranchSwitch();
  	
      if (switchValue != null && SearchUtil.matches(searchString, switchValue)) {
    	  String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, "switch", keyPath.path);
          list.add(new Item(new FlowBody(), flowPath));
      }
  }


  @Override
  public void exactSearchCurrent(SearchData searchData) {
    // The pipeline signature at this step is looked up so matchExpressions can test the switch
    // expression against the searched path. A non-empty match adds a hit at the switch property.
    NSSignature pipelineSignature = ((FlowRoot) getFlowRoot()).getSignatureState(searchData.getNamespace(),searchData.getSvcSignature()).getPipelineSignature(this);
    String switchValue = (getBranchSwitch() == null) ? null : getBranchSwitch();
    if(switchValue != null){
    	String matchStr = SearchUtil.matchExpressions(switchValue, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays());
    	if(!Strings.isEmpty(matchStr)){
	      String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, "switch", switchValue);
	      searchData.getList().add(new Item(new FlowBody(), flowPath));
    	}
    }
  }

}
