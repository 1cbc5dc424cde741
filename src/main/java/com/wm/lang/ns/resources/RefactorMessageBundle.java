package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message bundle for refactoring. Each int constant N maps to the key "160.N" in contents.
 */
public class RefactorMessageBundle extends B2BListResourceBundle {

    // Facility prefix for this bundle.
    private static final int FAC = 160;

    /**
     * INVALID_REGEX_EXCEPTION Invalid regex expression {0}
     */
    public static final int INVALID_REGEX_EXCEPTION = 0;

    /**
     * INVALID_EXPRESSION_PARSING Invalid expression {0}
     */
    public static final int INVALID_EXPRESSION_PARSING = 1;

    /**
     * REFACTOR_NODE_DOES_NOT_EXIST Node not found in namespace
     */
    public static final int REFACTOR_NODE_DOES_NOT_EXIST = 2;

    /**
     * FLOW_ELEMENT_NOT_FOUND Could not find the Flow Element
     */
    public static final int FLOW_ELEMENT_NOT_FOUND = 3;

    /**
     * FLOW_STEP_NOT_FOUND Flow step could not be found
     */
    public static final int FLOW_STEP_NOT_FOUND = 4;

    /**
     * FLOW_PATH_PARSE_ERROR Flow Path could not be parsed
     */
    public static final int FLOW_PATH_PARSE_ERROR = 5;

    /**
     * SOURCE_NODE_MISSING Source Node {0} not sent for refactor.
     */
    public static final int SOURCE_NODE_MISSING = 6;

    /**
     * NODE_IN_SEARCH Node {0} is being searched
     */
    public static final int NODE_IN_SEARCH = 7;

    /**
     * REFACTOR_FAILED Refactor failed for node {0} in path {1}.
     */
    public static final int REFACTOR_FAILED = 8;

    /**
     * RECORD_VAR_NOT_FOUND Could not find the variable.
     */
    public static final int RECORD_VAR_NOT_FOUND = 9;

    /**
     * FLOW_NOT_SEARCHED Failed to search the flow service {0} due to the exception {1}.
     */
    public static final int FLOW_NOT_SEARCHED = 10;

    /**
     * Keys are built as FAC + ".N", for example 160 + ".8" gives "160.8". A new int constant needs
     * a matching row here with the same N.
     */
    private static final Object[][] contents = {

                                                {
        FAC + ".0", "Invalid regex expression {0}"}, {
        FAC + ".1", "Invalid expression {0}"}, {
        FAC + ".2", "Node not found in namespace"}, {
        FAC + ".3", "Could not find the Flow Element"}, {
        FAC + ".4", "Flow step could not be found"}, {
        FAC + ".5", "Flow Path could not be parsed"}, {
        FAC + ".6", "Source Node {0} not sent for refactor"}, {
        FAC + ".7", "Node {0} is being searched"}, {
        FAC + ".8", "Refactor failed for node {0} in path {1}"}, {
        FAC + ".9", "Could not find the variable"}, {
        FAC + ".10", "Failed to search the flow service {0} due to the exception {1}."},};


    @Override
    protected Object[][] getContents() {
        return contents;
    }

    @Override
    public int getFacility() {
        return FAC;
    }

    @Override
    public String getProdComponent() {
        // Product component code reported with messages from this bundle.
        return "S";
    }
}
