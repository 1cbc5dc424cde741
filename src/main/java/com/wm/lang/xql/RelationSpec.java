package com.wm.lang.xql;

/**
 * The relation of a comparison as parsed: the relation type and the type its operands are
 * compared in, held by a prototype relation each query context copies.
 */
class RelationSpec
{
    final Relation sourceRelation;

    RelationSpec(int leftType, int relationType, int rightType)
    {
        // The compared type is fixed once, from the two operand types, when the query is parsed.
        sourceRelation = new Relation(relationType, TypedValue.comparedType(leftType, rightType));
    }
}
