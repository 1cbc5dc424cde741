/*
 * Models an OpenAPI callback as an ordered map from expression strings to PathItems, and converts
 * it to and from IData on top of BaseModel's description and extensions. The expressions map is
 * written under the expressions key through PathItem helpers. The static helpers convert a whole
 * name-to-Callback map, storing each callback's IData under its name.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class Callback extends BaseModel {

  /**
   * Callback key.
   */
  public static final String KEY = "callbacks";

  /**
   * Expressions.
   */
  public static final String EXPRESSIONS_KEY = "expressions";

  /**
   * Map of paths serving as callbacks.
   */
  private Map<String, PathItem> expressions;


  /**
   * Leaves expressions null until addCallBack or setExpressions supplies it.
   */
  public Callback() {

  }

  public Callback(IData data) {
    this.setFromData(data);
  }

  /**
   * @see com.wm.lang.ns.openapi.models.BaseModel#getAsData()
   */
  @Override
  public IData getAsData() {

    IData data = super.getAsData();
    IDataCursor cursor = data.getCursor();
    if (expressions != null) {
      IDataUtil.put(cursor, EXPRESSIONS_KEY, PathItem.getPathMapAsIData(expressions));
    }
    return data;
  }

  /**
   * @see com.wm.lang.ns.openapi.models.BaseModel#setFromData(com.wm.data.IData)
   */
  @Override
  public void setFromData(IData iData) {
    // Null input returns before the superclass runs, leaving every field unchanged.
    if (iData == null) {
      return;
    }
    super.setFromData(iData);
    // expressions is replaced only when the key is present; otherwise the existing map is kept.
    if (IDataUtil.get(iData.getCursor(), EXPRESSIONS_KEY) != null) {
      expressions = PathItem.buildParameterMapFromIData(IDataUtil.getIData(iData.getCursor(), EXPRESSIONS_KEY));
    }

  }

  /**
   * Creates the map on first use as a LinkedHashMap, so expressions keep insertion order; adding
   * an existing expression replaces its PathItem.
   */
  public void addCallBack(String expression, PathItem callback) {
    if (expressions == null) {
      expressions = new LinkedHashMap<String, PathItem>();
    }
    expressions.put(expression, callback);
  }

  public static IData getCallbackMapAsIData(Map<String, Callback> callbacks) {
    IData iData = IDataFactory.create();
    IDataCursor cursor = iData.getCursor();
    if (callbacks != null) {
      for (Map.Entry<String, Callback> entry : callbacks.entrySet()) {
        cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
      }
    }
    return iData;
  }

  public static Map<String, Callback> buildCallbackMapFromIData(IData iData) {
    if (iData == null) {
      return null;
    }
    Map<String, Callback> callbacks = new LinkedHashMap<String, Callback>();
    IDataCursor cursor = iData.getCursor();
    while (cursor.next()) {
      // Each value must be an IData, since it is cast before being handed to the Callback
      // constructor; the LinkedHashMap keeps the cursor's key order.
      callbacks.put(cursor.getKey(), new Callback((IData) cursor.getValue()));
    }
    return callbacks;
  }

  /**
   * @return the expressions
   */
  public Map<String, PathItem> getExpressions() {
    return expressions;
  }


  /**
   * @param expressions the expressions to set
   */
  public void setExpressions(Map<String, PathItem> expressions) {
    this.expressions = expressions;
  }
}
