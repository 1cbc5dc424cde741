package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * A relation between an lvalue and an rvalue, e.g. "less than" compared as integers. Relation
 * types 0..11 are eq, ieq, ne, ine, lt, ilt, le, ile, gt, igt, ge, ige; the i-relations compare
 * strings without regard to case. A value that cannot be converted to the compared type never
 * satisfies a relation.
 */
class Relation
{
    private final int relationType;
    private final int comparedType;
    /**
     * Model, lvalue and rvalue change per evaluation, which is why each context works on its own
     * copy.
     */
    private ObjectModel model;
    private Object rvalue;
    private Object lvalue;

    Relation(int relationType, int comparedType)
    {
        this.relationType = relationType;
        this.comparedType = comparedType;
    }

    /**
     * Returns a relation of the same kind that reads node values through the model.
     */
    Relation copy(ObjectModel objectModel)
    {
        Relation r = new Relation(relationType, comparedType);
        // Only copies carry a model; the relation and compared types stay those of the spec.
        r.model = objectModel;
        return r;
    }

    static String getTypeString(int relationType)
    {
        return relationType >= 0 && relationType < XqlTokenBuffer.RELATION_NAMES.length
               ? XqlTokenBuffer.RELATION_NAMES[relationType] : "unknown";
    }

    int getRelationType()
    {
        return relationType;
    }

    int getComparedType()
    {
        return comparedType;
    }

    /**
     * Takes the single value of the result set as the rvalue.
     */
    void setRValue(ResultSet rs) throws WMDocumentException
    {
        // Only the first value is used; an empty set leaves rvalue null, so holds is false.
        rvalue = rs.getSize() == 0 ? null : TypedValue.convert(rs.getValue(0), comparedType, model);
    }

    void setLValue(Object value) throws WMDocumentException
    {
        lvalue = TypedValue.convert(value, comparedType, model);
    }

    boolean holds() throws WattEvaluationException
    {
        // A missing or unconvertible side satisfies no relation, ne included.
        if (lvalue == null || rvalue == null) return false;
        // Odd types are the case-insensitive ones: 1 ieq, 3 ine, and so on.
        boolean ignoreCase = (relationType & 1) != 0;
        int c;
        if (lvalue instanceof String)
            c = ignoreCase ? ((String)lvalue).compareToIgnoreCase((String)rvalue) : ((String)lvalue).compareTo((String)rvalue);
        else if (lvalue instanceof Boolean)
            c = Boolean.compare(((Boolean)lvalue).booleanValue(), ((Boolean)rvalue).booleanValue());
        else if (lvalue instanceof Long && rvalue instanceof Long)
            c = Long.compare(((Long)lvalue).longValue(), ((Long)rvalue).longValue());
        else
            c = Double.compare(((Number)lvalue).doubleValue(), ((Number)rvalue).doubleValue());
        // The pair index: types 4 lt and 5 ilt both reach case 2.
        switch (relationType >> 1) {
        case 0: return c == 0;
        case 1: return c != 0;
        case 2: return c < 0;
        case 3: return c <= 0;
        case 4: return c > 0;
        default: return c >= 0;
        }
    }
}
