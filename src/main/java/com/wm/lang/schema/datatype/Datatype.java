/*
 * Defines the shared base of simple schema datatypes: a type name, an optional base type,
 * regular-expression patterns, an ancestor set and flags, plus the means to build, copy and store
 * them. Instances come from the static create and createDatatype factories, which map type names
 * or class names through parallel tables, create the object by reflection, and then fill its state
 * from IData or Values records whose keys match what getIData and getValues write. Validation
 * walks down the _base chain. Deriving a type moves the facets of a clone into its base and checks
 * them against that base through checkBoundaries. Static helpers parse ISO-style durations to
 * seconds and date or time strings to calendars, and normalise whitespace.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.CodableSymbol;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class Datatype
  implements SimpleType, Errors, Keys, DatatypeKeys, Entry, Destroyable, Showable, XSNonTerminal
{
  /**
   * Indexed by _typeIndex and parallel to _classNames: the name at position i belongs to the class
   * at _classNames[i], so both arrays must keep the same length and order. create(String) searches
   * this array by exact, case-sensitive match.
   */
  private static String[] _typeNames = { "string", "integer", "decimal", "float", "double", "timeDuration", "recurringDuration", "binary", "boolean", "long", "int", "time", "timePeriod", "uriReference", "real (deprecated)", "ID", "IDREF", "ENTITY", "NOTATION", "QName", "urSimpleType", "anySimpleType", "list", "union", "real" };

  /**
   * Holds the first fifteen entries of _typeNames and is returned by getAllTypeNames; later names
   * such as ID, IDREF, list and union are not in it.
   */
  private static String[] _cosmeticTypeNames = { "string", "integer", "decimal", "float", "double", "timeDuration", "recurringDuration", "binary", "boolean", "long", "int", "time", "timePeriod", "uriReference", "real (deprecated)" };

  /**
   * Several type names share one class: indexes 15 to 21 all load WmString, and both real entries
   * load WmReal. Lookups by class name in createDatatype and deepClone stop at the first match, so
   * a WmString yields index 0 ("string") and a WmReal yields index 14.
   */
  private static String[] _classNames = { "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmInteger", "com.wm.lang.schema.datatype.WmDecimal", "com.wm.lang.schema.datatype.WmFloat", "com.wm.lang.schema.datatype.WmDouble", "com.wm.lang.schema.datatype.WmTimeDuration", "com.wm.lang.schema.datatype.WmRecurringDuration", "com.wm.lang.schema.datatype.WmBinary", "com.wm.lang.schema.datatype.WmBoolean", "com.wm.lang.schema.datatype.WmLong", "com.wm.lang.schema.datatype.WmInt", "com.wm.lang.schema.datatype.WmTime", "com.wm.lang.schema.datatype.WmTimePeriod", "com.wm.lang.schema.datatype.WmUriReference", "com.wm.lang.schema.datatype.WmReal", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmString", "com.wm.lang.schema.datatype.WmList", "com.wm.lang.schema.datatype.WmUnion", "com.wm.lang.schema.datatype.WmReal" };
  /**
   * Set of QName entries for this type's ancestors, read from and written to the parent-ancestors
   * key; null when none are recorded, in which case isValidlyDerivedFrom is false for every name.
   */
  HashSet _typeHierarchy;
  boolean _isAbstract;
  /**
   * Position in both _typeNames and _classNames; only the factories set it, so an instance built
   * any other way keeps 0.
   */
  private int _typeIndex;
  String _ncName;
  /**
   * Holds one of the DATATYPE_* codes below; getValues and getIData write ct_class only when it is
   * DATATYPE_INSTANCE.
   */
  int _internalType;
  Schema _owner;
  /**
   * The type this one restricts: validate defers to it, getFixedFacets creates it on demand, and
   * checkBoundaries compares new facet values against its facets.
   */
  Datatype _base;
  boolean _isExpanded;
  /**
   * Codes kept in _internalType; the static block at the end binds each one to the string stored
   * under the internalType key, so these numbers and those names must stay in step.
   */
  static final int DATATYPE_INSTANCE = 1;
  static final int DATATYPE_REFERENCE = 2;
  static final int DATATYPE_LIST = 3;
  static final int DATATYPE_UNION = 4;
  static final int DATATYPE_UNKNOWN = 10;

  /**
   * Maps between internal type names and codes in both directions; the static initializer fills
   * it, and reads fall back to 10 (unknown).
   */
  static final IntEnum internalTypeEnum = new IntEnum(0);
  public static final String KEY_DT_CLASS = "ct_class";
  public static final String KEY_DT_INTERNALTYPE = "internalType";
  public static final String KEY_DT_CONTENTTYPE = "contentType";
  public static final String KEY_DT_IS_EXPANDED = "isExpanded";

  public String getVersion()
  {
    return "dtVersion1";
  }

  /**
   * The base implementation reports only the pattern facet, as the raw strings in _strPatterns.
   */
  public IData getFacets()
  {
    Object[][] o = { { "pattern", this._strPatterns } };
    return IDataFactory.create(o);
  }

  public void setFacets(IData facets)
    throws NSException
  {
    setFacets(facets, Locale.getDefault());
  }

  /**
   * Stores nothing here; it only rejects facets that widen what the base allows, and it does so
   * only once a base exists. Because getFixedFacets creates that base, calling it first switches
   * this check on.
   */
  public void setFacets(IData facets, Locale locale)
    throws NSException
  {
    if (this._base != null)
      checkBoundaries(facets, locale);
  }

  public Constraint[] getConstraints()
  {
    return null;
  }

  public void setConstraints(Constraint[] constraints)
  {
  }

  public void setConstraints(Constraint[] constraints, Locale locale)
  {
  }

  /**
   * Creates the base lazily as a deep clone of this type, with its ancestor set cleared, so a type
   * with no base reports its own current facets as fixed. The call therefore changes state:
   * afterwards setFacets checks boundaries and validate defers to the clone.
   */
  public IData getFixedFacets()
  {
    if (this._base == null)
    {
      this._base = ((Datatype)deepClone());
      this._base._typeHierarchy = null;
    }

    return this._base.getFacets();
  }

  /**
   * Does nothing while no base exists; otherwise the base's own setFacets runs, which may in turn
   * check against the base's own base.
   */
  public void setFixedFacets(IData facets)
    throws NSException
  {
    if (this._base != null)
      this._base.setFacets(facets);
  }

  /**
   * Collects every violation before failing, so one NSException lists all problems, one localized
   * message per line in the given locale. A numeric or encoding check runs only when both the base
   * and the new facets hold the key. Example: base precision 10 with new precision 12 adds
   * PRECISION_OUT_OF_BOUNDARY. A new precision of x records INVALID_PRECISION, and because getInt
   * then returns -1, no boundary error follows.
   */
  void checkBoundaries(IData facets, Locale locale)
    throws NSException
  {
    // With no base facets there is nothing to compare against, so any facets are accepted.
    IData baseFacets = this._base.getFacets();

    if (baseFacets == null) {
      return;
    }
    IDataCursor ic = facets.getCursor();

    String precision = IDataUtil.getString(ic, "precision");
    String scale = IDataUtil.getString(ic, "scale");
    String minI = IDataUtil.getString(ic, "minInclusive");
    String minE = IDataUtil.getString(ic, "minExclusive");
    String maxI = IDataUtil.getString(ic, "maxInclusive");
    String maxE = IDataUtil.getString(ic, "maxExclusive");
    String length = IDataUtil.getString(ic, "length");
    String minLength = IDataUtil.getString(ic, "minLength");
    String maxLength = IDataUtil.getString(ic, "maxLength");
    String encoding = IDataUtil.getString(ic, "encoding");

    String duration = IDataUtil.getString(ic, "duration");
    String period = IDataUtil.getString(ic, "period");

    // Enumeration is read as an array of strings, while every other facet here is read as a single
    // string.
    String[] enumvar = (String[])IDataUtil.get(ic, "enumeration");

    ic.destroy();
    List<LocalizedMessage> errors = new ArrayList<>();
    // A placeholder workspace for the base's validate calls; only the boolean results are used,
    // and nothing recorded in it is read afterwards.
    dummyWorkSpace context = new dummyWorkSpace();
    IDataCursor bic = baseFacets.getCursor();
    int data = -1;
    int bdata = -1;
    String temp = IDataUtil.getString(bic, "precision");
    if ((temp != null) && (precision != null))
    {
      data = getInt(precision, errors, DatatypeMessageBundle.INVALID_PRECISION);

      bdata = Integer.parseInt(temp);

      // A base precision of -1 or below switches this comparison off.
      if ((bdata > -1) && (data > bdata))
        addError(errors, DatatypeMessageBundle.PRECISION_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "scale");
    if ((temp != null) && (scale != null))
    {
      data = getInt(scale, errors, DatatypeMessageBundle.INVALID_SCALE);

      bdata = Integer.parseInt(IDataUtil.getString(bic, "scale"));

      if ((bdata > -1) && (data > bdata))
        addError(errors, DatatypeMessageBundle.SCALE_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "length");
    if ((temp != null) && (length != null))
    {
      data = getInt(length, errors, DatatypeMessageBundle.INVALID_LENGTH);

      bdata = Integer.parseInt(IDataUtil.getString(bic, "length"));

      // length may only shrink: a base length of 5 with a new length of 8 is rejected. There is no
      // guard here for a negative base value, unlike precision and scale.
      if (data > bdata)
        addError(errors, DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "minLength");
    if ((temp != null) && (minLength != null))
    {
      data = getInt(minLength, errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);

      bdata = Integer.parseInt(IDataUtil.getString(bic, "minLength"));

      // minLength works the other way and may only grow: base 3 with new 2 is rejected. A new
      // value of -1, which is also what getInt returns for bad input, skips the check.
      if ((data > -1) && (data < bdata))
        addError(errors, DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "maxLength");
    if ((temp != null) && (maxLength != null))
    {
      data = getInt(maxLength, errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);

      bdata = Integer.parseInt(IDataUtil.getString(bic, "maxLength"));

      // maxLength follows the length rule: a new value above the base value is rejected.
      if (data > bdata)
        addError(errors, DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "encoding");
    // Once the base fixes an encoding, any different encoding string is rejected.
    if ((temp != null) && (encoding != null) && (!temp.equals(encoding))) {
      addError(errors, DatatypeMessageBundle.ENCODING_OUT_OF_BOUNDARY);
    }
    // When the base holds any range bound, each new range bound that is present must itself be a
    // value the base type accepts. The same four checks repeat for every base bound key that
    // exists, so a bad value is listed once per base bound present.
    temp = IDataUtil.getString(bic, "minInclusive");
    if (temp != null)
    {
      validateField(maxI, context, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
      validateField(minI, context, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
      validateField(maxE, context, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
      validateField(minE, context, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "minExclusive");
    if (temp != null)
    {
      validateField(maxI, context, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
      validateField(minI, context, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
      validateField(maxE, context, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
      validateField(minE, context, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "maxInclusive");
    if (temp != null)
    {
      validateField(maxI, context, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
      validateField(minI, context, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
      validateField(maxE, context, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
      validateField(minE, context, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
    }
    temp = IDataUtil.getString(bic, "maxExclusive");
    if (temp != null)
    {
      validateField(maxI, context, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
      validateField(minI, context, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
      validateField(maxE, context, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
      validateField(minE, context, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
    }

    temp = IDataUtil.getString(bic, "duration");

    if ((temp != null) && (duration != null))
    {
      // Starts at the smallest positive double, so a parse failure still leaves a number to
      // compare; if both parses fail the values are equal and no boundary error is added. Example:
      // a new P2D (172800 s) against a base P1D (86400 s) is rejected.
      double durSec = 4.9E-324D;
      try {
        durSec = convertToSeconds(duration);
      } catch (NSException e) {
        addError(errors, DatatypeMessageBundle.INVALID_DURATION);
      }
      double tempSec = 4.9E-324D;
      try {
        tempSec = convertToSeconds(temp);
      } catch (NSException e) {
        addError(errors, DatatypeMessageBundle.INVALID_DURATION);
      }
      if (durSec > tempSec) {
        addError(errors, DatatypeMessageBundle.DURATION_OUT_OF_BOUNDARY);
      }

    }

    temp = IDataUtil.getString(bic, "period");

    if ((temp != null) && (period != null))
    {
      // Same scheme as duration: once both are converted to seconds, the new period may not exceed
      // the base period.
      double peoSec = 4.9E-324D;
      try {
        peoSec = convertToSeconds(period);
      } catch (NSException e) {
        addError(errors, DatatypeMessageBundle.INVALID_PERIOD);
      }
      double tempSec = 4.9E-324D;
      try {
        tempSec = convertToSeconds(temp);
      } catch (NSException e) {
        addError(errors, DatatypeMessageBundle.INVALID_PERIOD);
      }
      if (peoSec > tempSec) {
        addError(errors, DatatypeMessageBundle.PERIOD_OUT_OF_BOUNDARY);
      }
    }

    temp = IDataUtil.getString(bic, "enumeration");
    // Each new enumeration value must pass the base type's validate. The loop stops at the first
    // failure, so only one ENUM_OUT_OF_BOUNDARY is added however many values fail.
    if ((temp != null) && (enumvar != null))
    {
      for (String s : enumvar) {
        if (!this._base.validate(s, context))
        {
          addError(errors, DatatypeMessageBundle.ENUM_OUT_OF_BOUNDARY);
          break;
        }
      }
    }

    // Builds the message the same way as throwNSException: one error per line, in the caller's
    // locale.
    if (!errors.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      for (LocalizedMessage error : errors) {
        sb.append(error.getLocalizedMessage(locale));
        sb.append('\n');
      }
      throw new NSException(sb.toString());
    }
  }

  /**
   * An absent (null) value passes; a present value must be accepted by the base type's validate.
   */
  private void validateField(String value, dummyWorkSpace context, List<LocalizedMessage> errorList, String bundleKey)
  {
    if ((value != null) && (!this._base.validate(value, context)))
      addError(errorList, bundleKey);
  }

  /**
   * Returns -1 for bad input after recording the given error, so callers see -1 both for an
   * unparsable value and for a literal -1.
   */
  private int getInt(String str, List<LocalizedMessage> errorList, String bundleKey)
  {
    try
    {
      return Integer.parseInt(str);
    } catch (NumberFormatException e) {
      addError(errorList, bundleKey);
    }
    return -1;
  }

  /**
   * Builds a new type that restricts the given one: the clone's own facets are pushed into its
   * base, so apart from whiteSpace the result starts with no facets of its own. getFixedFacets
   * must run first so the base exists before facets are moved. The argument must be a Datatype,
   * because the clone is cast.
   */
  public static SimpleType deriveFrom(SimpleType datatype)
    throws NSException
  {
    Datatype customizedObject = (Datatype)datatype.deepClone();

    IData baseFacets = customizedObject.getFixedFacets();

    IData facets = customizedObject.getFacets();

    // In each pair, setting the first key in the derived facets removes the second key from the
    // base, so old and new bounds cannot conflict. For example, a derived length drops the base
    // minLength and maxLength, and a derived minExclusive drops the base minInclusive.
    String[][] complicatedKeys = { { "length", "minLength" }, { "length", "maxLength" }, { "minLength", "length" }, { "maxLength", "length" }, { "minExclusive", "minInclusive" }, { "maxExclusive", "maxInclusive" }, { "minInclusive", "minExclusive" }, { "maxInclusive", "maxExclusive" } };

    IDataCursor icf = facets.getCursor();
    IDataCursor icb = baseFacets.getCursor();
    for (String[] complicatedKey : complicatedKeys)
    {
      // Removal happens only when the derived key is present with a non-null value and the base
      // holds the paired key.
      if ((icf.first(complicatedKey[0])) && (icf.getValue() != null) && (icb.first(complicatedKey[1])))
        icb.delete();
    }
    // Each of these keys that is set in the derived facets overwrites the base value and is then
    // cleared from the derived facets.
    String[] simpleKeys = { "precision", "scale", "minInclusive", "minExclusive", "maxInclusive", "maxExclusive", "length", "minLength", "maxLength", "encoding", "duration", "period" };

    String value = null; String wsValue = null;
    for (String simpleKey : simpleKeys)
    {
      value = IDataUtil.getString(icf, simpleKey);

      if (value != null)
      {
        IDataUtil.put(icb, simpleKey, value);
        IDataUtil.put(icf, simpleKey, null);
      }
    }
    value = IDataUtil.getString(icf, "whiteSpace");

    wsValue = IDataUtil.getString(icb, "whiteSpace");
    // whiteSpace is kept on both sides: a derived none takes the base's value, and a base none
    // takes the derived value. Example: derived none with base collapse leaves both as collapse.
    if ((value != null) && (wsValue != null) && (value.equals("none")) && (!wsValue.equals("none")))
    {
      IDataUtil.put(icf, "whiteSpace", wsValue);
    }
    if ((value != null) && (wsValue != null) && (!value.equals("none")) && (wsValue.equals("none")))
    {
      IDataUtil.put(icb, "whiteSpace", value);
    }
    // Derived patterns are appended after the base's patterns instead of replacing them: base {a}
    // and derived {b, c} become {a, b, c} on the base.
    String[] pattern = (String[])IDataUtil.get(icf, "pattern");
    if (pattern != null)
    {
      String[] basePattern = (String[])IDataUtil.get(icb, "pattern");

      if (basePattern == null)
      {
        IDataUtil.put(icb, "pattern", pattern);
      }
      else
      {
        int plen = pattern.length;
        int blen = basePattern.length;
        String[] combinePattern = new String[plen + blen];
        System.arraycopy(basePattern, 0, combinePattern, 0, blen);
        System.arraycopy(pattern, 0, combinePattern, blen, plen);

        IDataUtil.put(icb, "pattern", combinePattern);
      }

      IDataUtil.put(icf, "pattern", null);
    }

    // Enumeration replaces the base's list outright instead of being merged with it.
    String[] enumvar = (String[])IDataUtil.get(icf, "enumeration");
    if (enumvar != null)
    {
      IDataUtil.put(icb, "enumeration", enumvar);

      IDataUtil.put(icf, "enumeration", null);
    }
    // The base is updated before the derived facets are set, so the boundary check inside
    // setFacets compares against the merged base facets.
    customizedObject.setFixedFacets(baseFacets);
    customizedObject.setFacets(facets);
    icb.destroy();
    icf.destroy();
    return customizedObject;
  }

  public abstract NSRecord getFacetsMetadata();

  public static String[] getAllTypeNames()
  {
    return _cosmeticTypeNames;
  }

  /**
   * Both this and getSourceName report the entry in _typeNames, never the local name; getName is
   * the method that prefers the local name.
   */
  public String getTypeName()
  {
    return _typeNames[this._typeIndex];
  }

  public String getSourceName()
  {
    return _typeNames[this._typeIndex];
  }

  /**
   * Falls back to the type name when no local name is set or it is empty, so an unnamed type
   * reports a name such as "string".
   */
  public String getName()
  {
    return ((this._ncName == null) || (this._ncName.length() <= 0)) ? getSourceName() : this._ncName;
  }

  public QName[] getPrimitiveQNames()
  {
    return null;
  }

  public int getPrimitiveType()
  {
    return -1;
  }

  public int getType()
  {
    return 1;
  }

  public Datatype getBase()
  {
    return this._base;
  }

  public boolean isProxy()
  {
    return false;
  }

  public Schema getOwner()
  {
    return this._owner;
  }

  public void setName(String ncName)
  {
    this._ncName = ncName;
  }

  public void setOwner(Schema owner)
  {
    this._owner = owner;
  }

  /**
   * In the base implementation, a type with no base accepts every value; otherwise the answer
   * comes from the base chain, which ends at the first type without a base.
   */
  public boolean validate(String data, Object context)
  {
    return (this._base == null) || (this._base.validate(data, context));
  }

  /**
   * Maps a type name to its class through the parallel tables and creates it with its no-argument
   * constructor. The match is exact and case-sensitive; an unknown name throws NSException, and
   * reflection failures are wrapped in NSException. Example: "int" is index 10, loads WmInt and
   * gets internal type 1.
   */
  public static Datatype create(String type)
    throws NSException
  {
    Datatype ret = null;
    int size = _typeNames.length;
    int index;
    for (index = 0; (index < size) && (!type.equals(_typeNames[index])); ++index);
    if (index == size) {
      throw new NSException("Unknown content type: " + type);
    }

    try
    {
      Class clazz = Class.forName(_classNames[index]);
      ret = (Datatype)clazz.newInstance();
    } catch (ClassNotFoundException cnfEx) {
      throw new NSException(cnfEx);
    } catch (SecurityException sEx) {
      throw new NSException(sEx);
    } catch (IllegalAccessException iaEx) {
      throw new NSException(iaEx);
    } catch (InstantiationException ie) {
      throw new NSException(ie);
    }
    ret._typeIndex = index;

    // Only list and union get their own codes; every other name, including IDREF, becomes an
    // instance.
    if (type.equalsIgnoreCase("list"))
    {
      ret._internalType = 3;
    }
    else if (type.equalsIgnoreCase("union"))
    {
      ret._internalType = 4;
    }
    else {
      ret._internalType = 1;
    }

    return ret;
  }

  public static Datatype createDatatype(Values val)
    throws NSException
  {
    return createDatatype((IData)val);
  }

  /**
   * Rebuilds an instance type from a stored record. A missing ct_class returns null instead of
   * failing, while a class name not in _classNames throws. The first matching index is kept, so
   * every WmString record starts as "string" before setIData reads the rest.
   */
  public static Datatype createDatatype(IData val) throws NSException
  {
    Datatype ret = null;
    IDataCursor ic = val.getCursor();
    String clazzName = IDataUtil.getString(ic, "ct_class");
    ic.destroy();
    if (clazzName == null)
    {
      return null;
    }

    int size = _classNames.length;
    int index;
    for (index = 0; (index < size) && (!clazzName.equals(_classNames[index])); ++index);
    if (index == size) {
      throw new NSException("Unknown content type class: " + clazzName);
    }

    try
    {
      Class clazz = Class.forName(clazzName);
      ret = (Datatype)clazz.newInstance();
    } catch (ClassNotFoundException cnfEx) {
      throw new NSException(cnfEx);
    } catch (SecurityException sEx) {
      throw new NSException(sEx);
    } catch (IllegalAccessException iaEx) {
      throw new NSException(iaEx);
    } catch (InstantiationException ie) {
      throw new NSException(ie);
    }
    ret._typeIndex = index;
    ret.setIData(val);
    return ret;
  }

  public static Datatype create(Values values)
    throws NSException
  {
    return create((IData)values);
  }

  /**
   * Dispatches on the stored internalType name: union and list records go to their own classes,
   * references go to DatatypeRef, and instances go to createDatatype. A missing or unrecognised
   * name maps to 10, and the method returns null.
   */
  public static Datatype create(IData values) throws NSException
  {
    IDataCursor ic = values.getCursor();
    int internalType = internalTypeEnum.getInt(IDataUtil.getString(ic, "internalType"), 10);

    ic.destroy();
    switch (internalType)
    {
    case 4:
      return new WmUnion(values);
    case 3:
      return new WmList(values);
    case 1:
      return createDatatype(values);
    case 2:
      return new DatatypeRef(values);
    }

    return null;
  }

  /**
   * Reads the same keys that getIData writes. A nested baseType is built recursively through
   * create; if that throws, the exception is dropped and _base keeps its previous value. Only an
   * IData under that key sets a base; any other value clears it.
   */
  public void setIData(IData data)
  {
    this._ncName = ValuesEmulator.getString(data, "name");

    this._internalType = internalTypeEnum.getInt(ValuesEmulator.getString(data, "internalType"), 10);

    IDataCursor ic = data.getCursor();
    Object values = IDataUtil.get(ic, "baseType");

    if ((values instanceof IData))
      try {
        this._base = create((IData)values);
      }
      catch (NSException e) {
      }
    else {
      this._base = null;
    }

    this._strPatterns = ValuesEmulator.getStringArray(data, "pattern");
    // Patterns compile into a parallel array; an empty or invalid string leaves a null slot, which
    // checkPattern skips. Example: {"[a-z]+", ""} gives one compiled pattern and one null.
    if (this._strPatterns != null)
    {
      this._patterns = new Pattern[this._strPatterns.length];
      for (int i = 0; i < this._strPatterns.length; ++i)
      {
        if (this._strPatterns[i].length() > 0)
        {
          try
          {
            this._patterns[i] = Pattern.compile(this._strPatterns[i]);
          }
          catch (PatternSyntaxException pse)
          {
            this._patterns[i] = null;
          }
        }
      }
    }

    // Ancestors are added to any existing set instead of replacing it, so repeated calls
    // accumulate names; an absent key clears the set.
    Object[] in = (Object[])IDataUtil.get(ic, "parent-ancestors");
    if (in != null)
    {
      if (this._typeHierarchy == null)
      {
        this._typeHierarchy = new HashSet();
      }
      for (Object o : in)
      {
        this._typeHierarchy.add(QName.create((IData)o));
      }
    }
    else {
      this._typeHierarchy = null;
    }

    String isAbstract = IDataUtil.getString(ic, "abstract");

    // Only a case-insensitive "true" sets the flag; a missing or different value clears it.
    this._isAbstract = ((isAbstract != null) && (isAbstract.equalsIgnoreCase("true")));

    String isExpanded = IDataUtil.getString(ic, "isExpanded");

    this._isExpanded = ((isExpanded != null) && (isExpanded.equalsIgnoreCase("true")));

    ic.destroy();
  }

  /**
   * Builds the same key list as getValues and getIData, choosing the nested base's encoding
   * according to isForIData.
   */
  private Object[][] getAsObjectArray(boolean isForIData)
  {
    Object[][] ary = { { "contentType", Integer.toString(1) }, { "internalType", internalTypeEnum.getString(this._internalType, "unknown") }, { "ct_class", this._internalType == 1 ? _classNames[this._typeIndex] : null }, { "name", this._ncName }, { "pattern", this._strPatterns }, { "parent-ancestors", toArray(this._typeHierarchy) }, { "abstract", this._isAbstract ? "true" : null }, { "baseType", this._base == null ? null : isForIData ? this._base.getIData() : this._base.getValues() }, { "isExpanded", this._isExpanded ? "true" : null } };

    return ary;
  }

  /**
   * Flags are written as "true" or left null, and ct_class only for instance types, so setValues
   * and setIData can read them back; the nested base is encoded the same way, recursively.
   */
  public Values getValues()
  {
    Object[][] o = { { "contentType", Integer.toString(1) }, { "internalType", internalTypeEnum.getString(this._internalType, "unknown") }, { "ct_class", this._internalType == 1 ? _classNames[this._typeIndex] : null }, { "name", this._ncName }, { "pattern", this._strPatterns }, { "parent-ancestors", toArray(this._typeHierarchy) }, { "abstract", this._isAbstract ? "true" : null }, { "baseType", this._base != null ? this._base.getValues() : null }, { "isExpanded", this._isExpanded ? "true" : null } };

    return new Values(o);
  }

  public IData getIData()
  {
    Object[][] o = { { "contentType", Integer.toString(1) }, { "internalType", internalTypeEnum.getString(this._internalType, "unknown") }, { "ct_class", this._internalType == 1 ? _classNames[this._typeIndex] : null }, { "name", this._ncName }, { "pattern", this._strPatterns }, { "parent-ancestors", toArray(this._typeHierarchy) }, { "abstract", this._isAbstract ? "true" : null }, { "baseType", this._base != null ? this._base.getIData() : null }, { "isExpanded", this._isExpanded ? "true" : null } };

    return IDataFactory.create(o);
  }

  /**
   * Values counterpart of setIData, with the same keys and the same handling of a failing nested
   * base; here the flags come from getBoolean instead of a string comparison.
   */
  public void setValues(Values values)
  {
    this._ncName = values.getString("name");
    this._internalType = internalTypeEnum.getInt(values.getString("internalType"), 10);

    Object o = values.get("baseType");
    if ((o instanceof Values))
      try {
        this._base = create((Values)o);
      }
      catch (NSException e) {
      }
    else {
      this._base = null;
    }
    this._strPatterns = values.getStringArray("pattern");
    if (this._strPatterns != null)
    {
      this._patterns = new Pattern[this._strPatterns.length];
      for (int i = 0; i < this._strPatterns.length; ++i)
      {
        if (this._strPatterns[i].length() > 0)
        {
          try
          {
            this._patterns[i] = Pattern.compile(this._strPatterns[i]);
          }
          catch (PatternSyntaxException pse)
          {
            this._patterns[i] = null;
          }
        }
      }
    }

    Object[] in = (Object[])values.get("parent-ancestors");
    if (in != null)
    {
      if (this._typeHierarchy == null)
      {
        this._typeHierarchy = new HashSet();
      }
      for (Object o1 : in)
      {
        this._typeHierarchy.add(QName.create((Values)o1));
      }
    }
    else {
      this._typeHierarchy = null;
    }

    this._isAbstract = values.getBoolean("abstract");

    this._isExpanded = values.getBoolean("isExpanded");
  }

  /**
   * Registers this type under its name, replacing any earlier entry with that name. Because
   * getName falls back to the type name, the entry is skipped only when that is empty too.
   */
  public void addTo(Map<String, CodableSymbol> ht)
  {
    if ((getName() != null) && (getName().length() > 0))
      ht.put(getName(), this);
  }

  boolean _isDestroyed = false;
  static final String VALUE_DT_CONTENTTYPE = "simple";
  /**
   * Raw pattern strings as read or set; _patterns holds their compiled forms at the same
   * positions.
   */
  protected String[] _strPatterns;
  protected Pattern[] _patterns;
  /**
   * The same code appears as a literal in checkPattern's addError call.
   */
  private static final String ERR001 = "DT-004";
  public static final String KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";
  /**
   * Namespace given through setNamespace; _namespaceIsAvailable records whether it is non-null, so
   * getNamespace knows when to fall back to the owner's namespace.
   */
  Namespace _ns;
  boolean _namespaceIsAvailable;
  static final int WHITE_SPACE_PRESERVE_INT = 1;
  static final int WHITE_SPACE_REPLACE_INT = 2;
  static final int WHITE_SPACE_COLLAPSE_INT = 3;

  public boolean isDestroyed()
  {
    return this._isDestroyed;
  }

  public void setDestroyed() {
    this._isDestroyed = true;
  }

  /**
   * A shorter record than getValues: the content type is the string simple, and ct_class is
   * written whatever the internal type.
   */
  public Values getView() {
    Object[][] o = { { "contentType", "simple" }, { "ct_class", _classNames[this._typeIndex] }, { "name", this._ncName }, { "pattern", this._strPatterns } };

    return new Values(o);
  }

  public String[] getPatterns()
  {
    return this._strPatterns;
  }

  /**
   * Compiles patterns the same way as setIData but returns them instead of storing them: null
   * input gives null, and empty or invalid strings give null slots.
   */
  protected static Pattern[] createPatterns(String[] strPatterns)
  {
    Pattern[] patterns = null;
    if (strPatterns != null)
    {
      patterns = new Pattern[strPatterns.length];
      for (int i = 0; i < strPatterns.length; ++i)
      {
        if (strPatterns[i].length() > 0)
        {
          try
          {
            patterns[i] = Pattern.compile(strPatterns[i]);
          }
          catch (PatternSyntaxException pse)
          {
            patterns[i] = null;
          }
        }
      }
    }
    return patterns;
  }

  /**
   * A value passes when there are no compiled patterns, when the array is empty, or when any
   * non-null pattern matches the whole string; one match is enough. If every slot is null the
   * value fails. On failure a DT-004 error is added to the workspace before false is returned.
   */
  protected boolean checkPattern(String s, ValidationWorkspace ws)
  {
    if (this._patterns != null)
    {
      boolean valid = this._patterns.length == 0;
      for (Pattern pattern : this._patterns)
      {
        Matcher matcher = pattern == null ? null : pattern.matcher(s);
        if ((pattern != null) && (matcher.matches()))
        {
          valid = true;
          break;
        }
      }

      if (!valid)
      {
        ws.addError("DT-004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, ""));
      }

      return valid;
    }return true;
  }

  /**
   * Applies the same matching rule as checkPattern but records no error.
   */
  protected static boolean checkEnumPattern(String s, Pattern[] patterns)
  {
    if (patterns != null)
    {
      boolean valid = patterns.length == 0;
      for (Pattern pattern : patterns)
      {
        Matcher matcher = pattern == null ? null : pattern.matcher(s);
        if ((pattern != null) && (matcher.matches()))
        {
          valid = true;
          break;
        }
      }

      return valid;
    }return true;
  }

  /**
   * Returns a map whose valid entry is "true" or "false"; on a match it also holds patternNumber,
   * the index of the first matching pattern. A null array counts as valid and gives no
   * patternNumber.
   */
  protected static Map<String, String> checkDurationPattern(String s, Pattern[] patterns)
  {
    Map hash = new HashMap();
    if (patterns != null)
    {
      hash.put("valid", "false");
      for (int i = 0; i < patterns.length; ++i)
      {
        Matcher matcher = patterns[i] == null ? null : patterns[i].matcher(s);
        if ((patterns[i] != null) && (matcher.matches()))
        {
          hash.put("valid", "true");
          hash.put("patternNumber", Integer.toString(i));
          break;
        }
      }

      return hash;
    }
    hash.put("valid", "true");
    return hash;
  }

  /**
   * Stores the given set itself, so later changes to that set show up in isValidlyDerivedFrom.
   */
  public void setTypeHeirarchy(HashSet typeHeirarchy)
  {
    this._typeHierarchy = typeHeirarchy;
  }

  public void setAbstract(boolean isAbstract)
  {
    this._isAbstract = isAbstract;
  }

  public HashSet getTypeHeirarchy()
  {
    return this._typeHierarchy;
  }

  public boolean isAbstract()
  {
    return this._isAbstract;
  }

  public boolean isValidlyDerivedFrom(QName name)
  {
    return (this._typeHierarchy != null) && (this._typeHierarchy.contains(name));
  }

  /**
   * Ignores the node and the base location path; only the two-argument validate decides.
   */
  public boolean validate(String data, Object node, Object context, String baseLocationPath)
  {
    return validate(data, context);
  }

  /**
   * Copies by a round trip through getValues: the runtime class is mapped back to the first type
   * name that uses it, a fresh instance is created from that name, and setValues fills it. A
   * failing create is swallowed and null is returned. Because the lookup stops at the first match,
   * a WmString clone always gets _typeIndex 0.
   */
  public Object deepClone()
  {
    Values values = getValues();
    String type = null;
    String className = getClass().getName();
    int size = _classNames.length;
    for (int index = 0; index < size; ++index)
    {
      if (className.equals(_classNames[index]))
      {
        type = _typeNames[index];
        break;
      }
    }
    Datatype clone = null;
    try {
      clone = create(type);
      clone.setValues(values);
    }
    catch (NSException e) {
    }
    return clone;
  }

  /**
   * Converts a duration such as P1Y2M3DT4H5M6.5S to seconds. The whole string must first match the
   * regular expression; then the designator positions are found and the numbers between them
   * parsed. Example: 1 year gives 31536000, 2 months 5184000, 3 days 259200, 4 hours 14400, 5
   * minutes 300, and 6.5 seconds are added for a total of 36993906.5.
   */
  protected static double convertToSeconds(String isoFormat)
    throws NSException
  {
    double sec = 0.0D;

    int indexY = -1;
    int indexM = -1;
    int indexD = -1;
    int indexT = -1;
    int indexH = -1;
    int indexMin = -1;
    int indexS = -1;
    boolean negative = false;

    // A year counts as 365 days and a month as 30 days.
    long secOfyear = 31536000L;
    long secOfMon = 2592000L;
    long secOfDay = 86400L;

    // The expression checks only the overall shape; designator order and empty numbers are
    // enforced by the explicit checks below, each with its own message.
    String strPattern = "(-)?P([0-9]*Y)?([0-9]*M)?([0-9]*D)?(T([0-9]*H)?([0-9]*M)?([0-9]*([0-9].[0-9][0-9]*)?S)?)?";

    Pattern[] patterns = new Pattern[1];
    try
    {
      patterns[0] = Pattern.compile(strPattern);
    } catch (PatternSyntaxException pse) {
      throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_REGEX, "", new Object[] { strPattern });
    }

    if (!checkEnumPattern(isoFormat, patterns))
      throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN, "", new Object[] { isoFormat });
    // Both the sign and the P are stripped, so every index found below is relative to the text
    // after P.
    if (isoFormat.charAt(0) == '-')
    {
      negative = true;
      isoFormat = isoFormat.substring(1);
    }

    if (isoFormat.charAt(0) != 'P')
      throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG005, "");       isoFormat = isoFormat.substring(1);

    // A bare P or -P is rejected here, because no component remains.
    if (isoFormat.length() == 0)
      throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_FORMAT, "");

    // indexM holds the first month-or-minute designator; whether it means months or minutes is
    // settled once T has been looked for.
    indexY = isoFormat.indexOf(89);
    indexM = isoFormat.indexOf(77);

    if ((indexY != -1) && (indexM != -1) && (indexM < indexY))
    {
      throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG006, "");     }

    indexD = isoFormat.indexOf(68);
    indexT = isoFormat.indexOf(84);
    if (indexT != -1)
    {
      if (isoFormat.endsWith("T"))
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG033, "");         indexH = isoFormat.indexOf(72);

      if ((indexH != -1) && (indexH < indexT))
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG012, "");

      // An M after T means minutes, not months, so it moves to indexMin and indexM is cleared.
      // Example: PT5M has T at 0 and M at 2, so indexMin is 2 and the result is 300.
      if (indexM > indexT)
      {
        indexMin = indexM;
        indexM = -1;
      }
      else
      {
        // With a month designator before T, the minute designator is searched for only from T
        // onward.
        indexMin = isoFormat.indexOf(77, indexT);
      }if ((indexH != -1) && (indexMin != -1) && (indexMin < indexH))
      {
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG013, "");       }

      // Seconds are located only inside the time part; an S before T, before the hour or before
      // the minute designator is rejected.
      indexS = isoFormat.indexOf(83);

      if (indexS != -1)
      {
        if (indexS < indexT)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG014, "");           if ((indexH != -1) && (indexS < indexH))
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG015, "");             if ((indexMin != -1) && (indexS < indexMin))
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG016, "");           }

    }
    else
    {
      // Without T, an hour or second designator is rejected, because those belong only in the time
      // part.
      indexH = isoFormat.indexOf(72);
      if (indexH != -1)
      {
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG017, "");       }

      indexS = isoFormat.indexOf(83);
      if (indexS != -1)
      {
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG018, "");       }

      // Catches a second M when there is no T; when there is no M at all, the search from position
      // 0 finds nothing.
      indexMin = isoFormat.indexOf(77, indexM + 1);
      if (indexMin != -1)
      {
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG019, "");       }
    }

    // Years are the text before the year designator; a designator at position 0 means the number
    // is empty and is rejected.
    if (indexY != -1)
    {
      if (indexY == 0)
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG020, "");       try
      {
        double temp = Long.parseLong(isoFormat.substring(0, indexY));
        sec = temp * secOfyear;
      } catch (NumberFormatException nfe) {
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG021, ""); }
    }

    // Months are read from just after the year designator, or from the start when there is none;
    // an empty number between designators is rejected.
    if (indexM != -1)
    {
      if (indexY != -1)
      {
        if (indexM == indexY + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG022, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(indexY + 1, indexM));
          sec += temp * secOfMon;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG023, ""); } 
      }
      else
      {
        if (indexM == 0)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG022, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(0, indexM));
          sec += temp * secOfMon;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG023, "");
        }
      }
    }
    // The day number starts after whichever of month or year comes last, or at the start; the four
    // branches cover the four combinations of year and month being present.
    if (indexD != -1)
    {
      if ((indexY != -1) && (indexM != -1))
      {
        if (indexD == indexM + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG024, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(indexM + 1, indexD));
          sec += temp * secOfDay;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
        }
      }

      if ((indexY != -1) && (indexM == -1))
      {
        if (indexD == indexY + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG024, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(indexY + 1, indexD));
          sec += temp * secOfDay;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
        }
      }

      // indexM is -1 here if its M belonged to the time part, so with a real month designator the
      // day always follows the month.
      if ((indexY == -1) && (indexM != -1))
      {
        if (indexD == indexM + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG024, "");         if ((indexT == -1) || (indexM < indexT))
          try
          {
            double temp = Long.parseLong(isoFormat.substring(indexM + 1, indexD));
            sec += temp * secOfDay;
          } catch (NumberFormatException nfe) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
          }
      }

      if ((indexY == -1) && (indexM == -1))
      {
        if (indexD == 0)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG026, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(0, indexD));
          sec += temp * secOfDay;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG025, "");
        }
      }

    }

    // Hours run from just after T to the hour designator, are parsed as a whole number and count
    // 3600 seconds each.
    if (indexH != -1)
    {
      if (indexH == indexT + 1)
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG027, "");       try
      {
        double temp = Long.parseLong(isoFormat.substring(indexT + 1, indexH));
        sec += temp * 3600.0D;
      } catch (NumberFormatException nfe) {
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG028, "");
      }
    }

    // Minutes start after the hour designator, or after T when there are no hours, and count 60
    // seconds each.
    if (indexMin != -1)
    {
      if (indexH != -1)
      {
        if (indexMin == indexH + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG029, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(indexH + 1, indexMin));
          sec += temp * 60.0D;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG030, "");
        }
      }

      else
      {
        if (indexH == indexT + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG027, "");         try
        {
          double temp = Long.parseLong(isoFormat.substring(indexT + 1, indexMin));
          sec += temp * 60.0D;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG030, "");
        }
      }
    }
    // Only seconds may hold a fraction, so they are parsed as a double; they start after minutes,
    // hours or T, whichever is the last one present.
    if (indexS != -1)
    {
      if (indexMin != -1)
      {
        if (indexS == indexMin + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG031, "");         try
        {
          double temp = Double.valueOf(isoFormat.substring(indexMin + 1, indexS)).doubleValue();
          sec += temp;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG032, "");
        }
      }
      if ((indexMin == -1) && (indexH != -1))
      {
        if (indexS == indexH + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG031, "");         try
        {
          double temp = Double.valueOf(isoFormat.substring(indexH + 1, indexS)).doubleValue();
          sec += temp;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG032, "");
        }
      }

      if ((indexH == -1) && (indexMin == -1))
      {
        if (indexS == indexT + 1)
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG031, "");         try
        {
          double temp = Double.valueOf(isoFormat.substring(indexT + 1, indexS)).doubleValue();
          sec += temp;
        } catch (NumberFormatException nfe) {
          throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.TIMEDURATION_MSG032, "");
        }
      }
    }

    // The sign is applied last, so -PT1H yields -3600.
    if (negative)
      sec *= -1.0D;
    return sec;
  }

  /**
   * Parses a date, date-time or time string into a GregorianCalendar by first finding which of six
   * regular expressions matches the whole string. Patterns 0 and 4 (date-time without and with Z)
   * share one branch, patterns 1 and 5 (time without and with Z) share another, 2 is a month-day
   * form and 3 a day form. Parts that are not present stay -1 and are passed to the calendar as
   * -1. A string matching none of the patterns throws NSException.
   */
  protected static GregorianCalendar convertToGClender(String s)
    throws NSException
  {
    int year = -1;
    int month = -1;
    int day = -1;
    int hour = -1;
    int min = -1;
    int sec = -1;
    int addhour = -1;
    int addmin = -1;
    boolean negative = false;
    boolean offsetRead = false;
    int patternNumber = -1;

    // These positions are taken from the string as given, before any leading minus is removed
    // below.
    int indexT = s.indexOf(84);
    int indexZ = s.indexOf(90);
    int firstCol = s.indexOf(58);

    String[] strPatterns = new String[6];
    strPatterns[0] = "(-)?\\d{2}(\\d{2})?(-\\d{2})?(-\\d{2})?(T\\d{2}(:\\d{2})?(:\\d{2})?((\\+|-)\\d{2}:\\d{2})?)?";
    strPatterns[1] = "\\d{2}(:\\d{2})?(:\\d{2})?((\\+|-)\\d{2}:\\d{2})?";
    strPatterns[2] = "--\\d{2}-\\d{2}";
    strPatterns[3] = "---\\d{2}";
    strPatterns[4] = "(-)?\\d{2}(\\d{2})?(-\\d{2})?(-\\d{2})?(T\\d{2}(:\\d{2})?(:\\d{2})?)Z";
    strPatterns[5] = "\\d{2}(:\\d{2})?(:\\d{2})?Z";

    Pattern[] patterns = new Pattern[strPatterns.length];
    for (int i = 0; i < strPatterns.length; ++i)
    {
      if (strPatterns[i].length() > 0)
      {
        try
        {
          patterns[i] = Pattern.compile(strPatterns[i]);
        }
        catch (PatternSyntaxException pse)
        {
          throw new NSException("Invalid Regular Expression: " + strPatterns[i]);
        }
      }
    }

    // Order matters: a string that matches several patterns takes the first one, so a bare "21" is
    // handled by pattern 0 as a year.
    Map hash = checkDurationPattern(s, patterns);
    if (((String)hash.get("valid")).equals("false"))
      throw new NSException("Does not match pattern " + s);
    String numberString = (String)hash.get("patternNumber");
    patternNumber = Integer.parseInt(numberString);
    if ((patternNumber == 0) || (patternNumber == 4))
    {
      // For a negative year the leading minus is removed here and applied to the year once it has
      // been parsed.
      if (s.charAt(0) == '-')
      {
        negative = true;
        s = s.substring(1);
      }

      int firstMinus = s.indexOf(45);

      if (firstMinus == -1)
      {
        // A two-digit year is multiplied by 1000, so "19" gives 19000; four digits are taken as
        // they are.
        if (s.length() == 2)
          year = Integer.parseInt(s) * 1000;
        else if (s.length() == 4) {
          year = Integer.parseInt(s);
        }
        if (negative)
          year *= -1;
      }
      else {
        int secondMinus = s.indexOf(45, firstMinus + 1);
        // The month is converted to the calendar's zero-based form, so 10 becomes 9.
        year = Integer.parseInt(s.substring(0, firstMinus));
        if (negative) {
          year *= -1;
        }
        if (secondMinus == -1) {
          month = Integer.parseInt(s.substring(firstMinus + 1, firstMinus + 3)) - 1;
        } else {
          month = Integer.parseInt(s.substring(firstMinus + 1, firstMinus + 3)) - 1;
          day = Integer.parseInt(s.substring(secondMinus + 1, secondMinus + 3));
        }
      }

      // Trace for 2001-10-26T21:32:52+02:00: year 2001, month 9, day 26, hour 21, minute 32,
      // second 52. The offset after the plus gives addhour 2 and addmin 0, which become -2 and 0
      // because the sign is plus.
      if (indexT != -1)
      {
        hour = Integer.parseInt(s.substring(indexT + 1, indexT + 3));
        // Hour may be 24 and minute may be 60; only values outside 0 to 24 and 0 to 60 are
        // rejected, and seconds get no range check.
        if ((hour < 0) || (hour > 24)) {
          throw new NSException("The format is invalid ");
        }
        if (firstCol != -1) {
          min = Integer.parseInt(s.substring(firstCol + 1, firstCol + 3));
          if ((min < 0) || (min > 60)) {
            throw new NSException("The format is invalid ");
          }
          int secondCol = s.indexOf(58, firstCol + 1);
          if (secondCol != -1) {
            sec = Integer.parseInt(s.substring(secondCol + 1, secondCol + 3));
          }
        }
        if (indexZ == -1)
        {
          int plus = s.indexOf(43);
          int minus = s.indexOf(45, indexT);

          int sign = -1;
          // An offset is read only when exactly one of plus, or a minus after T, is present; with
          // both, no offset is applied.
          if ((plus == -1) && (minus != -1)) {
            sign = minus;
          }
          if ((plus != -1) && (minus == -1)) {
            sign = plus;
          }
          if (sign != -1)
          {
            int thirdCol = s.indexOf(58, sign);
            String temp = s.substring(sign + 1, thirdCol);
            addhour = Integer.parseInt(temp);
            if ((addhour < 0) || (addhour > 24)) {
              throw new NSException("The format is invalid ");
            }
            try {
              addmin = Integer.parseInt(s.substring(thirdCol + 1));
            } catch (NumberFormatException ne) {
              throw new NSException("Value cannot be converted to seconds ");
            }
            if ((addmin < 0) || (addmin > 60)) {
              throw new NSException("The format is invalid ");
            }
            offsetRead = true;
            // For a '+' offset both hours and minutes are negated before being added to the
            // calendar, which brings the time to UTC.
            if (plus != -1)
            {
              addhour *= -1;
              addmin *= -1;
            }
          }
        }

      }

      GregorianCalendar gcalendar1 = new GregorianCalendar(year, month, day, hour, min, sec);

      // The offset is added only when one was read from the value.
      if (offsetRead)
      {
        gcalendar1.add(10, addhour);
        gcalendar1.add(12, addmin);
      }
      return gcalendar1;
    }if ((patternNumber == 1) || (patternNumber == 5))
    {
      // Time-only forms read the hour from the first two characters, and year, month and day stay
      // -1. Trace for 21:32:52-05:00: hour 21, minute 32, second 52, and the minus offset gives
      // addhour 5, which is added unchanged.
      hour = Integer.parseInt(s.substring(0, 2));
      if ((hour < 0) || (hour > 24)) {
        throw new NSException("The format is invalid ");
      }
      if (firstCol != -1) {
        min = Integer.parseInt(s.substring(firstCol + 1, firstCol + 3));
        if ((min < 0) || (min > 60)) {
          throw new NSException("The format is invalid ");
        }
        int secondCol = s.indexOf(58, firstCol + 1);
        if (secondCol != -1) {
          sec = Integer.parseInt(s.substring(secondCol + 1, secondCol + 3));
        }
      }
      if (indexZ == -1)
      {
        int plus = s.indexOf(43);
        int minus = s.indexOf(45);

        int sign = -1;
        if ((plus == -1) && (minus != -1)) {
          sign = minus;
        }
        if ((plus != -1) && (minus == -1)) {
          sign = plus;
        }
        if (sign != -1)
        {
          int thirdCol = s.indexOf(58, sign);
          String temp = s.substring(sign + 1, thirdCol);
          addhour = Integer.parseInt(temp);
          if ((addhour < 0) || (addhour > 24)) {
            throw new NSException("The format is invalid ");
          }
          try {
            addmin = Integer.parseInt(s.substring(thirdCol + 1));
          } catch (NumberFormatException ne) {
            throw new NSException("Value cannot be converted to seconds ");
          }
          if ((addmin < 0) || (addmin > 60)) {
            throw new NSException("The format is invalid ");
          }
          offsetRead = true;
          if (plus != -1)
          {
            addhour *= -1;
            addmin *= -1;
          }
        }

      }

      GregorianCalendar gcalendar0 = new GregorianCalendar(year, month, day, hour, min, sec);

      if (offsetRead)
      {
        gcalendar0.add(10, addhour);
        gcalendar0.add(12, addmin);
      }
      return gcalendar0;
    }if (patternNumber == 2)
    {
      // Month-day form: the month comes from characters 2 and 3 and is made zero-based, the day
      // from position 5 onward, and the year stays -1.
      month = Integer.parseInt(s.substring(2, 4)) - 1;
      day = Integer.parseInt(s.substring(5));

      return new GregorianCalendar(year, month, day, hour, min, sec);
    }if (patternNumber == 3)
    {
      // Only the day is set, from the text starting at position 4; every other part stays -1.
      day = Integer.parseInt(s.substring(4));
      return new GregorianCalendar(year, month, day, hour, min, sec);
    }

    return null;
  }

  /**
   * Encodes each ancestor through its getValues, in the set's iteration order; a null set gives
   * null, so the key is written with no value.
   */
  private static Values[] toArray(HashSet set)
  {
    if (set == null) return null;
    Values[] valArray = new Values[set.size()];
    Iterator it = set.iterator();
    int i = 0;
    while (it.hasNext()) {
      valArray[i] = ((ValuesCodable)it.next()).getValues();
      ++i;
    }
    return valArray;
  }

  /**
   * Also records whether a namespace is present; getNamespace tests that flag instead of _ns.
   */
  public void setNamespace(Namespace ns)
  {
    this._ns = ns;
    this._namespaceIsAvailable = (this._ns != null);
  }

  protected boolean isNamespaceAvailable()
  {
    return this._namespaceIsAvailable;
  }

  /**
   * Uses the namespace set on this type if there is one; otherwise it asks the owner schema, which
   * must then be set.
   */
  protected Namespace getNamespace()
  {
    return isNamespaceAvailable() ? this._ns : this._owner.getNamespace();
  }

  /**
   * Each namespace-aware factory builds the type as usual and then attaches the namespace to it.
   */
  public static Datatype create(Namespace ns, String type)
    throws NSException
  {
    Datatype dt = create(type);
    if (dt != null) {
      dt.setNamespace(ns);
    }
    return dt;
  }

  public static Datatype create(Namespace ns, IData values) throws NSException
  {
    Datatype dt = create(values);
    if (dt != null) {
      dt.setNamespace(ns);
    }
    return dt;
  }

  /**
   * Always builds a reference to the named type, never an instance.
   */
  public static Datatype create(Namespace ns, QName targetName)
  {
    Datatype dt = new DatatypeRef(targetName);
    dt.setNamespace(ns);
    return dt;
  }

  /**
   * Orders against other TypeDefs by case-insensitive name; anything else compares equal, and
   * reverse and column are not used.
   */
  public int compare(Sortable other, boolean reverse, int column)
  {
    if ((other instanceof TypeDef))
    {
      return getName().toLowerCase().compareTo(((TypeDef)other).getName().toLowerCase());
    }

    return 0;
  }

  public abstract boolean equals(String value1, String value2);

  /**
   * Replaces each carriage return, tab and line feed with a space, one for one, so the length is
   * kept; the original string is returned when nothing changed.
   */
  public static String replace(String s)
  {
    if (s == null) return null;
    int length = s.length();
    char[] ca = new char[length];
    s.getChars(0, length, ca, 0);
    boolean valueChanged = false;
    for (int i = 0; i < ca.length; ++i)
    {
      char ch = ca[i];
      if ((ch == '\r') || (ch == '\t') || (ch == '\n'))
      {
        ca[i] = ' ';
        valueChanged = true;
      }

    }

    return valueChanged ? new String(ca) : s;
  }

  /**
   * After replace, each run of spaces shrinks to one and the result is trimmed. Example: "  a\t\tb
   * " becomes "  a  b  ", then " a b ", then "a b". Trimming happens only when a space was seen,
   * and a string without spaces has nothing to trim anyway.
   */
  public static String collapse(String s)
  {
    String cs = replace(s);
    int length = cs.length();
    StringBuilder sb = new StringBuilder(length);
    boolean prevWasSpace = false;
    boolean valueChanged = false;
    for (int i = 0; i < length; ++i)
    {
      char ch = cs.charAt(i);
      if (ch == ' ')
      {
        if (!prevWasSpace)
        {
          prevWasSpace = true;
          sb.append(' ');
          valueChanged = true;
        }
      }
      else {
        prevWasSpace = false;
        sb.append(ch);
      }
    }

    return valueChanged ? sb.toString().trim() : cs;
  }

  /**
   * wsType 2 replaces, 3 collapses, and 1 or any other value returns the string unchanged; null
   * stays null.
   */
  public static String handleWhiteSpace(String s, int wsType)
  {
    if (s == null) return null;
    String hs = null;
    if (wsType == 2)
      hs = replace(s);
    else if (wsType == 3)
      hs = collapse(s);
    else {
      hs = s;
    }
    return hs;
  }

  /**
   * Always throws, joining the localized messages one per line; an empty list gives an exception
   * with an empty message. Every element must be a LocalizedMessage.
   */
  public static void throwNSException(List errors, Locale locale)
    throws NSException
  {
    StringBuilder sb = new StringBuilder();
    for (Object error : errors) {
      sb.append(((LocalizedMessage)error).getLocalizedMessage(locale));
      sb.append('\n');
    }

    throw new NSException(sb.toString());
  }

  public boolean targetExists()
  {
    return true;
  }

  public boolean isUnionType()
  {
    return false;
  }

  public boolean isListType()
  {
    return false;
  }

  /**
   * Null unless both a local name and an owner are set; the namespace part comes from the owner's
   * target namespace.
   */
  public QName getQName()
  {
    return (this._ncName != null) && (getOwner() != null) ? QName.create(getOwner().getTargetNamespace(), this._ncName) : null;
  }

  public void setExpanded(boolean isExpanded)
  {
    this._isExpanded = isExpanded;
  }

  public boolean isExpanded()
  {
    return this._isExpanded;
  }

  public NSName getTargetOwnerName()
  {
    return null;
  }

  public void setTargetOwnerName(NSName name)
  {
  }

  /**
   * Edges for graph traversal: the base type first, if there is one, then one LegacyFacet per
   * facet key from the metadata record, carrying the current value, or null when getFacets has
   * none for that key.
   */
  public XSNode[] edges()
  {
    List c = new ArrayList();

    IData facets = getFacets();
    String[] keys = getFacetKeys();
    Datatype baseType = getBase();
    if (baseType != null)
    {
      c.add(baseType);
    }
    IDataCursor fc = facets.getCursor();
    for (String key1 : keys)
    {
      String key = key1;
      Object value = IDataUtil.get(fc, key1);
      c.add(new LegacyFacet(key, value));
    }
    return (XSNode[])c.toArray(new XSNode[0]);
  }

  public boolean isTerminal()
  {
    return false;
  }

  /**
   * Facet keys are the field names of the subclass's metadata record, in field order.
   */
  public String[] getFacetKeys()
  {
    NSRecord record = getFacetsMetadata();
    NSField[] fields = record.getFields();
    String[] facetKeys = new String[fields.length];
    for (int i = 0; i < facetKeys.length; ++i)
    {
      facetKeys[i] = fields[i].getName();
    }
    return facetKeys;
  }

  /**
   * Both overloads look the message up in DatatypeMessageBundle by key; the second one adds a
   * single substitution value.
   */
  protected static void addError(List<LocalizedMessage> errorList, String bundleKey)
  {
    errorList.add(new LocalizedMessage(DatatypeMessageBundle.class, bundleKey, ""));
  }

  protected static void addError(List<LocalizedMessage> errorList, String bundleKey, String substitution)
  {
    errorList.add(new LocalizedMessage(DatatypeMessageBundle.class, bundleKey, "", substitution));
  }

  public Constraint[] getDisplayableConstraints()
  {
    return null;
  }

  /**
   * Registers the names stored under internalType; they must match the DATATYPE_* codes, and
   * unknown is the fallback used when a record is read.
   */
  static
  {
    internalTypeEnum.addInt("instance", 1);
    internalTypeEnum.addInt("reference", 2);
    internalTypeEnum.addInt("list", 3);
    internalTypeEnum.addInt("union", 4);
    internalTypeEnum.addInt("unknown", 10);
  }
}
