package com.wm.xsd.coder;

import com.wm.lang.schema.xsd.Expression;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;

/**
 * Base for the coders that turn schema components into XSD text; every helper returns a fragment
 * string and leaves writing it out to the caller.
 */
public abstract class BaseComponentCoder implements XSDKeys
{
    // the '<' and '>' are combined with '/' when need
    protected static final char LESS_THAN_CHAR = '<';
    protected static final char GREATER_THAN_CHAR = '>';
    protected static final char SPACE_CHAR = ' ';
    
    protected static final String LESS_THAN = "<";
    protected static final String CLOSE_LESS_THAN = "</";
    protected static final String GREATER_THAN = ">";    
    protected static final String CLOSE_GREATER_THAN = "/>";
    protected static final String SPACE = " ";
        
    /**
     * Opens a quoted attribute value; each use must be closed with QUOTE, so the value itself is
     * inserted between them unescaped.
     */
    protected static final String EQUALS = "=\"";
    protected static final String QUOTE = "\"";
    protected static final String COLON = ":";

    // equivalent to xmlns:(prefix)=
    protected static final String OPEN_NAMESPACE_DECL_COLON =
            SPACE + "xmlns" + COLON;

    // generic attribute and attribute value strings
    protected static final String NAME              = "name";
    protected static final String MIXED             = "mixed";
    protected static final String TRUE              = "true";
    protected static final String USE               = "use";
    protected static final String REQUIRED          = "required";
    protected static final String OPTIONAL          = "optional";
    protected static final String PROHIBITED        = "prohibited";
    protected static final String REF               = "ref";
    protected static final String TYPE              = "type";
    protected static final String MIN_OCCURS        = "minOccurs";
    protected static final String MAX_OCCURS        = "maxOccurs";
    protected static final String NILLABLE          = "nillable";
    protected static final String PROCESS_CONTENTS  = "processContents";
    protected static final String LAX               = "lax";
    protected static final String BASE              = "base";

    protected static final String XSD_PREFIX_OPEN   = "<xsd:";

    // facet specific stuff
    protected static final String VALUE = "value";
    protected static final String FIXED = "fixed";

    // Attribute and attribute value strings
    protected static final String ITEM_TYPE    = "itemType";
    protected static final String MEMBER_TYPES = "memberTypes";
    protected static final String UNBOUNDED    = "unbounded";
    protected static final String WSDL_ARRAY_TYPE = "wsdl:arrayType";

    protected static final String PRESERVE     = "preserve";
    protected static final String REPLACE      = "replace";
    protected static final String COLLAPSE     = "collapse";
    
    protected static final String FORM         = "form";
    protected static final String QUALIFIED    = "qualified";
    
    // Namespace bits for SOAP-Encoded types
    protected static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    protected static final Name SOAP_ENC_NAME = Name.create(SOAP_ENC);
    protected static final Name SOAP_ENC_PREFIX = Name.create("SOAP_ENC");   

    // Namespace bits for WSDL
    protected static final String WSDL_11 = "http://schemas.xmlsoap.org/wsdl/";
    protected static final Name WSDL_11_NAME = Name.create(WSDL_11);
    protected static final Name WSDL_PREFIX = Name.create("wsdl");
    
    // Prefix for SAG attributes
    protected static final Name SAG_ATTR_PREFIX = Name.create("sagns");
    
    // -----------------------------------------------------------
    // A shared Namespaces object. This is used to keep track of any
    // namespaces created while writing our schema components.
    // -----------------------------------------------------------
    protected static final Namespaces ns = XSComponentFactory.createNamespaces();
    
    //
    // -----------------------------------------------------------
    // Abstract class with helper methods for encoding common pieces
    // -----------------------------------------------------------
    //
    protected BaseComponentCoder()
    {
    }

    // fetch the context's tag object and clear it
    protected ITags getTags(IContext p_context)
    {
        // The context hands back one shared tags object, so clearing it here drops whatever the
        // previous coder call left in it; callers must use the result before the next getTags.
        ITags temp = p_context.getTags();
        temp.clear();
        return temp;
    }

