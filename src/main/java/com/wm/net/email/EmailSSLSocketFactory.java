/*
 * Adapts JSSESecureSocketFactory to the standard SSLSocketFactory API for mail connections,
 * optionally pinning server trust to a given SSLTrustManager. Every createSocket overload
 * delegates to one wrapped factory, built once in the constructor with automatic handshaking
 * turned off.
 */
package com.wm.net.email;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.security.SSLTrustManager;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class EmailSSLSocketFactory extends SSLSocketFactory {
	
	private JSSESecureSocketFactory jsseSecureSocketFactory;
	/**
	 * A non-null trustManager decides which server certificates are trusted; without one, trust
	 * comes from what the context configures.
	 */
	public EmailSSLSocketFactory(Values context, final SSLTrustManager trustManager) {
		// Both trust-manager hooks are overridden, so a supplied manager replaces both
		// factory-derived and default managers.
		jsseSecureSocketFactory = new JSSESecureSocketFactory(context) {
			@Override
			protected TrustManager[] getTrustManagers(TrustManagerFactory tmf) throws Exception {
				return trustManager != null ? new TrustManager[] { trustManager } : super.getTrustManagers(tmf);
			}

			@Override
			protected TrustManager[] getDefaultTrustManagers() throws Exception {
				return trustManager != null ? new TrustManager[] { trustManager } : super.getDefaultTrustManagers();
			}
		};
		jsseSecureSocketFactory.setAutoHandshake(false);
	}
	


	@Override
	public String[] getDefaultCipherSuites() {
		// Both cipher-suite queries return empty arrays whatever the wrapped factory supports.
		return new String[]{};
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return new String[]{};
	}

	@Override
	public Socket createSocket(Socket socket, String host, 
	                          int port, boolean autoClose) throws IOException {
		
		// The autoClose flag is not passed on to the wrapped factory.
		return jsseSecureSocketFactory.newSocket(socket, host, port, -1);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		
		return jsseSecureSocketFactory.newSocket(host, port);
	}



	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		// Each call passes a new empty Values, so no per-connection options reach the wrapped
		// factory.
		return jsseSecureSocketFactory.createSocket(host, port, localHost, localPort, new Values());	
	}



	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {

		return jsseSecureSocketFactory.createSocket(host, port, new Values());
	}



	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		
		return jsseSecureSocketFactory.createSocket(address, port, localAddress, localPort, new Values());	
	}
}
