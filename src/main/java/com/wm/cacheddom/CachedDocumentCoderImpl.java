/*
 * Turns XML input into a cached document: a namespace-aware SAX parser feeds a Builder that
 * appends each event, in document order, as a row of the document's partition table. Every public
 * parse meets the private one, which configures the parser from the two switches, so they must be
 * set before parsing. A stack of open frames gives each new row its parent and the sibling before
 * it, and each element's end index is set when it closes. On any failure the half-built document
 * is released before the exception leaves.
 */
package com.wm.cacheddom;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

/**
 * Parses XML into {@link CachedDocumentImpl} documents whose partitions are kept by an
 * {@link XMLStore}. By default documents may have a DTD and external entities are read; both
 * can be turned off.
 */
public class CachedDocumentCoderImpl
{
    /**
     * Read only inside parse. When false, external general and parameter entities and external
     * DTDs are not loaded, and the Builder answers any entity request with empty input.
     */
    private boolean supportExternalEntities = true;
    private boolean supportDTD = true;

    /**
     * Sets whether external entities and external DTD subsets are read.
     */
    public void setInputIsSupportingExternalEntities(boolean support)
    {
        supportExternalEntities = support;
    }

    /**
     * Sets whether documents may contain a document type declaration; when not, a document
     * with one is rejected.
     */
    public void setInputSupportDTD(boolean support)
    {
        supportDTD = support;
    }

    /**
     * Parses a character stream.
     * @param store the store of the document's partitions; null for the default store
     */
    public CachedDocumentImpl parse(Reader reader, String systemId, XMLStore store) throws IOException, SAXException
    {
        InputSource in = new InputSource(reader);
        in.setSystemId(systemId);
        return parse(in, null, store);
    }

    /**
     * Parses a byte stream; the encoding is detected from the document when it is null.
     */
    public CachedDocumentImpl parse(InputStream stream, String encoding, String systemId, XMLStore store)
    throws IOException, SAXException
    {
        InputSource in = new InputSource(stream);
        in.setSystemId(systemId);
        if (encoding != null) in.setEncoding(encoding);
        return parse(in, encoding, store);
    }

    public CachedDocumentImpl parse(InputStream stream, String encoding, XMLStore store) throws IOException, SAXException
    {
        return parse(stream, encoding, null, store);
    }

    private CachedDocumentImpl parse(InputSource in, String encoding, XMLStore store) throws IOException, SAXException
    {
        // The document, with its root row, exists before the parser is configured, so every
        // failure path below has a document to release.
        Builder builder = new Builder(new CachedDocumentImpl(store == null ? XMLStoreFileImpl.getDefault() : store,
                                                             in.getSystemId(), encoding));
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Makes SAX report xmlns declarations as attributes with their qualified names, which
            // startElement then stores.
            factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            // A factory that does not recognise this feature throws SAXNotRecognizedException,
            // which the second catch handles after releasing the document.
            if (!supportDTD) factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            if (!supportExternalEntities) {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(builder);
            reader.setErrorHandler(builder);
            // Comments and the bounds of CDATA sections and the DTD arrive only through the
            // lexical handler. Without it, comments are lost and CDATA becomes plain text.
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
            if (!supportExternalEntities) reader.setEntityResolver(builder);
            reader.parse(in);
            return builder.doc;
        } catch (ParserConfigurationException e) {
            builder.doc.release();
            throw new SAXException(e);
        } catch (IOException | SAXException | RuntimeException | Error e) {
            builder.doc.release();
            throw e;
        }
    }

    /**
     * Appends the parser's events as nodes of the document.
     */
    static final class Builder extends DefaultHandler2
    {
        final CachedDocumentImpl doc;
        final PartitionTable table;
        /** open elements, and the last child seen of each */
        private final ArrayList<int[]> open = new ArrayList<int[]>();
        /**
         * Collects text since the last row. SAX may split one run over several characters calls,
         * for example "a&amp;b" as "a", "&" and "b", and flushText stores the run as the single
         * node "a&b".
         */
        private final StringBuilder text = new StringBuilder();
        private boolean inCDATA;
        /**
         * While set, text, comments and processing instructions inside the DTD are kept out of the
         * tree.
         */
        private boolean inDTD;
        private Locator locator;

        Builder(CachedDocumentImpl doc)
        {
            this.doc = doc;
            this.table = doc.table;
            // Row 0 is the document node, with no parent (-1) and no sibling before it. The
            // matching frame at the bottom of the stack means a stack of size 1 is the top level.
            table.addNode(Node.DOCUMENT_NODE, -1, -1, 0, null, null, null);
            open.add(new int[] { 0, -1 });
        }

