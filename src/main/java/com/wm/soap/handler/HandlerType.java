package com.wm.soap.handler;

/**
 * A Handler types. There are currently two handler interfaces - JAXRPC Handler
 * and Service Handler
 */
public enum HandlerType {
	/**
	 * Selects both the exception bundle and the message keys in HandlerExceptionErrorMsgUtil.
	 */
	JAXRPC_HANDLER, SERVICE_HANDLER;
}
