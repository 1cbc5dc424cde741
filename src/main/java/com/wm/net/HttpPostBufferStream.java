package com.wm.net;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Streams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
  * The HttpPostBufferStream extends a ByteOutputBuffer. It is a container
  * for the contents of an HTTP POST request before that request has been
  * sent out to the HTTP server.  This buffer may contain a file or a server-based 
  * request.  
  */
public class HttpPostBufferStream extends ByteOutputBuffer 
{
     HttpHeader header;
     InputStream is = null;
     /**
      * -1 means the body is held in this buffer; zero or more means it is streamed from is using
      * the given length.
      */
     int clen = -1;
     private boolean marked = false;
    
     /**
      * Constructor
      * @param header HTTP Header
      */
	public HttpPostBufferStream(HttpHeader header)
	{
        this.header = header;
	}
               
	/**
	 * Constructor
	 * @param header HTTP Header
	 * @param is InputStream
	 * @throws IOException if an I/O error occurs
	 */
	public HttpPostBufferStream(HttpHeader header, InputStream is) throws IOException {
		this.header = header;
        String clenstr = null;
        // With no request stream there is no body, so any stated length is removed.
        if(is == null) {
            //If the Input Stream which is the request stream is null. Clear the Content Length.
            header.clearField("Content-Length");
        } else {
            clenstr = this.header.getFieldValue("Content-Length");
        }
        if(is != null && clenstr != null) {
            try {
                clen = Integer.valueOf(clenstr).intValue();
            }
            catch(java.lang.NumberFormatException e) {
                //Content-Length could not be parsed.
                header.clearField("Content-Type");
                clen = -1;
            }
        }
        
		if(clen >= 0)
		{
	    	// Buffered so the body can be marked and replayed if the request is sent again.
	    	this.is = new BufferedInputStream(is);
		}
		else
		{
	        if (is != null) {
	            // Without a usable length the stream is read fully now, so its size is known when
	            // the header is sent.
	            Streams.pipe(is, this);
	        }
		}
	}


	/**
	 * close the containing stream
	 * @throws IOException if an I/O error occurs
	 */
    public void close() throws IOException
    {
       super.close();
    }
	 
    /**
     * Write the contents of the HTTP Header and then the contents of the POST body to the target http stream.
     * 
     * @param   target        HttpOutputStream
     * @throws  IOException   when unable to write to the target HTTP output stream or socket connection.
     * 
     */
    public void writeToStream(HttpOutputStream target) throws IOException {
        if(clen < 0) {
            //This is not content-length - It could be chunked. Don't add.
            String schunked = header.getFieldValue("Transfer-Encoding");
            // A buffered body gets a Content-Length equal to its size unless the header says
            // chunked; a case-sensitive match is used here.
            if(schunked == null || !schunked.equals("chunked")) {
                if (header.getFieldValue("Content-Length") == null)
                    header.addField("Content-Length", Integer.toString(size()));
                else
                    header.setField("Content-Length", Integer.toString(size()));
            }
        }
        header.write(target);
        if(clen >= 0) {
            // On a resend the stream is rewound to the mark set by the first send, so the same
            // body is written again.
            if (marked) {
                is.reset();
            } else if (is.markSupported()) {
                // The mark is kept for the whole body, so the buffered stream may hold all of it
                // in memory.
                is.mark(Integer.MAX_VALUE);
                marked = true;
            }
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // The stated Content-Length is not checked against the number of bytes actually
            // streamed.
            while((bytesRead = is.read(buffer)) != -1)
                target.write(buffer, 0, bytesRead);
        } else {
            if(size() > 0)
                super.writeToStream(target);
        }
	}
}
