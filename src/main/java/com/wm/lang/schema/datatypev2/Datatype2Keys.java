/*
 * Shared integer codes and key strings for this package's datatype classes: facet codes, primitive
 * type codes, whitespace and explicit-timezone modes, data key names and regex dialect flags.
 * Classes pick them up by implementing the interface, as Constraint does.
 */
package com.wm.lang.schema.datatypev2;

public interface Datatype2Keys {

    /**
     * Facet codes run from 0 to 13. Constraint maps names to them through its two parallel tables,
     * so a new facet code also needs an entry in both of those tables.
     */
    static final public int FACET_LENGTH = 0;
    static final public int FACET_MIN_LENGTH = 1;
    static final public int FACET_MAX_LENGTH = 2;
    static final public int FACET_PATTERN = 3;
    static final public int FACET_ENUMERATION = 4;
    static final public int FACET_MIN_INCLUSIVE = 5;
    static final public int FACET_MIN_EXCLUSIVE = 6;
    static final public int FACET_MAX_INCLUSIVE = 7;
    static final public int FACET_MAX_EXCLUSIVE = 8;
    static final public int FACET_TOTAL_DIGITS = 9;
    static final public int FACET_FRACTION_DIGITS = 10;
    static final public int FACET_WHITE_SPACE = 11;
    static final public int FACET_ASSERTION  = 12;
    static final public int FACET_EXPLICIT_TIMEZONE = 13;


    /**
     * Codes 0 to 18 cover the nineteen XML Schema primitive types, 19 marks list types, and 20 to
     * 35 are the EDM-prefixed codes.
     */
    static final public int TYPE_STRING = 0;
    static final public int TYPE_BOOLEAN = 1;
    static final public int TYPE_FLOAT = 2;
    static final public int TYPE_DOUBLE = 3;
    static final public int TYPE_DECIMAL = 4;
    static final public int TYPE_DURATION = 5;
    static final public int TYPE_DATETIME = 6;
    static final public int TYPE_TIME = 7;
    static final public int TYPE_DATE = 8;
    static final public int TYPE_GYEARMONTH = 9;
    static final public int TYPE_GYEAR = 10;
    static final public int TYPE_GMONTHDAY = 11;
    static final public int TYPE_GDAY = 12;
    static final public int TYPE_GMONTH = 13;
    static final public int TYPE_HEXBINARY = 14;
    static final public int TYPE_BASE64BINARY = 15;
    static final public int TYPE_ANYURI = 16;
    static final public int TYPE_QNAME = 17;
    static final public int TYPE_NOTATION = 18;
    static final public int TYPE_LIST = 19;
    static final public int TYPE_EDMNULL = 20;
    static final public int TYPE_EDMBINARY = 21;
    static final public int TYPE_EDMBOOLEAN = 22;
    static final public int TYPE_EDMBYTE = 23;
    static final public int TYPE_EDMDATETIME = 24;
    static final public int TYPE_EDMDECIMAL = 25;
    static final public int TYPE_EDMDOUBLE = 26;
    static final public int TYPE_EDMSINGLE = 27;
    static final public int TYPE_EDMGUID = 28;
    static final public int TYPE_EDMINT16 = 29;
    static final public int TYPE_EDMINT32 = 30;
    static final public int TYPE_EDMINT64 = 31;
    static final public int TYPE_EDMSBYTE = 32;
    static final public int TYPE_EDMSTRING = 33;
    static final public int TYPE_EDMTIME = 34;
    static final public int TYPE_EDMDATETIMEOFFSET = 35;
    /**
     * Codes 36, 37 and 39 are the duration subtypes and dateTimeStamp, which XML Schema 1.1 adds;
     * 38 is taken by TYPE_ANY_ATOMIC_TYPE, declared below.
     */
    static final public int TYPE_DURATION_YEARMONTH = 36;
    static final public int TYPE_DURATION_DAYTIME = 37;
    static final public int TYPE_DATETIMESTAMP = 39;

    // Atomic types which can have any atomic value including
    // all atomic types plus anyatomictype.
    static final public int TYPE_ANY_ATOMIC_TYPE = 38;

    /**
     * Same numbering as DTUtil's WHITE_SPACE_* constants, so either set can be passed to
     * DTUtil.handleWhiteSpace, where preserve leaves text untouched.
     */
    static final public int WS_PRESERVE = 3;
    static final public int WS_REPLACE = 2;
    static final public int WS_COLLAPSE = 1;

    // explicit timezone types
    static final public int ET_REQUIRED = 1;
    /**
     * The values do not follow declaration order: required is 1, prohibited 2 and optional 3.
     */
    static final public int ET_OPTIONAL = 3;
    static final public int ET_PROHIBITED = 2;

    static final public String FACET_FIXED = "facetFixed";
    static final public String PRIMITIVE_TYPE = "primitiveType";
    static final public String LEXICAL_REP = "lexRep";
    static final public String ENUM_QNAME = "enumQName";
    static final public String LIST_ITEM_TYPE = "lItemType";

    static final public String KEY_DT_BASE = "baseType";
    static final public String DATE_YEAR = "dateyear";
    static final public String DATE_MONTH = "dateMonth";
    static final public String DATE_DAY = "dateDay";
    static final public String DATE_HOUR = "dateHour";
    static final public String DATE_MINUTE = "dateMinute";
    static final public String DATE_SECOND = "dateSecond";
    static final public String DATE_TIME_ZONE = "dateTimeZone";
    static final public String DATE_IS_UTC = "dateIsUTC";

    /**
     * ASSERTION_TEST matches Constraint's "test" slot key, but ASSERTION_XPATHDEFAULTNS spells
     * "xpathDefaultNS" while Constraint's slot is "defaultXPathNS", so the two are not
     * interchangeable.
     */
    static final public String ASSERTION_TEST = "test";
    static final public String ASSERTION_XPATHDEFAULTNS = "xpathDefaultNS";


    /**
     * Flags for which regular expression dialect a pattern is written in.
     */
    public static final int XML_REGEX = 1;
    public static final int JAVA_REGEX = 2;

}
