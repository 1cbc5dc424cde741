package com.wm.util.security;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.resources.B2BCoreMsgBundle;
import com.wm.util.JournalLogger;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>This class is responsible for sanitizing sensitive parameters (passwords/passphrases) from a {@link IDataCursor}, {@link Map} or 
 * a POJO (Plain Old Java Object).</P>
 */
public class DataSanitizer {
	
	private static final ResourceBundle BUNDLE = new B2BCoreMsgBundle(); 

  /** The default mask to use for obfusicating sensitive data values */
  public static final String DEFAULT_MASK = "*******";

  private List<String> sensitiveKeys = null;
  private String mask = DEFAULT_MASK;
  private boolean modified = false;
  private Set<Class<?>> skipClasses = null;
  private Map<Class<?>,Boolean> pojoClasses = null;
  private Set<Class<?>> scannedClasses = new HashSet<Class<?>>();

	/**
	 * <p>Creates a new instance of <code>DataSanitizer</code> for sanitizing sensitive keys.
	 * Sensitive keys are keys which represent passwords or passphrases for example. The sensitive key defintion
	 * is equivalent to whether the value associated with the key should be obfuscated or masked prior to persisting
	 * the value. For example, when persisting pipeline document to a file, any values in an IData which represent a sensitive 
	 * key like 'password' is obfuscated using this class.
   */
  public DataSanitizer(String... keys) {
    // A null or empty argument list is rejected. Blank keys are dropped below, so the key list can
    // still end up empty.
    int sz = keys == null ? 0 : keys.length;
    if (sz == 0) {
      throw new IllegalArgumentException("At least one key must be defined.");
    }

    sensitiveKeys = new ArrayList<String>();
    for (int idx=0;idx < keys.length;idx++) {
      if (keys[idx] != null && keys[idx].trim().length() > 0) {
        // Keys are stored in lower case, and every lookup lowercases its input, so matching
        // ignores case.
        sensitiveKeys.add(keys[idx].toLowerCase());
      }
    }
  }

  /** Initialize some variables */
  private void init() {
    if (skipClasses == null) {
      skipClasses = new HashSet<Class<?>>();
    }

    if (pojoClasses == null) {
      pojoClasses = new HashMap<Class<?>,Boolean>();
    } else {
      // The POJO cache is cleared on every call, so a class's classification is never reused
      // between calls. skipClasses is kept.
      pojoClasses.clear();
    }

    // The modified flag is reset per call, so the return value and any exception describe only
    // that call.
    modified = false;
    scannedClasses.clear();
  }

  /**
   * Sets a set of classes that cannot perform introspection on.
   *
   * @param classes set of classes that should be skipped during inspection
   */
  public void setSkipClasses(Class<?> ... classes) {
    if (classes != null) {
      if (skipClasses == null) {
        skipClasses = new HashSet<Class<?>>();
      } else {
        skipClasses.clear();
      }

      for (Class<?> cls : classes) {
        // A class that IData or Map can be assigned to is never skipped, so those containers are
        // always walked.
        if (!cls.isAssignableFrom(IData.class) && !cls.isAssignableFrom(Map.class)) {
          skipClasses.add(cls);
        }
      }
    }
  }

  /**
   * Retrieve the mask that will be used to hide sensitive data
   *
   * @return the mask
   */
  public String getMask() {
    return mask;
  }

  /**
   * Set the mask to use in place of sensitive data.
   * 
   * @param mask Mask to use in place of sensitive data.  The default is *******.
   */
  public void setMask(String mask) {
    this.mask = mask;
  }

  /**
   * Investigate a POJO, looking for sensitive data members and sanitize the values for those data members.
   * 
   * @param source Source PJO which needs its sensitive data hidden
   * @return <code>true</code> if the source POJO has been changed, <code>false</code> otherwise
   * @throws DataSanitizerException an error occurred during the recursion of the POJO
   */
  public synchronized boolean sanitizePojo(Object source) throws DataSanitizerException {
    try {
      init();
      if (source != null && !skipClass(source.getClass())) {
        recursePojo(source);
      }
    } catch (Exception e) {
      // The wrapped exception carries the modified flag, because values masked before the failure
      // stay masked.
      throw new DataSanitizerException(e, modified);
    }
    return modified;
  }

