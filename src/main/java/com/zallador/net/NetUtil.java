package com.zallador.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network facts about this machine.
 */
public class NetUtil
{
    private NetUtil()
    {
    }

    /**
     * Returns a name that tells this machine apart on the network, as sent for example as the
     * workstation of an NTLM handshake: the short host name of the local address, or the address
     * itself (with '.' and ':' turned into '-') when it has no name. "localhost" is the last
     * resort.
     */
    public static String getUniqueIPAddressName()
    {
        try {
            InetAddress local = InetAddress.getLocalHost();
            String name = local.getHostName();
            // When no name is found, the host name comes back as the address text. Comparing the
            // two detects that case.
            if (name != null && name.length() > 0 && !name.equals(local.getHostAddress())) {
                int dot = name.indexOf('.');
                // A name starting with '.' is kept whole. "ws1.corp" gives "ws1".
                return (dot > 0) ? name.substring(0, dot) : name;
            }
            return local.getHostAddress().replace('.', '-').replace(':', '-');
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
