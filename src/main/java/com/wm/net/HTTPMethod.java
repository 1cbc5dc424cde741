package com.wm.net;

/**
 * The HTTP request methods a REST resource or API operation can be bound to. getName is the
 * method as it appears in a request line, which is also the constant's name.
 */
public enum HTTPMethod
{
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS, TRACE, CONNECT;

    /**
     * Same text as name(), so it matches the method token of a request line exactly.
     */
    public String getName()
    {
        return name();
    }
}
