package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 *	Generated Signature of a FlowBranch node.
 */
public class BranchSignature extends Signature
{
	/**
	 *	Constructor 
	 */
	public BranchSignature(FlowBranch node, Namespace name)
	{
		super(node, name);
	}
		
	public void addSignature(NSSignature pipeline, FlowElement node)
	{
		addSignature(pipeline, node, false);
	}
	
    /**
     *
     *  This method will generate the signature for FlowBranch element.
     *  If the case is that the element argument is an immediate
	 *	node of the FlowBranch, this method will NOT add this branch's 
	 *	scoped variable into pipeline.
	 *	<pre>
	 *
	 *	for example: 
	 *	1. ...
	 *	   BranchSignature sig = new BranchSignature(branch1, ns);
	 *	2. ...
	 *		NSSignature sigA = new NSSignature();
	 *		sig.addSignature(sigA, Child of Branch1); 
	 *	</pre>
	 *	
	 *	@param pipeline pipeline to add input/output.
	 *  @param selected  The element should be your current element.
	 *  @param ignoreScope true, argument 'pipeline' does not have this branch's 
	 *		             original scoped variable.
    **/ 
	public void addSignature(NSSignature pipeline, FlowElement selected, boolean ignoreScope)
	{
		if (pipeline == null)
			return;
			
		// Selecting the branch itself only marks the walk done and adds nothing, so the pipeline
		// stays as it was before the branch.
		if (node == selected)
		{
			done = true;
			return;
		}
		
		// A disabled branch contributes nothing and leaves done unchanged.
		if (!node.isEnabled())
			return;
			
		// The search goes one level into nested branches only. It finds a direct child or a child
		// of a direct child branch; anything deeper falls through to the generic signature path.
		FlowElement[] nodes = ((FlowBranch)node).getNodes();
		if (nodes == null || nodes.length == 0)
			return;
			
		boolean find = false;
		for (int i = 0; i < nodes.length; i++)
		{
	        if (nodes[i] == selected)
	        {
		        find = true;
				break;
	        }
	        
	        if (nodes[i] instanceof FlowBranch)
	        {
		        FlowElement[] nods = ((FlowBranch)nodes[i]).getNodes();
		        for (int k = 0; nods != null && k < nods.length; k++)
		        {
			        if (nods[k] == selected)
			        {
				        find = true;
				        break;
			        }
		        }    
	        }
	        
	        if (find)
	        	break;
		}
		
		if (find)
		{
			// this case, this branch should clean its scoped variable.
			NSSignature scope = createScope(pipeline);
			
			// Only on success does the collected scope replace the pipeline input and output.
			// Otherwise recoverScope folds the scope back into the pipeline.
			done = SignatureState.collectSignature(scope, selected, selected, namespace);
        	if (!done)
				recoverScope(pipeline.getInput(), scope.getInput());
			else
			{
				// set new input
				pipeline.setInput(scope.getInput());
				// set new ouput
				pipeline.setOutput(scope.getOutput());
			}
		}
		else
			super.addSignature(pipeline, selected, ignoreScope);
	}

}
