/*
 * Re-runs its child nodes while a repeat condition holds: on failure by default, or on success
 * when repeat-on is "SUCCESS". The count and backoff settings are kept as strings. Those with
 * pipeline variable references become substitution lists that init resolves; the rest are
 * converted at once when set. init snapshots the pipeline and resets the retry counter. invoke
 * then pushes children one at a time and, once they finish or fail, either restarts at the first
 * child, restoring the pipeline and sleeping for the backoff, or marks the element done. Settings
 * round-trip through Values and IData, run state through the state-value methods, and the search
 * methods report variable paths found in count and backoff.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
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
import java.util.List;
import java.util.stream.Collectors;

public class FlowRetry extends FlowElement {
	/**
	 * Values for loopon: true repeats while the children succeed, false repeats while they fail.
	 */
	static final boolean	SUCCESS	= true;
	static final boolean	FAILURE	= false;


// Configuration data
	public static final String	KEY_RETRY_MAXCOUNT	= "count";
	public static final String	KEY_RETRY_BACKOFF	= "backoff";
	public static final String	KEY_RETRY_LOOPON	= "repeat-on";

	/**
	 * The order matters: index 0 maps to loopon false and index 1 to true, in getRepeatOn and
	 * setReapeatOn alike.
	 */
	public static final String[]	LOOPON_OPTIONS		= { "FAILURE", "SUCCESS" };
	/**
	 * Pipeline key holding the current retry number as a string while children rerun; invoke
	 * deletes it once this element is done.
	 */
	public static final String		KEY_RETRY_COUNT		= "$retries";

	/**
	 * Literal settings are converted into backoff_ms and count when set; the SubList fields are
	 * non-null only when the string holds variable references, in which case init resolves them.
	 */
	long	backoff_ms;
	String	backoffString;
	Object[]	backoffSubList;
	boolean	loopon;
	/**
	 * A negative count means no limit, since invoke only stops on retries > count when count >= 0.
	 */
	int		count;
	String	countString;
	Object[]	countSubList;


