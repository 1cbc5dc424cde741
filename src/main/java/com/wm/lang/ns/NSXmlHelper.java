package com.wm.lang.ns;

import com.wm.util.Name;

/**
 * Builds the NSRecord and NSField trees that model XML schema types, stamping each one with the
 * schema and doctype domains and the origin URI.
 */
public class NSXmlHelper {

	private final static String PROPERTY_USE_DEPRECATED = "watt.core.xmldata.useDeprecatedAnyFormat";
	
	String _schemaDomain;
	String _doctypeDomain;
	Namespace _ns;
	String _originURI;
	boolean _useDeprecatedAny;
	
	public NSXmlHelper(Namespace ns, String schemaDomain, String doctypeDomain) {
		_ns = ns;
		_schemaDomain = schemaDomain;
		_doctypeDomain = doctypeDomain;
		// Set from a system property at construction; it chooses the content field name in
		// createAnyElement.
		_useDeprecatedAny = System.getProperty(PROPERTY_USE_DEPRECATED, "false").equals("true");
	}


	/**
	 * Method for creation of the NSRecord that holds the NSFields of a type structure
	 * @param name             Name of the record
	 * @param hasAttributes    If complexType tag has attributes
	 */
	public NSField createTypeStructure(String name, boolean hasAttributes, int structure, byte role) {
		NSField result = null;
		if (hasAttributes) {
			NSRecord rec = new NSRecord(_ns, name, 0);
			setCommonProps(rec);
			rec.setModelType(6);
			if (structure == 3)
				rec.setMixedText(true);

			NSRecord child = new NSRecord(_ns, "*attributes", 0);
			setCommonProps(child);
			child.setRole((byte) 12);
			child.setModelType(7);
			rec.addField(child);
			if (structure == 0)
				result = rec;
			else if (structure == 1) {
				NSField body = createSimpleField();
				rec.addField(body);
				result = rec;
			} else if (structure >= 2) {
				child = new NSRecord(_ns, "*group", 0);
				setCommonProps(child);
				child.setRole((byte) 7);
				rec.addField(child);
				result = rec;
			}
		} else {
			NSRecord rec = new NSRecord(_ns, name, 0);
			setCommonProps(rec);
			// Without attributes only structure 1 gains a "*simple" body, with model type 5; other
			// structures leave the record empty.
			if (structure == 1) {
				rec.setModelType(5);
				NSField body = new NSField(_ns, "*simple", 1, 0);
				body.setRole((byte) 8);
				setCommonProps(body);
				rec.addField(body);
			}
			else if (structure == 3)
				rec.setMixedText(true);

			result = rec;
		}
		// The caller's role overrides whatever role was set above.
		result.setRole(role);
		return result;
	}
	
	/**
	 * Method for creation of the xsd group group 
	 */
	public NSRecord createGroupRecord() {
		NSRecord result = new NSRecord(_ns, "*group", 0);
		setCommonProps(result);
		result.setRole((byte) 7);
		return result;
	}

	/**
	 * Method for temp groups record creation
	 */
	public static NSRecord createTempGroupRecord() {
		// Built with no namespace and without setCommonProps, so no domains or origin URI are set.
		NSRecord result = new NSRecord(null, "*group", 0);
		result.setXml(true);
		result.setRole((byte) 7);
		return result;
	}

	public static NSRecord createTempElementRef(NSField root) {
		NSRecord rec = new NSRecord(root.getNamespace(), "", 0);
		rec.setXml(true);
		rec.setRole((byte) 3);
		rec.setModelType(1);
		rec.setDocTypeDomain(root.getDocTypeDomain());

		NSField fr = null;
		if (root instanceof NSRecord) {
			fr = new NSRecordRef(root.getNamespace(), "", root.getNSName(), 0);
			fr.setRole((byte) 2);
			fr.setXml(true);
		} else {
			fr = new NSFieldRef(root.getNamespace(), "", root.getNSName(), 0);
			fr.setRole((byte) 2);
			fr.setXml(true);
		}
		rec.addField(fr);
		return rec;
	}

	/**
	 * Get the xml model record; for attribute models, the wrapped group record
	 */
	public NSRecord getXmlModel(NSRecord rec) {
		// Non-XML records return null; model 6 records return their wrapped group, and every other
		// model returns the record itself.
		if (!rec.isXml())
			return null;

		if (rec.modelType() == 6)
			return (NSRecord)rec.getFieldByName("{1}*group");
		return rec;
	}
	
	/**
	 * Gets  a record with attributes fields
	 */
	public NSRecord getAttributes(NSRecord rec) {
		if (!rec.isXml())
			return null;
		
		if (rec.modelType() != 6)
			return null;
		
		return (NSRecord)rec.getFieldByName("*attributes");
	}

	/**
	 * Method for returning the attributes out of a parent type record
	 */
	public NSField[] getAttributeFields(NSRecord rec) {
		NSRecord attribs = getAttributes(rec);
		if (attribs == null)
			return null;

		return attribs.getFields();
	}
	
