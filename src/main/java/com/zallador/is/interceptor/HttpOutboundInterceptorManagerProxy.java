package com.zallador.is.interceptor;

/**
 * Proxy object to expose protected object of the Outbound Interceptor
 * 
 */

public class HttpOutboundInterceptorManagerProxy
{
    /**
     * Eagerly created singleton, so getInstance never returns null.
     */
    private static final HttpOutboundInterceptorManagerProxy instance = new HttpOutboundInterceptorManagerProxy();
    /**
     * Stays null until a manager is registered, so callers must check for null before dispatching.
     */
    private IHttpOutboundInterceptorManager outboundInterceptorManager = null;

    public static HttpOutboundInterceptorManagerProxy getInstance()
    {
        return instance;
    }

	/**
	 * returns instance of IHttpOutboundInterceptorManager to dispatch httpcall out.
	 * 
	 * @return the outbound interceptor manager, or null if none is set
	 */
    
	public IHttpOutboundInterceptorManager getOutboundInterceptorManager() {
		return outboundInterceptorManager;
	}

	/**
	 * sets instance of the IHttpOutboundInterceptorManager to dispatch httpcall out.
	 * 
	 * @param outboundInterceptorManager - Instance of the IHttpOutboundInterceptorManager
	 */
	public void setOutBoundInterceptorManager(IHttpOutboundInterceptorManager outboundInterceptorManager) {
		// Plain field write with no synchronization, so another thread may not see a manager
		// registered concurrently.
		this.outboundInterceptorManager = outboundInterceptorManager;
	}
}
