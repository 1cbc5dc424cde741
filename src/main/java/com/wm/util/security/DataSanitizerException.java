package com.wm.util.security;

/**
 * <p>Exception class for the <code>DataSanitizer</code></p>
 */
public class DataSanitizerException extends Exception {

  /**
   * This records whether the sanitizer had already masked values when it failed. Callers use it to
   * tell whether the source was partly changed.
   */
  private boolean modified = false;
  
  /**
   * Creates an exception instance to return a new message plus the source exception.
   *
   * @param message Message to wrap (if any)
   * @param cause Source exception
   * @param modified Whether or not the object/cursor was modified prior to the exception
   * 
   */
  public DataSanitizerException(String message, Throwable cause, boolean modified) {
    super(message, cause);
    this.modified = modified;
  }
  
  /**
   * Creates an exception instance to return the passed in message.
   *
   * @param message Message to wrap (if any)
   * @param modified Whether or not the object/cursor was modified prior to the exception
   * 
   */
  public DataSanitizerException(String message, boolean modified) {
    super(message);
    this.modified = modified;
  }
  
  /**
   * Creates an exception instance to return the passed in source exception.
   *
   * @param cause Source exception
   * @param modified Whether or not the object/cursor was modified prior to the exception
   * 
   */
  public DataSanitizerException(Throwable cause, boolean modified) {
    super(cause);
    this.modified = modified;
  }
  
  /**
   * Whether or not the cursor/object was modifed as a result of the data sanitizing
   * 
   * @return <code>true</code> if the object/cursor was modified by the <code>DataSanitizer</code>, <code>false</code> otherwise
   */
  public boolean isObjectModified() {
    return modified;
  }
}
