package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.LegacyFacet;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.util.SimpleTypeHelper;

//
// XSDX Component Extractor / Coder: com.wm.xsd.component.XSLegacyFacet
//
//
// Converts XSDX component to XSD string and/or namespace list
//
//
// This coder will handle a legacy facet object.  However it will
// write it as a 'real' facet as determined by the method
// mapFacets(parent facetName) provided by the SimpleTypeHelper
// utility class.
//
public class LegacyFacetCoder extends BaseComponentCoder
        implements IComponentCoder
{
    public LegacyFacetCoder()
    {
    }

    public ITags createStartTags(Object p_component, IContext p_context)
    {        
        ITags tags = getTags(p_context);
        // Legacy facet names are translated by mapFacets; a name with no mapping returns null and
        // nothing is written.
        LegacyFacet facet = (LegacyFacet) p_component;
        String facetName = facet.getName();
        Object value = facet.getValue();

        facetName = SimpleTypeHelper.mapFacets(facetName);
        
        if (facetName != null && value != null)
        {
            // First we'll deal with the "enumeration" and "pattern" facets since
            // they are special cases.  There could be multiple enumeration or 
            // pattern facets for a given SimpleType component.
            if ((facetName.equals("enumeration")) ||(facetName.equals("pattern")))
            {            
                // For these two facets the value must be a String array; another type throws
                // ClassCastException.
                String[] values = (String[])value;
                
                // Need to scan through each enum value and print out a seperate facet for
                // for each enum.  pattern一般不可能出现多个，为了适应多个，也是采用此方式
                String tempString;
                for (int j = 0; j < values.length; j++) {
                    // We need to process the enumeration value through the EntityTable class 
                    // so we can replace any special chars/entities with the appropriate 
                    // representation.            
                    values[j] = EntityTable.getXmlString(values[j], true);           
                    tempString = Strings.cat(XSD_PREFIX_OPEN, facetName,
                        composeAttribute(VALUE, values[j]),
                        CLOSE_GREATER_THAN);
                    tags.add(tempString);
                }
            }
            // 不是重复出现的facet，一般都是简单设置属性值，方式一致
            else
            {
                // Other facets are written through toString without escaping.
                String tempString = Strings.cat(XSD_PREFIX_OPEN, facetName,
                                           composeAttribute(VALUE, value.toString()),
                                           CLOSE_GREATER_THAN);
                tags.add(tempString);
            }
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
