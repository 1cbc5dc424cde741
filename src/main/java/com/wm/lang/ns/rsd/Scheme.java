package com.wm.lang.ns.rsd;

/**
 * The URL scheme a server is reached with, as configured by watt.server.host.protocol.
 */
public enum Scheme {
    HTTP("http"),
    HTTPS("https");

    private final String value;

    Scheme(String value) {
        this.value = value;
    }

    /** The scheme as it is written in a URL ("http", "https"). */
    public String toValue() {
        return value;
    }

    /**
     * The scheme named by value, ignoring case and surrounding blanks; a missing or unknown value
     * gives HTTP.
     */
    public static Scheme forValue(String value) {
        if (value != null) {
            // Trimmed first, so " HTTPS " matches.
            String v = value.trim();
            for (Scheme s : values()) {
                // Compares with the URL form ("http", "https"), not the constant name, ignoring
                // case.
                if (s.value.equalsIgnoreCase(v)) {
                    return s;
                }
            }
        }
        // Null, blank or unknown values such as "ftp" all give HTTP.
        return HTTP;
    }
}
