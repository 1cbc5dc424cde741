/*
 * Checks that buildJAXRPCException turns a handler type, a message type and arguments into an
 * exception whose English message comes from the service-handler texts, with the arguments
 * inserted in order.
 */
package com.wm.soap.handler;

import com.wm.lang.jaxrpc.JAXRPCException;
import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class HandlerExceptionErrorMsgUtilTest
{
    @Test
    void serviceHandlerMessagesComeFromTheServiceHandlerBundle()
    {
        JAXRPCException e = HandlerExceptionErrorMsgUtil.buildJAXRPCException(
            HandlerType.SERVICE_HANDLER, HandlerExceptionErrorMsgType.HANDLER_NOT_FOUND, "myHandler");
        // The handler name fills the placeholder of the not-found text.
        assertTrue(e.getLocalizedMessage(Locale.ENGLISH).contains("Service handler myHandler not found"),
            e.getLocalizedMessage(Locale.ENGLISH));

        // Two arguments fill the handler name first and the class name second.
        e = HandlerExceptionErrorMsgUtil.buildJAXRPCException(HandlerType.SERVICE_HANDLER,
            HandlerExceptionErrorMsgType.HANDLER_ALREADY_REGISTERED, "h1", "com.acme.H");
        assertTrue(e.getLocalizedMessage(Locale.ENGLISH).contains("h1 is already registered with class com.acme.H"));
    }
}
