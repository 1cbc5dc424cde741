/*
 * Checked exception that carries a message and an integer code, which callers read back through
 * getCode.
 */
package com.zallador.is.interceptor;

public class HttpInterceptorException extends Exception
{
    int code;

    public HttpInterceptorException(String msg, int code)
    {
        super(msg);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