    //
    // compose a namespace declaration and add the namespace with its associated prefix
    // to the context's in-scope declarations.
    //
    protected String composeNSDeclaration(Name p_namespace, IContext p_context)
    {
        Name xmlPrefix;

        if (p_namespace != null)
        {
            // A namespace already in scope keeps its prefix and is not added again, but the
            // declaration string is still returned for it.
            xmlPrefix = p_context.getXMLPrefixFromInScope(p_namespace);

            if (xmlPrefix == null)
            {
                // we'll check to see if it matches one of our constant namespace values (WSDL or SOAP ENCODING)
                // before we create a new prefix. Make sure to add any namespace declarations we
                // make to the in-scope table as well, by calling addNamespaceDeclToInScope
                if (p_namespace == SOAP_ENC_NAME)
                {
                    xmlPrefix = SOAP_ENC_PREFIX;
                }
                else if (p_namespace == WSDL_11_NAME)
                {
                    xmlPrefix = WSDL_PREFIX;
                }
                // See if it's the SAG URI, because we want to pick up the correct prefix here
                else if (p_namespace == Expression.SAG_URI)
                {
                    xmlPrefix = SAG_ATTR_PREFIX;
                }
                else
                {
                    xmlPrefix = p_context.createXMLPrefix(p_namespace);
                }

                // Recorded in scope so later composeQName calls reuse this prefix instead of
                // minting another.
                p_context.addNamespaceDeclToInScope(p_namespace, xmlPrefix);
            }

            // For example a namespace urn:a with prefix ns gives ' xmlns:ns="urn:a"' with a
            // leading space, ready to append inside a start tag.
            return Strings.cat(OPEN_NAMESPACE_DECL_COLON, xmlPrefix.toString(), EQUALS,
                               p_namespace.toString(), QUOTE);
        }
        else
        {
            // A null namespace yields an empty string so callers can concatenate the result
            // unconditionally.
            return "";
        }
    }

    //
    // create an attribute value string: " name="value""
    //
    protected String composeAttribute(String p_name, String p_value)
    {
        // Value is inserted as given; callers escape it first, as the facet coders do through
        // EntityTable.
        return Strings.cat(SPACE, p_name, EQUALS, p_value, QUOTE);
    }

    //
    // Create a SAG attribute value string: " sagns:name="value""
    //
    protected String composeSAGAttribute(String p_name, String p_value)
    {
        // Always uses the sagns prefix, regardless of which prefix the context has for the SAG
        // namespace.
        return Strings.cat(SPACE, SAG_ATTR_PREFIX.toString(), 
                           COLON, p_name, EQUALS, p_value, QUOTE);
    }
    
    //
    // create an ending tag: </name>
    //
    protected String composeEndTag(String p_name)
    {
        return Strings.cat(CLOSE_LESS_THAN, p_name, GREATER_THAN);
    }

    //
    // compose a qualified name i.e. <prefix>:<name>
    //
    protected String composeQName(QName p_qname, IContext p_context)
    {
        Name namespace = p_qname.getNamespaceName();

        // Names without a namespace are written unprefixed.
        if (namespace == null)
        {
            return p_qname.getNCName();
        }

        Name xmlPrefix = p_context.getXMLPrefixFromInScope(namespace);

        // Unlike composeNSDeclaration, this only registers the prefix; it produces no xmlns
        // declaration, so the caller must make sure one is written.
        if (xmlPrefix == null)
        {
            xmlPrefix = p_context.createXMLPrefix(namespace);
            p_context.addNamespaceDeclToInScope(namespace, xmlPrefix);
            // Make sure we put that new prefix pair in the shared Namespaces object too
            ns.put(namespace, xmlPrefix);
        }

        return Strings.cat(xmlPrefix.toString(), COLON, p_qname.getNCName());
    }
}
