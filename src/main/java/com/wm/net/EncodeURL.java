package com.wm.net;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.List;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Utility class to provide encoding of 
 * java.lang.String values at the net level via the HTTP URL protocol.
 */
public class EncodeURL
{
	/**
     * no encoding necessary...
    */
    static BitSet dontNeedEncoding;

	/**
	 * Flag to determine whether the encoding is in UpperCase
	 */
	static boolean encodeToUpperCase = false;

    static
    {
        dontNeedEncoding = new BitSet(256);

        int i;
        for (i = 'a'; i <= 'z'; i++)
            dontNeedEncoding.set(i);

        for (i = 'A'; i <= 'Z'; i++)
            dontNeedEncoding.set(i);

        for (i = '0'; i <= '9'; i++)
            dontNeedEncoding.set(i);

        dontNeedEncoding.set(' ');
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
        dontNeedEncoding.set('@');

		// Flag to determine the case of the hex digits..
		String t = "true";
		// The property is read once, when the class loads. Changing it later has no effect until
		// the class is loaded again.
		String p = Config.getProperty(t, "watt.net.encodeToUpperCase");
		// The flag is set only when the value is exactly "true". This assumes Config.getProperty
		// returns the given default rather than null when the property is unset.
		encodeToUpperCase = p.equals(t);
    }

    private EncodeURL()
    {
		// don't allow an instance to be constructed...
    }

    private static boolean isHex (char c)
    {
        return  (c >= '0' && c <= '9') ||
                (c >= 'a' && c <= 'f') ||
                (c >= 'A' && c <= 'F');
    }

	/**
	 * Translates a string into 'x-www-form-urlencoded' format, using the
	 * net encoding for international support.
	 *
	 * @param strV The String value to be encoded.
	 * @return The encoded string.
	 */
	public static String encode( String strV )
	{
		// don't pass in a bad encoding just because we don't know what it is.
		try 
		{
			return encode( strV, null ); 
		}
		catch (UnsupportedEncodingException e) {}
		return null;
	}

	
    /**
     * Translates a string into 'x-www-form-urlencoded' format.  Uses the
	 * encoding provided (if not specified, uses the net encoding)
	 * for international support.
	 *
	 * @param strV The String value to be encoded.
	 * @param encoding The character encoding to use to get bytes from the
	 * string.  If 'null' or empty is specified, the net encoding is used.
     * @return the encoded string.
	 */
    public static String encode( String strV, String encoding )
		throws UnsupportedEncodingException
	{
	    return encode( strV, encoding, false);
    }

    /**
     * Translates a string into 'x-www-form-urlencoded' format.  Uses the
     * encoding provided (if not specified, uses the net encoding)
     * for international support.
     *
     * @param strV The String value to be encoded.
     * @param encoding The character encoding to use to get bytes from the
     * string.  If 'null' or empty is specified, the net encoding is used.
     * @param dontEncodeAscii If true, do not encode Ascii characters, send as is.
     * @return the encoded string.
     */
    public static String encode(String strV, String encoding, boolean dontEncodeAscii) throws UnsupportedEncodingException {

        ByteArrayOutputStream out = new ByteArrayOutputStream(strV.length());
        int c;

        for (int ii = 0; ii < strV.length(); ii++)
        {
            c = (int) strV.charAt(ii);
            // Letters, digits, space and "-_.*@" pass through unchanged, with space written as
            // '+'. This means '@' is never escaped.
            if (dontNeedEncoding.get(c)) {
                if (c == ' ') {
                    c = '+';
                }
                out.write(c);
            }
            else  if (dontEncodeAscii &&  (c > 33) && (c < 127)) {
                out.write(c);
            }
            else              // encode it, multibyte chars supported
            {
                // Each character is encoded alone. A character outside the BMP is two chars, so
                // each half is converted separately.
                String     charStr = strV.substring(ii, ii+1);
                byte[]     ba;

                // Net encoding, if not specified...
                if ((encoding == null) || (encoding.length() == 0)) {
                    ba = EncUtil.getNetBytes(charStr);
                } else {
                    ba = charStr.getBytes(encoding);    // encode individual, multibyte character
                }

                if (encodeToUpperCase) {
                    for (int jj = 0; jj < ba.length; jj++) {
                        out.write('%');
                        // The shift and 0xF mask split one byte into two hex digits. For example,
                        // byte 0xE9 becomes "%e9", or "%E9" when encodeToUpperCase is set.
                        out.write(Character.toUpperCase(Character.forDigit((ba[jj] >> 4) & 0xF, 16)));
                        out.write(Character.toUpperCase(Character.forDigit(ba[jj] & 0xF, 16)));
                    }
                }
                else {
                    for (int jj = 0; jj < ba.length; jj++) {
                        out.write('%');
                        out.write(Character.toLowerCase(Character.forDigit((ba[jj] >> 4) & 0xF, 16)));
                        out.write(Character.toLowerCase(Character.forDigit(ba[jj] & 0xF, 16)));
                    }
                }
            }
        }

        // Only a null encoding reads the bytes back with the URL encoding. An empty encoding still
        // uses the net bytes for escapes but reads the result with the platform default.
        if (encoding == null) {
            return out.toString(com.wm.util.EncUtil.getURLEncoding());
        }
        else {
            return out.toString();
        }
    }

