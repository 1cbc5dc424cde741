package com.wm.util;

import java.io.Serializable;
import java.util.Base64;

/**
 * Binary content sent as an optimized (XOP) attachment, the Java form of xsd:base64Binary data.
 * It is made from the Base64 text of the content and gives that text back as its string form.
 */
public class XOPObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] content;

    /**
     * @param base64 the content as Base64 text
     * @throws IllegalArgumentException when the text is no Base64
     */
    public XOPObject(String base64) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped text decodes; toString gives unwrapped text, which may differ from the input.
        this.content = Base64.getMimeDecoder().decode(base64);
    }

    /** Returns the content as Base64 text. */
    public String toString() {
        return Base64.getEncoder().encodeToString(content);
    }
}
