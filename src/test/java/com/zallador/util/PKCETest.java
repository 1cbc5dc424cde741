/*
 * Checks PKCE code challenges: the S256 challenge of a known verifier, matching against the right
 * and a wrong verifier, and a plain comparison when no method is given. It also checks that an
 * unknown method is refused and that a freshly generated verifier matches its own challenge.
 */
package com.zallador.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PKCETest {

    @Test
    void s256ChallengeMatchesVerifier() {
        // RFC 7636 appendix B example
        String verifier = "dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk";
        String challenge = PKCE.createCodeChallenge(verifier, PKCE.METHOD_S256);
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM", challenge);
        assertTrue(PKCE.pkceMatch(verifier, challenge, PKCE.METHOD_S256));
        assertFalse(PKCE.pkceMatch("other", challenge, PKCE.METHOD_S256));
        assertTrue(PKCE.pkceMatch("v", "v", null));                  // no method means plain
        // "MD5" is not a supported method, so the call throws instead of falling back to plain.
        assertThrows(IllegalArgumentException.class, () -> PKCE.createCodeChallenge("v", "MD5"));
        String generated = PKCE.createCodeVerifier();
        // A generated verifier is random, so only its round trip through its own challenge can be
        // checked.
        assertTrue(PKCE.pkceMatch(generated, PKCE.createCodeChallenge(generated, PKCE.METHOD_S256), PKCE.METHOD_S256));
    }
}
