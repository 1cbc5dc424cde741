/*
 * Holds English texts for name-validation errors, keyed "1" through "11", which ListResourceBundle
 * reads through getContents when it builds its lookup table.
 */
package com.wm.lang.ns.resources;

import java.util.ListResourceBundle;

public class ValidationBundle extends ListResourceBundle {

    public static final String EMPTY_WORD_MSG = String.valueOf(1);
    public static final String EXTRA_WORDS_MSG = String.valueOf(2);
    public static final String NO_INTERFACE_MSG = String.valueOf(3);
    public static final String LEADING_DIGIT_MSG = String.valueOf(4);
    public static final String ILLEGAL_CHAR_MSG = String.valueOf(5);
    public static final String RESERVED_WORD_MSG = String.valueOf(6);
    public static final String UNEXPECTED_TOKEN_MSG = String.valueOf(7);
    public static final String AT_INDEX_MSG = String.valueOf(8);
    public static final String EMPTY_WORD_INTERFACE_MSG = String.valueOf(9);
    public static final String EMPTY_WORD_NODE_MSG = String.valueOf(10);
    /**
     * The two placeholders take the offending character and its index, e.g. {0} = '#' and {1} = 3.
     */
    public static final String ILLEGAL_CHAR_MSG_NDX = String.valueOf(11);

    /**
     * Widens the protected ListResourceBundle method to public, returning the shared array itself,
     * not a copy.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Unlike the rest, AT_INDEX_MSG has no placeholder; its text starts with a space and ends in
     * ": ", so any index must be joined on by the caller.
     */
    static final Object[][] contents = {

            {
        EMPTY_WORD_MSG, "Empty word"},

            {
            EXTRA_WORDS_MSG, "Extra words after {0} or use of illegal character {1} "},

            {
            NO_INTERFACE_MSG, "No interface"},

            {
            LEADING_DIGIT_MSG, "Leading digit {0}"},

            {
            ILLEGAL_CHAR_MSG, "Illegal character {0}"},

            {
            RESERVED_WORD_MSG, "Reserved word `{0}`"},

            {
            UNEXPECTED_TOKEN_MSG, "Unexpected token `{0}`"},

            {
            AT_INDEX_MSG, " at index: "},

            {
            EMPTY_WORD_INTERFACE_MSG, "Empty word in interface"},

            {
            EMPTY_WORD_NODE_MSG, "Empty word in node"},

            {
        ILLEGAL_CHAR_MSG_NDX, "Illegal character {0} at index {1}"}

    };

}
