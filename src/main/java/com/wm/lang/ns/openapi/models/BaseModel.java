/*
 * Gives OpenAPI model classes description and extensions fields together with their IData and JSON
 * forms. getAsData and setFromData carry both fields, and subclasses extend them through super
 * calls. The extensions map is converted recursively: writing turns nested Maps into nested IData
 * and Lists into Object arrays, and reading turns nested IData into LinkedHashMaps and IData
 * arrays into Lists of maps. The JSON methods pass that same IData through IDataJSONCoder.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseModel implements IDataCodable {

  /**
   * Reference Key.
   */
  public static final String REF_KEY = "$ref";

  /**
   * Description Key.
   */
  protected static final String DESCRIPTION_KEY = "description";

  /**
   * Extensions Key.
   */
  public static final String EXTENSIONS_KEY = "extensions";

  /**
   * Description.
   */
  protected String description;

  /**
   * Extensions.
   */
  protected Map<String, Object> extentions;

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Map<String, Object> getExtentions() {
    return extentions;
  }

  public void setExtentions(Map<String, Object> extentions) {
    this.extentions = extentions;
  }

  /**
   * Writes only non-null fields, so a model with neither field set yields an empty IData.
   */
  public IData getAsData() {
    IData iData = IDataFactory.create();
    IDataCursor cursor = iData.getCursor();
    if (description != null) {
      cursor.insertAfter(DESCRIPTION_KEY, description);
    }
    if (extentions != null) {
      cursor.insertAfter(EXTENSIONS_KEY, getExtensionsMapAsIData(extentions));
    }
    return iData;
  }

  public void setFromData(IData iData) {
    if (iData == null) {
      return;
    }
    // description is always overwritten, with null when the key is missing, whereas extentions
    // keeps its old value unless the extensions key is present.
    description = IDataUtil.getString(iData.getCursor(), DESCRIPTION_KEY);
    if (IDataUtil.get(iData.getCursor(), EXTENSIONS_KEY) != null) {
      extentions = buildExtensionsMapFromIData(IDataUtil.getIData(iData.getCursor(), EXTENSIONS_KEY));
    }
  }

  /**
   * IDataCodable entry points; they delegate to setFromData and getAsData, so subclass overrides
   * apply.
   */
  public void setIData(IData data) {
    setFromData(data);
  }

  public IData getIData() {
    return getAsData();
  }

  /**
   * Public entry for the recursive conversion; a null map gives an empty IData rather than null.
   */
  public static IData getExtensionsMapAsIData(Map<String, Object> extensions) {
    IData iData = IDataFactory.create();
    if (extensions != null) {
      for (Map.Entry<String, Object> entry : extensions.entrySet()) {
        Object obj = entry.getValue();
        getIDataForObject(entry.getKey(), obj, iData);
      }
    }
    return iData;
  }

  /**
   * Returns null only for null input. The top-level map is a HashMap, so key order is not kept
   * there, while the nested maps built below are LinkedHashMaps that keep cursor order.
   */
  public static Map<String, Object> buildExtensionsMapFromIData(IData iData) {
    if (iData == null) {
      return null;
    }
    Map<String, Object> extensions = new HashMap<String, Object>();
    buildExtensionMap(iData, extensions);
    return extensions;
  }

  private static void buildExtensionMap(IData data, Map<String, Object> extensions) {
    IDataCursor cursor = data.getCursor();
    while (cursor.next()) {
      Object obj = cursor.getValue();
      if (obj instanceof IData) {
        Map<String, Object> nestedMap = new LinkedHashMap<String, Object>();
        buildExtensionMap((IData) obj, nestedMap);
        extensions.put(cursor.getKey(), nestedMap);

      } else if (obj instanceof IData[]) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        IData[] objArray = (IData[]) obj;
        for (IData ob : objArray) {
          Map<String, Object> nestedMap = new LinkedHashMap<String, Object>();
          buildExtensionMap(ob, nestedMap);
          mapList.add(nestedMap);
        }
        // IData arrays come back as a List of maps, so writing them out again goes through the
        // list branch.
        extensions.put(cursor.getKey(), mapList);
      } else {
        extensions.put(cursor.getKey(), obj);
      }
    }
  }

  /**
   * Null values are skipped, so a key mapped to null does not appear in the IData at all.
   */
  private static void getIDataForObject(String key, Object obj, IData data) {
    if (obj == null) {
      return;
    }
    if (obj instanceof Map) {
      getExtensionsMapAsIData(key, (Map<String, Object>) obj, data);
    } else if (obj instanceof List) {
      getIDataforList(key, (List<Object>) obj, data);
    } else {
      IDataUtil.put(data.getCursor(), key, obj);
    }
  }

  private static void getIDataforList(String key, List<Object> objectList, IData data) {
    if (objectList == null) {
      return;
    }
    // Example: the list [{a=1}, "x"] becomes an Object array holding an IData with a=1 followed by
    // "x"; elements that are not Maps are stored as they are, so nested Lists are not converted.
    Object[] dataArr = new Object[objectList.size()];
    int index = 0;
    for (Object object : objectList) {
      if (object instanceof Map) {
        IData dt = IDataFactory.create();
        dataArr[index] = dt;
        IDataUtil.copy(getExtensionsMapAsIData((Map<String, Object>) object), dt);
      } else {
        dataArr[index] = object;
      }
      index++;
    }
    IDataUtil.put(data.getCursor(), key, dataArr);
  }

  /**
   * Same walk as the public overload, but the finished IData is stored in data under key, which is
   * how a nested map becomes a nested IData.
   */
  private static void getExtensionsMapAsIData(String key, Map<String, Object> extensions, IData data) {
    IData iData = IDataFactory.create();
    if (extensions != null) {
      for (Map.Entry<String, Object> entry : extensions.entrySet()) {
        Object obj = entry.getValue();
        getIDataForObject(entry.getKey(), obj, iData);
      }
    }
    IDataUtil.put(data.getCursor(), key, iData);
  }

  public String getExtensionsAsJson() throws ServiceException {
    return getExtensionsAsJson(extentions);
  }

  /**
   * Returns an empty string when the map is null or empty, without calling the coder; coder
   * failures are wrapped in ServiceException.
   */
  public static String getExtensionsAsJson(Map<String, Object> extensions) throws ServiceException {
    String jsonString = "";
    try {
      if ((extensions != null) && (!extensions.isEmpty())) {
        String encoding = "UTF8";
        IDataJSONCoder jsonCoder = new IDataJSONCoder();
        jsonCoder.setPrettyPrint(true);
        // The encoding is looked up by enum constant name, so the string must exactly name a
        // JSON_ENCODING constant or valueOf throws IllegalArgumentException.
        jsonCoder.setEncoding(IDataJSONCoder.JSON_ENCODING.valueOf(encoding));
        jsonString = new String(jsonCoder.encodeToBytes(getExtensionsMapAsIData(extensions)));
      }
    } catch (InvalidDatatypeException | IOException e) {
      throw new ServiceException(e);
    }
    return jsonString;
  }

  public void setExtensionsAsJson(String jsonString) throws ServiceException {
    // A null or empty string leaves the current extensions untouched.
    if ((jsonString == null) || jsonString.isEmpty()) {
      return;
    }
    String encoding = "UTF8";
    IDataJSONCoder jsonCoder = new IDataJSONCoder();
    jsonCoder.setEncoding(IDataJSONCoder.JSON_ENCODING.valueOf(encoding));
    try {
      IData extensions = jsonCoder.decodeFromBytes(jsonString.getBytes());
      // Decoded data that holds a $rootArray key is rejected with message 106 from RESTV2Bundle
      // instead of being stored.
      if ((extensions != null) && IDataUtil.get(extensions.getCursor(), "$rootArray") != null) {
        throw new ServiceException(RESTV2Bundle.class, "106", null);
      }
      // Replaces the whole map; earlier extensions are not merged.
      extentions = buildExtensionsMapFromIData(extensions);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
  }

}
