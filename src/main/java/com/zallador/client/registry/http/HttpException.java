package com.zallador.client.registry.http;

/**
 * A failed request of the registry HTTP client: a missing request, or the I/O failure it ran
 * into, which is then its cause.
 */
public class HttpException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HttpException(String message)
    {
        super(message);
    }

    /**
     * With a cause, getMessage gives the cause's toString.
     */
    public HttpException(Throwable cause)
    {
        super(cause);
    }
}
