/*
 * Holds one part of a multipart request: its field name, file name, content type, a copy of its
 * headers and a body stream. One constructor reads the body from a SourceInputStream through an
 * inner PartContentStream, and the other takes a ready InputStream; each leaves the other stream
 * field null. Both reject a declared length above the configured limit.
 */
package com.zallador.is.multipart;

import com.wm.util.Config;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MultipartContent {

  private final String contentType;
  private final String partName;
  private final String partNameValue;
  private final boolean isFileUpload;
  private final SourceInputStream.PartContentStream bodyPart;
  private Map<String, String> headers;
  private  InputStream partContent;
  private static final String MAX_ALLOWED_CONTENT_LENGTH = "watt.server.multipart.request.singlePart.maxContentAllowed";
  private static final int MAX_ALLOWED_CONTENT_LENGTH_DEFAULT = 0;
  /**
   * Read for each instance before the constructor body runs; the default of 0 disables the limit.
   */
  private long maxSize = Config.getPositiveIntProperty(MAX_ALLOWED_CONTENT_LENGTH_DEFAULT, MAX_ALLOWED_CONTENT_LENGTH);

  MultipartContent(String name, String fieldName, String contentType,long contentLength,  SourceInputStream partInputStream, Map<String, String> headers) throws IOException {
    this.partNameValue = name;
    this.partName = fieldName;
    this.contentType = contentType;
    // A part counts as a file upload exactly when it has a file name.
    this.isFileUpload = (name != null);
    this.headers = new HashMap<>(headers);
    // The check applies only when both the limit and the length are positive: with a limit of
    // 1000, a length of 1500 throws with partName, 1000 and 1500, while a length of 0 or -1
    // passes.
    if (maxSize > 0 && contentLength > 0 && contentLength > maxSize) {
      throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_PART_SIZE_LIMIT_EXCEEDED, new Object[] { partName, maxSize, contentLength });
    }
    // The inner stream is bound to this source, and its cursor is reset before the part is handed
    // out.
    this.bodyPart = partInputStream.new PartContentStream();
    this.bodyPart.resetPartStreamCursor();
  }
  
  MultipartContent(String name, String fieldName, String contentType,long contentLength, InputStream partInputStream, Map<String, String> headers) throws IOException {
	    this.partNameValue = name;
	    this.partName = fieldName;
	    this.contentType = contentType;
	    this.isFileUpload = (name != null);
	    this.headers = new HashMap<>(headers);
	    if (maxSize > 0 && contentLength > 0 && contentLength > maxSize) {
	      throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_PART_SIZE_LIMIT_EXCEEDED, new Object[] { partName, maxSize, contentLength });
	    }
	    this.bodyPart=null;
	    this.partContent = partInputStream;
	  }


  public String getContentType() {
    return this.contentType;
  }

  public String getFieldName() {
    return this.partName;
  }

  public String getName() {
    return this.partNameValue;
  }

  public boolean isFileUpload() {
    return this.isFileUpload;
  }

  public InputStream getBodyPart() {

    return this.bodyPart;
  }

  public InputStream getPartContent() {
	    return this.partContent;
  }
  
  public Map<String, String> getHeaders() {
    return new HashMap<>(this.headers);
  }

}
