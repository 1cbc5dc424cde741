package com.wm.net;

import com.wm.net.socket.HTTPEntity;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP Digest authentication (RFC 7616, RFC 2617). getAuthHeader parses a "Digest" challenge
 * (realm, nonce, opaque, qop, algorithm) and answers it for the request's method, URL, user
 * and password; called with null it answers the last challenge again with the next nonce count,
 * so a scheme kept from an earlier request can authenticate the next one at once. With
 * qop=auth-int the body of the entity is part of the digest. MD5, SHA-256 and SHA-512-256 are
 * supported, each also in its -sess form.
 */
public class DigestAuthScheme implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;

    private String user;
    private String password;
    private URL url;
    private String httpMethod;
    private String contentType;
    private HTTPEntity entity;

    // the last challenge
    private String realm;
    private String nonce;
    private String opaque;
    private String algorithm;
    private String qop;
    private int nonceCount;
    private String cnonce;

    public DigestAuthScheme(String user, String password, URL url, String httpMethod, String contentType, HTTPEntity entity)
    {
        this.user = user;
        this.password = password;
        this.url = url;
        this.httpMethod = httpMethod;
        this.contentType = contentType;
        this.entity = entity;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setUrl(URL url)
    {
        this.url = url;
    }

    public void setHttpMethod(String httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setEntity(HTTPEntity entity)
    {
        this.entity = entity;
    }

    /**
     * Returns the Authorization value answering the challenge, or, with null, answering the
     * last challenge again. Returns null when no challenge is known or it is not a Digest one.
     */
    public String getAuthHeader(String challenge) throws IOException
    {
        if (challenge != null) {
            if (!parseChallenge(challenge))
                return null;
        } else if (nonce == null) {
            return null;
        }
        if (user == null)
            return null;

        // getFile is the path plus the query, for example "/a/b?x=1". The digested uri has to
        // match what the request sends, and an empty path counts as "/".
        String uri = (url == null) ? "/" : url.getFile();
        if (uri == null || uri.length() == 0)
            uri = "/";
        String method = (httpMethod == null) ? "GET" : httpMethod.toUpperCase(Locale.ROOT);
        String alg = (algorithm == null) ? "MD5" : algorithm;
        // The "-sess" suffix is matched without case and its 5 characters are cut off, so
        // "SHA-256-sess" hashes with SHA-256.
        boolean sess = alg.toUpperCase(Locale.ROOT).endsWith("-SESS");
        String digestName = digestName(sess ? alg.substring(0, alg.length() - 5) : alg);

        nonceCount++;
        // nc is the count in 8 lowercase hex digits, so the third use of one nonce sends
        // "00000003".
        String nc = String.format("%08x", nonceCount);
        // A new cnonce is made when none exists yet. For -sess it is also made on the first use of
        // each nonce, because the session HA1 below binds that nonce and cnonce together.
        if (cnonce == null || sess && nonceCount == 1)
            cnonce = newCnonce();

        // A null password is hashed as an empty one.
        String ha1 = hash(digestName, user + ":" + realm + ":" + (password == null ? "" : password));
        if (sess)
            ha1 = hash(digestName, ha1 + ":" + nonce + ":" + cnonce);
        String qopValue = chooseQop();
        String ha2;
        if ("auth-int".equals(qopValue)) {
            // With no entity or no body, auth-int hashes an empty body. The body hash enters HA2
            // as lowercase hex.
            byte[] body = (entity == null || entity.getBody() == null) ? new byte[0] : entity.getBody();
            ha2 = hash(digestName, method + ":" + uri + ":" + HexFormat.of().formatHex(digest(digestName, body)));
        } else {
            ha2 = hash(digestName, method + ":" + uri);
        }
        // Without qop this is the older H(HA1:nonce:HA2) form. With qop, nc, cnonce and qop are
        // part of the hash and must also appear in the header.
        String response = (qopValue == null)
                ? hash(digestName, ha1 + ":" + nonce + ":" + ha2)
                : hash(digestName, ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qopValue + ":" + ha2);

        StringBuilder sb = new StringBuilder("Digest ");
        sb.append("username=\"").append(user).append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
          .append("\", uri=\"").append(uri).append("\", response=\"").append(response).append('"');
        // The algorithm is echoed exactly as the server spelled it, and only when the server named
        // one. MD5 is used otherwise.
        if (algorithm != null)
            sb.append(", algorithm=").append(algorithm);
        if (opaque != null)
            sb.append(", opaque=\"").append(opaque).append('"');
        if (qopValue != null)
            sb.append(", qop=").append(qopValue).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        return sb.toString();
    }

    /**
     * Forgets the challenge and the credentials' use count, keeping user, password and URL.
     */
    public void reset()
    {
        realm = null;
        nonce = null;
        opaque = null;
        algorithm = null;
        qop = null;
        nonceCount = 0;
        cnonce = null;
    }

    /**
     * This is a shallow copy: the clone shares the URL and entity objects and starts from the same
     * nonce count.
     */
    public DigestAuthScheme clone() throws CloneNotSupportedException
    {
        return (DigestAuthScheme) super.clone();
    }

    /**
     * Reads the parameters of a Digest challenge; a new nonce restarts the nonce count.
     */
    private boolean parseChallenge(String challenge)
    {
        String s = challenge.trim();
        if (!s.regionMatches(true, 0, "Digest", 0, 6))
            return false;
        Map<String, String> params = parseParams(s.substring(6));
        String newNonce = params.get("nonce");
        if (newNonce == null)
            return false;
        // A new nonce sets the count back to 0, so its first use sends nc=00000001 with a fresh
        // cnonce.
        if (!newNonce.equals(nonce)) {
            nonceCount = 0;
            cnonce = null;
        }
        nonce = newNonce;
        // A missing realm becomes "" so that "null" never enters the hash.
        realm = params.containsKey("realm") ? params.get("realm") : "";
        opaque = params.get("opaque");
        algorithm = params.get("algorithm");
        qop = params.get("qop");
        return true;
    }

    /**
     * Prefers "auth", then "auth-int"; null when the server named no qop (RFC 2069 style).
     */
    private String chooseQop()
    {
        if (qop == null)
            return null;
        String chosen = null;
        // From "auth-int, auth" this picks "auth". From "auth-int" alone it picks "auth-int". With
        // neither present it returns null, which means the qop-less form.
        for (String q : qop.split(",")) {
            q = q.trim().toLowerCase(Locale.ROOT);
            if (q.equals("auth"))
                return "auth";
            if (q.equals("auth-int"))
                chosen = "auth-int";
        }
        return chosen;
    }

    /**
     * Splits name=value pairs separated by commas; values may be quoted and contain commas.
     */
    static Map<String, String> parseParams(String s)
    {
        Map<String, String> params = new HashMap<String, String>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            while (i < n && (s.charAt(i) == ',' || Character.isWhitespace(s.charAt(i))))
                i++;
            int eq = s.indexOf('=', i);
            if (eq < 0)
                break;
            // Names are lowercased, so "NONCE" and "nonce" are the same key, and a later duplicate
            // replaces the earlier one.
            String name = s.substring(i, eq).trim().toLowerCase(Locale.ROOT);
            i = eq + 1;
            while (i < n && Character.isWhitespace(s.charAt(i)))
                i++;
            StringBuilder value = new StringBuilder();
            if (i < n && s.charAt(i) == '"') {
                i++;
                while (i < n && s.charAt(i) != '"') {
                    // A backslash keeps the next character, so \" inside quotes is a literal
                    // quote.
                    if (s.charAt(i) == '\\' && i + 1 < n)
                        i++;
                    value.append(s.charAt(i++));
                }
                // This steps past the closing quote. A comma after it is skipped at the top of the
                // loop.
                i++;
            } else {
                // An unquoted value runs to the next comma and is trimmed.
                while (i < n && s.charAt(i) != ',')
                    value.append(s.charAt(i++));
            }
            params.put(name, value.toString().trim());
        }
        return params;
    }

    /**
     * These are JCA names: the challenge's "SHA-512-256" is "SHA-512/256". Any other algorithm
     * throws, so getAuthHeader fails instead of returning null.
     */
    private static String digestName(String alg) throws IOException
    {
        switch (alg.toUpperCase(Locale.ROOT)) {
        case "MD5":
            return "MD5";
        case "SHA-256":
            return "SHA-256";
        case "SHA-512-256":
            return "SHA-512/256";
        default:
            throw new IOException("Unsupported digest algorithm: " + alg);
        }
    }

    private static String hash(String digestName, String s) throws IOException
    {
        // HexFormat.of() writes lowercase hex, which is the form Digest responses use.
        return HexFormat.of().formatHex(digest(digestName, s.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String digestName, byte[] data) throws IOException
    {
        try {
            return MessageDigest.getInstance(digestName).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Unsupported digest algorithm: " + digestName);
        }
    }

    private static String newCnonce()
    {
        // 16 random bytes give a 32-character cnonce.
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
