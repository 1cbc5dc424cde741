package com.wm.net;

/**
 * Marks a provider of SSL/TLS sockets (JSSESecureSocketFactory is the one of this library): it
 * makes client sockets, over a fresh connection or layered over an existing (tunnel) socket, and
 * runs their handshakes. Callers use the provider through its own class and ISocketFactory, so
 * this type declares no members of its own.
 */
public interface SocketProviderIf
{
}
