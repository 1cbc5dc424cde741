package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * A web service descriptor node: the WSDL-facing definition of a web service. It records which
 * WS-Addressing version its messages and endpoint references use (the W3C recommendation or the
 * older member submission).
 */
public class NSWSDescriptor extends NSNode {

    public static final String TYPE_KEY = "webservice";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public static final String WSA_W3C = "W3C";
    public static final String WSA_SUBMISSION = "Submission";
    public static final String WSA_W3C_NAMESPACE = "http://www.w3.org/2005/08/addressing";
    public static final String WSA_SUBMISSION_NAMESPACE = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    public static final String KEY_WSA_VERSION = "wsaVersion";

    private String wsaVersion;

    public NSWSDescriptor(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name, TYPE);
        // New descriptors start on the W3C version.
        wsaVersion = WSA_W3C;
    }

    public NSWSDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

    /** The namespace of the WS-Addressing version in use. */
    public String getWSA_NamespaceURI() {
        // Any value other than "Submission", including null, gives the W3C namespace.
        return WSA_SUBMISSION.equals(wsaVersion) ? WSA_SUBMISSION_NAMESPACE : WSA_W3C_NAMESPACE;
    }

    @Override
    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        // The cursor moves to the end so the version key follows every key written by the base
        // node.
        c.last();
        c.insertAfter(KEY_WSA_VERSION, wsaVersion);
        c.destroy();
        return d;
    }

    /** A missing or unknown version reads as the W3C one. */
    @Override
    public void setFromData(IData values) {
        if (values == null) {
            // Null data leaves the node unchanged, its version included.
            return;
        }
        super.setFromData(values);
        IDataCursor c = values.getCursor();
        String v = IDataUtil.getString(c, KEY_WSA_VERSION);
        c.destroy();
        // Only the two known versions are ever stored; anything else falls back to W3C.
        wsaVersion = WSA_SUBMISSION.equals(v) ? WSA_SUBMISSION : WSA_W3C;
    }
}
