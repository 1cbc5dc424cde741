/*
 * Handles named model group definitions across the compiler's passes. redefine and rename record
 * group names for redefinition, and symbolize registers an empty ModelGroup under the name, or
 * under its rename inside a redefine target. prepare switches the workspace into model-group state
 * so nested element and facet expressions translate into a private Space. It then copies the
 * collected elements and models into the registered group and resets the state. The group must
 * already be registered, so symbolize has to run before prepare; translate does no work.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.ModelGroup;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public class ModelGroupExp extends Expression {

public ModelGroupExp()
{
    super();
    this.setBaseIdentifier("group");
}

/**
 * @see Expression#redefine(ElementNode, XSDWorkspace, String)
 */
public void redefine(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException
    {
    // Outside a redefine pass this is a no-op.
    if (!workspace.isProcessingRedefine())
        return;

    QName groupName = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
    workspace.redefineGroup(groupName);
    }

/**
 * @see Expression#rename(ElementNode, XSDWorkspace, String)
 */
public void rename(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException
    {
    QName groupName = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
    workspace.renameGroup(groupName);
    }

public void symbolize(ElementNode node, XSDWorkspace workspace, String id) throws WMDocumentException
{
    QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
    ModelGroup modelGroup = new ModelGroup(node);

    // Inside a redefine target the group is stored under its new name, so prepare must apply the
    // same rename to find it again.
    if (workspace.isCurrentRedefineTarget())
        {
        QName newName = workspace.getGroupRename(name);
        if (newName != null)
            name = newName;
        }

    // The new group replaces the old one in the map, and the duplicate is reported as XSDC-002.
    Object dup = workspace.modelGroups.put(name, modelGroup);
    if (dup != null)
        workspace.addError(	
            id, 
            this.getSource(node), 
            "XSDC-002", 
            new LocalizedMessage(	
                XSDCompilerMessageBundle.class,	
                XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, ""));
}

public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String id) throws WMDocumentException
{
    spitOut(node, workspace);
    // Sets the state that makes ElementDeclExp.prepare and FacetExp.prepare translate immediately
    // while super.prepare walks the children into aux.
    workspace.setState(State.CREATING_MODELGROUP);
    Space aux = new Space();
    super.prepare(node, workspace, aux, id);

    
    QName name =
        QName.create(
            workspace.getCurrentTargetNamespace(),
            node.getAttributeValue(null, NAME));

    if (workspace.isCurrentRedefineTarget())
    {
        QName newName = workspace.getGroupRename(name);
        if (newName != null)
            name = newName;
    }
    

    // A group not registered by symbolize under this name would give null here and fail on the
    // next line.
    ModelGroup modelGroup = (ModelGroup) workspace.modelGroups.get(name);
    modelGroup.addElements(aux.elements);
    Vector models = aux.models;
    modelGroup.addModels(models);
    modelGroup.setPrepared(true);
    
    
    
    // Leaves model-group state so later expressions behave normally.
    workspace.reset();
}

public void translate(ElementNode node, XSDWorkspace workspace, Space space, String id)
{
}

protected String composeRelativeIdentifier(ElementNode node)
    {
    return this.composeRelativeIdentifierUsingName(node);
    }

}