  /**
   * Iterate a <code>IData</code> object and hide the values for any sensitive keys
   * 
   * @param source Source <code>IData</code> object to process
   * @return <code>true</code> if the source <code>IData</code> object is changed, <code>false</code> otherwise
   * @throws DataSanitizerException an error occurred during the iteration
   */
  public synchronized boolean sanitize(IData source) throws DataSanitizerException {
    try {
      init();
      if (source != null) {
        recurseIData(source);
      }
    } catch (Exception e) {
      throw new DataSanitizerException(e, modified);
    }
    return modified;
  }

  /**
   * Iterate a <code>Map</code> object and hide the values for any sensitive keys
   * 
   * @param source Source <code>Map</code> object to process
   * @return <code>true</code> if the source <code>Map</code> object is changed, <code>false</code> otherwise
   * @throws DataSanitizerException an error occurred during the iteration
   */
  public synchronized boolean sanitize(Map<String,Object> source) throws DataSanitizerException {
    try {
      init();
      if (source != null) {
        recurseMap(source);
      }
    } catch (Exception e) {
      throw new DataSanitizerException(e, modified);
    }
    return modified;
  }

  /**
   * Iterate a <code>String</code> object and hide the values for any sensitive keys
   * 
   * @param source Source <code>String</code> object to process
   * @return sanitized <code>String</code> object
   */
  public synchronized String sanitize(String source) {
    return sanitize(source, null);
  }

  /**
   * Iterate a <code>String</code> object and hide the values for any sensitive keys
   * 
   * @param source Source <code>String</code> object to process
   * @param delimiter additional delimiter to use to determine the value to be hided for the sensitive key
   * @return sanitized <code>String</code> object
   */
  public synchronized String sanitize(String source, String delimiter) {
    String out = null;
    if (source != null) {
      String inStr = source;
      StringBuilder sbOut = null;

      ArrayList<String> delimiters = new ArrayList<String>();
      if (delimiter != null) {
        delimiters.add(delimiter);
      }
      // Other sensitive keys also end a value, so one value never swallows the next key.
      delimiters.addAll(sensitiveKeys);
  
      int sz = (sensitiveKeys == null) ? 0 : sensitiveKeys.size();
      if (sz > 0) {
        for (String key : sensitiveKeys) {
          // inStr changes after each key, so its lower case form and length are taken per key
          String lower = inStr.toLowerCase();
          int strLen = inStr.length();
          sbOut = new StringBuilder();
          int start = 0, stop = -1, keyStart = -1, keyStop = -1, keyLen = 0;
          do {
            // Matching is on the lower case copy, but the text is taken from inStr. The two have
            // the same indices only when lowercasing keeps the length.
            keyStart = lower.indexOf(key,start);
            if (keyStart >= 0) {
              keyLen = key.length();
              keyStop = Math.min(keyStart + keyLen, strLen);
    
              try {
                if (start < strLen && keyStop > start) {
                  sbOut.append(inStr.substring(start,keyStop));
                }
              } catch (StringIndexOutOfBoundsException sio) {
                JournalLogger.log(13, 77, 8, new Object[] {inStr, start, keyStop});
              }
              start = keyStop;
      
              TreeSet<Integer> stopSet = new TreeSet<Integer>();
              for (String delim : delimiters) {
                stop = lower.indexOf(delim,keyStop);
                // A match at index 0 is ignored. Because the search starts at keyStop, it can only
                // be 0 when keyStop is 0.
                if (stop > 0) {
                  stopSet.add(stop);
                }
              }
              
              if (stopSet.size() == 0) {
                stop = strLen;
              } else {
                stop = stopSet.first();
              }
              
              // The mask is written only when text follows the key. The text between the key and
              // the first delimiter, or to the end when none is found, is dropped. With key
              // "password" and delimiter "&", "password=abc&x" becomes "password*******&x", so the
              // "=" is masked as well.
              if (keyStop < strLen) {
                sbOut.append(mask);
              }
              start = stop;
              // A stop at or past the end ends the scan. Otherwise scanning resumes at the
              // delimiter, which is copied as plain text on the next pass.
              stop = start >= strLen ? -1 : stop;
            } else {
              sbOut.append(inStr.substring(start));
              stop = -1;
            }
          } while (stop >= 0);
          inStr = sbOut.toString();
        }
        out = sbOut.toString();
      }
      // The result is inStr, so with no keys the source is returned unchanged.
      out = inStr;
    }
    return out;
  }

