/*
 * Holds a WS-Addressing endpoint reference and converts it between an IData pipeline record and a
 * DOM element. setIData reads the pipeline's attributes, its address (skipped for the PROVIDER
 * alias type), reference parameters, metadata and extensible elements, and keeps each XML fragment
 * as a string only after parsing it successfully. getIData writes those fields back under the same
 * keys and leaves out lists that are null or empty. toDefinition builds a wsa:EndpointReference
 * element whose Address comes from the binder, appends reparsed copies of the stored fragments and
 * wraps the result as a WSDL extensibility element. Every parse uses builders made from one
 * shared, namespace-aware factory.
 */
package com.wm.lang.websvc;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.util.ServerException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensionSerializer;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Utility class to read from and write to a WS Endpoint Reference.
 */
public class EndpointReference {

	/**
	 * Labels passed into error messages so a failure names the kind of fragment that was rejected.
	 */
	private static final String METADATA_DISPLAY_NAME = "metadata";
	private static final String REFERENCE_PARAMETER_DISPLAY_NAME = "referenceParameter";
	private static final String EXTENSIBLE_ELEMENT_DISPLAY_NAME = "extensibleElement";

	/**
	 * Pipeline keys shared by setIData and getIData, so data read and data written keep the same
	 * shape.
	 */
	public static final String ATTRIBUTES = "attributes";
	public static final String ADDRESS = "address";
	public static final String REFERENCE_PARAMETERS = "referenceParameters";
	public static final String METADATA = "metadata";
	public static final String ELEMENTS = "elements";
	public static final String EXTENSIBLE_ELEMENTS = "extensibleElements";
	public static final String VALUE = "value";
	public static final String LOCAL_NAME = "localName";
	public static final String NAMESPACE_NAME = "namespaceName";
	public static final String NAME = "name";

	/**
	 * Starts as an empty list, but setIData replaces it with null when the pipeline has no
	 * attributes key.
	 */
	private List<Attribute> attributes = new ArrayList<EndpointReference.Attribute>();
	private String address;
	private List<Attribute> addressAttributes;
	/**
	 * These lists hold the raw XML text that passed validation, not parsed nodes; toDefinition
	 * parses the text again.
	 */
	private List<String> referenceParameters;
	private List<String> metadataList;
	private List<Attribute> metadataAttributes;
	private List<String> extensibleElements;

	/**
	 * Appears only inside error messages and the address field label, naming which reference
	 * failed.
	 */
	private String eprType;
	private WSEndpoint.WSEndpointAliasType endpointAliasType;

