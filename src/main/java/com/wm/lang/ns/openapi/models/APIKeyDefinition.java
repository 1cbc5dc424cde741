/*
 * Describes an API-key security scheme. On top of the base definition it keeps where the key is
 * sent and the key's name. Both values are written into and read from the base IData form under
 * the "in" and "keyName" keys.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;

public class APIKeyDefinition extends AbstractSecuritySchemeDefinition {
  private static final long serialVersionUID = 168784241922960543L;
  public static final  String KEY_TYPE = "apiKey";
  private static final  String KEY_IN = "in";
  private static final  String KEY_API_KEY_NAME = "keyName";
  protected String in;
  protected String keyName;

  public APIKeyDefinition(String name, String in) {
    super(KEY_TYPE, name);
    this.in = in;
  }

  public APIKeyDefinition(String name, String in, String keyName) {
    super(KEY_TYPE, name);
    this.in = in;
    this.keyName = keyName;
  }

  public APIKeyDefinition(String name, String in, String keyName, String description) {
    super(KEY_TYPE, name, description);
    this.in = in;
    this.keyName = keyName;
  }

  /**
   * Fills every field through setFromData, including those the superclass reads there, instead of
   * through a superclass constructor.
   */
  public APIKeyDefinition(IData data) {
    this.setFromData(data);
  }

  @Override
  public void setFromData(IData data) {
    super.setFromData(data);
    this.in = IDataUtil.getString(data.getCursor(), KEY_IN);
    this.keyName = IDataUtil.getString(data.getCursor(), KEY_API_KEY_NAME);
  }

  @Override
  public IData getAsData() {
    IData iData = super.getAsData();
    // Adds the two fields to the IData built by the superclass, so one map carries both the base
    // entries and these.
    IDataUtil.put(iData.getCursor(), KEY_IN, in);
    IDataUtil.put(iData.getCursor(), KEY_API_KEY_NAME, keyName);
    return iData;
  }
  
  /**
   * @return the in
   */
  public String getIn() {
    return in;
  }

  /**
   * @param in the in to set
   */
  public void setIn(String in) {
    this.in = in;
  }

  /**
   * @return the keyName
   */
  public String getKeyName() {
    return keyName;
  }

  /**
   * @param keyName the keyName to set
   */
  public void setKeyName(String keyName) {
    this.keyName = keyName;
  }
  
  
  
}
