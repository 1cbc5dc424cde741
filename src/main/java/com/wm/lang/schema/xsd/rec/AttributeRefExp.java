/*
 * Overrides the lc reference's value-constraint hook so that the default and fixed attributes
 * written on the reference element itself decide the attribute's constraint.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;

/**
 * An attribute reference of the Recommendation: a default or fixed value on the reference
 * replaces the declaration's (both at once: XSDC-014).
 */
public class AttributeRefExp extends com.wm.lang.schema.xsd.lc.AttributeRefExp
{
    protected void applyValueConstraint(WmAttribute attr, ElementNode node, XSDWorkspace ws, String bid)
        throws WMDocumentException
    {
        String defaultValue = node.getAttributeValue(null, DEFAULT);
        String fixedValue = node.getAttributeValue(null, FIXED);
        // With both present, the error is recorded and attr is left untouched, so it keeps
        // whatever constraint it had before this call.
        if (defaultValue != null && fixedValue != null)
        {
            ws.addError(bid, getSource(node), "XSDC-014", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, ""));
            return;
        }
        // Each branch clears the other constraint first, so a default on the reference drops a
        // fixed value taken from the declaration, and the reverse; with neither attribute present
        // nothing changes.
        if (defaultValue != null)
        {
            attr.setFixedValue(null);
            attr.setDefaultValue(defaultValue);
        }
        else if (fixedValue != null)
        {
            attr.setDefaultValue(null);
            attr.setFixedValue(fixedValue);
        }
    }
}
