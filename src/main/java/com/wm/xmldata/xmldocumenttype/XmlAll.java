package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSRecord;

/**
 * html para demonstrando um content model:<br>
 * 
 * <m:a name="All">
 * <xsd:element maxOccurs="1" minOccurs="1" name="A" type="xsd:string"/>
 * <xsd:element maxOccurs="1" minOccurs="0" name="B" type="xsd:string"/>
 * <xsd:element maxOccurs="1" minOccurs="1" name="C" type="xsd:string"/>
 * maxOccurs="1" minOccurs="0"<br>
 * B<br>
 * C<br>
 */
public class XmlAll extends XmlGroup {

	/**
	 * An all group always occurs exactly once, so min and max are fixed at 1.
	 */
	public XmlAll(XmlDataWorkspace ws, XmlModelItem...items) {
		super(ws,1, 1, items);

		// Only elements and element references may appear in an all group; any other item is
		// rejected with its string form as the message.
		for (XmlModelItem i : items) {
			if ((i instanceof XmlElement) || 
					(i instanceof XmlElementRef))
				continue;
			else
				throw new IllegalArgumentException(String.valueOf(i));
		}
	}

	@Override
	public NSRecord getRecord() {
		NSRecord r = super.getRecord();
		// Model type 3 marks the record as an all group, replacing whatever the base group set.
		r.setModelType(3);

		return r;
	}
}
