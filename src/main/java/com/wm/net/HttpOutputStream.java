package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.SessionUtil;
import com.wm.util.Strings;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* An HttpOutputStream.
* This stream accepts outgoing data via <code>HttpOutputStream.write</code> methods.
* The first invocation of any <code>HttpOutputStream.write</code> method will
* result in the HTTP request or reply header being written to the underlying
* socket.
* Each <code>HttpOutputStream.write</code> specifies the length of data
* written to the underlying socket.
*
* <p>
* The default buffer size for <code>HttpOutputstream</code> is
* {@link HttpHeader#HTTP_CHUNK_SIZE}.
*
* <p>
* An <code>HttpOutputStream</code> is completely terminated with a
* call to <code>close</code>.
*
* @see HttpHeader
*/
public class HttpOutputStream extends OutputStream {

   protected HttpHeader header;
   protected boolean headerWritten;
   protected OutputStream headerOut;
   protected OutputStream out;
   protected int chunkSize = HttpHeader.HTTP_CHUNK_SIZE;


   /**
    * Constructor.
    * @param out the underlying data output stream into which to write the data.
    * @param header the <code>HttpHeader</code> instance used to write the MIME format request or reply header.
    */
   public HttpOutputStream(OutputStream out, HttpHeader header) {
      // Output is always buffered; headerOut and out start as the same stream, and out is swapped
      // for a chunking wrapper around headerOut once the header is out.
      this.out = new BufferedOutputStream(out);
      this.headerOut = this.out;
      this.header = header;
      headerWritten = false;
   }


   /**
    * close this stream, terminating with any chunked data dataset
    * associated with this stream's HttpHeader object.
    */
   public void close() throws IOException {
      // Closing ends the chunked body (last chunk and terminator) and flushes buffered bytes; the
      // socket stream itself is left open so the connection can carry another message.
      if (this.out instanceof ChunkedOutputStream) {
         out.close();
         // Restore the plain stream so a following message on the same connection starts
         // unchunked.
         out = ((ChunkedOutputStream)out).getStream();
      }
      out.flush();
      // Reset so the next write, or setHeader, sends a fresh header before any body bytes.
      headerWritten = false;
   }


   public void flush() throws IOException {
      flush(false);
   }


   /**
    * With real set on a chunked body, buffered bytes are emitted as a chunk followed by the
    * terminating zero-length chunk, which ends the body; otherwise only the byte stream is
    * flushed.
    */
   public void flush(boolean real) throws IOException {
      // Flushing before the header is known still forces the header out, or throws if the header
      // cannot yet be written.
      checkState(true);
      if (real && header.isChunked() && out instanceof ChunkedOutputStream) {
         ((ChunkedOutputStream)out).flush(real);
      } else {
         out.flush();
      }
   }


    /**
     * <p>
     * Write <code>len</code> bytes from the specified byte array starting
     * at offset <code>off</code> to this output stream.
     * The general contract for <code>write(b, off, len)</code> is that
     * some of the bytes in the array <code>b</code> are written to
     * the output stream in order; element <code>b[off]</code> is the
     * first byte written and <code>b[off+len-1]</code> is the last
     * byte written by this operation.
     * <p>
     *
     * <p>
     * This method implements the general contract of <code>
     * HttpOutputStream.write</code> by assuming the contents of the specified
     * array as the content of an HTTP message, and writing len bytes to the
     * underlying DataOutputStream.
     *
     * @param b a byte array.
     * @param off the start offset of the data.
     * @param len the number of bytes to write.
     */
    public void write(byte b[], int off, int len) throws IOException {
        // Every write first makes sure the header precedes the body; if it cannot be written yet,
        // a NetException is thrown and nothing is sent.
        checkState(true);
        out.write(b, off, len);
    }


    /**
     * <p>
     * Write b.length bytes from the specified byte array
     * to this output stream.
     * The general contract for write(b)
     * is that it should have exactly the same effect as the call
     * write(b, 0, b.length).
     * <p>
     *
     * <p>
     * This method implements the general contract of <code>
     * HttpOutputStream.write</code> by assuming the contents of the specified
     * array as the content of an HTTP message, and writing b.length bytes to the
     * underlying DataOutputStream.
     *
     * @param b a byte array.
     */
    public void write(byte b[]) throws IOException {
        checkState(true);
        out.write(b);
    }


    /**
     * <p>
     * Writes a single byte to the http message output stream.
     *
     * <p>
     * Note that this method is provided so that subclasses can override it with a null method, if they don't care about receiving bytes one at a time, for instance.
     * @param b the byte to write
     */
    public void write(int b) throws IOException {
        checkState(true);
        out.write(b);
    }



   public void setHeader(HttpHeader header) {
      this.header = header;
      // A new header must be written before the next body bytes.
      headerWritten = false;
   }

   /**
    * Write out the header, if the message header hasn't been written yet..
    */
   public void writeHeader() throws IOException {
      writeHeader(false);
   }

   /**
    * Write out the header, if the message header hasn't been written yet.
    * @param flush flush the buffer (TCP push)
    */
   public void writeHeader(boolean flush) throws IOException {
      String hdrType = null;

      // Repeated calls are harmless; the header goes out once per message.
      if (headerWritten)
          return;

      // header type 1 is a request, request type 4 is CONNECT
      if (header.hdrType == 1 && header.url != null) {
          if (header.usingProxy) {
              // When a proxy is used, a host named localhost is replaced by this machine's
              // address, since the proxy would otherwise resolve it to itself.
              String localAddress = Config.getLocalHost().getHostAddress();

              if (header.requestType == 4) {
                  String reqURLStr = header.url.getHost();
                  if (reqURLStr.equalsIgnoreCase("localhost"))
                      reqURLStr = localAddress;

                  // CONNECT sends host:port as the target, for example "CONNECT example.com:443
                  // HTTP/1.1".
                  hdrType = HttpHeader.reqStrType[header.requestType] + " " +
                  IPAddressUtil.concatHostAndPortString(reqURLStr, header.connectPort) +
                  " " + header.httpVer;
              } else if(!header.url.getProtocol().equals("http")) {
                  // For a non-http scheme through a proxy, only the path and query are sent; an
                  // empty one becomes "/".
                  String reqURLStr = header.url.getFile();
                  if (reqURLStr == null || reqURLStr.length() == 0)
                      reqURLStr = "/";
                  hdrType = HttpHeader.reqStrType[header.requestType] + " " +
                  reqURLStr + " " + header.httpVer;
              } else {
                  // Plain http through a proxy sends the absolute URL; only the first "localhost"
                  // occurrence in the text is replaced.
                  String reqURLStr = header.url.toString();
                  if(reqURLStr.indexOf("localhost") != -1)
                      reqURLStr = reqURLStr.replaceFirst("localhost", localAddress);
                  String reqStr = header.url.getFile();
                  if ((reqStr == null || reqStr.length() == 0)
                        && header.url.getRef() == null)
                      reqURLStr = reqURLStr.concat("/");
                  hdrType = HttpHeader.reqStrType[header.requestType] + " " +
                  reqURLStr + " " + header.httpVer;
              }
          } else {
                  String reqStr = header.url.getFile();
                  if (reqStr == null ||
                      reqStr.length() == 0)
                  {
                      reqStr = "/";
                  }
                  // no proxy needed, add a slash
                  hdrType = Strings.cat(HttpHeader.reqStrType[header.requestType], " ",
                                                                                      reqStr, " ", header.httpVer);
              }
      } else if (header.hdrType == 1 && header.getRequestUrl() != null) {
          // A request without a URL object uses the stored request URL string as given.
          hdrType = Strings.cat(HttpHeader.reqStrType[header.requestType], " ", header.getRequestUrl(), " ", header.httpVer);
      } else if (header.statMessage == null) {
         // A reply with no status message ends the status line after the code, for example
         // "HTTP/1.1 200".
         hdrType = Strings.cat(header.httpVer, " ", Integer.toString(header.stat));
      } else {
         hdrType = Strings.cat(header.httpVer, " ", Integer.toString(header.stat), " ", header.statMessage);
      }

      // write the top line of the header
      headerOut.write(hdrType.getBytes("UTF8"));
      headerOut.write(HttpHeader.EOL);

      if (JournalLogger.isLogEnabledDebugPlus(3, 1, 40)) {
         JournalLogger.logDebugPlus(3, 1, 40, "--> " + hdrType);
      }

      // A message must not carry both a length and chunked encoding, so the length field is
      // dropped here.
      if (header.isChunked()) {
         // if this is chunked, remove any content length field
         header.clearField("Content-Length");
      }

      // write the fields
      int aSize = header.getNumFields();
      for (int i=0; i < aSize; i++) {
         HttpHeader.header cur = header.getHeaderAt(i);
         // Fields with a null name or value are skipped rather than written.
         if ( null != cur && null != cur.attr && null != cur.val) {
               // write attribute and value, one byte (the low byte) per character
               Strings.writeLow(headerOut, cur.attr);

               // add the colon and a single space
               headerOut.write(':');
               headerOut.write(' ');

               // add the value and terminate the field
               Strings.writeLow(headerOut, cur.val);
               headerOut.write(HttpHeader.EOL);
         }
         if (JournalLogger.isLogEnabledDebugPlus(3, 2, 38)) {
            if(null != cur && null != cur.attr) {
            if (cur.attr.equals("Authorization") || cur.attr.equals("Proxy-Authorization")) {
                 // Authorization values are logged only as the decoded user part followed by a
                 // mask, never as the full credential.
                 JournalLogger.logDebugPlus(3, 2, 38, "--> " + cur.attr + ": " + decodeAuthField(cur.val) + ":****");
               } else {
                    // With session masking enabled, a value containing "ssnid" is logged with
                    // its part after the "=" that follows "ssnid" masked.
                    if (cur.val != null && cur.val.contains("ssnid") && SessionUtil.getSessionMaskingProperty() == 1) {
                        int indexEqualTo = cur.val.indexOf("=", cur.val.indexOf("ssnid"));
                        String property = cur.val.substring(0,indexEqualTo+1);
                        String sessionId = cur.val.substring(indexEqualTo + 1);
                         JournalLogger.logDebugPlus(3, 2, 38, "--> " + cur.attr + ": " + property + SessionUtil.getMaskedSessionID(sessionId));
                    } else {
                         JournalLogger.logDebugPlus(3, 2, 38, "--> " + cur.attr + ": " + cur.val);
                    }

               }
            }
         }
      }

      // write an empty line
      headerOut.write(HttpHeader.EOL);

      // Without flush the header can stay in the buffer and go out together with the first body
      // bytes.
      if (flush) headerOut.flush();

      headerWritten = true;

      if (header.isChunked()) {
          // The chunk buffer size is taken from chunkSize at this moment, so setChunkSize affects
          // only headers written later.
          out = new ChunkedOutputStream(headerOut, chunkSize);
      } else {
          out = headerOut;
      }
   }

   /**
    * Decode the Auth Field to output it
    * @param authVal
    * @return
    */
   private String decodeAuthField(String authVal) {

       String[] val = null;
       String decodedVal = "";

       if(authVal == null || "".equalsIgnoreCase(authVal) ||  authVal.length() < 5) {
           return authVal;
       }
       // Only a "Basic" scheme is decoded: its five prefix characters are skipped, what remains
       // is decoded and its text before the first ":" is kept.
       if (!authVal.regionMatches(true, 0, "Basic", 0, 5)) {
           return "";
       }
       decodedVal = Base64.decode(authVal.substring(5));
       authVal = "";
       if(decodedVal != null) {
           val = decodedVal.split(":");
           if(val != null && val.length > 0) {
               authVal = val[0];
           }
       }
       return authVal;
   }

   public void setChunkSize(int size) {
       chunkSize = size;
   }

   private void checkState(boolean mustHaveWrittenHdr) throws IOException {
      // Before the header is written, a body write is allowed only if chunked encoding, a
      // Content-Length or a proxy is set; in that case the header is written implicitly.
      if (mustHaveWrittenHdr && !headerWritten && !canWriteHeader())
         throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_NOT_WRITTEN,"");
      if (!mustHaveWrittenHdr && headerWritten)
         throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HTTP_HEADER_WRITTEN,"");
   }

   private boolean canWriteHeader() throws IOException {
      boolean rc = false;

      String chunked = header.getFieldValue("Transfer-Encoding");
      String contentLen = header.getFieldValue("Content-Length");
      boolean usingProxy = header.getUsingProxy();
      
      // The encoding value must equal "chunked" ignoring case; any non-empty Content-Length
      // counts, even an unparsed one.
      if ((chunked != null && chunked.equalsIgnoreCase("chunked")) || (contentLen != null && contentLen.length() > 0) || usingProxy) {
         writeHeader();
         rc = true;
      }

      return rc;
   }

  
   /**
    * Collects body bytes into a fixed-size buffer and writes each full buffer as one chunk: hex
    * length, EOL, data, EOL.
    */
   class ChunkedOutputStream extends FilterOutputStream
   {

      // for providing the ChunkedOutputStream constructor with a non-BufferedOutputStream
      // out object, using the specified buffer size.
      private int chunkSize = 0;
      private byte chunk[];
      private int currentByte = 0;
      private boolean terminated = false;

      public ChunkedOutputStream(OutputStream out, int size) {
         super(out);
         this.chunkSize = size;
         this.chunk = new byte[this.chunkSize];
         currentByte = 0;
      }

      OutputStream getStream() {
         return out;
      }

      public void close() throws IOException {
         // Closing ends the body like flush(true): with nothing buffered only the terminating
         // chunk is written, unless the body was already terminated.
         flush(true);
      }
      
      /**
       * Flush this buffered output stream. This forces any buffered
       * output bytes to be written out to the underlying output stream.
       *
       * @exception  IOException  if an I/O error occurs.
       * @see        java.io.FilterOutputStream#out
       */
      public void flush(boolean real) throws IOException {
          if (real) {
              if (currentByte > 0) {
                  // format the next chunk
                  writeChunkSegment(chunk, currentByte);
                  // A length of zero writes only "0" and EOL, the terminating chunk; the EOL below
                  // ends the empty trailer.
                  writeChunkSegment(chunk, 0);
                  terminated = true;
                  currentByte = 0;

                  out.write(HttpHeader.EOL);
              } else if (!terminated) {
                  writeChunkSegment(chunk, 0);
                  out.write(HttpHeader.EOL);
                  terminated = true;
              }
          }
          out.flush();
      }

       /**
        * <p>
        * Write <code>len</code> bytes from the specified byte array starting
        * at offset <code>off</code> to this output stream.
        * The general contract for <code>write(b, off, len)</code> is that
        * some of the bytes in the array <code>b</code> are written to
        * the output stream in order; element <code>b[off]</code> is the
        * first byte written and <code>b[off+len-1]</code> is the last
        * byte written by this operation.
        * <p>
        *
        * <p>
        * This method implements the general contract of <code>
        * HttpOutputStream.write</code> by assuming the contents of the specified
        * array as the content of an HTTP message, and writing len bytes to the
        * underlying DataOutputStream.
        *
        * @param b a byte array.
        * @param off the start offset of the data.
        * @param len the number of bytes to write.
        */
       public void write(byte b[], int off, int len) throws IOException {
          writeChunk(b, off, len);
       }

       /**
        * <p>
        * Write b.length bytes from the specified byte array
        * to this output stream.
        * The general contract for write(b)
        * is that it should have exactly the same effect as the call
        * write(b, 0, b.length).
        * <p>
        *
        * <p>
        * This method implements the general contract of <code>
        * HttpOutputStream.write</code> by assuming the contents of the specified
        * array as the content of an HTTP message, and writing b.length bytes to the
        * underlying DataOutputStream.
        *
        * @param b a byte array.
        */
       public void write(byte b[]) throws IOException {
          writeChunk(b);
       }

       /**
        * <p>
        * Writes a single byte to the http message output stream.
        *
        * <p>
        * Note that this method is provided so that subclasses can override it with a null method, if they don't care about receiving bytes one at a time, for instance.
        * @param b the byte to write
        */
       public void write(int b) throws IOException {
          byte tmpByte[] = new byte[1];
          tmpByte[0] = (byte)b;
          writeChunk(tmpByte);
       }


      // low-level calls to write a chunk of data
      private void writeChunk(byte b[]) throws IOException {
         writeChunk(b, 0, b.length);
      }

      // low-level calls to write a chunk of data
      private void writeChunk(byte b[], int off, int len) throws IOException {
         // add the specified chunk to the chunk pointed to by the chunkSegment
         int offset = off;
         int remaining = len;

         while (remaining > 0) {
            // A full buffer is sent only when more bytes arrive, so the final chunk is always left
            // for flush(true) to send with the terminator.
            if (currentByte >= chunk.length) {
                 writeChunkSegment(chunk, chunk.length);
                 currentByte = 0;
            }
            chunk[currentByte++] = b[offset++];
            remaining--;
         }
      }

      private void writeChunkSegment(byte[] data, int len) throws IOException {
         // Chunk sizes are written in hexadecimal, for example 4096 bytes becomes "1000".
         String chunkLen = Integer.toHexString(len);

         out.write(EncUtil.getBytes(1, chunkLen));
         out.write(HttpHeader.EOL);

         if (len > 0) {
            out.write(data, 0, len);
            out.write(HttpHeader.EOL);
         }
      }
   }
}