	/**
	 * Static and shared by all instances; createDocumentBuilder sets features on this factory each
	 * time it is called.
	 */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	static {
		// Without namespace awareness, getNamespaceURI returns null for every parsed element, so
		// validateXMLString would reject every reference parameter.
		documentBuilderFactory.setNamespaceAware(true);
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing EndpointReference;
	 * getAttributesFromPipeline creates them.
	 */
	public class Attribute {
		private String namespaceName;
		private String localName;
		private String value;

		/**
		 * Expects a record of the form {name: {namespaceName, localName}, value}. The nested name
		 * record is fetched as an IData before its fields are read.
		 */
		public void setIData(IData idata) throws ServerException {
			IDataMap attributeMap = new IDataMap(idata);
			IData name = (IData) ValidationsUtil.getObject(attributeMap, NAME, IData.class);
			IDataMap nameMap = new IDataMap(name);
			this.namespaceName = WSEndpoint.getNullString(nameMap.getAsString(NAMESPACE_NAME));
			this.localName = ValidationsUtil.getString(nameMap, LOCAL_NAME);
			this.value = ValidationsUtil.getString(attributeMap, VALUE);
		}

		/**
		 * Inverse of setIData, except that namespaceName is left out when null, so a name record
		 * without a namespace keeps that key absent.
		 */
		public IData getIData() {
			IDataMap attributeMap = new IDataMap();
			IDataMap nameMap = new IDataMap();
			if (this.namespaceName != null) {
				nameMap.put(NAMESPACE_NAME, this.namespaceName);
			}
			nameMap.put(LOCAL_NAME, this.localName);
			attributeMap.put(NAME, nameMap.getIData());
			attributeMap.put(VALUE, this.value);
			return attributeMap.getIData();
		}

		public String getNamespaceName() {
			return namespaceName;
		}

		public String getLocalName() {
			return localName;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			// Produces Clark notation: namespace urn:a with local name id gives {urn:a}id, and no
			// namespace gives just id.
			if (this.namespaceName == null) {
				return localName;
			}
			return "{" + this.namespaceName + "}" + this.localName;
		}

	}

	/**
	 * Parses one fragment and returns its root element. Any parse failure becomes
	 * INVALID_XML_PROVIDED, carrying the EPR type, fragment label, parser message and the text
	 * itself.
	 */
	private static Element validateXMLString(EndpointReference epr, DocumentBuilder documentBuilder, String xmlString, String elementName, boolean isReferenceParameter)
			throws ServerException {
		Element element = null;
		try {
			Document document = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
			element = document.getDocumentElement();
			// Reference parameters must be namespace-qualified, so <id>1</id> is rejected while
			// <x:id xmlns:x="urn:a">1</x:id> passes.
			if (isReferenceParameter && element.getNamespaceURI() == null) {
				throw new ServerException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_REFERENCE_PARAMETER_PROVIDED, null, new String[] { epr.eprType, elementName, xmlString });
			}
		} catch (Exception e) {
			// The ServerException thrown just above would otherwise be caught here and rewrapped
			// as invalid XML, losing its specific message.
			if (e instanceof ServerException) {
				throw (ServerException) e;
			} else {
				throw new ServerException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_XML_PROVIDED, null, e, new String[] { epr.eprType, elementName, e.getMessage(), xmlString });
			}
		}
		return element;
	}

	/**
	 * Sets only the labels; every other field except attributes stays null until setIData runs.
	 */
	public EndpointReference(String eprType, WSEndpoint.WSEndpointAliasType endpointAliasType) {
		this.eprType = eprType;
		this.endpointAliasType = endpointAliasType;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public String getAddress() {
		return address;
	}

	public List<Attribute> getAddressAttributes() {
		return addressAttributes;
	}

	public List<String> getReferenceParameters() {
		return referenceParameters;
	}

	public List<String> getMetadataList() {
		return metadataList;
	}

	public List<Attribute> getMetadataAttributes() {
		return metadataAttributes;
	}

	public List<String> getExtensibleElements() {
		return extensibleElements;
	}

	@Override
	public String toString() {
		// Built from getIData, so the text shows the pipeline form of the reference.
		return this.getIData().toString();
	}

	/*
	 * Builds a WS-Addressing EndpointReference extensibility element for the given EPR.
	 */
	public static ExtensibilityElement toDefinition(EndpointReference epr, Definition definition, NSWSDescriptor wsd, WSContext wsdc, WSBinder binder) throws WSDLException, ServerException {
		String wsa_NamespaceURI = wsd.getWSA_NamespaceURI();
		// Element names are written as prefix:localName in the descriptor's WS-Addressing
		// namespace, using whatever prefix this lookup returns.
		String wsa_prefix = JavaxWSDLUtils.getPrefixForNamespaceURI(definition, wsa_NamespaceURI, "wsa");
		DocumentBuilder documentBuilder = createDocumentBuilder();
		Document outputDocument = documentBuilder.newDocument();

		final Element endpointReferenceElement = outputDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":EndpointReference");

		Element addressElement = outputDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":Address");
		// The Address text comes from the binder, not from the stored address field.
		String addressURI = binder.buildLocationURI();
		
		addressElement.setTextContent(addressURI);
		endpointReferenceElement.appendChild(addressElement);

		// A null epr is allowed and yields an element containing only Address.
		if (epr != null && epr.getReferenceParameters() != null && !epr.getReferenceParameters().isEmpty()) {
			Element referenceParametersElement = outputDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":ReferenceParameters");
			for (String referenceParameter : epr.getReferenceParameters()) {
				// Each fragment is parsed again and deep-imported, because DOM does not allow a
				// node from another document to be appended directly.
				Element referenceParameterElement = validateXMLString(epr, documentBuilder, referenceParameter, REFERENCE_PARAMETER_DISPLAY_NAME, true);
				Node importedNode = outputDocument.importNode(referenceParameterElement, true);
				referenceParametersElement.appendChild(importedNode);
			}
			endpointReferenceElement.appendChild(referenceParametersElement);
		}

		if (epr != null && epr.getMetadataList() != null && !epr.getMetadataList().isEmpty()) {
			Element metadataElement = outputDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":Metadata");
			for (String metadataElementStr : epr.getMetadataList()) {
				Element metadataEntryElement = validateXMLString(epr, documentBuilder, metadataElementStr, METADATA_DISPLAY_NAME, false);
				Node importedNode = outputDocument.importNode(metadataEntryElement, true);
				metadataElement.appendChild(importedNode);
			}
			endpointReferenceElement.appendChild(metadataElement);
		}

		// Extensible elements go straight under EndpointReference, with no wrapper, after Address,
		// ReferenceParameters and Metadata in that order.
		if (epr != null && epr.getExtensibleElements() != null && !epr.getExtensibleElements().isEmpty()) {
			for (String extensibleElement : epr.getExtensibleElements()) {
				Element extensibleElementElement = validateXMLString(epr, documentBuilder, extensibleElement, EXTENSIBLE_ELEMENT_DISPLAY_NAME, false);
				Node importedNode = outputDocument.importNode(extensibleElementElement, true);
				endpointReferenceElement.appendChild(importedNode);
			}
		}

		UnknownExtensibilityElement extensibilityElement = new UnknownExtensibilityElement();

		QName elementTypeQName = new QName(wsa_NamespaceURI, "EndpointReference", wsa_prefix);
		// Registers the serializer for this element type on Port in the definition's registry,
		// repeated on each call, so a WSDL writer can output the element.
		definition.getExtensionRegistry().registerSerializer(Port.class, elementTypeQName, new UnknownExtensionSerializer());

		extensibilityElement.setElement(endpointReferenceElement);
		extensibilityElement.setElementType(elementTypeQName);
		return extensibilityElement;
	}

	/**
	 * Each call sets DOCTYPE declarations to be refused and external general entities to be off on
	 * the shared factory, then creates a new builder.
	 */
	private static DocumentBuilder createDocumentBuilder() throws ServerException {
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			return documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Raised when the underlying parser cannot create a builder with the requested
			// features.
			throw new ServerException(e);
		}
	}

	/**
	 * Fields missing from the pipeline become null and overwrite earlier values. However, the
	 * address fields are left untouched for PROVIDER or when there is no address record, and the
	 * metadata fields are left untouched when there is no metadata record.
	 */
	public void setIData(IData epr) throws ServerException {
		IDataMap eprMap = new IDataMap(epr);
		this.attributes = this.getAttributesFromPipeline(eprMap);
		if (this.endpointAliasType != WSEndpoint.WSEndpointAliasType.PROVIDER) {
			IData address = (IData) ValidationsUtil.getObject(eprMap, ADDRESS, this.eprType + " address", IData.class);
			if (address != null) {
				IDataMap addressMap = new IDataMap(address);
				this.addressAttributes = this.getAttributesFromPipeline(addressMap);
				this.address = ValidationsUtil.getString(addressMap, VALUE, "address value");
			}
		}

		this.referenceParameters = validateXMLStrings(eprMap, REFERENCE_PARAMETERS, REFERENCE_PARAMETER_DISPLAY_NAME, true);

		IData metadata = eprMap.getAsIData(METADATA);
		if (metadata != null) {
			IDataMap metadataMap = new IDataMap(metadata);
			this.metadataAttributes = this.getAttributesFromPipeline(metadataMap);
			this.metadataList = validateXMLStrings(metadataMap, ELEMENTS, METADATA_DISPLAY_NAME, false);
		}

		this.extensibleElements = validateXMLStrings(eprMap, EXTENSIBLE_ELEMENTS, EXTENSIBLE_ELEMENT_DISPLAY_NAME, false);
	}

	/**
	 * Accepts either a String[] or a single String. Null and empty entries are skipped, so
	 * ["<a/>", "", null] gives ["<a/>"]. Returns null only when the key is absent, and an empty
	 * list when every entry is blank.
	 */
	private List<String> validateXMLStrings(IDataMap idataMap, String elementsKey, String elementName, boolean isReferenceParams) throws ServerException {
		Object object = idataMap.get(elementsKey);
		if (object == null) {
			return null;
		}

		List<String> xmlStrings;
		if (object instanceof String[]) {
			xmlStrings = Arrays.asList((String[]) object);
		} else {
			xmlStrings = Arrays.asList((String) object);
		}

		List<String> validXMLStrings = new ArrayList<String>();
		DocumentBuilder documentBuilder = createDocumentBuilder();
		for (String xmlString : xmlStrings) {
			if (xmlString == null || xmlString.length() == 0) {
				continue;
			}

			// The parsed element is discarded; only the check matters, and the original string is
			// what gets stored.
			@SuppressWarnings("unused")
			Element referenceParameterElement = validateXMLString(this, documentBuilder, xmlString, elementName, isReferenceParams);
			validXMLStrings.add(xmlString);
		}
		return validXMLStrings;
	}

	/**
	 * Returns null when the key is absent, which makes getIData leave the key out again.
	 */
	private List<Attribute> getAttributesFromPipeline(IDataMap map) throws ServerException {
		IData[] attributesList = map.getAsIDataArray(ATTRIBUTES);
		if (attributesList == null) {
			return null;
		}
		List<Attribute> attributes = new ArrayList<EndpointReference.Attribute>();
		for (IData attributeData : attributesList) {
			Attribute attribute = new Attribute();
			attribute.setIData(attributeData);
			attributes.add(attribute);
		}
		return attributes;
	}

	private void setAttributesToPipeline(IDataMap map, List<Attribute> attributes) {
		if (attributes == null) {
			return;
		}
		List<IData> attributesData = new ArrayList<IData>();
		for (Attribute attribute : attributes) {
			attributesData.add(attribute.getIData());
		}
		map.put(EndpointReference.ATTRIBUTES, attributesData.toArray(new IData[attributesData.size()]));
	}

	/**
	 * The address record is always written, even when the address and its attributes are null,
	 * while metadata is written only when it holds something.
	 */
	public IData getIData() {
		IDataMap eprMap = new IDataMap();

		this.setAttributesToPipeline(eprMap, this.attributes);

		IDataMap addressMap = new IDataMap();
		this.setAttributesToPipeline(addressMap, this.addressAttributes);
		addressMap.put(VALUE, this.address);
		eprMap.put(ADDRESS, addressMap.getIData());

		this.setElementsToPipeline(eprMap, this.referenceParameters, REFERENCE_PARAMETERS);

		IDataMap metadataMap = new IDataMap();
		this.setAttributesToPipeline(metadataMap, this.metadataAttributes);
		this.setElementsToPipeline(metadataMap, this.metadataList, ELEMENTS);
		if (!metadataMap.isEmpty()) {
			eprMap.put(METADATA, metadataMap.getIData());
		}

		this.setElementsToPipeline(eprMap, this.extensibleElements, EXTENSIBLE_ELEMENTS);

		return eprMap.getIData();
	}

	/**
	 * Null and empty lists are both left out, so an empty list read by setIData comes back as null
	 * after a round trip.
	 */
	private void setElementsToPipeline(IDataMap map, List<String> elements, String elementsKey) {
		if (elements == null || elements.isEmpty()) {
			return;
		}
		map.put(elementsKey, elements.toArray(new String[elements.size()]));
	}

}
