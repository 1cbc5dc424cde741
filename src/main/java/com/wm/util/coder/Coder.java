package com.wm.util.coder;

import com.wm.security.Config;
import com.wm.util.FileUtil;
import com.wm.util.Streams;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
*  Abstract base class for encoding Values objects.
*/
public abstract class Coder
{
	
	/**
	 * Maps older class names to their current equivalents. It is filled once in the static block
	 * below and only read afterwards.
	 */
	static Values equiv;
	/**
	 * Class names that checkBlackListClasses refuses. While this is null, no name is refused.
	 */
	public static ArrayList<String> blacklist = null;
	
	static {
		Object [][] o = {
			{"watt.util.Values", "com.wm.util.Values"},
			{"watt.util.Table", "com.wm.util.Table"},
			{"com.wm.app.b2b.util.CValues", "com.wm.util.Values"},
			{"com.wm.adapter.sap.idoc.IDocSegment", "com.wm.adapter.sap.idoc.IDataSegment"},
			{"com.wm.adapter.sap.idoc.IDocDocument", "com.wm.adapter.sap.idoc.IDataDocument"},
			{"com.wm.adapter.sap.idoc.IDocDocumentList", "com.wm.adapter.sap.idoc.IDataDocumentList"}
		};
		equiv = new Values(o);
		// This runs once, when the class loads, so it has already happened before any subclass
		// encodes or decodes.
		Config.setupProviders();
	}
	
	/**
	 * Returns the mapped replacement for cname, or cname itself when it has no mapping. For
	 * example, "watt.util.Table" gives "com.wm.util.Table".
	 */
	static String getEquiv(String cname)
	{
		String other = (String)equiv.get(cname);
		return other != null ? other : cname;
	}
	
 /**
  * Encode the specified Values object to the specified stream in this format.
  * @param out the stream to write to.
  * @param v the Values object to write.
  */
	public abstract void encode(OutputStream out,Values v) throws IOException, InvalidDatatypeException;
	
 /**
  * Decode a Values object from the specified stream.
  * @param in the stream read.
  */
	public abstract Values decode(InputStream in) throws IOException, InvalidDatatypeException;

 /**
  * Get the content type for data in this format.
  */  
	public abstract String getContentType();

 /**
  * Encode the specified instance of Values into a byte array (byte[]),
  * return the array.
  *
  * @param v the Values object to encode
  * @return the byte array representing the encoded Values object
  */
  public byte[] encodeToBytes(Values v) throws IOException
  {
  	ByteArrayOutputStream os = new ByteArrayOutputStream();
  	encode(os, v);
  	return os.toByteArray();
  }

  
  
 /**
  * Decode a Values object from the byte array (byte[]) and return it.
  *
  * @param b the byte array containing an encoded Values object
  * @return the Values object read from the byte array
  */
  public Values decodeFromBytes(byte [] b) throws IOException
  {
  	return decode(new ByteArrayInputStream(b));
  }


 /**
  * Write a Values object to a file in this format.
  *
  * @param f the file to write to.  If the writing operation fails,
  * leave the original anyway.  Use a temporary file.
  * @param v the Values object written to the file.
  */
	public void writeToFile(File f, Values v) throws IOException
	{
 		// The data is written to a work file first. That file is moved onto f only after encode,
 		// flush and close have all returned, so an exception before that point leaves the existing
 		// f in place.
 		File workFile = FileUtil.getWorkFile(f);

		OutputStream w = new BufferedOutputStream(new FileOutputStream(workFile));
		encode(w, v);
		w.flush();
		w.close();
		FileUtil.moveWorkFile(workFile, f);
	}


 /**
  * Read a Values object from a file in this format.
  *
  * @param f the file to read from.
  * @return the Values object read from the file.
  */
	public Values readFromFile(File f) throws IOException
	{
		Values retval = null;
		InputStream fis = null;
	
		// Checked up front so that a missing file is reported with its canonical path.
		if (!f.exists())
			throw new FileNotFoundException(f.getCanonicalPath());
	
		try {
			fis = new BufferedInputStream(new FileInputStream(f));
			retval = decode(fis);
		} 
		finally {
			// Close failures are ignored so they cannot replace the decoded result or the
			// exception from decode.
			try {
				if (fis != null) fis.close();
			} 
			catch (Exception ex) {}
		}
		return retval;
	}

	public static byte[] readFully(InputStream is) throws IOException
	  {
		 return Streams.readFully(is);
	  }

	/**
	 * Check if the class is part of the black list 
	 * @param name from class
	 * @throws IOException
	 */
	public static void checkBlackListClasses(String name) throws IOException, ClassNotFoundException{
	
		// A null name or a null list never throws. A match is reported as ClassNotFoundException,
		// so callers handle it like an unknown class.
		if(name!=null && blacklist!=null && blacklist.contains(name)){
				throw new ClassNotFoundException("Class:"+name+", in Black List");	
		}
	}
}
