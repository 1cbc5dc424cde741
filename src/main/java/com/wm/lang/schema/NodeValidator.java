package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNodeBase;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;
import java.util.Vector;

/**
 * NodeValidator is an object used to validate documents that contain generic
 * schema information. A NodeValidator object is constructed from a Document which
 * may or may not contain schema information in some generic form. Element declarations
 * are looked up in the nominated schemas (those without a target namespace) or in the
 * schemas the registry resolves for a namespace URI.
 */
public class NodeValidator extends Validator
{
	/**
	 * Only schemas with no target namespace are kept; null when none qualify, and _nominated then
	 * stays false.
	 */
	NSSchema[] _schemas;
	boolean _nominated;
	ElementNodeBase _node;
	String _schemaDomain;
	
	/**
	 * Read once when the class loads; any value other than "true" (ignoring case) turns off the
	 * duplicate-root check for every validator.
	 */
	private static boolean validateMultiRoot = Boolean.valueOf(System.getProperty("watt.core.validation.multipleRoot","true")).booleanValue();

	NodeValidator(ElementNodeBase node,NSSchema[] schemas,Locale aLocale,String schemaDomain)
	{
		if(schemas != null)
		{
			Vector nominations = new Vector();
		
			for (int i=0; i<schemas.length; i++)
			{
				// Schemas that declare a target namespace are dropped here; their elements are
				// found only through SchemaRegistry.resolve by namespace URI.
				if (schemas[i].getTargetNamespace() == null)
					nominations.addElement(schemas[i]);
			}

			int count = nominations.size();
			if (count > 0)
			{
				_schemas = new NSSchema[count];
				nominations.copyInto(_schemas);
			}
		}

		// Feeds bit 2 of the lookup index in retrieveElementDecl(QName) and decides whether an
		// undeclared unqualified child is reported as NV-003.
		_nominated = _schemas != null && _schemas.length > 0;
		_node = node;
		_schemaDomain = schemaDomain;
		// The workspace does not keep the node; only its locale is taken from this validator.
		_workspace = new NodeWorkspace(node,getLocale());
	}

	public NodeValidator(ElementNodeBase node,NSSchema[] schemas,String schemaDomain)
	{
		// The empty locale is passed on, but the workspace is built with getLocale(), not this
		// argument.
		this(node,schemas,new Locale("",""),schemaDomain);
	}

	public NodeValidator(ElementNodeBase node)
	{
		this(node,(NSSchema[]) null,new Locale("",""),null);
	}
	
	public NodeValidator(ElementNodeBase node,String schemaDomain)
	{
		this(node,(NSSchema[]) null,new Locale("",""),schemaDomain);
	}

