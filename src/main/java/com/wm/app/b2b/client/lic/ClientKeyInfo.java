package com.wm.app.b2b.client.lic;

/**
 * The licence key of the client, as far as the client context needs it: whether it is a
 * partner licence, which allows connections to the partner server (watt.server.partner) only.
 * Licence keys are not part of this library and none can be checked here, so this stand-in
 * never grants the wider licence: every client counts as a partner client.
 */
public class ClientKeyInfo
{
    /**
     * Only static use; no instance is ever made.
     */
    private ClientKeyInfo()
    {
    }

    /**
     * Tells whether the licence binds this client to its partner server; always, since no key
     * can be checked.
     */
    public static boolean isPartner()
    {
        // Fixed result, so every caller must treat this client as bound to its partner server.
        return true;
    }
}
