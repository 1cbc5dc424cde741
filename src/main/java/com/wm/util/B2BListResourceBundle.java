package com.wm.util;

import java.util.ListResourceBundle;

/**
 * Base of the message bundles: a ListResourceBundle whose keys are the decimal text of a message
 * code, and which names the product group, component and facility its messages are reported
 * under. A message id reads "[" group component "." facility "." code "]", for example
 * "[B2BC.0076.9001]".
 */
public abstract class B2BListResourceBundle extends ListResourceBundle
{
    /** Product group of the core bundles. */
    public static final String DEFAULT_PROD_GROUP = "B2B";

    /** Component letter of the core bundles. */
    public static final String DEFAULT_PROD_COMPONENT = "C";

    /**
     * Returns the product group reported with this bundle's messages.
     */
    public String getProdGroup()
    {
        // With the default component "C", this gives the "B2BC" prefix of ids such as
        // "[B2BC.0076.9001]".
        return DEFAULT_PROD_GROUP;
    }

    /**
     * Returns the component reported with this bundle's messages; bundles of the server override
     * it with "S".
     */
    public String getProdComponent()
    {
        return DEFAULT_PROD_COMPONENT;
    }

    /**
     * Returns the facility number that scopes the message codes of this bundle. A bundle that
     * does not name one reports facility 0.
     */
    public int getFacility()
    {
        // The facility is what tells apart bundles whose codes overlap, so any bundle sharing
        // codes with another must override this.
        return 0;
    }
}