  /**
   * Method for recursing through a <code>Map</code> object
   * 
   * @param parent <code>Map</code> object to iterate
   * @throws Exception Cannot iterate the <code>Map</code>
   */
  private void recurseMap(Map<String,Object> parent) throws Exception {

    for (Map.Entry<String,Object> entry : parent.entrySet()) {
      Object value = entry.getValue();
      String key = entry.getKey();
      // Handle all of the 'known' cases
      if (value instanceof Map) {
        recurseMap((Map)value);
      } else if (value instanceof IData) {
        recurseIData((IData)value);
      } else if (isPojo(value)) {
        recursePojo(value);
      } else if (keyIsSensitive(key)) {
        // The value is replaced while iterating the entry set. put on a key that already exists
        // does not change the map's structure.
        parent.put(key, cleanse(parent.get(key)));
      }
    }
  }

  /**
   * Method for recursing through an <code>IData</code> object
   * 
   * @param parent <code>IData</code> object to iterate
   * @throws Exception Cannot iterate the <code>IData</code>
   */
  private void recurseIData(IData parent) throws Exception {
    if (parent != null) {
      IDataCursor curs = null;
      try {
        curs = parent.getCursor();
        while(curs.next()) {
          String key = curs.getKey();
          Object value = curs.getValue();
          // Nested containers are walked instead of masked, even when their key is sensitive. A
          // sensitive key is masked only when its value is a leaf.
          if (value instanceof Map) {
            recurseMap((Map)value);
          } else if (value instanceof IData) {
            recurseIData((IData)value);
          } else if (isPojo(value)) {
            recursePojo(value);
          } else if (keyIsSensitive(key)) {
            curs.setValue(cleanse(value));
          }
        }
      } finally {
        if (curs != null) {
          // The cursor is always destroyed, even when a nested step throws.
          curs.destroy();
        }
      }
    }
  }

  /**
   * Method for recursing through a <code>Class</code>.  All field names in the <code>Class</code> are checked against
   * the sensitive key list.  If a sensitive key is found in the <code>Class</code>, a <code>DataSanitizerException</code> is thrown.
   * 
   * @param clz The <code>Class</code> to iterate
   * @throws Exception Cannot iterate the <code>Class</code> or a sensitive key is found.
   */
  private void recurseClass(Class<?> clz, Set<String> masked) throws Exception {
    if (clz != null && !isPrimitive(clz) && !skipClass(clz) ) {
      recurseFields(clz, masked);
      recurseClass(clz.getSuperclass(), masked);
    }
  }

  /**
   * Method for recursing through the fields of a <code>Class</code>.  All field names in the <code>Class</code> are checked against
   * the sensitive key list.  If a sensitive key is found in the <code>Class</code>, a <code>DataSanitizerException</code> is thrown.
   * 
   * @param clz The <code>Class</code> to iterate
   * @throws Exception Cannot iterate the <code>Class</code> or a sensitive key is found.
   */
  private void recurseFields(Class<?> clz, Set<String> masked) throws Exception {
    // masked names the properties a bean has already masked; they are let through only in the
    // bean's own superclasses, which are then not recorded as scanned.
    if (clz != null && !isPrimitive(clz) && !skipClass(clz) && (!masked.isEmpty() || scannedClasses.add(clz))) {
      Field[] fields = clz.getDeclaredFields();
      for (final Field fld : fields) {
        String name = fld.getName();
        // A sensitive field name found on a non-bean class cannot be masked, so the call fails
        // instead of leaving the value exposed.
        if (keyIsSensitive(name) && !masked.contains(name.toLowerCase())) {
          String msg = JournalLogger.getString(BUNDLE, 77, 10, new Object[]{fld.getName(), fld.getDeclaringClass().getName()});
          JournalLogger.log(10, 77, 8, 8, msg);
          throw new DataSanitizerException(msg, modified);
        } else {
          // The recursion follows declared field types, not values, and each class is scanned once
          // per call. The skipClass and isPrimitive checks end it for platform types.
          recurseFields(fld.getType(), Collections.<String>emptySet());
        }
      }
    }
  }

