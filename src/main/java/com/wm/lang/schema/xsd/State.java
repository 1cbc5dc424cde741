package com.wm.lang.schema.xsd;

/**
 * What the XSD compiler is building while it walks a schema document; the workspace keeps a
 * stack of these. The constants are compared by identity.
 */
public final class State
{
    /**
     * The values differ, so equals gives the same answer as the identity compare.
     */
    public static final Integer UNKNOWN                 = Integer.valueOf(0);
    public static final Integer CREATING_ATTRIBUTEGROUP = Integer.valueOf(1);
    public static final Integer CREATING_MODELGROUP     = Integer.valueOf(2);
    public static final Integer CREATING_COMPLEXTYPE    = Integer.valueOf(3);
    public static final Integer CREATING_SIMPLETYPE     = Integer.valueOf(4);

    private State()
    {
    }
}
