/*
 * Holds a service invocation that has its own input and output maps, and stores an invoke order
 * alongside the parent's serialized data. init caches whether any copy in the input map needs
 * looping, and invokeService refuses to run until that check has passed. invokeService then
 * branches on the state's mapInvokeInput and mapInvokeOutput flags. It either maps and invokes at
 * once, maps and defers itself to the state, or takes the child results as the pipelet.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.search.Item;
import com.wm.util.LocalizedException;
import com.wm.util.Values;

import java.util.Collection;
import java.util.StringTokenizer;

/**
 * FlowElement that holds input and output maps.
 */
public class FlowMapInvoke extends FlowInvoke implements MapIf {
    /** key for invoke-order field */
    public static final String	KEY_MAPINVOKE_INVOKEORDER = "invoke-order";

    /**
     * Stays false until init runs, so invokeService throws if it is called on an element that was
     * never initialized.
     */
    private boolean validInputMap = false;
    /** order of this invoke */
	int invokeOrder;

	/**
	 * Set from the state's pipelet right after an immediate invoke in invokeService.
	 */
	IData pipelet;
	boolean found;
	FlowMapInvoke donor;
	/**
	 * Accepts and interprets a <code>Values</code> object.
	 */
	public FlowMapInvoke(Values val) {
		super(val);
		type = "MAPINVOKE";
	}

	/**
	 * Accepts and interprets an IData mapping.
	 */
	public FlowMapInvoke(IData data) {
		super(data);
		type = "MAPINVOKE";
	}

	public Values getValues() {
		Values parData = super.getValues();
		parData.put(KEY_MAPINVOKE_INVOKEORDER, String.valueOf(invokeOrder));
		return parData;
	}

	public void setValues(Values val) {
		if (val==null) return;
		super.setValues(val);
		try {
			// A missing or non-numeric value makes parseInt throw, and the order falls back to 0
			// (for example, "abc" gives 0).
			invokeOrder = Integer.parseInt(val.getString(KEY_MAPINVOKE_INVOKEORDER));
		} catch (Exception e) {
			invokeOrder = 0;
		}
	}

	public IData getAsData() {
		IData parData = super.getAsData();
		IDataCursor ic = parData.getCursor();
		IDataUtil.put(ic, KEY_MAPINVOKE_INVOKEORDER, String.valueOf(invokeOrder));
		ic.destroy();
		return parData;
	}

	public void setFromData(IData val) {
		if (val==null) return;
		super.setFromData(val);

		IDataCursor ic = val.getCursor();
		try {
			// Same fallback as setValues: an absent or malformed invoke-order becomes 0.
			invokeOrder = Integer.parseInt(IDataUtil.getString(ic, KEY_MAPINVOKE_INVOKEORDER));
		} catch (Exception e) {
			invokeOrder = 0;
		}
		ic.destroy();
	}

	public int getInvokeOrder() {
		return invokeOrder;
	}

	public void setInvokeOrder(int invokeOrder) {
		this.invokeOrder = invokeOrder;
	}

	public void setInputMap(FlowMap input_map) {
		this.input_map = input_map;
		// A null map is stored without a mode.
		if (input_map != null)
			input_map.setMode("INVOKEINPUT");
	}

	public void setOutputMap(FlowMap output_map) {
		this.output_map = output_map;
		if (output_map != null)
			output_map.setMode("INVOKEOUTPUT");
	}

	public IData getPipelet() {
		return pipelet;
	}
	public void setPipelet(IData pipelet) {
		this.pipelet = pipelet;
	}
	public boolean isFound() {
		return found;
	}
	public void setFound(boolean b) {
		found = b;
	}

	/**
	 * Notifies the FlowElement it should initialize itself.
	 * @param source the source NSRecord
	 * @param target the target NSRecord
	 */
	public void init(NSRecord source, NSRecord target) {
		validInputMap = hasValidInputMap();
	}

	/**
	 * Returns true.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Utility method for getting a path.
	 */
	public FlowElement getOutputNode(String path) {
		if (path==null) return null;

		FlowElement next = getOutputMap();
		// The path is slash-separated child indices; "0/2" takes node 0 of the output map, then
		// node 2 of that. An empty path returns the output map itself, and a non-numeric token
		// throws NumberFormatException.
		java.util.StringTokenizer st = new java.util.StringTokenizer(path, "/");
		while (st.hasMoreElements()) {
			int node = Integer.parseInt(st.nextToken());
			next = next.getNodeAt(node);
		}
		return next;
	}

	/**
	 * The service is invoked.
	 */
	public void invokeService(IData pipeline, FlowState fs) {
	    // If it is a potential loop case we throw exception
	    if( !validInputMap ) {
            // Looping copies mark a potential loop, so the step fails with a message localized to
            // the state's locale.
            LocalizedException le = new FlowException(FlowExceptionBundle.class,
                    FlowExceptionBundle.TRANSFORMER_LOOP_ERR,
                    "",  service
                    .toString());
	        throw new RuntimeException(le.getLocalizedMessage(fs.getLocale()));
	    }


	    FlowMap fm_in = getInputMap();

	    // With neither flag set, the step maps and invokes now. With mapInvokeInput set, it maps
	    // only and registers itself via setTformFlowMapInvoke. With mapInvokeOutput set, it skips
	    // mapping entirely.
	    if(!fs.mapInvokeOutput){
	        fs.setPipelet(IDataFactory.create());
            if (fm_in != null) {
                // do input mapping
                IData clonePipe = IDataUtil.clone(pipeline);
                fm_in.invokeInputPipelet(clonePipe, fs.getPipelet(), fs);
            }
	
	        if(!fs.mapInvokeInput) {
	            // invoke service.
	
	            invoke(fs);
	            pipelet = fs.getPipelet();
	        } else {
	            //do processing later
	            fs.setTformFlowMapInvoke(this);
	        }
	    }

	    // In the output phase, the pipelet is replaced by the results that child steps left in the
	    // state.
	    if (!fs.mapInvokeInput && fs.mapInvokeOutput()) {
	        fs.setPipelet(fs.getChildResults());
	    }
	}
	/**
	 * Returns false if any copy in the input map needs looping.
	 */
	boolean hasValidInputMap() {
	    FlowMap in = getInputMap();
	    if(in == null){
	        return true;
	    }
	    FlowMapCopy[] copys =   in.getCopyMaps();
	    if(copys == null){
	        return true;
	    }
		// A single copy that needs looping makes the whole input map invalid.
		for (int i=0; i < copys.length; i++)
			if (copys[i].needLooping())
				return false;
		return true;
	}

	
	/**
	 * Adds nothing, so regex searches never report this element.
	 */
	public void regexSearchCurrent(String regex, Collection<Item> list) {
	}
}
