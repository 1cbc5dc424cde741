package com.wm.util.coder;

import com.wm.util.LocalizedExceptionInfo;

import java.io.IOException;

/**
 * Thrown when IData cannot be coded as a protocol buffer message, or a .proto file cannot be
 * compiled. The message is given as text or looked up in a message bundle by its code.
 */
public class ProtoBufException extends IOException {

    private static final long serialVersionUID = 1L;

    public ProtoBufException(String message) {
        super(message);
    }

    public ProtoBufException(String bundleName, String code, String substitution, ClassLoader loader) {
        this(new LocalizedExceptionInfo(bundleName, code, substitution, loader));
    }

    public ProtoBufException(String bundleName, String code, Object[] substitutions, ClassLoader loader) {
        this(new LocalizedExceptionInfo(bundleName, code, substitutions, loader));
    }

    /**
     * The localized text is formatted once, here, and kept as the plain IOException message.
     */
    private ProtoBufException(LocalizedExceptionInfo info) {
        super(info.format());
    }
}