	/**
	 * Add an attribute to the record. Returns False if the field already exists
	 */
	public boolean addAttribute(NSRecord rec, NSField attrib) {
		NSRecord attribs = getAttributes(rec);
		if (attribs == null)
			return false;
		
		NSField[] atrs = attribs.getFields();
		// References are compared by qualified name and plain fields by local name; a reference
		// and a plain field never count as duplicates.
		for (NSField atr: atrs) {
			if (attrib instanceof NSFieldRef && atr instanceof NSFieldRef) {
				if (attrib.getQName().equals(atr.getQName()))
					return false;
			} else if (!(attrib instanceof NSFieldRef) && !(atr instanceof NSFieldRef)) {
				if (attrib.getName().equals(atr.getName()))
					return false;
			}
		}
		attribs.addField(attrib);
		return true;
	}
	
	/**
	 * Method that create an attribute
	 */
	public NSField createAttribute(String name, String xmlNamespace) {
		NSField at = new NSField(_ns, name);
		setCommonProps(at);
		at.setXmlNamespace(Name.create(xmlNamespace));
		at.setAttribute(true);
		at.setRole((byte) 5);
		return at;
	}
	
	public NSField createAnyAttribute(){
		NSField at = new NSField(_ns, "*anyAttribute");
		setCommonProps(at);
		at.setAttribute(true);
		at.setRole(NSField.ROLE_ANYATTRIBUTE);
		return at;
	}

	/**
	 * Method that creates an attribute reference
	 */
	public NSFieldRef createAttributeRef(String name, NSName targetName) {
		NSFieldRef at = new NSFieldRef(_ns, name, targetName, 0);
		at.setRole((byte) 6);
		setCommonProps(at);
		return at;
	}

	public NSField createAnyType(String name) {
		NSField result = new NSField(_ns, name, 3, 0);
		result.setRole((byte) 1);
		setCommonProps(result);
		return result;
	}
	
	/**
	 * Method that creates a reference. Usage depends on the ROLE
	 * This method creates a reference to an element field type, which itself is a field
	 */
	public NSField createSimpleElementRef(String name, NSName targetName) {
		NSFieldRef fr = new NSFieldRef(_ns, name, targetName, 0);
		fr.setRole((byte) 2);
		setCommonProps(fr);
		return fr;
	}

	public NSField createSimpleElement(String name, String xmlns) {
		NSField f = new NSField(_ns,name, 1, 0);
		f.setRole((byte) 1);
		f.setXmlNamespaceFromString(xmlns);
		setCommonProps(f);
		return f;
	}
	
	/**
	 * Method that creates a reference. Usage depends on the ROLE
	 * This method creates a reference to an element complex type
	 */
	public NSField createComplexElementRef(String name, NSName targetName) {
		NSRecordRef fr = new NSRecordRef(_ns, name, targetName, 0);
		fr.setRole((byte) 2);
		setCommonProps(fr);
		return fr;
	}

	/**
	 * Method that creates a reference. Usage depends on the ROLE
	 * This method creates an element which references a complex type
	 */
	public NSField createElementComplexTypeRef(String name, NSName targetName, String xmlns) {
		NSRecordRef fr = new NSRecordRef(_ns, name, targetName, 0);
		fr.setRole((byte) 1);
		setCommonProps(fr);
		fr.setXmlNamespaceFromString(xmlns);
		return fr;
	}

	public NSRecord createAnyElement() {
		NSRecord rec = new NSRecord(_ns, "*any", 0);
		rec.setRole(NSField.ROLE_ANY);
		setCommonProps(rec);
		rec.setModelType(8);
		
		NSField name = new NSField(_ns, "*ncName", 1, 0);
		setCommonProps(name);
		name.setRole((byte) 13);
		rec.addField(name);

		name = new NSField(_ns, "*namespace", 1, 0);
		setCommonProps(name);
		name.setRole((byte) 13);
		rec.addField(name);

		
		NSField content = null;
		// The deprecated form names the content "*content"; otherwise it is "*value".
		if( _useDeprecatedAny ){
			content = new NSField(_ns, "*content", 3, 0);
		}else{
			content = new NSField(_ns, "*value", 3, 0);
		}
		setCommonProps(content);
		content.setRole((byte) 13);
		rec.addField(content);

		return rec;
	}

	public NSField createSimpleField(){
		NSField body = new NSField(_ns, "*simple", 1, 0);
		setCommonProps(body);
		body.setRole((byte) 8);
		return body;
	}

	public void removeAttributeRecord(NSRecord parent) {
		NSRecord atts = getAttributes(parent);
		if (atts != null) {
			parent.removeField(atts);
		}
	}
	
	public NSRecord createSubstitutionRecord(String suffix) {
		NSRecord rec = new NSRecord(_ns, "*substitution" + suffix, 0);
		rec.setRole((byte) 11);
		rec.setModelType(2);
		setCommonProps(rec);
		return rec;
	}

	/**
	 * Records are additionally made non-modifiable with record type 2. The origin URI is copied at
	 * this point, so setURI only affects fields created afterwards.
	 */
	void setCommonProps(NSField f) {
		f.setDocTypeDomain(_doctypeDomain);
		f.setSchemaDomain(_schemaDomain);
		f.setXml(true);
		f.setNillable(false);
		if (f instanceof NSRecord) {
			((NSRecord)f).setModifiable(false);
			((NSRecord)f).setRecordType(2);
		}
		f.setOriginURI(_originURI);
	}

	public void setURI(String uri) {
		_originURI = uri;
	}

}
