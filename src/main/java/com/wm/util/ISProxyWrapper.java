package com.wm.util;

import com.wm.net.ISProxy;

import java.net.Proxy;
import java.net.SocketAddress;

/**
 * Wraps a <code>Proxy</code> and exposes the additional settings of
 * {@link com.wm.net.ISProxy} when the wrapped proxy is one.
 * Equality, hash code and string form are those of the wrapped proxy.
 */
public class ISProxyWrapper {

	/**
	 * Never null; every accessor and equals, hashCode and toString delegate to it, so the
	 * constructor rejects null rather than failing later.
	 */
	private final Proxy proxy;

	public ISProxyWrapper(Proxy proxy) {
		if(proxy == null) {
			throw new IllegalArgumentException("Proxy cannot be null.");
		}
		this.proxy = proxy;
	}

	/**
	 * Returns the socks version if the proxy is {@link com.wm.net.ISProxy}
	 * @return String - null for JDK Proxy
	 */
	public String getSocksVersion() {
		// Extended settings exist only on ISProxy; a plain JDK Proxy yields null here and in the
		// other string getters.
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getSocksVersion();
		}
		return null;
	}

	/**
	 * Returns the FTP type if the proxy is {@link com.wm.net.ISProxy}
	 * @return String - null for JDK Proxy
	 */
	public String getFTPType() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getFTPType();
		}
		return null;
	}

	/**
	 * Returns the protocol if the proxy is {@link com.wm.net.ISProxy}
	 * @return String - null for JDK Proxy
	 */
	public String getProtocol() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getProtocol();
		}
		return null;
	}

	/**
	 * Returns the user name if the proxy is {@link com.wm.net.ISProxy}
	 * @return String - null for JDK Proxy
	 */
	public String getUsername() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getUsername();
		}
		return null;
	}

	/**
	 * Returns the password if the proxy is {@link com.wm.net.ISProxy}
	 * @return String - null for JDK Proxy
	 */
	public String getPassword() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getPassword();
		}
		return null;
	}

	/**
	 * Returns whether the proxy is enabled if it is {@link com.wm.net.ISProxy}
	 * @return boolean - false for JDK Proxy
	 */
	public boolean isEnabled() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).isEnabled();
		}
		return false;
	}

	/**
	 * Returns the host name if the proxy is {@link com.wm.net.ISProxy}
	 * @return String - null for JDK Proxy
	 */
	public String getHostName() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getHostName();
		}
		return null;
	}

	/**
	 * Returns the port if the proxy is {@link com.wm.net.ISProxy}
	 * @return int - -1 for JDK Proxy
	 */
	public int getPort() {
		if(proxy instanceof ISProxy) {
			return ((ISProxy)proxy).getPort();
		}
		// -1 means the port is unknown, not that the proxy listens on port -1; check address() for
		// the JDK proxy's socket address.
		return -1;
	}

	public Proxy.Type type() {
		return proxy.type();
	}

	public SocketAddress address() {
		return proxy.address();
	}

	@Override
	public String toString() {
		return proxy.toString();
	}
	
	@Override
	public final boolean equals(Object obj) {
		// A wrapper argument is unwrapped, so two wrappers around equal proxies are equal to each
		// other. Both methods are final so subclasses cannot break the pairing
		// with hashCode.
		if(obj instanceof ISProxyWrapper) {
			obj = ((ISProxyWrapper)obj).proxy;
		}
		return proxy.equals(obj);
	}

	@Override
	public final int hashCode() {
		return proxy.hashCode();
	}

}
