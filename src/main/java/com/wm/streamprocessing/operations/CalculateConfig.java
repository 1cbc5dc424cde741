package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Terminal operation that computes the listed functions on one input field. It never groups, so
 * getGroupBy is always NONE.
 */
public class CalculateConfig implements TerminalConfig {

  // fields
  private String _fieldName;
  private String _functions;
  private List<FieldAndFunctionPair> _fieldFunctionPairs;
  
  /**
   * Enumeration containing function types.
   */
  public static enum FunctionType {
    AVERAGE("average", "avg"),
    COUNT("count", "count"),
    MAX("max", "max"),
    MIN("min", "min"),
    STANDARD_DEV("standard deviation", "stdev"),
    SUM("sum", "sum");
    
    // attributes
    String display;
    String abbreviation;

    /**
     * Construct a new FunctionType
     * 
     * @param display
     *            the display name
     * @param abbreviation
     *            the abbreviation used for names
     */
    FunctionType(String display, String abbreviation) {
      this.display = display;
      this.abbreviation = abbreviation;
    }
    
    /**
     * Returns the display name for this function.
     * @return display the display name
     */
    public String getDisplay() {
      return display;
    }
    
    /**
     * Returns the abbreviated name for this function.
     * @return abbreviation the abbreviated name
     */
    public String getAbbreviation() {
      return abbreviation;
    }
  }
  
  /**
   * Constructor.
   */
  public CalculateConfig() {
  }
  
  /**
   * Constructor.
   * 
   * @param fieldName field name
   * @param functions calculate functions 
   */
  public CalculateConfig(String fieldName, String functions) {
    _fieldName = fieldName;
    _functions = functions;
    
    // Validate functions
    if (_fieldName == null || _fieldName.length() == 0) {
      throw new IllegalArgumentException("Missing required input: inputFieldName");
    }

    // The field name is checked before the functions, so when both are missing only the field name
    // is reported.
    if (_functions == null || _functions.length() == 0) {
      throw new IllegalArgumentException("Missing required input: function");
    }
    
    // Calcuate the FieldAndFunction pairs
    String[] functionsArray = functions.split(",");
    _fieldFunctionPairs = new ArrayList<FieldAndFunctionPair>();
    for (String function : functionsArray) {
      _fieldFunctionPairs.add(new FieldAndFunctionPair(
          _fieldName, FunctionType.valueOf(function)));
    }
  }

  /**
   * Constructor.
   * 
   * @param data to be used for creating this object.
   */
  public CalculateConfig(IData data) {
    if (data == null) {
      throw new IllegalArgumentException("Missing required input: data");
    }
    
    // Set the attributes from data
    setFromData(data);
  }

  /**
   * Set this object from data.
   * 
   * @param data for this object to be created from.
   */
  private void setFromData(IData data) {
    IDataCursor ic = data.getCursor();
    
    // Set the inputFieldName
    _fieldName = IDataUtil.getString(ic, "inputFieldName");
    // Unlike the String constructor, an empty field name or functions string is accepted here. An
    // empty functions string then fails in valueOf.
    if (_fieldName == null) {
      throw new IllegalArgumentException("Missing required input: inputFieldName");
    }
    
    // Set the functions
    String functions = IDataUtil.getString(ic, "functions");
    if (functions == null) {
      throw new IllegalArgumentException("Missing required input: function");
    }
    _functions = functions;

    // Calcuate the FieldAndFunction pairs
    String[] functionsArray = functions.split(",");
    _fieldFunctionPairs = new ArrayList<FieldAndFunctionPair>();
    for (String function : functionsArray) {
      _fieldFunctionPairs.add(new FieldAndFunctionPair(
          _fieldName, FunctionType.valueOf(function)));
    }
  }

  @Override
  public GroupBy getGroupBy() {
    // NOTE: Can't group by with calculate function.
    return GroupBy.NONE;
  }

  @Override
  public void setGroupBy(GroupBy groupBy) {
    // NOTE: Can't group by with calculate function.
  }

  @Override
  public OperationType getType() {
    return OperationType.CALCULATE;
  }

  @Override
  public IData getTypeData() {
    // The data
    IData data = IDataFactory.create();
    
    // The NameValue array
    IData[] nameValue = new IData[2];
    
    // Add inputFieldName to nameValue/0
    nameValue[0] = IDataFactory.create();
    IDataCursor ic = nameValue[0].getCursor();
    IDataUtil.put(ic, "name", "inputFieldName");
    IDataUtil.put(ic, "value", _fieldName);
    
    // Add functions to nameValue/1
    nameValue[1] = IDataFactory.create();
    ic = nameValue[1].getCursor();
    IDataUtil.put(ic, "name", "functions");
    IDataUtil.put(ic, "value", _functions);
    
    // Add nameValue to data
    ic = data.getCursor();
    IDataUtil.put(ic, "nameValue", nameValue);
    ic.destroy();
    
    return data;
  }

  public String getFieldName() {
    return _fieldName;
  }

  public String getFunctions() {
    return _functions;
  }

  public void setFieldName(String fieldName) {
    this._fieldName = fieldName;
  }

  /**
   * Does not rebuild the field/function pairs, so they can fall out of step with the functions
   * string.
   */
  public void setFunctions(String functions) {
    this._functions = functions;
  }
  
  public void addFunctionFieldPair(FieldAndFunctionPair fieldFunctionPair) {
    if (_fieldFunctionPairs == null) {
      _fieldFunctionPairs = new ArrayList<FieldAndFunctionPair>();
    }
    _fieldFunctionPairs.add(fieldFunctionPair);
  }
  
  public List<FieldAndFunctionPair> getFieldFunctionPairs() {
    return _fieldFunctionPairs;
  }

  public static class FieldAndFunctionPair {
    String _field;
    FunctionType _function;
    
    public FieldAndFunctionPair(String fieldName, FunctionType function) {
      _field = fieldName;
      _function = function;
    }
    
    public String getFieldName() {
      return _field;
    }
    
    public FunctionType getFunction() {
      return _function;
    }
    
    /**
     * Example: field "my/field" with SUM gives "my/field_SUM".
     */
    public String getCalcFieldName() {
      return _field + "_" + _function;
    }
  }
}
