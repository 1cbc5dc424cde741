package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmTag;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Makes the document type field of one schema tag: a record for an element of complex type (a
 * record reference while the context makes a remote record), a string field carrying the simple
 * type otherwise. The field is named after the tag, with the prefix the context knows for its
 * namespace, and "@" before the name of an attribute. An element takes its dimension and
 * optionality from the context's current flat model entry and its nillability from the element.
 * The caller fills the fields of a record.
 */
public class Builder
{
    public Builder()
    {
    }

    public NSField build(WmTag tag, Context context)
    {
        Namespace ns = context.getNamespace();
        String name = createFieldName(tag, context);
        boolean isElement = tag.getTagType() == WmTag.TAGTYPE_ELEMENT;
        Flat flat = isElement ? context.getCurrentFlatModel() : null;
        // Only a repeatable flat entry makes a list (dimension 1). Attributes have no flat entry
        // and are always dimension 0.
        int dim = (flat != null && flat.isRepeatable()) ? 1 : 0;

        ContentType type = tag.getType();
        NSField field;
        if (type != null && type.getType() == ContentType.COMPLEX)
        {
            NSRecord rec;
            if (context.isCreatingRemoteRecord())
            {
                // The target starts empty and closed and carries the field's name; the caller
                // fills its fields. The reference, not the target, takes the dimension.
                NSRecord target = new NSRecord(ns, name, 0);
                target.setClosed(true);
                rec = new NSRecordRef(ns, name, target, dim);
            }
            else
            {
                rec = new NSRecord(ns, name, dim);
            }
            rec.setClosed(true);
            field = rec;
        }
        else
        {
            field = new NSField(ns, name, 1, dim);
            if (type instanceof SimpleType)
            {
                SimpleType st = null;
                try
                {
                    // If cloning throws, st stays null and the field is given a null content type.
                    st = (SimpleType) SimpleTypeUtil.cloneSmartly(ns, (SimpleType) type, context.getSchemaDomain());
                }
                catch (Exception e)
                {
                    // the field keeps no content type, as for element fields of complex types
                }
                field.setContentType(st);
            }
        }

        if (flat != null)
        {
            // Optionality is set only for elements with a current flat entry; attributes keep the
            // field's default.
            field.setOptional(!flat.isRequired());
        }
        if (tag instanceof WmElement)
        {
            // Only WmElement tags carry nillability; other tags leave the field's default.
            field.setNillable(((WmElement) tag).isNullable());
        }
        field.setGlobal(tag.isGlobal());
        QName qname = tag.getQName();
        // A tag without a QName gets a null XML namespace on its field.
        Name tns = qname != null ? qname.getNamespaceName() : null;
        Util.setXmlNamespace(field, tns);
        return field;
    }

    /**
     * The name of a tag's field: [@][prefix:]name, the prefix being the one the context knows for
     * the tag's namespace (recorded as used); the name is NCName-decoded when the context asks for
     * it and no prefix is added.
     */
    public String createFieldName(WmTag tag, Context context)
    {
        String name = tag.getName();
        String fn = context.useNCNameDecoder() ? NCName.decode(name) : name;
        QName qname = tag.getQName();
        Name tns = qname != null ? qname.getNamespaceName() : null;
        if (tns != null)
        {
            String prefix = context.resolveURIReferenceToPrefix(tns.toString());
            if (prefix != null)
            {
                // Only prefixes that actually appear in a field name are recorded, so the used
                // pairs cover exactly what the generated names need.
                context.addUsedPrefixURIPair(prefix, tns.toString());
                fn = prefix + ":" + name;
            }
        }
        if (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE)
        {
            // "@" goes before any prefix, giving "@prefix:name".
            fn = "@" + fn;
        }
        return fn;
    }
}
