/*
 * Validates strings as double-precision numbers against optional enumeration, lower-bound,
 * upper-bound and regular-expression facets, and converts those facets to and from the platform's
 * IData and Values forms. setFacets parses and cross-checks an incoming facet set and collects
 * every problem before committing anything. validate then reads the committed numbers and found
 * flags to judge a value. The found flags decide which bounds are active, and _initialized
 * together with each flag decides whether a bound is written out by getFacets, getValues, getIData
 * and getView. setValues and setIData read back the same keys those writers produce, so a datatype
 * can be saved and restored.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * wM Datatype based on XSD's <b>xsd:double</b> datatype. It corresponds to a
 * 64-bit IEEE 754 floating point number.
 * 
 * wM Datatype带有的facet如下:
 * <li>enumeration
 * <li>minExclusive
 * <li>minInclusive
 * <li>maxExclusive
 * <li>maxInclusive
 * <li>pattern
 */
public class WmDouble extends Datatype {

  //wM Datatype带有的facet:
  double[] _enumeration;  //枚举值
  double _maxInclusive;  //最大值(包括在范围以内)
  double _maxExclusive;  //最大值(不包括在范围以内)
  double _minInclusive;  //最小值(包括在范围以内)
  double _minExclusive;  //最小值(不包括在范围以内)
  /**
   * _initialized becomes true on the first setFacets call, even one that fails, or is loaded by
   * setValues and setIData. Until then no bound is written out, even if its flag is true.
   */
  boolean _initialized = false;
  /**
   * Each found flag marks a bound as active for validate. setFacets leaves at most one flag of
   * each min or max pair true, because a second bound on the same side is reported but never
   * parsed. The setters below never change these flags.
   */
  boolean _foundMinI = false;
  boolean _foundMinE = false;
  boolean _foundMaxI = false;
  boolean _foundMaxE = false;

  /**
   * Default constructor.
   */
  public WmDouble() {
    super();
  }

  /**
   * Returns the stored array itself, or null when no enumeration is set. The bound getters below
   * return their field even when its found flag is false, in which case validate ignores it.
   */
  public double[] getEnumeration() {
    return _enumeration;
  }

  public double getMaxInclusive() {
    return _maxInclusive;
  }

  public double getMaxExclusive() {
    return _maxExclusive;
  }

  public double getMinInclusive() {
    return _minInclusive;
  }

  public double getMinExclusive() {
    return _minExclusive;
  }

  /**
   * Stores the given array as is, without copying, so later changes to it reach validate. No range
   * or pattern check is done here, unlike in setFacets.
   */
  public void setEnumeration(double[] enumeration) {
    this._enumeration = enumeration;
  }

  /**
   * Only changes the number. The bound takes effect in validate only if its found flag is already
   * true, for example after setFacets or setIData set it.
   */
  public void setMaxInclusive(double maxInclusive) {
    _maxInclusive = maxInclusive;
  }

  public void setMaxExclusive(double maxExclusive) {
    _maxExclusive = maxExclusive;
  }

  public void setMinInclusive(double minInclusive) {
    _minInclusive = minInclusive;
  }

  public void setMinExclusive(double minExclusive) {
    _minExclusive = minExclusive;
  }

  /**
   * Record that describes the facet fields, built lazily.
   */
  private static NSRecord _nsRecord = null;

