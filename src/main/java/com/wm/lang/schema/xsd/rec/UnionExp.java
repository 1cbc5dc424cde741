/*
 * Builds a WmUnion from the TypeDefs that resolve collects and puts it into the parent space, or
 * marks the union invalid when none of them is a datatype.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.util.Vector;

/**
 * A union of the Recommendation (2001): a union datatype of the member types its memberTypes attribute
 * names and its simpleType children define.
 */
public class UnionExp extends com.wm.lang.schema.xsd.cr.SimpleMembers
{
    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        Vector<TypeDef> members = resolve(node, MEMBER_TYPES, ws, bid);
        Vector<Datatype> types = new Vector<Datatype>();
        // A member that resolves to something other than a Datatype is dropped without an error;
        // for example, three members of which one is not a Datatype give a two-member union.
        for (TypeDef member : members)
        {
            if (member instanceof Datatype)
            {
                types.addElement((Datatype) member);
            }
        }
        // The union is invalid only when no Datatype is left, which includes the case where
        // resolve finds no member at all.
        if (types.isEmpty())
        {
            invalid(node, ws, space, bid);
            return;
        }
        space.put(new WmUnion(types.toArray(new Datatype[0])));
    }
}
