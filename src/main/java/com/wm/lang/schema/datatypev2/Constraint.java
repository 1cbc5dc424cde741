/*
 * Holds one datatype facet as a fixed-key data record: the facet code, its string values, a fixed
 * flag, and an optional element node, QName array, assertion test and default XPath namespace. The
 * static create methods with arguments all go through one private constructor that writes every
 * slot. The no-argument create leaves the slots unset, so the getters fall back to TYPE_UNKNOWN
 * and false. Facet names and codes live in two parallel tables: create(String, ...) reads them
 * from name to code, and getName reads them from code to name. toFormattedString renders one
 * indented line per facet for listings.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.FixedData;
import com.wm.data.MBoolean;
import com.wm.data.MInteger;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.WmTag;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

import java.util.Arrays;

public class Constraint extends FixedData implements Datatype2Keys, W3CKeys, XSNode {
    /**
     * Slot IDs come from nextID in declaration order, and every getter and setter below reads or
     * writes through them.
     */
    private int VALUE = nextID();
    private int FIXED = nextID();
    private int FACET_TYPE = nextID();
    private int ELEMENT_NODE = nextID();
    private int QNAME_ARRAY = nextID();
    private int TEST = nextID();  // test xpath
    private int XPATH_DEFAULT_NS = nextID();  // xpathdefaultns attr

    /**
     * Parallel to _facetTypes: the name at index i belongs to the code at index i. Edit both
     * arrays together, or create(String, ...) and getName will pair a name with the wrong code.
     */
    static String[] _facetNames = new String[]{"length", "minLength", "maxLength",
                                                "pattern", "enumeration", "minInclusive", "minExclusive",
                                                "maxInclusive", "maxExclusive", "totalDigits", "fractionDigits",
                                                "whiteSpace", "assertion", "explicitTimezone"};

    /**
     * Codes are listed in Datatype2Keys order, so with the current constants _facetTypes[i] equals
     * i; for example, index 3 is "pattern" and FACET_PATTERN is 3.
     */
    static int[] _facetTypes = new int[] {FACET_LENGTH,
                                              FACET_MIN_LENGTH,
                                              FACET_MAX_LENGTH,
                                              FACET_PATTERN,
                                              FACET_ENUMERATION,
                                              FACET_MIN_INCLUSIVE,
                                              FACET_MIN_EXCLUSIVE,
                                              FACET_MAX_INCLUSIVE,
                                              FACET_MAX_EXCLUSIVE,
                                              FACET_TOTAL_DIGITS,
                                              FACET_FRACTION_DIGITS,
                                              FACET_WHITE_SPACE,
                                              FACET_ASSERTION,
                                              FACET_EXPLICIT_TIMEZONE };

    /**
     * Returned by getFacetType when no facet code was ever stored; it matches no entry in
     * _facetTypes, so getName then returns null.
     */
    static final int TYPE_UNKNOWN = -1;

    /**
     * Key table handed to FixedData; its rows follow the declaration order of the slot ID fields,
     * and each starts with a null value.
     */
    private static Object[][] s_constraint() {
        return new Object[][] {
                               {"value",null},
                               {"fixed",null},
                               {"facetType",null},
                               {"elementNode",null},
                               {"qNameArray", null},
                               {"test", null},
                               {"defaultXPathNS", null},
                              };
    }

    public static Constraint create() {
        return new Constraint();
    }

    public Constraint() {
        super(s_constraint());
    }

    /**
     * Writes all seven slots, storing nulls for the parts the calling factory does not supply.
     */
    private Constraint(int type, String[] value, boolean isFixed, ElementNode node,
                        QName[] qnArray, String test, String defaultNS) {
        this();
        setFacetType(type);
        setValue(value);
        setFixed(isFixed);
        setElementNode(node);
        setQNameArray(qnArray);
        setTest(test);  // test xpath
        setXPathDefaultNS(defaultNS);  // xpathdefaultns
    }

    /**
     * Maps a facet name to its code by exact, case-sensitive match; for example, "maxLength" gives
     * FACET_MAX_LENGTH (2). An unknown or null name yields null instead of a constraint, so
     * callers must check the result.
     */
    public static Constraint create(String stype, String[] value, boolean isFixed, String test, String xpathDefaultNS) {
        int index = -1;
        for (int i=0; i < _facetNames.length; i++) {
            if (_facetNames[i].equals(stype)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            int type = _facetTypes[index];
            return new Constraint(type, value, isFixed, null, null, test, xpathDefaultNS);
        } else  {
            return null;
        }
    }

    public static Constraint create(int type, String[] value, boolean isFixed) {
        return new Constraint(type, value, isFixed, null, null, null, null);
    }

    public static Constraint create(
        int type, String[] value, boolean isFixed, ElementNode enode)
    {
        return new Constraint(type, value, isFixed, enode, null, null, null);
    }

    public static Constraint create(
        int type, String[] value, boolean isFixed, QName[] qnameArray)
    {
        return new Constraint(type, value, isFixed, null, qnameArray, null, null);
    }

    /**
     * Unwraps the stored MInteger, or gives TYPE_UNKNOWN for an instance built by the no-argument
     * create.
     */
    public int getFacetType() {
        MInteger i = (MInteger)get(FACET_TYPE);
        if (i!= null) {
            return i.intValue();
        } else {
            return TYPE_UNKNOWN;
        }

    }

    public String[] getValue() {
        return (String[])get(VALUE);
    }

    public boolean getFixed() {
        MBoolean b = (MBoolean)get(FIXED);
        if (b!= null) {
            return b.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Looks the code up in the parallel tables in reverse; a code not in _facetTypes, such as
     * TYPE_UNKNOWN, gives null.
     */
    public String getName() {
        int ft = getFacetType();
        for (int i=0; i < _facetTypes.length; i++) {
            if (ft == _facetTypes[i]) {
                return _facetNames[i];
            }
        }
        return null;
    }

    public ElementNode getElementNode() {
        return (ElementNode)get(ELEMENT_NODE);
    }


    public QName[] getQNameArray() {
        return (QName[])get(QNAME_ARRAY);
    }

    public String getTest() {
        return (String)get(TEST);
    }


    public String getXPathDeafultNS() {
        return (String)get(XPATH_DEFAULT_NS);
    }

    void setFacetType(int type) {
        set(FACET_TYPE, new MInteger(type));
    }

    public void setValue(String[] value) {
        set(VALUE, value);
    }

    /**
     * Wraps a single value as a one-element array, so "5" is stored as {"5"}.
     */
    public void setValue(String s) {
        String[] sa = {s};
        setValue(sa);
    }

    public void setFixed(boolean isFixed) {
        set(FIXED, new MBoolean(isFixed));
    }

    public void setElementNode(ElementNode eNode) {
        set(ELEMENT_NODE, eNode);
    }

    public void setQNameArray(QName[] qnArray) {
        set(QNAME_ARRAY, qnArray);
    }

    public void setTest(String test) {
        set(TEST, test);
    }

    public void setXPathDefaultNS(String defaultNS) {
        set(XPATH_DEFAULT_NS, defaultNS);
    }

    public String toFormattedString() {
        return toFormattedString(0);
    }

    /**
     * Precondition: offset times WmTag.formatWidth must not exceed the length of the blank string.
     * For a length facet valued {"5"} at offset 0, the line reads "length 0 [5] fixed=false".
     */
    public String toFormattedString(int offset) {
        String blanks = "                                                                                      ";
        String pad = blanks.substring(0, offset * WmTag.formatWidth);
        StringBuilder sb = new StringBuilder();
        sb.append(pad).append(getName())
          .append(" ").append(getFacetType())
          .append(" ").append(Arrays.toString(getValue()))
          .append(" fixed=").append(getFixed())
          .append("\n");
        return sb.toString();
    }

    /**
     * Joins each constraint's line at offset 0; an empty array gives an empty string.
     */
    public static String toFormattedList(Constraint[] constraints) {
        String result = "";
        for (Constraint c: constraints) result += c.toFormattedString();
        return result;
    }
    /**
     * Gives only the class name; use toFormattedString to see the facet contents.
     */
    public String toString() {
        return this.getClass().getName();
    }

    /**
     * A facet is a leaf in the schema graph, unlike DatatypeRef, whose edges lead to its base
     * type.
     */
    public boolean isTerminal() {
        return true;
    }
}
