package com.wm.lang.xql;

/**
 * The relation of a comparison of a cached query.
 */
class CachedRelationSpec extends RelationSpec
{
    CachedRelationSpec(int leftType, int relationType, int rightType)
    {
        // Takes the same operand and relation types as RelationSpec.
        super(leftType, relationType, rightType);
    }
}