  /**
   * Determines if the bject is a POJO class
   * 
   * @param value The object to test
   * @return <code>true</code> if the object is a POJO, <code>false</code> otherwise
   */
  private boolean isPojo(Object value) {
    boolean pojo = false;
    BeanInfo bi = null;

    if (value != null) {
      try {
        Class<?> clz = value.getClass();
        Boolean bool = pojoClasses.get(clz);
        if (bool != null) {
          pojo = bool.booleanValue();
        } else {
          // Just because there is a set of read/write methods does not mean the object is the class of interest.  For example, Strings have read/write methods.
          if (!isPrimitive(clz) && String.class != clz) {
            bi = Introspector.getBeanInfo(value.getClass());
            if (bi != null) {
              PropertyDescriptor[] props = bi.getPropertyDescriptors();
              // Every bean has a "class" property from Object, so more than one property is needed
              // for the object to count as a POJO.
              pojo = (props != null && props.length > 1);
            }
          }
          // The answer is cached per class. An introspection failure falls to the catch and is not
          // cached.
          pojoClasses.put(clz, Boolean.valueOf(pojo));
        }
      } catch (Exception e) {
        JournalLogger.log(9, 77, 8, new Object[] {value.getClass().getName(), e.getMessage()});
      }
    }

    return pojo;
  }

  /**
   * Determines if the <code>Class</code> is a primitive type
   * 
   * @return <code>true</code> if the <code>Class</code> is a primitive type, <code>false</code> otherwise
   */
  private boolean isPrimitive(Class<?> clz) {
    boolean primitive = false;
  
    if (clz != null) {
      // An array counts as primitive when its element type is primitive, so char[] and byte[]
      // fields are not walked.
      Class<?> pType = clz.getComponentType();
      if (pType == null) {
        pType = clz;
      }
      primitive = pType.isPrimitive();
    }
    return primitive;
  }

  /**
   * Method for recursing through a POJO object.  Intropection is done to determine the fields for the POJO and those field names are checked
   * against the sensitive key list.  Fields that match the senstive key list are scrutinized and sensitive data is hidden.  A <code>DataSanitizerException</code>
   * may be thrown if sensitive fields exist but do not have read/write methods
   * 
   * @param obj The <code>Object</code> to iterate
   * @throws Exception Cannot iterate the <code>Class</code> or a sensitive key is found.
   */
  private void recursePojo(Object obj) throws Exception {
    if (obj != null) {
      Class<?> clz = obj.getClass();
      if (skipClass(clz)) {
        return;
      }

      if (isPojo(obj)) {
        Set<String> sensitiveFieldNames = getSensitiveFieldNames(clz);
        Set<String> masked = new HashSet<String>();
        BeanInfo beanInfo = Introspector.getBeanInfo(clz);
        if (beanInfo != null) {
          PropertyDescriptor[] propsInfo = beanInfo.getPropertyDescriptors();
          if (propsInfo != null) {
            // Walk through each field in the POJO
            for (PropertyDescriptor pd : propsInfo) {
              String name = pd.getName();
              if (keyIsSensitive(name)) {
                // remove the sensitive field name from the sensitive field list because we've already inspected that field.
                sensitiveFieldNames.remove(name.toLowerCase());
                
                Class<?> propClz = pd.getPropertyType();
                if (!skipClass(propClz)) {
                  Method rm = pd.getReadMethod();
                  Method wm = pd.getWriteMethod();
                  if (rm == null || wm == null) {
                    // A sensitive property without both accessors cannot be masked in place, so
                    // the call fails.
                    throw new IntrospectionException(String.format(" Property %s does not have a read and/or write method", name));
                  } else {
                    masked.add(name.toLowerCase());
                    Object value = rm.invoke(obj);
                    if (value instanceof Map) {
                      recurseMap((Map)value);
                    } else if (value instanceof IData) {
                      recurseIData((IData)value);
                    } else if (isPojo(value)) {
                      recursePojo(value);
                    } else {
                      // The write method receives the masked value. Types that cleanse cannot
                      // handle come back unchanged, so nothing is hidden for them.
                      wm.invoke(obj, cleanse(value));
                    }
                  }
                }
              }
            }
          }
        }

        // If we get here and there are any sensitive fields remaining, we have a problem because we cannot modify the values for those fields
        if (sensitiveFieldNames.size() > 0) {
          String msg = JournalLogger.getString(BUNDLE, 77, 8, new Object[]{sensitiveFieldNames.toString()});
          JournalLogger.log(8, 77, 8, 8, msg);
          throw new DataSanitizerException(msg, modified);
        }

        // Lastly, recurse the POJO classes to look for any sensitive fields there -- this is a different case than for POJO fields
        recurseClass(clz.getSuperclass(), masked);
      } else {
        // Not a POJO, treat the object as a raw class
        recurseClass(clz, Collections.<String>emptySet());
      }
    }
  }

