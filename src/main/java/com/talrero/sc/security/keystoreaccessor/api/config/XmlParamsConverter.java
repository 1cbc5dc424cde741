package com.talrero.sc.security.keystoreaccessor.api.config;

import com.talrero.sc.security.keystoreaccessor.api.KeyStoreAccessorException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the store management document:
 * <pre>
 * &lt;webm_security_store_management&gt;
 *   &lt;keystore name="ks1" location="..." type="JKS" passwordHandle="..." description="..." provider="SUN"&gt;
 *     &lt;keyAlias name="ssos" passwordHandle="..."/&gt;
 *   &lt;/keystore&gt;
 *   &lt;truststore name="ts1" location="..." type="JKS" passwordHandle="..."/&gt;
 * &lt;/webm_security_store_management&gt;
 * </pre>
 * Attributes that are absent read as null and null values are not written.
 */
public class XmlParamsConverter {

	/**
	 * Root and store elements are matched by local name, so a namespace prefix on them does not
	 * matter.
	 */
	static final String ROOT = "webm_security_store_management";
	static final String KEYSTORE = "keystore";
	static final String TRUSTSTORE = "truststore";
	static final String KEY_ALIAS = "keyAlias";

	private XmlParamsConverter() {
	}

	/**
	 * Builds the configurations from a document or its root element.
	 */
	public static SecurityConfigParams configFromXml(Node node) {
		// A node that is neither a Document nor an Element fails here with ClassCastException.
		Element root = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
		// A document without a root element, or with any other root, is rejected.
		if (root == null || !ROOT.equals(localName(root)))
			throw new KeyStoreAccessorException("Not a " + ROOT + " document");
		SecurityConfigParams params = new SecurityConfigParams();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Text, comments and other non-element children, such as indentation, are skipped.
			if (!(children.item(i) instanceof Element))
				continue;
			Element e = (Element) children.item(i);
			String kind = localName(e);
			String name = attr(e, "name");
			// The name check applies to every element, including unknown kinds, which are
			// otherwise ignored.
			if (name == null)
				throw new KeyStoreAccessorException("A " + kind + " element has no name");
			if (KEYSTORE.equals(kind)) {
				List<String> aliases = new ArrayList<String>();
				List<String> handles = new ArrayList<String>();
				// getElementsByTagName searches all descendants, not just children, and matches
				// the qualified name, so a prefixed keyAlias is not found.
				NodeList aliasNodes = e.getElementsByTagName(KEY_ALIAS);
				for (int j = 0; j < aliasNodes.getLength(); j++) {
					Element a = (Element) aliasNodes.item(j);
					// A keyAlias without a name reads as null and the config drops it. One without
					// a handle is kept with a null handle.
					aliases.add(attr(a, "name"));
					handles.add(attr(a, "passwordHandle"));
				}
				// A later keystore element with the same name replaces the earlier one.
				params.addKeyStoreConfig(name, new KeyStoreConfig(name, attr(e, "location"), attr(e, "type"),
						attr(e, "passwordHandle"), attr(e, "description"), attr(e, "provider"),
						aliases.toArray(new String[0]), handles.toArray(new String[0])));
			} else if (TRUSTSTORE.equals(kind)) {
				// Trust stores take no alias list from the document.
				params.addTrustStoreConfig(name, new TrustStoreConfig(name, attr(e, "location"), attr(e, "type"),
						attr(e, "passwordHandle"), attr(e, "description"), attr(e, "provider"), null, null));
			}
		}
		return params;
	}

	/**
	 * Writes the configurations as a new document.
	 */
	public static Document configToXmlNode(SecurityConfigParams params) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new KeyStoreAccessorException(e.getMessage(), e);
		}
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (String name : params.listKeyStoreConfigNames()) {
			KeyStoreConfig cfg = params.getKeyStoreConfig(name);
			Element e = storeElement(doc, KEYSTORE, name, cfg);
			// Aliases are written in configuration order. A null handle leaves the attribute out,
			// and that reads back as null.
			for (String alias : cfg.getKeyAliasNames()) {
				Element a = doc.createElement(KEY_ALIAS);
				setAttr(a, "name", alias);
				setAttr(a, "passwordHandle", cfg.lookupAliasHandle(alias));
				e.appendChild(a);
			}
			root.appendChild(e);
		}
		// All key stores are written before all trust stores, so a round trip may change the order
		// of the input elements.
		for (String name : params.listTrustStoreConfigNames())
			root.appendChild(storeElement(doc, TRUSTSTORE, name, params.getTrustStoreConfig(name)));
		return doc;
	}

	private static Element storeElement(Document doc, String kind, String name, TrustStoreConfig cfg) {
		Element e = doc.createElement(kind);
		setAttr(e, "name", name);
		setAttr(e, "location", cfg.getLocation());
		setAttr(e, "type", cfg.getType());
		setAttr(e, "passwordHandle", cfg.getPasswordHandle());
		setAttr(e, "description", cfg.getDescription());
		setAttr(e, "provider", cfg.getKeyStoreProviderName());
		return e;
	}

	private static String localName(Node n) {
		// getLocalName is null for nodes made without namespace support, such as those from
		// createElement, so the node name stands in.
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String attr(Element e, String name) {
		// getAttribute cannot tell an absent attribute from an empty one. Checking hasAttribute
		// first makes an absent attribute read as null.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static void setAttr(Element e, String name, String value) {
		if (value != null)
			e.setAttribute(name, value);
	}
}
