/*
 * Abstract base for handlers of XSD schema constructs, which a compiler calls once per schema
 * element node. The default prepare and translate passes walk an element's child elements and hand
 * each one to XSDCompiler.SLAVE, passing the caller's identifier down or building a new one for
 * each child. Subclasses share helpers that resolve prefixed references to QNames, read
 * occurrence, mixed and wildcard attributes into Model and Any objects, and report problems
 * through workspace.addError with a message code and the node's markup. setBaseIdentifier must run
 * before createIdentifier, because createIdentifier builds on the prefix that setBaseIdentifier
 * stores.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Being abstract, this class is only used through subclasses, which inherit the no-op hooks, the
 * default child walks and the attribute helpers below.
 */
public abstract class Expression {

    private static final boolean debug = false;

    /**
     * Attribute and element local names; the attribute lookups in this class pass them with a null
     * namespace argument.
     */
    protected static final Name SCHEMA = Name.create("schema");
    protected static final Name TARGET_NAMESPACE = Name.create("targetNamespace");
    protected static final Name ATTRIBUTE_FORM_DEFAULT = Name.create("attributeFormDefault");
    protected static final Name ELEMENT_FORM_DEFAUL = Name.create("elementFormDefault");
    protected static final Name SCHEMA_LOCATION = Name.create("schemaLocation");
    protected static final Name REDEFINE = Name.create("redefine");
    protected static final Name DEFAULT_ATTRIBUTES = Name.create("defaultAttributes");
    protected static final Name NAME = Name.create("name");
    protected static final Name REF = Name.create("ref");
    protected static final Name BASE = Name.create("base");
    protected static final Name FORM = Name.create("form");
    protected static final Name TYPE = Name.create("type");
    protected static final Name USE = Name.create("use");
    protected static final Name VALUE = Name.create("value");
    protected static final Name ABSTRACT = Name.create("abstract");
    protected static final Name EQUIVCLASS = Name.create("equivClass");
    protected static final Name NULLABLE = Name.create("nullable");
    protected static final Name MAXOCCURS = Name.create("maxOccurs");
    protected static final Name MINOCCURS = Name.create("minOccurs");
    protected static final Name DEFAULT = Name.create("default");
    protected static final Name FIXED = Name.create("fixed");
    protected static final Name TEST = Name.create("test");
//Start XSD 1.1 Support
    protected static final Name ASSERTION 			= Name.create("assertion");
    protected static final Name XPATH_DEFAULT_NS 	= Name.create("xpathDefaultNamespace");
//End XSD1.1 Support
    protected static final Name CONTENT = Name.create("content");
    protected static final Name DERIVED_BY = Name.create("derivedBy");
    protected static final Name UR_SIMPLE_TYPE = Name.create("urSimpleType");
    protected static final Name NAMESPACE = Name.create("namespace");
    protected static final Name NOTNAMESPACE = Name.create("notNamespace");
    protected static final Name NOTQNAME = Name.create("notQName");
    protected static final Name PROCESS_CONTENTS = Name.create("processContents");

    /**
     * The ur-type name here is qualified with the 1999 schema namespace, unlike the sets below,
     * which use the later namespaces.
     */
    protected static final QName UR_COMPLEX_TYPE =
        QName.create("http://www.w3.org/1999/XMLSchema", "ur-complex-type");

    protected static final Name STRING = Name.create("string");

    protected static final Name SUBSTITUTION_GROUP = Name.create("substitutionGroup");
    protected static final Name MIXED = Name.create("mixed");
    protected static final Name DEFAULT_ATTR_APPLY = Name.create("defaultAttributesApply");
    protected static final Name ITEM_TYPE = Name.create("itemType");
    protected static final Name MEMBER_TYPES = Name.create("memberTypes");
    protected static final Name ANY_TYPE = Name.create("anyType");

    /**
     * Each set holds the same local name under several schema namespace versions, so a name from
     * any of those versions matches on a contains check.
     */
    protected static final HashSet ANY_SIMPLE_TYPE_NAMES = createAnySimpleTypeNames();
    public static final HashSet ANY_TYPE_NAMES = createAnyTypeNames();
    /**
     * Unlike the two sets above, this set also holds the 1999 namespace, which makes four URIs in
     * all.
     */
    protected static final HashSet XSD_NS = createXSDNamespaces();

