package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 2045) of bytes and strings. Encoding breaks the output into lines of 76 characters
 * separated by CRLF unless told not to; decoding skips line breaks and any other character that is
 * not part of the alphabet. Strings are taken as ISO-8859-1 bytes, except by the UTF8 variants.
 */
public final class Base64
{
    private Base64()
    {
    }

    /** Encodes data with line breaks. */
    public static byte[] encode(byte[] data)
    {
        return encode(data, true);
    }

    /** Encodes data, broken into lines of 76 characters when lineBreaks is set. */
    public static byte[] encode(byte[] data, boolean lineBreaks)
    {
        if (data == null)
            return null;
        // The MIME encoder breaks after every 76 characters, which is 57 input bytes, and adds no
        // break after the last line. The basic encoder writes a single line.
        return lineBreaks ? java.util.Base64.getMimeEncoder().encode(data)
                          : java.util.Base64.getEncoder().encode(data);
    }

    /** Encodes the ISO-8859-1 bytes of s with line breaks. */
    public static String encode(String s)
    {
        return encode(s, true);
    }

    /** Encodes the ISO-8859-1 bytes of s, broken into lines when lineBreaks is set. */
    public static String encode(String s, boolean lineBreaks)
    {
        if (s == null)
            return null;
        // Characters above U+00FF have no ISO-8859-1 byte and are encoded as "?". "é" round-trips,
        // but "€" does not.
        return new String(encode(s.getBytes(StandardCharsets.ISO_8859_1), lineBreaks), StandardCharsets.ISO_8859_1);
    }

    /** Encodes the UTF-8 bytes of s without line breaks. */
    public static String encodeUTF8(String s)
    {
        if (s == null)
            return null;
        // Base64 output is ASCII, so reading it as ISO-8859-1 loses nothing.
        return new String(encode(s.getBytes(StandardCharsets.UTF_8), false), StandardCharsets.ISO_8859_1);
    }

    /** Decodes data, skipping characters outside the alphabet. */
    public static byte[] decode(byte[] data)
    {
        if (data == null)
            return null;
        // The MIME decoder ignores line breaks and other characters outside the alphabet, so
        // "QUJD\r\nREVG" decodes like "QUJDREVG".
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /** Decodes s and returns the bytes as ISO-8859-1 text. */
    public static String decode(String s)
    {
        if (s == null)
            return null;
        return new String(decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    /** Decodes s and returns the bytes as UTF-8 text. */
    public static String decodeUTF8(String s)
    {
        if (s == null)
            return null;
        // Only the decoded bytes are read as UTF-8. Malformed sequences become U+FFFD rather than
        // throwing.
        return new String(decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
    }
}
