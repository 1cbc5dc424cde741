package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Generated Signature of an FlowInvoke node. 
 *
 */
public class InvokeSignature extends Signature
{
	/**
	 * Constructor 
	 */
	public InvokeSignature(FlowInvoke node, Namespace ns)
	{
		super(node, ns);
	}

    public void addSignature(NSSignature pipeline, FlowElement node)
    {
    	addSignature(pipeline, node, false);
    }
    
    /**
     *
     *	This method will generate the signature for FlowInvoke node.
     *  It clones the input, whick contains all of the results built up by 
     *  previous steps, and adds new variables if there is an input Map.
     *  It also creates a result structure containing the <em>result</em> field 
     *  so that it can be used during subsequent step that use an output Map.
     *  If the node argument is <b>this</b>, this method will NOT add this 
     *	FlowInvoke's scoped variable into pipeline and return the 
     *  generated signature NSSignatiure(that is, without trimming the results.
     *  
     *  @param pipeline pipeline to add input/output.
     *  @param node     The element should be your current element.
     *	@param ignoreScope true, argument 'pipeline' does not have this Invoke's
     *						original scoped variable.
    **/
    public void addSignature(NSSignature pipeline, FlowElement node, boolean ignoreScope)
    {
    	if (pipeline == null)
    		return;
    	
    	// done is set whenever this invoke is the selected node, even if it is disabled. A
    	// disabled invoke that is not selected returns without changing the pipeline.
    	done = (this.node == node);
    	if (!this.node.isEnabled() && !done)
    		return;
    		
    	NSSignature scope = null;
		// With ignoreScope set, the pipeline itself is worked on directly, so nothing needs
		// recovering afterwards.
		if (!ignoreScope)
			scope = createScope(pipeline);
		else
			scope = pipeline;
		
    	if (done)
    	{
    		nodeSelected(scope);
    		// set new input
    		pipeline.setInput(scope.getInput());
    		// set new ouput
			pipeline.setOutput(scope.getOutput());
    	}
    	else
    	{
    		nodeNotSelected(scope);
    		
    		if (!ignoreScope)
    			recoverScope(pipeline.getInput(), scope.getInput());
    	}	
    }
	
	void nodeSelected(NSSignature scope)
	{
		NSRecord input = scope.getInput();
		
		// computing input
		NSRecord in = null;
		// The server clones with deepClone, other callers with deepCloneForDeveloper. Either way,
		// computeOutput gets a different record from the one turned into the service input.
		if (isServer)
			in = computeInput((NSRecord)input.deepClone());			
		else
			in = computeInput(input.deepCloneForDeveloper());
		
		// computing output
		NSRecord out = computeOutput(input);
		
		// create new signature
		scope.setInput(in);
		scope.setOutput(out);
	}

	/**
	 *
	 * Compute the input of the real service.
	 * 
	 * @param in input strcuture.
	 * @return input strcuture for service.
	 *
	 */
	NSRecord computeInput(NSRecord in)
	{
		// computing input
		if (((FlowInvoke)node).getInputMap() != null)
		{
			FlowMap map = ((FlowInvoke)node).getInputMap();
			MapSignature inputMap = new MapSignature(map, namespace);
			// The input map runs with delete-left on, the output map below with it off.
			inputMap.setDeleteLeft(true);
			in = inputMap.computeInput(in);
		}
		
		return in;
	}

	/**
	 *
	 * Compute final output of the FlowInvoke node.
	 * 
	 * @param input input.
	 * @return final output.
	 *
	 */
	NSRecord computeOutput(NSRecord input)
	{
		// out is the caller's record itself, not a copy.
		NSRecord out = input;
		
		// computing input for retrieving output of real service
		if (((FlowInvoke)node).getInputMap() != null)
		{
			FlowMap map = ((FlowInvoke)node).getInputMap();
			MapSignature inputMap = new MapSignature(map, namespace);
			// The input map is applied as not selected, to get the pipeline the service runs
			// against. The empty record only fills the signature's output slot.
			NSSignature sig = new NSSignature(out, new NSRecord(namespace));
			inputMap.nodeNotSelected(sig);
			
			out = sig.getInput();
		}
		
		// computing output of real service
		NSSignature sig = getRealSignature((FlowInvoke)node, namespace);
		if (sig != null && sig.getOutput() != null)
			NSRecordUtil.merge(sig.getOutput(), out, false);
		
		// computing output
		if (((FlowInvoke)node).getOutputMap() != null)
		{
			FlowMap map = ((FlowInvoke)node).getOutputMap();
			MapSignature outputMap = new MapSignature(map, namespace);
			outputMap.setDeleteLeft(false);
			out = outputMap.computeOutput(out);
		}
		
		return out;
	}
	
