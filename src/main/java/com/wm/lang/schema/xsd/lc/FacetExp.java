/*
 * Records a facet, keyed by the facet element's local name, in workspace.facets; the value comes
 * from its value attribute, or from test plus an optional xpath when test is present. Facets are
 * recorded on translate, or already on prepare inside attribute groups and model groups.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class FacetExp extends Expression
{
   public FacetExp()
   {
       super();
   }
   
    public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String id) throws WMDocumentException
    {
        if (workspace.isCreatingAttributeGroup() || workspace.isCreatingModelGroup())
            this.translate(node, workspace, space, id);
    }
   
    public void translate(ElementNode node, XSDWorkspace workspace, Space space, String id) throws WMDocumentException
    {        
    	spitOut(node, workspace);
        String facet = node.getLocalNameWm().toString();
        String value = node.getAttributeValue(null, VALUE);
        String test = node.getAttributeValue(null, TEST);
        String xpath = node.getAttributeValue(null, XPATH_DEFAULT_NS);
        // A test attribute overrides value; with test "$x > 0" and xpath "ns" the stored value is
        // "$x > 0 {ns}".
        if( test != null )
        {
           value = test;
           if( xpath != null )
              value = value + " {" + xpath + "}";
        }
        // A second facet with the same local name replaces the earlier one.
        workspace.facets.put(facet, value);
    }

}
