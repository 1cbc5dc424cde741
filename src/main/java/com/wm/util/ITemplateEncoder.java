package com.wm.util;

/**
 * Each method encodes for one output context; a value encoded for one context must not be reused
 * in another. The combined methods encode for the first context and then the second, so the result
 * is meant for the second.
 */
public interface ITemplateEncoder {
	/**
	 * Encodes the given string to HTML.
	 *
	 * @param string  the string to encode for HTML
	 *
	 * @return  the HTML encoded string
	 */
	public String encodeForHTML(String string);

    /**
	 * Encodes the given string to HTML attribute.
	 *
	 * @param string  the string to encode as an HTML attribute
	 *
	 * @return  the encoded string
	 */
	public String encodeForHTMLAttribute(String string);

	/**
	 * Encodes the given string to JavaScript.
	 *
	 * @param string  the string to encode for JavaScript
	 *
	 * @return the encoded string
	 */
	public String encodeForJavaScript(String string);

	/**
	 * Encodes the given string to URL format.
	 *
	 * @param string  the URL string to encode
	 *
	 * @return  the URL encoded string
	 */
	public String encodeForURL (String string);

	/**
	 * Encodes the given string for inclusion within CSS.
	 *
	 * @param string  the CSS string to encode
	 *
	 * @return the encoded string
	 */
	public String encodeForCSS(String string);

	/**
	 * Encodes the given string to XML.
	 *
	 * @param string  the string to encode
	 *
	 * @return the encoded string
	 */
	public String encodeForXML(String string);

	/**
	 * Encodes the given string to XML attribute.
	 *
	 * @param string  the string to encode as an XML attribute
	 *
	 * @return the encoded string
	 */
	public String encodeForXMLAttribute(String string);

	/**
	 * Encodes the given string for inclusion within an xpath query.
	 *
	 * @param string  the string to encode
	 *
	 * @return the encoded string
	 */
	public String encodeForXPath(String string);

	/**
	 * Encodes the given string for inclusion within an LDAP query.
	 *
	 * @param string  input to encode
	 *
	 * @return  encoded string
	 */
	public String encodeForLDAP(String string);

	/**
	 * Encodes a Distinguished Name (DN) attribute value.
	 *
	 * @param string  the DN value string input.
	 *
	 * @return  the encoded DN value string
	 */
	public String encodeForDN(String string);

	/**
	 * Encodes the given string for HTML then Javascript.
	 *
	 * @param string  the string to encode in HTML then JavaScript
	 *
	 * @return the encoded string
	 */
	public String encodeForHTMLThenJavaScript(String string);

	/**
	 * Encodes the given string for URL then Javascript.
	 *
	 * @param string  the string to encode in URL then JavaScript
	 *
	 * @return the encoded string
	 */
	public String encodeForURLThenJavaScript(String string);

	/**
	 * Encodes the given string for Double Javascript.
	 *
	 * @param string  the string to encode in Double JavaScript
	 *
	 * @return the encoded string
	 */
	public String encodeForDoubleJavaScript(String string);
}
