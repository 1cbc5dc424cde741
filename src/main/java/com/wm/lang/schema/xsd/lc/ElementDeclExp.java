/*
 * Turns an XSD element declaration into a WmElement. symbolize records each declaration node in
 * workspace.elementDecls under its target-namespace-qualified name, and translate later looks
 * substitution group heads up in that map. translate reads the attributes and builds the element.
 * It resolves the content type from the type attribute, a nested type collected in a private
 * Space, the substitution group head's type, or a fallback. Inside a complex type or model group
 * the element and its occurrence Model go into the caller's Space; otherwise the element is
 * registered globally in workspace.cSchema. prepare translates only while a model group is being
 * created.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.StringTokenizer;

public class ElementDeclExp extends Expression
{

    private static final boolean debug = false;

    public ElementDeclExp()
    {
        super();
        this.setBaseIdentifier("element");
    }

    /**
     * Symbolize an element declaration.
     * @see Expression#symbolize(ElementNode, XSDWorkspace, String)
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException
    {
        // Global declarations are keyed by the current target namespace plus the name attribute,
        // the same key shape that _computeSubstitutableFor uses for lookups.
        QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        // A later declaration with the same qualified name replaces the earlier node in the map.
        ElementNode dup = (ElementNode) workspace.elementDecls.put(name, node);
    }

    public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String id) throws WMDocumentException
    {
        // Inside a model group the element must be translated during the prepare pass, because
        // ModelGroupExp.prepare collects the results from its Space right after; elsewhere nothing
        // happens until translate.
        if (workspace.isCreatingModelGroup())
            this.translate(node, workspace, space, id);
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space space, String id) throws WMDocumentException
    {
    	spitOut(node, workspace);
        // Children go into a fresh Space rather than the caller's, so a nested anonymous type ends
        // up in aux.getType() and can be picked below without polluting the enclosing space.
        Space aux = new Space();
        super.translate(node, workspace, aux, id);

        String ncName = node.getAttributeValue(null, NAME);
        String type = node.getAttributeValue(null, TYPE);
        String abstrat = node.getAttributeValue(null, ABSTRACT);
        String equivClass = this.getSubstitutionGroup(node);
        String form = node.getAttributeValue(null, FORM);
        String nullable = getNillable(node);
        String defaultValue = node.getAttributeValue(null, DEFAULT);
        String fixedValue = node.getAttributeValue(null, FIXED);

        // Only the first substitution group is used; warn if more are listed.
        if (equivClass != null)
        {
           // Only the first space-separated name is kept; for "a:x a:y" equivClass becomes "a:x",
           // and the extra name triggers the XSDC-082 warning and the multipleSubstitution
           // exclusion.
           StringTokenizer tokenizer = new StringTokenizer(equivClass, " ");
           equivClass = tokenizer.nextToken();
           if (tokenizer.hasMoreElements())
           {
            workspace.addExclusion("multipleSubstitution");
            workspace.addWarning(	
                id, 
                this.getSource(node), 
                "XSDC-082",
                new LocalizedMessage(	
                    XSDCompilerMessageBundle.class, 
                    XSDCompilerMessageBundle.MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "",
                    "multipleSubstitution"));
            }
        }
        
        WmElement element = new WmElement(ncName);
        // Only the exact string "true" sets abstract; "1" or "TRUE" leave it false.
        if (abstrat != null && abstrat.equals("true"))
            element.setAbstract(true);

        if (equivClass != null)
        {
            // May be null when the substitution chain is recursive (an error is already recorded)
            // or when nothing resolved.
            element.setSubstitutableFor(this.computeSubstitutableFor(ncName, equivClass, node, workspace, id));
        }
        element.setDefaultValue(defaultValue);
        element.setFixedValue(fixedValue);

        ContentType ct = null;
        if (type != null)
        {
            // The type table lookup uses the QName as computed, before any namespace rewrite
            // below.
            QName computedQName = this.computeQName(type, node, workspace, id);
            Type typeDef = (Type) workspace.types.get(computedQName);
            
            Name ns          = computedQName.getNamespaceName();
            // Names in the default namespace are rewritten to have no namespace, so the reference
            // built below is unqualified, while typeDef was already found under the original name.
            if( ns == XSDCompiler.WEBM_DEFAULT_NAMESPACE )
            {
               computedQName = QName.create( null, computedQName.getLocalName() );
            }
            
            // The namespace of the declaration node itself, handed to datatype references.
            Name nsuri = node.getNamespaceUri();
            if (typeDef != null)
            {
                // A registered type with abstraction type 2 becomes a complex type reference; any
                // other registered type becomes a datatype reference. Unregistered names are then
                // tried as built-ins, then as any-type names, and otherwise reported as XSDC-003
                // with ct left null.
                if (typeDef.getAbstractionType() == 2)
                    ct = new WmComplexTypeRef(null, computedQName);
                else
                    ct = DatatypeFactory.createReference(nsuri, computedQName);
            }
            else if (BuiltIns.current().containsKey(computedQName))
                ct = DatatypeFactory.createReference(nsuri, computedQName);
            else if (ANY_TYPE_NAMES.contains(computedQName))
                ct = new WmComplexTypeRef(null, computedQName);
            else
                workspace.addError(	
                    id, 
                    this.getSource(node),
                    "XSDC-003",
                    new LocalizedMessage(	
                        XSDCompilerMessageBundle.class, 
                        XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
        }
        else if (aux.getType() != null)
            ct = aux.getType();
        else if (equivClass != null)
            ct = this.computeContentTypeUsingSubstitutableFor(element.getSubstitutableFor(), workspace, id, node);
        else if (workspace.isXml())
            ct = new WmComplexTypeRef(null, QName.create("http://www.w3.org/2001/XMLSchema", "anyType"));
        else
            ct = createURTypeDefinition(node);

        element.setType(ct);

        // As with abstract, only the literal "true" makes the element nullable.
        if (nullable != null && nullable.equals("true"))
            element.setNullable(true);

        // Local declarations: the element becomes part of the enclosing content model instead of a
        // global schema entry.
        if (workspace.isCreatingComplexType()
            || workspace.isCreatingModelGroup())
        {
            // Local elements are qualified by their form or the schema's elementFormDefault.
            if( ( form == null && workspace.getCurrentElementFormDefaultQualified() ) ||
                (form != null && form.equals( "qualified" ) )                 )
            {                
               element.setNamespaceURI( workspace.getCurrentTargetNamespace() );
               element.setFormQualified( true );               
            }
 
            // Built after the namespace is set, so the model refers to the element's final
            // qualified name.
            Model model = Model.create(element.getQName());
            this.applyOccurrence(model, node, workspace, id);
			// A model that isProhibited reports as prohibited adds nothing; otherwise the model
			// and element are appended together, so the two vectors grow in step here.
			if( !isProhibited(model) )
			{		
				space.models.addElement(model);
				space.elements.addElement(element);
			}
        }
        else
        {
            WmElement dup = null;
            try
            {
                // put returns any element already registered under the same name; that case
                // becomes the XSDC-001 error below.
                dup = workspace.cSchema.put(element);
            }
            catch (TNSException tns)
            {
                // When put throws, dup stays null, so a clash with another schema yields at most
                // the XSDC-080 warning. The warning is skipped when there is no target namespace
                // or when the namespace is a key in XSDSourcePackagerHack.schemaMap.
                String tnsname = workspace.cSchema.getTargetNamespace();
                if (tnsname != null
                    && !XSDSourcePackagerHack.schemaMap.containsKey(tnsname))
                {
                    workspace.addWarning(
                        id,
                        this.getSource(node),
                        "XSDC-080",
                        new LocalizedMessage(
                            XSDCompilerMessageBundle.class,
                            XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA,
                            "",
                            tns.getSchemaName()));
                }
            }
            if (dup != null)
                workspace.addError(	
                    id, 
                    this.getSource(node),
                    "XSDC-001",
                    new LocalizedMessage(	
                        XSDCompilerMessageBundle.class, 
                        XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, ""));
        }
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        return this.composeRelativeIdentifierUsingName(node);
    }

    /**
     * Walks the chain of substitution group heads. It starts with the element's own head and
     * follows each head's declaration to its own head until none is found. For A in group B, B in
     * group C and C without a group, the result is {B, C}. If the chain returns to A or repeats a
     * head, XSDC-010 is recorded and null is returned; an empty result is also returned as null.
     */
    private HashSet computeSubstitutableFor(String ncName, String equivClass, ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException
    {
        HashSet substitutableFor = new HashSet();
        QName elementName = QName.create(workspace.getCurrentTargetNamespace(), ncName);

        for (QName qNameOfSubstitutableFor = this.computeQName(equivClass, node, workspace, id);
                qNameOfSubstitutableFor != null;
                qNameOfSubstitutableFor = this._computeSubstitutableFor(ncName, qNameOfSubstitutableFor, node, workspace, id))
        {
            if (qNameOfSubstitutableFor.equals(elementName) || substitutableFor.contains(qNameOfSubstitutableFor))
            {
                workspace.addError(	
                    id, 
                    this.getSource(node),
                    "XSDC-010",
                    new LocalizedMessage(	
                        XSDCompilerMessageBundle.class, 
                        XSDCompilerMessageBundle.MESSAGE_RECURSIVE_EQUIVCLASS, ""));
                return null;
            }
            else
                substitutableFor.add(qNameOfSubstitutableFor);
        }
        return substitutableFor.size() > 0 ? substitutableFor : null;
    }

    private QName _computeSubstitutableFor(String ncName, QName equivClass, ElementNode node, XSDWorkspace workspace, String id)
        throws WMDocumentException
    {
        QName qNameOfSubstitutableFor = null;
        // Finds the head's declaration recorded by symbolize and returns that declaration's own
        // head, resolved against the head's node so its prefixes apply. A missing declaration ends
        // the chain, and it is reported as XSDC-011 unless the name is in one of the XSD_NS
        // namespaces.
        ElementNode substitutableFor = (ElementNode) workspace.elementDecls.get(equivClass);
        if (substitutableFor != null)
        {
            String newEquivClass = this.getSubstitutionGroup(substitutableFor);
            if (newEquivClass != null)
                qNameOfSubstitutableFor = this.computeQName(newEquivClass, substitutableFor, workspace, id);
        }
        else if (!XSD_NS.contains(equivClass.getNamespace()))
        {
            workspace.addError(	
                id, 
                this.getSource(node),
                "XSDC-011",
                new LocalizedMessage(	
                    XSDCompilerMessageBundle.class, 
                    XSDCompilerMessageBundle.MESSAGE_MISSING_EQUIVCLASS_DECLARATION, ""));
        }

        return qNameOfSubstitutableFor;
    }

    /**
     * Takes the type of the first head, in the set's iteration order, whose declaration yields
     * one. Each head is resolved like the main type attribute, without the any-type-name case. If
     * no head gives a type, or the set is null, the ur-type definition is used.
     */
    private ContentType computeContentTypeUsingSubstitutableFor(
            HashSet substitutableFor,
            XSDWorkspace workspace, 
            String id,
         	ElementNode context) throws WMDocumentException
    {
        ContentType contentType = null;

        if (substitutableFor != null)
        {
            Name nsuri 				= context.getNamespaceUri();
            Iterator it             = substitutableFor.iterator();
            while (it.hasNext())
            {
                QName equivClass = (QName) it.next();
                ElementNode equivClassDecl      = (ElementNode) workspace.elementDecls.get(equivClass);
                if (equivClassDecl != null)
                {

                    Space aux = new Space();
                    // The head's children are translated into their own Space so that an anonymous
                    // type on the head can be read from aux.
                    super.translate(equivClassDecl, workspace, aux, id);

                    String type         = equivClassDecl.getAttributeValue(null, TYPE);
                    if (type != null)
                    {
                        QName computedQName = this.computeQName(type, equivClassDecl, workspace, id);
                        Type typeDef = (Type) workspace.types.get(computedQName);
                        if (typeDef != null)
                        {
                            if (typeDef.getAbstractionType() == 2)
                                contentType = new WmComplexTypeRef(null, computedQName);
                            else
                                contentType = DatatypeFactory.createReference(nsuri, computedQName);
                        }
                        else if (BuiltIns.current().containsKey(computedQName))
                            contentType = DatatypeFactory.createReference(
                                nsuri, computedQName);
                        else
                            workspace.addError(	
                                id, 
                                this.getSource(equivClassDecl),
                                "XSDC-003",
                                new LocalizedMessage(	
                                    XSDCompilerMessageBundle.class, 
                                    XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                                    ""));
                    }
                    else if (aux.getType() != null)
                        contentType = aux.getType();
                    // Stops at the first head that produced a type; heads that failed only add
                    // errors and the loop continues.
                    if (contentType != null)
                        break;
                }
            }   
        }
        if (contentType == null)
            contentType = createURTypeDefinition(context);
        return contentType;
    }

    /**
     * Reads the substitution group from the EQUIVCLASS attribute; subclasses can override this to
     * read it differently, and both translate and the chain walk go through this method.
     */
    protected String getSubstitutionGroup(ElementNode node) throws WMDocumentException
    {
        return node.getAttributeValue(null, EQUIVCLASS);
    }

    /**
     * Overridable in the same way; translate compares the result only against "true".
     */
    protected String getNillable(ElementNode node) throws WMDocumentException
    {
        return node.getAttributeValue(null, NULLABLE);
    }

}
