package com.wm.soap.handler;

/**
 * Handler exception message Types. Used to determine which error message to use
 * for the thrown exception.
 */
public enum HandlerExceptionErrorMsgType {
	/**
	 * Each constant maps to one message key per HandlerType in
	 * HandlerExceptionErrorMsgUtil.getErrorMsg. A new constant needs a case there, or its message
	 * key comes back null.
	 */
	HANDLER_ALREADY_REGISTERED,
    HANDLER_INIT_ERROR,
    HANDLER_DESTROY_ERROR,
    HANDLER_NOT_REGISTERED,
    HANDLER_NOT_FOUND,
    HANDLER_QNAME_NOT_FOUND;
}
