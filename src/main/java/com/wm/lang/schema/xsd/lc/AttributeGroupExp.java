package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * A named attribute group: registered by the symbolize pass (under its new name in a redefined
 * document), its attributes collected by the prepare pass while an attribute group is being
 * created, for the references to copy.
 */
public class AttributeGroupExp extends Expression
{
    public AttributeGroupExp()
    {
        super();
        setBaseIdentifier("attributeGroup");
    }

    public void redefine(ElementNode node, XSDWorkspace ws, String id) throws WMDocumentException
    {
        // The group is recorded as redefined only while a redefine element is processed.
        if (ws.isProcessingRedefine())
        {
            ws.redefAttrGroup(QName.create(ws.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
        }
    }

    public void rename(ElementNode node, XSDWorkspace ws, String id) throws WMDocumentException
    {
        ws.renameAttrGroup(QName.create(ws.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
    }

    public void symbolize(ElementNode node, XSDWorkspace ws, String id) throws WMDocumentException
    {
        // A second group under the same name replaces the first in attrGroups and gives XSDC-002.
        Object dup = ws.attrGroups.put(groupName(node, ws), new AttributeGroup(node));
        if (dup != null)
        {
            ws.addError(id, getSource(node), "XSDC-002", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, ""));
        }
    }

    public void prepare(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException
    {
        AttributeGroup group = (AttributeGroup) ws.attrGroups.get(groupName(node, ws));
        // Unknown and already prepared groups are skipped. This makes a second call, from a
        // reference or the translate pass, do nothing.
        if (group == null || group.isPrepared())
        {
            return;
        }
        spitOut(node, ws);
        // marked first, so that a group reaching itself through references stops there
        group.setPrepared(true);
        // In this state the attribute children translate themselves during prepare. ws.reset in
        // finally restores the state even when a child throws.
        ws.setState(State.CREATING_ATTRIBUTEGROUP);
        try
        {
            // Children fill a fresh space, and the caller's space is never touched.
            Space aux = new Space();
            super.prepare(node, ws, aux, id);
            group.addAttributes(aux.attributes);
            group.addProhibited(aux.prohibited);
        }
        finally
        {
            ws.reset();
        }
    }

    /**
     * The group is complete after the prepare pass; translating it only prepares it when a
     * reference has not done so.
     */
    public void translate(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException
    {
        prepare(node, ws, space, id);
    }

    static QName groupName(ElementNode node, XSDWorkspace ws)
    {
        QName name = QName.create(ws.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        // The renamed name is used only inside the target of a redefine. Elsewhere the declared
        // name is used.
        if (ws.isCurrentRedefineTarget())
        {
            QName renamed = ws.getAttrGroupRename(name);
            if (renamed != null)
            {
                return renamed;
            }
        }
        return name;
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        return composeRelativeIdentifierUsingName(node);
    }
}
