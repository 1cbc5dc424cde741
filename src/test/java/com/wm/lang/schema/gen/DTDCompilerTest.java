/*
 * Compiles inline DTD text into a schema and checks the element types, attributes and content
 * models that come out. It also checks the warning for an element that is referenced but never
 * declared. Results come back as Values with isSuccessful, schemaArray and warnings keys.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import java.util.Enumeration;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class DTDCompilerTest
{
    static final String DTD =
        "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE po [\n"
        + "<!ELEMENT po (item+, note?)>\n"
        + "<!ATTLIST po id ID #REQUIRED status (open|closed) \"open\">\n"
        + "<!ELEMENT item (#PCDATA)>\n"
        + "<!ELEMENT note (#PCDATA|b)*>\n"
        + "<!ELEMENT b EMPTY>\n"
        + "]>\n<po id=\"a\"><item>x</item></po>";

    @Test
    void compilesElementsAttributesAndModels() throws Exception
    {
        // The result itself is the assertion message, so a failed compile shows its errors.
        Values r = DTDCompiler.compile(null, null, null, null, DTD, true, true, Locale.ENGLISH, null);
        assertTrue(r.getBoolean("isSuccessful"), String.valueOf(r));
        NSSchema[] schemas = (NSSchema[]) r.get("schemaArray");
        assertEquals(1, schemas.length);
        NSSchema s = schemas[0];

        WmComplexType po = (WmComplexType) s.getElement("po").getType();
        // (item+, note?) becomes a sequence model.
        assertEquals(Model.SEQUENCE, po.getContentModel().getType());
        int attrs = 0;
        for (Enumeration e = po.attributes(); e.hasMoreElements(); attrs++)
        {
            WmAttribute a = (WmAttribute) e.nextElement();
            // Only id is #REQUIRED. status is an enumeration with the default "open", so it is not
            // required.
            assertEquals(a.getName().equals("id"), a.isRequired());
            if (a.getName().equals("status"))
            {
                assertEquals("open", a.getDefaultValue());
            }
        }
        // po declares exactly two attributes, id and status.
        assertEquals(2, attrs);

        // text only: a simple type; mixed: a mixed model; EMPTY: an empty model
        assertFalse(s.getElement("item").getType() instanceof ComplexType);
        // (#PCDATA|b)* mixes text and elements, which gives a mixed model.
        assertEquals(Model.MIXED, ((WmComplexType) s.getElement("note").getType()).getContentModel().getType());
        assertEquals(Model.EMPTY, ((WmComplexType) s.getElement("b").getType()).getContentModel().getType());
    }

    @Test
    void warnsAboutUndefinedElements() throws Exception
    {
        // a refers to c, but c is never declared, so exactly one DTDC-004 warning names c.
        String dtd = "<!DOCTYPE a [<!ELEMENT a (c)>]><a/>";
        Values r = DTDCompiler.compile(null, null, null, null, dtd, true, true, Locale.ENGLISH, null);
        Values[] warnings = r.getValuesArray("warnings");
        assertNotNull(warnings);
        assertEquals(1, warnings.length);
        assertEquals("DTDC-004", warnings[0].getString("warningCode"));
        assertEquals("c", warnings[0].getString("identifier"));
    }
}
