package com.wm.net;

import java.io.IOException;

/**
 * Answers the challenges of one HTTP authentication scheme (the WWW-Authenticate or
 * Proxy-Authenticate value of a 401 or 407 reply) with the value of the next Authorization
 * header. A handler serves one connection: it may keep the state of a handshake that takes
 * several rounds, and tearDown ends it.
 */
public abstract class AuthenticationHandler
{
    /** Name of the scheme this handler answers, for example "NTLM". */
    protected final String scheme;

    protected AuthenticationHandler(String scheme)
    {
        this.scheme = scheme;
    }

    /**
     * Tells whether the challenge belongs to this handler's scheme: its first token is the
     * scheme name, compared without case.
     */
    public boolean canProcess(String challenge)
    {
        // A challenge whose scheme cannot be determined never matches, so no handler claims it.
        return HttpAuthManager.schemeOf(challenge) != null
                && HttpAuthManager.schemeOf(challenge).equalsIgnoreCase(scheme);
    }

    /**
     * Returns the value of the Authorization header that answers the challenge, or null when
     * the handler cannot answer it.
     */
    public abstract String getHttpAuth(String challenge) throws IOException;

    /**
     * Tells whether the handshake must stay on one connection, so the request asks for
     * keep-alive.
     */
    public abstract boolean needKeepAlive();

    /**
     * Ends the current handshake and forgets its state.
     */
    public abstract void tearDown();

    public String toString()
    {
        // This produces the class name followed by the scheme in brackets, for example
        // "...[NTLM]".
        return getClass().getName() + "[" + scheme + "]";
    }
}
