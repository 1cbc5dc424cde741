package com.wm.lang.schema.xsd.cr;

/**
 * A restriction of the 2000 drafts (2000/08, 2000/10): read as the Recommendation's
 * restriction, with facets as constraints on the datatypes.
 */
public class RestrictionExp extends com.wm.lang.schema.xsd.rec.RestrictionExp
{
    /**
     * Adds nothing; all behaviour comes from the Recommendation's restriction.
     */
    public RestrictionExp()
    {
        super();
    }
}
