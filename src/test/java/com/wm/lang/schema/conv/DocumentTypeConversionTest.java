/*
 * Compiles a small XML Schema and a DTD into namespace schemas. Their complex types and element
 * references are then turned into NSRecord document types by Builder, under a Context holding
 * those schemas. Attributes become @-prefixed fields, repeating elements become one-dimensional
 * fields, minOccurs 0 becomes optional, and simple content becomes a *body field, which the
 * validator then accepts in a sample payload. The second test shows an element reference with no
 * owner finding its target through the schemas set on it.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class DocumentTypeConversionTest
{
    /**
     * Order has three element children, one repeating with an anonymous complex type, plus a
     * required attribute; Salary is a decimal with a currency attribute, declared through simple
     * content.
     */
    static final String XSD =
        "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
        + "<xsd:element name='order' type='Order'/>"
        + "<xsd:complexType name='Order'><xsd:sequence>"
        + "  <xsd:element name='id' type='xsd:int'/>"
        + "  <xsd:element name='line' maxOccurs='unbounded'><xsd:complexType><xsd:sequence>"
        + "    <xsd:element name='sku' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element>"
        + "  <xsd:element name='note' type='xsd:string' minOccurs='0'/>"
        + "</xsd:sequence><xsd:attribute name='version' type='xsd:string' use='required'/></xsd:complexType>"
        + "<xsd:element name='salary' type='Salary'/><xsd:complexType name='Salary'><xsd:simpleContent>"
        + "  <xsd:extension base='xsd:decimal'><xsd:attribute name='currency' type='xsd:string'/></xsd:extension>"
        + "</xsd:simpleContent></xsd:complexType>"
        + "</xsd:schema>";

    /**
     * Lists field names in record order, since the tests compare that order exactly.
     */
    static List<String> fieldNames(NSRecord rec)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rec.getFieldCount(); i++)
        {
            names.add(rec.getField(i).getName());
        }
        return names;
    }

    @Test
    void complexTypeAndElementReferenceBecomeDocumentTypes() throws Exception
    {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        // The whole compile result is used as the failure message, so compile errors show when
        // isSuccessful is false.
        Values r = XSDCompiler.compile(ns, null, NSName.create("test.conv:order"), XSD, false, true, Locale.ENGLISH);
        assertTrue(r.getBoolean("isSuccessful"), String.valueOf(r));
        NSSchema s = ((NSSchema[]) r.get("schemaArray"))[0];
        // The Context carries the namespace and the schemas that type and element names are
        // resolved against.
        Context context = new Context(ns, new Schema[] { s });

        NSRecord rec = (NSRecord) ((WmComplexType) s.getComplexType("Order")).createRecord(new Builder(), context);
        // The required version attribute becomes @version, listed before the element fields.
        assertEquals(List.of("@version", "id", "line", "note"), fieldNames(rec));
        NSField line = rec.getField(2);
        // line has maxOccurs unbounded, hence one dimension; its anonymous type becomes a nested
        // record with the single field sku.
        assertEquals(1, line.getDimensions());
        assertEquals(List.of("sku"), fieldNames((NSRecord) line));
        // note has minOccurs 0 and is optional; id keeps the default minOccurs and is not.
        assertTrue(rec.getField(3).isOptional());
        assertFalse(rec.getField(1).isOptional());

        // A reference to the global order element, which has no namespace; owning it by the
        // compiled schema lets it resolve there.
        WmElementRef ref = new WmElementRef(QName.create((String) null, "order"));
        ref.setOwner(s);
        // Yields a field named after the element, whose record content is the fields of the Order
        // type.
        NSField order = ref.createRecord(new Builder(), context);
        assertEquals("order", order.getName());
        assertEquals(List.of("@version", "id", "line", "note"), fieldNames((NSRecord) order));
        // No conversion step so far reported an error to the context.
        assertTrue(context.isSuccessful());

        ref = new WmElementRef(QName.create((String) null, "salary"));
        ref.setOwner(s);
        NSRecord doc = new NSRecord(ns);
        // The salary field sits inside a document, so the validator sees a salary key at the top
        // level.
        doc.addField(ref.createRecord(new Builder(), context));
        // Simple content goes under *body, with the attribute under @currency.
        IData salary = IDataFactory.create(new Object[][] { { "*body", "10.5" }, { "@currency", "EUR" } });
        IData result = Validator.create(IDataFactory.create(new Object[][] { { "salary", salary } }), doc).validate();
        // The result is read through Values, and isValid comes back as the string true.
        assertEquals("true", ((Values) Values.use(result)).getString(Validator.KEY_IS_VALID));

        // The DTD declares price as text with an optional currency attribute, which converts like
        // simple content.
        String dtd = "<!DOCTYPE price [<!ELEMENT price (#PCDATA)><!ATTLIST price currency CDATA #IMPLIED>]><price/>";
        NSSchema d = ((NSSchema[]) DTDCompiler.compile(ns, null, null, null, dtd, true, true, Locale.ENGLISH, null).get("schemaArray"))[0];
        rec = (NSRecord) ((WmComplexType) d.getElement("price").getType()).createRecord(new Builder(), new Context(ns, new Schema[] { d }));
        // Here *body comes before the attribute field.
        assertEquals(List.of("*body", "@currency"), fieldNames(rec));
    }

    @Test
    void referenceWithoutOwnerResolvesThroughTheRegistry() throws Exception
    {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        String xsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:conv:ref'>"
            + "<xsd:element name='item' type='xsd:string'/></xsd:schema>";
        Values r = XSDCompiler.compile(ns, null, NSName.create("test.conv:ref"), xsd, false, true, Locale.ENGLISH);
        assertTrue(r.getBoolean("isSuccessful"), String.valueOf(r));
        NSSchema s = ((NSSchema[]) r.get("schemaArray"))[0];
        // The QName carries the schema's target namespace; with setSchemas instead of setOwner,
        // the lookup goes through the given schema list.
        WmElementRef ref = new WmElementRef(QName.create("urn:conv:ref", "item"));
        ref.setSchemas(new Schema[] { s });
        // assertSame: the reference resolves to the schema's own element object, not a copy.
        assertSame(s.getElement("item"), ref.getTargetElement());
    }
}
