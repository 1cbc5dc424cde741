/*
 * Converts parsed DOM trees to XData and serializes the XData back to XML text, checking element,
 * text, namespace and attribute handling on both sides. parse builds the namespace-aware DOM that
 * each test starts from. The converters are then applied in order, DOM to XData and then XData to
 * string.
 */
package com.wm.xmldata.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.XData;
import com.wm.data.XDataCursor;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XDataConvertersTest {

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives p:a its namespace URI and prefix, which the QName check below
        // compares.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void domToXDataAndBackToText() throws Exception {
        Document doc = parse("<r xmlns:p=\"urn:p\"><p:a id=\"1\">x &amp; y</p:a><b>1</b><b>2</b><c><d/></c></r>");
        XData data = new DomToXDataConverter().convert(doc.getDocumentElement());
        XDataCursor c = data.getXDataCursor();
        // The first next() reaches the first child of r, p:a.
        assertTrue(c.next());
        assertEquals(new QName("urn:p", "a", "p"), c.getKey());
        // The text comes back unescaped, with &amp; read as &.
        assertEquals("x & y", c.getValue());
        // The second next() moves to the b elements.
        assertTrue(c.next());
        assertEquals(2, c.count());                       // adjacent <b> elements form one item
        // getValue(1) reads the second b, "2".
        assertEquals("2", c.getValue(1));
        String xml = new XDataToXmlStringConverter().convert(data);
        // Only the children of the converted element are written, without r itself; the prefix and
        // the id attribute are kept, & is escaped again, and the empty d is written as a start tag
        // and an end tag.
        assertEquals("<p:a id=\"1\">x &amp; y</p:a><b>1</b><b>2</b><c><d></d></c>", xml);
        // a document with a doctype is converted from its document node
        data = new DomToXDataConverter().convert(parse("<!DOCTYPE r><r><a>1</a></r>"));
        // Here the document node is passed, so r is an item and appears in the output; the doctype
        // does not.
        assertEquals("<r><a>1</a></r>", new XDataToXmlStringConverter().convert(data));
    }

    @Test
    void namespaceDeclarationsAndXsiAttributes() throws Exception {
        Document doc = parse("<r><e xmlns=\"urn:d\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/></r>");
        XData data = new DomToXDataConverter().convert(doc.getDocumentElement());
        String xml = new XDataToXmlStringConverter().convert(data);
        // The default namespace declaration, the xsi prefix declaration and xsi:nil are all
        // written back as attributes of e.
        assertEquals("<e xmlns=\"urn:d\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"></e>", xml);
    }
}
