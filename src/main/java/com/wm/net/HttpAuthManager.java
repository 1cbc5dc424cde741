package com.wm.net;

import java.util.Locale;

/**
 * Picks the handler for an HTTP authentication challenge by its scheme: NTLM challenges go to
 * an NTLMAuthHandler, Negotiate challenges to a TransparentAuthHandler. Basic, Bearer and Digest
 * are answered by the connection itself and have no handler here. Each call makes a new
 * handler, since a handler holds the state of one handshake.
 */
public class HttpAuthManager
{
    private HttpAuthManager()
    {
    }

    /**
     * Tells whether a handler exists for the scheme of the challenge.
     */
    public static boolean hasAuthHandler(String challenge)
    {
        String scheme = schemeOf(challenge);
        // Must list the same schemes as getAuthHandler, or a challenge is reported as handled yet
        // gets no handler.
        return NTLMAuthHandler.SCHEME.equalsIgnoreCase(scheme) || TransparentAuthHandler.SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * Returns a new handler for the scheme of the challenge, or null when there is none.
     */
    public static AuthenticationHandler getAuthHandler(String challenge)
    {
        String scheme = schemeOf(challenge);
        if (NTLMAuthHandler.SCHEME.equalsIgnoreCase(scheme))
            return new NTLMAuthHandler();
        if (TransparentAuthHandler.SCHEME.equalsIgnoreCase(scheme))
            return new TransparentAuthHandler();
        return null;
    }

    /**
     * Returns the scheme name of a challenge, its first token, or null for null or blank.
     */
    static String schemeOf(String challenge)
    {
        if (challenge == null)
            return null;
        String s = challenge.trim();
        if (s.length() == 0)
            return null;
        int sp = s.indexOf(' ');
        // Only a space ends the scheme, not a tab; "ntlm abc" gives "NTLM".
        return (sp < 0 ? s : s.substring(0, sp)).toUpperCase(Locale.ROOT);
    }

    /**
     * Returns what follows the scheme name of a challenge, trimmed; empty when nothing does.
     */
    static String tokenOf(String challenge)
    {
        // There is no null check here, unlike schemeOf. "Negotiate abc" gives "abc"; a bare "NTLM"
        // gives "".
        String s = challenge.trim();
        int sp = s.indexOf(' ');
        return sp < 0 ? "" : s.substring(sp + 1).trim();
    }
}