        private int add(short type, int attrCount, String name, String uri, String value)
        {
            int[] top = open.get(open.size() - 1);
            int index = table.addNode(type, top[0], top[1], attrCount, name, uri, value);
            // Each new node is linked after the last child seen and then becomes the last child,
            // so siblings chain in document order.
            top[1] = index;
            return index;
        }

        private void flushText()
        {
            if (text.length() == 0) return;
            add(inCDATA ? Node.CDATA_SECTION_NODE : Node.TEXT_NODE, 0, null, null, text.toString());
            text.setLength(0);
        }

        public void setDocumentLocator(Locator l)
        {
            locator = l;
        }

        public void startElement(String uri, String localName, String qName, Attributes atts)
        {
            flushText();
            // Runs only at the root element, after the XML declaration has been read. The version
            // keeps the document's default when the locator gives none, while the encoding is
            // copied even when null.
            if (open.size() == 1 && locator instanceof Locator2) {
                Locator2 l2 = (Locator2)locator;
                if (l2.getXMLVersion() != null) doc.xmlVersion = l2.getXMLVersion();
                doc.xmlEncoding = l2.getEncoding();
            }
            int e = add(Node.ELEMENT_NODE, atts.getLength(), qName, uri.length() == 0 ? null : uri, null);
            for (int i = 0; i < atts.getLength(); i++) {
                String aq = atts.getQName(i);
                String au = atts.getURI(i);
                // Declarations get the xmlns namespace URI here even when SAX reports none for
                // them.
                if (aq.equals("xmlns") || aq.startsWith("xmlns:")) au = "http://www.w3.org/2000/xmlns/";
                // Attributes go straight to the table with parent e, bypassing add, so they never
                // enter the child chain. The count slot gets 1 for an attribute typed ID, which
                // needs a DTD declaration, and CachedAttrImpl.isId reads it.
                table.addNode(Node.ATTRIBUTE_NODE, e, -1, "ID".equals(atts.getType(i)) ? 1 : 0, aq,
                              au == null || au.length() == 0 ? null : au, atts.getValue(i));
            }
            open.add(new int[] { e, -1 });
        }

        public void endElement(String uri, String localName, String qName)
        {
            // Pending text is flushed first so it counts inside the element, and the end index is
            // the last row added. For <a><b/>x</a> the rows are document 0, a 1, b 2 and text 3,
            // so b ends at 2 and a ends at 3.
            flushText();
            int[] top = open.remove(open.size() - 1);
            table.setEnd(top[0], table.getNodeCount() - 1);
        }

        public void characters(char[] ch, int start, int length)
        {
            if (!inDTD) text.append(ch, start, length);
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        {
            characters(ch, start, length);
        }

        public void processingInstruction(String target, String data)
        {
            if (inDTD) return;
            flushText();
            add(Node.PROCESSING_INSTRUCTION_NODE, 0, target, null, data == null ? "" : data);
        }

        public void comment(char[] ch, int start, int length)
        {
            if (inDTD) return;
            flushText();
            add(Node.COMMENT_NODE, 0, null, null, new String(ch, start, length));
        }

        public void startCDATA()
        {
            // Flushes the text before the section so it is not merged into the CDATA node.
            flushText();
            inCDATA = true;
        }

        public void endCDATA()
        {
            // Because flushText skips an empty buffer, <![CDATA[]]> needs this line to still yield
            // an empty CDATA node.
            if (text.length() == 0) add(Node.CDATA_SECTION_NODE, 0, null, null, "");
            flushText();
            inCDATA = false;
        }

        public void startDTD(String name, String publicId, String systemId)
        {
            inDTD = true;
        }

        public void endDTD()
        {
            inDTD = false;
        }

        public void endDocument()
        {
            flushText();
            // Row 0's range is set to cover every row, and the table is finished before parse
            // returns the document.
            table.setEnd(0, table.getNodeCount() - 1);
            table.finish();
        }

        /**
         * Reads nothing for external entities when they are turned off.
         */
        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
        {
            // The entity expands to nothing. This resolver is set on the reader only when external
            // entities are off.
            return new InputSource(new StringReader(""));
        }

        public void fatalError(SAXParseException e) throws SAXException
        {
            // Ends the parse with the parser's own exception. Warnings and recoverable errors keep
            // DefaultHandler2's behaviour and are ignored.
            throw e;
        }
    }
}
