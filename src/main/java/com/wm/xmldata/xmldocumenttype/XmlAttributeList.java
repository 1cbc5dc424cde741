/*
 * Gathers attribute items into one optional "*attributes" record with model type 7, adding each
 * item's field in the order given.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSRecord;

/**
 * html:<br>
 * <m:record idx="0" name="complexTypeExample">
 * <m:list name="attributeList">
 * <i-attribute use="optional" attrRef="x2:a"/>
 * </m:list>
 */
public class XmlAttributeList {

	XmlAttributeItem[] _list;
	XmlDataWorkspace ws;

	public XmlAttributeList(XmlDataWorkspace ws, XmlAttributeItem...list) { 
		_list = list;
		this.ws = ws;
	}

	public NSRecord getRecord() { 
		NSRecord child = new NSRecord(ws.getNs(), "*attributes", 0);
		ws.setProps(child);
		child.setMin(0);
		child.setMax(1);
		child.setRole((byte) 12);
		child.setModelType(7);

		// Items must be XmlAttribute or XmlAttributeRef; any other implementation is cast to
		// XmlAttributeRef and throws ClassCastException.
		for (XmlAttributeItem attr : _list) {
			if (attr instanceof XmlAttribute)
				child.addField(((XmlAttribute)attr).getField());
			else
				child.addField(((XmlAttributeRef)attr).getField());
		}
		
		return child;
	}
}