	/**
	 *
	 *	Look up signature from the Service object for invocation node.
	 * 
	 *	@param invoke FlowInvoke node
	 *	@param ns namespace for  FlowInvoke node
	 *	@return pipeline signature of  FlowInvoke.
	 *
	 */
	public static NSSignature getRealSignature(FlowInvoke invoke, Namespace ns)
	{
		// Input and output are deep cloned before markNode, so the service's own signature records
		// are not altered. A missing service or record yields an empty record, never null.
		NSService nsService = invoke.getService(ns, invoke.getService());
        NSSignature sig = nsService != null ? nsService.getSignature() : null;
		
		NSRecord in = null;
		NSRecord out = null;
		
		if (sig != null)
		{
			in = sig.getInput();
			out = sig.getOutput();
			
			if (in != null)
			{
				in = (NSRecord)in.deepClone();
				markNode(in, false);
			}
			
			if (out != null)
			{
				out = (NSRecord)out.deepClone();
				markNode(out, false);
			}
		}
		
		// 1. in/out can't be null;
		if (in == null)
			in = new NSRecord(ns);
		if (out == null)
			out = new NSRecord(ns);
		
		// Bind variables of the input map are merged into the output, so the returned output holds
		// them along with the service's own fields.
		if (invoke.getInputMap() != null)
		{
			MapSignature mapSig = new MapSignature(invoke.getInputMap(), ns);
			NSRecord bindVars = mapSig.getBindVars();
			if (bindVars != null)			
				NSRecordUtil.merge(bindVars, out, false);
		}
		
		sig = new NSSignature(in, out);
		
		return sig;
	}
	
	/**
	 *
	 *	Look up signature of the Service node.
	 * 
	 *	@param invoke FlowInvoke node
	 *	@param ns namespace for  FlowInvoke node
	 *	@return pipeline signature of  FlowInvoke node.
	 *
	 */
	public static NSSignature getSignature(FlowInvoke invoke, Namespace ns)
	{
		// 1. Get the real service signature
		NSSignature sig = getRealSignature(invoke, ns);
		
		// 2.Extract field from input/output field for simulated results
		if (invoke.getInputMap() != null)
		{
			FlowMap map = invoke.getInputMap();
			// sig and its records are never null here, because getRealSignature always builds
			// both. Input gains each copy target and each set field; output gains only copy
			// sources.
			NSRecord in = sig.getInput();
			
			FlowElement[] nodes = map.getNodes();
			if (nodes != null)
			{
				for (int i=0; i<nodes.length; i++)
				{
					if (nodes[i] instanceof FlowMapCopy)
					{
						FlowMapCopy copy = (FlowMapCopy)nodes[i];
						MapWmPathInfo path = copy.getParsedTo();
						if (path != null)
							NSRecordWmPathProcessor.create(in, path.getPathItems());
					}
					else if (nodes[i] instanceof FlowMapSet)
					{
						FlowMapSet set = (FlowMapSet)nodes[i];
						addFieldsFromData(in, set);
					}
				}
			}
		}
		
		if (invoke.getOutputMap() != null)
		{
			FlowMap map = invoke.getOutputMap();
			NSRecord out = sig.getOutput();
			
			FlowElement[] nodes = map.getNodes();
			if (nodes != null)
			{
				for (int i=0; i<nodes.length; i++)
				{
					if (nodes[i] instanceof FlowMapCopy)
					{
						FlowMapCopy copy = (FlowMapCopy)nodes[i];
						MapWmPathInfo path = copy.getParsedFrom();
						if (path != null)
							NSRecordWmPathProcessor.create(out, path.getPathItems());
					}
				}
			}
		}
		
		return sig;
	}
	
	void nodeNotSelected(NSSignature scope)
	{
		// Delete steps of the output map are applied after computeOutput, so the fields they name
		// are dropped from what later steps see. The result becomes the scope's input, not its
		// output.
		NSRecord out = computeOutput(scope.getInput());
	
		// any delete map 
		FlowMap map = ((FlowInvoke)node).getOutputMap();
		if (map != null)
		{
			FlowMapDelete[] deletes = map.getDeleteMaps();
			if (deletes != null)
			{
				for (int i=0; i<deletes.length; i++)
				{
					MapWmPathInfo path = deletes[i].getParsedPath();
					if (path != null)
						NSRecordWmPathProcessor.delete(out, path.getPathItems());
				}
			}
		}
		
		scope.setInput(out);	
	}
}
