package com.wm.net;

import com.wm.util.ServerException;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;

/**
 * A provider of SSL/TLS sockets (see SocketProvider for the default one): it makes client
 * sockets, over a fresh connection or layered over an existing (tunnel) socket, runs and checks
 * handshakes and reports the peer's certificates.
 */
public interface SocketProviderIf
{
    /** Prepares the provider's SSL context before the first socket. */
    public void setup() throws Exception;

    /** Returns a new client socket to the host. */
    public Socket newSocket(String host, int port) throws IOException;

    /** Layers a client socket over the tunnel socket, which is already connected to the host. */
    public Socket newSocket(Socket tunnelSocket, String host, int port, int timeout) throws IOException;

    /** Turns the handshake at socket creation on or off. */
    public void setAutoHandshake(boolean flag);

    /** Runs the handshake of the current socket; tells whether it succeeded. */
    public boolean startHandshake() throws IOException;

    /** Checks a client's certificate chain and returns the user it maps to. */
    public String checkClientCert(X509Certificate[] clientCertChain, Socket socket) throws IOException, ServerException;

    /** Returns the certificate chain the peer of the socket presented. */
    public X509Certificate[] getCertificateChain(Socket socket) throws IOException;
}
