package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;

/**
 * An attribute declaration of the Recommendation: a local declaration may also name its
 * namespace with a targetNamespace attribute (XML Schema 1.1).
 */
public class AttributeDeclExp extends com.wm.lang.schema.xsd.lc.AttributeDeclExp
{
    protected String qualifiedNamespace(ElementNode node, XSDWorkspace ws)
    {
        // The node's own targetNamespace wins. Without one, the namespace is chosen as for any
        // local declaration.
        String tns = node.getAttributeValue(null, TARGET_NAMESPACE);
        return tns != null ? tns : super.qualifiedNamespace(node, ws);
    }
}
