package com.wm.util.comm;

import com.wm.security.ISKeyAndCert;

import java.util.Locale;

/**
 * What a link needs to reach its remote end: host, port, whether TLS is used, the user and
 * password, the client certificate for TLS and the locale the remote end answers in (the
 * default locale of the JVM).
 */
public class LinkParameters
{
    private final String host;
    private final int port;
    private final boolean secure;
    private String user;
    private String password;
    /**
     * Read once, when the parameters are created; a later change of the JVM default locale does
     * not reach this link.
     */
    private final String locale = Locale.getDefault().toString();
    /**
     * Null until setSSLCredentials is called.
     */
    private ISKeyAndCert sslCredentials;

    public LinkParameters(String host, int port, boolean secure)
    {
        this.host = host;
        this.port = port;
        this.secure = secure;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isSecure()
    {
        return secure;
    }

    /**
     * Sets the user and password the link authenticates with (basic authentication).
     */
    public void setCredentials(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    public String getLocale()
    {
        return locale;
    }

    public ISKeyAndCert getSSLCredentials()
    {
        return sslCredentials;
    }

    public void setSSLCredentials(ISKeyAndCert sslCredentials)
    {
        this.sslCredentials = sslCredentials;
    }

    /**
     * Describes the link for logs; the password is never shown.
     */
    public String toString()
    {
        return (secure ? "https://" : "http://") + host + ":" + port + (user == null ? "" : " user=" + user);
    }
}
