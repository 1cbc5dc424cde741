package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Terminal operation that collects a document per event, with optional grouping, and with sorting
 * and retention that apply only when a document key is set.
 */
public class CollectConfig implements TerminalConfig {

  /**
   * Enumeration containing sort orders.
   */
  public static enum SortOrder {
    NONE,
    ASCENDING,
    DESCENDING;
    
    /**
     * Null or empty input gives NONE; other input is matched case-insensitively and throws if it
     * names no constant.
     */
    public static SortOrder value(String value) {
      if (value == null || value.length() < 1) {
        return NONE;
      }
      
      return SortOrder.valueOf(value.toUpperCase());
    }
  }
  
  /**
   * Enumeration containing retain types.
   */
  public static enum Retain {
    ALL,
    FIRST,
    LAST;
    
    /**
     * Null or empty input gives ALL; other input is matched case-insensitively and throws if it
     * names no constant.
     */
    public static Retain value(String value) {
      if (value == null || value.length() < 1) {
        return ALL;
      }
      
      return Retain.valueOf(value.toUpperCase());
    }
  }

  // fields
  private String _documentToInclude;
  private String _documentKey;
  private SortOrder _sortOrder;
  private Retain _retain;
  private GroupBy _groupBy;

  /**
   * Constructor.
   * 
   * @param documentToInclude name of the document to include in the results.
   * @param documentKey sorting key value.
   * @param groupBy grouping options.
   * @param sortOrder sort ordering.
   * @param retain retention.
   */
  public CollectConfig(String documentToInclude, String documentKey, GroupBy groupBy, 
      SortOrder sortOrder, Retain retain) {
    _documentToInclude = documentToInclude;
    _documentKey = documentKey;
    _groupBy = groupBy;
    _sortOrder = sortOrder;
    _retain = retain;
  }
  
  /**
   * Constructor.
   * 
   * @param data to be used to create this object.
   */
  public CollectConfig(IData data) {
    if (data == null) {
      throw new IllegalArgumentException("Missing required input: data");
    }

    // Set the attributes from data
    setFromData(data);
  }

  /**
   * Set the object from data.
   * 
   * @param data to be used for creating this object.
   */
  private void setFromData(IData data) {
    IDataCursor ic = data.getCursor();
    
    // Set the documentToInclude
    _documentToInclude = IDataUtil.getString(ic, "documentToInclude");
    if (_documentToInclude == null || _documentToInclude.length() < 1) {
      throw new IllegalArgumentException("Missing required input: documentToInclude");
    }
    
    // Set the groupBy
    try {
      // A missing or unknown value falls back to NONE. Matching is case-sensitive here, unlike
      // SortOrder.value and Retain.value.
      _groupBy = GroupBy.valueOf(IDataUtil.getString(ic, "groupBy"));
    } catch (Exception ex) {
      _groupBy = GroupBy.NONE;
    }
    
    // Set the documentKey
    _documentKey = IDataUtil.getString(ic, "documentKey");
    // Without a document key, any sortOrder and retain in the data are ignored and reset to NONE
    // and ALL.
    if (_documentKey == null || _documentKey.length() < 1) {
      _sortOrder = SortOrder.NONE;
      _retain = Retain.ALL;
    } else {
      // Set the sort order
      try {
        _sortOrder = SortOrder.valueOf(IDataUtil.getString(ic, "sortOrder"));
      } catch (Exception ex) {
        _sortOrder = SortOrder.NONE;
      }
      
      // Set the retain
      try {
        _retain = Retain.valueOf(IDataUtil.getString(ic, "retain"));
      } catch (Exception ex) {
        _retain = Retain.ALL;
      }
    }
  }

  @Override
  public IData getTypeData() {
    // The data
    IData data = IDataFactory.create();
    
    // The NameValue array
    IData[] nameValue = new IData[5];
    
    // Add documentToInclude to nameValue/0
    nameValue[0] = IDataFactory.create();
    IDataCursor ic = nameValue[0].getCursor();
    IDataUtil.put(ic, "name", "documentToInclude");
    IDataUtil.put(ic, "value", _documentToInclude);
    
    // Add documentKey to nameValue/1
    nameValue[1] = IDataFactory.create();
    ic = nameValue[1].getCursor();
    IDataUtil.put(ic, "name", "documentKey");
    // A null documentKey is written as is; the other entries stay present.
    IDataUtil.put(ic, "value", _documentKey);
    
    // Add groupBy to nameValue/2
    nameValue[2] = IDataFactory.create();
    ic = nameValue[2].getCursor();
    IDataUtil.put(ic, "name", "groupBy");
    IDataUtil.put(ic, "value", _groupBy.name());
    
    // Add sortOrder to nameValue/3
    nameValue[3] = IDataFactory.create();
    ic = nameValue[3].getCursor();
    IDataUtil.put(ic, "name", "sortOrder");
    IDataUtil.put(ic, "value", _sortOrder.name());
    
    // Add retain to nameValue/4
    nameValue[4] = IDataFactory.create();
    ic = nameValue[4].getCursor();
    IDataUtil.put(ic, "name", "retain");
    IDataUtil.put(ic, "value", _retain.name());
    
    // Add nameValue to data
    ic = data.getCursor(); // beginning of data object
    IDataUtil.put(ic, "nameValue", nameValue);
    ic.destroy();
    
    return data;
  }

  @Override
  public OperationType getType() {
    return OperationType.COLLECT;
  }

  public String getDocumentToInclude() {
    return _documentToInclude;
  }

  public void setDocumentToInclude(String documentToInclude) {
    this._documentToInclude = documentToInclude;
  }

  public String getDocumentKey() {
    return _documentKey;
  }

  public void setDocumentKey(String documentToKey) {
    this._documentKey = documentToKey;
  }

  @Override
  public GroupBy getGroupBy() {
    return _groupBy;
  }

  @Override
  public void setGroupBy(GroupBy groupBy) {
    this._groupBy = groupBy;
  }

  public SortOrder getSortOrder() {
    return _sortOrder;
  }

  public void setSortOrder(SortOrder sortOrder) {
    this._sortOrder = sortOrder;
  }

  public Retain getRetain() {
    return _retain;
  }

  public void setRetain(Retain retain) {
    this._retain = retain;
  }
}
