/*
 * Checks the static helpers of EncUtil: escaping text for HTML and JavaScript, dropping line
 * breaks, writing Unicode escapes, decoding a MIME encoded word, and finding a document's
 * character encoding.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Encodings and string filters. */
class EncUtilTest {

	@Test
	void filtersEscapeWhatTheirTargetInterprets() throws Exception {
		assertEquals("&lt;a href=&quot;x&quot;&gt;'&amp;/", EncUtil.filterHTML("<a href=\"x\">'&/"));
		assertEquals("&#39;&#47;", EncUtil.filterAllHTMLSpecialChars("'/"));
		assertEquals("\\'\\\"\\\\\\n\\u003c/script\\u003e", EncUtil.filterForJavaScript("'\"\\\n</script>"));
		assertEquals("ab", EncUtil.filterNewLineChars("a\r\nb"));
		assertEquals("caf\\u00e9", EncUtil.encodeUnicode("café"));
		assertEquals("Grüße", EncUtil.decodeText("=?UTF-8?Q?Gr=C3=BC=C3=9Fe?="));
		assertFalse(EncUtil.isAscii("café"));
	}

	@Test
	void documentEncodingComesFromMarkOrDeclaration() {
		assertEquals("ISO-8859-1", EncUtil.getDocEncoding("<?xml version='1.0' encoding='ISO-8859-1'?><a/>".toCharArray(), true));
		assertEquals("UTF-8", EncUtil.getDocEncoding("\u00ef\u00bb\u00bf<a/>".toCharArray(), true));
		// With true the HTML meta charset is ignored and null comes back; with false the same text
		// yields its charset in the case it was written.
		assertNull(EncUtil.getDocEncoding("<html><meta charset=\"utf-8\">".toCharArray(), true));
		assertEquals("utf-8", EncUtil.getDocEncoding("<html><meta charset=\"utf-8\">".toCharArray(), false));
	}
}
