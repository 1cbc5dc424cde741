/*
 * Holds where a REST API is served and which schemes and media types it uses, and converts these
 * between IData and fields. The IData constructor reads them, falling back to a base path of "/"
 * and empty lists. getIData writes them back, and clone copies the settings with lists of its own.
 */
package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application configuration section of a REST descriptor: where the API is served (host and
 * base path), over which schemes, and the media types it consumes and produces by default.
 */
public class RESTApplicationInfo implements Cloneable {

    public static final String KEY_HOST = "host";
    public static final String KEY_BASE_PATH = "basePath";
    public static final String KEY_SCHEMES = "schemes";
    public static final String KEY_CONSUMES = "consumes";
    public static final String KEY_PRODUCES = "produces";

    /** Base path under which the server exposes REST descriptors when none is set. */
    public static final String DEFAULT_BASE_PATH = "/";

    private String host;
    /**
     * These initial values also hold when the IData constructor returns early on null data.
     */
    private String basePath = DEFAULT_BASE_PATH;
    private List<RESTSchemeType> schemes = new ArrayList<RESTSchemeType>();
    private List<String> consumes = new ArrayList<String>();
    private List<String> produces = new ArrayList<String>();

    public RESTApplicationInfo() {
    }

    /** Unknown scheme names in the data are skipped. */
    public RESTApplicationInfo(IData data) {
        if (data == null) {
            return;
        }
        IDataCursor c = data.getCursor();
        host = IDataUtil.getNonEmptyString(c, KEY_HOST);
        // getNonEmptyString treats an empty base path like a missing one, so both end up as "/".
        String bp = IDataUtil.getNonEmptyString(c, KEY_BASE_PATH);
        basePath = bp != null ? bp : DEFAULT_BASE_PATH;
        String[] s = IDataUtil.getStringArray(c, KEY_SCHEMES);
        if (s != null) {
            for (String each : s) {
                // Each name is compared case-insensitively with every RESTSchemeType constant
                // name; a name that matches none adds nothing. Repeated names are not merged here,
                // unlike consumes and produces.
                for (RESTSchemeType t : RESTSchemeType.values()) {
                    if (t.name().equalsIgnoreCase(each)) {
                        schemes.add(t);
                    }
                }
            }
        }
        addAll(consumes, IDataUtil.getStringArray(c, KEY_CONSUMES));
        addAll(produces, IDataUtil.getStringArray(c, KEY_PRODUCES));
        c.destroy();
    }

    private static void addAll(List<String> to, String[] from) {
        if (from != null) {
            for (String s : from) {
                // Null, empty and repeated entries are dropped and first occurrences keep their
                // order, so {"a", "", "a", "b"} becomes [a, b].
                if (s != null && !s.isEmpty() && !to.contains(s)) {
                    to.add(s);
                }
            }
        }
    }

    public IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        if (host != null) {
            c.insertAfter(KEY_HOST, host);
        }
        // The base path is always written, while the host is left out when null.
        c.insertAfter(KEY_BASE_PATH, basePath);
        String[] s = new String[schemes.size()];
        for (int i = 0; i < s.length; i++) {
            // Names are written in lower case; the constructor reads them back ignoring case, so a
            // round trip gives the same schemes.
            s[i] = schemes.get(i).name().toLowerCase();
        }
        // Schemes, consumes and produces are always written, as empty arrays when their lists are
        // empty.
        c.insertAfter(KEY_SCHEMES, s);
        c.insertAfter(KEY_CONSUMES, consumes.toArray(new String[0]));
        c.insertAfter(KEY_PRODUCES, produces.toArray(new String[0]));
        c.destroy();
        return d;
    }

    /** A copy with its own lists. */
    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the three lists are replaced to keep changes
            // to the copy away from the original. The list elements are shared.
            RESTApplicationInfo copy = (RESTApplicationInfo) super.clone();
            copy.schemes = new ArrayList<RESTSchemeType>(schemes);
            copy.consumes = new ArrayList<String>(consumes);
            copy.produces = new ArrayList<String>(produces);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            return null;
        }
    }
}
