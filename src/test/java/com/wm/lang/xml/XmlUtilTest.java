/*
 * Tests for the XML document classes: each builds a Document from a string, stream or URL and
 * checks what parsing, navigation and markup generation give. Judging by how the tests vary the
 * constructor arguments, it takes the source, a base URI, a further argument left null here, a
 * flag for reading the external DTD, and a flag choosing strict XML over lenient HTML. Several
 * tests show that parse errors and unreadable DTDs are reported only when the tree is first
 * navigated, not by the constructor.
 */
package com.wm.lang.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Name;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PushbackInputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlUtilTest
{
    /** X2: the encoding is taken from the declaration and the DTD is read relative to the URL */
    @Test
    void loadsDocumentFromUrl(@TempDir File dir) throws Exception
    {
        // The DTD gives p's attribute k the default def, so the parsed p must carry k even though
        // the document never sets it.
        Files.write(new File(dir, "doc.dtd").toPath(),
                    "<!ELEMENT doc (p+)><!ELEMENT p (#PCDATA)><!ATTLIST p k CDATA 'def'>".getBytes("US-ASCII"));
        File xml = new File(dir, "doc.xml");
        // The é is written as one ISO-8859-1 byte, so it reads back as café only if the declared
        // encoding decodes the file.
        Files.write(xml.toPath(), "<?xml version='1.0' encoding='ISO-8859-1'?><!DOCTYPE doc SYSTEM 'doc.dtd'><doc><p>caf\u00e9</p></doc>"
                                  .getBytes("ISO-8859-1"));
        assertEquals("ISO-8859-1", XmlUtil.getEncodingJavaName(new java.io.FileInputStream(xml)));

        // The DOCTYPE names doc.dtd with no directory, so the DTD can be found only by resolving
        // that name against the file URI given here.
        Document d = XmlUtil.urlToDocument(xml.toURI().toString());
        ElementNode p = d.getFirstElement().getFirstElement();
        assertEquals("caf\u00e9", p.getText());
        assertEquals("def", p.getAttributeValue(null, Name.create("k")));
        // The two element definitions are doc and p.
        assertEquals(2, count(d.getDTD().getElementDefs()));
    }

    @Test
    void encodingSpecLeavesTheStreamUnread() throws Exception
    {
        // The pushback capacity of 64 is larger than the 41-byte declaration, so every byte
        // scanned to find the encoding can be pushed back.
        PushbackInputStream in = new PushbackInputStream(
            new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-16LE\"?>".getBytes("US-ASCII")), 64);
        assertEquals("UTF-16LE", XmlUtil.getEncodingSpec(in));
        // The first byte is still '<', so the scanned declaration was returned to the stream.
        assertEquals('<', in.read());
        assertNull(XmlUtil.getEncodingSpec(new PushbackInputStream(new ByteArrayInputStream("<a/>".getBytes()), 64)));
        // With no declaration, the Java encoding name falls back to UTF8.
        assertEquals("UTF8", XmlUtil.getEncodingJavaName(new ByteArrayInputStream("<a/>".getBytes())));
    }

    /**
     * Counts the remaining elements and treats null as empty, which is what getElementDefs returns
     * when no DTD was read.
     */
    static int count(Enumeration e)
    {
        int n = 0;
        for (; e != null && e.hasMoreElements(); e.nextElement()) n++;
        return n;
    }

    @Test
    void externalDtdIsOnlyReadWhenExpanded() throws Exception
    {
        String xml = "<!DOCTYPE doc SYSTEM 'missing.dtd'><doc/>";
        // With the DTD flag false, missing.dtd is never opened, so parsing succeeds and the DTD
        // has no element definitions.
        Document d = new Document(new ByteArrayInputStream(xml.getBytes()), null, null, false, true);
        assertEquals("doc", d.getFirstElement().getLocalNameWm().toString());
        assertNull(d.getDTD().getElementDefs());
        // This is the same markup with the DTD flag true and a base URI in a directory that does
        // not exist; the failure to read missing.dtd is expected only when the first element is
        // asked for.
        Document expanded = new Document(xml, new File("no-such-dir").toURI().toString(), null, true, true);
        assertThrows(WMDocumentException.class, expanded::getFirstElement);
    }

    @Test
    void parseErrorsComeWithNavigation()
    {
        // The end tag does not match its start tag, yet the constructor does not throw; both
        // navigation and an explicit completeLoad report the error.
        Document d = new Document("<a><b></a>", null, null, false, true);
        assertThrows(WMDocumentException.class, d::getFirstChildWm);
        assertThrows(WMDocumentException.class, d::completeLoad);
    }

    @Test
    void namespaceScopes() throws Exception
    {
        Document d = new Document("<a xmlns='urn:d' xmlns:p='urn:p'><p:b xmlns:p='urn:q'><c/></p:b></a>", null, null, false, true);
        ElementNode b = d.getFirstElement().getFirstElement();
        ElementNode c = b.getFirstElement();
        // assertSame depends on Name.create returning one instance per string; b's own p
        // declaration overrides the outer urn:p binding.
        assertSame(Name.create("urn:q"), b.getNamespaceUri());
        // c has no prefix, so it takes the default namespace declared on a.
        assertSame(Name.create("urn:d"), c.getNamespaceUri());
        assertSame(Name.create("urn:q"), c.lookUpInScopeNSDeclByPrefix(Name.create("p")).getUri());
        assertNull(c.lookUpInScopeNSDeclByURI(Name.create("urn:p")), "urn:p is hidden by the nearer p");
        // A prefix declared nowhere gives null rather than an empty declaration.
        assertNull(c.lookUpInScopeNSDeclByPrefix(Name.create("x")));
        // Even with nothing declared, a lookup of the null prefix finds a declaration, but that
        // declaration's URI is null.
        assertNull(new Document("<a/>", null, null, false, true).getFirstElement().lookUpInScopeNSDeclByPrefix(null).getUri());
    }

    @Test
    void bareDtdModel() throws Exception
    {
        // A string of DTD markup only, parsed with the DTD flag on, gives a DTD model and no
        // elements.
        DTD dtd = new Document("<!ELEMENT a (b,(c|d)*,e?)><!ELEMENT b (#PCDATA|i)*><!ELEMENT e EMPTY>"
                               + "<!ATTLIST a x (u|v) #REQUIRED xmlns:q CDATA #FIXED 'urn:q'>", null, null, true, true).getDTD();
        ElementDef a = dtd.getElementDef("a");
        ContentParticleSet seq = (ContentParticleSet)a.getContentParticle();
        assertEquals(ContentParticle.SEQUENCE, seq.getType());
        // Children are indexed from zero: 0 is b, 1 is the (c|d)* group and 2 is the optional e.
        ContentParticleSet choice = (ContentParticleSet)seq.getChildren().elementAt(1);
        assertEquals(ContentParticle.CHOICE, choice.getType());
        // The * suffix is stored as maxOccurs -1, meaning unbounded.
        assertEquals(-1, choice.getMaxOccurs());
        // The ? suffix gives minOccurs 0.
        assertEquals(0, ((ContentParticle)seq.getChildren().elementAt(2)).getMinOccurs());
        assertTrue(dtd.getElementDef("b").isMixedContent());
        // Mixed content is modelled as a set whose first child is the name #PCDATA.
        assertEquals("#PCDATA", ((ContentParticleName)((ContentParticleSet)dtd.getElementDef("b").getContentParticle())
                                  .getChildren().elementAt(0)).getName().toString());
        assertTrue(dtd.getElementDef("e").isEmptyContent());
        AttributeDef x = a.getAttributeDef("x");
        assertTrue(x.isRequired());
        assertArrayEquals(new String[] { "u", "v" }, x.getEnumeration());
        // The attribute name xmlns:q is split to give the prefix xmlns, and its #FIXED value
        // becomes the default.
        AttributeDef q = a.getAttributeDef("xmlns:q");
        assertEquals("xmlns", q.getNSPrefix().toString());
        assertTrue(q.isFixed());
        assertEquals("urn:q", q.getDefaultValue());
    }

    @Test
    void domBuiltDocumentsWriteTheirNamespaces() throws Exception
    {
        Document d = new Document();
        // No xmlns attribute is ever set, so the writer has to produce the declarations for urn:r
        // and urn:a itself.
        org.w3c.dom.Element root = d.createElementNS("urn:r", "r:root");
        d.appendChild(root);
        root.setAttributeNS("urn:a", "a:x", "1 & 2");
        root.appendChild(d.createTextNode("t<"));
        StringBuffer sb = new StringBuffer();
        d.appendGeneratedMarkup(sb);
        // The declarations come before the attribute, r first and then a; & in the attribute value
        // and < in the text are escaped.
        assertEquals("<r:root xmlns:r=\"urn:r\" xmlns:a=\"urn:a\" a:x=\"1 &amp; 2\">t&lt;</r:root>", sb.toString());
        // A document holds one root element, so a second appendChild is rejected.
        assertThrows(org.w3c.dom.DOMException.class, () -> d.appendChild(d.createElement("second")));
        assertEquals("urn:r", root.lookupNamespaceURI("r"));
    }

    @Test
    void htmlIsReadLeniently() throws Exception
    {
        // A last flag of false selects lenient HTML parsing of an unclosed p, a br without an end
        // tag and a missing head.
        Document h = new Document("<html><body><p>one<br>two<p>three</body></html>", null, null, false, false);
        assertFalse(h.isXML());
        StringBuffer sb = new StringBuffer();
        h.appendGeneratedMarkup(sb);
        // The parser closes each p at the next p or at the end of body, writes br as an empty
        // element and inserts an empty head.
        assertEquals("<html><head/><body><p>one<br/>two</p><p>three</p></body></html>", sb.toString());
    }
}
