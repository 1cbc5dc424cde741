/*
 * Describes which nodes a search covers: package and node name patterns, whether system packages
 * are included, exact and case-insensitive matching flags, and a list of node types. A fresh scope
 * matches everything: both patterns are ".", system packages are included, and with no type set
 * getNodeTypes reports ALL. Setters turn empty patterns back into "." and ignore null node types.
 */
package com.wm.lang.ns.search;

import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SearchScope {

    /**
     * Used whenever a pattern is unset or set to an empty string.
     */
    public static final String DEFAULT_MATCH_ALL_PATTERN = ".";

    private String packageNamePattern;
    private boolean includeSystemPkg;
    private boolean isExactMatch;
    private String nodeNamePattern;
    private List<NodeType> nodeTypes;

    private boolean caseInsensitive;

    public SearchScope() {
        this.packageNamePattern = DEFAULT_MATCH_ALL_PATTERN;
        this.includeSystemPkg = true;
        this.isExactMatch = false;
        this.nodeNamePattern = DEFAULT_MATCH_ALL_PATTERN;
        this.nodeTypes = new ArrayList<NodeType>();
        this.caseInsensitive = false;
    }

    public enum NodeType {

        SERVICE("Service"),

        FLOW_SERVICE("Flow Service"), JAVA_SERVICE("Java Service"), SPECIFICATION("Specification"), DOCUMENT(
            "Document Type"), TRIGGER("webMethods Messaging Trigger"), ALL("All");

        private String displayValue;
        /**
         * Built once when the enum loads; getAllTypes hands out this same LinkedList, so a change
         * made by one caller is seen by every later call.
         */
        private static Collection<NodeType> allNodeTypes;

        // SERVICE and ALL are not part of the full type list
        static
        {
            allNodeTypes = new LinkedList<NodeType>();
            allNodeTypes.add(FLOW_SERVICE);
            allNodeTypes.add(JAVA_SERVICE);
            allNodeTypes.add(SPECIFICATION);
            allNodeTypes.add(DOCUMENT);
            allNodeTypes.add(TRIGGER);

        }

        private NodeType(String value)
        {
            this.displayValue = value;
        }

        /**
         * Compares against the constant name, not the display string, ignoring case:
         * "java_service" gives JAVA_SERVICE while "Java Service" gives null, as does a null name.
         */
        public static NodeType getType(String typeName)
        {
            NodeType type = null;
            if(typeName == null)
            {
                return null;
            }

            for(NodeType thisType : NodeType.values())
            {
                if(thisType.toString().equalsIgnoreCase(typeName))
                {
                    type = thisType;
                    break;
                }
            }
            return type;
        }

        public String getDisplayString()
        {
            return this.displayValue;
        }

        public static Collection<NodeType> getAllTypes()
        {
            return allNodeTypes;
        }

    }

    public String getPackageNamePattern() {
        return this.packageNamePattern;
    }

    public void setPackageNamePattern(String packageNamePattern) {
        this.packageNamePattern = Strings.isEmpty(packageNamePattern) ? DEFAULT_MATCH_ALL_PATTERN : packageNamePattern;
    }

    public String getNodeNamePattern() {
        return this.nodeNamePattern;
    }

    public void setNodeNamePattern(String nodeNamePattern) {
        this.nodeNamePattern = Strings.isEmpty(nodeNamePattern) ? DEFAULT_MATCH_ALL_PATTERN : nodeNamePattern;
    }

    public List<NodeType> getNodeTypes()
    {
        // ALL is stored into the list itself on the first read of an empty list, so a later
        // setNodeType call appends after ALL rather than replacing it.
        if(nodeTypes.size() == 0)
        {
            nodeTypes.add(NodeType.ALL);
        }
        return nodeTypes;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate types, duplicates included.
     */
    public void setNodeType(NodeType nodeType)
    {
        if(nodeType!=null)
            nodeTypes.add(nodeType);
    }

    public boolean isIncludeSystemPkg() {
        return this.includeSystemPkg;
    }

    public void setIncludeSystemPkg(boolean includeSystemPkg) {
        this.includeSystemPkg = includeSystemPkg;
    }

    public boolean isExactMatch()
    {
        return this.isExactMatch;
    }

    public void setExactMatch(boolean exactMatch)
    {
        this.isExactMatch = exactMatch;
    }

    public void setCaseInsensitive(boolean caseInsensitive)
    {
        this.caseInsensitive = caseInsensitive;
    }

    public boolean isCaseInsensitive()
    {
        return this.caseInsensitive;
    }

}
