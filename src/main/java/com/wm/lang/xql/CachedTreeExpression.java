package com.wm.lang.xql;

/**
 * A query over the nodes of the cached DOM (or any other DOM tree).
 */
public abstract class CachedTreeExpression extends TreeExpression
{
}
