package com.wm.lang.schema.xsd.lc;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
* The TypeExp class provides base-class functionality to support processing type definitions, including
* {@link com.wm.lang.schema.xsd.lc.ComplexTypeExp complexType} and 
* {@link com.wm.lang.schema.xsd.lc.SimpleTypeExp simpleType}.
*/
public abstract class TypeExp 
	extends Expression
	{
	/**
	* Registers the type definition in the workspace.
	*/
	public void symbolize
	(
			ElementNode node,
			XSDWorkspace ws,
			String bid
	)
	throws WMDocumentException
		{
		// The type is keyed by the current target namespace plus the name attribute, so two
		// definitions with the same local name in one target namespace collide here.
		QName qn = QName.create(ws.getCurrentTargetNamespace(), node.getAttributeValue(null, TypeExp.NAME));
			if(qn.toString().contains("token") && XSDCompiler._diagnostics)
				System.out.println(">> putting token");
		Type define = Type.create(qn, node);
		customize(define);
		// XSDC-002: if the type already exists in the registry, the new definition replaces the old one,
		// so report a duplicate definition
		Object dup = ws.types.put(qn, define);
		if(dup != null)
			ws.addError(bid, getSource(node), "XSDC-002", new LocalizedMessage(XSDCompilerMessageBundle.class, 
				XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, ""));
		}
	
	/**
	 * Runs before the type is registered, so subclasses can adjust it before it becomes visible to
	 * lookups.
	 */
	abstract void customize (final Type t);	
	
	abstract void setBaseType(final Type t, final QName base);
			
	/**
	* Composes the relative identifier from the name of this expression.
	*/
	protected String composeRelativeIdentifier
	(
	final ElementNode node
	)
		{
		return composeRelativeIdentifierUsingName(node);
		}		
	
	SimpleType generate
	(
	ElementNode n,
	XSDWorkspace ws,
	Space sp,
	String bid,
	boolean final_
	)
    throws WMDocumentException
		{
		SimpleType finalized = null;
		
		String nameOfDerivation = n.getAttributeValue(null, DERIVED_BY);
		String name = n.getAttributeValue(null, NAME);
		SimpleType base = null;
		QName baseQName = null;
		// Only the literal value "list" selects list derivation; a missing or different derivedBy
		// value falls through to the other branches.
		boolean isList = nameOfDerivation != null && nameOfDerivation.equals("list");
		String b = n.getAttributeValue(null, BASE);
		if(b != null)
			{
			baseQName = computeQName(b, n, ws, bid);
			if(isList) {
				base = new WmList(baseQName);
				
			}
			else if(b.equals("urSimpleType"))	{
				try {
					// For urSimpleType the built-in datatype is looked up by this type's own name,
					// not by the base attribute.
					base = Datatype.create(name);
					if(base != null)
					{
						QName[] tH = BuiltIns.current().getTypeHeirarchy(QName.create(ws.getCurrentTargetNamespace(), name));
						if(tH != null)
						{
							for(int i = 0; i < tH.length; i++)
								sp.typeHeirarchy.add(tH[i]);
						}
					}
				}
				catch(Exception urst) {
					ws.addError(bid, getSource(n), "XSDC-007", new LocalizedMessage(XSDCompilerMessageBundle.class, 
						XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE, "", name));
				}
			}
			else
				{
				// A user-defined base is resolved recursively with final_ false, so each level of
				// the chain is derived rather than shared.
				Type bs = (Type)ws.types.get(baseQName);
				if(bs != null)
					{
					base = generate(bs.getDefinition(), ws, sp, bid, false);
					}
				else
					{
					if(BuiltIns.current().containsKey(baseQName))
						{
						// Built-ins are cloned so that applying facets here cannot alter the
						// shared built-in definition.
						base = cloneBuiltInType(baseQName, ws);
						// The clone doesnt have its type heirarchy but the base brings it down;
						if( base != null)
						{
							HashSet h = base.getTypeHeirarchy();
							if( h != null)
							{
									QName[] tH = new QName[h.size()];
									h.toArray(tH);
									for(int i = 0; i < tH.length; i++)
										sp.typeHeirarchy.add(tH[i]);
							}
						}
						}
					else{
						ws.addError(bid, getSource(n), "XSDC-005", new LocalizedMessage(XSDCompilerMessageBundle.class, 
							XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, ""));
						}
					}
				
				}
			// Any unresolved base stops generation here; the facet step below calls base methods
			// and relies on base being non-null.
			if(base == null)
				return null;
			sp.typeHeirarchy.add(baseQName);
			}
		
        // Use super rather than this.  This method will be overridden
        // by some subclasses, but we don't want to call their overriden
        // method in them (in this case).  This preserves the original
        // functionality of this method and enables the subclasses to have
        // a seperate method.
		super.translate(n, ws, sp, bid);
		// Facets gathered while translating children are merged into the base's own facets and
		// then cleared, so they do not carry over to the next type.
		if(ws.facets.size() > 0)
			{
			IData facets = base.getFacets();
                         
            IDataUtil.merge(ws.facets.compose(), facets);
            try
                {
				base.setFacets(facets,ws.getLocale());
                }
			catch(Exception e)
                {
            	Object args[] = 
            		{
            		((Datatype)base).getClass().getName(),
            		e.toString(),
            		};
				ws.addError(bid, getSource(n), "XSDC-008", new LocalizedMessage(XSDCompilerMessageBundle.class, 
					XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS, null, args));
                }
			ws.facets.clear();
			}
		if(!final_)
			{
            // Attempt to derive from the base Datatype.
            // If this fails, just return null which will get a new default                                   
            // base simple type.                                                                              
            try
                {
                // A failed derivation returns null, and the caller falls back to a default base
                // simple type.
                finalized = SimpleTypeUtil.deriveFrom(base);
                }
            catch(Exception e)
                {
				return null;
                }
			}
		else
			{
			finalized = base;
			}
		return finalized;
		}		
	
	SimpleType cloneBuiltInType(QName baseQName, XSDWorkspace ws) {
		SimpleType base = SimpleTypeUtil.cloneBI(ws.ns, baseQName);
		if(base != null)
		{
	 		try {
	 			// A failure here is dropped and the code falls back to string.
	 			return SimpleTypeUtil.deriveFrom(base);
	 		}
	 		catch(Exception readNeeded) {
		 	}
		}
		// Unable to clone, so default to string.
		try {
			return Datatype.create("string");
		}
	 	catch(Exception cantBeParsed) {}
	 	// Null only when even the string datatype cannot be created.
	 	return null;
	}	 	
	}
