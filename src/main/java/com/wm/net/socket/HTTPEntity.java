/*
 * Holds a body as raw bytes plus a flag marking whether it is repeatable; both are set in the
 * constructor and can be replaced or cleared later.
 */
package com.wm.net.socket;

import java.io.Serializable;

public class HTTPEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    private byte[] body;
    private boolean isRepetable;

    public HTTPEntity(byte[] body, boolean isRepetable) {
        this.body = body;
        this.isRepetable = isRepetable;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isRepetable() {
        return isRepetable;
    }

    public void setRepetable(boolean isRepetable) {
        this.isRepetable = isRepetable;
    }

    /**
     * Clears both fields, leaving a null body and a non-repeatable flag.
     */
    public void reset() {
        this.body = null;
        this.isRepetable = false;
    }
}
