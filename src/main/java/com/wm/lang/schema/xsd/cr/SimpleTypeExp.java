package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * A simpleType definition of the later drafts and the Recommendation: its restriction, list or
 * union child, translated while a simple type is being created, gives the datatype.
 */
public class SimpleTypeExp extends com.wm.lang.schema.xsd.lc.SimpleTypeExp
{
    public void translate(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        spitOut(node, ws);
        Space aux = new Space();
        // The state applies to the content only; reset sits in finally, so it runs even on a
        // throw.
        ws.setState(State.CREATING_SIMPLETYPE);
        try
        {
            translateContent(node, ws, aux, bid);
        }
        finally
        {
            ws.reset();
        }
        TypeDef type = aux.getType();
        // When the content gives no type, or one that is not simple, the ur-type definition is
        // used, so complete still gets a type.
        if (!(type instanceof SimpleType))
        {
            type = createURTypeDefinition(node);
        }
        complete((SimpleType) type, node, ws, space, aux, bid);
    }
}
