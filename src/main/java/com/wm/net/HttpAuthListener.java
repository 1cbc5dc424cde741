package com.wm.net;

/**
 * Answers HTTP authentication challenges for every connection of the JVM: when one is set with
 * HttpURLConnection.setAuthListener, a 401 or 407 reply is handed to it and the value it
 * returns is sent as the new Authorization header (null gives up).
 */
public interface HttpAuthListener
{
    /**
     * Returns the credentials for the given WWW-Authenticate challenge, or null.
     */
    public String getHttpAuth(String challenge);
}
