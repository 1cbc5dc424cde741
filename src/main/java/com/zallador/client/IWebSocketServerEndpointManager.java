package com.zallador.client;

import com.wm.lang.ns.NSWebSocketEndpoint;

/**
 * Interface between the core server and any Server implementing WebSockets, to register endpoints
 */
public interface IWebSocketServerEndpointManager
{
	
	
	/**
	 * Register the given endpoint instance
	 * 
	 * NOTE : Implementations should not allow a duplicate URI associated with the Endpoint
	 * 
	 * @param instance The endpoint instance which needs to be registered
	 */
	public void register(final NSWebSocketEndpoint instance);
	
	/**
	 * UnRegister the given endpoint instance
	 * 
	 * @param instance The endpoint instance which needs to be un-registered
	 */
	public void unregister(final NSWebSocketEndpoint instance);
	
	/**
	 * Validates if the give URI is valid or not for the specified behaviour
	 * 
	 * @param value			: URI
	 * 
	 * @param behavior		: The behavior for which the URI will be used
	 * 
	 * @return true if the give URI is valid for the specified behaviour false otherwise
	 */
	public boolean isValidURI(final String value, final NSWebSocketEndpoint.Behaviour behavior);
	
	
	/**
	 * Checks to see if an existing URI has been registered as another endpoint
	 * 
	 * @param uri  : The URI to check
	 * 
	 * @return true if any existing Registered endpoint matches the URI specified
	 * false otherwise
	 */
	public boolean isDuplicateURI(final String uri);
	
	/**
	 * Return the associated WebSocket Endpoint given the associated URI
	 * 
	 * @param uri The Unique URI associated with a WebSocket Endpoint
	 * @return The WebSocket Endpoint or null if it cannot be found
	 */
	public NSWebSocketEndpoint getNSWebSocketEndpoint(final String uri);
}
