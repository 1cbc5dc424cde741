/*
 * Reports whether a string parses as a java.net.URI, turning a URISyntaxException into false.
 */
package com.wm.lang.ns.openapi;

import java.net.URI;
import java.net.URISyntaxException;

public class ValidationUtil {
  
  private ValidationUtil() {

  }
    
  public static boolean validateURL(String url) {
    try {
      new URI(url);
      return true;
    } catch (URISyntaxException e) {
      return false;
    }
  }
  
}
