package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * A simpleType definition: its base (base attribute, derivedBy list for a list) and its facets
 * give the datatype, which a named definition puts into the compiled schema and an anonymous one
 * hands to its parent. Inside a redefined document a redefined type is kept under its new name.
 */
public class SimpleTypeExp extends TypeExp
{
    public SimpleTypeExp()
    {
        super();
        setBaseIdentifier("simpleType");
    }

    void customize(final Type t)
    {
        t.setAbstractionType(Type.SIMPLE);
    }

    void setBaseType(final Type t, final QName base)
    {
        t.setBaseType(base);
    }

    public void symbolize(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        // A definition in the redefined document is registered under the new name its redefinition
        // gave it, so it and the redefinition never compete for one name. Normal registration runs
        // only when there is no rename.
        if (!symbolizeRenamed(this, node, ws, bid))
        {
            super.symbolize(node, ws, bid);
        }
    }

    public void redefine(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        redefineType(node, ws);
    }

    public void rename(ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        ws.renameType(definedName(node, ws));
    }

    /**
     * Registers a definition of a redefined document under the name its redefinition gave it
     * (XSDC-002 when the name is taken); false when the definition keeps its name.
     */
    static boolean symbolizeRenamed(TypeExp exp, ElementNode node, XSDWorkspace ws, String bid)
        throws WMDocumentException
    {
        QName renamed = renamedType(node, ws);
        if (renamed == null)
        {
            return false;
        }
        Type define = Type.create(renamed, node);
        exp.customize(define);
        // put returns the previous entry, so a non-null result means the name was already taken.
        // The new definition still replaces the old one.
        if (ws.types.put(renamed, define) != null)
        {
            ws.addError(bid, getSourceForNode(node), "XSDC-002", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, ""));
        }
        return true;
    }

    /**
     * Notes a definition inside a redefine element as redefining the type of its name.
     */
    static void redefineType(ElementNode node, XSDWorkspace ws)
    {
        if (ws.isProcessingRedefine())
        {
            ws.redefineType(definedName(node, ws));
        }
    }

    /**
     * The name a definition defines in the current target namespace.
     */
    static QName definedName(ElementNode node, XSDWorkspace ws)
    {
        return QName.create(ws.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        // The children translate into their own space. That way the type hierarchy they collect
        // can be attached to this type, or copied to the parent for an anonymous one.
        Space aux = new Space();
        SimpleType type = generate(node, ws, aux, bid, true);
        complete(type, node, ws, space, aux, bid);
    }

    /**
     * Walks the children of a simple type definition into a space.
     */
    protected void translateContent(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        super.translate(node, ws, space, bid);
    }

    /**
     * Names and registers a named type, or hands an anonymous one to the parent space, with the
     * names of the types it derives from.
     */
    protected void complete(SimpleType type, ElementNode node, XSDWorkspace ws, Space space, Space aux, String bid)
        throws WMDocumentException
    {
        // Nothing is put anywhere when no type was generated.
        if (type == null)
        {
            return;
        }
        String name = node.getAttributeValue(null, NAME);
        // Without a name attribute the type is anonymous and belongs to the enclosing definition.
        if (name == null)
        {
            space.put(type);
            copy(aux.typeHeirarchy, space.typeHeirarchy);
            return;
        }
        type.setName(typeName(node, ws));
        type.setTypeHeirarchy(aux.typeHeirarchy);
        putType(type, node, ws, bid);
    }

    /**
     * The local name a named definition is compiled under: its name, or inside a redefined
     * document the name its redefinition gave it.
     */
    static String typeName(ElementNode node, XSDWorkspace ws)
    {
        QName renamed = renamedType(node, ws);
        return renamed != null ? renamed.getNCName() : node.getAttributeValue(null, NAME);
    }

    static QName renamedType(ElementNode node, XSDWorkspace ws)
    {
        // Renames apply only while the redefined document itself is compiled. Anywhere else a
        // definition keeps its declared name.
        if (!ws.isCurrentRedefineTarget())
        {
            return null;
        }
        return ws.getTypeRename(definedName(node, ws));
    }

    /**
     * Puts a named type into the compiled schema: a type of the same name there already is an
     * error (XSDC-002); one in another schema of the namespace a warning (XSDC-081), unless that
     * namespace is compiled now.
     */
    static void putType(ContentType type, ElementNode node, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        ContentType dup = null;
        try
        {
            // put returns the type already held under this name, or null.
            dup = ws.cSchema.put(type);
        }
        catch (TNSException tns)
        {
            String tnsname = ws.cSchema.getTargetNamespace();
            // The clash is reported only for a named target namespace that schemaMap does not
            // hold. dup stays null after the catch, so no XSDC-002 follows a TNSException.
            if (tnsname != null && !XSDSourcePackagerHack.schemaMap.containsKey(tnsname))
            {
                ws.addWarning(bid, Expression.getSourceForNode(node), "XSDC-081",
                    new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, "", tns.getSchemaName()));
            }
        }
        if (dup != null)
        {
            ws.addError(bid, Expression.getSourceForNode(node), "XSDC-002",
                new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, ""));
        }
    }
}
