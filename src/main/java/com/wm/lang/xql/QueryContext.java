package com.wm.lang.xql;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The state of one evaluation of a parsed query: the tree and its object model, the relations
 * of the query's comparisons and a pool of result sets. A parsed query is shared; a context is
 * used by one thread at a time.
 */
class QueryContext
{
    private final ParsedQuery query;
    private final ObjectModel model;
    private final Object tree;
    private final Relation[] relations;
    private final ArrayList<ResultSet> pool = new ArrayList<ResultSet>();
    private int sequence;
    private HashMap<Object, Integer> positionMap;

    QueryContext(ParsedQuery query, ObjectModel model, Object tree)
    {
        this.query = query;
        this.model = model;
        this.tree = tree;
        // One slot per spec, filled on first use; the length is fixed here, so specs added after
        // this context exist have no slot.
        this.relations = new Relation[query.getRelationSpecs().length];
    }

    ObjectModel getModel()
    {
        return model;
    }

    Object getTree()
    {
        return tree;
    }

    /**
     * Returns this context's relation for the relation spec at the index of the query.
     */
    Relation getRelation(int index)
    {
        // Each context copies the shared spec's relation, because a Relation holds its lvalue and
        // rvalue between calls.
        if (relations[index] == null)
            relations[index] = query.getRelationSpecs()[index].sourceRelation.copy(model);
        return relations[index];
    }

    ResultSet getResultSet()
    {
        int n = pool.size();
        ResultSet rs = n == 0 ? new ResultSet() : pool.remove(n - 1);
        // Cleared so putResultSet accepts this set again.
        rs.pooled = false;
        return rs;
    }

    void putResultSet(ResultSet rs)
    {
        // A second put of the same set is a no-op, so a set is never in the pool twice or handed
        // to two users.
        if (rs.pooled) return;
        rs.pooled = true;
        // Cleared on return, so getResultSet always hands out an empty set.
        rs.clear();
        pool.add(rs);
    }

    /**
     * Returns the map in which models that count node positions keep them for this evaluation.
     */
    HashMap<Object, Integer> getPositionMap()
    {
        if (positionMap == null) positionMap = new HashMap<Object, Integer>();
        return positionMap;
    }

    /**
     * Returns the next number of a sequence, used by models that number nodes as they meet them.
     */
    int nextSequence()
    {
        // The first call returns 1.
        return ++sequence;
    }
}