  /**
   * Return the Facets metadata.
   * 
   * @return Facets metadata
   */
  public NSRecord getFacetsMetadata() {
    // The record is static and built on the first call from any instance, then shared by all
    // instances. It lists six facet names; enumeration and pattern are created with a different
    // last argument than the four bounds.
    if (_nsRecord == null) {
      _nsRecord = new NSRecord(null);

      NSField nsf;
      nsf = new NSField(null, "enumeration", 1, 1);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "minInclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "minExclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "maxInclusive", 1, 0);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "maxExclusive", 1, 0);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "pattern", 1, 1);
      _nsRecord.addField(nsf);
    }

    return _nsRecord;
  }

  /**
   * Return the IData representation of the Facets defined for this data type.
   * 
   * @return Facets IData representation
   */
  public IData getFacets() {
    //the data to be returned
    IData data = super.getFacets();

    // Bounds are written as Double.toString text, so 5 becomes "5.0", and only when set; an unset
    // bound maps to null. Enumeration entries are converted the same way.
    Object[][] object2dArray = new Object[][] { 
        { "enumeration", convertToStringArray(_enumeration) },
        { "minInclusive", (_initialized && _foundMinI) ? Double.toString(_minInclusive) : null },
        { "minExclusive", (_initialized && _foundMinE) ? Double.toString(_minExclusive) : null },
        { "maxInclusive", (_initialized && _foundMaxI) ? Double.toString(_maxInclusive) : null },
        { "maxExclusive", (_initialized && _foundMaxE) ? Double.toString(_maxExclusive) : null } };
    //merge the Object[][] into the orig data.
    //1.合并到了data里面,其实整个方法都是操作它的
    //2.merge方法会将新的Obj进行同步操作
    IDataUtil.merge(IDataFactory.create(object2dArray), data);

    return data;
  }

  /**
   * Validate and set the facets of this datatype. The new values are only
   * applied if all of them are valid.
   * 
   * @param facets
   * @param locale
   * @throws NSException 
   */
  public void setFacets(IData facets, Locale locale) throws NSException {
    // Errors are gathered here rather than thrown one by one, so the caller gets every problem in
    // a single NSException.
    List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
    super.setFacets(facets, locale);

    // Each bound is read as a string; a key absent from facets gives null and leaves that bound
    // unset for this call.
    IDataCursor cursor = facets.getCursor();
    String minI = IDataUtil.getString(cursor, "minInclusive");
    String minE = IDataUtil.getString(cursor, "minExclusive");
    String maxI = IDataUtil.getString(cursor, "maxInclusive");
    String maxE = IDataUtil.getString(cursor, "maxExclusive");
    // _initialized is set before any check and is not reset if the facet set is later rejected.
    _initialized = true;
    // The old flags are kept so a rejected facet set can restore them. The flags are then cleared
    // so that a bound counts only if this facet set supplies it.
    boolean oldFoundMinI = _foundMinI, oldFoundMinE = _foundMinE;
    boolean oldFoundMaxI = _foundMaxI, oldFoundMaxE = _foundMaxE;
    _foundMinI = _foundMinE = _foundMaxI = _foundMaxE = false;
    
    // Placeholders only. Whenever one survives, either its flag is false or a parse error blocks
    // the commit, so it is never stored as a bound. Double.MIN_VALUE is the smallest positive
    // double, not the most negative.
    double minInclusive = Double.MIN_VALUE;
    double minExclusive = Double.MIN_VALUE;
    if (minI != null) {
      this._foundMinI = true; 
      try { 
        minInclusive = Double.valueOf(minI).doubleValue();
      } catch (NumberFormatException e) {
        addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
      }
      // 违规: 是混合了minInclusive和minExclusive,要分别只能设置其中一个
      if (minE != null) {
        // When both lower bounds are given, only minInclusive is parsed; minExclusive stays
        // unflagged and this error blocks the commit.
        addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
      }
    }
    else {
      try { 
        // minExclusive is read only when minInclusive is absent.
        if (minE != null) {
          _foundMinE = true;
          minExclusive = Double.valueOf(minE).doubleValue();
        }
      } catch (NumberFormatException e) { 
        addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
      }
    }
      
    // Same scheme for the upper bounds, with Double.MAX_VALUE as placeholder.
    double maxInclusive = Double.MAX_VALUE;
    double maxExclusive = Double.MAX_VALUE;
    if (maxI != null) {
      _foundMaxI = true; 
      try { 
        maxInclusive = Double.valueOf(maxI).doubleValue();
      } catch (NumberFormatException e) { 
        addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
      }
      // 违规: 是混合了maxInclusive和maxExclusive,要分别只能设置其中一个
      if (maxE != null) {
        addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
      }
    } else {
      try { 
        if (maxE != null) {
          _foundMaxE = true;
          maxExclusive = Double.valueOf(maxE).doubleValue();
        }
      } catch (NumberFormatException e) { 
        addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
      }
    }
    //MaxI要大于MinI
    if (_foundMaxI) { 
      //比较最大边界值和最小边界值(包含边界)
      if (_foundMinI && maxInclusive < minInclusive) {
        // Only a strictly smaller max is rejected, so equal bounds pass: minInclusive 5 with
        // maxInclusive 5 admits exactly 5. A bound that failed to parse is compared through its
        // placeholder and can add a further error here.
        addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
      }
      //MinE也同样要满足
      if (_foundMinE && maxInclusive < minExclusive) {
        addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
      }
    }
    
    //MaxE要大于MinI
    if (_foundMaxE) { 
      // The mixed pairs use the same strict less-than test as the inclusive pairs above.
      if (_foundMinI && maxExclusive < minInclusive) {
        addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
      }
      //MinE也同样要满足
      if (_foundMinE && maxExclusive < minExclusive) {
        addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
      }
    }
    ////////////////// pattern处理 //////////////////
    String[] strPatterns = (String[]) IDataUtil.get(cursor, "pattern");
    // Patterns are compiled before the enumeration is read so that each enumeration item can be
    // checked against them below.
    Pattern[] patterns = null;
    if (strPatterns != null) {
      // 校验正则规则并编译
      patterns = new Pattern[strPatterns.length];
      for (int i = 0; i < strPatterns.length; i++) {
        // Empty pattern strings are skipped and leave a null slot at that index, which keeps
        // patterns aligned with strPatterns.
        if (strPatterns[i].length() > 0) {
          try {
            patterns[i] = Pattern.compile(strPatterns[i]);
          } catch (PatternSyntaxException pse) {
            // A bad expression is reported with its text and leaves a null slot; the remaining
            // patterns are still compiled.
            addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
          }
        }
      }
    }

    ////////////////// enumeration处理 //////////////////
    double[] enumeration = null;
    String[] strEnum = (String[]) IDataUtil.get(cursor, "enumeration");
    // The cursor is released here because enumeration is the last key read from facets.
    cursor.destroy();
    if (strEnum != null) {
      enumeration = new double[strEnum.length];
      for (int i = 0; i < strEnum.length; i++) {
        // If the item does not parse, it keeps this placeholder and still goes through the range
        // and pattern checks, so one bad item can add more than one error.
        double enumerationItem = Double.MIN_VALUE;
        String strEnumItem = strEnum[i];
        // 枚举值必须符合当前类型(double)字串
        try {
          enumerationItem = Double.valueOf(strEnumItem);
        } catch (NumberFormatException e) {
          addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, strEnumItem);
        }

        // 枚举值是否在最大值和最小值范围内
        if (_foundMaxI) {
          // The branches cover each pairing of at most one min and one max bound. Inclusive bounds
          // use < and >, exclusive ones <= and >=. With minExclusive 0 and maxInclusive 10, "0" is
          // out of range and "10" is in range.
          if (_foundMinI) {
            if (enumerationItem < minInclusive || enumerationItem > maxInclusive) {
              addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
            }
          } else if (_foundMinE) {
            if (enumerationItem <= minExclusive || enumerationItem > maxInclusive) {
              addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
            }
          } else if (enumerationItem > maxInclusive) {
            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
          }
        } else if (_foundMaxE) {
          if (_foundMinI) {
            if (enumerationItem < minInclusive || enumerationItem >= maxExclusive) {
              addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
            }
          } else if (_foundMinE) {
            if (enumerationItem <= minExclusive || enumerationItem >= maxExclusive) {
              addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
            }
          } else if (enumerationItem >= maxExclusive) {
            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
          }
        } else if ((_foundMinI && enumerationItem < minInclusive)
            || (_foundMinE && enumerationItem <= minExclusive)) {
          // With no max bound only the min side is tested, so minInclusive 1 rejects "0.5" and
          // minExclusive 1 rejects "1".
          addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
        }

        // 枚举值是否匹配pattern
        if (!checkEnumPattern(strEnumItem, patterns)) {
          // The item's original text, not its parsed number, is passed to the pattern check.
          addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, strEnumItem);
        }

        // Items are stored at their input index, so the array keeps the input order and length,
        // duplicates included.
        enumeration[i] = enumerationItem;
      }
    }
    
    //check to see if none of the values entered are an error
    if (errors.isEmpty()) {
      //set them to the validated values
      if (_foundMinI) _minInclusive = minInclusive;
      // Only bounds given in this facet set are overwritten. An omitted bound keeps its old
      // number, but its flag is now false, so validate and the writers ignore it.
      if (_foundMinE) _minExclusive = minExclusive;
      if (_foundMaxI) _maxInclusive = maxInclusive;
      if (_foundMaxE) _maxExclusive = maxExclusive;
      // Enumeration and patterns are replaced outright, so a facet set without them clears them by
      // storing null.
      this._enumeration = enumeration;
      this._strPatterns = strPatterns;
      this._patterns = patterns;
    }
    else {
      // On failure the flags return to their earlier values. The bound numbers, enumeration and
      // patterns were not touched, so the prior facets stay in effect.
      _foundMinI = oldFoundMinI;
      _foundMinE = oldFoundMinE;
      _foundMaxI = oldFoundMaxI;
      _foundMaxE = oldFoundMaxE;
      //throw the exception with the collected LocalizedMessages
      throwNSException(errors, locale);
    }
  }//end of setFacets

  /**
   * Valide对应的值是否符合此xsd:double类型
   * 
   * <p>
   * Validate <b>rawValue</b> with the rules of this data type. If
   * <b>rawValue</b> is not valid according to this data type, add one or more
   * entries to the <b>workspace</b> explaining why the raw value does not
   * validate against this data type. A raw value is considered to be the
   * lexical representation of a particular in-memory value, as expressed in the
   * format of the datatype. For example, a valid rawValue for the wM datatype
   * xsd:boolean would be "true."
   * </p> 
   * 
   * @param rawValue
   *          the raw value string
   * @param workspace
   *          a ValidationWorkspace
   * 
   * @return whether or not validation succeeded
   * 
   */
  public boolean validate(String rawValue, Object workspace) {
    // 对传入的字符串做空白字符处理
    rawValue = handleWhiteSpace(rawValue, 3);
    
    // Whitespace is handled before any check, so the superclass check, parsing and the pattern
    // check all see the adjusted string.
    boolean valid = true;

    // 声明类型检查
    valid = super.validate(rawValue, workspace);
    
    // 类型声明检查没有通过则直接返回报错.
    if(!valid)
    {
      return false;
    }

    // The workspace is required from here on; with null the method returns false without recording
    // why.
    ValidationWorkspace ws = (ValidationWorkspace) workspace;

    if (ws == null)
      return false;

    // XSD:double是64-bit双精度的IEEE 754浮点数
    double value;
    try {
      // Java's Double.valueOf also accepts forms such as "NaN", "Infinity", hex notation and a
      // trailing d or f, so such text reaches the facet checks.
      value = Double.valueOf(rawValue);
    } catch (NumberFormatException e) {
      valid = false;
      ws.addError("DT-Double004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
      return valid;
    }

    ////////////////// 检查是否越过范围 //////////////////
    if (_enumeration != null) {
      // 如果存在枚举值,则必须是其中一个才有效.
      for (int i = 0; i < _enumeration.length; i++) {
        // When an enumeration is set, it replaces the range and pattern checks, which setFacets
        // already applied to each item. Matching uses ==, so 0 matches an entry of -0.0 and NaN
        // never matches.
        if (value == _enumeration[i]) {
          return valid;
        }
      }

      valid = false;
      // Reached only when no entry equals the value.
      ws.addError("DT-Double001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
    } else {
      //检查最小值是否比指定的_minInclusive还要小
      if(_foundMinI)
      {
        // Each bound check adds its own error and moves on, so one value can collect several
        // errors. Validation stops early, returning the result so far, once ws.isCompleted() is
        // true. With minInclusive 1, the value 1 passes.
        if (value < _minInclusive) {
          ws.addError("DT-Double002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
          valid = false;
        }
      }
      if (ws.isCompleted()) {
        return valid;
      }

      //检查最小值是否比指定的_minExclusive还要小
      if(_foundMinE)
      {
        // Exclusive bound: with minExclusive 1 the value 1 fails, while 1.0001 passes.
        if (value <= _minExclusive) {
          ws.addError("DT-Double002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
          valid = false;
        }
      }
      if (ws.isCompleted()) {
        return valid;
      }

      //检查最大值是否比指定的_maxInclusive还要大
      if(_foundMaxI)
      {
        if (value > _maxInclusive) {
          ws.addError("DT-Double003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
          valid = false;
        }
      }
      if (ws.isCompleted()) {
        return valid;
      }
      
      //检查最大值是否比指定的_maxExclusive还要大
      if(_foundMaxE) {
        // With maxExclusive 10, the value 10 fails here, whereas maxInclusive 10 would accept it
        // above.
        if (value >= _maxExclusive) {
          ws.addError("DT-Double003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
          valid = false;
        }
      }
      if (ws.isCompleted()) {
        return valid;
      }

      // The pattern check runs on the whitespace-adjusted text, not on the parsed number.
      if (!checkPattern(rawValue, ws)) valid = false;
    }
    
    return valid;
  }
  
  /**
   * Restores state from the keys written by getValues. An absent enumeration keeps the current
   * array, and entries that do not parse are dropped. A bound that is absent or not a number
   * leaves its field as it was, unlike setIData, which falls back to defaults.
   */
  public void setValues(Values values) {
    super.setValues(values);
    String[] enumStrings = (String[]) values.get("enumeration");
    if (enumStrings != null)
      _enumeration = convertTodoubleArray(enumStrings);
    // The flags are read independently, so both bounds of a pair can be active if the stored
    // values say so.
    _foundMinI = values.getBoolean("foundMinI");
    _foundMinE = values.getBoolean("foundMinE");
    _foundMaxI = values.getBoolean("foundMaxI");
    _foundMaxE = values.getBoolean("foundMaxE");
    _initialized = values.getBoolean("initialized");
    
    try{
      String s = values.getString("minInclusive");
      if (s != null) _minInclusive = Double.valueOf(s).doubleValue();
    }
    catch(NumberFormatException e){
    }
    try{
      String s = values.getString("minExclusive");
      if (s != null) _minExclusive = Double.valueOf(s).doubleValue();
    }
    catch(NumberFormatException e){
    }
    
    try{
      String s = values.getString("maxInclusive");
      if (s != null) _maxInclusive = Double.valueOf(s).doubleValue();
    }
    catch(NumberFormatException e){
    }
    
    try{
      String s = values.getString("maxExclusive");
      if (s != null) _maxExclusive = Double.valueOf(s).doubleValue();
    }
    catch(NumberFormatException e){
    }
  }
  
  /**
   * Writes the keys setValues reads: flags and initialized as "true" or "false" text, and each
   * bound as text only when _initialized and its flag are true. These are copied over the
   * superclass's Values, which is returned.
   */
  public Values getValues() {
    Object[][] obj2dArray = new Object[][] { 
        { "enumeration", convertToStringArray(_enumeration) },
        { "foundMinI", String.valueOf(_foundMinI) },
        { "foundMinE", String.valueOf(_foundMinE) },
        { "foundMaxI", String.valueOf(_foundMaxI) },
        { "foundMaxE", String.valueOf(_foundMaxE) },
        { "initialized", String.valueOf(_initialized) },
        { "minInclusive", (_initialized && _foundMinI) ? Double.toString(_minInclusive) : null },
        { "minExclusive", (_initialized && _foundMinE) ? Double.toString(_minExclusive) : null },
        { "maxInclusive", (_initialized && _foundMaxI) ? Double.toString(_maxInclusive) : null },
        { "maxExclusive", (_initialized && _foundMaxE) ? Double.toString(_maxExclusive) : null } };

    Values origValues = super.getValues();
    
    Values values = new Values(obj2dArray);
    origValues.copyFrom(values);

    return origValues;
  }

  public void setIData(IData data) {
    String[] enumStrings = null;
    super.setIData(data);
    IDataCursor cursor = data.getCursor();
    // enumStrings stays null when the key is absent, which clears _enumeration through
    // convertTodoubleArray.
    if (cursor.first("enumeration")){
      enumStrings = (String[]) cursor.getValue();
    }  
    _enumeration = convertTodoubleArray(enumStrings);
    this._foundMinI = IDataUtil.getBoolean(cursor, "foundMinI");
    this._foundMinE = IDataUtil.getBoolean(cursor, "foundMinE");
    this._foundMaxI = IDataUtil.getBoolean(cursor, "foundMaxI");
    this._foundMaxE = IDataUtil.getBoolean(cursor, "foundMaxE");
    this._initialized = IDataUtil.getBoolean(cursor, "initialized");
    
    try {
      // cursor.first positions the cursor on the key and IDataUtil.getString reads the value
      // there. An absent or unparsable bound resets the field to Double.MIN_VALUE for minimums and
      // Double.MAX_VALUE for maximums.
      if(cursor.first("minInclusive")) {
        this._minInclusive = Double.valueOf(IDataUtil.getString(cursor)).doubleValue();
      }
      else {
        this._minInclusive = Double.MIN_VALUE;
      }
    }
    catch(NumberFormatException e) {
      this._minInclusive = Double.MIN_VALUE;
    }
    
    try {
      if(cursor.first("minExclusive")) {
        this._minExclusive = Double.valueOf(IDataUtil.getString(cursor)).doubleValue();
      }
      else {
        this._minExclusive = Double.MIN_VALUE;
      }
    }
    catch(NumberFormatException e) {
      this._minExclusive = Double.MIN_VALUE;
    }
    
    try {
      if(cursor.first("maxInclusive")) {
        this._maxInclusive = Double.valueOf(IDataUtil.getString(cursor)).doubleValue();
      }
      else {
        this._maxInclusive = Double.MAX_VALUE;
      }
    }
    catch(NumberFormatException e) {
      this._maxInclusive = Double.MAX_VALUE;
    }
    
    try {
      if(cursor.first("maxExclusive")) {
        this._maxExclusive = Double.valueOf(IDataUtil.getString(cursor)).doubleValue();
      }
      else {
        this._maxExclusive = Double.MAX_VALUE;
      }
    }
    catch(NumberFormatException e) {
      this._maxExclusive = Double.MAX_VALUE;
    }
    // Released only after all keys are read, since each bound lookup reuses the same cursor.
    cursor.destroy();  
  }
  
  /**
   * Builds the same key set as getValues and merges it into the superclass IData, so setIData can
   * read it back.
   */
  public IData getIData() {
    //get IData representation of wm datatype values
    Object[][] obj2dArray = new Object[][] {
        { "enumeration", convertToStringArray(_enumeration) },
        { "foundMinI", String.valueOf(_foundMinI) },
        { "foundMinE", String.valueOf(_foundMinE) },
        { "foundMaxI", String.valueOf(_foundMaxI) },
        { "foundMaxE", String.valueOf(_foundMaxE) },
        { "initialized", String.valueOf(_initialized) },
        { "minInclusive", (_initialized && _foundMinI) ? Double.toString(_minInclusive) : null },
        { "minExclusive", (_initialized && _foundMinE) ? Double.toString(_minExclusive) : null },
        { "maxInclusive", (_initialized && _foundMaxI) ? Double.toString(_maxInclusive) : null },
        { "maxExclusive", (_initialized && _foundMaxE) ? Double.toString(_maxExclusive) : null } };
    //the data to be returned
    IData data = super.getIData();
    IDataUtil.merge(IDataFactory.create(obj2dArray), data);
    return data;
  }

  /**
   * The same key set again, copied over the superclass's view.
   */
  public Values getView() {
    Object[][] obj2dArray = new Object[][] { 
        { "enumeration", convertToStringArray(_enumeration) },
        { "foundMinI", String.valueOf(_foundMinI) },
        { "foundMinE", String.valueOf(_foundMinE) },
        { "foundMaxI", String.valueOf(_foundMaxI) },
        { "foundMaxE", String.valueOf(_foundMaxE) },
        { "initialized", String.valueOf(_initialized) },
        { "minInclusive", (_initialized && _foundMinI) ? Double.toString(_minInclusive) : null },
        { "minExclusive", (_initialized && _foundMinE) ? Double.toString(_minExclusive) : null },
        { "maxInclusive", (_initialized && _foundMaxI) ? Double.toString(_maxInclusive) : null },
        { "maxExclusive", (_initialized && _foundMaxE) ? Double.toString(_maxExclusive) : null } };

    Values origValues = super.getView();
    
    Values values = new Values(obj2dArray);
    origValues.copyFrom(values);

    return origValues;
  }

  /**
   * Returns null for null input. Each number becomes Double.toString text, so 2 becomes "2.0" and
   * 1e10 becomes "1.0E10".
   */
  String[] convertToStringArray(double[] doubleArray) {
    if (doubleArray == null) {
      return null;
    }
    String[] stringArray = new String[doubleArray.length];

    for (int i = 0; i < stringArray.length; i++) {
      stringArray[i] = Double.toString(doubleArray[i]);
    }
    return stringArray;
  }

  /**
   * Returns null for null input. Entries that are not numbers are skipped, so the result can be
   * shorter than the input: {"1","x","2.5"} gives {1.0, 2.5}.
   */
  double[] convertTodoubleArray(String[] stringArray) {
    if (stringArray == null) {
      return null;
    }
    List<Double> list = new ArrayList<Double>();
    for (String str : stringArray) {
      try{
      list.add(new Double(str));
      }
      catch(NumberFormatException e){}
    }
    double[] doubleArray = new double[list.size()];
    for (int i = 0; i < doubleArray.length; i++)
      doubleArray[i] = list.get(i);

    return doubleArray;
  }
  
  /**
   * Compares two lexical values by number, so "1" and "1.0" are equal. A null argument gives
   * false, and non-numeric text throws NumberFormatException. Double.equals compares bit patterns,
   * so "NaN" equals "NaN" while "0" and "-0" differ.
   */
  public boolean equals(String stringValue1, String stringValue2) {
    if(stringValue1 == null || stringValue2 == null) {
      return false;
    }
    Double doubleValue1 = Double.valueOf(stringValue1);
    Double doubleValue2 = Double.valueOf(stringValue2);
    return doubleValue1.equals(doubleValue2);
  }
}
