package com.wm.lang.xql;

/**
 * The state of one evaluation of a cached query over a DOM tree.
 */
class CachedQueryContext extends QueryContext
{
    CachedQueryContext(CachedParsedQuery query, Object tree)
    {
        // Every cached evaluation uses the one shared DOM model.
        super(query, CachedObjectModel.INSTANCE, tree);
    }
}
