/*
 * Builds one global element from the state that earlier expressions left in the workspace: the
 * attributes collected for it, the element names its content model mentions, and the model of its
 * last content particle. translate resolves the name, builds the type with createType and puts the
 * element into the schema for its namespace. It then moves the name from the pending set into the
 * defined set. The per-element state is always cleared afterwards, so each element definition
 * starts from empty lists and a null model.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementDef;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * An element definition becomes a global element of the schema of its namespace. Its type is
 * string for text-only content without attributes; otherwise an anonymous complex type with the
 * attributes translated before, text content as simple content, or the content model: empty,
 * any, mixed (the children's model inside a mixed model) or the model of the content particle,
 * with a reference to each element the model names.
 */
class ElementDefExp extends Expression
{
    /**
     * Kind codes passed to Model.create for the three content models built here by kind rather
     * than taken from the workspace.
     */
    static final int MODEL_MIXED = 4;
    static final int MODEL_ANY = 6;
    static final int MODEL_EMPTY = 7;

    public void translate(Object definition, CompilerWorkspace workspace)
    {
        ElementDef def = (ElementDef) definition;
        // An unknown prefix is only warned about and stays in the local name, so an element is
        // still built.
        QName name = computeQName(def.getNSPrefix(), def.getLocalName(), workspace);
        try
        {
            WmElement element = new WmElement(name.getNCName());
            element.setType(createType(def, workspace));

            // The schema for this namespace is created on first use; a null namespace shares one
            // schema.
            NSSchema schema = workspace.getSchema(name.getNamespace());
            WmElement dup = null;
            try
            {
                // A non-null result is reported as a duplicate-definition error. A TNSException is
                // only a warning that names the schema from the exception.
                dup = schema.put(element);
            }
            catch (TNSException tns)
            {
                workspace.addWarning(name.toDisplayString(), "DTDC-005",
                    new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_DUPLICATE_DEFINITION, "", tns.getSchemaName()));
            }
            if (dup != null)
            {
                workspace.addError(name.toDisplayString(), "DTDC-002",
                    new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_DUPLICATE_DEFINITION, "", name.toDisplayString()));
            }
            // Recorded even for a duplicate, so later content models naming this element do not
            // add it to the pending set.
            workspace.elementsDefined.add(name);
            if (workspace.elementsToBeDefined.contains(name))
            {
                // Rebuilds the pending set without this name; for example, pending {a, b} becomes
                // {b} after a is defined.
                HashSet rest = new HashSet();
                Object[] names = workspace.elementsToBeDefined.toArray();
                for (Object n : names)
                {
                    if (!name.equals(n))
                    {
                        rest.add(n);
                    }
                }
                workspace.elementsToBeDefined = rest;
            }
        }
        finally
        {
            // Runs even when createType or put throws, so the next element never inherits these
            // attributes, names or model.
            workspace.attributes.removeAllElements();
            workspace.particleNames.removeAllElements();
            workspace.model = null;
        }
    }

    private ContentType createType(ElementDef def, CompilerWorkspace workspace)
    {
        // Mixed content with no element names is (#PCDATA): it becomes string without attributes,
        // or string simple content with attributes.
        boolean textOnly = def.isMixedContent() && workspace.particleNames.isEmpty();
        if (textOnly && workspace.attributes.isEmpty())
        {
            return createString();
        }

        WmComplexType ct = new WmComplexType();
        for (int i = 0; i < workspace.attributes.size(); i++)
        {
            ct.addAttribute((WmAttribute) workspace.attributes.elementAt(i));
        }
        if (textOnly)
        {
            ct.setSimpleType(createString());
            ct.setModel(Model.create(MODEL_EMPTY));
            return ct;
        }

        Model model;
        if (def.isEmptyContent())
        {
            model = Model.create(MODEL_EMPTY);
        }
        else if (def.isAnyContent())
        {
            model = Model.create(MODEL_ANY);
        }
        else if (def.isMixedContent())
        {
            model = Model.create(MODEL_MIXED);
            // The children's model, which may be a choice or a single name, is wrapped inside the
            // mixed model.
            if (workspace.model != null)
            {
                ((ComplexModel) model).addModel(workspace.model);
            }
        }
        else
        {
            // Element content takes the particle set's model; an empty model is used when none was
            // left.
            model = workspace.model != null ? workspace.model : Model.create(MODEL_EMPTY);
        }
        ct.setModel(model);
        // Adds one reference per named element, in first-seen order, so each can resolve to its
        // global definition.
        for (int i = 0; i < workspace.particleNames.size(); i++)
        {
            ct.addElement(new WmElementRef((QName) workspace.particleNames.elementAt(i)));
        }
        return ct;
    }

    private static SimpleType createString()
    {
        try
        {
            return Datatype.create("string");
        }
        catch (Exception e)
        {
            // the string datatype is always there
            throw new IllegalStateException(e);
        }
    }
}
