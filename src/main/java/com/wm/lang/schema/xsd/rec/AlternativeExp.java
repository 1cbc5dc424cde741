/*
 * Handles an xs:alternative element by recording an exclusion in the workspace and warning that
 * the feature is unimplemented; the element's content is not translated.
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
* The AlternativeExp class provides support for processing
* {@link http://www.w3.org/TR/xmlschema11-1 <code>xs:alternative</code>} declarations.
*/
public class AlternativeExp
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
		// The exclusion is recorded under the element's local name, "alternative".
		ws.addExclusion("alternative");
		// Raised as a warning, not an error, under code XSDC-082, with the element name as the
		// message argument.
		ws.addWarning(baseIdentifier, getSource(node), "XSDC-082", new LocalizedMessage(XSDCompilerMessageBundle.class, 
			XSDCompilerMessageBundle.MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "", "alternative"));
		}
	}
