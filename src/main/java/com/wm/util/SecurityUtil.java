/*
 * Picks a security provider name from system properties and holds a static flag, set by its
 * setter, recording whether an unlimited JCE policy was found.
 */
package com.wm.util;

public class SecurityUtil {

  private static boolean isJCEUnlimitedPolicyFound = false;
  static String DEFAULT_PROVIDER = "Entrust";
  
  public static String getFipsProvider() {
    // Boolean.getBoolean is true only when the property equals "true" ignoring case; otherwise, or
    // when no provider property is set, DEFAULT_PROVIDER is returned.
    if (Boolean.getBoolean("watt.security.fips.mode")) {
      String provider = System.getProperty("watt.security.fips.provider");
      if (provider != null) {
        String prov = provider.trim();
        if (prov != null) return prov;
      }
    }
    return DEFAULT_PROVIDER;
  }
  
  public static boolean isInFipsMode() {
    return Boolean.getBoolean("watt.security.fips.mode");
  }
  /**
   * @return Returns the isJCEUnlimitedPolicyFound.
   */
  public static boolean isJCEUnlimitedPolicyFound() {
    return isJCEUnlimitedPolicyFound;
  }

  /**
   * @param isJCEUnlimitedPolicyFound The isJCEUnlimitedPolicyFound to set.
   */
  public static void setJCEUnlimitedPolicyFound(
    boolean isJCEUnlimitedPolicyFound) {
    SecurityUtil.isJCEUnlimitedPolicyFound = isJCEUnlimitedPolicyFound;
  }

}
