/*
 * Validates XML-shaped IData, where the root element name is the single top-level key, against an
 * XML document type placed in a temporary namespace. validate() reduces each result to isValid
 * followed by the first error's code and path. This lets each case show the one failure it
 * provokes.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class XmlDataValidatorTest
{
	static IData data(Object[][] pairs)
	{
		return IDataFactory.create(pairs);
	}

	static String validate(NSRecord root, IData doc) throws Exception
	{
		XmlDataValidator v = new XmlDataValidator(doc, root);
		Values result = Values.use(v.validate());
		Object[] errors = (Object[]) result.get(Validator.KEY_ERRORS);
		// Only the first error is reported. A valid result adds nothing, so the string is just
		// "true".
		String code = errors == null ? "" : " " + Values.use((IData) errors[0]).getString(ValidationWorkspace.KEY_ERROR_CODE)
				+ " " + Values.use((IData) errors[0]).getString(ValidationWorkspace.KEY_PATH_NAME);
		return result.getString(Validator.KEY_IS_VALID) + code;
	}

	/** S3: XML-shaped IData is validated against the XML document type of its root element. */
	@Test
	void xmlDataIsValidatedAgainstItsDocumentType() throws Exception
	{
		XmlDataTempNamespace ns = new XmlDataTempNamespace();
		NSRecord order = new NSRecord(ns, "order", 0);
		order.setNSName(NSName.create("test.xmldoc:order"));
		order.setXml(true);
		order.setDocTypeDomain("shop");
		order.setModelType(1);
		NSField id = new NSField(ns, "id", 1, 0);
		id.setContentType(Datatype.create("boolean"));
		order.addField(id);
		NSField note = new NSField(ns, "note", 1, 0);
		note.setMin(0);
		note.setMax(3);
		order.addField(note);
		// The order record is put into the temporary namespace that it and its fields were created
		// with.
		ns.putNode(order);

		// Two notes are given as an array, within the declared 0 to 3.
		assertEquals("true", validate(order, data(new Object[][] { { "order", data(new Object[][] { { "id", "1" },
			{ "note", new Object[] { "a", "b" } } }) } })));
		// "yes" is not accepted as the boolean id, which gives DT-001 at /order/id.
		assertEquals("false DT-001 /order/id", validate(order, data(new Object[][] { { "order", data(new Object[][] { { "id", "yes" } }) } })));
		// Four notes exceed the maximum of 3, which gives XV-13.
		assertEquals("false XV-13 /order/note", validate(order, data(new Object[][] { { "order", data(new Object[][] { { "id", "0" },
			{ "note", new Object[] { "a", "b", "c", "d" } } }) } })));
		// A second top-level key beside the root gives XV-11. Only the code is checked, not the
		// path.
		assertTrue(validate(order, data(new Object[][] { { "order", data(new Object[][] { { "id", "0" } }) }, { "more", "x" } })).startsWith("false XV-11 "));
		// id is declared once but given two values, which gives XV-19.
		assertEquals("false XV-19 /order/id", validate(order, data(new Object[][] { { "order", data(new Object[][] { { "id", new Object[] { "1", "0" } } }) } })));
		// A root name that does not match gives XV-18, and an empty document gives XV-10. Both
		// have an empty path.
		assertEquals("false XV-18 ", validate(order, data(new Object[][] { { "invoice", "x" } })));
		assertEquals("false XV-10 ", validate(order, data(new Object[][] {})));
	}
}
