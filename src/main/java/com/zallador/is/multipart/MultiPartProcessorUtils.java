/*
 * Static helpers for multipart request metadata. getCDParams splits a semicolon-separated header
 * value into a map with lowercased keys, and the name, filename, boundary and related-type lookups
 * all read from that map. getAllHeaders walks a CRLF header block with parseEOF into a
 * case-insensitive map. The content-type predicates test lowercased prefixes and return false for
 * null. getBoundaryValue turns the boundary parameter into a byte deque headed by BOUNDARY_PREFIX.
 */
package com.zallador.is.multipart;

import com.wm.util.EncUtil;
import com.wm.util.ValidationsUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.IntStream;

public final class MultiPartProcessorUtils {
  private MultiPartProcessorUtils() {

  }
  /**
   * Empty input gives an empty map. Pieces without '=' are skipped, a value keeps everything after
   * the first '=', and a later duplicate key wins: 'form-data; name="f1"; filename="a.txt"' gives
   * {name=f1, filename=a.txt}. Quotes are stripped before trimming, so name= "a" keeps its quotes.
   */
  public static Map<String, String> getCDParams(String contentDisposition) {

	Map<String, String> params = new HashMap<>();
	if(ValidationsUtil.isNullOREmpty(contentDisposition))	{
		return params;
	}
    String[] parts =  contentDisposition.split(";");
    for( int counter = 0; counter < parts.length; counter++) {
      String[] subparts = parts[counter].split("=", 2);
      if( subparts.length == 2) {
    	String key = subparts[0].trim().toLowerCase(Locale.getDefault());  
        String value = subparts[1].replaceAll("^\"+|\"+$", "").trim();
        params.put(key, value);
      }
    }

    return params;
  }

  /**
   * Null unless the header starts with form-data, ignoring case, and has a name parameter; the
   * value is trimmed.
   */
  public static String getSinglePartName(final String contentDisposition) {
	String singlePartName = null;
    if(contentDisposition != null && contentDisposition.toLowerCase(Locale.getDefault()).startsWith("form-data")){
    	Map<String, String> map = MultiPartProcessorUtils.getCDParams(contentDisposition);
    	singlePartName = map.get("name"); 
    	if (singlePartName == null && map.containsKey("name"))    		
    	{
    		singlePartName = "";
    	}
    }

    return Optional.ofNullable(singlePartName).map(String::trim).orElse(singlePartName);
  }

  /**
   * Applies the same form-data rule as getSinglePartName, but to the filename parameter.
   */
  public static String getUploadedFileName(final String contentDisposition) {
	String uploadedFileName = null;
    if(contentDisposition != null && contentDisposition.toLowerCase(Locale.getDefault()).startsWith("form-data"))    	
    {
    	uploadedFileName= getCDParams(contentDisposition).get("filename");
    }
    
    return Optional.ofNullable(uploadedFileName).map(String::trim).orElse(uploadedFileName);

  }

  /**
   * Every line must end with CRLF and the block must end with an empty line, or parseEOF throws
   * IllegalStateException. A line starting with space or tab is appended to the previous header
   * after one space, so 'A: 1\r\n  b\r\n\r\n' yields A -> '1 b'.
   */
  public static Map<String, String> getAllHeaders(final String headerPart) {
    //keys in tree map will be case insensitive.
	Map<String,String> headers =  new TreeMap<>(String.CASE_INSENSITIVE_ORDER); 
	char[] headerSeparator = {'\r', '\n'} ;
    Integer front =0;
    while(true) {
      Integer rear = parseEOF(headerPart, front);
      if(front.equals(rear)) {
        break;
      }
      
      String header  = headerPart.substring(front, rear);
      front = rear + headerSeparator.length;

      while( front.compareTo( headerPart.length()) < 0) {
        Integer current = front;
        while(current.compareTo( headerPart.length()) < 0) {
          char c = headerPart.charAt(current);
          if (c != ' ' && c != '\t') {
            break;
          }
          ++current;
        }
        if( current.equals(front)) {
          break;
        }
        rear = parseEOF(headerPart, current);
        header = header.concat(" ").concat( headerPart.substring(current, rear));
        front = rear + headerSeparator.length;
      }     
      String [] keyValuePair = Arrays.stream( header.split(":")).map(String::trim).toArray(String[]::new);
      // headerSeparator.length is 2, so only a header that splits into exactly two pieces on ':'
      // is stored; a header whose value contains ':' is not.
      if( keyValuePair.length  == headerSeparator.length) {
        headers.put(keyValuePair[0], keyValuePair[1] );
      }
    }
    return headers;
  }

