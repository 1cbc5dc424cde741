package com.wm.lang.websvc;

import com.wm.lang.ns.NSName;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * One binding of a web service descriptor: the port it is exposed on. It builds the location URI
 * that goes into the port's address and into WS-Addressing endpoint references:
 * scheme://host[:port]/directive/descriptor/port.
 */
public class WSBinder {

    private final WSContext context;
    private final NSName descriptorName;
    private final String portName;

    public WSBinder(WSContext context, NSName descriptorName, String portName) {
        this.context = context;
        this.descriptorName = descriptorName;
        this.portName = portName;
    }

    /**
     * The endpoint address of this binding; path segments are percent-encoded where URIs need it.
     * The default port of the scheme (or -1) is left out.
     */
    public String buildLocationURI() {
        StringBuilder path = new StringBuilder("/").append(context.getDirective());
        if (descriptorName != null) {
            path.append('/').append(descriptorName.getFullName());
        }
        if (portName != null && !portName.isEmpty()) {
            path.append('/').append(portName);
        }
        int port = context.getPort();
        // The scheme's default port is left out: http on 80 or https on 443 becomes -1, which URI
        // writes with no :port part.
        if (("http".equals(context.getScheme()) && port == 80) || ("https".equals(context.getScheme()) && port == 443)) {
            port = -1;
        }
        try {
            // The multi-argument URI constructor quotes characters illegal in the path, and
            // toASCIIString percent-encodes non-ASCII ones.
            return new URI(context.getScheme(), null, context.getHost(), port, path.toString(), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            // A scheme or host that URI rejects surfaces as an unchecked exception.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
