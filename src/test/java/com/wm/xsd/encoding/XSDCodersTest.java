/*
 * Checks the tag strings that the XSD coders produce for constraints, legacy facets and imports.
 * Each coder's createStartTags takes a component and a CoderContext and returns ITags. The context
 * supplies the datatype that the constraint belongs to, which is set beforehand with
 * setPreviousComponent, a stack of extension flags, and the namespace prefixes in scope.
 * Constraint cases cover enumerations, QName enumerations and whiteSpace codes; import cases cover
 * how the schema location is chosen.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.LegacyFacet;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.Name;
import com.wm.xsd.coder.CoderContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSImport;
import org.junit.jupiter.api.Test;


import static org.junit.jupiter.api.Assertions.*;

class XSDCodersTest
{
    @Test
    void constraintCoderWritesOneTagPerEnumerationValue() throws Exception
    {
        CoderContext ctx = new CoderContext();
        // The constraint coder reads the enclosing datatype from the context; the QName test below
        // shows that the datatype changes how enumeration values are written.
        ctx.setPreviousComponent(Datatype.create("string"));
        Constraint c = Constraint.create("enumeration", new String[] { "a<b", "c" }, false, null, null);
        ITags tags = new ConstraintCoder().createStartTags(c, ctx);
        // An enumeration with two values gives two tags, one per value.
        assertEquals(2, tags.size());
        // Attribute values are escaped, so < becomes &lt;.
        assertEquals("<xsd:enumeration value=\"a&lt;b\"/>", tags.get(0));
        assertEquals("<xsd:enumeration value=\"c\"/>", tags.get(1));
        // isEmptyTag is true, and every tag closes itself with />.
        assertTrue(tags.isEmptyTag());

        // inside an extension enumerations are not written again
        ctx.getIsExtensionFlags().push(Boolean.TRUE);
        // Only the pushed TRUE flag differs from the first call, and the tag count drops from 2 to
        // 0.
        assertEquals(0, new ConstraintCoder().createStartTags(c, ctx).size());
    }

    @Test
    void constraintCoderDeclaresTheNamespaceOfQNameEnumerations() throws Exception
    {
        CoderContext ctx = new CoderContext();
        ctx.setPreviousComponent(Datatype.create("QName"));
        // A QName enumeration value is given as a local name followed by its namespace in braces.
        Constraint c = Constraint.create("enumeration", new String[] { "item {urn:a}" }, false, null, null);
        ITags tags = new ConstraintCoder().createStartTags(c, ctx);
        // The coder picks the prefix ns1, writes the value as ns1:item, and declares the prefix on
        // the same tag.
        assertEquals("<xsd:enumeration value=\"ns1:item\" xmlns:ns1=\"urn:a\"/>", tags.get(0));
        // the declaration lives on that tag only
        assertNull(ctx.getXMLPrefixFromInScope(Name.create("urn:a")));
    }

    @Test
    void constraintCoderMapsWhiteSpaceCodes() throws Exception
    {
        CoderContext ctx = new CoderContext();
        ctx.setPreviousComponent(Datatype.create("string"));
        // whiteSpace values arrive as numeric codes; this case shows that code 3 is written as
        // preserve.
        Constraint c = Constraint.create("whiteSpace", new String[] { "3" }, false, null, null);
        assertEquals("<xsd:whiteSpace value=\"preserve\"/>", new ConstraintCoder().createStartTags(c, ctx).get(0));
    }

    @Test
    void legacyFacetCoderMapsLegacyNames()
    {
        CoderContext ctx = new CoderContext();
        // The legacy facet name precision is written as totalDigits with the same value.
        ITags tags = new LegacyFacetCoder().createStartTags(new LegacyFacet("precision", "5"), ctx);
        assertEquals("<xsd:totalDigits value=\"5\"/>", tags.get(0));
        // A legacy encoding facet has no XSD tag, so no tag is produced.
        assertEquals(0, new LegacyFacetCoder().createStartTags(new LegacyFacet("encoding", "hex"), ctx).size());
        // A pattern facet with two values gives one tag per value.
        tags = new LegacyFacetCoder().createStartTags(new LegacyFacet("pattern", new String[] { "[a-z]+", "x&y" }), ctx);
        // The second value, x&y, is escaped to x&amp;y.
        assertEquals("<xsd:pattern value=\"x&amp;y\"/>", tags.get(1));
    }

    @Test
    void importCoderUsesKnownLocations()
    {
        CoderContext ctx = new CoderContext();
        ITags tags = new ImportCoder().createStartTags(
            new XSImport(Name.create("http://www.w3.org/XML/1998/namespace"), "local.xsd"), ctx);
        // For the XML namespace, the given local.xsd is replaced by a fixed published schema
        // location.
        assertEquals("<xsd:import namespace=\"http://www.w3.org/XML/1998/namespace\" schemaLocation=\"http://www.w3.org/2001/xml.xsd\"/>",
            tags.get(0));
        tags = new ImportCoder().createStartTags(new XSImport(Name.create("urn:x"), "x.xsd"), ctx);
        // For any other namespace, the given location is written as it is.
        assertEquals("<xsd:import namespace=\"urn:x\" schemaLocation=\"x.xsd\"/>", tags.get(0));
        // The end tag does not depend on a component; null is accepted and the closing import tag
        // is still written.
        assertEquals("</xsd:import>", new ImportCoder().createEndTags(null, ctx).get(0));
    }
}
