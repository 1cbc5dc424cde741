/*
 * Keeps one eagerly created shared instance that holds a single endpoint manager.
 * getEndpointManager returns null until setEndpointManager has been called.
 */
package com.zallador.client;

public class WebSocketServerEndpointManagerProxy
{
	
	private static final WebSocketServerEndpointManagerProxy instance = new WebSocketServerEndpointManagerProxy();
	
	private IWebSocketServerEndpointManager endpointManager;
	
	public static WebSocketServerEndpointManagerProxy getInstance() {
		return instance;
	}

	public IWebSocketServerEndpointManager getEndpointManager() {
		return endpointManager;
	}

	public void setEndpointManager(final IWebSocketServerEndpointManager endpointManager) {
		this.endpointManager = endpointManager;
	}
	
}