    protected static final Name NILLABLE = Name.create("nillable");
    protected static final Name NIL = Name.create("nil");


    /**
     * Namespace of the extension attributes that retrieveSAGTypeAttribs reads; the four names
     * after it are looked up in that namespace.
     */
    public static final Name SAG_URI = Name.create("http://www.zallador.com/2010/XMLschema-extension");
    public static final Name PRESERVE_TEXT = Name.create("preserveText");
    public static final Name NAMED_TEXT = Name.create("namedText");
    public static final Name LEADING_TEXT = Name.create("leadingText");
    public static final Name COMPLIANT = Name.create("compliant");

    //Start XSD 1.1 Support
	//Values for final / finalDefault /block / blockDefault attribute
    public static final String	EXCLUDE_OVERRIDE 			= "override";
    public static final String	EXCLUDE_DEFAULTATTRIBUTES   = "defaultAttributes";
    public static final String	EXCLUDE_ASSERT 				= "assert";
    public static final String	EXCLUDE_DEFAULTOPENCONTET 	= "defaultOpenContent";
    public static final String	EXCLUDE_ALTERNATIVE 		= "alternative";
    public static final String	EXCLUDE_OPENCONTENT			= "openContent";
    public static final String	EXCLUDE_MULTIPLESUBSTITUTION= "multipleSubstitution";
    //End XSD 1.1

    private String _baseIdentifier;

    /**
     * Initial capacity 3 matches the three namespace versions added.
     */
    private static final HashSet createAnySimpleTypeNames() {
        HashSet names = new HashSet(3);
        names.add(QName.create("http://www.w3.org/2000/08/XMLSchema", "anySimpleType"));
        names.add(QName.create("http://www.w3.org/2000/10/XMLSchema", "anySimpleType"));
        names.add(QName.create("http://www.w3.org/2001/XMLSchema",    "anySimpleType"));
        return names;
    }

    private static final HashSet createAnyTypeNames() {
        HashSet names = new HashSet(3);
        names.add(QName.create("http://www.w3.org/2000/08/XMLSchema", "anyType"));
        names.add(QName.create("http://www.w3.org/2000/10/XMLSchema", "anyType"));
        names.add(QName.create("http://www.w3.org/2001/XMLSchema",    "anyType"));
        return names;
    }

    private static final HashSet createXSDNamespaces() {
        HashSet ns = new HashSet(4);
        ns.add("http://www.w3.org/1999/XMLSchema");
        ns.add("http://www.w3.org/2000/08/XMLSchema");
        ns.add("http://www.w3.org/2000/10/XMLSchema");
        ns.add("http://www.w3.org/2001/XMLSchema");
        return ns;
    }

