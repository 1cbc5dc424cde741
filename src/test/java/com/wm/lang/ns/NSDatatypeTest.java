/*
 * Builds an int datatype node capped at 100 by a maxInclusive facet and checks that it accepts 100
 * and rejects 101. The same limit must hold after a round trip through getAsData. Once the
 * read-back node is put in the namespace, a reference to it validates through it and reads back as
 * an NSDatatypeRef bound to that instance. Creating a datatype from an unknown type name throws.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N5: simple datatype nodes with facets, saved and read back, and references to them.
 */
class NSDatatypeTest {

    @Test
    void datatypeFacetsValidateAndSurviveSaving() throws Exception {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        NSDatatype dt = NSDatatype.create("int", ns, null, NSName.create("types:code"));
        IData facets = IDataFactory.create();
        IDataUtil.put(facets.getCursor(), "maxInclusive", "100");
        dt.setFacets(facets);
        assertEquals("int", dt.getTypeName());
        assertTrue(dt.validate("100", new ValidationWorkspace()));
        assertFalse(dt.validate("101", new ValidationWorkspace()));

        // The read-back node keeps its datatype node type and its facet, still rejecting 101.
        NSDatatype back = NSDatatype.create(ns, dt.getAsData());
        assertEquals(NSNode.NODE_DATATYPE, back.getNodeType());
        assertFalse(back.validate("101", new ValidationWorkspace()));
        ns.putNode(back);

        // The reference resolves types:code through the namespace, which now holds back.
        NSDatatypeRef ref = new NSDatatypeRef(ns, null, "code", NSName.create("types:code"));
        assertFalse(ref.validate("101", new ValidationWorkspace()), "validates through the referenced datatype");
        NSDatatype refBack = NSDatatype.create(ns, ref.getAsData());
        assertTrue(refBack instanceof NSDatatypeRef);
        assertSame(back, ((NSDatatypeRef) refBack).getNSDatatype());
        // An unknown type name throws NSException instead of returning null.
        assertThrows(NSException.class, () -> NSDatatype.create("no such type", ns));
    }
}
