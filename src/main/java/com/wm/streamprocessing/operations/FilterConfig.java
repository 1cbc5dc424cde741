package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Intermediate operation holding one filter expression string.
 */
public class FilterConfig implements IntermediateConfig{

  // fields
  private String _filterExpression;
  
  public FilterConfig(IData data) {
    if (data == null) {
      throw new IllegalArgumentException("Missing required input: filterConfig/data");
    }
    setFromData(data);
  }

  /**
   * Constructor.
   * 
   * @param filterExpression the expression used for the filter.
   */
  public FilterConfig(String filterExpression) {
    // No validation, so null is accepted here, unlike the IData constructor.
    _filterExpression = filterExpression;
  }
  
  /**
   * Set the object from data.
   * 
   * @param data to be used for creating this object.
   */
  private void setFromData(IData data) {
    IDataCursor ic = data.getCursor();
    
    // Set the filterExpression
    _filterExpression = IDataUtil.getString(ic, "filterExpression");
    // An empty expression is accepted; only a missing one is rejected.
    if (_filterExpression == null) {
      throw new IllegalArgumentException("Missing required input: filterExpression");
    }
  }
  
  public IData getTypeData() {
    // The data
    IData data = IDataFactory.create();
    
    // The NameValue array
    IData[] nameValue = new IData[1];
    
    // Add filterExpression to nameValue/0
    nameValue[0] = IDataFactory.create();
    IDataCursor ic = nameValue[0].getCursor();
    IDataUtil.put(ic, "name", "filterExpression");
    IDataUtil.put(ic, "value", _filterExpression);
    
    // Add nameValue to data
    ic = data.getCursor();
    IDataUtil.put(ic, "nameValue", nameValue);
    ic.destroy();
    
    return data;
  }
  
  public OperationType getType()
  {
    return OperationType.FILTER;
    }
  
  public String getFilterExpression() {
    return _filterExpression;
    }

  public void setFilterExpression(String filterExpression) {
    this._filterExpression = filterExpression;
  }
}
