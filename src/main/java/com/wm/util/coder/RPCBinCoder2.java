package com.wm.util.coder;

import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The binary Values coder of the client's default RPC: a Values in the IDataBinCoder format, at
 * the version agreed with the server. A decode accepts any version up to the highest this coder
 * supports.
 */
public class RPCBinCoder2 extends Coder {

    static final String ctype = "application/x-wmrpc2";

    /** The first version; it writes IDataBinCoder.VERSION_3_5 data. */
    public static final int VERSION_1 = 1;

    private final int version;

    /**
     * Creates a coder that writes the given version; a version outside 1 to
     * getHighestVersionSupported() is moved to the nearest one inside.
     */
    public RPCBinCoder2(int version) {
        // Clamped into range, for example 0 gives VERSION_1 and 5 gives
        // getHighestVersionSupported().
        this.version = Math.max(VERSION_1, Math.min(version, getHighestVersionSupported()));
    }

    /** Returns the highest version this coder writes and reads. */
    public static int getHighestVersionSupported() {
        return VERSION_1;
    }

    public String getContentType() {
        return ctype;
    }

    public void encode(OutputStream out, Values v) throws IOException, InvalidDatatypeException {
        // A null Values is written as an empty one, so the reader always gets a record.
        newBinCoder().encode(out, v == null ? new Values() : v);
    }

    public Values decode(InputStream in) throws IOException, InvalidDatatypeException {
        return Values.use(newBinCoder().decode(in));
    }

    private IDataBinCoder newBinCoder() {
        IDataBinCoder coder = new IDataBinCoder();
        // Version n writes binary version VERSION_3_5 + (n - 1), so VERSION_1 writes VERSION_3_5.
        coder.setVersion(IDataBinCoder.VERSION_3_5 + version - VERSION_1);
        return coder;
    }
}
