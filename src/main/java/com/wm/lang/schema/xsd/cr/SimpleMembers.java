package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Resolves the item type of a list and the member types of a union: the types named by an
 * attribute (built-in ones copied, named ones translated from their definitions) followed by
 * the anonymous simple types of the children.
 */
public abstract class SimpleMembers extends Expression
{
    /**
     * The simple types of the names in the attribute and of the simpleType children; an unknown
     * name is an error (XSDC-005) and left out.
     */
    protected Vector<TypeDef> resolve(ElementNode node, Name attribute, XSDWorkspace ws, String bid) throws WMDocumentException
    {
        Vector<TypeDef> types = new Vector<TypeDef>();
        String names = node.getAttributeValue(null, attribute);
        if (names != null)
        {
            // The names are split on whitespace; a blank value gives no names.
            StringTokenizer st = new StringTokenizer(names);
            while (st.hasMoreTokens())
            {
                QName name = computeQName(st.nextToken(), node, ws, bid);
                Space s = new Space();
                Type type = (Type) ws.types.get(name);
                // Only a named simple type is taken. A complex type of that name falls through to
                // the built-ins and, failing those, to XSDC-005.
                if (type != null && type.getAbstractionType() == Type.SIMPLE)
                {
                    RestrictionCommon.processSimpleBase(name, type, node, ws, s, bid);
                }
                else if (BuiltIns.current().containsKey(name))
                {
                    RestrictionCommon.cloneBuiltIn(name, ws, s);
                }
                else
                {
                    ws.addError(bid, getSource(node), "XSDC-005", new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, ""));
                }
                // A name that gave no type adds nothing, so the result may be shorter than the
                // name list, or empty.
                if (s.getType() != null)
                {
                    types.addElement(s.getType());
                }
            }
        }
        // The types named by the attribute come first, then the children in document order.
        ws.setState(State.CREATING_SIMPLETYPE);
        try
        {
            for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
            {
                if (child.getNodeType() == 1)
                {
                    // Each child gets a fresh space, so the types of the children are collected
                    // separately.
                    Space s = new Space();
                    XSDCompiler.SLAVE.translate((ElementNode) child, ws, s, bid);
                    if (s.getType() != null)
                    {
                        types.addElement(s.getType());
                    }
                }
            }
        }
        finally
        {
            ws.reset();
        }
        return types;
    }

    /**
     * Reports a list or union that gives no type (XSDC-013) and puts the ur-type instead.
     */
    protected void invalid(ElementNode node, XSDWorkspace ws, Space space, String bid) throws WMDocumentException
    {
        // space still gets a type, the ur-type, so translation goes on after the error.
        ws.addError(bid, getSource(node), "XSDC-013", new LocalizedMessage(XSDCompilerMessageBundle.class,
            XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, ""));
        space.put(createURTypeDefinition(node));
    }
}
