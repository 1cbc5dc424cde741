package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.ModelGroup;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Vector;

/**
* The ModelGroupRefExp class provides support for processing
* {@link http://www.w3.org/TR/xmlschema-1 <code>xs:group</code>} declarations.
*/
public class ModelGroupRefExp
	extends Expression
	{
	/**
	* Creates instance of ModelGroupRefExp.
	*/
	public ModelGroupRefExp()
		{
		setBaseIdentifier("group");
		}
		
	/**
	* Updates model group expanded model to reflect occurence constraints, when any are encountered.
	*/
	public void prepare
	(
	final ElementNode node,
	final XSDWorkspace ws,
	final Space space,
	final String bid
	)
	throws WMDocumentException
		{
		if(ws.isCreatingModelGroup())
			{
			QName name = computeQName(node.getAttributeValue(null, REF), node, ws, bid);
			
			// Inside a redefine, a reference may point to the renamed copy of the group, so the
			// name is remapped before lookup.
			if(ws.isProcessingRedefine())
				{
				String localName = name.getNCName();
				String newName = ws.calcGroupRename(localName);
				if(newName != null)
					{
					name = QName.create(name.getNamespace(), newName);
					}
				}

			ModelGroup mg = (ModelGroup)ws.modelGroups.get(name);
			if(mg != null)
				{
				ElementNode n = mg.getDefinition();
				// The group's definition is pushed as the current node around prepare so that
				// nested lookups resolve against it; push and pop must stay paired.
				ws.pushCurrent(n);
					super.prepare(n, ws, space, bid);
					// Need to pass the occurrance constraint in the ref to the element of the group.
					// if there are minOccurs or maxOccurs values in the ref we apply them
					Vector temp = space.models;
					if(temp != null && temp.size() > 0)
						{
						// The ref's minOccurs and maxOccurs are applied to the most recently added
						// model, which is taken to be the group's own model.
						Model m = (Model)temp.lastElement();
						applyOccurrence(m, node, ws, bid);
						}
				ws.popCurrent();
				}
			else
				{
				ws.addError(bid, getSource(node), "XSDC-003", new LocalizedMessage(XSDCompilerMessageBundle.class, 
					XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
				}
			}
		}
		
	/**
	* Generates a model group reference for the current group.
	*/
	public void translate
	(
	final ElementNode node,
	final XSDWorkspace ws,
	final Space space,
	final String bid
	)
	throws WMDocumentException
	    {
		if(ws.isCreatingComplexType())
			{
			spitOut(node, ws);
			QName name = computeQName(node.getAttributeValue(null, REF), node, ws, bid);
			if(ws.isProcessingRedefine())
				{
				String localName = name.getNCName();
				String newName = ws.calcGroupRename(localName);
				if(newName != null)
					{
					name = QName.create(name.getNamespace(), newName);
					}
				}

			ModelGroup mg = (ModelGroup)ws.modelGroups.get(name);
		 // Always have to process the group themselves.
			if (mg != null && !mg.isPrepared())
			{
				// A group that is not yet prepared is prepared on demand, and the state is reset
				// afterwards so that complex-type creation can continue.
				ws.setState(State.CREATING_MODELGROUP);
				prepare(node, ws, space, bid);
				ws.reset();
			}
			if(mg != null)
				{
				Enumeration elems = mg.elements(); 
				while(elems.hasMoreElements())
					{
					space.elements.addElement(elems.nextElement());
					}

				    // The group's models are wrapped in a new complex model that carries the ref's
				    // occurrence constraints, so the shared group itself is left unchanged.
				    ComplexModel m = (ComplexModel)Model.create(2);
					applyOccurrence(m, node, ws, bid);
					Enumeration models = mg.models();
					while(models.hasMoreElements())
					{
						m.addModel((Model)models.nextElement());
					}
				space.models.addElement(m);
				}
			else
				{
				ws.addError(bid, getSource(node), "XSDC-003", new LocalizedMessage(XSDCompilerMessageBundle.class, 
					XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
				}
			}
	    else if(ws.isCreatingModelGroup())
	    	{
	        // Inside a group definition, a nested ref is expanded in place through prepare.
	        prepare(node, ws, space, bid);
			}
		}
	
	/**
	* Composes the relative identifier from the ref of this expression.
	*/
	protected String composeRelativeIdentifier
	(
	final ElementNode node
	)
		{
		return composeRelativeIdentifierUsingRef(node);
		}	
		
	}
