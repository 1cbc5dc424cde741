package com.wm.lang.ns;

import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * The kind of a service: its type ("flow", "java", "spec", "c", "adapter" ...) and subtype. It is
 * saved inside the service node under "svc_type" and "svc_subtype".
 */
public class NSServiceType extends NSType {

    public static final String SVC_FLOW = "flow";
    public static final String SVC_JAVA = "java";
    public static final String SVC_SPEC = "spec";

    static final String KEY_SVC_TYPE = "svc_type";
    static final String KEY_SVC_SUBTYPE = "svc_subtype";

    protected NSServiceType(String type, String subType) {
        super(type, subType);
    }

    public static NSServiceType create(String type, String subType) {
        return new NSServiceType(type, subType);
    }

    /** Reads "svc_type" and "svc_subtype"; a missing type reads as "unknown". */
    public static NSServiceType create(Values values) {
        String t = values == null ? null : values.getString(KEY_SVC_TYPE);
        String s = values == null ? null : values.getString(KEY_SVC_SUBTYPE);
        // A missing type becomes UNKNOWN, but a missing subtype stays null here; only setSubtype
        // maps a null subtype to UNKNOWN.
        return new NSServiceType(t != null ? t : UNKNOWN, s);
    }

    /** Reads "svc_type" and "svc_subtype" through the cursor; a missing type reads as "unknown". */
    public static NSServiceType create(IDataCursor cursor) {
        String t = cursor == null ? null : IDataUtil.getString(cursor, KEY_SVC_TYPE);
        String s = cursor == null ? null : IDataUtil.getString(cursor, KEY_SVC_SUBTYPE);
        return new NSServiceType(t != null ? t : UNKNOWN, s);
    }

    public String getSubtype() {
        return getSubType();
    }

    public void setSubtype(String subType) {
        // Unlike the create methods, a null subtype is stored as UNKNOWN, so getSubtype never
        // returns null after this call.
        setSubType(subType != null ? subType : UNKNOWN);
    }

    /**
     * The comparison is exact and case-sensitive. A null type is never a flow, Java or spec
     * service.
     */
    public boolean isFlowService() {
        return SVC_FLOW.equals(getType());
    }

    public boolean isJavaService() {
        return SVC_JAVA.equals(getType());
    }

    public boolean isSpecService() {
        return SVC_SPEC.equals(getType());
    }

    /** Writes the type keys into values. */
    public void setValues(Values values) {
        // Values is written under the same keys that create(Values) reads, so the pair
        // round-trips.
        values.put(KEY_SVC_TYPE, getType());
        values.put(KEY_SVC_SUBTYPE, getSubType());
    }

    /** Writes the type keys after the cursor position. */
    public void setData(IDataCursor cursor) {
        cursor.insertAfter(KEY_SVC_TYPE, getType());
        cursor.insertAfter(KEY_SVC_SUBTYPE, getSubType());
    }
}
