package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.lc.ComplexTypeExp;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;


/**
 * What the restriction handlers share: a restriction inside a complex type restricts complex
 * (or simple) content (translateC), one elsewhere derives a simple type (translateS); the base
 * definition is translated
 * into a space of its own (a complex base by its content, a simple one by the type it defines,
 * a built-in one by a copy); restricted attributes are merged into the base's and a restricted
 * attribute wildcard must lie within the base's.
 */
public abstract class RestrictionCommon extends Expression
{
    /**
     * Values of getQualifier: any namespace, or any but the listed ones. Any other value means a
     * plain list.
     */
    static final int QUALIFIER_ANY = 0;
    static final int QUALIFIER_OTHER = 1;

    /**
     * A restriction of complex or simple content.
     */
    protected abstract void translateC(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException;

    /**
     * A restriction deriving a simple type.
     */
    protected abstract void translateS(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException;

    /**
     * Translates the base named by a restriction into baseSpace, with the base's name in its type
     * hierarchy; an unknown base is an error (XSDC-005). Inside a redefinition the base names
     * the redefined type.
     */
    protected void processBaseDefinition(String base, ElementNode node, XSDWorkspace workspace, Space baseSpace,
                                         String baseIdentifier) throws WMDocumentException
    {
        QName name = computeQName(base, node, workspace, baseIdentifier);
        // When no name results, baseSpace is left untouched and no error is reported here.
        if (name == null)
        {
            return;
        }
        // Inside a redefine, a base naming a redefined type is renamed, so the restriction derives
        // from the original kept under its new name.
        if (workspace.isProcessingRedefine())
        {
            String renamed = workspace.calcTypeRename(name.getNCName());
            if (renamed != null)
            {
                name = QName.create(name.getNamespace(), renamed);
            }
        }
        // anyType has no content to restrict; only its name is recorded.
        if (ANY_TYPE_NAMES.contains(name))
        {
            baseSpace.typeHeirarchy.add(name);
            return;
        }
        Type type = (Type) workspace.types.get(name);
        if (type != null && type.getAbstractionType() == Type.COMPLEX)
        {
            // The cycle check comes before collect. On a cycle the base name stays out of the
            // hierarchy.
            if (workspace.cyclicExtension != null && workspace.checkCyclicExtension(name))
            {
                workspace.addError(baseIdentifier, getSource(node), "XSDC-020", new LocalizedMessage(
                    XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_CYCLIC_TYPE_EXTENSION, ""));
                return;
            }
            ComplexTypeExp.collect(type.getDefinition(), workspace, baseSpace, baseIdentifier);
        }
        else if (type != null)
        {
            processSimpleBase(name, type, node, workspace, baseSpace, baseIdentifier);
        }
        else if (BuiltIns.current().containsKey(name))
        {
            createSimpleType(name, workspace, baseSpace, baseIdentifier, node);
        }
        else
        {
            workspace.addError(baseIdentifier, getSource(node), "XSDC-005", new LocalizedMessage(
                XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, ""));
            // The return keeps an unknown name out of the hierarchy; only a resolved base reaches
            // the add below.
            return;
        }
        baseSpace.typeHeirarchy.add(name);
    }

    /**
     * Puts into space the simple type a named simpleType definition defines, by translating its
     * content anew (a reference to the type when its content defines none).
     */
    static void processSimpleBase(QName name, Type type, ElementNode context, XSDWorkspace workspace, Space space,
                                  String baseIdentifier) throws WMDocumentException
    {
        // The definition is translated anew at each use, into a scratch space, so only its type
        // and hierarchy reach space.
        Space s = new Space();
        workspace.setState(State.CREATING_SIMPLETYPE);
        try
        {
            for (Node child = type.getDefinition().getFirstChildWm(); child != null; child = child.getNextSiblingWm())
            {
                if (child.getNodeType() == 1)
                {
                    XSDCompiler.SLAVE.translate((ElementNode) child, workspace, s, baseIdentifier);
                }
            }
        }
        finally
        {
            workspace.reset();
        }
        if (s.getType() != null)
        {
            space.put(s.getType());
        }
        else
        {
            // A definition that yields no type leaves a reference by name. String.valueOf turns a
            // null namespace into "null".
            space.put(DatatypeFactory.createReference(String.valueOf(context.getNamespaceUri()), name));
        }
        copy(s.typeHeirarchy, space.typeHeirarchy);
    }

    /**
     * Puts into space a copy of a built-in simple type, with the names of its ancestors.
     */
    protected void createSimpleType(QName base, XSDWorkspace workspace, Space space, String baseIdentifier,
                                    ElementNode context) throws WMDocumentException
    {
        // A hook that subclasses can override to build the simple type another way; here it is the
        // plain copy.
        cloneBuiltIn(base, workspace, space);
    }

    static void cloneBuiltIn(QName base, XSDWorkspace workspace, Space space)
    {
        // Copied from the workspace namespace. A null result still goes into space, and only a
        // type with a hierarchy adds names.
        SimpleType type = SimpleTypeUtil.cloneBI(workspace.ns, base);
        space.put(type);
        if (type != null && type.getTypeHeirarchy() != null)
        {
            copy(type.getTypeHeirarchy(), space.typeHeirarchy);
        }
    }

    /**
     * Merges a restricting attribute declaration into the base one: its type, default and fixed
     * values replace the base's when given, and it may make the attribute required.
     */
    protected void merge(WmAttribute base, WmAttribute restricted)
    {
        // A field left unset in restricted keeps the base's value. Each value given in restricted
        // overwrites the base object in place.
        if (restricted.getType() != null)
        {
            base.setType(restricted.getType());
        }
        if (restricted.getDefaultValue() != null)
        {
            base.setDefaultValue(restricted.getDefaultValue());
        }
        if (restricted.getFixedValue() != null)
        {
            base.setFixedValue(restricted.getFixedValue());
        }
        // A restriction can add required but never remove it: an optional restriction of a
        // required attribute stays required.
        if (restricted.isRequired())
        {
            base.setRequired(true);
        }
    }

    /**
     * Restricts the base attribute wildcard to the restricting one, which must allow no
     * namespace the base does not (XSDC-015 otherwise): the base takes its namespaces and its
     * processContents.
     */
    protected void applyRestriction(AnyAttribute base, AnyAttribute restricted, ElementNode node,
                                    XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
    {
        // When the restriction is invalid, base keeps its own wildcard unchanged.
        if (!isSubset(restricted, base))
        {
            workspace.addError(baseIdentifier, getSource(node), "XSDC-015", new LocalizedMessage(
                XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, ""));
            return;
        }
        // The base object is changed in place, so every holder of it sees the restricted wildcard.
        base.setQualifier(restricted.getQualifier());
        base.setURIs(restricted.getURIs());
        base.setProcessContents(restricted.getProcessContents());
    }

    /**
     * Whether every namespace wildcard r allows, b allows too: "any" (0) allows all, "other" (1)
     * all but its listed namespaces, a list (2) just its namespaces.
     */
    static boolean isSubset(AnyAttribute r, AnyAttribute b)
    {
        int bq = b.getQualifier();
        int rq = r.getQualifier();
        // When the base allows any namespace, every restriction fits. Otherwise a restriction that
        // allows any namespace is too wide.
        if (bq == QUALIFIER_ANY)
        {
            return true;
        }
        if (rq == QUALIFIER_ANY)
        {
            return false;
        }
        HashSet bUris = b.getURIs();
        HashSet rUris = r.getURIs();
        if (bq == QUALIFIER_OTHER)
        {
            // Suppose b is other than {"urn:a"}. An r that is other than {"urn:a", "urn:b"} fits,
            // and so does a list {"urn:b"}. A list {"urn:a"} does not fit.
            if (rq == QUALIFIER_OTHER)
            {
                // r excludes at least what b excludes
                return contains(rUris, bUris);
            }
            return !intersects(rUris, bUris);
        }
        // When b is a list, r must be a list of namespaces b lists. For example, b {"urn:a",
        // "urn:b"} and r {"urn:a"} fit.
        return rq != QUALIFIER_OTHER && contains(bUris, rUris);
    }

    /**
     * A null some counts as empty and always fits. A null all holds nothing, so it fails any
     * non-empty some.
     */
    private static boolean contains(HashSet all, HashSet some)
    {
        if (some == null)
        {
            return true;
        }
        Object[] items = some.toArray();
        for (Object item : items)
        {
            if (all == null || !all.contains(item))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean intersects(HashSet a, HashSet b)
    {
        // A null set on either side shares nothing.
        if (a == null || b == null)
        {
            return false;
        }
        Object[] items = a.toArray();
        for (Object item : items)
        {
            if (b.contains(item))
            {
                return true;
            }
        }
        return false;
    }
}
