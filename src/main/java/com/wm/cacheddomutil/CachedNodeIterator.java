package com.wm.cacheddomutil;

import com.wm.cacheddom.CachedDocumentImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.resources.WMDocumentExceptionBundle;

public class CachedNodeIterator
{
  CachedDocumentImpl    doc;          // document cached node belongs to 
	CachedNodeImpl				top;          // top of traversal
	CachedNodeCriterion[] criteria;     // list of node test criteria or null for all
	/**
	 * Never set to anything but false; the self-assignment leaves the default.
	 */
	boolean								movingWindow; // do we re-use the same node object?
	CachedNodeImpl				result;       // node we're pointing at
	int                   lastPurgePosition;
	
	public CachedNodeIterator(CachedNodeImpl top, CachedNodeCriterion[] critNodes)
					throws WMDocumentException
	{
		if (top == null) 
			throw new WMDocumentException(
						WMDocumentExceptionBundle.class,
						WMDocumentExceptionBundle.NODE_REFERENCE_NULL,
						"");	
		this.top = top;
		this.criteria = critNodes;
		movingWindow = movingWindow;
		result = top;
	}

	public CachedNodeImpl getNextNode()
					throws WMDocumentException
	{
		if (result == null) return null;
	  CachedNodeImpl node;
	  CachedNodeImpl lastNode = result;
	  go_deeper:
			for (;;)
			{
				// On later calls, result was already visited, so its children are skipped, except
				// for top, whose children start the walk.
				if (lastNode.isSameNode(result) && !lastNode.isSameNode(top))
					node = null;
				else
					node = (CachedNodeImpl)lastNode.getFirstChild();
				
				// no child or already done with children
				if (node == null)
				{
					// a childless top ends the walk at once
					if (lastNode.isSameNode(top))
					{
						result = null;
						return null;
					}
					// try sibling
					node = (CachedNodeImpl)lastNode.getNextSibling();
		  	  if (node == null)
		  	  {
		  	  	// up up up in the world till you hit siblingless top. then we are through
		  	  	node = lastNode;
		  	  	do
		  	  	{
		  	  		node = (CachedNodeImpl)node.getParentNode();
		  	  		// Reaching top, or a parent of null, ends the walk; the result becomes null,
		  	  		// so later calls return null at once.
		  	  		if (node == null || node.isSameNode(top))
		  	  		{
		  	  			result = null;
		  	  			return null; // all done, no more elements
		  	  		}
		  	  	} while (node.getNextSibling() == null);
		  	  	// we have a sibling up there somewhere, so get it
		  	  	node = (CachedNodeImpl)node.getNextSibling();
		  	  }
				}
				// test for matches
				lastNode = node;
	  	  if (criteria == null) break go_deeper;
	  		
	  		// the node matches if any one criterion is satisfied
		  	for (int i = criteria.length; --i >= 0; )
		  	{
		  		if (criteria[i].isSatisfiedBy(node))
		  			break go_deeper; // it's a match
		  	}
	  		// no criterion matched, keep walking
			}
  	return result = node;
	}
}
