package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.util.Vector;

/**
 * A list of the 2000 drafts: a list datatype of the item type its itemType attribute names or
 * its simpleType child defines.
 */
public class ListExp extends SimpleMembers
{
    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        Vector<TypeDef> items = resolve(node, ITEM_TYPE, ws, bid);
        // Exactly one item type, and it must be a Datatype. No type, several types (an itemType
        // together with a simpleType child) or a non-datatype goes to invalid.
        if (items.size() != 1 || !(items.elementAt(0) instanceof Datatype))
        {
            invalid(node, ws, space, bid);
            return;
        }
        space.put(new WmList((Datatype) items.elementAt(0)));
    }
}