	/**
	 * Decodes a String encoded in 'x-www-form-urlencoded' format, using the
	 * net encoding for international support.
	 *
	 * @param strV The String value to be decoded.
	 * @return The decoded string.
	 */
	public static String decode( String strV  )
	{
		String decodeStr = null;

		// Use the default encoding
		try
		{
			decodeStr = decode( strV, null ); 
		} 
		catch(java.io.UnsupportedEncodingException e)
		{
			// should not happen, as the user should not pass in an unsupported encoding
			// if they don't pass one in. 	
		}
		return decodeStr;
	}
	
	
    /**
     * Decodes a String encoded in 'x-www-form-urlencoded' format.  Uses the 
	 * encoding provided (if not specified, uses the net encoding) for 
	 * international support.  If decoding fails, the URL encoding, the
	 * platform default and 8859_1 are tried in turn.
	 *
	 * @param strV The String value to be decoded.
	 * @param encoding The character encoding to use to create string from bytes
	 * @return The decoded string.
	 */
    public static String decode( String strV, String encoding  )
		throws java.io.UnsupportedEncodingException
	{
        String decodeStr = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(strV.length());
	 	byte[] b;
		// The string is turned into bytes in the same encoding that unescape later uses to rebuild
		// the text, so that characters which were never escaped survive.
		if(encoding != null) {
			b = strV.getBytes(encoding);
		} else {
			encoding = EncUtil.getNetEncoding();
	 		b = strV.getBytes(encoding);
		}
		byte[] bout = null;
		
		// first try with encoding specified
		decodeStr = unescape(b, encoding);

		// use alternate methods if the first try was unsuccessful

		// try as url encoding if decoding fails
 	 	if (decodeStr == null)
 		{
	 		// Each fallback is tried only when the previous attempt returned null, which unescape
	 		// does only for a malformed escape or a null input.
	 		if(!EncUtil.getURLEncoding().equalsIgnoreCase(encoding)) 
			{
		        encoding = EncUtil.getURLEncoding();            
		        b = strV.getBytes(encoding);
		        decodeStr = unescape(b, encoding);
	 		}
	 		// convert bytes based on platform default and decode.  This may not work in 
			// certain locales
	 		if(decodeStr == null)
			{
	 			// A null encoding makes unescape use the platform default for both the hex digits
	 			// and the result.
	 			encoding = null;
	 			b = strV.getBytes();
	 			decodeStr = unescape(b);
	 		}
			// If all else fails, use 8859_1 encoding
	 		if(decodeStr == null)
			{
	 			// 8859_1 maps every byte to a character, so this last try fails only on a
	 			// malformed escape.
	 			encoding = "8859_1";
	 			b = strV.getBytes(encoding);
	 			decodeStr = unescape(b, encoding);
	 		}
 		}
        return decodeStr;
    }

    public static String encode(String[][] nvpairs)
    {
		String code = null;
		try 
		{
			code = encode(nvpairs, null); 
		}
		catch (UnsupportedEncodingException e) {}
        return code;
    }

