/*
 * Builds JAXRPCException instances for handler failures. The plain overloads wrap a message or
 * cause directly. The overloads taking a HandlerType and a HandlerExceptionErrorMsgType resolve
 * two things through the private helpers: the resource bundle class, from getExceptionBundleClass,
 * and the message key inside that bundle, from getErrorMsg. Both results go, with the caller's
 * substitution values, to the matching JAXRPCException constructor. The same error kind thus
 * yields a JAX-RPC message or a service handler message depending on the handler type.
 */
package com.wm.soap.handler;

import com.wm.lang.jaxrpc.JAXRPCException;
import com.wm.lang.jaxrpc.resources.JAXRPCExceptionBundle;
import com.wm.soap.handler.resources.ServiceHandlerExceptionBundle;

/**
 * Utility class that helps build/format error messages for handler exceptions.
 */
public class HandlerExceptionErrorMsgUtil {

    /**
     * These three overloads only forward to the matching JAXRPCException constructor, with no
     * bundle or key lookup.
     */
    public static JAXRPCException buildJAXRPCException() {

        return new JAXRPCException();
    }

    public static JAXRPCException buildJAXRPCException(String msg) {

        return new JAXRPCException(msg);
    }

    public static JAXRPCException buildJAXRPCException(Throwable t) {

        return new JAXRPCException(t);
    }

    /**
     * Example: SERVICE_HANDLER with HANDLER_ALREADY_REGISTERED selects
     * ServiceHandlerExceptionBundle and its SERVICE_HANDLER_ALREADY_REGISTERED key, and the two
     * strings are handed on as substitution values.
     */
    public static JAXRPCException buildJAXRPCException(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorMsgType, String subsString,
            String subsClassname) {

        Class exceptionBundleClazz = getExceptionBundleClass(handlerType);
        String errorMsg = getErrorMsg(handlerType, errorMsgType);

        return new JAXRPCException(exceptionBundleClazz, errorMsg, subsString,
                subsClassname);
    }

    public static JAXRPCException buildJAXRPCException(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorMsgType, String qname) {

        Class exceptionBundleClazz = getExceptionBundleClass(handlerType);
        String errorMsg = getErrorMsg(handlerType, errorMsgType);

        return new JAXRPCException(exceptionBundleClazz, errorMsg, qname);
    }

    public static JAXRPCException buildJAXRPCException(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorMsgType, String subsString,
            Object[] subs) {

        Class exceptionBundleClazz = getExceptionBundleClass(handlerType);
        String errorMsg = getErrorMsg(handlerType, errorMsgType);

        return new JAXRPCException(exceptionBundleClazz, errorMsg, subsString,
                subs);
    }

    /**
     * After the same bundle and key lookup as the other typed overloads, passes subs, cause and
     * msgSubs on unchanged.
     */
    public static JAXRPCException buildJAXRPCException(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorMsgType, String subs,
            Throwable cause, Object[] msgSubs) {

        Class exceptionBundleClazz = getExceptionBundleClass(handlerType);
        String errorMsg = getErrorMsg(handlerType, errorMsgType);

        return new JAXRPCException(exceptionBundleClazz, errorMsg, subs, cause,
                msgSubs);
    }

    private static Class getExceptionBundleClass(HandlerType handlerType) {

        Class exceptionBundleClazz = null;

        // Only JAXRPC_HANDLER selects the JAX-RPC bundle; SERVICE_HANDLER and a null handlerType
        // both fall through to the service handler bundle.
        if (HandlerType.JAXRPC_HANDLER == handlerType) {
            exceptionBundleClazz = JAXRPCExceptionBundle.class;
        } else {
            // service handler
            exceptionBundleClazz = ServiceHandlerExceptionBundle.class;
        }

        return exceptionBundleClazz;
    }

    private static String getErrorMsg(HandlerType handlerType,
            HandlerExceptionErrorMsgType errorMsgType) {

        String errorMsg = null;

        // Switching on a null errorMsgType throws NullPointerException. Each case picks the
        // JAX-RPC key only for JAXRPC_HANDLER, so a null handlerType gets the service handler key,
        // matching the bundle chosen by getExceptionBundleClass.
        switch (errorMsgType) {

        case HANDLER_ALREADY_REGISTERED:
            if (HandlerType.JAXRPC_HANDLER == handlerType) {
                errorMsg = JAXRPCExceptionBundle.JAX_HANDLER_ALREADY_REGISTERED;
            } else {
                errorMsg = ServiceHandlerExceptionBundle.SERVICE_HANDLER_ALREADY_REGISTERED;
            }
            break;
        case HANDLER_INIT_ERROR:
            if (HandlerType.JAXRPC_HANDLER == handlerType) {
                errorMsg = JAXRPCExceptionBundle.JAX_HANDLER_INIT_ERROR;
            } else {
                // service handler
                errorMsg = ServiceHandlerExceptionBundle.SERVICE_HANDLER_INIT_ERROR;
            }
            break;
        case HANDLER_DESTROY_ERROR:
            if (HandlerType.JAXRPC_HANDLER == handlerType) {
                errorMsg = JAXRPCExceptionBundle.JAX_HANDLER_DESTROY_ERROR;
            } else {
                // service handler
                errorMsg = ServiceHandlerExceptionBundle.SERVICE_HANDLER_DESTROY_ERROR;
            }
            break;
        case HANDLER_NOT_REGISTERED:
            if (HandlerType.JAXRPC_HANDLER == handlerType) {
                errorMsg = JAXRPCExceptionBundle.JAX_HANDLER_NOT_REGISTERED;
            } else {
                // service handler
                errorMsg = ServiceHandlerExceptionBundle.SERVICE_HANDLER_NOT_REGISTERED;
            }
            break;
        case HANDLER_NOT_FOUND:
            if (HandlerType.JAXRPC_HANDLER == handlerType) {
                errorMsg = JAXRPCExceptionBundle.JAX_HANDLER_NOT_FOUND;
            } else {
                // service handler
                errorMsg = ServiceHandlerExceptionBundle.SERVICE_HANDLER_NOT_FOUND;
            }
            break;
        case HANDLER_QNAME_NOT_FOUND:
            if (HandlerType.JAXRPC_HANDLER == handlerType) {
                errorMsg = JAXRPCExceptionBundle.JAX_HANDLER_QNAME_NOT_FOUND;
            } else {
                // service handler
                errorMsg = ServiceHandlerExceptionBundle.SERVICE_HANDLER_QNAME_NOT_FOUND;
            }

            break;
        }

        // A HandlerExceptionErrorMsgType constant without a case here leaves errorMsg null; all
        // six current constants have one.
        return errorMsg;
    }
}
