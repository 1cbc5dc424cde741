package com.wm.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

/****************************************************************************************************************
* Streams contains methods used for reading and writing to streams. 
***************************************************************************************************************/
public class Streams
{
  
  public static byte[] readFully(InputStream is)
  throws IOException
  {
    BufferedInputStream bi = new BufferedInputStream(is);
    ByteOutputBuffer os = new ByteOutputBuffer();
    int len = 0, prevlen = 0;
    byte[] tempIn = new byte[2048];

    // Loops until read returns -1; 0-byte reads are skipped.
    while(len != -1)
    {
      try
      {
        prevlen = len;
        len = bi.read(tempIn);
      }
      catch(EOFException e)
      {
        len = -1;
      }
      // a socket error right after data was read is treated as end of stream
      catch (SocketException se)
      {
        // prevlen is the result of the previous read, so a socket error directly after a data read
        // counts as end of stream; if nothing was read yet it is rethrown.
        if(prevlen > 0)
        {
          len = -1;
        }
        else
        {
          throw se;
        }
      }
      if(len > 0)
      {
        os.write(tempIn,0,len);
      }
    }//end while
    
    return(os.toByteArray());
    
  }
  
    /*
   ****************************************************************************************************************
   * Read everything from input stream into byte array, then close input stream.
   * The stream is closed even if reading fails.
   * @param  is Inputstream to read data from
   ***************************************************************************************************************/
  public static byte[] readFullyAndClose(InputStream is)
  throws IOException
  {
    try
    {
      return (readFully(is));
    }
    finally
    {
      try
      {
        if(is != null)
        {
          is.close();
        }
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
    
  }

  /*
  **************************************************************************************************************
  * Read size bytes from the inputStream. We use an ByteOutputBuffer here because we do not know 
  * how many bytes to allocate before hand and since we are using this for object streams 
  * we don't reall know the available() count accurately .
  * @param  is Inputstream to read data from
  * @param  size Size of the data on the InputStream
  ***************************************************************************************************************/
  public static byte[] readBytes(InputStream is,long size)
  throws IOException
  {
    ByteOutputBuffer os = new ByteOutputBuffer();
    byte[] b = new byte[1024];
    int bread;
    
    // Sizes above Integer.MAX_VALUE wrap on the int cast; a negative result reads nothing. Stops
    // early at end of stream, so the result may be shorter than size.
    for(int total = (int)size; total > 0; total -= bread)
    {
      try
      {
        bread = is.read(b, 0, Math.min(b.length, total));
      }
      catch (EOFException e)
      {
        bread = -1;
      }
      if (bread == -1)
      {
        break;
      }
      if (bread > 0)
      {
        os.write(b,0,bread);
      }
    }
    return(os.toByteArray());
  }

  /**
  * Pipe data from one InputStream to another.
  * @param is Inputstream to read data from.
  * @param os Outputstream to write data to.
  **/
  public static void pipe(InputStream is,
                   OutputStream os)
  throws IOException
  {
    pipe(is,os,2048,0,true);
  }

  /**
  * Pipe data from one InputStream to another.
  * @param is Inputstream to read data from.
  * @param os Outputstream to write data to.
  * @param bufferSize Size of bufer to use to copy data between streams
  * @param max stop once more than max bytes have been copied; 0 for no limit
  * @param flush if true Stream will be flushed on OutputStream
  **/
  public static void pipe(InputStream is,
                   OutputStream os,
                   int bufferSize,
                   int max,
                   boolean flush)
  throws IOException
  {
    int tot = 0, len = 0;
    // The bufferSize argument is not used; reads always go through 2048 bytes.
    byte[] tempIn = new byte[2048];
  
    while (len != -1)
    {
      try 
      {
        len = is.read(tempIn);
      }
      catch(EOFException e)
      {
        len = -1;
      }
      
      if (len > 0)
      {
        tot += len;
        os.write(tempIn,0,len);
        if (flush)
        {
          os.flush();
        }
        // The check runs after the write, so up to one buffer past max is copied, for example max
        // 3000 copies 4096 bytes.
        if ((max > 0) && (tot > max))
        { 
          break; 
        }
      }
    }
  }

  /**
  * Read one line of data from an input stream.
  **/
  public static String readLine(InputStream input)
  throws IOException
  {
    // Bytes are decoded with the platform default charset.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);
    int ch;
  
    do
    {
      ch = input.read();
    
      // End of stream returns any partial last line; null only when no bytes were read.
      if (ch == -1)
      {
        if (buffer.size() == 0) 
        { 
          return null; 
        }
      return new String(buffer.toByteArray());
      }
      else if (ch == 13)
      {
        ch = input.read();
        if (ch == 10)
        {
          return new String(buffer.toByteArray());
        }
        else
        {
          // A lone CR is kept as data. If the stream ends right after it, -1 is written as byte
          // 0xFF.
          buffer.write(13);
          buffer.write(ch);
        }
      }
      else if (ch == 10)
      {
        return new String(buffer.toByteArray());
      }
      else
      {
        buffer.write(ch);
      }
    } while (true);
  }

  public static InputStream stringToInputStream(String string, String encoding)throws UnsupportedEncodingException{
    InputStream byteInputStream = null;
    byte[] wsdlBytes = null;
    if(encoding != null&&!encoding.isEmpty()){
      wsdlBytes = string.getBytes(encoding);
    }else{
      // A null or empty encoding falls back to the platform default charset.
      wsdlBytes = string.getBytes();
    }
    byteInputStream = new ByteArrayInputStream(wsdlBytes);
    return byteInputStream;
  }
  
} //end class Streams