	/**
	 * Takes an array of values
	 * and converts them into an URL encoded string.
	 *
	 * @param nvpairs The array of arrays to be encoded.
	 * @param enc A String containing the encoding type.
	 * @return encoded string to use for encoding.
	 * @see #decodePairs(String)
	 */
    public static String encode(String[][] nvpairs, String enc)
    	throws UnsupportedEncodingException
	{
        StringBuffer code = new StringBuffer();

        int numVals = 0;

        if (nvpairs != null)
        {
            String[] arg;
			String key;
			String val;

            for (int i = 0; i < nvpairs.length; i++)
            {
                arg = nvpairs[i];
				// Every inner array needs at least two elements, or this throws
				// ArrayIndexOutOfBoundsException.
				key = arg[0];
				val = arg[1];

				// A null value writes the key alone, encoded with the net encoding and not with
				// enc. An empty key writes the value alone, with no '='.
				if (val == null)
				{
					// numVals counts the pairs written, so '&' goes only between entries and never
					// before the first one.
					if (numVals++ > 0)
					{
						code.append('&');
					}
					code.append(encode(key));
				}
				else if (key == null || key.length() == 0)
				{
					if (numVals++ > 0)
					{
						code.append('&');
					}
					code.append(encode(val, enc));
				}
				else
				{
					if (numVals++ > 0)
					{
						code.append('&');
					}
					code.append(encode(key, enc) + "=" + encode(val, enc));
				}
            }
        }

        if (code.length() == 0)
        {
            return "";
        }

        return code.toString();
    }


    public static String encode(Values pairs)
    {
		String code = null;
		try 
		{
			code = encode(pairs, null); 
		} 
		catch (UnsupportedEncodingException e) {}
        return code;
    }

	/**
	 * Performs a java Values.get on each
	 * declared name against a <code>Values</code> and
	 * converts them into an URL encoded string.
	 *
	 * @param pairs The <code>Values</code> to be encoded.
	 * @param enc A String containing the encoding type.
	 * @return encoded string to use for encoding.
	 * @see #decodePairs(String)
	 */
    public static String encode(Values pairs, String enc)
    	throws UnsupportedEncodingException
	{
        StringBuffer	code = new StringBuffer();
		String			key;
		int				numVals = 0;

        if (pairs != null)
        {
			Enumeration	e;
			for (e = pairs.keys(); e.hasMoreElements();)
			{				
				key = (String)e.nextElement();
				// Entries with null keys are skipped and do not count toward numVals.
				if(key == null) continue;
				numVals = appendValue(code, numVals, key, pairs.get(key), enc);
			}
        }

        if (code.length() == 0)
        {
            return "";
        }

        return code.toString();
    }


    public static String encode(IData pairs, String enc)
    	throws UnsupportedEncodingException
	{
        StringBuffer	code = new StringBuffer();
		String			key;
		int				numVals = 0;

        if (pairs != null)
        {
			IDataCursor	d = pairs.getCursor();
	
            while (d.next()) {				
				key = d.getKey();
				if(key == null) continue;
				numVals = appendValue(code, numVals, key, d.getValue(), enc);
			}
			// The cursor is released only after the loop ends normally. If an exception is thrown,
			// destroy is not reached.
			d.destroy();
        }

        if (code.length() == 0)
        {
            return "";
        }

        return code.toString();
    }


	public static String encode(Values pairs, String[][] nvpairs, String urlPref)
	{
		String code = null;
		try 
		{
			code = encode(pairs, nvpairs, urlPref, null); 
		}
		catch (UnsupportedEncodingException e) {}
		return code;
	}


	/**
	 * Takes a pair of Values and String[][] and a trailing String
	 * and combines them into an URL encoded string.
	 *
	 * @param pairs A <code>Values</code>
	 * @param nvpairs A String[][]
	 * @param urlPref A String appended as is after the pairs.
     * @param enc A String contain the name of the encoding scheme
	 * @return encoded string to use for encoding.
	 * @see #decodePairs(String)
	 */
	public static String encode(Values pairs, String[][] nvpairs, String urlPref, String enc)
		throws UnsupportedEncodingException
	{
		// just to make sure the correct version of encode()
		// is called explicitly when a null is passed
		return encode((IData)pairs, nvpairs, urlPref, enc);
	}

	/**
	 * Values is passed through as IData, so one routine handles both kinds of collection.
	 */
	public static String encode(IData pairs, String[][] nvpairs, String urlPref, String enc)
		throws UnsupportedEncodingException
	{
		return encode(pairs, nvpairs, urlPref, enc, false);
    }


