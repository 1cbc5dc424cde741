/*
 * Drives the children of a redefine element through the compiler passes, with each pass handing
 * every element child to XSDCompiler.SLAVE. The redefine, prepare and translate passes first set
 * the workspace's current redefine path (true only in the redefine pass). They switch the
 * processing-redefine flag on just for their work and reset it in finally, so an exception does
 * not leave it set. Translate also sets a current redefine name for each child and checks
 * afterwards whether a base was specified.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * A redefine: its children are definitions that take the place of the components of the same
 * name in the redefined document, whose originals are renamed. The redefine pass records the
 * names redefined; the other passes run over the children as global definitions, with the
 * workspace processing a redefinition. A redefined type must derive from its original
 * (XSDC-018 otherwise).
 */
public class RedefineExp extends Expression
{
    static final Name SIMPLE_TYPE = Name.create("simpleType");
    static final Name COMPLEX_TYPE = Name.create("complexType");

    public void redefine(ElementNode node, XSDWorkspace ws, String id) throws WMDocumentException
    {
        ws.setCurrentRedefinePath(node, true);
        ws.setProcessingRedefine(true);
        try
        {
            for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
            {
                // Node type 1 is the DOM element type, so text, comments and other children are
                // skipped.
                if (child.getNodeType() == 1)
                {
                    XSDCompiler.SLAVE.redefine((ElementNode) child, ws, id);
                }
            }
        }
        finally
        {
            ws.setProcessingRedefine(false);
        }
    }

    /**
     * Unlike the other passes, symbolize changes no redefine state in the workspace and only
     * forwards each element child.
     */
    public void symbolize(ElementNode node, XSDWorkspace ws, String id) throws WMDocumentException
    {
        for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
        {
            if (child.getNodeType() == 1)
            {
                XSDCompiler.SLAVE.symbolize((ElementNode) child, ws, id);
            }
        }
    }

    public void prepare(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException
    {
        ws.setCurrentRedefinePath(node, false);
        ws.setProcessingRedefine(true);
        try
        {
            super.prepare(node, ws, space, id);
        }
        finally
        {
            ws.setProcessingRedefine(false);
        }
    }

    public void translate(ElementNode node, XSDWorkspace ws, Space space, String id) throws WMDocumentException
    {
        ws.setCurrentRedefinePath(node, false);
        for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm())
        {
            if (child.getNodeType() != 1)
            {
                continue;
            }
            ElementNode def = (ElementNode) child;
            Name kind = def.getLocalNameWm();
            // Only simpleType and complexType children get the XSDC-018 base check; any other
            // child is translated without it.
            boolean isType = SIMPLE_TYPE.equals(kind) || COMPLEX_TYPE.equals(kind);
            ws.setProcessingRedefine(true);
            // The name is the child's name attribute in the current target namespace, the same
            // QName that SimpleTypeExp.definedName builds.
            ws.setCurrentRedefineName(QName.create(ws.getCurrentTargetNamespace(), def.getAttributeValue(null, NAME)));
            // The flag is reset before each child so that a base found while translating one
            // definition cannot satisfy the check for the next; the check reads it after translate
            // returns.
            ws.setBaseSpecified(false);
            try
            {
                XSDCompiler.SLAVE.translate(def, ws, space, id);
                // XSDC-018 is reported only after the child has been translated, so the translated
                // definition has already gone into the space.
                if (isType && !ws.isBaseSpecified())
                {
                    ws.addError(id, getSource(def), "XSDC-018", new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_REDEFINE_REQUIRES_BASE, ""));
                }
            }
            finally
            {
                // Both the flag and the name are cleared for each child even when translation
                // throws, so later children and later passes do not see this child's redefine
                // state.
                ws.setProcessingRedefine(false);
                ws.setCurrentRedefineName(null);
            }
        }
    }
}
