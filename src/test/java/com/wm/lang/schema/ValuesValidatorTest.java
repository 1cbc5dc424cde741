/*
 * Validates pipeline IData against NSRecord document types through Validator and ValuesValidator.
 * errors() reduces a result to "code path" strings and isValid() reads the validity flag. order()
 * builds a closed record with a constrained decimal id, an optional tags field, and a nested
 * address that needs a city. The tests cover a full pipeline check, the default limit of one
 * error, and order and occurrence checks for a record with a content model.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ValuesValidatorTest
{
	@AfterEach
	void clearProperties()
	{
		System.clearProperty(ValidatorOptions.SYS_PROP_MAX_ERRORS);
	}

	/**
	 * Keeps the errors in result order and returns an empty list when the result has no errors
	 * key.
	 */
	static List<String> errors(IData result)
	{
		List<String> list = new ArrayList<String>();
		IDataCursor c = result.getCursor();
		IData[] errors = (IData[]) IDataUtil.get(c, Validator.KEY_ERRORS);
		c.destroy();
		if (errors != null)
			for (IData e : errors) {
				IDataCursor ec = e.getCursor();
				list.add(IDataUtil.getString(ec, ValidationWorkspace.KEY_ERROR_CODE) + " " + IDataUtil.getString(ec, ValidationWorkspace.KEY_PATH_NAME));
				ec.destroy();
			}
		return list;
	}

	static String isValid(IData result)
	{
		IDataCursor c = result.getCursor();
		String valid = IDataUtil.getString(c, Validator.KEY_IS_VALID);
		c.destroy();
		return valid;
	}

	static NSRecord order() throws Exception
	{
		NSRecord order = new NSRecord(null);
		order.setName("order");
		// The record is closed, so the unknown key "extra" in the bad pipeline is reported as
		// VV-002.
		order.setClosed(true);
		NSField id = new NSField(null, "id", 1, 0);
		Datatype max100 = Datatype.create("decimal");
		// This is a constraint with the value 100 on id. The bad pipeline's "500" is expected to
		// fail it with DT-010.
		max100.setConstraints(new Constraint[] { Constraint.create(7, new String[] { "100" }, false) });
		id.setContentType(max100);
		order.addField(id);
		NSField tags = new NSField(null, "tags", 1, 1);
		tags.setOptional(true);
		order.addField(tags);
		NSRecord address = new NSRecord(null, "address", 0);
		address.addField(new NSField(null, "city", 1, 0));
		order.addField(address);
		return order;
	}

	static IData data(Object[][] pairs)
	{
		return IDataFactory.create(pairs);
	}

	/** S1: a pipeline is validated against its document type. */
	@Test
	void pipelineIsValidatedAgainstDocumentType() throws Exception
	{
		// The limit is raised to 10 so that all four errors are collected. Without it only one is
		// kept, as the next test shows.
		System.setProperty(ValidatorOptions.SYS_PROP_MAX_ERRORS, "10");
		IData good = data(new Object[][] { { "id", "42" }, { "tags", new String[] { "a" } },
			{ "address", data(new Object[][] { { "city", "Oslo" } }) } });
		IData result = Validator.create(good, order()).validate();
		assertEquals("true", isValid(result));

		IData bad = data(new Object[][] { { "id", "500" }, { "tags", "a" }, { "extra", "x" },
			{ "address", data(new Object[][] { { "town", "Oslo" } }) } });
		result = Validator.create(bad, order()).validate();
		assertEquals("false", isValid(result));
		// Declared fields are reported in order, including the nested address/city, and the
		// unexpected key comes last. A scalar tags value where a list is declared gives VV-003.
		assertEquals(List.of("DT-010 /id", "VV-003 /tags", "VV-005 /address/city", "VV-002 /extra"),
				errors(result));
	}

	@Test
	void errorLimitStopsValidation() throws Exception
	{
		IData bad = data(new Object[][] { { "id", "x" }, { "extra", "x" } });
		IData result = Validator.create(bad, order()).validate();
		// No limit property is set here, so validation stops after the first error, the
		// non-numeric id.
		assertEquals(1, errors(result).size(), "one error by default");
	}

	@Test
	void sequenceModelChecksOrderAndOccurrences() throws Exception
	{
		NSRecord rec = new NSRecord(null);
		rec.setName("seq");
		// With this model type the validator checks key order and occurrence counts, as the cases
		// below show.
		rec.setModelType(1);
		NSField a = new NSField(null, "a", 1, 0);
		rec.addField(a);
		NSField b = new NSField(null, "b", 1, 0);
		b.setMin(0);
		b.setMax(2);
		b.setOptional(true);
		rec.addField(b);
		// The "@code" field is declared as an attribute and is required, since it is not marked
		// optional.
		NSField at = new NSField(null, "@code", 1, 0);
		at.setAttribute(true);
		rec.addField(at);

		// The attribute comes first, then a, then b twice, which is within b's maximum of 2.
		ValuesValidator v = new ValuesValidator(data(new Object[][] { { "@code", "1" }, { "a", "x" }, { "b", "1" }, { "b", "2" } }), rec);
		assertEquals("true", isValid(v.validate()));
		v = new ValuesValidator(data(new Object[][] { { "b", "1" }, { "a", "x" } }), rec);
		// b appears before a, so it is out of sequence and reported at /b.
		assertEquals(List.of("VV-002 /b"), errors(v.validate()));
		v = new ValuesValidator(data(new Object[][] { { "a", "x" } }), rec);
		assertEquals(List.of("VV-005 /@code"), errors(v.validate()));
		v = new ValuesValidator(data(new Object[][] { { "@code", "1" } }), rec);
		// The required element a is missing, which is reported as VV-009 even though the attribute
		// is present.
		assertEquals(List.of("VV-009 /a"), errors(v.validate()));
	}
}
