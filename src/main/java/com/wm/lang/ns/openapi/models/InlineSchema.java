package com.wm.lang.ns.openapi.models;

/**
 * A local or inline <code>Schema</code>.
 */

public class InlineSchema extends Schema {
 

}
