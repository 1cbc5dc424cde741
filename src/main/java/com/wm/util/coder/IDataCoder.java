package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.security.Config;
import com.wm.util.FileUtil;
import com.wm.util.JournalLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Counterpart of Coder for IData values, with the same name aliasing, work-file writing and file
 * reading.
 */
public abstract class IDataCoder {
	/**
	 * Maps deprecated class and interface names to the ones used now. getEquiv falls back to the
	 * given name when there is no entry.
	 */
	static Hashtable equiv = new Hashtable(10);
	/**
	 * Holds the last file passed to writeToFile or readFromFile on this instance. It is set before
	 * any I/O, so it is set even when that call fails.
	 */
	protected File configFile;
	   static {
		   // map deprecated interfaces over to the new
		   // interfaces
	       equiv.put("com.wm.app.b2b.services.CValues", "com.wm.data.BasicData");
	       equiv.put("com.wm.adapter.sap.idoc.IDocSegment", "com.wm.adapter.sap.idoc.IDataSegment");
	       equiv.put("com.wm.adapter.sap.idoc.IDocDocument", "com.wm.adapter.sap.idoc.IDataDocument");
	       equiv.put("com.wm.adapter.sap.idoc.IDocDocumentList", "com.wm.adapter.sap.idoc.IDataDocumentList");
	       equiv.put("com.wm.app.b2b.server.ErrorInfo", "com.wm.data.BasicData");
	       Config.setupProviders();
	   }


	   /**
	    * Keeps the objects that a coder writes only by key (RemoteReferenceCodable), so that a
	    * decode can give the same object back for the key.
	    */
	   public interface ReferenceManager {

		   /** Keeps the object under the key. */
		   void put(String key, Object value);

		   /** Returns the object kept under the key, or null. */
		   Object get(String key);
	   }

	   /**
	    * The ReferenceManager of a process: every coder that uses one sees the objects any other put
	    * there. An object is held only weakly, so it can be resolved while something else in the
	    * process still uses it.
	    */
	   public static class DefaultReferenceManager implements ReferenceManager {

		   private static final java.util.Map<String, java.lang.ref.WeakReference<Object>> refs =
				   new java.util.concurrent.ConcurrentHashMap<String, java.lang.ref.WeakReference<Object>>();

		   public void put(String key, Object value) {
			   if (key == null) {
				   return;
			   }
			   if (value == null) {
				   refs.remove(key);
			   } else {
				   refs.put(key, new java.lang.ref.WeakReference<Object>(value));
			   }
			   // drop the entries whose objects are gone
			   refs.values().removeIf(r -> r.get() == null);
		   }

		   public Object get(String key) {
			   java.lang.ref.WeakReference<Object> r = key == null ? null : refs.get(key);
			   return r == null ? null : r.get();
		   }
	   }

	   static String getEquiv(String cname)
	   {
	       String other = (String)equiv.get(cname);
	       return other != null ? other : cname;
	   }


	   public abstract String         getContentType();

	   public abstract void           encode(OutputStream out,IData p) throws IOException, InvalidDatatypeException;

	   public abstract IData          decode(InputStream in) throws IOException, InvalidDatatypeException;

	   public byte[] encodeToBytes(IData v) throws IOException
	   {
	       ByteArrayOutputStream os = new ByteArrayOutputStream();
	       encode(os, v);
	       return os.toByteArray();
	   }

	   public IData decodeFromBytes(byte [] b) throws IOException
	   {
	       return decode(new ByteArrayInputStream(b));
	   }

	   public void writeToFile(File f, IData v) throws IOException
	   {
		   this.configFile = f;

		   File workFile = FileUtil.getWorkFile(f);

	       OutputStream w = new BufferedOutputStream(new FileOutputStream(workFile));
	       encode(w, v);
	       w.flush();
	       w.close();
	       FileUtil.moveWorkFile(workFile, f);
	   }
	   
	   /** 
	    * Write out IData to specified file. If createWorkFile is true file will be written
	    * to a temporary work file first then renamed to the target file name.
	    * If createWorkFile is false, the file is written directly to target file.
	    * 
	    * @param f the target file
	    * @param v the IData to write
	    * @param createWorkFile If true, then file will be written to a work file first 
	    *                        then be renamed final file name
	    * @throws IOException
	    */
	   public void writeToFile(File f, IData v, boolean createWorkFile) throws IOException
	   {
		   // Set before either branch. The work-file branch then sets it again to the same file.
		   this.configFile = f;

		   if (createWorkFile)
			   writeToFile(f, v);
		   else
		   {
			   // Without a work file, f is opened directly for writing, so an exception from
			   // encode leaves f partly written.
			   OutputStream w = new BufferedOutputStream(new FileOutputStream(f));
			   encode(w, v);
			   w.flush();
			   w.close();
		   }
	   }

	   public IData readFromFile(File f) throws IOException
	   {
		   this.configFile = f;

	       IData retval = null;
	       InputStream fis = null;

	       try
	       {
	           fis = new BufferedInputStream(new FileInputStream(f));
	           retval = decode(fis);
	       }
	       catch (Exception ex)
	       {
			   // f may be null here. new FileInputStream(null) throws NullPointerException, which
			   // is logged and then rethrown as a RuntimeException.
			   JournalLogger.log(8, 76, 5, "IDataCoder.readFromFile() error reading: " + ((f == null) ? "null" : f.getAbsolutePath()) + ". error: " + ex.getMessage());
	           StringWriter sw = new StringWriter();
	           PrintWriter pw = new PrintWriter(sw);
	           ex.printStackTrace(pw);
	           JournalLogger.log(8, 76, 10, sw.toString());
	           // Runtime exceptions are rethrown unchanged after logging. Any other exception is
	           // rethrown through the cast to IOException.
	           if (ex instanceof RuntimeException)
	        	   throw (RuntimeException)ex;
	        	   
	           throw (IOException)ex;
	       }
	       finally
	       {
	           try
	           {
	               // Close errors are swallowed so they do not replace the result or the exception
	               // being rethrown.
	               if (fis != null)
	                   fis.close();
	           }
	           catch (Exception ignore)
	           {
	           }
	       }

	       return retval;
	   }
	}
