/*
 * Compiles one XML Schema into a temporary namespace once for all tests, then validates XML text
 * against it with NodeValidator. The helper turns the result into a compact string: the isValid
 * flag, then each error as its code followed directly by its path. The schema covers a named
 * complex type with a required attribute and an optional wildcard, an anonymous nested type and
 * simple content with an attribute.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.Document;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class NodeValidatorTest
{
	/**
	 * order uses the named type Order: id is an int, note may appear up to twice, any element from
	 * urn:ext is skipped, and version is required.
	 */
	static final String XSD =
		"<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
		+ "<xsd:element name='order' type='Order'/>"
		+ "<xsd:complexType name='Order'><xsd:sequence>"
		+ "  <xsd:element name='id' type='xsd:int'/>"
		+ "  <xsd:element name='note' type='xsd:string' minOccurs='0' maxOccurs='2'/>"
		+ "  <xsd:any namespace='urn:ext' processContents='skip' minOccurs='0'/>"
		+ "</xsd:sequence><xsd:attribute name='version' type='xsd:string' use='required'/></xsd:complexType>"
		+ "<xsd:element name='library'><xsd:complexType><xsd:sequence><xsd:element name='book'><xsd:complexType>"
		+ "  <xsd:sequence><xsd:element name='title' type='xsd:string'/></xsd:sequence>"
		+ "  <xsd:attribute name='isbn' type='xsd:string' use='required'/></xsd:complexType></xsd:element>"
		+ "</xsd:sequence></xsd:complexType></xsd:element>"
		+ "<xsd:element name='price'><xsd:complexType><xsd:simpleContent><xsd:extension base='xsd:int'>"
		+ "  <xsd:attribute name='cur' type='xsd:string'/></xsd:extension></xsd:simpleContent></xsd:complexType></xsd:element>"
		+ "</xsd:schema>";

	static XmlDataTempNamespace ns;
	static NSSchema schema;

	/** The compiler gives the namespace the built-in types the schema refers to (xsd:int ...). */
	@BeforeAll
	static void compileSchema() throws Exception
	{
		ns = new XmlDataTempNamespace();
		Values r = XSDCompiler.compile(ns, null, NSName.create("test.schemas:order"), XSD, false, true, Locale.ENGLISH);
		// A failed compile shows the whole result in the assertion message.
		assertTrue(r.getBoolean("isSuccessful"), String.valueOf(r));
		schema = ((NSSchema[]) r.get("schemaArray"))[0];
	}

	static String validate(String xml) throws Exception
	{
		NodeValidator v = new NodeValidator(new Document(xml, null, null, true, true), new NSSchema[] { schema }, null);
		// The namespace the schema was compiled into is set before validate is called.
		v.setNamespace(ns);
		IData result = v.validate();
		// Errors come as an array of IData; it is null for a valid document, hence the check
		// before the loop.
		Object[] errors = (Object[]) ((Values) Values.use(result)).get(Validator.KEY_ERRORS);
		StringBuilder sb = new StringBuilder(((Values) Values.use(result)).getString(Validator.KEY_IS_VALID));
		if (errors != null)
			for (Object e : errors)
				sb.append(' ').append(((Values) Values.use((IData) e)).getString(ValidationWorkspace.KEY_ERROR_CODE))
					.append(((Values) Values.use((IData) e)).getString(ValidationWorkspace.KEY_PATH_NAME));
		return sb.toString();
	}

	/** S2: an XML document is validated against the schema its root element is declared in. */
	@Test
	void documentIsValidatedAgainstSchema() throws Exception
	{
		// Whitespace around the int is accepted, and the urn:ext element with its own child passes
		// under the skip wildcard.
		assertEquals("true", validate("<order version='2'><id> 5 </id><note>a</note><x:e xmlns:x='urn:ext'><y/></x:e></order>"));
		// The missing version comes first, then "5.5" gives two datatype errors on id.
		assertEquals("false NV-007/order/@version DT-012/order/id DT-007/order/id", validate("<order><id>5.5</id></order>"));
		// A third note breaks maxOccurs 2 and is reported on the parent order.
		assertEquals("false NV-008/order", validate("<order version='2'><id>1</id><note/><note/><note/></order>"));
		// An order with no children lacks the required id, reported on order.
		assertEquals("false NV-010/order", validate("<order version='2'></order>"));
		// An undeclared attribute is reported with its own path.
		assertEquals("false NV-006/order/@other", validate("<order version='2' other='x'><id>1</id></order>"));
		// A root with no declaration in the schema yields NV-003.
		assertEquals("false NV-003/invoice", validate("<invoice/>"));
		// The anonymous book type is checked too: the extra title and the missing isbn are both
		// reported.
		assertEquals("false NV-008/library/book NV-007/library/book/@isbn", validate("<library><book><title/><title/></book></library>"));
		assertEquals("false NV-010/library", validate("<library/>"));
		// Simple content with an attribute accepts the int text together with the optional cur.
		assertEquals("true", validate("<price cur='EUR'>5</price>"));
	}
}
