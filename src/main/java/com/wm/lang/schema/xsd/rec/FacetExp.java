package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
* The FacetExp class provides support for processing
* {@link http://www.w3.org/TR/xmlschema-1 <code>xs:facet</code>} declarations and for
* {@link http://www.w3.org/TR/xmlschema11-1/#composition-4-1-2 overlaying modification to
* facet declarations during composition}.
*/
public class FacetExp
	extends Expression
	{
	/**
	* Makes the facet entry while an attribute group or model group is being created.
	*/
	public void prepare
	(
	final ElementNode node,
	final XSDWorkspace ws,
	final Space space,
	final String baseIdentifier
	)
	throws WMDocumentException
		{
		// Facets are collected during prepare only while a group is being built; otherwise they
		// wait for translate.
		if(ws.isCreatingAttributeGroup() || ws.isCreatingModelGroup())
			translate(node, ws, space, baseIdentifier);
		
		}	
	
	/**
	* Makes facet entry to workspace for current simple type definition
	*/
	public void translate
	(
	final ElementNode node,
	final XSDWorkspace ws,
	final Space space,
	final String baseIdentifier
	)
	throws WMDocumentException
		{
		spitOut(node, ws);
		String name = node.getLocalNameWm().toString();
		String value = node.getAttributeValue(null, VALUE);
		String strFixed = node.getAttributeValue(null, FIXED);
		String test = node.getAttributeValue(null, TEST);
		// Schema 11. changes
		// <xs:facet xml:id = ID {any attributes with non-schema namespace . . .}>
			// Content: (annotation?)
		//</xs:facet>
		// Mix in test and reverse value to maintain existing code but progress
		if(test != null)
			value = test;
		// end of Schema 11. changes
		String xpathDefaultNS = node.getAttributeValue(null, XPATH_DEFAULT_NS);

		boolean fixed = false;
		// Any value other than "true", ignoring case, parses as false, and a missing attribute
		// stays false.
		if(strFixed != null)
			fixed = new Boolean(strFixed).booleanValue();
                String[] vArray = { value };
		Constraint ct = Constraint.create(name, vArray, fixed,test, xpathDefaultNS);
		// Keyed by facet name, so a second facet of the same kind replaces the first.
		ws.facets.put(name, ct);
		}
	}
