/*
 * Turns a URL into a connected client socket or a bound server socket by first choosing a factory
 * from the URL's protocol and then delegating to it. https and ftps, in any case, map to a
 * JSSE-based secure factory, and every other protocol maps to plain TCP. Client paths fill in the
 * protocol's default port when the URL names none, and the shorter overloads pass an empty Values
 * as context.
 */
package com.wm.net.socket;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class SocketFactories {

    /**
     * Builds a new factory on each call. Any Throwable from protocol conversion or factory
     * construction, including the NullPointerException from a null protocol, is printed to
     * standard error and turns into a null return.
     */
    public static synchronized ISocketFactory getFactory(String protocol, Values context) {
        try {
            if (convertProtocol(protocol).equals("tcp")) {
                return new TCPSocketFactory(context);
            } else {
                return new JSSESecureSocketFactory(context);
            }           
        } catch (Throwable t) {
            t.printStackTrace();
        }
        //exception in Init
        return null;
    }

    public static Socket createSocket(URL url, Values context) throws IOException {
        ISocketFactory factory = getFactory(url.getProtocol(), context);
        InetAddress inetAddress = InetAddress.getByName(url.getHost());
        if(inetAddress == null) {
            throw new UnknownHostException(url.toString());
        }
        // url.getPort() is -1 when the URL has no explicit port; the protocol's default port is used then.
        return factory.createSocket(inetAddress, url.getPort() == -1 ? url.getDefaultPort() : url.getPort(), context);
    }

    public static Socket createSocket(URL url) throws IOException {
        return createSocket(url, new Values());
    }

    public static Socket createSocket(URL url, URL localUrl, Values context) throws IOException {
        ISocketFactory factory = getFactory(url.getProtocol(), context);
        InetAddress inetAddress = InetAddress.getByName(url.getHost());
        if(inetAddress == null) {
            throw new UnknownHostException(url.toString());
        }

        // Bind to the local port if provided in the URL
        if(localUrl != null && localUrl.getHost() != null) {
            int port = localUrl.getPort();
            return factory.createSocket(InetAddress.getByName(localUrl.getHost()), port == -1 ? 0 : port, inetAddress, url.getPort() == -1 ? url.getDefaultPort() : url.getPort(), context);

        } else {
            return factory.createSocket(inetAddress, url.getPort() == -1 ? url.getDefaultPort() : url.getPort(), context);
        }
    }

    public static Socket createSocket(URL url, URL localUrl) throws IOException {
        return createSocket(url, localUrl, new Values());
    }

    public static ServerSocket createServerSocket(URL url, int backlog, Values context) throws IOException {
        return createServerSocket(url, backlog, context, null);
    }

    /**
     * An explicit bindaddr takes precedence over the URL host. The port comes straight from
     * url.getPort() with no default-port substitution, and a missing factory raises a
     * RuntimeException here instead of a null return.
     */
    public static ServerSocket createServerSocket(URL url, int backlog, Values context, InetAddress bindaddr) throws IOException {
        final ISocketFactory factory = getFactory(url.getProtocol(), context);

        if(factory == null) {
            throw new RuntimeException("socket factory is not available for protocol - " + url.getProtocol());
        }

        InetAddress address = null;
        if(bindaddr == null) {
            address = InetAddress.getByName(url.getHost());
        }  else {
            address = bindaddr;
        }
        return factory.createServerSocket(url.getPort(), backlog, address, context);
    }

    /**
     * Returns "ssl" or "tcp"; a null protocol throws a NullPointerException.
     */
    public static String convertProtocol(String protocol) { 
        String p = "tcp";
        /**
         * To handle FTPS also with the SSL implementation that is JSSE
         */
        if(protocol.equalsIgnoreCase("https") || protocol.equalsIgnoreCase("ftps"))
            p = "ssl"; // unify secure protocols
        return p;
    }
}
