package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElementRef;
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
    static final String XSD =
        "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
        + "<xsd:element name='order' type='Order'/>"
        + "<xsd:complexType name='Order'><xsd:sequence>"
        + "  <xsd:element name='id' type='xsd:int'/>"
        + "  <xsd:element name='line' maxOccurs='unbounded'><xsd:complexType><xsd:sequence>"
        + "    <xsd:element name='sku' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element>"
        + "  <xsd:element name='note' type='xsd:string' minOccurs='0'/>"
        + "</xsd:sequence><xsd:attribute name='version' type='xsd:string' use='required'/></xsd:complexType>"
        + "</xsd:schema>";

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
        Values r = XSDCompiler.compile(ns, null, NSName.create("test.conv:order"), XSD, false, true, Locale.ENGLISH);
        assertTrue(r.getBoolean("isSuccessful"), String.valueOf(r));
        NSSchema s = ((NSSchema[]) r.get("schemaArray"))[0];
        Context context = new Context(ns, new Schema[] { s });

        NSRecord rec = (NSRecord) ((WmComplexType) s.getComplexType("Order")).createRecord(new Builder(), context);
        assertEquals(List.of("@version", "id", "line", "note"), fieldNames(rec));
        NSField line = rec.getField(2);
        assertEquals(1, line.getDimensions());
        assertEquals(List.of("sku"), fieldNames((NSRecord) line));
        assertTrue(rec.getField(3).isOptional());
        assertFalse(rec.getField(1).isOptional());

        WmElementRef ref = new WmElementRef(QName.create((String) null, "order"));
        ref.setOwner(s);
        NSField order = ref.createRecord(new Builder(), context);
        assertEquals("order", order.getName());
        assertEquals(List.of("@version", "id", "line", "note"), fieldNames((NSRecord) order));
        assertTrue(context.isSuccessful());
    }
}
