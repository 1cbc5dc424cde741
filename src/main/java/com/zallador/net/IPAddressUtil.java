package com.zallador.net;

/**
 * Joins and splits "host:port" strings so that IPv6 literals stay unambiguous: an IPv6 address
 * is written in brackets ("[::1]:5555") and the brackets are removed again when split.
 */
public class IPAddressUtil
{
    private IPAddressUtil()
    {
    }

    /**
     * Returns host and port as "host:port"; an IPv6 literal is put in brackets. A null or empty
     * port gives the (bracketed) host alone.
     */
    public static String concatHostAndPortString(String host, String port)
    {
        String h = (host == null) ? "" : host;
        // Any colon marks an IPv6 literal. An already bracketed host is left alone, so "[::1]" is
        // not wrapped twice.
        if (h.indexOf(':') >= 0 && !h.startsWith("["))
            h = "[" + h + "]";
        // For example, ("::1", "") gives "[::1]", and ("::1", "80") gives "[::1]:80".
        if (port == null || port.length() == 0)
            return h;
        return h + ":" + port;
    }

    public static String concatHostAndPortString(String host, int port)
    {
        return concatHostAndPortString(host, Integer.toString(port));
    }

    /**
     * Splits "host:port", "[v6]:port", "host" or a bare IPv6 literal into {host, port}. The host
     * loses its brackets; the port is null when none is given and empty after a trailing colon.
     * A null argument gives {null, null}.
     */
    public static String[] splitHostAndPortString(String hostPort)
    {
        String[] result = new String[2];
        if (hostPort == null)
            return result;
        // Trimmed so that surrounding spaces end up in neither host nor port.
        String s = hostPort.trim();
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            // Since index 0 is '[', a found bracket is at least 1. Without one, the whole text,
            // bracket included, becomes the host.
            if (close > 0) {
                result[0] = s.substring(1, close);
                String rest = s.substring(close + 1);
                // Text after ']' that does not start with a colon is dropped: "[::1]x" gives
                // {"::1", null}.
                if (rest.startsWith(":"))
                    result[1] = rest.substring(1);
                return result;
            }
            result[0] = s;
            return result;
        }
        int first = s.indexOf(':');
        if (first < 0) {
            result[0] = s;
        } else if (first != s.lastIndexOf(':')) {
            result[0] = s; // several colons and no brackets: an IPv6 address without a port
        } else {
            // "host:" gives {"host", ""}, while "host" alone gives {"host", null}.
            result[0] = s.substring(0, first);
            result[1] = s.substring(first + 1);
        }
        return result;
    }
}