// State elements
	IData	save_pipeline;
	/**
	 * Number of restarts so far in the current run; init sets it to zero.
	 */
	int		retries;

	static final String	KEY_RETRY_STATE_SAVEPIPELINE	= "savePipeline";
	static final String	KEY_RETRY_STATE_RETRIES			= "retries";


	public FlowRetry(Values val) {
		super(val);
		type = "RETRY";
	}

	public FlowRetry(IData data) {
		super(data);
		type = "RETRY";
	}

    @Override
    public NSRecord getProperties() {
        NSRecord params = super.getProperties();
        params.addField(new NSField(null, KEY_RETRY_MAXCOUNT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_RETRY_BACKOFF, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        NSField loopon = new NSField(null, KEY_RETRY_LOOPON, NSField.FIELD_STRING, NSField.DIM_SCALAR);
        loopon.setStringOptions(LOOPON_OPTIONS);
        params.addField(loopon);
        return params;
    }

    @Override
    public String getDisplayType() {
        return "REPEAT";
    }

    public String getRepeatOn() {
        return loopon ? LOOPON_OPTIONS[1] : LOOPON_OPTIONS[0];
    }

    /**
     * Matching is case-sensitive here, unlike setValues; null or an unknown value leaves loopon
     * unchanged.
     */
    public void setReapeatOn(String value) {
        if (value == null) {
            return;
        }
        if (value.equals(LOOPON_OPTIONS[0])) {
            loopon = FAILURE;
        }
        else if (value.equals(LOOPON_OPTIONS[1])) {
            loopon = SUCCESS;
        }
    }

    public String getBackoffString() {
        return backoffString;
    }

    public void setBackoffString(String val) {
        backoffString = val;
        // A null result from processPath means no variable references, so the string is converted
        // now; otherwise backoff_ms keeps its old value until init.
        backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
        if (backoffSubList == null) {
            backoff_ms = FlowElement.convertTime(backoffString);
        }
    }

    public String getCountString() {
        return countString;
    }

    public void setCountString(String val) {
        countString = val;
        countSubList = MapSet.processPath(MapSet.parseVars(countString));
        if (countSubList == null) {
            // A literal that is not a whole number makes parseInt throw NumberFormatException to
            // the caller.
            count = Integer.parseInt(countString);
        }
    }

    @Override
    public Values getValues() {
        Object o[][] = { { KEY_RETRY_MAXCOUNT, countString }, { KEY_RETRY_BACKOFF, backoffString }, { KEY_RETRY_LOOPON, loopon ? LOOPON_OPTIONS[1] : LOOPON_OPTIONS[0] } };
        return super.getValues().copyFrom(new Values(o));
    }

    @Override
    public void setValues(Values val) {
		if (val == null)
			return;

		super.setValues(val);

        countString = val.getString(KEY_RETRY_MAXCOUNT);
        countSubList = MapSet.processPath(MapSet.parseVars(countString));
        if (countSubList == null) {
            // The literal case reads the number through getInt rather than parsing countString.
            count = val.getInt(KEY_RETRY_MAXCOUNT);
        }

        String loopOnValue = val.getString(KEY_RETRY_LOOPON);
        // Any value equal to "success" in any case selects repeat-on-success; a missing or other
        // value falls back to repeat-on-failure.
        loopon = loopOnValue != null ? loopOnValue.equalsIgnoreCase("success") : FAILURE;

        backoffString = val.getString(KEY_RETRY_BACKOFF);
        backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
        if (backoffSubList == null) {
            backoff_ms = FlowElement.convertTime(backoffString);
        }
	}

    @Override
	public IData getAsData() {
		IData val = super.getAsData();
		IDataCursor cursor = val.getCursor();

        // Unset settings are left out, so absent keys stay absent when the data is read back.
        if (countString != null) {
            IDataUtil.put(cursor, KEY_RETRY_MAXCOUNT, countString);
        }
        if (backoffString != null) {
            IDataUtil.put(cursor, KEY_RETRY_BACKOFF, backoffString);
        }
        IDataUtil.put(cursor, KEY_RETRY_LOOPON, loopon ? "SUCCESS" : "FAILURE");

		cursor.destroy();
		return val;
	}

    @Override
	public void setFromData(IData val) {
        if (val == null) {
            return;
        }

        super.setFromData(val);

        IDataCursor cursor = val.getCursor();
        countString = IDataUtil.getString(cursor, KEY_RETRY_MAXCOUNT);
        countSubList = MapSet.processPath(MapSet.parseVars(countString));
        if (countSubList == null) {
            // A literal count with no key present becomes 0, so the children run once and the
            // first completion that meets the condition ends the element (retries 1 > 0).
            if (cursor.first(KEY_RETRY_MAXCOUNT)) {
                count = IDataUtil.getInt(cursor);
            }
            else {
                count = 0;
            }
        }
        String loopOnValue = IDataUtil.getString(cursor, KEY_RETRY_LOOPON);
        loopon = loopOnValue != null ? loopOnValue.equalsIgnoreCase("success") : FAILURE;

        backoffString = IDataUtil.getString(cursor, KEY_RETRY_BACKOFF);
        backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
        if (backoffSubList == null) {
            backoff_ms = FlowElement.convertTime(backoffString);
        }
        cursor.destroy();
	}

    @Override
    public Values getStateValues() {
        Object o[][] = { { KEY_RETRY_STATE_SAVEPIPELINE, save_pipeline }, { KEY_RETRY_STATE_RETRIES, String.valueOf(retries) } };
        // The configuration goes into the state as well, so setStateValues can rebuild it through
        // setValues.
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    @Override
	public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);

        save_pipeline = val.getValues(KEY_RETRY_STATE_SAVEPIPELINE);
        retries = val.getInt(KEY_RETRY_STATE_RETRIES);
	}

    @Override
	public void init(FlowState state) {
		// Snapshot used to restore the pipeline before a retry that follows a failure.
		save_pipeline = IDataUtil.clone(state.getPipeline());
		retries = 0;
        if (countSubList != null) {
            try {
                IData preScopePipeLine = state.getPipeline();
                // A variable count is resolved against this element's scope when it has one; the
                // backoff below always uses the unscoped pipeline.
                IData scopedPipeLine = state.getScope(this, preScopePipeLine);
                String s = null;
                if (scopedPipeLine != null) {
                    s = MapSet.substituteVars(countSubList, scopedPipeLine);
                }
                else {
                    s = MapSet.substituteVars(countSubList, preScopePipeLine);
                }
                count = Integer.parseInt(s);
            }
            catch (Exception ex) {
                // Any resolution or parse failure, including a non-numeric value, sets -1, which
                // removes the retry limit.
                count = -1;
            }
        }
        if (backoffSubList != null) {
            String s = MapSet.substituteVars(backoffSubList, state.getPipeline());
            backoff_ms = convertTime(s);
        }
	}

    @Override
	public void invoke(FlowState state) {
		if (JournalLogger.isLogEnabled(7, 49, 7))
			JournalLogger.log(7, 49, 7, getDebugLabel(), state.toString());

		if (staticTrace)
			System.out.println("  -- Retry -- <" + getDebugLabel() + "> --  -- index: " + nodeIndex);

		// An immediate exit ends this element without evaluating the repeat condition.
		if (state.shouldExitImmediately(this)) {
			state.setDone(true);
			state.willHandleExit();
			return;
		}
		if (handleTryCatch(state))
			return;

		// A pending exit ends the repeat outright and is consumed here.
		if (state.shouldExit()) {
			state.willHandleExit();
			state.setDone(true);
		}
		else {
			boolean shouldIter = state.shouldIterate();

			// If we are iterating, then we really need to
			// be finished with this BranchNode
			if (shouldIter) {
				// Moving the index past the last child and consuming the exit makes hasMoreNodes
				// false below, so the repeat condition is checked now.
				int limit = getNodeCount();
				setNodeIndex(limit);
				state.exit.exitDone = true;
				state.exit = null;
			}

			if (!state.hasMoreNodes() || (state.getError() != null)) {
				// If we're iterating, we've already handled the exit, it's done (as of
				// This iteration), now clear the error.
				if (shouldIter) {
					state.setError(null);
				}

                // Repeat when an error is pending and loopon is FAILURE, or when there is no error
                // and loopon is SUCCESS; an error under repeat-on-success falls to the else branch
                // and stays set.
                if ((state.getError() != null && !loopon) || (state.getError() == null && loopon)) {
					// The repeat condition is met, so run the children again
                    retries++;
                    // Example with count 3: retries reaches 1, 2 and 3 and each restarts the
                    // children; on the fourth completion retries is 4 > 3, so the children ran at
                    // most four times.
                    if (count >= 0 && retries > count) {
                        state.setDone(true);
                    }
                    else {
                        if (JournalLogger.isLogEnabled(17, 49, 7)) {
                            JournalLogger.log(17, 49, 7, String.valueOf(retries), String.valueOf(count));
                        }
                        // The pipeline is restored only after a failure; a repeat after success
                        // carries the children's output into the next pass.
                        if (state.getError() != null) {
                            state.clearError();
                            String s = getFullScope();
                            if (s == null || s.isEmpty()) {
                                // Restore the pipeline to its original state, delete current pipeline
                                // contents and copy the saved pipeline elements back.
                                // Don't do this if we're actively scoped, we're just going to loose uncommitted changes
                                IData pipe = state.getPipeline();
                                IDataCursor cursor = pipe.getCursor();
                                // Deletes entries until the cursor reports nothing left, emptying
                                // the pipeline before the snapshot is appended.
                                if (cursor.first()) {
                                    while (cursor.delete());
                                }
                                cursor.destroy();
                                IDataUtil.append(save_pipeline, pipe);
                            }
                        }

                        IData pipeline = state.getPipeline();
                        IDataCursor cursor = pipeline.getCursor();
                        // Updates the counter in place if present, otherwise adds it.
                        if (cursor.first( KEY_RETRY_COUNT )) {
                            cursor.setValue(String.valueOf(retries));
                        }
                        else {
                            cursor.insertAfter(KEY_RETRY_COUNT, String.valueOf(retries));
                        }

                        // Reset the node index so we try again from the beginning.
                        state.setNextNode(0);
                        // Reset the previous child to current instance
                        previousChild = null;
                        // The saved Error was duplicated for try/catch
                        // We are retrying the node children so reset the savedCatchFailure
                        savedCatchFailure = null;

                        if (!state.ignoreTimeouts) {
                            // Backoff is skipped when the state ignores timeouts or the delay is
                            // not positive; an exception from sleep ends the wait early and is
                            // discarded.
                            if (backoff_ms > 0) { try { Thread.currentThread().sleep(backoff_ms); } catch (Exception ex) { } }
                        }
                    }
				}
				else {
					// The repeat condition is not met, so we're done ...
					state.setDone(true);
				}
			}

			// Get the next child node (if any) and push it's state ...
			FlowElement nextChild = null;

			// Only process the next child node if we have not already determined
			// that we are done at this level.
            if (!state.current().isDone() && (nextChild = state.pushNextNode()) == null) {
                // since no child node has been pushed state.current()
                // will evaluate to us rather than another child so
                // mark this node as Done so it doesn't get reinvoked.
                state.setDone(true);
            }

			// If the child node is a catch or finally block and no matching try or catch
			// block came before it, skip the node.
            if (nextChild != null) {
                // Since previousChild is cleared on restart, a catch or finally block that is the
                // first child after a retry is skipped.
                if (nextChild.isCatch() && (previousChild == null || (!previousChild.isTry() && !previousChild.isFinally()))) {
                    nextChild.setDone(true);
                    nextChild.skipped = true;
                }
                if (nextChild.isFinally() && (previousChild == null || (!previousChild.isTry() && !previousChild.isCatch()))) {
                    nextChild.setDone(true);
                    nextChild.skipped = true;
                }
            }
		}

        // Removing the counter once done keeps $retries from showing to steps after this element.
        if (state.current().isDone()) {
            IData pipeline = state.getPipeline();
            IDataCursor cursor = pipeline.getCursor();
            if (cursor.first( KEY_RETRY_COUNT )) {
                cursor.delete();
            }
        }
	}

	@Override
	public void regexSearchCurrent(String searchString, Collection<Item> list) {
		//add Retries value
		List<String> countPaths = SearchUtil.getPathFromExpression(getCountString(), false);
		// Each variable path in the count expression that matches the pattern becomes one search
		// item.
		list.addAll(countPaths.stream()
				 .filter(countPath -> SearchUtil.matches(searchString, countPath))
				 .map(countPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RETRY_COUNT, countPath)))
				 .collect(Collectors.toList()));

		//add Repeat Interval value
		List<String> repeatIntPaths = SearchUtil.getPathFromExpression(getBackoffString(), false);
		// The backoff expression is searched the same way, with items tagged by the backoff key.
		list.addAll(repeatIntPaths.stream()
				 .filter(repeatIntPath -> SearchUtil.matches(searchString, repeatIntPath))
				 .map(repeatIntPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RETRY_BACKOFF, repeatIntPath)))
				 .collect(Collectors.toList()));
	}

	@Override
	public void exactSearchCurrent(SearchData searchData) {
		// The pipeline signature at this element is what the count and backoff paths are matched
		// against.
		NSSignature pipelineSignature = ((FlowRoot)getFlowRoot()).getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);
		List<String> countPaths = SearchUtil.getPathFromExpression(getCountString(), false);

		// One item is added per matching path, but each item carries the whole count string rather
		// than the matched path.
		searchData.getList().addAll(countPaths.stream()
					.filter(countPath -> !Strings.isEmpty(SearchUtil.matchExpressions(countPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
					.map(countPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RETRY_COUNT, getCountString())))
					.collect(Collectors.toList()));

		List<String> repeatIntPaths = SearchUtil.getPathFromExpression(getBackoffString(), false);

		// As with count, each matching backoff path adds an item built from the full backoff
		// string.
		searchData.getList().addAll(repeatIntPaths.stream()
					.filter(repeatIntPath -> !Strings.isEmpty(SearchUtil.matchExpressions(repeatIntPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
					.map(countPath -> new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, KEY_RETRY_BACKOFF, getBackoffString())))
					.collect(Collectors.toList()));
	}
}
