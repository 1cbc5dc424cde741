package com.talrero.sc.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses XML bytes into a DOM document and writes DOM nodes back to UTF-8 bytes. Parsing does
 * not read DTDs or external entities.
 */
public class DocHelper {

  /**
   * Parses the bytes of an XML document.
   * @return the document node
   * @throws IllegalArgumentException when the bytes are not a well-formed document
   */
  public static Node parse(byte[] xml) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness gives elements a local name, which XmlParamsConverter compares.
      factory.setNamespaceAware(true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // Any DOCTYPE is rejected, which stops DTD loading and entity expansion; a document that has
      // one fails to parse.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    } catch (SAXException | IOException | ParserConfigurationException e) {
      // Parser and I/O failures surface as IllegalArgumentException, so callers need not catch
      // checked exceptions.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * Writes the node, and everything below it, as UTF-8 encoded XML with an XML declaration.
   */
  public byte[] docToBytes(Node node) throws IOException {
    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer t = factory.newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // Indenting adds white-space text nodes between elements. configFromXml skips them when
      // reading back.
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      t.transform(new DOMSource(node), new StreamResult(out));
      return out.toByteArray();
    } catch (TransformerException e) {
      // Transformer failures are reported as IOException, with the original as the cause.
      throw new IOException(e.getMessage(), e);
    }
  }
}