    public static String encode(IData pairs, String[][] nvpairs, String urlPref, String enc, boolean encodePref)
    	throws UnsupportedEncodingException
	{
        StringBuffer code = new StringBuffer();

		int numVals = 0;

        if (pairs != null)
        {
			String		name;

			IDataCursor id = pairs.getCursor();
            while (id.next()) {
				name = id.getKey();
				if (name == null) continue;
				numVals = appendValue(code, numVals, name, id.getValue(), enc);
			}
			id.destroy();
        }

        if (nvpairs != null)
        {
            String[]	arg;
			String key;
			String val;

            for (int i = 0; i < nvpairs.length; i++)
            {
                arg = nvpairs[i];
				key = arg[0];
				val = arg[1];

				if (val == null)
				{
					if (numVals++ > 0)
					{
						code.append('&');
					}
					code.append(encode(key));
				}
				else if (key == null || key.length() == 0)
				{
					if (numVals++ > 0)
					{
						code.append('&');
					}
					code.append(encode(val, enc));
				}
				else
				{
					if (numVals++ > 0)
					{
						code.append('&');
					}
					code.append(encode(key, enc) + "=" + encode(val, enc));
				}
            }

        }

		if ((urlPref != null) && (urlPref.length() != 0))
		{
            if (numVals++ > 0)
            {
                code.append('&');
            }
			// With encodePref, printable ASCII in urlPref stays raw, which keeps any '=' and '&'
			// it contains. Otherwise urlPref is appended exactly as given.
			if(encodePref == true) {
				code.append(encode(urlPref, enc, true));
			} else {
				code.append(urlPref);
			}
		}

        if (code.length() == 0)
        {
            return "";
        }

        return code.toString();
    }


    public static String encode(List keys, List values)
    {
        String code = null;
		try 
		{
			code = encode(keys, values, null);
		}
		catch (UnsupportedEncodingException e) {}
        return code;
    }

	
	/**
	 * Takes a two <code>List</code>'s and
	 * combines them into an URL encoded string.
	 *
	 * @param keys
	 * @param values
     * @param enc A String contain the name of the encoding scheme
	 * @return encoded string to use for encoding.
	 * @see #decodePairs(String)
	 */
    public static String encode(List keys, List values, String enc)
    	throws UnsupportedEncodingException
	{
        StringBuffer    code = new StringBuffer();
        String			key;
		int				numVals = 0;

        if (keys != null && keys.size() > 0)
        {
			for(int i= 0, kSize=keys.size(); i < kSize; i++)
			{
				key = (String)keys.elementAt(i);
				if(key == null) continue;
				// values must have at least as many elements as keys. The pairing is by index.
				numVals = appendValue(code, numVals, key, values.elementAt(i), enc);
			}
        }

        if (code.length() == 0)
        {
            return "";
        }

        return code.toString();	
    }


	static int appendValue(StringBuffer code, int numVals, String key, Object val, String enc)
	throws UnsupportedEncodingException {
		// A null value writes just the encoded key. A String[] gives one "key=value" per element,
		// and a null element gives "key=" with nothing after it.
		if (val == null) {
			if (numVals++ > 0) {		// Not the first pair
				code.append('&');
			}
			code.append(encode(key, enc));
			return numVals;
		}

		String[]	v = null;
		if(val instanceof java.lang.String) {	
			v = new String[1];
			v[0] = (String)val;
		} else {				// protect against nulls.
			if(val instanceof java.lang.String[]) {
				v = (String[])val;
			}
			else if(val != null) 
				// skip everything that's not a String and 
				// it should only support String, String[] and null
				return numVals;
		}
		for(int ii = 0; ii < v.length; ii++) {
			if (numVals++ > 0) {		// Not the first pair
				code.append('&');
			}
			code.append(encode(key, enc) + "=");
			
			if (v[ii] != null) {	// support null values (no name too, so far)
				code.append(encode(v[ii], enc));
			}
		}
		return numVals;
	}


    public static Values decodePairs(String urlString)
    {
        return decodePairs(urlString, new Values());
    }


    public static Values decodePairs(String urlString, Values pairs)
    {
		Values ret = null;
		try 
		{
			ret = decodePairs(urlString, pairs, null);
		}
		catch (UnsupportedEncodingException e) {}

		return ret;
    }

