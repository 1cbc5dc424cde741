package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

/**
 * The character encodings the server uses for network data, URLs, files, XML documents and logs,
 * and string filters for HTML, JavaScript and headers.
 * <ul>
 * <li>net: watt.server.netEncoding, default UTF-8</li>
 * <li>URL: watt.server.urlEncoding, default the net encoding</li>
 * <li>file: watt.server.fileEncoding, default UTF-8</li>
 * <li>XML, log and log file: watt.server.xmlEncoding, watt.server.logEncoding and
 * watt.server.logFileEncoding, null when unset, so that callers use their own default</li>
 * </ul>
 */
public class EncUtil {

	/** Encoding selectors for getBytes. */
	public static final int FILE = 0;
	public static final int NET = 1;
	public static final int URL = 2;

	/**
	 * The captured name is limited to letters, digits, '.', '_', ':' and '-'.
	 */
	private static final Pattern XML_DECL = Pattern.compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
	private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*?charset\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

	private EncUtil() {
	}

	public static String getNetEncoding() {
		// This overload takes the default first and the setting name second.
		return Config.getProperty("UTF-8", "watt.server.netEncoding");
	}

	public static String getURLEncoding() {
		String enc = Config.getProperty("watt.server.urlEncoding");
		// The URL encoding is trimmed. When it is unset or blank, the net encoding is used.
		return enc == null || enc.trim().isEmpty() ? getNetEncoding() : enc.trim();
	}

	public static String getFileEncoding() {
		return Config.getProperty("UTF-8", "watt.server.fileEncoding");
	}

	public static String getXmlEncoding() {
		return Config.getProperty("watt.server.xmlEncoding");
	}

	public static String getLogEncoding() {
		return Config.getProperty("watt.server.logEncoding");
	}

	public static String getLogFileEncoding() {
		return Config.getProperty("watt.server.logFileEncoding");
	}

	/**
	 * Encodes the string in the net encoding.
	 */
	public static byte[] getNetBytes(String s) {
		// Charset.forName throws for a name the JVM does not know, so an unknown setting fails
		// here rather than falling back.
		return s.getBytes(Charset.forName(getNetEncoding()));
	}

	/**
	 * Encodes the string in the encoding chosen by FILE, NET or URL.
	 */
	public static byte[] getBytes(int which, String s) {
		// Any selector other than FILE or URL, including an unknown number, gives the net
		// encoding.
		String enc = which == FILE ? getFileEncoding() : which == URL ? getURLEncoding() : getNetEncoding();
		return s.getBytes(Charset.forName(enc));
	}

	/**
	 * Decodes the bytes in the named encoding; null bytes give null.
	 */
	public static String getString(byte[] bytes, String enc) throws UnsupportedEncodingException {
		return bytes == null ? null : new String(bytes, enc);
	}

	/**
	 * Reads the stream to its end and decodes it in the file encoding.
	 * @throws UncheckedIOException when the stream cannot be read
	 */
	public static String getString(InputStream in) {
		try {
			return new String(Streams.readFully(in), Charset.forName(getFileEncoding()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * True when every character is 7-bit ASCII.
	 */
	public static boolean isAscii(String s) {
		for (int i = 0; i < s.length(); i++) {
			// 0x7f itself counts as ASCII.
			if (s.charAt(i) > 0x7f)
				return false;
		}
		return true;
	}

	/**
	 * True when every byte of the file is 7-bit ASCII; a file that cannot be read counts as not
	 * ASCII.
	 */
	public static boolean isAscii(File file) {
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			// read returns -1 at the end, which ends the loop. An empty file gives true.
			for (int n; (n = in.read(buf)) > 0;) {
				for (int i = 0; i < n; i++) {
					// Bytes are signed, so 0x80 to 0xff read as negative values.
					if (buf[i] < 0)
						return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Decodes RFC 2047 encoded words ("=?charset?B?...?=") of a header value.
	 */
	public static String decodeText(String text) throws UnsupportedEncodingException {
		return MimeUtility.decodeText(text);
	}

	/**
	 * Finds the encoding of a document from its first characters (read as ISO-8859-1): a byte
	 * order mark, then the encoding of the XML declaration and, when xml is false, the charset of
	 * an HTML meta tag. Returns null when the document names none.
	 */
	public static String getDocEncoding(char[] head, boolean xml) {
		// The head is taken as ISO-8859-1, one char per byte, so the byte order marks appear as
		// these char values.
		String s = new String(head);
		if (s.startsWith("\u00ef\u00bb\u00bf"))
			return "UTF-8";
		if (s.startsWith("\u00fe\u00ff"))
			return "UTF-16BE";
		if (s.startsWith("\u00ff\u00fe"))
			return "UTF-16LE";
		// The XML declaration is checked before the meta tag, so it wins when both are present.
		// The XML pattern is case-sensitive; the meta pattern is not, and it allows the value
		// without quotes.
		Matcher m = XML_DECL.matcher(s);
		if (m.find())
			return m.group(1);
		if (!xml) {
			m = META_CHARSET.matcher(s);
			if (m.find())
				return m.group(1);
		}
		return null;
	}

	/**
	 * Escapes the HTML markup characters &amp;, &lt;, &gt; and the double quote.
	 */
	public static String filterHTML(String s) {
		return escape(s, false);
	}

	/**
	 * Escapes &amp;, &lt;, &gt;, both quotes and the slash, so that the value is safe in element
	 * content and in quoted or unquoted attributes.
	 */
	public static String filterAllHTMLSpecialChars(String s) {
		return escape(s, true);
	}

	private static String escape(String s, boolean all) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			// Without all, the single quote and the slash pass unchanged.
			case '\'': sb.append(all ? "&#39;" : "'"); break;
			case '/': sb.append(all ? "&#47;" : "/"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a value for a JavaScript string literal: backslash and quotes get a backslash,
	 * line ends and tabs become \n, \r and \t, and &lt;, &gt;, &amp; and other control characters
	 * become \\uXXXX escapes, so the value cannot end a script block.
	 */
	public static String filterForJavaScript(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': case '\'': case '"': sb.append('\\').append(c); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			// Escaping these means "</script>" or "<!--" never appears literally in the output.
			case '<': case '>': case '&': unicode(sb, c); break;
			default:
				// U+2028 and U+2029 end a line in JavaScript source, so they are escaped like the
				// control characters.
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					unicode(sb, c);
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Removes carriage returns and line feeds.
	 */
	public static String filterNewLineChars(String s) {
		// null stays null.
		return s == null ? null : s.replace("\r", "").replace("\n", "");
	}

	/**
	 * Replaces every character outside 7-bit ASCII with its \\uXXXX escape.
	 */
	public static String encodeUnicode(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7f)
				unicode(sb, c);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static void unicode(StringBuilder sb, char c) {
		sb.append(String.format("\\u%04x", (int) c));
	}
}