  /**
   * Returns the index of the first CR that is followed by LF, at or after end, skipping any lone
   * CR; throws when no CR remains or the CR is the last character.
   */
  public static int parseEOF(final String headerPart, final Integer end) {
    int index = end;
    while( true) {
      int offset = headerPart.indexOf(13, index);
      if(offset ==-1 || Integer.valueOf(offset +1).intValue() >= headerPart.length()) {
        throw new IllegalStateException("Invalid header specified, the headers should be terminated by empty line.");
      }
      if(headerPart.charAt(offset+1) == 10) {
        return  offset;
      }
      index = offset + 1;
    }
  }

  public static Deque<Byte> getBoundaryValue(final String contentType) {
    Map<String,String> params = getCDParams(contentType);
    String boundaryStr = params.get("boundary");
    return Optional.ofNullable(boundaryStr).map(v -> boundaryAsQueue(boundaryStr)).orElse(null);

  }

  /**
   * The charset comes from EncUtil.getNetEncoding, or the JVM default when that is null; the
   * encoded boundary bytes follow the prefix bytes.
   */
  static Deque<Byte> boundaryAsQueue(final String boundaryStr) {
    String charSet = Optional.ofNullable( EncUtil.getNetEncoding()).orElse( Charset.defaultCharset().displayName());
    Deque<Byte> boundaryQueue = new ArrayDeque<>();
    boundaryQueue.addAll(MultipartProcessorConstants.BOUNDARY_PREFIX);
    try {
      byte[] boundary = boundaryStr.getBytes(charSet);
      IntStream.range(0, boundary.length ).forEach( (counter) -> boundaryQueue.addLast(boundary[counter]));
    }catch (UnsupportedEncodingException e ) {
      // When code reaches here, it is a bug. 
    }
    return boundaryQueue;
  }


  public static boolean isMultipartContent(final String contentType) {
	  
	  return Optional.ofNullable(contentType).map(v-> (v.toLowerCase(Locale.getDefault()).startsWith("multipart/"))).orElse(false);
  }

  /**
   * Null gives false; any other value that does not start with multipart/form-data,
   * multipart/mixed or multipart/related gives true, for example multipart/alternative, and
   * text/plain gives true as well.
   */
  public static boolean isUnSupportedSubType(final String contentType) {
	  return Optional.ofNullable(contentType).map(v-> {
		  return !(v.toLowerCase(Locale.getDefault()).startsWith("multipart/form-data")
				  || v.toLowerCase(Locale.getDefault()).startsWith("multipart/mixed")
				  || v.toLowerCase(Locale.getDefault()).startsWith("multipart/related")
				  ) ;			 
  }).orElse(false);
  }
  
  /**
   * Only a multipart/related whose type parameter equals application/vnd.zallador.json+binary,
   * ignoring case, is accepted.
   */
  public static boolean isSupportedMultipartRelatedType(final String contentType) {		
		Map<String,String> params = getCDParams(contentType);
		String type = params.get("type");		
		if( "application/vnd.zallador.json+binary".equalsIgnoreCase(type) ) {
			return true;
		}
	  return false;
}

  public static boolean isMultipartMixed(final String contentType) {
    return Optional.ofNullable(contentType).map( v -> v.toLowerCase(Locale.getDefault()).startsWith("multipart/mixed")).orElse(false);
  }

  public static boolean isMultipartRelated(final String contentType) {
    return Optional.ofNullable(contentType).map( v -> v.toLowerCase(Locale.getDefault()).startsWith("multipart/related")).orElse(false);

  }

  /**
   * The cast to E is erased, so e is rethrown unchanged without a throws clause at the call site;
   * the return type T lets the call stand where a value is expected.
   */
  @SuppressWarnings("unchecked")
  public static <E extends Exception, T> T sneakyThrow(Exception e) throws E {
	  throw (E) e;
  }  

   /**
    * A null array gives an empty array; a null element throws NullPointerException when it is
    * unboxed.
    */
   public static byte[] toPrimitive(Byte[] source) {
	if(source != null) {
		byte []target = new byte[source.length];
		AtomicInteger counter= new AtomicInteger(0);
		
		for (Byte b : source) {
			target[counter.getAndIncrement()]=b;
		}
		return target;
	}
	return new byte[0];
	  
  }

   /**
    * Lets a caller write ifPresent(val, opt, consumer).orElse(runner), so runner runs when the
    * consumer did not.
    */
   static final class OptionalWrapper {
    boolean isPresent;

    private OptionalWrapper(final boolean isPresent) {
      this.isPresent = isPresent;
    }

    public void orElse(Runnable runner) {
      if(!isPresent) {
        runner.run();
      }
    }

    /**
     * The consumer runs only when the optional holds a value equal to val; otherwise, including
     * when the optional is empty, the returned wrapper's orElse runs its runner.
     */
    public static <T> OptionalWrapper ifPresent(Object val, Optional<T>optional,Consumer<? super T> consumer) {

      if(optional.isPresent()) {
        if(optional.get().equals(val)) {
          consumer.accept(optional.get());
          return new OptionalWrapper(true);
        }
      }
      return new OptionalWrapper(false);
      
    }
    
    
  }

}
