package com.wm.lang.ns.search;

import com.wm.lang.ns.WmPathItem;

/**
 * Node class of a path item for NS search.
 *
 */
class E {

    protected String name;          // Document variable or field name.
    protected Integer type;         // Type of this item, defined in WmPathItem.
    protected Integer dimension;    // Applicable for arrays. It represents the dimension where this item is located in the path .
    protected WmPathItem pathItem;  // Object representing this node.
    protected E next;               // Next node in the path.
    protected E previous;           // Previous node in the path.

    // The first node found to match while comparing paths; it is only set once per comparison.
    private E firstMatchedNode = null;
    
    /**
     * Set as a side effect of getPathFromRoot to the first node of the path that was walked.
     */
    private E rootNode = null;

    /**
     * Sets firstMatchedNode if not already set
     * @param firstMatchedNode
     */
    public void setFirstMatchedNode(E firstMatchedNode) {
        if (this.firstMatchedNode == null) {
            this.firstMatchedNode = firstMatchedNode;
        }
    }
    /**
     * Constructor
     *
     * @param name Document variable or field name.
     * @param type Type of the document variable or field.
     * @param dimension Dimension of the node within the array.
     */
    E (String name, Integer type, Integer dimension, WmPathItem pathItem) {
        this.name = name;
        this.type = type;
        this.dimension = dimension;
        this.pathItem = pathItem;
    }
    
    

    /**
     * Sets the next node in the path.
     *
     * @param next
     */
    protected void setNext (E next) {
        // The two setters call each other until both links agree, so setting one side is enough. A
        // null argument throws.
        this.next = next;

        if (next.previous() != this) {
            next.setPrevious(this);
        }
    }

    /**
     * Sets the previous node in the path.
     *
     * @param previous
     */
    protected void setPrevious (E previous) {
        this.previous = previous;

        if (previous.next() != this) {
            previous.setNext(this);
        }
    }
    
    public void setRootNode(E rn) {
    	if (rn != null) {
    		this.rootNode = rn;
    	}
    }

    /**
     * Returns the next node in the path.
     */
    protected E next () {
        return next;
    }

    /**
     * Returns the previous node in the path.
     */
    protected E previous () {
        return previous;
    }

    /**
     * Returns true if the supplied node has the same path as that which is represented by 'this'.  The two
     * paths need not necessarily match to the end. Partial matching of paths is what a 'where-used' search
     * is based on (and which we use here).
     */
    boolean has (E otherNode) {
    	return findLastMatchedNode(otherNode) != null;
    }

    /**
     * Walks this chain forward until a node equals the head of the given chain with matching
     * predecessors, then advances both chains together. It returns the last node of this chain
     * that matched. Null means the given chain runs past the end of this one, or no start point
     * was found.
     */
    protected E findLastMatchedNode(E planet) {

        E lastMatchedNode = null;
        E thisUniverse = this;
        firstMatchedNode = null;
        E currentPlanet = planet;

        while (true) {
            if (currentPlanet == null || thisUniverse == null) {
                break;

            } else if (thisUniverse.equals(currentPlanet) &&
                    (
                            (currentPlanet.previous() == null || thisUniverse.previous() == null) ||
                            (thisUniverse.previous().equals(currentPlanet.previous()))
                    )
            ) {
                lastMatchedNode = thisUniverse;
                setFirstMatchedNode(thisUniverse);
                thisUniverse = thisUniverse.next();
                currentPlanet = currentPlanet.next();
                // A match requires the given chain to end no later than this one.
                if (currentPlanet != null && thisUniverse == null) {
                    // The path being compared to this node is longer, so there is no possibility of a match.
                    return null;
                }
            } else {
                if (thisUniverse.next() != null) {
                    thisUniverse = thisUniverse.next();
                } else {
                    // No match found on the path
                    return null;
                }
            }
        }

        return lastMatchedNode;
    }

    /**
     * Unless the first matched node is of type 4, the match counts only when the walk back from
     * the last match reaches that first node. This keeps matches anchored at the root. It returns
     * "" when nothing matched.
     */
    String getMatchedPath(E node) {
    	E lastMatchedNode = findLastMatchedNode(node);
    	if (lastMatchedNode != null) {
    		if (firstMatchedNode.type.intValue() != 4) {
    			lastMatchedNode.getPathFromRoot();
    			if (!firstMatchedNode.equals(lastMatchedNode.rootNode)) {
    				lastMatchedNode = null;
    			}
    		}
    	}
    	return (lastMatchedNode != null) ? lastMatchedNode.getPathFromRoot() : ""; 
    }

    /**
     * Determines if a given node is the same as this one.
     *
     * @param o The paths are considered similar if the name, type, and dimension match. For items of
     * type 4 the dimension is not compared.
     *
     * @return
     */
    @Override
    public boolean equals (Object o) {
        if (this == o) {
			return true;
		}
        if (o == null) {
			return false;
		}

        E other = (E)o;
        
        // Name and type must be non-null here; a null name or type throws.
        if (!name.equals(other.name)) {
			return false;
		}
        if (!type.equals(other.type)) {
			return false;
		} else if (type.intValue() == 4) { // Dimension is not compared for this type.
            return true;
        } else {
            return dimension.equals(other.dimension);
        }
    }

    /**
     * Calculate hash code using the name, type and dimension.
     */
    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + type.hashCode();
        // Dimension is included in the hash even though type-4 nodes ignore it in equals. Equal
        // type-4 nodes with different dimensions can therefore hash differently.
        result = 31 * result + dimension.hashCode();
        return result;
    }

    /**
     * Returns the absolute path representing this node.
     */
    String getPathFromRoot () {
        StringBuilder sb = new StringBuilder();
        E current = this;

        while (current != null) {
            // Prepending while walking back builds the path from the root, e.g. nodes a, b, c give
            // "abc" from each node's own path text.
            sb.insert(0, current);
            setRootNode(current);
            current = current.previous();
        }
        return sb.toString();
    }

    /**
     * Returns the string representation of this node.
     */
    @Override
    public String toString () {
        return getPathValue();
    }

    /**
     * Returns the string representation of this node.
     */
    protected String getPathValue () {
        return pathItem.toString();
    }
}
