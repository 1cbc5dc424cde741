/*
 * Turns a multipart request into a MultipartParsedContent. HTTPContent is moved to the first part,
 * then load is called until it returns null. Each part is wrapped in an anonymous PartContent
 * whose hooks run in the order contentType, makeAvailable, parseHeaders. The
 * watt.openapi.multipart.useMime setting, true by default, picks the body source.
 */
package com.zallador.is.multipart;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MultipartProcessor {

  public MultipartParsedContent handleMultipartRequest(MultipartRequest request) throws MultipartProcessorException {
    try {
      final boolean useMime = Config.getBooleanProperty(true, "watt.openapi.multipart.useMime");
      final HTTPContent content = new HTTPContent(request, useMime);
      boolean present = content.skipToNextContent();

      if(!present) {
        throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_REQUEST_FAILED, new Object[] { request.getContentType(), " Stream ended unexpectedly" });
      }
      MultipartParsedContent partContents= new MultipartParsedContent();
      MultipartContent part = content.load();
      while(part != null) {
        // getHeaders returns a copy, so removing content-transfer-encoding below does not change
        // the part itself.
        Map<String,String> customHeaders = part.getHeaders();
        MultipartParsedContent.PartContent partContent = new MultipartParsedContent.PartContent(part.getFieldName(), part.getName(), part.isFileUpload()){
          
          @Override
          public void makeAvailable(InputStream partContent) throws IOException {

            if(useMime) {
              setPartContent(partContent);
            }else {
              setPartContent(streamCopy(partContent, false));
            }
          }

          @Override
          public void contentType(String contentType) {
            // A null or empty content type leaves the content type unset.
            if(!ValidationsUtil.isNullOREmpty(contentType)) {
            	setContentType(contentType);
            }
          }

          @Override
          public void parseHeaders(InputStream partContent) {
            // the content-transfer-encoding header is not kept among the part headers.
            customHeaders.remove("content-transfer-encoding");
            setHeaders(customHeaders);
          }
        };
        partContent.contentType(part.getContentType());
        // With useMime the part's own stream is kept by reference; otherwise streamCopy reads the
        // whole body into a byte array now.
        partContent.makeAvailable(useMime? part.getPartContent(): part.getBodyPart());
        partContent.parseHeaders(part.getBodyPart());
        partContents.addContent(partContent);
        part = content.load();

      }
      return partContents;
    }catch(Exception e ) {
      // Any Exception raised above, including one from HTTPContent or the hooks, is rethrown as
      // MULTIPART_REQUEST_FAILED with the request's content type.
      throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_REQUEST_FAILED, new Object[] { request.getContentType(), e });
    }
  }

  /**
   * Reads input to its end in 32768-byte chunks and returns a ByteArrayInputStream over the bytes
   * read; when isReadOnly is true the input is drained and the result is empty. A reset is tried
   * only if marks are supported, and any failure there is ignored.
   */
  @SuppressWarnings("unused")
private ByteArrayInputStream streamCopy(final InputStream input, boolean isReadOnly) throws IOException {

    boolean bResetInput = input.markSupported();
    if (bResetInput) {
      input.mark(0);
    }
    try (ByteOutputBuffer outBuffer = new ByteOutputBuffer()) {
      byte[] buffer = new byte[32768];
      for (int bytesread = 0; (bytesread = input.read(buffer)) != -1;) {
        if (!isReadOnly) {
          outBuffer.write(buffer, 0, bytesread);
        }
      }
      ByteArrayInputStream output = new ByteArrayInputStream(outBuffer.toByteArray());
      buffer = null;
      if (bResetInput) {
        try {
          input.reset();
        } catch (Exception e) {
        }
      }
      return output;
    }
  }
}
