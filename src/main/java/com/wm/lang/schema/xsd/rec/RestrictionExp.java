package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.cr.RestrictionCommon;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

/**
 * The RestrictionExp class recognizes 'restriction' expressions. These
 * expressions specify the manner in which a declaration in schema type
 * definition is modified.
 */
public class RestrictionExp extends RestrictionCommon {

	@Override
	public void translate(ElementNode node, XSDWorkspace workspace, 
		Space parentSpace, String baseIdentifier) throws WMDocumentException
	{

		// The same restriction element is read as complex content while a complex type is being
		// built, and as a simple-type restriction otherwise.
		if (workspace.isCreatingComplexType())
			translateC(node, workspace, parentSpace, baseIdentifier);
		else
			translateS(node, workspace, parentSpace, baseIdentifier);	
	}
	
	@Override
	protected void translateC(ElementNode node, XSDWorkspace workspace, 
			Space parentSpace, String baseIdentifier)    throws WMDocumentException
	{
		String		base = node.getAttributeValue(null, BASE);
		Space		localSpace = new Space(),
					baseSpace = new Space();

		//
		// Extract the base properties.
		//

		if (base != null) {
			// When the base encloses this node, isRestrictingParent has already reported XSDC-019.
			// The base is then not processed, so baseSpace stays empty and has no attributes or
			// type.
			boolean isProcessingBaseSupported = true;
			if (workspace.isProcessingRedefine()) {
				QName baseQName = computeQName(base, node, workspace, baseIdentifier);
				QName curRedefName = workspace.getCurrentRedefineName();
				if (curRedefName != null) {
					if (baseQName != curRedefName)
						workspace.addError(baseIdentifier,
							getSource(node),
							"XSDC-017",
							new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
								XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH,
								XSDCompilerMessageBundle.class.getClassLoader()));
					// The redefine name is cleared after its first use, so only the first
					// restriction met while processing the redefine is compared against it. The
					// base is also marked as specified.
					workspace.setCurrentRedefineName(null);
					workspace.setBaseSpecified(true);
				}
			} else if (isRestrictingParent(base, node, workspace, baseIdentifier)) {
				isProcessingBaseSupported = false;
			}
	
			if (isProcessingBaseSupported)
				processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
		}
			
		//
		// Process complexContent/restriction definition.
		//

		super.translate(node, workspace, localSpace, baseIdentifier);

		//
		// Copy the elements and models directly to the parent.
		//

		parentSpace.mixed = false;
		copy(localSpace.models, parentSpace.models);
		copy(localSpace.elements, parentSpace.elements);

		//
		// Process the attributes.  
		//
		// If the attribute is common to both the derived type and the 
		// base type, then merge the two into the base attribute record.
		// If the derived attribute does not appear in the base attribute
		// set, it is added to the parent space only when the base is
		// anyType or has an anyAttribute; otherwise an error is reported.
		//
		// Once all of the attribute declarations are processed, write all
		// of the base space attributes to the parent space.
		//
		Vector<?>	restrictedAttrs = localSpace.attributes,
					baseAttrs = baseSpace.attributes,
					prohibitedAttrs = localSpace.prohibited;
		boolean		hasAnyAttributeInBaseDefinition = hasAnyAttributeInBaseDefinition(baseAttrs);
		int			index;

