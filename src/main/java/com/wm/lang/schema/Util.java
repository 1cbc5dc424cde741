package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNodeBase;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Helpers shared by the schema components: xsi attributes of element nodes, text content of
 * nodes, the XML namespace of generated fields and the mapping of SOAP encoding datatypes.
 */
public class Util
{
	/**
	 * The SOAP encoding array type.
	 */
	static final QName SOAP_ARRAY = QName.create(W3CNamespaces.SOAP_ENCODING, "Array");

	/**
	 * The three schema instance namespaces, the same ones Reserve lists.
	 */
	private static final String[] INSTANCE_NAMESPACES = {
		W3CNamespaces.INSTANCE_2001, W3CNamespaces.INSTANCE_10_2000, W3CNamespaces.INSTANCE
	};

	/**
	 * The fixed namespace of xmlns attributes.
	 */
	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	private Util()
	{
	}

	/**
	 * Returns the value of the node's xsi:type attribute, or null.
	 */
	public static String retrieveXSIType(ElementNodeBase node)
	{
		return retrieveXSIAttribute(node, "type");
	}

	/**
	 * Returns the value of the node's attribute with the given local name in one of the schema
	 * instance namespaces, or null.
	 */
	static String retrieveXSIAttribute(ElementNodeBase node, String localName)
	{
		if (node == null)
			return null;
		// Attributes are taken in node order; the first one whose local name matches in any
		// instance namespace wins.
		for (Attribute attribute = node.getFirstAttribute(); attribute != null; attribute = attribute.getNext()) {
			Name uri = attribute.getNamespaceUri();
			Name local = attribute.getLocalNameWm();
			// An attribute without a namespace is skipped, so an unprefixed type="..." never
			// counts as xsi:type.
			if (uri == null || local == null || !localName.equals(local.toString()))
				continue;
			String ns = uri.toString();
			for (String instance : INSTANCE_NAMESPACES) {
				if (instance.equals(ns))
					return attribute.getValue();
			}
		}
		return null;
	}

	/**
	 * True for the name of a namespace declaration attribute (xmlns or xmlns:prefix).
	 */
	static boolean isNamespaceDeclaration(QName name)
	{
		if (XMLNS_URI.equals(name.getNamespace()))
			return true;
		// A plain xmlns attribute has no namespace; xmlns:prefix attributes fall in the xmlns
		// namespace checked above.
		return name.getNamespace() == null && "xmlns".equals(name.getNCName());
	}

	/**
	 * Joins the text of the nodes into one string.
	 */
	public static String compose(TextNodeBase[] nodes)
	{
		if (nodes == null)
			return "";
		// A single node is returned directly without a builder; a null text gives "".
		if (nodes.length == 1)
			return nodes[0].getText() != null ? nodes[0].getText() : "";
		StringBuilder sb = new StringBuilder();
		for (TextNodeBase node : nodes) {
			// Null nodes and null texts are skipped, so [a, null, b] gives "ab".
			if (node != null && node.getText() != null)
				sb.append(node.getText());
		}
		return sb.toString();
	}

	/**
	 * Sets the XML namespace of a generated field; null leaves it without one.
	 */
	public static void setXmlNamespace(NSField field, Name xmlns)
	{
		if (field != null)
			field.setXmlNamespace(xmlns);
	}

	/**
	 * Maps a reference to a SOAP encoding datatype (for example soapenc:string) to the schema
	 * datatype of the same name, which is what generated fields carry. Other types are returned
	 * as they are.
	 */
	public static ContentType mapSoapEncDataTypeToXsdDataType(Context context, ContentType type)
	{
		if (!(type instanceof SimpleType) || !((SimpleType) type).isProxy())
			return type;
		QName name = ((SimpleType) type).getQName();
		if (name == null || !W3CNamespaces.SOAP_ENCODING.equals(name.getNamespace()))
			return type;
		// A reference to soapenc:string, for example, becomes one to the 2001 schema string type.
		QName xsdName = QName.create(W3CNamespaces.SCHEMA_2001, name.getNCName());
		SimpleType mapped = new com.wm.lang.schema.datatypev2.DatatypeRef(xsdName);
		mapped.setNamespace(context.getNamespace());
		// The new reference takes the context's namespace and the original's owner, so it resolves
		// where the original would.
		mapped.setOwner(((SimpleType) type).getOwner());
		// When no such schema type exists, the original SOAP encoding reference is kept.
		return mapped.targetExists() ? mapped : type;
	}
}
