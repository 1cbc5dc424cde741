/*
 * Collects parsed multipart parts in the order they were added. PartContent carries a part's field
 * name, file name, content type, body stream and headers. Its three abstract hooks let the creator
 * decide how the content type, body and headers are taken from a parsed part, and the setters
 * store the results.
 */
package com.zallador.is.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MultipartParsedContent  {

  List<PartContent> parts = new ArrayList<>();
  
  public void addContent( PartContent partContent) {
    parts.add(partContent);
  }

  /**
   * Returns the live list, so changes the caller makes show up here.
   */
  public List<PartContent> getParts() {
    return this.parts;
  }


  public abstract static class PartContent{
    String contentType;
    String partNameKey;
    InputStream requestBody ;
    boolean isFileUpload;
    String fileName;
    Map<String, String> headers;

    /**
     * Content type, body and headers stay null until they are set.
     */
    public PartContent(String partNameKey, String fileName, boolean isFileUpload) {
      this.fileName =fileName;
      this.isFileUpload = isFileUpload;
      this.partNameKey = partNameKey;
    }


    public abstract void contentType(String contentType);
    public abstract void makeAvailable(InputStream partContent) throws  IOException;
    public abstract  void parseHeaders(InputStream partContent);

    public void setContentType(String contentType) {
      this.contentType = contentType;
    }

    public void setPartContent(InputStream partContent) {
      this.requestBody = partContent;
    }

    public void setPartNameKey(String partNameKey) {
      this.partNameKey = partNameKey;
    }

    public void setFileUpload(boolean isFileUpload) {
      this.isFileUpload = isFileUpload;
    }

    public void setFileName(String fileName) {
      this.fileName = fileName;
    }


    /**
     * Stores a copy, so later changes to the caller's map do not reach this part.
     */
    public void  setHeaders( Map<String,String> headers) {
      this.headers = new HashMap<>(headers);
    }

    public String getContentType() {
      return contentType;
    }

    public String getPartNameKey() {
      return partNameKey;
    }

    public InputStream getPartContent() {
      return requestBody;
    }

    public boolean isFileUpload() {
      return isFileUpload;
    }

    public String getFileName() {
      return fileName;
    }

    /**
     * Returns a copy; setHeaders must have been called first, since copying a null map throws
     * NullPointerException.
     */
    public Map<String, String> getHeaders() {
      return new HashMap<>(headers);
    }


    @Override
    public String toString() {
      return "PartInfo [contentType=" + contentType + ", partNameKey=" + partNameKey + ", partContent=" + requestBody + ", isFileUpload=" + isFileUpload + ", fileName=" + fileName + ", headers=" + this.headers + "]";
    }
  }
}