  /**
   * Method for inspecting a <code>Class</code> and returning a set of sensitive field names.
   * 
   * @param clz The <code>Class</code> to iterate
   * @return Set of sensitive field names
   */
  private Set<String> getSensitiveFieldNames(Class<?> clz) {
    Set<String> sensitiveFields = new HashSet<String>();
    if (clz != null) {
      Field[] fields = clz.getDeclaredFields();
      int sz = (fields == null) ? 0 : fields.length;
      for (int idx=0;idx < sz;idx++) {
        String name = (fields[idx].getName()).toLowerCase();
        if (keyIsSensitive(name) ) {
          sensitiveFields.add(name);
        }
      }
    }
    return sensitiveFields;
  }

  /**
   * Determines if a parameter name is sensitive
   * 
   * @param key Parameter name to check
   * @return <code>true</code> if the parameter name is sensitive, <code>false</code> otherwise
   */
  private boolean keyIsSensitive(String key) {
    boolean sensitive = false;

    if (key != null) {
      sensitive = sensitiveKeys.contains(key.toLowerCase());
    }
    return sensitive;
  }

  /**
   * Method for determining if a <code>Class</code> should be skipped
   * 
   * @param clz The <code>Class</code> to test
   * @return <code>true</code> is the <code>Class</code> should be skipped, <code>false</code> otherwise
   */
  private boolean skipClass(Class<?> clz) {
    boolean skip = false;
    if (clz != null && clz.getPackage() != null) {
      // We are skipping any java/javax/sun packages
      if (clz == String.class) {
        // We are doing this check, because Strings will be evaluated as POJOs.
        return false;
      }
      String pkg = clz.getPackage().getName();
      // contains matches these prefixes anywhere in the package name, not only at the start.
      skip = (pkg.contains("java.") || pkg.contains("javax.") || pkg.contains("com.sun."));
      if (!skip) {
        // Skip any user class that has been flagged
        skip = (skipClasses != null && skipClasses.contains(clz));
      }
    }
    return skip;
  }

  /**
   * Cleanses the sensitive data and return the updated data object
   * 
   * @param value The original value to cleanse
   * @return The cleansed version of the value
   */
  private Object cleanse(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      modified = true;
      return mask;
    } else if (value instanceof char[]) {
      modified = true;
      return mask.toCharArray();
    } else if (value instanceof byte[]) {
      modified = true;
      // This uses the platform default charset.
      return mask.getBytes();
    }
    JournalLogger.log(9999, 0, 8, String.format("Unable to cleanse sensitive data for class %s.", value.getClass()));
    return value;
  }
  
  /**
   * <P>Clones an <code>IData</code> object</P>
   * @param data <code>IData</code> object to clone
   * @return cloned <code>IData</code> object
   * @throws DataSanitizerException unable to clone the <code>IData</code> object
   */
  public static IData cloneIData(IData data) throws DataSanitizerException {
    try {
      return IDataUtil.deepClone(data);
    } catch (Exception e) {
      String msg = JournalLogger.getString(BUNDLE, 77, 11, new Object[]{e.getMessage()});
      JournalLogger.log(11, 77, 8, 8, msg);
      // Cloning touches no data, so modified is reported as false.
      throw new DataSanitizerException(msg, false);
    }
  }

  /**
   * Clones a <code>Map</code> object.
   * @param map The <code>Map</code> to clone.  The values within the <code>Map</code> must implement <code>Serializable</code>
   * @return Cloned <code>Map</code> object
   * @throws DataSanitizerException Unable to clone the <code>Map</code> object
   */
  public static Map<String, Object> cloneMap(Map<String, Object> map) throws DataSanitizerException {
    Map<String, Object> outMap = null;
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos)) {
      oos.writeObject(map);
      try (ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray())) {
        ObjectInputStream ois = new ObjectInputStream(bais);
        // Round-tripping through serialization gives a deep copy, so every value must be
        // Serializable or the call fails.
        outMap = (Map<String, Object>)ois.readObject();
      }
    } catch (Exception e) {
      String msg = JournalLogger.getString(BUNDLE, 77, 12, new Object[]{e.getMessage()});
      JournalLogger.log(12, 77, 8, 8, msg);
      throw new DataSanitizerException(msg, false);
    }
    return outMap;
  }
}
