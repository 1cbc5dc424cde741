package com.wm.lang.schema.gen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;

/**
 * An attribute definition becomes an attribute of the element's complex type: unqualified, of a
 * simple type after its DTD type (string for CDATA and enumerations, with the enumeration as
 * facet; ID, IDREF and ENTITY the datatypes of the same name; string for the other token
 * types), required for #REQUIRED, with its fixed or default value. The attributes wait in the
 * workspace for their element.
 */
class AttributeDefExp extends Expression
{
    public void translate(Object definition, CompilerWorkspace workspace)
    {
        AttributeDef def = (AttributeDef) definition;
        Name prefix = def.getNSPrefix();
        // Prefix and local name are joined as written, for example "xlink:href"; no namespace is
        // looked up for an attribute.
        String name = (prefix != null ? prefix + ":" : "") + def.getLocalName();

        WmAttribute attr = new WmAttribute(name);
        attr.setType(createType(def, workspace));
        // Fixed and default values come from the same getter, so exactly one of the two is set.
        if (def.isFixed())
        {
            attr.setFixedValue(def.getDefaultValue());
        }
        else
        {
            attr.setDefaultValue(def.getDefaultValue());
        }
        attr.setRequired(def.isRequired());
        // The attribute waits here until ElementDefExp builds its element's type and then empties
        // the list.
        workspace.attributes.addElement(attr);
    }

    private SimpleType createType(AttributeDef def, CompilerWorkspace workspace)
    {
        String type = def.getAttributeType();
        String[] enumeration = def.getEnumeration();
        String typeName = "string";
        // An enumeration keeps the type string whatever the declared type, and a null type also
        // gives string.
        if (type != null && enumeration == null)
        {
            switch (type)
            {
                case "ID": case "IDREF": case "ENTITY":
                    typeName = type;
                    break;
                default:
                    typeName = "string";
            }
        }
        try
        {
            Datatype dt = Datatype.create(typeName);
            if (enumeration != null)
            {
                IData facets = IDataFactory.create();
                IDataCursor c = facets.getCursor();
                c.insertAfter("enumeration", enumeration);
                c.destroy();
                dt.setFacets(facets, workspace.getLocale());
            }
            return dt;
        }
        catch (Exception e)
        {
            // On failure the attribute gets a null type, and the error makes the compile
            // unsuccessful.
            workspace.addError(def.getLocalName().toString(), "DTDC-002",
                new com.wm.util.LocalizedMessage(com.wm.lang.schema.gen.resources.GenMessageBundle.class,
                    com.wm.lang.schema.gen.resources.GenMessageBundle.MESSAGE_INVALID_ATTRIBUTE_TYPE, "", e.toString()));
            return null;
        }
    }
}