    /**
     * The redefine, override, rename and symbolize hooks do nothing here, so a handler that needs
     * them must override them.
     */
    public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
    };

    public void override(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
    };

    public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
    };

    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
    };

    /**
     * Default preparation pass: visits direct children in document order and delegates each
     * element child to the compiler, so a construct with no handling of its own still lets its
     * nested constructs be prepared.
     */
    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
    throws WMDocumentException {
        Node unknown = node.getFirstChildWm();
        while (unknown != null) {
            // Text, comment and other non-element children are skipped.
            if (unknown.getNodeType() == 1) { // element node
                // A non-null identifier is passed down unchanged, so errors in nested elements are
                // reported under the ancestor's identifier; only a null one makes the compiler
                // build a fresh identifier for each child.
                XSDCompiler.SLAVE.prepare(
                    (ElementNode) unknown, workspace, parentSpace,
                    (baseIdentifier != null
                        ?
                        baseIdentifier
                        :
                        XSDCompiler.SLAVE.createIdentifier((ElementNode) unknown)));
            }

            unknown = unknown.getNextSiblingWm();
        }
    };

    /**
     * Same walk as prepare, but each element child is sent to the compiler's translate step with
     * the same identifier rule.
     */
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
    throws WMDocumentException {
        Node unknown = node.getFirstChildWm();
        while (unknown != null) {
            if (unknown.getNodeType() == 1) { // element node
                XSDCompiler.SLAVE.translate(
                    (ElementNode) unknown, workspace, parentSpace,
                    (baseIdentifier != null
                        ?
                        baseIdentifier
                        :
                        XSDCompiler.SLAVE.createIdentifier((ElementNode) unknown)));
            }

            unknown = unknown.getNextSiblingWm();
        }
    };

    /**
     * Splits a reference at its first colon and resolves the namespace. For example, "xs:string"
     * with xs bound to the 2001 schema namespace gives colon 2, prefix "xs", local part "string"
     * and a QName in that namespace. When the flag is true, the URI used is registered with the
     * workspace.
     */
    protected QName computeQName(
        String ref, ElementNode node, XSDWorkspace workspace, String baseIdentifier, boolean collectURIReferencePrefixPairs)
    throws WMDocumentException {

        // no reference, no QName
        if(ref == null) {
        	return null;
        }

	        // Without a colon, indexOf returns -1, prefix stays null and the default namespace
	        // path below is taken.
	        int colon = ref.indexOf(':');
	        String prefix = null;
	        String ncName = null;
	        Name namespaceURI = null;
	
	        if (colon > -1) {
	            prefix = ref.substring(0, colon);
	        }

	    // With no colon, colon + 1 is 0, so the whole reference becomes the local name.
	    ncName = ref.substring(colon + 1, ref.length());
	
	    if (prefix != null) { // if the prefix exists, we have to resolve it always
	        Name composedPrefix = Name.create(prefix);
	        NamespaceDecl ns =
	            node.lookUpInScopeNSDeclByPrefix(composedPrefix);
	        if (ns != null) {
	            namespaceURI = ns.getUri();
	        }

	            if (namespaceURI == null) {
	                // An unbound prefix records XSDC-009 but does not stop processing;
	                // namespaceURI stays null, so the method still returns a QName with a null
	                // namespace.
	                workspace.addError(
	                    baseIdentifier, getSource(node),
	                    "XSDC-009",
	                    new LocalizedMessage(
	                        XSDCompilerMessageBundle.class,
	                        XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_RESOLVE_QNAME,
	                        null)
	                );
	            }
	            else {
	                if (collectURIReferencePrefixPairs) {
	                    // With a prefix, the pair is registered with the prefix string; the
	                    // unprefixed paths below register with the node instead.
	                    workspace.registerNSDecl(namespaceURI.toString(), prefix);
	                }
	            }
	
	        }
	        else {// if the prefix is empty/null , we have to check for default ns decl or chameleon case

	            // A null prefix asks for the in-scope default namespace declaration.
	            NamespaceDecl ns =  node.lookUpInScopeNSDeclByPrefix(null);
	            namespaceURI = ns.getUri();

	            if (namespaceURI != null) { // use that
	                if (namespaceURI != null) {
	                    if(collectURIReferencePrefixPairs) {
	                        workspace.registerNSDecl(namespaceURI.toString(), node);
	                    }
	                }
	            }
	            else { // we have a chameleon case
	                // With no default namespace, the workspace's current chameleon namespace is
	                // used if it is set; otherwise namespaceURI stays null.
	                String chameleonNS = workspace.getCurrentChameleonNS();
	                if (chameleonNS != null) {
	                    if(collectURIReferencePrefixPairs) {
	                        workspace.registerNSDecl(chameleonNS, node);
	                    }
	                    namespaceURI = Name.create(chameleonNS);
	
	                }
	            }

	    }

	    // This is a reference comparison against the NO_NAMESPACE constant; a match is turned into
	    // null, so unqualified names are always created with a null URI.
	    if (namespaceURI == QName.NO_NAMESPACE)
	    {
	        namespaceURI = null;
	    }

	    return  QName.create(namespaceURI, Name.create(ncName));
    }
    
    /**
     * Convenience form that always registers the namespace and prefix pairs it resolves.
     */
    protected QName computeQName(
            String ref, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
        throws WMDocumentException {
    	
    	return computeQName(ref, node, workspace, baseIdentifier, true);

        }

	/**
	 * Builds a reference to "string" in the node's own namespace; for a node in the 2001 schema
	 * namespace, this is a reference to that namespace's string type.
	 */
	protected TypeDef createURTypeDefinition(ElementNode node) {
		Name nsuri = node.getNamespaceUri();
		return DatatypeFactory.createReference(nsuri, QName.create(nsuri, STRING));
	}

    /**
     * Prints the node's markup between banner lines, and only when the workspace is verbose.
     */
    protected void spitOut(ElementNode node, XSDWorkspace workspace)
    throws WMDocumentException {
        if (!workspace.verbose) return;

        StringBuffer sb = new StringBuffer();
        sb.append("-----   Processing   -----\n");
        node.appendGeneratedMarkup(sb);
        sb.append("\n-----   $$$$$$$$$$   -----\n");
        System.out.println(sb.toString());
    }


    protected void setBaseIdentifier(String baseIdentifier) {
        _baseIdentifier = "/schema/" + baseIdentifier + "[";
    }

    protected static final String SEPARATOR = "/";
    protected static final String OPEN = "[";
    protected static final String CLOSE  = "]";
    protected static final String ATTR_PREFIX = "@";
    protected static final String LIST_SEPARATOR = " ";

    /**
     * Joins the stored prefix, the relative part and CLOSE; setBaseIdentifier must have run first.
     */
    protected String createIdentifier(ElementNode node) {
        return _baseIdentifier + composeRelativeIdentifier(node) + CLOSE;
    }

    /**
     * Returns null here; createIdentifier concatenates whatever this method returns, and string
     * concatenation turns a null into the text "null".
     */
    protected String composeRelativeIdentifier(ElementNode node) {
        return null;
    }

    /**
     * The name attribute value is quoted as it stands; if it is absent, string concatenation
     * inserts the text "null".
     */
    protected String composeRelativeIdentifierUsingName(ElementNode node) {
        String result = ATTR_PREFIX + "name=\"" + node.getAttributeValue(null, NAME) + "\"";
        return result;
    }

    protected String composeRelativeIdentifierUsingRef(ElementNode node) {
        String result = ATTR_PREFIX + "ref=\"" + node.getAttributeValue(null, REF) + "\"";
        return result;
    }
    
    /**
     * Markup used as error context in addError calls; it returns null for a null node.
     */
    protected String getSource(ElementNode node) throws WMDocumentException {
        if (node == null) return null;
        
        StringBuffer sb = new StringBuffer();
        sb.append("-----   Source   -----\n");
        node.appendGeneratedMarkup(sb);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Static form with the same output as getSource, for callers that have no Expression instance.
     */
    public static String getSourceForNode(ElementNode node) throws WMDocumentException {
        if (node == null) return null;
        
        StringBuffer sb = new StringBuffer();
        sb.append("-----   Source   -----\n");
        node.appendGeneratedMarkup(sb);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Copies wildcard constraints from an any or anyAttribute element into the Any object: the
     * processContents mode, then a qualifier and URI set from namespace or notNamespace, then
     * excluded QNames from notQName. Attributes that are absent leave the matching setters
     * uncalled.
     */
    protected void captureAny(Any any, ElementNode node, XSDWorkspace workspace)
    throws WMDocumentException {
        String namespace = node.getAttributeValue(null, NAMESPACE);
        String notQName = node.getAttributeValue(null, NOTQNAME);
        String notNamespace = node.getAttributeValue(null, NOTNAMESPACE);
        String processContents = node.getAttributeValue(null, PROCESS_CONTENTS);
        String targetNamespace = workspace.getCurrentTargetNamespace();
        // "$$unqualified" is the marker for the absent namespace; it stands in for a missing
        // target namespace and for ##local.
        if (targetNamespace == null) targetNamespace = "$$unqualified";

        if (namespace != null) {
            // namespace and notNamespace together raise an unchecked exception instead of a
            // recorded error, so at most one of the two blocks below runs.
            if (notNamespace != null) throw new RuntimeException("schema error");
        }
        // The wildcard element's own namespace matters only in the ##other case below.
        Name uri = node.getNamespaceUri();
        String uriString = null;
        if (uri != null)
        {
            uriString = uri.toString();
        }
        
        // process contents: 0 = strict, 1 = skip, 2 = lax
        int intProcessContents=0;
        // Values other than skip and lax, including strict, leave the mode at 0, which is strict.
        if (processContents != null) {
            if (processContents.equals("skip"))
            {
                intProcessContents=1;
            }
            else if (processContents.equals("lax"))
            {
                intProcessContents=2;
            }
            any.setProcessContents(intProcessContents);
        }
        // qualifier: 0 = any, 1 = other, 2 = listed items
        if (namespace != null) {
            int qualifier = 0;
            HashSet uris = new HashSet();

            // Only single spaces separate tokens here; tabs or newlines stay inside a token.
            StringTokenizer tokenizer = new StringTokenizer(namespace, " ");
            String tokens[] = new String[tokenizer.countTokens()];
            int i=0;
            while (tokenizer.hasMoreTokens()) 
            {
                tokens[i] = tokenizer.nextToken();
                i++;
            }
            // A single token may be one of the special ## keywords; any other single token is
            // taken as a literal URI.
            if (tokens.length == 1) 
            {
                if (tokens[0].equals("##any")) 
                {
                    qualifier = 0;
                } 
                else if (tokens[0].equals("##other")) 
                {
                    // ##other excludes the target namespace, and for a wildcard in the 2001 schema
                    // namespace it also excludes unqualified names. With target "urn:a", the set
                    // is {"urn:a", "$$unqualified"}.
                    qualifier = 1;
                    uris.add(targetNamespace);
                    if (uriString != null && uriString.equals("http://www.w3.org/2001/XMLSchema")) 
                    {
                        uris.add("$$unqualified");
                    }
                } 
                else if (tokens[0].equals("##targetNamespace")) 
                {
                    qualifier = 2;
                    uris.add(targetNamespace);
                } 
                else if (tokens[0].equals("##local")) 
                {
                    qualifier = 2;
                    uris.add("$$unqualified");
                } 
                else 
                {
                    qualifier = 2;
                    uris.add(tokens[0]);
                }
            } 
            else 
            {
                // With several tokens, only ##targetNamespace and ##local are mapped; every other
                // token, ##any and ##other included, is stored as a literal URI.
                qualifier = 2;
                for (int j=0; j<tokens.length; j++) 
                {
                    if (tokens[j].equals("##targetNamespace")) 
                    {
                        uris.add(targetNamespace);
                    } 
                    else if (tokens[j].equals("##local")) 
                    {
                        uris.add("$$unqualified");
                    } 
                    else 
                    {
                        uris.add(tokens[j]);
                    }
                }
            }
            any.setQualifier(qualifier);
            any.setURIs(uris);
        }
        // Always uses qualifier 1 (other), with the listed URIs as the excluded set; the keywords
        // are mapped the same way as in the list case above.
        if (notNamespace != null) {
            int qualifier = 1;
            HashSet uris = new HashSet();
            StringTokenizer tokenizer = new StringTokenizer(notNamespace, " ");
            String tokens[] = new String[tokenizer.countTokens()];
            int i=0;
            while (tokenizer.hasMoreTokens()) {
                tokens[i] = tokenizer.nextToken();
                i++;
            }
            for (int j=0; j<tokens.length; j++) {
                if (tokens[j].equals("##targetNamespace"))
                    uris.add(targetNamespace);
                else if (tokens[j].equals("##local"))
                    uris.add("$$unqualified");
                else
                    uris.add(tokens[j]);
            }
            any.setQualifier(qualifier);
            any.setURIs(uris);
       }

        // ##defined and ##definedSibling map to the Any sentinels; each other token is resolved as
        // a QName reference against this node's namespace declarations.
        if (notQName != null) {
           StringTokenizer tokenizer = new StringTokenizer(notQName, " ");
           String tokens[] = new String[tokenizer.countTokens()];
           int i=0;
           while (tokenizer.hasMoreTokens()) {
               tokens[i] = tokenizer.nextToken();
               i++;
           }
           HashSet qnames = new HashSet();
           for (String token : tokens) {
               QName qname;
               if ( token.equals("##defined") )
                   qname = Any.QN_DEFINED;
               else if (token.equals("##definedSibling"))
                   qname = Any.QN_SIBLING;
               else
                   qname = computeQName(token, node, workspace, null);

                   qnames.add(qname);
           }
           any.setQNames(qnames);
        }
    }

    /**
     * Reads minOccurs and maxOccurs through retrieveOccurrence and stores them on the model, where
     * -1 stands for unbounded.
     */
    protected void applyOccurrence(
        Model model, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
        int[] occurs = retrieveOccurrence(node, workspace, baseIdentifier);
        model.setOccurrence(occurs[MIN_INDEX], occurs[MAX_INDEX]);
    }

    private static final int MIN_INDEX = 0;
    private static final int MAX_INDEX = 1;

    /**
     * Both bounds default to 1. A non-numeric minOccurs keeps 1, while a non-numeric maxOccurs
     * takes the min value. "unbounded" gives -1. The returned array holds min at index 0 and max
     * at index 1.
     */
    private int[] retrieveOccurrence(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
        int occurs[] = new int[2];
        String minOccurs = node.getAttributeValue(null, MINOCCURS);
        String maxOccurs = node.getAttributeValue(null, MAXOCCURS);

        int min = 1;
        int max = 1;
        if (minOccurs != null) {
            try {
                min = Integer.parseInt(minOccurs);
            } catch (NumberFormatException e) {
                /* retain the default */
            }
        }
        if (maxOccurs != null) {
            if (maxOccurs.equals("unbounded")) {
                max = -1;
            } else {
                try {
                    max = Integer.parseInt(maxOccurs);
                    // When the workspace threshold is positive, a larger finite max is treated as
                    // unbounded; with a threshold of 1000, maxOccurs="5000" becomes -1.
                    if (workspace._useUnboundedForMaxOccurs > 0) {
                        if (max > workspace._useUnboundedForMaxOccurs) {
                            max = -1;
                        }
                    }
                } catch (NumberFormatException ne) {
                    max = min;
                }
            }
        }
        occurs[MIN_INDEX] = min;
        occurs[MAX_INDEX] = max;
        // A finite max below min, such as min 3 and max 2, records XSDC-012, but the values are
        // still returned and applied as they are.
        if ((max != -1) && (max < min)) {
            workspace.addError(
                baseIdentifier, getSource(node),
                "XSDC-012",
                new LocalizedMessage(
                    XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_INCORRECT_OCCURRENCE,
                    null)
            );
        }

        return occurs;
    }

    /**
     * Only the exact text "true" counts; "1" or "TRUE" give false.
     */
    protected boolean retrieveMixed(ElementNode node) {
        String mixed = node.getAttributeValue(null, MIXED);
        return (
            (mixed != null) &&
            (mixed.equals("true"))
        );
    }

    /**
     * defaultAttributesApply defaults to true when absent; any value other than "true" gives
     * false.
     */
    protected boolean retrieveDefAttr(ElementNode node) {
        String defAttr = node.getAttributeValue(null, DEFAULT_ATTR_APPLY);
        return ((defAttr == null) || (defAttr.equals("true")));
    }

    /**
     * Returns eight booleans as (present, value) pairs for compliant, preserve, named and leading,
     * in that order. Each value is true only for the exact text "true". The rules below then
     * adjust presence: an explicit non-true compliant drops the other three, an explicit non-true
     * preserve drops named and leading, and named or leading forces preserve and compliant on.
     */
    protected boolean[] retrieveSAGTypeAttribs(ElementNode node) {

	    String compliant =  node.getAttributeValue(SAG_URI, COMPLIANT);
	    String preserve =  node.getAttributeValue(SAG_URI, PRESERVE_TEXT);
	    String leading =node.getAttributeValue(SAG_URI, LEADING_TEXT);
	    String named = node.getAttributeValue(SAG_URI, NAMED_TEXT);


	    boolean compliantFlag = false;
	    if (compliant != null)
	        compliantFlag = compliant.equals("true");

	    boolean preserveFlag = false;
	    if (preserve != null)
	        preserveFlag = preserve.equals("true");

	    boolean namedFlag = false;
	    if (named != null)
	        namedFlag = named.equals("true");

	    boolean leadingFlag = false;
	    if (leading != null)
	        leadingFlag = leading.equals("true");

	    // The presence of preserve, named and leading is cleared here, while their flags keep what
	    // was read above.
	    if (compliant != null && !compliantFlag)
	    {
	        preserve = null;
	        named = null;
	        leading = null;
	    }

	    if (preserve != null && !preserveFlag)
	    {
	    	named = null;
	        leading = null;
	    }

	    //implication: if named/leading text is set, then preserve text becomes true
	    if (named != null || leading != null)
	    {
	        preserve = "true";
	        preserveFlag = true;
	    }

	    //if preserve != null, then compliant in effect becomes true
	    if (preserve != null)
	    {
	        compliant = "true";
	        compliantFlag = true;
	    }

	    return new boolean[] { compliant != null, compliantFlag,
	            preserve != null, preserveFlag,
	            named != null, namedFlag,
	            leading != null, leadingFlag};
    }

    /**
     * Type 1 is a simple type and also accepts built-in names; -1 accepts any workspace type.
     * Otherwise the workspace type must have exactly the requested abstraction type. Every failing
     * case records XSDC-003 and does not throw.
     */
    protected void check(
        QName name, int type, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
    throws WMDocumentException {
        // type 1: simple type, -1: any abstraction type
        if (type == 1) {
            if (BuiltIns.current().containsKey(name)) return;
        }
        Type typeDef = (Type) workspace.types.get(name);
        if ((typeDef != null) && ((typeDef.getAbstractionType() == type) || (type == -1))) {
            return;
        }
        workspace.addError(
            baseIdentifier, getSource(node),
            "XSDC-003",
            new LocalizedMessage(
                XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                null)
        );
    }

    /**
     * Appends the elements in order without checking for duplicates; a null on either side makes
     * it a no-op.
     */
    protected static final void copy(Vector source, Vector destination) {
        if ((source == null) || (destination == null)) return;

        int size = source.size();
        for (int index = 0; index < size; index++) {
            destination.addElement(source.elementAt(index));
        }
    }

    /**
     * Iterates over a toArray snapshot of the source; the destination set decides what happens to
     * duplicates.
     */
    protected static final void copy(HashSet source, HashSet destination) {
        if ((source == null) || (destination == null)) return;

        Object sArray[] = source.toArray();
        for (int index = 0; index < sArray.length; index++) {
            destination.add(sArray[index]);
        }
    }

    /**
     * A model is prohibited only when both bounds are 0; a null model is not prohibited.
     */
    protected static final boolean isProhibited(Model model) {
        if (model == null) return false;

        int minOccurs = model.getMinOccurs();
        int maxOccurs = model.getMaxOccurs();
        if ((minOccurs == maxOccurs) && (minOccurs == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Sentinel key that lookup matches against AnyAttribute entries.
     */
    public static final QName ANY_ATTRIBUTE =
        QName.create(null, "$$ANY_ATTRIBUTE");

    /**
     * Linear scan that returns the index of the first match, or -1 for a null container or when
     * nothing matches. Entries that are not any-attributes are compared with item.equals(key).
     */
    protected int lookup(Vector container, QName key) {
        int index = -1;
        if(container == null) {
        	return index;
        }

        int size = container.size();
        for (int i = 0; i < size; i++) {
            Object item = container.elementAt(i);
            // an any-attribute has no QName of its own
            if (item instanceof AnyAttribute) {
                // it matches only the key that stands for an any-attribute
                if (key.equals(ANY_ATTRIBUTE)){
                    index = i;
                    break;
                }
            }
            else if (item.equals(key)) {
                index = i;
                break;
            }
        }
        return index;
    }
    
}
