/*
 * JSON document validation is handed to a validator registered on the JsonSchemaValidatorProxy
 * singleton. That validator receives the document and the referenced type's name in its pipeline.
 * The registration is global, so the AfterEach removes it.
 */
package com.wm.lang.schema.json;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JsonDocValidatorTest
{
	@AfterEach
	void unregister()
	{
		JsonSchemaValidatorProxy.getInstance().setValidator(null);
	}

	/** S4: a JSON document is handed to the registered validator with its document type's name. */
	@Test
	void documentGoesToTheRegisteredValidator()
	{
		NSRecord target = new NSRecord(null, "person", 0);
		target.setNSName(NSName.create("test.json:person"));
		NSRecordRef ref = new NSRecordRef(null, "person", target, 0);
		IData json = IDataFactory.create(new Object[][] { { "name", "Ada" } });

		// The stub returns "true" only when conformsTo is the target's name and jsonDocument is
		// the very same IData instance passed in.
		JsonSchemaValidatorProxy.getInstance().setValidator(new IJSONSchemaValidator() {
			public IData validate(IData pipeline)
			{
				IDataCursor c = pipeline.getCursor();
				String conformsTo = IDataUtil.getString(c, "conformsTo");
				IData doc = IDataUtil.getIData(c, "jsonDocument");
				c.destroy();
				boolean ok = "test.json:person".equals(conformsTo) && doc == json;
				return IDataFactory.create(new Object[][] { { "isValid", ok ? "true" : "false" } });
			}

			public boolean isJson(NSField field)
			{
				return false;
			}
		});
		// Passing the reference gives back the stub's own result.
		IData result = JsonDocValidator.validate(json, ref);
		assertEquals("true", IDataUtil.getString(result.getCursor(), "isValid"));
		// A plain record, not a reference, gets null and is not validated.
		assertNull(JsonDocValidator.validate(json, target), "only record references are validated");
		assertFalse(JsonDocValidator.isJson(ref), "a record without JSON keywords is not JSON");
	}

	@Test
	void withoutARegisteredValidatorThereIsNoResult()
	{
		NSRecord target = new NSRecord(null, "person", 0);
		target.setNSName(NSName.create("test.json:person"));
		// With no validator registered, validate returns null instead of failing.
		assertNull(JsonDocValidator.validate(IDataFactory.create(), new NSRecordRef(null, "person", target, 0)));
	}
}
