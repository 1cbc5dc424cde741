/*
 * Holds the title, description, version, terms of service, contact and license of a REST
 * descriptor, read from IData by one constructor and written back by getIData. Every value is a
 * String that may be null, except the version, which falls back to "1.0". Null values are left out
 * when written, so absent keys stay absent across a round trip.
 */
package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The general information section of a REST descriptor, as shown in its Swagger "info" object:
 * title, description, version, terms of service, contact and license. Saved as IData under the
 * Swagger key names.
 */
public class RESTGeneralInfo implements Cloneable {

    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_VERSION = "version";
    public static final String KEY_TERMS_OF_SERVICE = "termsOfService";
    public static final String KEY_CONTACT_NAME = "contactName";
    public static final String KEY_CONTACT_URL = "contactUrl";
    public static final String KEY_CONTACT_EMAIL = "contactEmail";
    public static final String KEY_LICENSE_NAME = "licenseName";
    public static final String KEY_LICENSE_URL = "licenseUrl";

    /** Version given to a descriptor that names none. */
    public static final String DEFAULT_VERSION = "1.0";

    private String title;
    private String description;
    /**
     * Also the value kept when the IData constructor gets null data and returns early.
     */
    private String version = DEFAULT_VERSION;
    private String termsOfService;
    private String contactName;
    private String contactUrl;
    private String contactEmail;
    private String licenseName;
    private String licenseUrl;

    public RESTGeneralInfo() {
    }

    public RESTGeneralInfo(IData data) {
        if (data == null) {
            return;
        }
        IDataCursor c = data.getCursor();
        // Read with getString, so an empty string is kept as it is. Only the version uses
        // getNonEmptyString, where an empty value falls back to the default.
        title = IDataUtil.getString(c, KEY_TITLE);
        description = IDataUtil.getString(c, KEY_DESCRIPTION);
        String v = IDataUtil.getNonEmptyString(c, KEY_VERSION);
        version = v != null ? v : DEFAULT_VERSION;
        termsOfService = IDataUtil.getString(c, KEY_TERMS_OF_SERVICE);
        contactName = IDataUtil.getString(c, KEY_CONTACT_NAME);
        contactUrl = IDataUtil.getString(c, KEY_CONTACT_URL);
        contactEmail = IDataUtil.getString(c, KEY_CONTACT_EMAIL);
        licenseName = IDataUtil.getString(c, KEY_LICENSE_NAME);
        licenseUrl = IDataUtil.getString(c, KEY_LICENSE_URL);
        c.destroy();
    }

    /** The settings as IData; unset values are left out. */
    public IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        put(c, KEY_TITLE, title);
        put(c, KEY_DESCRIPTION, description);
        // The version is never null in the shown code, since both constructors leave it set, so
        // this key is always written.
        put(c, KEY_VERSION, version);
        put(c, KEY_TERMS_OF_SERVICE, termsOfService);
        put(c, KEY_CONTACT_NAME, contactName);
        put(c, KEY_CONTACT_URL, contactUrl);
        put(c, KEY_CONTACT_EMAIL, contactEmail);
        put(c, KEY_LICENSE_NAME, licenseName);
        put(c, KEY_LICENSE_URL, licenseUrl);
        c.destroy();
        return d;
    }

    /**
     * Skipping nulls means an unset value gives no key at all, rather than a key holding null.
     */
    private static void put(IDataCursor c, String key, String value) {
        if (value != null) {
            c.insertAfter(key, value);
        }
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is enough because every field is an immutable String.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            return null;
        }
    }
}