	/**
	 * Decodes key/value pairs from an URL.
	 *
	 * @param urlString The URL containing key/value pairs.
	 * @param pairs A set of <code>Values</code> in which to put the name/value
	 * pairs that were in the URL.
     * @param enc A String contain the name of the encoding scheme
	 * @return Values that were obtained from the URL.
     */
    public static Values decodePairs(String urlString, Values pairs, String enc)
		throws UnsupportedEncodingException
	{

		if (pairs == null)
		{
			pairs = new Values();
		}

        {
			int     idx   = -1;

			/*
			* strip extraneous path, we only want the query part.
			*/
			// query part should be contained at the end of the URL
			// with an '?' decorating it.  (if it as the syntax designates
			// and is not a typo)
			if ( (idx = urlString.indexOf('?')) != -1 ) 
			{
				urlString = urlString.substring(idx + 1, urlString.length()); // strip the question mark
			}
			
			StringTokenizer st = new StringTokenizer(urlString, "&");
			String			token = null;
			while (st.hasMoreTokens())
			{
				token = st.nextToken();
				int div = token.indexOf('=');
				// Tokens without '=' or with an empty name ("=x") are ignored. A repeated name is
				// put again, so the later value wins.
				if(div > 0)
				{
					// decode returns null for a malformed escape, so a null name or value can be
					// put here.
					String tname = decode(token.substring(0, div), enc);
					String tval = decode(token.substring(div + 1), enc);
					pairs.put(tname, tval);
				}
			}
		}

        return pairs;
    }

    // take the byteArray, and unescape it, optionally preserving the way
    // percent encoded characters are in the input.

    public static String unescape(byte[] inBytes)
	throws UnsupportedEncodingException 
    {
		return unescape(inBytes, null, -1, false, true);
    }

    public static String unescape(byte[] inBytes, boolean preservePctEnc)
	throws UnsupportedEncodingException 
	{
		return unescape(inBytes, null, -1, preservePctEnc, true);
	
    }

	public static String unescape(byte[] inBytes, int upto)
	throws UnsupportedEncodingException 
    {
		return unescape(inBytes, null, upto, false, true);
	
    }

	public static String unescape(byte[] inBytes, int upto, boolean preservePctEnc) 
	throws UnsupportedEncodingException 
	{
		return unescape(inBytes, null, upto, preservePctEnc, true);
	}

	public static String unescape(byte[] inBytes, int upto, boolean preservePctEnc, boolean decodePlus) 
	throws UnsupportedEncodingException 
	{
		return unescape(inBytes, null, upto, preservePctEnc, decodePlus);
	}

	public static String unescape(byte[] inBytes, String enc)
	throws UnsupportedEncodingException 
	{
		return unescape(inBytes, enc, -1, false, true);
	
    }

    public static String unescape(byte[] inBytes, String enc, boolean preservePctEnc)
	throws UnsupportedEncodingException 
	{
		return unescape(inBytes, enc, -1, preservePctEnc, true);
	}

	public static String unescape(byte[] inBytes, String enc, int upto)
	throws UnsupportedEncodingException 
    {
		return unescape(inBytes, enc, upto, false, true);
    }

	public static String unescape(byte[] inBytes, String enc, int upto, boolean preservePctEnc) 
	throws UnsupportedEncodingException 
	{
		return unescape(inBytes, enc, upto, preservePctEnc, true);
	}