	/**
	* The method that validates and defines the transaction semantics and behavior
	* of the Validator. First, the node being validated is checked for a root element.
	* Further root elements are reported only for XML documents and only while the
	* watt.core.validation.multipleRoot system property is not set to false.
	*
	* @return IData built by createResult from the validity flag and the error(s)
	*			found in the document.
	*
	* @throws WMDocumentException if the underlying validation process blows up
	*
	* @see com.wm.lang.schema.Validator
	*/
	public IData validate() throws WMDocumentException
	{
		ElementNodeBase node = null;

		// retrieve the root element (NV-002, NV-022)
		//
		if (_node.getNodeType() == 9)
		{
			try
			{
				node = (ElementNodeBase) ((Document) _node).getFirstElement();

				// Only element siblings (type 1) after the first element count as extra roots;
				// each one adds its own NV-022 error.
				if (_node.isXML() && validateMultiRoot && node != null)
				{
					Node nextNode = node.getNextSiblingWm();
					while (nextNode != null)
					{
						int type = nextNode.getNodeType();
						if (type == 1)
						{
							_workspace.addError("", "", "NV-022", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_DUPLICATE_ROOT_ELEMENT, null, nextNode.getLocalName().toString()));
						}
						nextNode = nextNode.getNextSiblingWm();
					}
				}
			}
			catch(WMDocumentException ex)
			{
				_workspace.addError("", "", "NV-001", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale())));
			}

			// Also reached when getFirstElement throws, so a parser failure reports both NV-001
			// and NV-002.
			if (node == null)
				_workspace.addError("", "", "NV-002", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ROOT_EII, null));
		}
		else
		node = _node;

		// find the element declaration, the recursive descent can only begin at
		// a legal place (NV-003)
		//
		if (node != null)
		{
			QName name = QName.create(node.getNamespaceUri(),node.getLocalNameWm());
			WmElement elementDecl = retrieveElementDecl(name);
			if (elementDecl == null)
				_workspace.addError("",name.getNCName(),"NV-003",new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL,null));
			// Runs even when no declaration was found, so children can still be checked against
			// their own global declarations.
			validate(node,elementDecl,"",false);
		}

		// The verbose text is read through a NodeWorkspace cast, so _workspace must always be a
		// NodeWorkspace here.
		return createResult(_workspace.valid,
							_workspace.getErrors(),
							_workspace.maximumErrors,
							_workspace.verbose ? ((NodeWorkspace) _workspace).sb.toString() : null);
	}

	private void validate(ElementNodeBase node,WmElement elementDecl,String baseLocationPath,boolean isLax) throws WMDocumentException
	{
		// Once the workspace is marked completed, for example after the error limit, no further
		// nodes are visited.
		if (_workspace.completed)
			return;

		QName name = null;
		ComplexType complexType = null;
		int model = -1;
		WmElement currentElementDecl = null;
		Vector packets = null;
		Vector textNodeBaseNodes = null;

		// wrinkle: if the nominated element declaration has a reference to a specific schema
		// type, then its complex content type (if it has one) takes precedence over
		// the child element declarations.
		//
		if (elementDecl != null)
		{
			// An xsi:type on the node can replace the declared complex type, or turn it to null
			// when it does not resolve.
			complexType = retrieveComplexType(elementDecl,node);
			if(complexType != null)
				model = complexType.getContentModelType();
		}

		// if the complex type has content model 6, do not create QNamePacket's for each
		// child content node
		// 
		if (complexType == null || model != 6)
		{		
			try
			{
				Node unknown = node.getFirstChildWm();
				if(unknown != null)
				{
					while (unknown != null && (!_workspace.completed))
					{
						int nodeType = unknown.getNodeType();
	
						if (nodeType == 1)
						{
							// The cast to ElementNode, not ElementNodeBase, is needed because
							// QNamePacket stores an ElementNode.
							ElementNodeBase elementNode = (ElementNode) unknown;
							name = QName.create(elementNode.getNamespaceUri(), elementNode.getLocalNameWm());
		
							if(packets == null)
								packets = new Vector();
							QNamePacket packet = QNamePacket.createPacket(name,(ElementNode) elementNode);	// packet also used by WmAny
							packet._validator = this;
							packets.addElement(packet);

							if(_workspace.verbose)
								System.out.println("== Current EII is "+name);
		
							// With a known complex type, lookup goes through its local element
							// declarations and substitution groups; a child of an undeclared
							// element is looked up globally. When the parent has a declaration but
							// no complex type, the child keeps the previous child's declaration,
							// or null for the first child.
							if (complexType != null)
								currentElementDecl = retrieveElementDecl(packet,complexType);
							else if (elementDecl == null)
								currentElementDecl = retrieveElementDecl(name);
							
							packet.setElementDeclaration(currentElementDecl);
						}
						else
						if (nodeType == 3 || nodeType == 4)
						{
							if(textNodeBaseNodes == null)
								textNodeBaseNodes = new Vector(2);
							textNodeBaseNodes.addElement(unknown);
						}
		
						unknown = unknown.getNextSiblingWm();
					}
				}
			}
			catch(WMDocumentException ex)
			{
				_workspace.addError(baseLocationPath,node.getLocalNameWm().toString(),"NV-001",new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ANGRY_PARSER,null,ex.getLocalizedMessage(getLocale())));
				
				// Both branches rethrow, so one parse failure ends the whole descent after one
				// NV-001 error.
				if(_workspace.verbose)
					throw new WMDocumentException(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ANGRY_PARSER,null,ex.getLocalizedMessage());
				else		
					throw new WMDocumentException(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ANGRY_PARSER,null,ex.getLocalizedMessage(getLocale()));
			}
			catch(Exception ex)
			{
				_workspace.addError(baseLocationPath,node.getLocalNameWm().toString(),"NV-001",new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ANGRY_PARSER,null,ex.getLocalizedMessage()));
				
				if(_workspace.verbose)
					throw new WMDocumentException(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ANGRY_PARSER,null,ex.getLocalizedMessage());
				else		
					throw new WMDocumentException(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ANGRY_PARSER,null,ex.getLocalizedMessage());
			}
		}

		// temporarily put the child names and text nodes of the node into the workspace
		// and validate the node against its element declaration.
		// 
		if (elementDecl != null && (!_workspace.completed))
		{
			NodeWorkspace workspace = (NodeWorkspace) _workspace;
			QName[] qNames = null;
			int size = 0;

			if (packets != null)
			{
				size = packets.size();
				// One extra slot holds the QName.END marker; with no element children the array is
				// just {END}.
				qNames = new QName[size+1];
				// Packets extend QName, so they can be copied straight into the child-name array,
				// and the declaration sees the packets themselves.
				packets.copyInto(qNames);
			}
			else
				qNames = new QName[1];

			qNames[size] = QName.END;	// terminate the child name list

			workspace.childNames = qNames;
			
			TextNodeBase[] tNodeBaseNodes = null;
			if (textNodeBaseNodes != null)
			{
				tNodeBaseNodes = new TextNodeBase[textNodeBaseNodes.size()];
				textNodeBaseNodes.copyInto(tNodeBaseNodes);
			}	
			
			workspace.tNodeBaseNodes = tNodeBaseNodes;
			workspace.setCurrentNode(node);

			// do the magic
			//
			try
			{
				// Exceptions from the declaration are swallowed and only printed in verbose mode,
				// so validation goes on with the next node.
				elementDecl.validate(node,workspace,baseLocationPath);
			}
			catch(Exception ex)
			{
				if(workspace.verbose)
					ex.printStackTrace();
			}
			
			// These fields are per-node state; clearing them before recursing keeps a child from
			// seeing its parent's child list.
			workspace.childNames = null;
			workspace.attrNames = null;	// clean up the workspace
			workspace.tNodeBaseNodes = null;
			workspace.ignoreNilValue = false;
		}

		// at this level of recursion, the node has been validated. recurse down the qname packet
		// vector
		//
		if (packets != null)
		{	
			int size = packets.size();
			for (int i=0; i<size; i++)
			{
				QNamePacket packet = (QNamePacket)packets.elementAt(i);

				name = packet.getQName();
				ElementNodeBase elementNode = packet.getElementNode();
				currentElementDecl = packet.getElementDeclaration();

				boolean localLax = false;
				
				// Set during elementDecl.validate when a wildcard matched the child;
				// processContents 1 is skip, 2 is lax, anything else is treated as strict.
				if (packet.isMatchedByAny())
				{
					int processContents = packet.getProcessContents();
					if(processContents == 1)	// skip
					{
						continue;
					}	
					
					// Under a wildcard, a global declaration is tried before deciding between lax
					// and strict.
					if (currentElementDecl == null)
						currentElementDecl = retrieveElementDecl(name);

					if (processContents == 2)	// lax
					{
						if (currentElementDecl == null)
							localLax = true;
					}
					else	// assume STRICT
					{
						if (currentElementDecl == null)
						{
							_workspace.addError(baseLocationPath + "/" + node.getLocalNameWm().toString(),name.getNCName(),"NV-003",new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL,null));
							continue;
						}
					}
				}
				else
				{
					// a missing element declaration is an error when not lax and either schemas
					// were nominated or the element has a namespace
					//
					if (!isLax && (currentElementDecl == null) && (_nominated || (name.getNamespace() != null)))
					{
						_workspace.addError(baseLocationPath + "/" + node.getLocalNameWm().toString(),name.getNCName(),"NV-003",new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL,null));
					}
	
					// Laxness is passed down only while declarations keep missing; a child that
					// has one is checked strictly again.
					if (isLax && currentElementDecl == null)
						localLax = true;
				}	

				validate(elementNode,currentElementDecl,baseLocationPath + "/" + node.getLocalNameWm().toString(),localLax);
			}
		}	
	}

	/**
	* Search the registry for an element declaration with the specified QName. Names
	* without a namespace are looked up in the nominated schemas; names with a namespace
	* are looked up in the schemas the registry resolves for that namespace.
	*/
	public WmElement retrieveElementDecl(QName name)
	{
		String URI = name.getNamespace();
		int action = 0;
		NSName[] resolvedNames = null;

		// bit 4: the name has a namespace
		//
		action += (URI != null) ? 4 : 0;

		// bit 2: schemas were nominated
		action += _nominated ? 2 : 0;
		if (URI != null)
		{
			// see whether the namespace URI resolves to registered schemas
			//
			resolvedNames = SchemaRegistry.resolve(URI,_schemaDomain);
			// bit 1: the namespace resolved
			//
			action += ((resolvedNames != null) && (resolvedNames.length > 0)) ? 1 : 0;
		}

		switch(_retrieveFrom[action])
		{
		case FROM_RESOLVED_SCHEMA:

			// resolvedNames is non-empty here, because only indexes 5 and 7 reach this case and
			// both need bit 1.
			for (int i=0; i < resolvedNames.length; i++)
			{
				NSNode node = _ns.getNode(resolvedNames[i]);
				// Resolved names that are not schema nodes, or are missing from the namespace, are
				// skipped.
				if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
				{
					Schema schema = (Schema) node;
					if (schema.containsElement(name.getNCName()))
						return schema.getElement(name.getNCName());
				}
			}
			break;

		case FROM_NOMINATED_SCHEMA:

			// Only indexes 2 and 3 reach this case, so _schemas is non-null; a namespaced name
			// never takes it.
			for (int i=0; i<_schemas.length; i++)
			{
				if (_schemas[i].containsElement(name.getNCName()))
					return _schemas[i].getElement(name.getNCName());
			}
			break;

		default:	// DO_NOTHING

			break;
		}

		return null;
	}

	private static final int DO_NOTHING = 1;
	private static final int FROM_NOMINATED_SCHEMA = 2;
	private static final int FROM_RESOLVED_SCHEMA = 3;

	/**
	 * Indexed by the action value from retrieveElementDecl(QName); the order of entries must
	 * follow that bit layout.
	 */
	private static final int[] _retrieveFrom = new int[]
	{
		DO_NOTHING,
		DO_NOTHING,
		FROM_NOMINATED_SCHEMA,	// no namespace, nominated schemas
		FROM_NOMINATED_SCHEMA,
		DO_NOTHING,				// namespace that does not resolve
		FROM_RESOLVED_SCHEMA,
		DO_NOTHING,
		FROM_RESOLVED_SCHEMA
	};
	
	/**
	* Search for an element declaration with the QName of the packet. If the element
	* can substitute for an element declared by the complex type, the packet's QName is
	* replaced by the substituted name.
	*/
	private WmElement retrieveElementDecl(QNamePacket packet,ComplexType complexType)
	{
		QName name = packet.getQName();
		WmElement elementDecl = complexType.getElement(name);
		if (elementDecl != null)
			return elementDecl;

		// Not a local child of the type: look the name up globally and see whether it can stand in
		// for a local one.
		elementDecl = retrieveElementDecl(name);
		if (elementDecl == null)
			return null;

		HashSet substitutableFor = elementDecl.getSubstitutableFor();
		if(substitutableFor == null)
			return null;

		WmElement equivElementDecl = null;
		QName equivClass = null;

		Iterator it = substitutableFor.iterator();
		while(it.hasNext())
		{
			// The first substitution head the complex type declares wins; the order follows the
			// set's iterator.
			equivClass = (QName) it.next();

			equivElementDecl = complexType.getElement(equivClass);
			if(equivElementDecl != null)
				break;
		}

		if(equivElementDecl == null)
			return null;

		// update the qname packet
		packet.setQName(equivClass);

		return elementDecl;
	}

	ComplexType retrieveComplexType(WmElement elementDecl,ElementNodeBase node)
	{
		String typeRef = Util.retrieveXSIType(node);
		TypeDef type = (TypeDef) elementDecl.getType();
		// Type kind 2 marks a complex type; simple types give null.
		ComplexType complexType = type != null && type.getType() == 2 ? (ComplexType) type : null;
		if (typeRef == null)
			return complexType;

		// if we have a reference to a specific type, then the current complex type
		// must be a proxy
		//
		if (type == null || ! type.isProxy())
			return null;

		// try to see if the referenced type exists, an exception is thrown if the type
		// reference is malformed
		//
		QName typeName = null;
		try
		{
			typeName = QName.computeQName(typeRef,node);
		}
		catch(Exception ex)
		{
			return null;
		}

		// if the nominated type is valid and it resolves, do the validation against it.
		//
		ComplexType nominatedType = (ComplexType) WmComplexType.create(typeName);
		// The owner is set before targetExists so the reference resolves in the declaring schema's
		// context.
		nominatedType.setOwner(elementDecl.getOwner());

		// this forces the proxy to try to resolve
		//
		if(! (((WmComplexTypeRef) nominatedType).targetExists()))
			return null;
		return nominatedType;
	}
	
	public	void setAcceptNil(boolean acceptNil) {}
	/**
	 * Nil is always accepted; the setter ignores its argument.
	 */
	public	boolean getAcceptNil() {return true;}
}
