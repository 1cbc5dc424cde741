/*
 * Builds the saved data form of document-type fields that carry OpenAPI schema keywords, loads an
 * NSRecord from it, and runs OpenAPIServiceValidator over sample payloads. saved() stores the core
 * keywords and a nested extendedProperties document in a one-element field_content_type array, and
 * nests child fields under rec_fields. A record and its fields are therefore built bottom-up. The
 * first test checks that a good payload passes, a payload breaking several keywords collects an
 * error for each, and a missing required field fails. The second checks that annotation keywords
 * come back from the saved form.
 */
package com.wm.lang.ns.openapi.validator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.openapi.OpenAPIProperties;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N13: a payload validated against a document type whose fields carry OpenAPI schema keywords,
 * as such document types arrive in their saved form.
 */
class OpenAPIServiceValidatorTest {

    /** The saved form of a field with its OpenAPI keywords under "field_content_type". */
    static IData saved(NSField f, OpenAPIProperties p, IData... children) {
        // Starts from the field's own saved form, so its name and settings are kept, then adds the
        // keywords.
        IData d = f.getAsData();
        IData ct = IDataFactory.create();
        IDataCursor c = ct.getCursor();
        // Each core keyword goes under its own key, with its data form as the value.
        for (JsonPropertiesContainer k : p.getCoreProperties()) {
            IDataUtil.put(c, k.getKey(), k.getAsData());
        }
        IData ext = IDataFactory.create();
        for (JsonPropertiesContainer k : p.getExtendedPropertiesForSave()) {
            IDataUtil.put(ext.getCursor(), k.getKey(), k.getAsData());
        }
        IDataUtil.put(c, "extendedProperties", ext);
        IDataCursor dc = d.getCursor();
        // Stored as a one-element IData array rather than a single document.
        IDataUtil.put(dc, "field_content_type", new IData[] {ct});
        // Only record fields get rec_fields; a leaf field passes no children.
        if (children.length > 0) {
            IDataUtil.put(dc, "rec_fields", children);
        }
        return d;
    }

    static OpenAPIProperties props(String type) {
        OpenAPIProperties p = new OpenAPIProperties();
        p.setType(type);
        return p;
    }

    static boolean valid(IData result) {
        // Reads the isValid flag that validate() puts into its result.
        return IDataUtil.getBoolean(result.getCursor(), "isValid");
    }

    @Test
    void payloadIsCheckedAgainstOpenApiKeywords() throws Exception {
        OpenAPIProperties name = props("string");
        name.setMaxLength(5);
        name.setPattern("[a-z]+");
        OpenAPIProperties age = props("integer");
        age.setMaximum(new BigDecimal("150"));
        OpenAPIProperties pet = props("object");
        pet.setAdditionalProperties("false");
        NSField ageField = new NSField(null, "age", 3, 0);
        ageField.setJavaWrapperType(6);
        // Only age is marked optional; name is not, so the payload lacking name must fail.
        ageField.setOptional(true);
        // The record is loaded from pet's saved form, whose two children become its fields, hence
        // a field count of 2.
        NSRecord record = new NSRecord(null, saved(new NSRecord(null, "pet", 0), pet,
            saved(new NSField(null, "name", 1, 0), name), saved(ageField, age)));
        assertEquals(2, record.getFieldCount());
        // Confirms the loader picked up the attached schema keywords on the first field.
        assertTrue(record.getField(0).isJSONSchemaExtension());

        IData ok = IDataFactory.create(new Object[][] {{"name", "rex"}, {"age", Integer.valueOf(3)}});
        assertTrue(valid(new OpenAPIServiceValidator(ok, record).validate()));

        // Four faults: Rexxxxx is longer than 5 and has an upper-case letter outside [a-z]+, 200
        // exceeds 150, and extra breaks additionalProperties false.
        IData bad = IDataFactory.create(new Object[][] {{"name", "Rexxxxx"}, {"age", Integer.valueOf(200)}, {"extra", "x"}});
        IData result = new OpenAPIServiceValidator(bad, record).validate();
        assertFalse(valid(result));
        IData[] errors = IDataUtil.getIDataArray(result.getCursor(), "errors");
        assertTrue(errors.length >= 4, Arrays.toString(errors));

        IData missing = IDataFactory.create(new Object[][] {{"age", Integer.valueOf(3)}});
        assertFalse(valid(new OpenAPIServiceValidator(missing, record).validate()), "name is required");
    }

    @Test
    void annotationKeywordsSurviveASave() {
        OpenAPIProperties p = props("string");
        p.setTitle("Name");
        p.setDescription("the pet's name");
        p.setReadOnly(true);
        p.setWriteOnly(false);
        OpenAPIProperties back = new OpenAPIProperties();
        // Reads the keywords back from the saved field data, the same form that the validation
        // test loads.
        back.setFromIData(saved(new NSField(null, "name", 1, 0), p));
        assertEquals("Name", back.getTitle());
        assertEquals("the pet's name", back.getDescription());
        assertEquals(Boolean.TRUE, back.getReadOnly());
        // An explicit false must come back as Boolean.FALSE, not as an unset null.
        assertEquals(Boolean.FALSE, back.getWriteOnly());
    }
}
