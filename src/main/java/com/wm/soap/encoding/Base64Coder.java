/*
 * Converts between base64 text and Java byte arrays. encode wraps its output in newlines, and
 * decode trims whitespace before decoding, so wrapped text decodes back.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.Base64;

public class Base64Coder extends BaseTypeCoder implements ISimpleTypeCoder
{
 public boolean isSimpleTypeCoder() 
 {
  return true;
 }

 public boolean isComplexTypeCoder() 
 {
  return false;
 }

 public String encode(Object data)
 {
 // Strings and other non-byte objects are not base64-encoded; they are only wrapped in newlines.
 if (data instanceof String)
  return "\n"+((String)data)+"\n";
 
 if (data instanceof byte[])
 {
   byte[] enc = Base64.encode((byte[])data);
   String s = new String(enc);
   return "\n" + s + "\n";
  }

  return "\n" + data.toString() + "\n";
 }

 public Object decode(String data)
 {
  byte decoded[] = Base64.decode(data.trim().getBytes());
  return decoded;
 }

 public Class getJavaClass()
 {
  return byte[].class;
 }
}
