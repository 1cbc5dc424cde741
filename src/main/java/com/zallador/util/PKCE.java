/*
 * Creates and checks PKCE verifier and challenge pairs, and shares no state between calls.
 * createCodeVerifier concatenates two values from UUID._generate. createCodeChallenge returns the
 * verifier unchanged for the plain method, or the unpadded URL-safe Base64 of its SHA-256 hash for
 * S256. pkceMatch recomputes the challenge through createCodeChallenge and compares the result in
 * constant time.
 */
package com.zallador.util;

import com.wm.util.text.Strings;
import com.wm.util.text.UUID;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public final class PKCE {
    public static final String METHOD_PLAIN = "plain";
    public static final String METHOD_S256 = "S256";

    private PKCE() {
    }

    public static String createCodeVerifier() {
        return UUID._generate(false) + UUID._generate(false);
    }

    public static String createCodeChallenge(String code_verifier, String code_challenge_method) {
        String code_challenge = null;

        if (code_verifier==null) {
            throw new IllegalArgumentException("code_verifier is required");
        }
        // A null or empty method is treated like plain; any other value except the two constants
        // is rejected.
        if (!METHOD_PLAIN.equals(code_challenge_method) &&
            !METHOD_S256.equals(code_challenge_method) &&
            code_challenge_method!=null && !code_challenge_method.isEmpty()) {
            throw new IllegalArgumentException("code_challenge_method must be \"" + METHOD_PLAIN + "\" or \"" + METHOD_S256 + "\"");
        }
        // For example, "S256" takes the hashing branch, while "plain", null or "" return the
        // verifier itself.
        if ((!METHOD_PLAIN.equals(code_challenge_method) && code_challenge_method!=null && !code_challenge_method.isEmpty())) {
            try {
                byte[] bytes = code_verifier.getBytes(StandardCharsets.US_ASCII);
                MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
                msgDigest.update(bytes, 0, bytes.length);
                byte[] hash = msgDigest.digest();
                code_challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
            } catch (NoSuchAlgorithmException e) {
                // The stack trace is printed and code_challenge stays null, so null is returned.
                e.printStackTrace();
            }
        } else {
            code_challenge = code_verifier;
        }
        return code_challenge;
    }

    public static boolean pkceMatch(String code_verifier, String code_challenge, String code_challenge_method) {
        // Compare given code_verifier to given code_challenge and code_challenge_method
        boolean match = false;

        // An unknown method also takes this branch, so createCodeChallenge throws
        // IllegalArgumentException for it.
        if (!METHOD_PLAIN.equals(code_challenge_method) && code_challenge_method!=null && !code_challenge_method.isEmpty()) {
            String new_code_challenge = createCodeChallenge(code_verifier, code_challenge_method);
            match =  Strings.equalsConstantTime(new_code_challenge,code_challenge);
            if (!match) {
                // workaround for code_challenge values where '+' was transformed into ' '
                code_challenge = code_challenge.replace(" ", "+");
                match =  Strings.equalsConstantTime(new_code_challenge,code_challenge);
            }
        } else {
            match = Strings.equalsConstantTime(code_verifier,code_challenge);
        }

        return match;
    }
}
