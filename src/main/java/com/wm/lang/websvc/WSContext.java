package com.wm.lang.websvc;

/**
 * Where a web service is served from when its WSDL is written: the transport scheme, host and
 * port of the server, and the directive (the first path segment) under which web service
 * requests are dispatched.
 */
public class WSContext {

    public static final String DEFAULT_DIRECTIVE = "ws";

    private final String scheme;
    private final String host;
    private final int port;
    private final String directive;

    /**
     * @param port -1 for the scheme's default port
     * @param directive null for DEFAULT_DIRECTIVE
     */
    public WSContext(String scheme, String host, int port, String directive) {
        // The host is the one required part; scheme and directive fall back to defaults.
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("host");
        }
        // The scheme is lowercased so comparisons with "http" and "https", as in WSBinder, match
        // any case written.
        this.scheme = scheme == null || scheme.isEmpty() ? "http" : scheme.toLowerCase();
        this.host = host;
        // The port is kept as given, with no range check.
        this.port = port;
        this.directive = directive == null || directive.isEmpty() ? DEFAULT_DIRECTIVE : directive;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDirective() {
        return directive;
    }
}
