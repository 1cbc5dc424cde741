/*
 * Resolves an attributeGroup ref against the groups registered in the symbolize pass and merges
 * their content into the space of the enclosing complex type or attribute group. In the prepare
 * pass it runs only inside an attribute group being created, so a group that references another
 * group can expand it. Translate ignores it outside a complex type or attribute group.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * A reference to an attribute group inside a complex type or attribute group: the group's
 * attributes and prohibited names are copied into the parent (the group prepared first when it
 * is not yet). An unknown group is an error (XSDC-003).
 */
public class AttributeGroupRefExp extends Expression
{
    public AttributeGroupRefExp()
    {
        super();
        setBaseIdentifier("attributeGroup");
    }

    public void prepare(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException
    {
        if (ws.isCreatingAttributeGroup())
        {
            translate(node, ws, space, id);
        }
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException
    {
        if (!ws.isCreatingComplexType() && !ws.isCreatingAttributeGroup())
        {
            return;
        }
        spitOut(node, ws);
        QName name = computeQName(node.getAttributeValue(null, REF), node, ws, id);
        // While a redefine is processed, the local name may map to a renamed group. The namespace
        // of the reference is kept.
        if (ws.isProcessingRedefine())
        {
            String renamed = ws.calcAttrGroupRename(name.getNCName());
            if (renamed != null)
            {
                name = QName.create(name.getNamespace(), renamed);
            }
        }
        AttributeGroup group = (AttributeGroup) ws.attrGroups.get(name);
        if (group == null)
        {
            ws.addError(id, getSource(node), "XSDC-003", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
            return;
        }
        // The group's defining node is pushed as current for the prepare and popped in finally.
        // This returns the workspace to the referring node even if preparation throws.
        if (!group.isPrepared())
        {
            ElementNode def = group.getDefinition();
            ws.pushCurrent(def);
            try
            {
                XSDCompiler.SLAVE.prepare(def, ws, new Space(), id);
            }
            finally
            {
                ws.popCurrent();
            }
        }
        for (Enumeration e = group.attributes(); e.hasMoreElements(); )
        {
            Object attr = e.nextElement();
            // An attribute already in the space is not added twice. Prohibited names are appended
            // without this check.
            if (!space.attributes.contains(attr))
            {
                space.attributes.addElement(attr);
            }
        }
        for (Enumeration e = group.prohibited(); e.hasMoreElements(); )
        {
            space.prohibited.addElement(e.nextElement());
        }
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        return composeRelativeIdentifierUsingRef(node);
    }
}
