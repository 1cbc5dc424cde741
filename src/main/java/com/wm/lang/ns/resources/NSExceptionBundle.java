/*
 * Supplies English message patterns for namespace errors, keyed by the decimal strings "9001"
 * through "9025". Each public constant holds one key, and the contents table pairs that same key
 * with its text, so a caller looks a message up by constant and fills its numbered placeholders.
 * getContents hands back the shared static table, and getFacility reports 0x51 (81 decimal) to the
 * B2BListResourceBundle base.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

public class NSExceptionBundle extends B2BListResourceBundle {

    /**
     * String.valueOf turns the number into its decimal text, so this key is "9001"; lookups must
     * use that string, not the int.
     */
    public static final String ILLEGAL_ARGUMENT_PATH = String.valueOf(9001);

    public static final String VERSION_TAG_MISMATCH = String.valueOf(9002);
    public static final String NOT_A_SIGNATURE = String.valueOf(9003);

    public static final String UID_ALREADY_REGISTERED = String.valueOf(9004);
    public static final String UNKNOWN_CONTENT_TYPE = String.valueOf(9005);
    public static final String UNKNOWN_CONTENT_CLASS = String.valueOf(9006);
    public static final String NODE_EXISTS = String.valueOf(9007);
    public static final String NODE_DOES_NOT_EXIST = String.valueOf(9008);
    public static final String NO_PCKG_SPECIFIED = String.valueOf(9009);
    public static final String NOT_PERM_NODE = String.valueOf(9010);
    /**
     * Keys run one apart from 9001 upward; a new message needs an unused number here and a
     * matching row in contents, or the new constant has no text to resolve to.
     */
    public static final String INT_NOT_DEFINED = String.valueOf(9011);

    public static final String INT_NOT_EMPTY = String.valueOf(9012);
    public static final String UNKNOWN_FIELD_TYPE = String.valueOf(9013);
    public static final String NOT_SUPPORTED_YET = String.valueOf(9014);
    public static final String UNKNOWN_SIGNATURE = String.valueOf(9015);
    public static final String NOT_WELL_FORMED = String.valueOf(9016);
    public static final String MSG_NAME_COLLISION = String.valueOf(9017);

    public static final String ILLEGAL_PATH_NULL = String.valueOf(9018);

    /*
     * Annotation Exceptions
     */
    public static final String ANNOTATION_NSR_NOT_SPECIFIED = String.valueOf(9019);
    /**
     * The annotation entries take two arguments, filling {0} and {1} in the "{0} - {1}" prefix of
     * their patterns.
     */
    public static final String ANNOTATION_NSR_NOT_PUBLISHABLE = String.valueOf(9020);
    public static final String ANNOTATION_FIELD_NOT_FOUND = String.valueOf(9021);
    public static final String ANNOTATION_FIELD_NOT_VALID = String.valueOf(9022);
    public static final String ANNOTATION_FIELD_ENV = String.valueOf(9023);
    public static final String ANNOTATION_FIELD_INVALID_NAME = String.valueOf(9024);
    public static final String ANNOTATION_FIELD_DUPLICATE_NAME = String.valueOf(9025);


    @Override
    public int getFacility() {
        return 0x51;
    }

    @Override
    public Object[][] getContents() {
        // Returns the array itself rather than a copy, so a caller that changed a row would change
        // it for every user of the class.
        return contents;
    }

    /**
     * Each row is a key and its pattern; a placeholder like {0} is filled from the caller's
     * arguments, and under MessageFormat rules the doubled quotes in ''{0}'' write one literal
     * quote, so {0} = x gives "Node 'x' does not exist".
     */
    static final Object[][] contents = {

            {
        ILLEGAL_ARGUMENT_PATH, "Illegal argument: path={0}"}, {
        VERSION_TAG_MISMATCH, "Version tag or number mismatch"}, {
        NOT_A_SIGNATURE, "Illegal argument: not a signature"}, {
        UID_ALREADY_REGISTERED, "universalName {0} is already registered"}, {
        UNKNOWN_CONTENT_TYPE, "Unknown content type: {0}"}, {
        UNKNOWN_CONTENT_CLASS, "Unknown content type class: {0}"}, {
        NODE_EXISTS, "Node exists"}, {
        NODE_DOES_NOT_EXIST, "Node ''{0}'' does not exist"}, {
        NO_PCKG_SPECIFIED, "No package specified."}, {
        NOT_PERM_NODE, "Must be permanent for interface node."}, {
        INT_NOT_DEFINED, "Folder not defined in package."}, {
        INT_NOT_EMPTY, "Folder is not empty in package."}, {
        UNKNOWN_FIELD_TYPE, "Unrecognized field type: "}, {
        NOT_SUPPORTED_YET, "Not supported yet."}, {
        UNKNOWN_SIGNATURE, "Unrecognized signature Document Type"}, {
            NOT_WELL_FORMED,
            "Search expression {0} is not well-formed.  Enter a valid regular expression or element name."},
            {
            MSG_NAME_COLLISION, "Name collision (s) at {0}"}, {
            ILLEGAL_PATH_NULL, "Illegal argument: path=null"}, {
            ANNOTATION_NSR_NOT_SPECIFIED, "Document type not specified"}, {
            ANNOTATION_NSR_NOT_PUBLISHABLE, "Document type is not publishable"}, {
            ANNOTATION_FIELD_NOT_FOUND, "{0} - {1} field not found in document type"}, {
            ANNOTATION_FIELD_NOT_VALID, "{0} - {1} field is invalid type"}, {
            ANNOTATION_FIELD_ENV, "{0} - {1} envelope field is not allowed as an annotation field"}, {
            ANNOTATION_FIELD_INVALID_NAME, "{0} - {1} is not a valid Digital Event Services field name"}, {
        ANNOTATION_FIELD_DUPLICATE_NAME, "{0} - {1} appears more than once in the document type"}};
}
