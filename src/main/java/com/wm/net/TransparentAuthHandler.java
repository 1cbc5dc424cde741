package com.wm.net;

import com.wm.util.Config;

import java.io.IOException;
import java.util.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Answers Negotiate challenges without asking for a password: the SPNEGO token is made with the
 * Kerberos credentials the JVM already holds (its ticket cache or login configuration). The
 * service principal of the web server comes from watt.net.http.negotiate.servicePrincipal, for
 * example "HTTP@www.example.com"; without it, or without usable credentials, no answer is
 * given and the next scheme the server offers may be tried instead.
 */
public class TransparentAuthHandler extends AuthenticationHandler
{
    static final String SCHEME = "NEGOTIATE";

    /**
     * The SPNEGO mechanism OID, so the server is offered SPNEGO tokens rather than raw Kerberos
     * ones.
     */
    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

    /**
     * Lives across the rounds of one handshake. It is null before the first token and after
     * tearDown.
     */
    private GSSContext context;

    public TransparentAuthHandler()
    {
        super(SCHEME);
    }

    public String getHttpAuth(String challenge) throws IOException
    {
        return getHttpAuth(challenge, null);
    }

    /**
     * Returns "Negotiate" and the next SPNEGO token for the challenge, or null when no token can
     * be made or the handshake is complete. nextPrefScheme names the scheme the server offers
     * after this one; it needs credentials this handler does not hold, so it is not answered
     * here.
     */
    public String getHttpAuth(String challenge, String nextPrefScheme) throws IOException
    {
        if (!canProcess(challenge))
            return null;
        String spn = Config.getProperty("watt.net.http.negotiate.servicePrincipal");
        // A blank property counts as no service principal, so the challenge is not answered.
        if (spn == null || spn.trim().length() == 0)
            return null;
        try {
            // First round: an empty input token starts the handshake.
            byte[] input = new byte[0];
            String token = HttpAuthManager.tokenOf(challenge);
            if (token.length() > 0) {
                if (context == null)
                    return null; // a reply token without a handshake of ours
                input = Base64.getDecoder().decode(token);
            } else if (context != null) {
                return null; // the server restarted the handshake: our token was refused
            }
            if (context == null) {
                GSSManager manager = GSSManager.getInstance();
                // The host-based form "service@host", as in the example above.
                GSSName server = manager.createName(spn.trim(), GSSName.NT_HOSTBASED_SERVICE);
                context = manager.createContext(server, new Oid(SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
                context.requestMutualAuth(true);
            }
            // Once established, no further token is sent, even if the server sends one.
            if (context.isEstablished())
                return null;
            byte[] out = context.initSecContext(input, 0, input.length);
            // An empty output means the context needs nothing more from us.
            return (out == null || out.length == 0) ? null : "Negotiate " + Base64.getEncoder().encodeToString(out);
        } catch (GSSException | IllegalArgumentException e) {
            // A GSS failure, or a token that is not valid Base64, ends the handshake. The next
            // challenge then starts with a new context.
            tearDown();
            return null;
        }
    }

    public boolean needKeepAlive()
    {
        // All Negotiate rounds must use one connection. A new connection would lose the handshake
        // the context holds.
        return true;
    }

    public void tearDown()
    {
        if (context != null) {
            try {
                context.dispose();
            } catch (GSSException e) {
                // nothing left to release
            }
            // Cleared even when dispose fails, so the next challenge creates a new context.
            context = null;
        }
    }
}
