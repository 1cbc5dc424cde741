/*
 * Builds NTLM messages as raw little-endian byte arrays and returns them Base64-encoded after the
 * scheme name. getHttpAuth reads the token after the scheme: an empty token yields the fixed
 * negotiate message, and a non-empty one is decoded and passed to authenticateMessage. The field
 * state records how far the handshake has gone and is reset only by tearDown, so one instance
 * serves one handshake at a time. authenticateMessage derives the NTLMv2 key from an MD4 hash of
 * the password and HMAC-MD5, then lays the message out with place, putBuffer and putInt.
 */
package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers NTLM challenges with the NTLMv2 handshake: a bare "NTLM" challenge gets a negotiate
 * (type 1) message, and the server's challenge (type 2) that follows gets an authenticate
 * (type 3) message built from the credentials. The three messages must travel on one
 * connection. A fresh bare challenge after the authenticate message means the server refused
 * the credentials, and the handler gives up.
 */
public class NTLMAuthHandler extends AuthenticationHandler
{
    static final String SCHEME = "NTLM";

    /**
     * Every message starts with these eight bytes; startsWithSignature checks the server's type 2
     * message against them.
     */
    private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
    private static final int NEGOTIATE_UNICODE = 0x00000001;
    private static final int NEGOTIATE_OEM = 0x00000002;
    private static final int REQUEST_TARGET = 0x00000004;
    private static final int NEGOTIATE_NTLM = 0x00000200;
    private static final int NEGOTIATE_ALWAYS_SIGN = 0x00008000;
    private static final int NEGOTIATE_EXTENDED_SESSIONSECURITY = 0x00080000;
    private static final int NEGOTIATE_TARGET_INFO = 0x00800000;

    /**
     * Works out to 0x00088207; it lacks NEGOTIATE_TARGET_INFO, which authenticateMessage reads
     * from the server's flags instead.
     */
    private static final int NEGOTIATE_FLAGS = NEGOTIATE_UNICODE | NEGOTIATE_OEM | REQUEST_TARGET
            | NEGOTIATE_NTLM | NEGOTIATE_ALWAYS_SIGN | NEGOTIATE_EXTENDED_SESSIONSECURITY;

    /** 0 before the handshake, 1 after the negotiate message, 2 after the authenticate message. */
    private int state;
    /**
     * Kept so the one-argument getHttpAuth can answer the server's type 2 challenge with what the
     * first call supplied; it is null until the two-argument form succeeds once.
     */
    private NTLMCredentials credentials;
    private final SecureRandom random = new SecureRandom();

    public NTLMAuthHandler()
    {
        super(SCHEME);
    }

    /**
     * Answers the challenge with the credentials last given to this handler.
     */
    public String getHttpAuth(String challenge) throws IOException
    {
        return getHttpAuth(challenge, credentials);
    }

