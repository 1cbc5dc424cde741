package com.wm.security;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Helpers for security settings: cipher suite lists and message digests.
 */
public class Util {

	private Util() {
	}

	/**
	 * Reads a cipher suite property. Cipher suite names never hold a dot or a path separator, so
	 * a value that holds one names a file of cipher suites; otherwise the value is the list itself.
	 * Either way the suites are separated by commas, blanks or line ends, and lines starting with
	 * '#' are comments. The suites are returned in the order given.
	 *
	 * @throws FileNotFoundException when the value names a file that does not exist
	 */
	public static ArrayList<String> parseCiphersProperty(String value) throws FileNotFoundException, IOException {
		ArrayList<String> ciphers = new ArrayList<String>();
		if (value == null)
			return ciphers;
		String text = value.trim();
		// A value such as "ciphers.txt" or "conf/ciphers" is read as a file, while
		// "TLS_AES_128_GCM_SHA256, TLS_AES_256_GCM_SHA384" is taken as the list itself.
		if (text.indexOf('.') >= 0 || text.indexOf('/') >= 0 || text.indexOf('\\') >= 0) {
			Path file = Paths.get(text);
			// A directory fails here too, so it is reported as not found rather than failing later
			// in readAllBytes.
			if (!Files.isRegularFile(file))
				throw new FileNotFoundException(text);
			text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		}
		// CRLF, LF and a lone CR all end a line, so a file written on any platform gives the same
		// lines.
		for (String line : text.split("\\r?\\n|\\r")) {
			if (line.trim().startsWith("#"))
				continue;
			// A leading separator yields an empty first token, which is dropped below. Duplicates
			// are kept in their order.
			for (String token : line.split("[,\\s]+")) {
				if (!token.isEmpty())
					ciphers.add(token);
			}
		}
		return ciphers;
	}

	/**
	 * Returns the SHA-256 digest of the data.
	 */
	public static byte[] getDigest(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}
}
