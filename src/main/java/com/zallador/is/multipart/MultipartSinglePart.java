package com.zallador.is.multipart;

import java.util.Map;

/**
 * One part of a multipart body to build: its content and its extra headers.
 */
class MultipartSinglePart
{
    final PartContent content;
    private final Map<String, String> headers;

    MultipartSinglePart(PartContent content, Map<String, String> headers)
    {
        this.content = content;
        // Copied entry by entry into a new map, so later changes to the caller's map never reach
        // this part; null headers give an empty map.
        this.headers = new CaseInsensitiveMap();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet())
                this.headers.put(h.getKey(), h.getValue());
        }
    }

    PartContent getContent()
    {
        return content;
    }

    /**
     * Returns the extra headers; names are kept in lower case.
     */
    Map<String, String> getHeaders()
    {
        return headers;
    }
}
