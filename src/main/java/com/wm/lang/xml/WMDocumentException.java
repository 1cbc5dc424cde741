package com.wm.lang.xml;

import com.wm.util.LocalizedException;

/**
 * WMDocumentException reports a failure while loading, parsing or navigating an XML
 * {@link Document}. The message is looked up in a resource bundle, usually
 * {@link com.wm.lang.xml.resources.WMDocumentExceptionBundle}.
 */
public class WMDocumentException extends LocalizedException {

  /**
   * Serializable through LocalizedException; the version stays fixed while the class's fields are
   * unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The key is looked up in the given bundle class.
   */
  public WMDocumentException(Class bundleClass, String key, String sourceID) {
    super(bundleClass, key, sourceID);
  }

  /**
   * The substitutions fill the {0}, {1}, … placeholders of the bundle message in order.
   */
  public WMDocumentException(Class bundleClass, String key, String sourceID, Object... substitutions) {
    super(bundleClass, key, sourceID, substitutions);
  }

  /**
   * Takes a ready message instead of a bundle key.
   */
  public WMDocumentException(String message) {
    super(message);
  }
}
