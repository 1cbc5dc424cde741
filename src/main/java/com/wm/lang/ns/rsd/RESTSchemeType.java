package com.wm.lang.ns.rsd;

/**
 * RESTSchemeType. Enum holds scheme details like HTTP, HTTPS
 */
public enum RESTSchemeType {
    /**
     * Only these two schemes exist; adding one changes what every switch or valueOf on this type
     * accepts.
     */
    HTTP,
    HTTPS
}
