package com.wm.lang.schema.xsd.lc;

/**
 * A reference to a model group (group ref) of the drafts: handled as in the Recommendation.
 */
public class ModelGroupRefExp extends com.wm.lang.schema.xsd.rec.ModelGroupRefExp
{
    /**
     * Adds nothing. All behavior comes from the Recommendation's ModelGroupRefExp.
     */
    public ModelGroupRefExp()
    {
        super();
    }
}