    /**
     * Decodes '%XX' escapes and '+' over the first len bytes and copies the rest unchanged.
     * Returns null when inBytes is null, when an escape has fewer than two bytes after it or is
     * not hex, or when upto is given and the bytes cannot be turned into a string. For example,
     * "a%20b+c" gives "a b c" when decodePlus is true.
     */
    public static String unescape(byte[] inBytes, String enc, int upto, boolean preservePctEnc, boolean decodePlus)
	throws UnsupportedEncodingException 
    {
	if(inBytes == null)
	    return null;
	int len = -1;	    
	// upto is a character code, not an index. With upto '#', the input "x%41#y%41" is scanned only
	// up to '#', giving "xA#y%41".
	if(upto != -1) {
	    String tmp  = (enc != null) ? EncUtil.getString(inBytes, enc) : new String(inBytes);
	    if(tmp == null) 
		return null; //nothing to unescape

	    int ndx = tmp.indexOf(upto);
	    if(ndx != -1) {
		tmp = tmp.substring(0, ndx);
		// The stop point is turned back into a byte count in the same encoding so that it indexes
		// inBytes, since one character can take several bytes.
		len = (enc != null) ? tmp.getBytes(enc).length : tmp.getBytes().length;
	    }
	}
	if (len == -1)
	    len = inBytes.length;

	char ch;
	// The output is never longer than the input, because each escape shrinks or keeps its length,
	// so inBytes.length is enough room.
	byte[] tmpBytes = new byte[inBytes.length]; // we don't know the size yet..
	boolean inQuery = false; // are in the 'queryArg' part of the string
	int outCount = 0; // how many bytes were unescaped
	int i;
	for(i =0; i < len; i++) {
	    // Each byte is looked at alone, so a multibyte character is only rebuilt by the final
	    // getString over the collected bytes.
	    switch(ch = (char) inBytes[i]) {
			
	    case '+':
		// When decodePlus is false, '+' still becomes a space after a '?' has been seen and before
		// a later '#'.
		if(decodePlus || inQuery) {
		    tmpBytes[outCount] = ' ';
		}
		else {
		    tmpBytes[outCount] = inBytes[i];
		}
		break;
			
	    case '%':
		try {
		    byte escChar;
		    String hexStr;
		    if (enc != null) 
		    	hexStr = new String(inBytes, ++i, 2, enc);
		    else 
		    	hexStr = new String(inBytes, ++i, 2);
		    i++; // accounts to the 2nd hex digit
		    // With preservePctEnc, reserved characters and spaces stay escaped exactly as written,
		    // keeping their original hex case, so that decoding does not change the structure of a
		    // URL.
		    if(preservePctEnc && (isReservedChar(hexStr) || isSpace(hexStr))) {
			// keep reserved characters and spaces percent encoded
			tmpBytes[outCount ++] = '%';
			tmpBytes[outCount ++] = hexStr.getBytes()[0];
			// outCount is not advanced here because the shared outCount++ after the switch counts
			// this third byte.
			tmpBytes[outCount] = hexStr.getBytes()[1];
		    } else  {
			// esc char
			escChar = (byte) Integer.valueOf(hexStr, 16).intValue();
			tmpBytes[outCount] = escChar;
		    }
		} catch (Exception ex) {
		    // Any malformed escape makes the whole call return null, and decode(String, String)
		    // relies on this to fall back to other encodings.
		    return null;
		}
		break;
					
	    case '?': // '?' is a reserved character that starts the query part
		inQuery = true;
		tmpBytes[outCount] = inBytes[i];
		break;
	    case '#':
		inQuery = false;
		tmpBytes[outCount] = inBytes[i];
		break;
	    default:
		tmpBytes[outCount] = inBytes[i];
		break;
	    }
	    outCount++;
	}

	// copy the rest of the bytes that were not scanned, if there were any
	if(len != inBytes.length) {
	    for(i = len; i < inBytes.length; i++) {
		tmpBytes[outCount ++] = inBytes[i];
	    }
	}

	byte[] outBytes = new byte[outCount];
	System.arraycopy(tmpBytes, 0, outBytes, 0, outBytes.length);
	return (enc != null) ? EncUtil.getString(outBytes, enc) : new String(outBytes);
    }

    private static boolean isReservedChar(String str) {
	// The hex digits of some characters have no letters, so plain equals is enough for them. Those
	// with a letter are compared ignoring case.
	return (str.equalsIgnoreCase("3A") ||  // ':'
		str.equalsIgnoreCase("2F") ||  // '/'
		str.equalsIgnoreCase("3F") ||  // '?'
		str.equals("23") ||            // '#'
		str.equalsIgnoreCase("5B") || // '['
		str.equalsIgnoreCase("5D") || // ']'
		str.equals("40") || // '@'
		str.equals("21") || // '!'
		str.equals("24") || // '$'
		str.equals("26") || // '&'
		str.equals("25") || // '%'
		str.equals("27") || // '''
		str.equals("28") || // '('
		str.equals("29") || // ')'
		str.equalsIgnoreCase("2A") || // '*' 
		str.equalsIgnoreCase("2B") || // '+' 
		str.equalsIgnoreCase("2C") || // ',' 
		str.equalsIgnoreCase("3B") || // ';' 
		str.equalsIgnoreCase("3D")); // '='
    }

    private static boolean isSpace(String str) {
	return str.equals("20");
    }

}
