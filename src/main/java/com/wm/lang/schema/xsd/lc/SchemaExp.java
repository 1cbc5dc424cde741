/*
 * Handles the schema root element. symbolize, redefine and rename each walk the direct children in
 * document order and pass every child of node type 1 to the matching method of XSDCompiler.SLAVE.
 * The caller's id is reused when present; otherwise each child gets its own identifier. translate
 * first resolves the defaultAttributes attribute to an attribute group from workspace.attrGroups
 * and stores it in the workspace, then hands the node to the inherited translate.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class SchemaExp extends Expression
{
    /**
     * @see Expression#symbolize(ElementNode, XSDWorkspace, String)
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException {
        Node child = node.getFirstChildWm();
        while (child != null) {
            // Only children of node type 1 are dispatched, cast to ElementNode; all other children
            // are skipped.
            if (child.getNodeType() == 1) {
                // A non-null id is shared by all children; with a null id each child gets an
                // identifier created from its own node.
                XSDCompiler.SLAVE.symbolize((ElementNode) child, workspace, (id != null) ? id : XSDCompiler.SLAVE.createIdentifier((ElementNode) child));
            }
            child = child.getNextSiblingWm();
        }
    }

    /**
     * @see Expression#redefine(ElementNode, XSDWorkspace, String)
     */
    public void redefine(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException {
        Node child = node.getFirstChildWm();
        while (child != null) {
            if (child.getNodeType() == 1) {
                XSDCompiler.SLAVE.redefine((ElementNode) child, workspace, (id != null) ? id : XSDCompiler.SLAVE.createIdentifier((ElementNode) child));
            }
            child = child.getNextSiblingWm();
        }
    }

	/**
	 * @see Expression#rename(ElementNode, XSDWorkspace, String)
	 */
	public void rename(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException {
		Node child = node.getFirstChildWm();
		while (child != null) {
		    if (child.getNodeType() == 1) {
		        XSDCompiler.SLAVE.rename((ElementNode) child, workspace, (id != null) ? id : XSDCompiler.SLAVE.createIdentifier((ElementNode) child));
		    }
			child = child.getNextSiblingWm();
		}
	}	
    /**
     * @see Expression#translate(ElementNode, XSDWorkspace, Space, String)
     */
    public void translate( ElementNode node, XSDWorkspace workspace, Space space, String id ) throws WMDocumentException
    {
        QName    defaultAttr;
        String   attributeName;
        
        attributeName = node.getAttributeValue( null, DEFAULT_ATTRIBUTES );
        // When computeQName yields null, no default attribute group is set.
        defaultAttr   = computeQName( attributeName , node, workspace, id );
        if( defaultAttr != null )
        {
            // Register the schema's default attribute group
            AttributeGroup attr = (AttributeGroup)workspace.attrGroups.get( defaultAttr );
            // The group is looked up by the computed name and may be absent from attrGroups; it is
            // stored before super.translate runs, so it is already in place during that call.
            workspace.setDefaultAttributesDef( attr );
        }
        
        super.translate( node, workspace, space, id );
    }
    
}
