/*
 * Defines what a socket provider offers callers: client sockets by host name or address, with an
 * optional local binding, properties or connect timeout, and server sockets with a backlog and
 * optional bind address. SocketFactories picks an implementation from a URL protocol.
 */
package com.wm.net.socket;

import com.wm.util.ServerException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public interface ISocketFactory {
    public Socket createSocket(InetAddress srcAddress, int srcPort, InetAddress dstAddress, int dstPort, Values props) throws IOException;
    public Socket createSocket(String host, int port, Values props) throws IOException;
    public Socket createSocket(String host, int port) throws IOException;
    public Socket createSocket(String host, int port, int connectTimeout) throws IOException;
    public Socket createSocket(InetAddress address, int port, Values props) throws IOException;

    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindaddr, Values props) throws IOException;
    public ServerSocket createServerSocket(int port, int backlog, Values props) throws IOException;

    public String getProtocol();
    public Values getProperties(Values properties);

    /**
     * TCPSocketFactory leaves this as a no-op.
     */
    public void setAutoHandshake(boolean autoHandShake);
    
    public void cleanup() throws ServerException;
}
