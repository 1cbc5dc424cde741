package com.wm.net;

/** The class SocketProvider is used to hold details about the default socket
 * implementation used to provide SSL/TLS/https socket access.
 */
public class SocketProvider
{
  private SocketProvider()
  {
    // short-circuits construction of classes with only static members
  }

  /**
   * Names the same factory class as JSSE_SOCKET_PROVIDER; keep the two in step.
   */
  public static final String DEF_PROVIDER =
    "com.wm.ext.jsse.JSSESecureSocketFactory";
  // internal identifier for JSSE version of SSLSocket,SSLServerSocket & SSLSocketFactory Implementation
  static final String JSSE_SOCKET_PROVIDER =
    "com.wm.ext.jsse.JSSESecureSocketFactory";
}
