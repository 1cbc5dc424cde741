/*
 * Answers JAAS name and password callbacks with fixed credentials given at construction; handle
 * fills each NameCallback with the user and each PasswordCallback with its own copy of the
 * password, and rejects any other callback.
 */
package com.zallador.client.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the name and password questions of a JAAS login (for example a Kerberos login) with
 * the user and password it was made with.
 */
public class UsernamePasswordCallbackHandler implements CallbackHandler
{
    private final String username;
    private final char[] password;

    public UsernamePasswordCallbackHandler(String username, String password)
    {
        this.username = username;
        // Kept as a char array; a null password stays null, so password callbacks then receive
        // null.
        this.password = (password == null) ? null : password.toCharArray();
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        for (Callback cb : callbacks) {
            if (cb instanceof NameCallback) {
                ((NameCallback) cb).setName(username);
            } else if (cb instanceof PasswordCallback) {
                ((PasswordCallback) cb).setPassword(password == null ? null : password.clone());
            } else {
                // Thrown at the first unsupported callback, so callbacks earlier in the array are
                // already filled and later ones are not.
                throw new UnsupportedCallbackException(cb, "Only name and password can be given");
            }
        }
    }
}
