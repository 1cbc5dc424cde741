package com.wm.xmldata.xmldocumenttype;

/**
 * Placeholder type with no members.
 */
public class XmlAnyAttribute { // not implemented
}
