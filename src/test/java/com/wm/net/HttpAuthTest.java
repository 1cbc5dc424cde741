/*
 * Tests header fields, credentials bound to URL patterns and the NTLM handshake. The helpers
 * decode NTLM messages: le reads little-endian integers, field reads a security buffer whose
 * length comes first and whose offset sits four bytes on, and hmac computes HMAC-MD5 over its
 * parts in order. The NTLM test uses them to recompute the client's proof from the challenge and
 * the response blob.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The rules under the HTTP client: header fields, URL-bound credentials and the NTLM handshake.
 */
class HttpAuthTest
{
    static byte[] hmac(byte[] key, byte[]... parts) throws Exception
    {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        for (byte[] p : parts)
            mac.update(p);
        return mac.doFinal();
    }

    static int le(byte[] b, int pos, int size)
    {
        int v = 0;
        // The value is built from the last byte down, so the bytes 0x10 0x00 read as 16.
        for (int i = size - 1; i >= 0; i--)
            v = (v << 8) | (b[pos + i] & 0xff);
        return v;
    }

    static byte[] field(byte[] msg, int bufPos)
    {
        int len = le(msg, bufPos, 2);
        // The two bytes between the length and the offset hold the maximum length, which is
        // skipped.
        int off = le(msg, bufPos + 4, 4);
        return Arrays.copyOfRange(msg, off, off + len);
    }

    @Test
    void headerFieldsIgnoreCaseAndTrackChunking()
    {
        HttpHeader h = new HttpHeader(1);
        h.addField("X-A", "1");
        h.addField("x-a", "2");
        // Field names ignore case; a single lookup returns the first value, while the map joins
        // both values with ", " under the first spelling.
        assertEquals("1", h.getFieldValue("X-a"));
        assertEquals("1, 2", h.getFieldsMap().get("X-A"));
        // setField replaces every field of that name, leaving one.
        h.setField("X-A", "3");
        assertEquals(1, h.getNumFields());
        h.setField("Transfer-Encoding", "Chunked");
        // Chunking follows Transfer-Encoding whatever the case of its name and value, and clearing
        // the field resets it.
        assertTrue(h.isChunked());
        h.clearField("transfer-encoding");
        assertFalse(h.isChunked());
        assertEquals(8, HttpHeader.getMethodValue("patch"));
        // %20 and the UTF-8 pair %C3%BC are decoded, and the malformed %zz is left as written.
        assertEquals("/a b/ü%zz", HttpHeader.unescape("/a%20b/%C3%BC%zz"));
    }

    @Test
    void credentialsBindToUrlPatterns()
    {
        HttpAuth auth = new HttpAuth("u", "p", "http://host/api/*/items");
        // The * stands in for v1, the host compares without regard to case, and the pattern also
        // matches a longer path.
        assertTrue(auth.match("http://HOST/api/v1/items/7"));
        assertFalse(auth.match("http://host/other"));
        // Equality follows the pattern alone: here the credentials differ and the scheme is in
        // another case.
        assertEquals(auth, new HttpAuth("x", "y", "HTTP://host/api/*/items"));
    }

    @Test
    void ntlmHandshakeAnswersTheServerChallengeWithNtlmV2() throws Exception
    {
        AuthenticationHandler handler = HttpAuthManager.getAuthHandler("NTLM");
        assertTrue(handler instanceof NTLMAuthHandler);
        assertNull(HttpAuthManager.getAuthHandler("Basic realm=x"));
        NTLMCredentials creds = new NTLMCredentials();
        creds.setUsername("User");
        creds.setPassword("Password");
        creds.setDomain("Domain");
        NTLMAuthHandler ntlm = (NTLMAuthHandler) handler;

        // substring(5) drops the "NTLM " prefix before decoding.
        byte[] type1 = Base64.getDecoder().decode(ntlm.getHttpAuth("NTLM", creds).substring(5));
        assertEquals("NTLMSSP", new String(type1, 0, 7, StandardCharsets.US_ASCII));
        // Byte 8 holds the message type.
        assertEquals(1, type1[8]);

        byte[] challenge = { 1, 2, 3, 4, 5, 6, 7, 8 };
        // 32 bytes hold the signature, the type, the flags at 20 and the 8-byte challenge at 24.
        byte[] type2 = new byte[32];
        System.arraycopy(type1, 0, type2, 0, 8);
        type2[8] = 2;
        type2[20] = 1; // unicode
        System.arraycopy(challenge, 0, type2, 24, 8);
        byte[] type3 = Base64.getDecoder().decode(ntlm.getHttpAuth("NTLM " + Base64.getEncoder().encodeToString(type2), creds).substring(5));
        assertEquals(3, type3[8]);
        // The user field of the type 3 message is described at 36, and with the unicode flag set
        // it is UTF-16LE.
        assertEquals("User", new String(field(type3, 36), StandardCharsets.UTF_16LE));

        // the NTLMv2 response key of User/Domain/Password in the protocol specification
        byte[] v2 = new BigInteger("0c868a403bfd7a93a3001ef22ef02e3f", 16).toByteArray();
        // The NT response is described at 20; its first 16 bytes are the proof, HMAC-MD5 of the
        // challenge and the rest of the response under the key above; toByteArray gives that key
        // exactly 16 bytes, because its top byte is below 0x80 and needs no sign byte.
        byte[] nt = field(type3, 20);
        byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
        assertArrayEquals(hmac(v2, challenge, blob), Arrays.copyOf(nt, 16));
        // a new bare challenge after the answer means the server refused it
        assertNull(ntlm.getHttpAuth("NTLM", creds));
    }
}
