/*
 * Creates plain, unencrypted sockets through the JDK's default SocketFactory and
 * ServerSocketFactory. Only the host-name-plus-properties overload reads its Values argument,
 * choosing between a SOCKS proxy, a timed connect and an untimed connect. Protocol, handshake and
 * cleanup methods return fixed values or do nothing.
 */
package com.wm.net.socket;

import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public class TCPSocketFactory implements ISocketFactory {
    private SocketFactory socketFactory      = SocketFactory.getDefault();
    private ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();
    /**
     * Set by the constructor, or taken from the first props passed to createSocket(String, int,
     * Values) when the constructor received null.
     */
    private Values context;

    public TCPSocketFactory(Values context) {
        this.context = context;
    }

    public Socket createSocket(InetAddress address, int port, Values props) throws IOException {
        return socketFactory.createSocket(address, port);
    }

    public Socket createSocket(String host, int port, Values props) throws IOException {
        if (context == null) context = props;
        // props must not be null. A proxy is used only when its type is SOCKS; any other proxy
        // type is ignored and a direct connection is made. A connectTimeout of 0 or below, the
        // default when unset, means an untimed connect.
        ISProxy proxy = (ISProxy) props.get("proxy");        
        int connectTimeout = props.getInt("connectTimeout", 0);
        Socket skt = null;
        if (proxy != null && Proxy.Type.SOCKS.equals(proxy.type())) {
            skt = createSocketViaSOCKS(host, port, proxy, connectTimeout);
        } else {
            if (connectTimeout > 0) {
                skt = createSocket(host, port, connectTimeout);
            } else {
                skt = createSocket(host, port);
            }
        }
        return skt;
    }

    public Socket createSocket(String host, int port) throws IOException {
        return socketFactory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, int connectTimeout) throws IOException {
        // An unconnected socket is created first so that connect can take a timeout in
        // milliseconds; building the InetSocketAddress resolves the host name.
        Socket skt = socketFactory.createSocket();
        InetSocketAddress endPoint = new InetSocketAddress(host, port);
        skt.connect(endPoint, connectTimeout);

        return skt;
    }

    public Socket createSocket(InetAddress srcAddress, int srcPort, InetAddress dstAddress, int dstPort, Values props) throws IOException {
        // The JDK factory takes destination before source, so the arguments are swapped relative
        // to this method's order.
        return socketFactory.createSocket(dstAddress, dstPort, srcAddress, srcPort);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindaddr, Values props) throws IOException {
        // Without a bind address the server socket listens on all local addresses.
        if (bindaddr != null) {
            return serverSocketFactory.createServerSocket(port, backlog, bindaddr);
        } else {
            return serverSocketFactory.createServerSocket(port, backlog);
        }
    }

    public ServerSocket createServerSocket(int port, int backlog, Values props) throws IOException {
        return serverSocketFactory.createServerSocket(port, backlog);
    }


    public String getProtocol() {
        return "tcp";
    }

    public Values getProperties(Values properties){
        return properties;
    }

    public void setAutoHandshake(boolean autoHandShake) {
    }

    private Socket createSocketViaSOCKS(String host, int port, ISProxy proxy, int connectTimeout) throws IOException {
        Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port, proxy);
        // The socket from JSocksUtil is connected here under the same rule: a timeout of 0 or less
        // means no limit.
        InetSocketAddress dest = new InetSocketAddress(host, port);
        if (connectTimeout > 0) {
            socksSocket.connect(dest, connectTimeout);
        } else {
            socksSocket.connect(dest);
        }
        return socksSocket;
    }

    public void cleanup() throws ServerException{
    }
}
