/*
 * Compiles XML Schema text and checks the NSSchema that results: named types, global elements that
 * refer to types, group and attribute-group expansion, extension and restriction of complex
 * content, facets, lists and unions. It also checks the error codes for an unresolved type, a bad
 * occurrence range and a non-schema document. compile() asserts success and exactly one schema.
 * names() reads names from enumerations of elements or attributes. valid() needs a true result
 * with no recorded errors.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.util.QName;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class XSDCompilerTest
{
    /**
     * Order uses Line, the notes group and the common attribute group. Line extends Base, and Qty
     * restricts decimal with a minimum of 1.
     */
    static final String XSD =
        "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:po' targetNamespace='urn:po'>"
        + "<xsd:element name='order' type='tns:Order'/>"
        + "<xsd:complexType name='Order'><xsd:sequence>"
        + "  <xsd:element name='id' type='xsd:int'/>"
        + "  <xsd:element name='line' type='tns:Line' maxOccurs='unbounded'/>"
        + "  <xsd:group ref='tns:notes'/>"
        + "</xsd:sequence><xsd:attributeGroup ref='tns:common'/></xsd:complexType>"
        + "<xsd:complexType name='Line'><xsd:complexContent><xsd:extension base='tns:Base'>"
        + "  <xsd:sequence><xsd:element name='qty' type='tns:Qty'/></xsd:sequence>"
        + "</xsd:extension></xsd:complexContent></xsd:complexType>"
        + "<xsd:complexType name='Base'><xsd:sequence><xsd:element name='sku' type='xsd:string'/></xsd:sequence>"
        + "  <xsd:attribute name='code' type='xsd:string' use='required'/></xsd:complexType>"
        + "<xsd:simpleType name='Qty'><xsd:restriction base='xsd:decimal'><xsd:minInclusive value='1'/></xsd:restriction></xsd:simpleType>"
        + "<xsd:group name='notes'><xsd:sequence><xsd:element name='note' type='xsd:string' minOccurs='0'/></xsd:sequence></xsd:group>"
        + "<xsd:attributeGroup name='common'><xsd:attribute name='version' type='xsd:string'/></xsd:attributeGroup>"
        + "</xsd:schema>";

    static NSSchema compile(String xsd) throws Exception
    {
        Values r = XSDCompiler.compile(null, null, null, xsd, true, true, Locale.ENGLISH);
        assertTrue(r.getBoolean("isSuccessful"), String.valueOf(r));
        NSSchema[] schemas = (NSSchema[]) r.get("schemaArray");
        assertEquals(1, schemas.length);
        return schemas[0];
    }

    static List<String> names(Enumeration e)
    {
        List<String> n = new ArrayList<String>();
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            // Any entry that is not a WmElement is cast to WmAttribute, so the enumeration must
            // hold only these two kinds.
            n.add(o instanceof WmElement ? ((WmElement) o).getName() : ((WmAttribute) o).getName());
        }
        return n;
    }

    @Test
    void compilesTypesElementsGroupsAndExtensions() throws Exception
    {
        NSSchema s = compile(XSD);
        assertEquals("urn:po", s.getTargetNamespace());
        // The global element keeps its type as a reference to tns:Order by QName.
        assertEquals(QName.create("urn:po", "Order"), ((WmComplexTypeRef) s.getElement("order").getType()).getQName());

        WmComplexType order = (WmComplexType) s.getComplexType("Order");
        // The group reference is expanded in place, so note follows line. The attribute group
        // contributes version.
        assertEquals(List.of("id", "line", "note"), names(order.elements()));
        assertEquals(List.of("version"), names(order.attributes()));

        // extension: the base's content first
        WmComplexType line = (WmComplexType) s.getComplexType("Line");
        // For an extension, Base's sku comes before Line's own qty, and Base's required attribute
        // code is inherited.
        assertEquals(List.of("sku", "qty"), names(line.elements()));
        assertEquals(List.of("code"), names(line.attributes()));
        assertTrue(line.isValidlyDerivedFrom(QName.create("urn:po", "Base")));

        Datatype qty = (Datatype) s.getSimpleType("Qty");
        // 5 meets minInclusive 1, and 0 falls below it.
        assertTrue(qty.validate("5", new dummyWorkSpace()));
        assertFalse(qty.validate("0", new dummyWorkSpace()));
    }

    /** Derived built-in types (int, token) restrict their primitive with the facets of XML Schema. */
    @Test
    void restrictsDerivedBuiltInTypes() throws Exception
    {
        NSSchema s = compile("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<xsd:simpleType name='Small'><xsd:restriction base='xsd:int'><xsd:maxInclusive value='10'/></xsd:restriction></xsd:simpleType>"
            + "<xsd:simpleType name='Code'><xsd:restriction base='xsd:token'><xsd:maxLength value='3'/></xsd:restriction></xsd:simpleType>"
            + "</xsd:schema>");
        Datatype small = (Datatype) s.getSimpleType("Small");
        // Small restricts int, so it is expected to be validly derived from integer through int's
        // base chain.
        assertTrue(small.isValidlyDerivedFrom(QName.create("http://www.w3.org/2001/XMLSchema", "integer")));
        // 7 is within maxInclusive 10 and 11 is not. 1.5 is not an integer lexical form.
        assertEquals("true false false", valid(small, "7") + " " + valid(small, "11") + " " + valid(small, "1.5"));
        Datatype code = (Datatype) s.getSimpleType("Code");
        // Token collapses " a  b " to "a b", which is length 3 and within maxLength 3. "abcd" is
        // length 4, so it fails.
        assertEquals("true false", valid(code, " a  b ") + " " + valid(code, "abcd"));
    }

    static boolean valid(Datatype type, String value)
    {
        dummyWorkSpace ws = new dummyWorkSpace();
        // A value counts as valid only when validate returns true and the workspace recorded no
        // errors.
        return type.validate(value, ws) && ws.getErrors() == null;
    }

    @Test
    void compilesListsUnionsAndRestrictedAttributes() throws Exception
    {
        NSSchema s = compile("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<xsd:simpleType name='Codes'><xsd:list itemType='xsd:string'/></xsd:simpleType>"
            + "<xsd:simpleType name='Either'><xsd:union memberTypes='xsd:decimal xsd:boolean'/></xsd:simpleType>"
            + "<xsd:complexType name='B'><xsd:attribute name='a' type='xsd:string'/><xsd:attribute name='b' type='xsd:string'/></xsd:complexType>"
            + "<xsd:complexType name='R'><xsd:complexContent><xsd:restriction base='B'>"
            + "<xsd:attribute name='a' type='xsd:string' use='required'/><xsd:attribute name='b' use='prohibited'/>"
            + "</xsd:restriction></xsd:complexContent></xsd:complexType>"
            + "</xsd:schema>");
        // A list type and a union type are each recognised as such.
        assertTrue(s.getSimpleType("Codes").isListType());
        assertTrue(s.getSimpleType("Either").isUnionType());
        WmComplexType r = (WmComplexType) s.getComplexType("R");
        // The prohibited attribute b is removed from R, and a becomes required.
        assertEquals(List.of("a"), names(r.attributes()));
        assertTrue(((WmAttribute) r.attributes().nextElement()).isRequired());
    }

    @Test
    void reportsMissingTypesAndBadOccurrence() throws Exception
    {
        // Missing never resolves, and minOccurs 3 is greater than maxOccurs 2.
        String xsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<xsd:complexType name='T'><xsd:sequence>"
            + "<xsd:element name='a' type='Missing'/>"
            + "<xsd:element name='b' type='xsd:string' minOccurs='3' maxOccurs='2'/>"
            + "</xsd:sequence></xsd:complexType></xsd:schema>";
        Values r = XSDCompiler.compile(null, null, null, xsd, true, true, Locale.ENGLISH);
        assertFalse(r.getBoolean("isSuccessful"));
        List<String> codes = new ArrayList<String>();
        for (Values e : r.getValuesArray("errors"))
        {
            codes.add(e.getString("errorCode"));
        }
        // The two errors are expected in this order: the unresolved type, then the bad occurrence
        // range.
        assertEquals(List.of("XSDC-003", "XSDC-012"), codes);
    }

    @Test
    void refusesADocumentThatIsNoSchema() throws Exception
    {
        // A root that is not xsd:schema is refused with XSDC-013.
        Values r = XSDCompiler.compile(null, null, null, "<a/>", true, true, Locale.ENGLISH);
        assertFalse(r.getBoolean("isSuccessful"));
        assertEquals("XSDC-013", r.getValuesArray("errors")[0].getString("errorCode"));
    }
}