		for (int i = 0, size0 = restrictedAttrs.size(); i < size0; i++) {
			QName baseQName = computeQName(base, node, workspace, baseIdentifier);
			String ncName = baseQName.getNCName();
			WmAttribute restrictedAttribute = (WmAttribute) restrictedAttrs.elementAt(i);

			// A derived attribute missing from the base is kept only when the base is anyType or
			// the base declares an anyAttribute. Otherwise XSDC-006 is reported and the attribute
			// is dropped.
			if ((index = lookup(baseAttrs, restrictedAttribute.getQName())) < 0) {
				if (ANY_TYPE.toString().equals(ncName)
						|| hasAnyAttributeInBaseDefinition) {
					parentSpace.attributes.addElement(restrictedAttribute);
				} else {
					// Attribute in derived type not found in base type ...
					workspace.addError(baseIdentifier,
						getSource(node),
						"XSDC-006",
						new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
							XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL,
							XSDCompilerMessageBundle.class.getClassLoader()));
				}
			} else
			if (index >= 0) {
				WmAttribute superAttribute = (WmAttribute) baseAttrs.elementAt(index);
				// When the matching base entry is a wildcard, the restricted entry is cast to
				// AnyAttribute as well, so both sides must be wildcards here.
				if (superAttribute instanceof AnyAttribute) {
					applyRestriction((AnyAttribute) superAttribute, 
							(AnyAttribute) restrictedAttribute, node,
							workspace, baseIdentifier);
				} else {
					// Matching attributes are merged into the base record rather than added to the
					// parent. Their result reaches the parent through the copy of baseAttrs below.
					merge((WmAttribute) baseAttrs.elementAt(index), 
							restrictedAttribute);
				}
			}
		}

		// Process all prohibited attribute declarations.
		for (int i = 0, size0 = prohibitedAttrs.size(); i < size0; i++) {
			QName	prohibitedAttributeName = (QName) prohibitedAttrs.elementAt(i);
					
			// Prohibited names are removed from the base set before that set is copied, so they
			// never reach the parent. Names absent from the base are ignored.
			if ((index = lookup(baseAttrs, prohibitedAttributeName)) >= 0) {
				baseAttrs.removeElementAt(index);
			}
		}

		// Base attributes, already merged and pruned, follow any derived-only attributes added to
		// the parent in the loop above.
		copy(baseAttrs, parentSpace.attributes);

		//
		// If there was a base type referenced, we might need to apply a
		// type-restriction. 
		//
		copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
		QName baseQName = computeQName(base, node, workspace, baseIdentifier);
		Type type = (Type) workspace.types.get(baseQName);

		SimpleType simpleType = null;
		
		TypeDef typeDef = baseSpace.getType();
		if (type != null && typeDef != null) {
			// Facets are applied only for this combination of abstraction type and TypeDef type.
			// Only then is typeDef treated as a Datatype.
			if (type.getAbstractionType() == 2
					&& typeDef.getType() == 1) {
				simpleType = (Datatype) typeDef;
				
				Constraint[] facets = workspace.facets.composeConstraint(node);
				if (facets != null) { 
					// First we need to clear facet holder
					workspace.facets.clear();
					
					// currentFacets is always null at this point, so the check below always reads
					// the constraints of the derived type.
					Constraint[] currentFacets = null;
					try {
						// The new facets are set on the type returned by deriveFrom, not on
						// typeDef itself.
						simpleType = SimpleTypeUtil.deriveFrom(simpleType);
					} catch (Exception e){
						System.out.println("deriveFrom is wrong in RestrictionExp simpleContent" + e.toString());
						e.printStackTrace();
					}
					try {
						// facets may be inherited from SimpleType constraint
						if (currentFacets == null) {
							currentFacets = simpleType.getConstraints();
						}
						// New facets replace inherited ones of the same facet type; see
						// combineConstraints.
						Constraint[] combineFacets = combineConstraints(facets, currentFacets);
						try {    	 	
							simpleType.setConstraints(combineFacets, workspace.getLocale());
						} catch (Exception ex) {
							Object[] subs = new Object[] {
								((Datatype) simpleType).getClass().getName(),
								ex.toString()
							};
		
							workspace.addError(baseIdentifier,
								getSource(node),
								"XSDC-008",
								new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
									XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
									subs,
									XSDCompilerMessageBundle.class.getClassLoader()));
						}
					} catch (Exception ex) {
						System.out.println(ex.getMessage());
					}
				}
			}
		}
		
		// When no facet restriction was applied, the base type is passed on unchanged.
		if (simpleType != null) {
			parentSpace.put(simpleType);
		} else {
			TypeDef td = baseSpace.getType();
			parentSpace.put(td);
		}

	}
	
	/**
	 * Check to see whether the base definition is the parent of the current one.
	 * @param base
	 * @param node
	 * @param workspace
	 * @param baseIdentifier
	 * @return true if the base definition encloses the current node.
	 * @throws WMDocumentException
	 */
	private boolean isRestrictingParent(String base, ElementNode node,	XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
		QName baseQName = computeQName(base, node, workspace, baseIdentifier);
		Type type = (Type) workspace.types.get(baseQName);
		if (type != null) {
			Node typeDefinition = type.getDefinition();
			// The walk starts at the node itself and climbs through every ancestor. A match means
			// the base type's definition encloses this restriction.
			for (Node n = node; n != null; n = n.getParent()) {
				if (n == typeDefinition) {
					workspace.addError(baseIdentifier,
							getSource(node),
							"XSDC-019",
							new LocalizedMessage(XSDCompilerMessageBundle.class
									.getName(),
									XSDCompilerMessageBundle.MESSAGE_RESTRICT_PARENT_NOT_SUPPORTED,
									XSDCompilerMessageBundle.class
											.getClassLoader()));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true in case some attribute is AnyAttribute.
	 * @param attrs the set of attributes in the base type definition.
	 * @return boolean return true if there is an AnyAttribute in the list of attributes.
	 */
	private boolean hasAnyAttributeInBaseDefinition(Vector<?> attrs) {
		// A null or empty attribute set counts as having no wildcard.
		if (attrs == null || attrs.isEmpty()) {
			return false;
		}
		for (int i = 0; i < attrs.size(); i++) {
			if (attrs.get(i) instanceof AnyAttribute) {
				return true;
			}
		}
		return false;
	}

	protected void translateS(ElementNode node, XSDWorkspace workspace, 
			Space parentSpace, String baseIdentifier)    throws WMDocumentException
	{
		String		base = node.getAttributeValue(null, BASE);
		Space		localSpace = new Space(),
					baseSpace = new Space();

		//
		// Process the inline content.
		//
		super.translate(node, workspace, localSpace, baseIdentifier);

		//
		// Get the facets for the definition.
		//
		Constraint[] facets = workspace.facets.composeConstraint(node);
		// The facet holder is shared through the workspace, so it is cleared right after
		// composing. Otherwise this restriction's facets would be composed again into the next
		// definition.
		workspace.facets.clear(); // important !		
		
		boolean facetsFound = facets != null && facets.length > 0;

		//
		// Check whether or not there is a base attribute or if the definition 
		// has a type specified.  Can't have both!
		//
		boolean baseFound = base != null;
		boolean simpleTypeFound = localSpace.getType() != null;
		// Exactly one of a base attribute or an inline simple type is allowed. Both or neither
		// reports XSDC-013, and the parent still receives an ur-type definition so later steps
		// always find a type.
		if ((baseFound && simpleTypeFound) || (!baseFound && !simpleTypeFound)) {
			workspace.addError(baseIdentifier,
				getSource(node),
				"XSDC-013",
				new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
					XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX,
					XSDCompilerMessageBundle.class.getClassLoader()));
			parentSpace.put(createURTypeDefinition(node));
		} else {
			SimpleType	baseType = null;

			if (simpleTypeFound) {
				//
				// The simple content definition is a simple type.
				//
				baseType = (SimpleType) localSpace.getType();
				// With an inline simple type, the type hierarchy comes from the local definition.
				// With a base attribute, it comes from the processed base.
				copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
			} else {
				//
				// The simple content base is using an attribute.  The attribute
				// might be a simple type or a complex type ...
				//
				if (workspace.isProcessingRedefine()) {
					QName baseQName = computeQName(base, node, workspace, baseIdentifier);
					QName curRedefName = workspace.getCurrentRedefineName();
					if (curRedefName != null) {
						if (baseQName != curRedefName)
							workspace.addError(baseIdentifier,
								getSource(node),
								"XSDC-017",
								new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
								XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH,
								XSDCompilerMessageBundle.class.getClassLoader()));
						workspace.setCurrentRedefineName(null);
						workspace.setBaseSpecified(true);
					}
				}
				processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
				baseType = (SimpleType) baseSpace.getType();
				copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
			}

			SimpleType simpleType = null;
			try {
				 simpleType = SimpleTypeUtil.deriveFrom(baseType);
				 if (XSDCompiler._diagnostics && simpleType == null) {
					 System.out.println("Unexpected error: Simple Type is null in Restriction derived from: " + base);
				 }
			} catch (Exception ex){ 
				System.out.println("deriveFrom is wrong in RestrictionExp " + ex.toString());
				ex.printStackTrace();   	
			}
			
			// Facets are applied only when at least one was composed. Otherwise the derived type
			// keeps its inherited constraints.
			if (facetsFound) {
				try {    	 	
					Constraint[] currentFacets = simpleType.getConstraints();
					Constraint[] combineFacets = combineConstraints(facets, currentFacets);
					try {
						simpleType.setConstraints(combineFacets, workspace.getLocale());
					} catch (Exception ex) {
						Object[] subs = new Object[] {
							((Datatype) simpleType).getClass().getName(),
							ex.toString()
						};

						workspace.addError(baseIdentifier,
											getSource(node),
											"XSDC-008",
											new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
												XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
												subs,
												XSDCompilerMessageBundle.class.getClassLoader()));
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}
			}
			parentSpace.put(simpleType);
		}
	}

	@Override
	protected void createSimpleType(QName base, XSDWorkspace workspace, 
			Space space, String baseIdentifier, ElementNode context)
		throws WMDocumentException
	{
		SimpleType	type = null;

		if (XSDCompiler._diagnostics) {
			if (base.toString().startsWith("token")) {
				System.out.println("token");
			}

		}
		
		// For anySimpleType bases, the datatype is created by the NAME attribute of the enclosing
		// component. Its hierarchy is looked up in BuiltIns under the current target namespace.
		// Any failure reports XSDC-007 with that name and puts an ur-type instead, so the space
		// always receives a type.
		if (ANY_SIMPLE_TYPE_NAMES.contains(base)) {
			// for anySimpleType, create the definition named by the enclosing component.
			ElementNode sComponent = (ElementNode) context.getParent();
			String name = sComponent.getAttributeValue(null, NAME);
			try {
				if (XSDCompiler._diagnostics) {
				    System.out.println(">>> loading definition: " + name);
				}
				type = Datatype.create(name); 
				if (type != null) {
					QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(), name));
					if (types != null) {
						for (int i = 0; i < types.length; i++) {
              space.typeHeirarchy.add(types[i]);
						}
					}
				}
				// The result of Datatype.create is stored even when it is null; the hierarchy is
				// added only for a non-null type.
				space.put(type);
			} catch (Exception ex) {

				workspace.addError(baseIdentifier, getSource(context), "XSDC-007",
					new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
						XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE,
						name,
						XSDCompilerMessageBundle.class.getClassLoader()));
				// create UR Type
				space.put(createURTypeDefinition(context));
			}
		} else {
			// Every other base is cloned from the built-ins of the workspace namespace. The clone
			// is stored before its hierarchy is copied, and the hierarchy is copied only when both
			// the type and its set are non-null.
			type = SimpleTypeUtil.cloneBI(workspace.ns, base);
			space.put(type);
			if (type != null) {
				HashSet	set = type.getTypeHeirarchy();

				if (set != null) {
					QName[]	types = new QName[set.size()];
					set.toArray(types);
					for (int i = 0; i < types.length; i++) {
						space.typeHeirarchy.add(types[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Current facets of a known type (not -1) whose type matches no new facet are appended
	 * once, first, then the new facets themselves. With new facets [A of type 3] and
	 * current [B of type 3, C of type 5], the result is [C, A]: the new A replaces the same-typed
	 * B, and unknown-typed current facets are always dropped.
	 */
	private Constraint[] combineConstraints(Constraint[] facets,	Constraint[] currentFacets) {
		int facetType = -1;
		int currentFacetType = -1;
		Vector<Constraint> holder = new Vector<Constraint>();
		if (currentFacets != null) {
			// check against current
			for (int j = 0; j < currentFacets.length; j++) {
				currentFacetType = currentFacets[j].getFacetType();
				// keep current facets of a known type that no new facet replaces
				boolean replaced = currentFacetType == -1;
				for (int i = 0; i < facets.length && !replaced; i++) {
					facetType = facets[i].getFacetType();
					replaced = currentFacetType == facetType;
				}
				if (!replaced) {
					holder.addElement(currentFacets[j]);
				}
			}
		}
		for (int i = 0; i < facets.length; i++) {
			// add facet that may absent if not inherited
			holder.addElement(facets[i]);
		}
		Constraint[] combineFacets = new Constraint[holder.size()];
		for (int i = 0; i < combineFacets.length; i++) {
			combineFacets[i] = holder.elementAt(i);
		}
		return combineFacets;
	}
	
	
}