    /**
     * Returns the next NTLM message for the challenge, or null without credentials or when the
     * server refused the handshake.
     */
    public String getHttpAuth(String challenge, NTLMCredentials creds) throws IOException
    {
        // canProcess comes from AuthenticationHandler; a null here also stops the handshake.
        if (creds == null || creds.getUsername() == null || !canProcess(challenge))
            return null;
        credentials = creds;
        String token = HttpAuthManager.tokenOf(challenge);
        if (token.length() == 0) {
            // A bare challenge after the authenticate message means the server refused it;
            // returning null ends the retry loop rather than starting over.
            if (state == 2) {
                return null; // the authenticate message was refused
            }
            state = 1;
            return SCHEME + " " + Base64.getEncoder().encodeToString(negotiateMessage());
        }
        byte[] type2;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is rethrown as an IOException
            // so callers see only I/O failures.
            type2 = Base64.getDecoder().decode(token);
        } catch (IllegalArgumentException e) {
            throw new IOException("Malformed NTLM challenge: " + e.getMessage());
        }
        state = 2;
        return SCHEME + " " + Base64.getEncoder().encodeToString(authenticateMessage(type2, creds));
    }

    public boolean needKeepAlive()
    {
        // NTLM authenticates the connection, not the request, so the messages must share one
        // socket.
        return true;
    }

    public void tearDown()
    {
        state = 0;
    }

    private static byte[] negotiateMessage()
    {
        // Layout: signature 0-7, type 8-11, flags 12-15, then domain and workstation descriptors
        // of 8 bytes each at 16 and 24.
        byte[] msg = new byte[32];
        System.arraycopy(SIGNATURE, 0, msg, 0, 8);
        putInt(msg, 8, 1);
        putInt(msg, 12, NEGOTIATE_FLAGS);
        // empty domain and workstation buffers, both pointing at the end of the message
        putBuffer(msg, 16, 0, 32);
        putBuffer(msg, 24, 0, 32);
        return msg;
    }

    /**
     * Builds the type 3 message with NTLMv2 and LMv2 responses to the server challenge.
     */
    byte[] authenticateMessage(byte[] type2, NTLMCredentials creds) throws IOException
    {
        // 32 bytes cover the signature, type, target name descriptor, flags at 20 and the server
        // challenge at 24-31.
        if (type2.length < 32 || !startsWithSignature(type2) || getInt(type2, 8) != 2)
            throw new IOException("Malformed NTLM challenge message");
        int flags = getInt(type2, 20);
        byte[] serverChallenge = new byte[8];
        System.arraycopy(type2, 24, serverChallenge, 0, 8);
        byte[] targetInfo = new byte[0];
        // The target info descriptor sits at 40-47; an offset and length that run past the message
        // leave targetInfo empty.
        if ((flags & NEGOTIATE_TARGET_INFO) != 0 && type2.length >= 48) {
            int len = getShort(type2, 40);
            int off = getInt(type2, 44);
            if (off >= 0 && off + len <= type2.length) {
                targetInfo = new byte[len];
                System.arraycopy(type2, off, targetInfo, 0, len);
            }
        }
        boolean unicode = (flags & NEGOTIATE_UNICODE) != 0;

        String user = creds.getUsername();
        String domain = creds.getDomain();
        try {
            // The NT hash is MD4 over the UTF-16LE password; a null password counts as empty.
            byte[] ntHash = MD4.digest(utf16(creds.getPassword() == null ? "" : creds.getPassword()));
            // The NTLMv2 key is HMAC-MD5 keyed by the NT hash over the upper-cased user name
            // joined with the domain as given.
            byte[] v2Hash = hmacMD5(ntHash, utf16(user.toUpperCase(Locale.ROOT) + domain));

            byte[] clientChallenge = new byte[8];
            random.nextBytes(clientChallenge);
            // Blob layout: 8-byte header, 8-byte timestamp, 8-byte client challenge, 4 zero bytes,
            // target info, 4 zero bytes.
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            blob.write(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0 });
            // Moves the epoch from 1970 to 1601 (11644473600000 ms earlier), then turns
            // milliseconds into 100-nanosecond ticks.
            long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
            for (int i = 0; i < 8; i++)
                blob.write((int) (time >>> (8 * i)) & 0xff);
            blob.write(clientChallenge);
            blob.write(new byte[4]);
            blob.write(targetInfo);
            blob.write(new byte[4]);
            byte[] blobBytes = blob.toByteArray();

            byte[] ntProof = hmacMD5(v2Hash, concat(serverChallenge, blobBytes));
            // The NT response is the 16-byte proof followed by the blob it covers.
            byte[] ntResponse = concat(ntProof, blobBytes);
            // The LMv2 response is 24 bytes: a 16-byte HMAC of both challenges followed by the
            // 8-byte client challenge.
            byte[] lmResponse = concat(hmacMD5(v2Hash, concat(serverChallenge, clientChallenge)), clientChallenge);

            byte[] domainBytes = text(domain, unicode);
            byte[] userBytes = text(user, unicode);
            byte[] hostBytes = text(creds.getWorkstation(), unicode);

            // The fixed part is 64 bytes: signature, type, six 8-byte descriptors at 12 through
            // 59, and flags at 60. Payloads follow in order.
            int offset = 64;
            byte[] msg = new byte[offset + lmResponse.length + ntResponse.length + domainBytes.length + userBytes.length + hostBytes.length];
            System.arraycopy(SIGNATURE, 0, msg, 0, 8);
            putInt(msg, 8, 3);
            offset = place(msg, 12, lmResponse, offset);
            offset = place(msg, 20, ntResponse, offset);
            offset = place(msg, 28, domainBytes, offset);
            offset = place(msg, 36, userBytes, offset);
            offset = place(msg, 44, hostBytes, offset);
            putBuffer(msg, 52, 0, offset); // no session key
            // Echoes the server's flags but keeps exactly one of UNICODE and OEM, matching how
            // text encoded the names.
            putInt(msg, 60, (flags & ~NEGOTIATE_OEM) | (unicode ? NEGOTIATE_UNICODE : NEGOTIATE_OEM));
            return msg;
        } catch (GeneralSecurityException e) {
            throw new IOException("NTLM response cannot be computed: " + e.getMessage());
        }
    }

    private static boolean startsWithSignature(byte[] b)
    {
        for (int i = 0; i < 8; i++)
            if (b[i] != SIGNATURE[i])
                return false;
        return true;
    }

    /**
     * Writes the descriptor and copies the data, returning the next free offset; a 24-byte LM
     * response placed at 64 returns 88.
     */
    private static int place(byte[] msg, int bufPos, byte[] data, int offset)
    {
        putBuffer(msg, bufPos, data.length, offset);
        System.arraycopy(data, 0, msg, offset, data.length);
        return offset + data.length;
    }

    private static void putBuffer(byte[] msg, int pos, int len, int offset)
    {
        // Length goes in twice, as length and maximum length, each 16-bit little-endian; lengths
        // over 65535 are truncated.
        msg[pos] = (byte) len;
        msg[pos + 1] = (byte) (len >>> 8);
        msg[pos + 2] = (byte) len;
        msg[pos + 3] = (byte) (len >>> 8);
        putInt(msg, pos + 4, offset);
    }

    private static void putInt(byte[] b, int pos, int v)
    {
        for (int i = 0; i < 4; i++)
            b[pos + i] = (byte) (v >>> (8 * i));
    }

    private static int getInt(byte[] b, int pos)
    {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
    }

    private static int getShort(byte[] b, int pos)
    {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    private static byte[] text(String s, boolean unicode)
    {
        if (s == null)
            s = "";
        // Without Unicode, names are upper-cased ASCII, and any non-ASCII character becomes '?'.
        return unicode ? utf16(s) : s.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] utf16(String s)
    {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] hmacMD5(byte[] key, byte[] data) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    /**
     * The MD4 digest (RFC 1320) that NTLM hashes passwords with; the JDK offers no public one.
     */
    static final class MD4
    {
        private MD4()
        {
        }

        static byte[] digest(byte[] input)
        {
            long bitLen = (long) input.length * 8;
            // Pads with 0x80, zeros and the 64-bit bit length to a multiple of 64: a 55-byte input
            // pads to 64, a 56-byte input to 128.
            int padLen = ((input.length + 8) / 64 + 1) * 64;
            byte[] msg = new byte[padLen];
            System.arraycopy(input, 0, msg, 0, input.length);
            msg[input.length] = (byte) 0x80;
            for (int i = 0; i < 8; i++)
                msg[padLen - 8 + i] = (byte) (bitLen >>> (8 * i));

            int a = 0x67452301, b = 0xefcdab89, c = 0x98badcfe, d = 0x10325476;
            int[] x = new int[16];
            for (int blk = 0; blk < padLen; blk += 64) {
                for (int i = 0; i < 16; i++)
                    x[i] = getInt(msg, blk + 4 * i);
                int aa = a, bb = b, cc = c, dd = d;
                int[] s1 = { 3, 7, 11, 19 };
                // Round 1 takes words in order 0 to 15 with no added constant. Rotating the four
                // variables makes each step update the word that was a.
                for (int i = 0; i < 16; i++) {
                    int f = (b & c) | (~b & d);
                    int t = Integer.rotateLeft(a + f + x[i], s1[i % 4]);
                    a = d; d = c; c = b; b = t;
                }
                int[] s2 = { 3, 5, 9, 13 };
                for (int i = 0; i < 16; i++) {
                    // Round 2 takes words in the order 0, 4, 8, 12, 1, 5, and so on, with the
                    // majority function.
                    int k = (i % 4) * 4 + i / 4;
                    int g = (b & c) | (b & d) | (c & d);
                    int t = Integer.rotateLeft(a + g + x[k] + 0x5a827999, s2[i % 4]);
                    a = d; d = c; c = b; b = t;
                }
                int[] s3 = { 3, 9, 11, 15 };
                int[] order = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
                for (int i = 0; i < 16; i++) {
                    int h = b ^ c ^ d;
                    int t = Integer.rotateLeft(a + h + x[order[i]] + 0x6ed9eba1, s3[i % 4]);
                    a = d; d = c; c = b; b = t;
                }
                // Each 64-byte block adds its result onto the running values, so the blocks must
                // be processed in order.
                a += aa; b += bb; c += cc; d += dd;
            }
            // The digest is a, b, c, d, each written little-endian.
            byte[] out = new byte[16];
            putInt(out, 0, a);
            putInt(out, 4, b);
            putInt(out, 8, c);
            putInt(out, 12, d);
            return out;
        }
    }
}
