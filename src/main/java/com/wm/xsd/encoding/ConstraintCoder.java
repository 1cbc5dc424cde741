package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.util.SimpleTypeHelper;

import java.util.Stack;

//
// XSDX Component Extractor / Coder: com.wm.xsd.component.XSConstraint
//
//
// Converts XSDX component to XSD string and/or namespace list
//
public class ConstraintCoder extends BaseComponentCoder
        implements IComponentCoder
{
    public ConstraintCoder()
    {
    }

    public ITags createStartTags(Object p_component, IContext p_context)
    {
        // Emits one self-closing facet tag per value; facets never produce end tags.
        ITags tags = getTags(p_context);
        Constraint constraint = (Constraint) p_component;
        String facetName = constraint.getName();
        String[] value = constraint.getValue();
        boolean isFixed = constraint.getFixed();
        String nsDeclaration = null;
        String enumString = null;
        String xmlns = null;
        String localName = null;
        String whiteSpace = "collapse";
        String explicitTimezone = null;
        Name namespace = null;

        Object preComp = p_context.previousComponent();
        // Check if the current Simple Type has a basetype of Qname
        // or NOTATION, then the enums need to be handled differently
        QName baseQName = SimpleTypeHelper.getBaseTypeQName((Datatype) preComp);

        nsDeclaration = "";
        
        // check /is extension current state
        boolean isExtensionFlag = false;
        Stack flags = p_context.getIsExtensionFlags();
        // The top of the stack tells whether we are inside an extension; an empty stack counts as
        // not an extension.
        if(!flags.isEmpty()) {
            isExtensionFlag = ((Boolean) flags.peek()).booleanValue();
        }
        
        // A null value array emits no facet tag, only the empty-tag flag.
        if (value != null)
        {
            // First we'll deal with the "enumeration" and "pattern" facets since
            // they are special cases - "enumeration" and "pattern"可以重复出现
            if ((facetName.equals("enumeration")) ||(facetName.equals("pattern")))
            {
                // Only add stuff if we're not an extension.
                if (!isExtensionFlag)
                {
                    // Need to scan through each enum value and print out a seperate facet for
                    // for each enum.  pattern一般不可能出现多个，为了适应多个，也是采用此方式
                    for (int j=0; j<value.length; j++) {	
                        enumString = value[j];
	            // Check if this is a QName enum
    		    if (facetName.equals("enumeration") && 
        		  ((baseQName == TYPE_QNAME) || (baseQName == TYPE_NOTATION)))
        		{
            		    // The enum value is expected as "local {uri}"; the -1 drops the single
            		    // character before the brace. A value without '{' makes substring throw.
            		    localName = enumString.substring(0, enumString.indexOf('{') - 1);
            		    xmlns = enumString.substring(enumString.indexOf('{') + 1,
                                         enumString.indexOf('}'));
            		
            		    QName qName = QName.create(xmlns, localName);
            		    namespace = qName.getNamespaceName();
            		    // Only namespaces not yet in scope get an xmlns declaration on this facet
            		    // tag.
            		    if (p_context.getXMLPrefixFromInScope(namespace) == null) {
                	        nsDeclaration = composeNSDeclaration(namespace, p_context);
            		    }
                	    // The prefix comes from the declaration just added, so this must run after
                	    // composeNSDeclaration.
                	    enumString = composeQName(qName, p_context);
        		}
                	
        		// We need to process the enumeration value through the EntityTable class so we
        		// can replace any special chars/entities with the appropriate representation.
        		enumString = EntityTable.getXmlString(enumString, true);
                	
        		String tempString = Strings.cat(XSD_PREFIX_OPEN, facetName,
                                           composeAttribute(VALUE, enumString),
                                           (isFixed?composeAttribute(FIXED, "true"):""),
                                           nsDeclaration, CLOSE_GREATER_THAN);
        		tags.add(tempString);
        		// The declaration lives only on this one tag, so it is taken out of scope again;
        		// otherwise later tags would use a prefix that is not declared where they appear.
        		if (!"".equals(nsDeclaration))
        		{
           		    p_context.removeNamespaceDeclFromInScope(namespace);
        		}
        		// Reset so the next enum value does not repeat this declaration.
        		nsDeclaration="";
                    }// for
                }// if
            }

            // 不是可以重复出现的component，一般都是设置单个属性，单个属性的方式
            else
            {
                if (facetName.equals("whiteSpace"))
                {
                    // Only add stuff if we're not an extension.
                    if (!isExtensionFlag)
                    {
                        // Numeric codes map as 1 collapse, 2 replace, 3 preserve; any other number
                        // keeps the default collapse. Non-numeric text throws
                        // NumberFormatException.
                        int val = Integer.parseInt(value[0]);
                        if (val == 1)
                        {
                            whiteSpace = "collapse";
                        }
                        else if (val == 3)
                        {
                            whiteSpace = "preserve";
                        }
                        else if (val == 2)
                        {
                            whiteSpace = "replace";
                        }

                        String tempString = Strings.cat(XSD_PREFIX_OPEN, facetName,
                                           composeAttribute(VALUE, whiteSpace),
                                           CLOSE_GREATER_THAN);
                        tags.add(tempString);
                    }
                }
                else if (facetName.equals("explicitTimezone"))
                {
                    // Only add stuff if we're not an extension.
                    if (!isExtensionFlag)
                    {
                        // Codes map as 1 required, 2 prohibited, 3 optional; any other number
                        // leaves the value null, so the literal text null is written.
                        int val = Integer.parseInt(value[0]);
                        if (val == 3)
                        {
                            explicitTimezone = "optional";
                        }
                        else if (val == 2)
                        {
                            explicitTimezone = "prohibited";
                        }
                        else if (val == 1)
                        {
                            explicitTimezone = "required";
                        }

                        String tempString = Strings.cat(XSD_PREFIX_OPEN, facetName,
                                           composeAttribute(VALUE, explicitTimezone),
                                           CLOSE_GREATER_THAN);
                        tags.add(tempString);
                    }
                }
                // Assertion
                // Extra bit of code here to parse out the xpathDefaultNamespace
                else if (facetName.equals("assertion"))
                {
                    // Only add stuff if we're not an extension.
                    if (!isExtensionFlag)
                    {
                        String assertion = value[0].trim();
                        String assertionNamespace = null;
                        // If there is a trailing }, we need to grab the test expression
                        // and the namespace.
                        if (assertion.endsWith("}")) 
                        {
                            int i = assertion.lastIndexOf("{");
                            // A brace at index 0 is not treated as a namespace suffix.
                            if (i > 0)
                            {
                                assertionNamespace = assertion.substring(i+1, 
                                                                         assertion.length()-1);
                                assertion = assertion.substring(0, i-1);
                            }
                        }
                            
                        // The assertion text is escaped, like enumeration values.
                        String tempString  = Strings.cat(
                                                      XSD_PREFIX_OPEN,
                                                      facetName,
                                                      " test=\"", 
                                                      EntityTable.getXmlString(assertion, true), 
                                                      "\" ");
                        if (assertionNamespace != null) 
                        {
                            tempString = Strings.cat(tempString,  
                                                     "xpathDefaultNamespace=\"", 
                                                     assertionNamespace,
                                                     "\"");
                        }
                        tempString = Strings.cat(tempString,  
                                                 CLOSE_GREATER_THAN);
                        tags.add(tempString);
                    }
                }
                
                else
                {
                    // don't skip if we are an extension - doesn't apply
                    String tempString = Strings.cat(XSD_PREFIX_OPEN, facetName,
                                           composeAttribute(VALUE, value[0]),
                                           CLOSE_GREATER_THAN);
                    tags.add(tempString);
                }
            }// else
        }

        // facets have no children, yet
        tags.setEmptyTag(true);
        return tags;
    }

    public ITags createEndTags(Object p_component, IContext p_context)
    {
        ITags tags = getTags(p_context);
        return tags;
    }
}
