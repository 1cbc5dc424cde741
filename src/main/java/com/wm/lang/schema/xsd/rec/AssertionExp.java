/*
 * Handles an xs:assertion element the same way as the assert handler: it records an exclusion and
 * warns that the feature is unimplemented, translating nothing.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;

/**
* The AssertionExp class provides support for processing
* {@link http://www.w3.org/TR/xmlschema11-1 <code>xs:assertion</code>} declarations.
*/
public class AssertionExp
	extends Expression
	{
	/**
	* Raises an exclusion.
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
		// Uses the name "assert" rather than "assertion", so the workspace sees the same exclusion
		// name as AssertExp records.
		ws.addExclusion("assert");
		// The warning text also names "assert", under code XSDC-082.
		ws.addWarning(baseIdentifier, getSource(node), "XSDC-082", new LocalizedMessage(XSDCompilerMessageBundle.class, 
			XSDCompilerMessageBundle.MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "", "assert"));
		}	
	}
