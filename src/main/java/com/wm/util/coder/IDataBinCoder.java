/*
 * Converts IData trees to and from a compact tagged binary stream. Each value is written as a
 * header byte holding a type tag, then a length (one byte, or four when the 0x80 flag is set),
 * then a payload, and containers recurse through _encode and _decode. With OIDs enabled, encode
 * numbers every value it visits and writes a repeat as a DT_OBJREF back-reference. Decode rebuilds
 * the same numbering in a Vector through putDecode, so both sides must visit values in the same
 * order. The stream opens with an encoded Integer version. Class names read from the stream are
 * resolved by loadClass, which checks the whitelist before trying several class loaders.
 */
package com.wm.util.coder;

import com.wm.data.BasicData;
import com.wm.data.BasicIDataCodable;
import com.wm.data.BasicIDataPortable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataPortable;
import com.wm.data.ISEffMemDataImpl;
import com.wm.data.ISMemDataImpl;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedIOException;
import com.wm.util.Table;
import com.wm.util.ThreadSafeSimpleDateFormat;
import com.wm.util.Values;
import com.wm.util.WhiteListClassChecker;
import com.wm.util.codec.CodecObjectInputStream;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Per-call state (mode, object caches, nextOID) lives in instance fields that each encode or
 * decode resets, so one instance carries one operation at a time.
 */
public class IDataBinCoder extends IDataCoder
{
	/**
	 * Shared formatter used to encode <code>java.util.Date</code> values.
	 */
	private static ThreadSafeSimpleDateFormat formatter = new ThreadSafeSimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy SSS G", 2, 5);
	static
	{
		formatter.setWaitTime(-1);
	}

	/**
	 * @see #getVersion
	 * @see #getHighestVersionSupported
	 * @see #setVersion
	 */
	public static final int VERSION_4_0 = 2;
	/**
	 * Version 1 writes IData entries as bare key/value pairs closed by an encoded null.
	 */
	public static final int VERSION_3_5 = 1;

	/**
	 * From this version on, each IData entry gets its own DT_IDATA_ENTRY header and the entry list
	 * ends with a bare DT_NULL header.
	 */
	private static final int VERSION_WRITE_DT_IDATA_ENTRY = VERSION_4_0;

	/**
	 * Highest stream version decode accepts; a stream that declares a higher version is rejected
	 * after its version header is read.
	 */
	static final int VERSION = VERSION_3_5;

	/**
	 * Caps the initial capacity of decoded containers so a large length in a header does not
	 * pre-allocate a huge structure; also the starting size of objOut.
	 */
	static final int INIT_HASH = 113;

	static final int ENCODE = 1;
	static final int DECODE = 2;

	static final String ctype = "application/x-wmidatabin";

	/**
	 * Header flag for a four-byte length. The type sits in the low six bits, so a 300-char string
	 * is written as 0x84 followed by 00 00 01 2C.
	 */
	static final int LONG_DATA = 0x80;
	/**
	 * For this type the header's length field carries the OID of an earlier value rather than a
	 * size.
	 */
	public static final int DT_OBJREF = 0;
	public static final int DT_UNKNOWN = 1;
	public static final int DT_NULL = 2;
	public static final int DT_BYTE_ARRAY = 3;
	public static final int DT_STRING = 4;
	public static final int DT_IDATA = 5;
	public static final int DT_LIST = 6;
	public static final int DT_TABLE = 7;
	public static final int DT_HASH = 8;
	public static final int DT_VECTOR = 9;
	public static final int DT_ARRAY = 10;
	public static final int DT_INTEGER = 11;
	public static final int DT_FLOAT = 12;
	public static final int DT_AS_STRING = 13;
	public static final int DT_CODABLE = 14;
	public static final int DT_REMOTE_REF = 15;
	public static final int DT_JAVA_SER = 16;
	public static final int DT_RREF_TABLE = 17;
	public static final int DT_IDATCODABLE = 18;
	public static final int DT_IDATA_ENTRY = 19;
	public static final int DT_IDATAPORTABLE = 20;
	public static final int DT_CHAR = 21;

	public static final String TYPE_REMOTE_REF = "com.wm.util.RemoteReference";

	/**
	 * These match the Float.toString and Double.toString text for the special values, which decode
	 * maps back without going through valueOf.
	 */
	public static final String NUMBER_NAN = "NaN";
	public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";
	public static final String NUMBER_POSITIVE_INFINITY = "Infinity";

	/**
	 * The encoding version.
	 * 
	 * @see #getVersion
	 * @see #setVersion
	 */
	private int version;

	/**
	 * Records whether the last call was an encode or a decode.
	 */
	private int mode;
	private boolean gEncodeUnkAsStr;
	/**
	 * Remote references are not written inline; they are stored here under their key on encode and
	 * looked up by key on decode.
	 */
	private ReferenceManager gRefMgr;
	/**
	 * Maps values already encoded in the current call to their OIDs; replaced at the start of each
	 * encode.
	 */
	private transient volatile ObjectCache objIn;
	/**
	 * Decoded values indexed by OID, so a DT_OBJREF length can be looked up directly; replaced at
	 * the start of each decode.
	 */
	private transient volatile Vector objOut;
	/**
	 * Incremented once for every value visited on both sides, including nulls and back-references,
	 * which keeps the two numberings aligned.
	 */
	private int nextOID;

	/**
	 * Static, so setClassLoader affects every instance, including the inner object input stream's
	 * fallback.
	 */
	private static ClassLoader cloader = null;
	/**
	 * Scratch buffer for the flat key/value list handed to an IDataDeserializable; it grows by
	 * doubling and is swapped out for each nesting level.
	 */
	private Object[] objArray = new Object[128];

	private boolean supportJavaSerializable = true;

	/**
	 * Once set by encodeLegacyToBytes it stays true for this instance, so later encode calls also
	 * use IDataCoderHash.
	 */
	private boolean alwaysUseLegacyHash = false;

	private boolean supportObjID = true;
	
	private ClassLoader priorityClassLoader;

	public IDataBinCoder() {
		this(new DefaultReferenceManager());
	}


	/**
	 * Uses the given reference manager with the given <code>ClassLoader</code> as a priority (ahead of others).
	 */
	public IDataBinCoder(ClassLoader thePriorityClassLoader, ReferenceManager rm) {
		this(rm);
		setPriorityClassLoader(thePriorityClassLoader);
	}

	/**
	 * Uses the default reference manager with the given <code>ClassLoader</code> as a priority (ahead of others).
	 */
	public IDataBinCoder(ClassLoader thePriorityClassLoader) {
		this(thePriorityClassLoader, new DefaultReferenceManager());
	}

	public IDataBinCoder(ReferenceManager rm)
	{
		gRefMgr = rm;
		gEncodeUnkAsStr = true;
		// Starts at the highest supported version, which is VERSION_3_5 (1).
		setVersion(IDataBinCoder.getHighestVersionSupported());
	}

	/**
	 * Returns the version used for encoding.
	 * <br>
	 * A higher version implies more data support. For example, version 2 supports more data types than version 1.
	 * 
	 * @return the encoding version
	 * @see #DT_IDATA_ENTRY
	 * @see #getHighestVersionSupported
	 * @see #setVersion
	 * @see #VERSION
	 * @see #VERSION_3_5
	 * @see #VERSION_4_0
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Returns the highest version that this implementation of the BinCoder supports.
	 * 
	 * @return the highest supported version
	 * @see #getVersion
	 * @see #setVersion
	 * @see #VERSION
	 * @see #VERSION_3_5
	 * @see #VERSION_4_0
	 * 
	 */
	public static int getHighestVersionSupported() {
		// Returns 1, so new coders write version 1 streams unless setVersion is called.
		return VERSION_3_5;
	}

	/**
	 * Sets the version to encode with.
	 * 
	 * @param version
	 *            -
	 *            <ul>
	 *            <li><b>VERSION_3_5</b></li>
	 *            <li><b>VERSION_4_0</b></li>
	 *            </ul>
	 * @see #getHighestVersionSupported
	 * @see #getVersion
	 * @see #VERSION
	 * @see #VERSION_3_5
	 * @see #VERSION_4_0
	 * 
	 */
	public void setVersion(int version) {
		// No range check. decode also calls this with the version read from the stream, which
		// changes what later encode calls on this instance write.
		this.version = version;
	}

	/**
	 * Determines whether the BinCoder is willing to support arbitrary java serializable objects.
	 * 
	 * @return -
	 *         the flag indicates if the BinCoder supports (if necessary) java serialization for objects that are neither IData or Codable.
	 * @see #setSupportJavaSerializable
	 */
	public boolean getSupportJavaSerializable() {
		return supportJavaSerializable;
	}

	/**
	 * Determines whether the BinCoder is willing to support arbitrary java serializable objects.
	 * This flag only applies to objects that are not IData or Codable (e.g., proprietary java classes from system APIs, such as exceptions thrown).
	 * 
	 * @param support -
	 *            the flag indicates if the BinCoder supports (if necessary) java serialization for objects that are not IData or Codable.
	 * @see #getSupportJavaSerializable
	 */
	public void setSupportJavaSerializable(boolean support) {
		this.supportJavaSerializable = support;
	}

	/**
	 * Determines whether this BinCoder uses Object IDs (OIDs).
	 * 
	 * @return - True if this BinCoder uses OIDs, False otherwise.
	 * 
	 * @see #setUseOIDs
	 */
	public boolean getUseOIDs()
	{
		return this.supportObjID;
	}

	/**
	 * Use this method to enable or disable use of Object IDs (OIDs) in this coder.
	 * 
	 * @param support - True if this BinCoder uses OIDs, False otherwise.
	 * 
	 * @see #getUseOIDs
	 */
	public void setUseOIDs(boolean support)
	{
		this.supportObjID = support;
	}

	public String getContentType() {
		return ctype;
	}

	public boolean getEncodeUnkAsString()
	{
		return gEncodeUnkAsStr;
	}

	/**
	 * Sets whether objects of an unknown type that cannot be java serialized are encoded
	 * by their class name instead of as null.
	 * 
	 * @param bVal
	 */
	public void setEncodeUnkAsString(boolean bVal)
	{
		gEncodeUnkAsStr = bVal;
	}

	/**
	 * Encodes the data using the legacy object cache.
	 * 
	 * @param data
	 *            the data to encode
	 * @return the serialized bytes
	 * @throws IOException
	 *             on operation error(s)
	 * @see #encode(OutputStream, IData)
	 */
	public byte[] encodeLegacyToBytes(IData data) throws IOException
	{
		// Makes encode build an IDataCoderHash instead of asking ObjectCacheFactory for a cache.
		alwaysUseLegacyHash = true;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encode(os, data);
		return os.toByteArray();
	}

	/**
	 * Encodes the data.
	 * 
	 * @param os
	 *            the output stream for the resulting serialized bytes
	 * @param data
	 *            the data to encode
	 * @throws IOException
	 *             on operation error(s)
	 * @see #encodeLegacyToBytes(IData)
	 */
	public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException
	{
		mode = IDataBinCoder.ENCODE;

		// A fresh cache and a zero counter mean OIDs from an earlier call can never be referenced.
		if(this.supportObjID)
		{
			if (this.alwaysUseLegacyHash) {
				this.objIn = new IDataCoderHash();
			} else {
				this.objIn = ObjectCacheFactory.create();
			}
			this.nextOID = 0;
		}
		
		// The version is written as an ordinary DT_INTEGER value, so it takes OID 0 and the root
		// data takes OID 1; decode reads it the same way.
		_encode(os, new Integer(version));

		_encode(os, data);
		os.flush();
	}

	/**
	 * Interprets the stream and returns the decoded IData.
	 * 
	 * @param is -
	 *            the stream containing the serialized bytes.
	 * @return The decoded IData.
	 * @throws IOException
	 *             on operation error(s)
	 * @see #encode(OutputStream, IData)
	 */
	public IData decode(InputStream is) throws IOException, InvalidDatatypeException
	{
		mode = IDataBinCoder.DECODE;

		if(this.supportObjID)
		{
			objOut = new Vector(INIT_HASH);
			nextOID = 0;
		}

		// An empty stream yields null here, and the current version is kept.
		Integer ver = (Integer) _decode(is);

		if( ver != null)
			setVersion(ver.intValue());

		// For example, a stream whose header says 2 fails here because VERSION is 1, and the rest
		// of the stream is not read.
		if( getVersion() > IDataBinCoder.VERSION )
			throw new LocalizedIOException(CoderExceptionBundle.class, CoderExceptionBundle.IDATABINCODER_DECODE_IO, "", Integer.toString(version));

		Object o = _decode(is);
		// If the root value is not IData, the cast throws ClassCastException.
		return (IData) o;
	}

	/**
	 * Lengths up to 255 take one byte after the tag byte. Larger lengths set LONG_DATA and take
	 * four big-endian bytes.
	 */
	public void writeHeader(OutputStream os, int length, int dtype) throws IOException
	{
		if (length > 0xff)
		{
			os.write(LONG_DATA | dtype);
			writeInt(os, length);
		}
		else
		{
			os.write(dtype);
			os.write(length);
		}
	}

	/**
	 * Big-endian: for 300 the bytes are 0, 0, 1, 44.
	 */
	public void writeInt(OutputStream os, int iv) throws IOException
	{
		os.write((iv >> 24) & 0xff);
		os.write((iv >> 16) & 0xff);
		os.write((iv >> 8) & 0xff);
		os.write(iv & 0xff);
	}

	/**
	 * Writes each char high byte first, in blocks of 1024 chars (2048 bytes). For 2500 chars that
	 * is two full blocks and then 904 bytes for the last 452 chars.
	 */
	public void writeCharArray(OutputStream os, char[] c) throws IOException
	{
		byte[] temp = new byte[2048];
		int len = c.length;
		int loops = len / 1024; // total round of writes
		int remain = (len % 1024) * 2; // amount of bytes remaining
		int loopCnt;
		int i;
		int cOff = 0; // offset in char array

		for (loopCnt = 0; loopCnt < loops; loopCnt++)
		{
			for (i = 0; i < 2048; i += 2)
			{
				// temp is reused across blocks, and only the first remain bytes are written in the
				// final call.
				temp[i] = (byte) ((c[cOff] >> 8) & 0xff);
				temp[i + 1] = (byte) (c[cOff] & 0xff);
				cOff++;
			}
			os.write(temp);
		}

		for (i = 0; i < remain; i += 2)
		{
			temp[i] = (byte) ((c[cOff] >> 8) & 0xff);
			temp[i + 1] = (byte) (c[cOff] & 0xff);
			cOff++;
		}
		os.write(temp, 0, remain);
	}

	/**
	 * The type branches below are tested in order and the first match wins, so moving a branch
	 * changes which tag a value gets.
	 */
	private void _encode(OutputStream os, Object value) throws IOException
	{
		// Wrappers are unwrapped before the OID lookup, so the cache is keyed on the inner Values
		// or String.
		if(value instanceof ValuesCodable)
		{
			value = ((ValuesCodable) value).getValues();
		}
		else if(value instanceof StringCodable)
		{
			value = ((StringCodable) value).getValue();
		}
		
		if(this.supportObjID)
		{
			// The id is taken before the null check because _decode also consumes an id for every
			// header, null or not.
			int id = nextOID++;

			if (value == null) 
			{
				writeHeader(os, 0, IDataBinCoder.DT_NULL);
				return;
			}

			// A negative result means this value has not been written yet in the current call.
			int oid = objIn.get(value);

			if (oid >= 0)
			{
				// A repeated value becomes a header-only reference; an OID above 255 uses the
				// long-length form.
				writeHeader(os, oid, IDataBinCoder.DT_OBJREF);
				return;
			}

			if ((!(value instanceof Vector)) || (!(value instanceof IDataCodable)))
			{
				// The value is recorded before its children are written, so a container reached
				// again while its contents are being encoded becomes a back-reference instead of
				// being written again.
				objIn.put(value, id);
			}
		}
		else // without OID support only the null check is needed
		{
			if(value == null)
			{
				writeHeader(os, 0, IDataBinCoder.DT_NULL);
				return;
			}
		}

		if (value instanceof RemoteReferenceCodable)
		{
			// The length of 1 carries no meaning here; the payload is the key string, which decode
			// uses to fetch the object from the reference manager.
			writeHeader(os, 1, IDataBinCoder.DT_REMOTE_REF);
			String key = ((RemoteReferenceCodable) value).getValue();
			gRefMgr.put(key, value);
			_encode(os, key);
		}
		else if (value instanceof String)
		{
			String strTmp = (String) value;
			int len = strTmp.length();

			char[] c = new char[len];

			strTmp.getChars(0, len, c, 0);

			// The header length is the char count, not the byte count; the payload is two bytes
			// per UTF-16 unit, high byte first.
			writeHeader(os, len, IDataBinCoder.DT_STRING);

			// Short strings are written one byte at a time; longer ones go through
			// writeCharArray's 2048-byte blocks.
			if (len < 2048)
			{
				for (int i = 0; i < len; i++)
				{
					os.write((c[i] >> 8) & 0xff);
					os.write(c[i] & 0xff);
				}
			}
			else
			{
				writeCharArray(os, c);
			}

		}
		else if ((value instanceof IDataCodable) && !(value instanceof Table))
		{
			// The class name is written ahead of the IData, so decode can rebuild the object with
			// a no-argument constructor and setIData.
			writeHeader(os, 1, IDataBinCoder.DT_IDATCODABLE);
			
			_encode(os, getEquiv(value.getClass().getName()));
			_encode(os, ((IDataCodable) value).getIData());
		}
		else if ((value instanceof IDataPortable) && !(value instanceof Table))
		{
			writeHeader(os, 1, IDataBinCoder.DT_IDATAPORTABLE);
			
			_encode(os, getEquiv(value.getClass().getName()));
			_encode(os, ((IDataPortable) value).getAsData());
		}
		else if (value instanceof IData)
		{
			// Layout: the class name, then the key/value pairs, then a terminator whose form
			// depends on the version.
			IDataCursor c = ((IData) value).getCursor();

			writeHeader(os, 1, IDataBinCoder.DT_IDATA);

			_encode(os, getEquiv(value.getClass().getName()));

			while (c.next())
			{
				if(getVersion() >= IDataBinCoder.VERSION_WRITE_DT_IDATA_ENTRY)
				{
					writeHeader(os, 1, IDataBinCoder.DT_IDATA_ENTRY);
				}

				Object k = c.getKey();

				// Null keys are left out because, in version 1, a null key read back is the
				// end-of-entries marker.
				if(k==null) continue;

				_encode(os, k);
				_encode(os, c.getValue());
			}
			c.destroy();

			if( getVersion() >= IDataBinCoder.VERSION_WRITE_DT_IDATA_ENTRY)
			{
				// This bare header does not consume an OID, and _decodeIDataEntry does not consume
				// one when reading it, so numbering stays aligned.
				this.writeHeader(os, 0, IDataBinCoder.DT_NULL);
			}
			else
			{
				// In version 1 the terminator is an encoded null, which consumes an OID on both
				// sides.
				_encode(os, null);
			}

		}
		else if (value instanceof Table)
		{
			Table t = (Table) value;

			// The row count in the header is not used by decode, which reads the four fields in
			// this same order: name, cols, sizes, rows.
			writeHeader(os, t.getRowCount(), IDataBinCoder.DT_TABLE);

			_encode(os, t.getValue("name"));
			_encode(os, t.getValue("cols"));
			_encode(os, t.getValue("sizes"));
			_encode(os, t.getValue("rows"));
		}
		else if (value instanceof List)
		{
			List v = (List) value;
			int vSize = v.size();

			writeHeader(os, vSize, IDataBinCoder.DT_LIST);
			for (int i = 0; i < vSize; i++) {
				_encode(os, v.elementAt(i));
			}
		}
		else if (value.getClass() == Hashtable.class)
		{
			Hashtable v = (Hashtable) value;

			writeHeader(os, v.size(), IDataBinCoder.DT_HASH);
			for (Enumeration e = v.keys(); e.hasMoreElements();)
			{
				Object k = e.nextElement();
				_encode(os, k);
				_encode(os, v.get(k));
			}
		}
		else if (value.getClass() == Vector.class && !(value instanceof IDataCodable))
		{
			Vector v = (Vector) value;
			int vSize = v.size();

			writeHeader(os, vSize, IDataBinCoder.DT_VECTOR);
			for (int i = 0; i < vSize; i++) {
				_encode(os, v.elementAt(i));
			}
		}
		else if (value instanceof byte[])
		{
			byte[] b = (byte[]) value;

			writeHeader(os, b.length, IDataBinCoder.DT_BYTE_ARRAY);

			os.write(b);
		}
		else if (value instanceof RemoteReferenceCodable[][])   // RemoteReferenceCodable[][]
		{
			RemoteReferenceCodable[][] o = (RemoteReferenceCodable[][]) value;

			// The header holds the row count, and the following int holds the width taken from the
			// first row; each row is written with that width, one key string per cell.
			writeHeader(os, o.length, IDataBinCoder.DT_RREF_TABLE);
			writeInt(os, o[0].length);

			String key;
			for(RemoteReferenceCodable[] inner : o)
			{
				for(int j = 0; j < o[0].length; j++)
				{
					// A null entry is encoded as a null key.
					if (inner[j] != null)
					{
						key = inner[j].getValue();
						gRefMgr.put(key, inner[j]);
					}
					else
					{
						key = null;
					}

					_encode(os, key);
				}
			}
		}
		else if (value instanceof Object[])   // Object[]
		{
			Object[] o = (Object[]) value;

			writeHeader(os, o.length, IDataBinCoder.DT_ARRAY);

			// Layout: the component type name, then each element encoded in turn.
			// Remote-reference, Values and String arrays are written with fixed type names, so
			// decode builds arrays of those types.
			Class atype_ = o.getClass().getComponentType();

			if (o instanceof RemoteReferenceCodable[])
			{
				_encode(os, IDataBinCoder.TYPE_REMOTE_REF);
			}
			else if ((o instanceof ValuesCodable[]) || (o instanceof Values[]))
			{
				_encode(os, "com.wm.util.Values");
			}
			else if ((o instanceof StringCodable[]) || (o instanceof String[]))
			{
				_encode(os, "java.lang.String");
			}
			else
			{
				_encode(os, getEquiv(atype_.getName()));
			}

			for (int i = 0; i < o.length; i++)
			{
				_encode(os, o[i]);
			}
		}
		else if (value instanceof Integer)
		{
			int iv = ((Integer) value).intValue();

			// The length is always 4, and the value follows as four big-endian bytes.
			writeHeader(os, 4, IDataBinCoder.DT_INTEGER);
			writeInt(os, iv);

		}
		else if(value instanceof Float)
		{
			// Float is written as its toString text, and decode maps the NaN and infinity texts
			// back explicitly.
			String fv = value.toString();
			writeHeader(os, 1, IDataBinCoder.DT_FLOAT);
			_encode(os, fv);
		}
		else if(value instanceof Character)
		{
			String ch = value.toString();
			writeHeader(os, 1, IDataBinCoder.DT_CHAR);
			_encode(os, ch);
		}
		else if (value instanceof Codable)
		{
			Codable code = (Codable) value;
			String[] vk = code.getValueKeys();

			// The header holds the number of keys; the class name follows, then the key/value
			// pairs.
			writeHeader(os, vk.length, IDataBinCoder.DT_CODABLE);

			_encode(os, getEquiv(value.getClass().getName()));

			for (int i = 0; i < vk.length; i++)
			{
				_encode(os, vk[i]);
				_encode(os, code.getValue(vk[i]));
			}
		}
		else if (value instanceof Number || // Number objects
			value instanceof Boolean || // Boolean objects
			value instanceof Date &&
			value.getClass() != Time.class &&
			value.getClass() != Timestamp.class)
		{
			// Because && binds tighter than ||, this branch covers Numbers, Booleans, and Dates
			// other than Time and Timestamp. Integer and Float were already caught above.
			Class c = value.getClass();

			writeHeader(os, 1, IDataBinCoder.DT_AS_STRING);

			_encode(os, c.getName());
			// java.util.Date uses the shared formatter with milliseconds and era. java.sql.Date
			// uses toString (yyyy-mm-dd), which matches the yyyy-MM-dd parse in decode.
			if (value instanceof Date && c != java.sql.Date.class)
			{
				_encode(os, formatter.format((Date) value));
			}
			else
			{
				_encode(os, value.toString());
			}
		}
		else if (NonSerializableTypes.contains(value.getClass().getName()))
		{
			// Types listed in NonSerializableTypes are written as null, even when Java
			// serialization is enabled.
			writeHeader(os, 0, IDataBinCoder.DT_NULL);
		}
		else if (supportJavaSerializable && value instanceof Serializable)
		{
			// The serialized bytes follow the header directly and are not length-prefixed, so
			// decode has to read them with an ObjectInputStream.
			writeHeader(os, 1, IDataBinCoder.DT_JAVA_SER);
			doJavaSerializationEncode(os, value);
		}
		else if (gEncodeUnkAsStr)
		{
			// Only the class name is kept; decode returns that name as a plain String in place of
			// the object.
			writeHeader(os, 1, IDataBinCoder.DT_UNKNOWN);

			Class c = value.getClass();
			_encode(os, c.getName());
		}
		else
		{
			writeHeader(os, 0, IDataBinCoder.DT_NULL);
		}
	}

	protected void doJavaSerializationEncode(OutputStream os, Object value) throws IOException
	{
		// A new ObjectOutputStream per value writes its own stream header, which the new input
		// stream in doJavaSerializationDecode expects.
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(value);
	}

	public final int nextByte(InputStream is) throws IOException
	{
		// Returns -1 at the end of the stream; callers test for this only when reading a header
		// byte.
		int i = is.read();

		return i;
	}

	public int readInt(InputStream is) throws IOException
	{
		// Java evaluates the operands left to right, so the four reads happen in big-endian order.
		return (nextByte(is) << 24) |
			(nextByte(is) << 16) |
			(nextByte(is) << 8) |
			nextByte(is);
	}

	/**
	 * The length is a char count, so 2 × length bytes are read. A negative length gives null and
	 * zero gives "".
	 */
	public String readString(InputStream is, int length) throws IOException
	{
		if (length < 0)
		{
			return null;
		}

		if (length == 0)
		{
			return "";
		}

		int chunkSize = 4096;
		StringBuilder data = new StringBuilder(Math.min(length, chunkSize));
		byte[] chunk = new byte[chunkSize];
		boolean hiByte = true;
		int b1 = 0;

		// Bytes are read in chunks of up to 4096. hiByte carries across chunks, so a char whose
		// two bytes are split by a short read is still joined; for length 3000, 6000 bytes are
		// read as 4096 and then 1904.
		for (int read, remaining = length * 2; remaining > 0; remaining -= read)
		{
			if (remaining < chunkSize)
			{
				chunkSize = remaining;
			}

			read = is.read(chunk, 0, chunkSize);

			if (read < 0)
			{
				throw new EOFException();
			}

			for (int i = 0; i < read; i++)
			{
				if (hiByte)
				{
					b1 = ((int) chunk[i]) & 0xff;
				}
				else
				{
					int b2 = ((int) chunk[i]) & 0xff;
					data.append((char) ((b1 << 8) | b2));
				}
				hiByte = !hiByte;
			}
		}

		return data.toString();
	}

	/**
	 * A long-form length with its top bit set reads back as negative; this turns that into an
	 * IOException before anything is allocated.
	 */
	private static int checkLength(int length) throws IOException
	{
		if (length < 0)
		{
			throw new IOException("Negative length " + length);
		}
		return length;
	}

	/**
	 * Loops until exactly length bytes are read, because InputStream.read may return fewer; an
	 * early end of stream throws EOFException.
	 */
	private static byte[] readBytes(InputStream is, int length) throws IOException
	{
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, chunk.length));
		for (int remaining = length; remaining > 0; )
		{
			int read = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0)
			{
				throw new EOFException();
			}
			bos.write(chunk, 0, read);
			remaining -= read;
		}
		return bos.toByteArray();
	}

	public Object _decode(InputStream is) throws IOException
	{
		Object ret;
		byte[] b;
		Hashtable h;
		List l;

		// The id is taken before the header is read, matching _encode, which takes its id before
		// writing.
		int id = nextOID++;

		int hdrByte = nextByte(is);
		
		// An end of stream at a header reads as null.
		if(hdrByte == -1)
		{
			return null;
		}
		
		// Only the low six bits select the type; the LONG_DATA bit chooses how the length is read.
		int dtype = hdrByte & 0x3f;
		int length;

		if ((hdrByte & LONG_DATA) > 0) {
			length = readInt(is);
		} else {
			length = nextByte(is);
		}

		switch (dtype) {
			case DT_NULL:
				ret = null;
				break;
			case DT_UNKNOWN:
				ret = _decode(is);
				// This yields the class name string that _encode wrote for an unknown type.
				putDecode(ret, id);
				break;
			case DT_OBJREF:
				if(this.supportObjID)
				{
					try {
						// A back-reference to an OID not yet filled returns null.
						ret = objOut.elementAt(length);
					} catch (ArrayIndexOutOfBoundsException e1) {
						ret = null;
					}
				}
				else
				{
					ret = null;
				}
				break;
			case DT_BYTE_ARRAY:
				b = readBytes(is, checkLength(length));
				ret = b;
				putDecode(ret, id);
				break;
			case DT_STRING:
				ret = readString(is, length);
				putDecode(ret, id);
				break;
			case DT_IDATA:
				// The four common IData classes are created directly. Any other class must have a
				// static no-argument create() returning IData; if it cannot be loaded or called,
				// an ISMemDataImpl is used and the error is logged.
				String classname = (String) _decode(is);
				IData data;
				try {
					// This handling is for performance of cached IData types.
					if ("com.wm.data.ISMemDataImpl".equals(classname)) {
						data = ISMemDataImpl.create();
					} else if ("com.wm.data.ISEffMemDataImpl".equals(classname)) {
						data = ISEffMemDataImpl.create();
					} else if ("com.wm.data.BasicData".equals(classname)) {
						data = BasicData.create(); // Optimizes creating IData
					} else if ("com.wm.util.Values".equals(classname)) {
						data = Values.create();
					} else {
						MethodHandle mh = MethodHandles.lookup().findStatic(loadClass(classname), "create", MethodType.methodType(IData.class));
						data = (IData) mh.invoke();
					}
				} catch (Throwable e1) {
					// Record the exception but continue with an ISMemDataImpl
					String[] parms = {classname, "ISMemDataImpl", e1.toString()};
					JournalLogger.log(1, 76, 5, parms);
					data = ISMemDataImpl.create();
				}
				// The entries are gathered as a flat array (key, value, key, value, ..., null) and
				// passed whole to deserialize. A fresh objArray is set up first because nested
				// IData values decoded in this loop use objArray too; the outer one is restored
				// afterwards.
				if (data instanceof IDataDeserializable) {
					Object[] outerArray = objArray;
					objArray = new Object[outerArray.length];
					for (int i = 0; ; ) {
						setObjArrayEntry(i, _decode(is));
						if (objArray[i++] == null) {
							break;
						}
						setObjArrayEntry(i++, _decode(is));
					}
					Object[] entries = objArray;
					objArray = outerArray;
					((IDataDeserializable) data).deserialize(entries);
				} else {
					IDataCursor cur = data.getCursor();
					String k;
					Object v;
					// Version 2 reads entry-headed pairs until a non-entry header appears. Version
					// 1 reads pairs until a null key appears.
					if (getVersion() >= IDataBinCoder.VERSION_WRITE_DT_IDATA_ENTRY) {
						IDataEntry ide = null;
						while (true) {
							ide = _decodeIDataEntry(ide, is);
							if (ide == null) {
								break;
							}
							k = ide.getKey();
							v = ide.getValue();
							cur.insertAfter(k, v);
						}
					} else {
						while (true) {
							k = (String) _decode(is);
							if (k == null) {
								break;
							}
							v = _decode(is);
							cur.insertAfter(k, v);
						}
					}
					cur.destroy();
				}
				ret = data;
				// The IData is registered under its OID only after all its entries have been read.
				putDecode(ret, id);
				break;
			case DT_LIST:
				// The container is registered before its elements are read, mirroring the order
				// used by _encode.
				l = new List(Math.min(checkLength(length), INIT_HASH));
				ret = l;
				putDecode(ret, id);
				for (int i = 0; i < length; i++) {
					l.addElement(_decode(is));
				}
				break;
			case DT_TABLE:
				// The constructor arguments are consumed in the order encode wrote them: name,
				// cols, sizes; rows are set afterwards.
				Table t = new Table((String) _decode(is), (String[]) _decode(is), (String[]) _decode(is));
				t.setValue("rows", _decode(is));
				ret = t;
				putDecode(ret, id);
				break;
			case DT_HASH:
				// A zero length gives a capacity of 1; any other length is capped at INIT_HASH.
				h = new Hashtable(checkLength(length) == 0 ? 1 : Math.min(length, INIT_HASH));
				ret = h;
				putDecode(ret, id);
				for (int i = 0; i < length; i++) {
					Object key = _decode(is);
					Object val = _decode(is);
					h.put(key, val);
				}
				break;
			case DT_VECTOR:
				Vector vl = new Vector(Math.min(checkLength(length), INIT_HASH));
				ret = vl;
				putDecode(ret, id);
				for (int i = 0; i < length; i++) {
					vl.addElement(_decode(is));
				}
				break;
			case DT_ARRAY:
				checkLength(length);
				String atype = (String) _decode(is);
				Object[] o;
				try {
					// A null or remote-reference type name gives a plain Object[]. Any other name
					// is loaded, with a fallback to Object[] on failure.
					if (atype == null || atype.equalsIgnoreCase(IDataBinCoder.TYPE_REMOTE_REF)) {
						o = new Object[length];
					} else {
						o = (Object[]) Array.newInstance(loadClass(atype), length);
					}
				} catch (Throwable e1) {
					// fall back to a plain Object array
					String[] parms = {atype};
					JournalLogger.log(6, 76, 2, parms);

					StringBuilder sb = new StringBuilder();
					sb.append("BinCoder decode error creating array ");
					sb.append(atype);
					sb.append(" because of exception below : \n");
					sb.append(getErrorText(e1));
					JournalLogger.log(9999, 76, 8, sb.toString());

					o = new Object[length];
				}
				ret = o;
				putDecode(ret, id);
				for (int i = 0; i < length; i++) {
					Object temp = _decode(is);
					try {
						// An element that does not fit the declared component type throws
						// ArrayStoreException. The filled part is then copied into an IData[] or
						// Object[] wide enough for it.
						o[i] = temp;
					} catch (ArrayStoreException e1) {
						if (temp instanceof IData && o instanceof IData[]) {
							IData[] arr = new IData[length];
							int j;
							for (j = 0; j < i; j++) {
								arr[j] = (IData) o[j];
							}
							arr[j] = (IData) temp;
							o = arr;
						} else {
							Object[] arr = new Object[length];
							int j;
							for (j = 0; j < i; j++) {
								arr[j] = o[j];
							}
							arr[j] = temp;
							o = arr;
						}
					}
				}
				ret = o;
				break;
			case DT_INTEGER:
				ret = Integer.valueOf(readInt(is));
				putDecode(ret, id);
				break;
			case DT_FLOAT:
				String floatStr = (String) _decode(is);
				switch(floatStr)
				{
					case NUMBER_NAN:
						ret = Float.NaN;
						break;
					case NUMBER_NEGATIVE_INFINITY:
						ret = Float.NEGATIVE_INFINITY;
						break;
					case NUMBER_POSITIVE_INFINITY:
						ret = Float.POSITIVE_INFINITY;
						break;
					default:
						ret = Float.valueOf(floatStr);
						break;
				}
				putDecode(ret, id);
				break;
			case DT_AS_STRING:
				String asdtype = null;
				String sdval = null;
				try
				{
					asdtype = (String) _decode(is);
					sdval = (String) _decode(is);

					switch(asdtype)
					{
						// Four patterns are tried in turn: with milliseconds and era; with
						// milliseconds, no era and GMT; with era and no milliseconds; then
						// neither.
						case "java.util.Date":
							try
							{
								SimpleDateFormat sdfEra = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy SSS G", Locale.US);

								ret = sdfEra.parse(sdval);
							}
							catch ( ParseException pe )
							{
								try
								{
									//no era string: try without era, in GMT
									SimpleDateFormat sdf =
										new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy SSS", Locale.US);

									sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

									ret = sdf.parse(sdval);
								}
								catch( ParseException pe2 )
								{
									try
									{
										SimpleDateFormat sdfOldEra =
											new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy G", Locale.US);

										ret = sdfOldEra.parseObject(sdval);
									}
									catch( ParseException pe5 )
									{
										SimpleDateFormat sdfOld =
											new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

										ret = sdfOld.parseObject(sdval);
									}
								}
							}
							break;
						case "java.sql.Date":
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat sdfSql = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
							Date d = sdfSql.parse(sdval);
							cal.setTime(d);

							// Year and month are rebuilt from the parsed fields in java.sql.Date's
							// legacy form, where the year is counted from 1900 and the month from
							// 0.
							ret = new java.sql.Date(cal.get(Calendar.YEAR)-1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

							break;
						case "java.lang.Double":
							switch(sdval)
							{
								case NUMBER_NAN:
									ret = Double.NaN;
									break;
								case NUMBER_NEGATIVE_INFINITY:
									ret = Double.NEGATIVE_INFINITY;
									break;
								case NUMBER_POSITIVE_INFINITY:
									ret = Double.POSITIVE_INFINITY;
									break;
								default:
									ret = Double.valueOf(sdval);
									break;
							}
							break;
						default:
							// Any other type is built with its single-String constructor, such as
							// new Long("42") from sdval "42".
							Class clazz = loadClass(asdtype);
							MethodHandle mh = MethodHandles.lookup().findConstructor(clazz, MethodType.methodType(void.class, String.class));
							ret = mh.invoke(sdval);
					}
				}
				catch(IOException ie)
				{
					String[] parms = {asdtype, sdval, ie.toString()};
					JournalLogger.log(4, 76, 2, parms);
					ie.fillInStackTrace();
					throw ie;
				}
				catch(Throwable e1)
				{
					ret = null;
					String[] parms = {asdtype, sdval, e1.toString()};
					JournalLogger.log(4, 76, 2, parms);
				}
				putDecode(ret, id);
				break;
			case DT_CODABLE:
				String cname = (String) _decode(is);
				try {
					// Needs a public no-argument constructor. Each pair is decoded as key then
					// value, in argument order.
					MethodHandle mh = MethodHandles.lookup().findConstructor(loadClass(cname), MethodType.methodType(void.class));
					Codable codeable = (Codable) mh.invoke();
					for (int i = 0; i < length; i++) {
						codeable.setValue((String) _decode(is), _decode(is));
					}
					ret = codeable;
				} catch (IOException ie) {
					String[] parms = {cname, ie.toString()};
					JournalLogger.log(3, 76, 2, parms);
					ie.fillInStackTrace();
					throw ie;
				} catch (Throwable e1) {
					// Record the exception and fall back to a Values object.
					String[] parms = {cname, e1.toString()};
					JournalLogger.log(3, 76, 2, parms);
					Values uv = new Values();
					for (int i = 0; i < length; i++) {
						uv.put((String) _decode(is), _decode(is));
					}
					ret = uv;
				}
				putDecode(ret, id);
				break;
			case DT_REMOTE_REF:
				String key = (String) _decode(is);
				// The key is looked up in the reference manager populated during encode; an
				// unknown key gives whatever the manager returns.
				ret = gRefMgr.get(key);
				putDecode(ret, id);
				break;
			case DT_JAVA_SER:
				ret = doJavaSerializationDecode(is);
				putDecode(ret, id);
				break;
			case DT_RREF_TABLE:
				checkLength(length);
				// The width is read as a separate int after the header, matching the writeInt in
				// encode.
				int width = checkLength(readInt(is));
				Object[][] refTab = new Object[length][];
				for (int i = 0; i < length; i++) {
					refTab[i] = new Object[width];
					for (int j = 0; j < width; j++) {
						key = (String) _decode(is);
						refTab[i][j] = gRefMgr.get(key);
					}
				}
				putDecode(refTab, id);
				ret = refTab;
				break;
			case DT_CHAR:
				String charStr = (String) _decode(is);
				if(charStr == null)
				{
					ret = null;
				}
				else
				{
					// Only the first char of the decoded string is kept.
					ret = Character.valueOf(charStr.charAt(0));
				}
				putDecode(ret, id);
				break;
			case DT_IDATCODABLE:
				cname = (String) _decode(is);
				data = (IData) _decode(is);
				// The IData is decoded first, so the stream stays aligned even when the class
				// cannot be built and BasicIDataCodable is used instead.
				try {
					MethodHandle mh = MethodHandles.lookup().findConstructor(loadClass(cname), MethodType.methodType(void.class));
					IDataCodable codeable = (IDataCodable) mh.invoke();
					codeable.setIData(data);
					ret = codeable;
				} catch (Throwable e1) {
					// Fall back to a BasicIDataCodable when the class cannot be created.
					String[] parms = {cname, "BasicIDataCodable", e1.toString()};
					JournalLogger.log(2, 76, 2, parms);
					ret = new BasicIDataCodable(data);
				}
				putDecode(ret, id);
				break;
			case DT_IDATAPORTABLE:
				cname = (String) _decode(is);
				data = (IData) _decode(is);
				try {
					MethodHandle mh = MethodHandles.lookup().findConstructor(loadClass(cname), MethodType.methodType(void.class));
					IDataPortable codeable = (IDataPortable) mh.invoke();
					codeable.setFromData(data);
					ret = codeable;
				} catch (Throwable e1) {
					// Fall back to a BasicIDataPortable when the class cannot be created.
					String[] parms = {cname, "BasicIDataPortable", e1.toString()};
					JournalLogger.log(2, 76, 5, parms);
					ret = new BasicIDataPortable(data);
				}
				putDecode(ret, id);
				break;
			default:
				ret = null;
		}
		return ret;
	}

	public static String getErrorText(Throwable t)
	{
		// Captures the full stack trace as text, turned into a String with the platform default
		// charset.
		ByteOutputBuffer b = new ByteOutputBuffer();
		PrintWriter ps = new PrintWriter(b);
		t.printStackTrace(ps);
		ps.flush();
		return new String(b.toByteArray());
	}

	protected Object doJavaSerializationDecode(InputStream is) throws IOException
	{
		try {
			// The class whitelist and blacklist are applied through the inner stream's
			// resolveClass.
			return new IDataBinCoderObjectInputStream(is).readObject();
		} catch (IOException ioe) {
			String[] parms = {ioe.toString()};
			JournalLogger.log(5, 76, 1, parms);
			ioe.fillInStackTrace();
			throw ioe;
		} catch (Throwable t) {
			String[] parms = {t.toString()};
			JournalLogger.log(5, 76, 1, parms);

			// size starts at 0, so no remaining bytes are read here.
			int size = 0;
			byte[] b = new byte[1024];
			while (size > 0) {
				is.read(b);
			}

			// Failures other than IOException return the text "interface java.io.Serializable" in
			// place of the object.
			return Serializable.class.toString();
		}
	}

	/**
	 * Stores val at OID idx, padding with nulls when ids were consumed without a stored value. For
	 * example, with size 3 and idx 5, two nulls are added and val lands at index 5.
	 */
	void putDecode(Object val, int idx)
	{
		if(this.supportObjID)
		{
			int sz = objOut.size();
			if (idx == sz) {
				objOut.addElement(val);
			} else if (idx > sz) {
				for (int i = idx - sz; i > 0; i--) {
					objOut.addElement(null);
				}
				objOut.addElement(val);
			} else {
				objOut.setElementAt(val, idx);
			}
		}
	}

	/**
	 * Static, so the loader is shared by all coders and used as the last fallback in loadClass and
	 * resolveClass.
	 */
	public static void setClassLoader(ClassLoader cl) {
		cloader = cl;
	}
	
	/**
	 *
	 * @param cname
	 * @return Returns null if not a recognized core class.
	 */
	private Class getCoreClass(String cname)
	{
		try
		{
			if (cname.equals("[B"))
			{
				return Class.forName(cname);
			}
			
			if (cname.contains("[L"))
			{
				String className = cname;
				className = className.substring(className.indexOf("[L") + 2);
				className = className.replace(";", "");
				if (getCoreClass(className) != null)
				{
					return Class.forName(cname);
				}
			}
			
			switch (cname)
			{
				case "com.wm.data.ISEffMemDataImpl":
				case "com.wm.data.ISMemDataImpl":
				case "com.wm.data.BasicData":
				case "com.wm.data.IData":
				case "com.wm.util.Values":
				case "java.lang.String":
				case "java.lang.Long":
				case "java.lang.Integer":
				case "java.lang.Short":
				case "java.lang.Boolean":
				case "java.lang.Byte":
				case "java.math.BigDecimal":
					return Class.forName(cname);
			}
		}
		catch (ClassNotFoundException e)
		{
			JournalLogger.log(34, 76, 2, "Caller's", cname);
		}
		return null;
	}

	/**
	 * Tries, in order: the whitelist check, core classes, the priority loader, the context loader
	 * (only when configured and of the named server loader class), the static loader or
	 * Class.forName, and finally the context loader again.
	 */
	private Class loadClass(String cname) throws ClassNotFoundException
	{
		WhiteListClassChecker.checkWhiteListClasses(cname);
		
		Class clz = getCoreClass(cname);
		if (clz != null)
		{
			return clz;
		}

		if (priorityClassLoader != null)
		{
			try
			{
				return getPriorityClassLoader().loadClass(cname);
			}
			catch (ClassNotFoundException cnfe)
			{
				JournalLogger.log(34, 76, 2, "Priority", cname);
			}
		}

		// If true, this will check the context classloader for the request first
		boolean tryCtxLoaderFirst = Boolean.valueOf(Config.getProperty("false", "watt.server.coder.bincoder.trycontextloaderfirst"));
		String serverClsLoaderName = Config.getProperty("watt.server.serverclassloadername");

		if(tryCtxLoaderFirst && serverClsLoaderName != null)
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if(loader != null && loader.getClass().getName().equals(serverClsLoaderName))
			{
				try
				{
					return loader.loadClass(cname);
				}
				catch (ClassNotFoundException e)
				{
					JournalLogger.log(34, 76, 2, "Context", cname);
				}
			}
		}

		try
		{
			if(cloader==null)
			{
				return Class.forName(cname);
			}
			else
			{
				return cloader.loadClass(cname);
			}
		}
		catch(ClassNotFoundException e2)
		{
			// Last attempt with the context loader; its exception propagates to the caller.
			return Thread.currentThread().getContextClassLoader().loadClass(cname);
		}
	}

	/**
	 * Callers fill indices one at a time in increasing order, so doubling once is enough to fit
	 * the new index.
	 */
	private void setObjArrayEntry(int index, Object obj) {
		if (index < objArray.length) {
			objArray[index] = obj;
		} else {
			int len = objArray.length;
			Object[] newArray = new Object[len << 1];
			System.arraycopy(objArray, 0, newArray, 0, len);
			objArray = newArray;
			objArray[index] = obj;
		}
	}

	/**
	 * Reads one entry-headed key/value pair, reusing ide. It returns null on end of stream or on
	 * any other header, including the bare DT_NULL terminator. The header itself consumes no OID.
	 */
	private IDataEntry _decodeIDataEntry(IDataEntry ide,
									InputStream is)
		throws IOException
	{
		int hdrByte = nextByte(is);
		if(hdrByte == -1)
		{
			return null;
		}
		int dtype = hdrByte & 0x3f;

		// the length is read but not used
		if ((hdrByte & LONG_DATA) > 0)
		{
			readInt(is);
		}
		else
		{
			nextByte(is);
		}

		if(dtype == DT_IDATA_ENTRY)
		{
			if(ide == null)
			{
				ide = new IDataEntry();
			}
			ide.setKey((String)_decode(is));
			ide.setValue(_decode(is));
			return ide;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Applies the class whitelist and blacklist before resolving, and falls back to the static
	 * cloader when default resolution fails.
	 */
	class IDataBinCoderObjectInputStream extends CodecObjectInputStream {

		public IDataBinCoderObjectInputStream(InputStream stream) throws IOException
		{
			super(stream);
		}


	    /*
	     * (non-Javadoc)
	     * @see java.io.ObjectInputStream#resolveClass(java.io.ObjectStreamClass)
	     */
	    @Override
	    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	    {
	        String className = desc.getName();
	        // Reject classes that are not allowed to be deserialized
	        WhiteListClassChecker.checkWhiteListClasses(className);
	        Coder.checkBlackListClasses( className );
	        try
	        {
	            return(super.resolveClass(desc));
	        }
	        catch (ClassNotFoundException e)
	        {
	        	ClassNotFoundException notFound = e;
	        	if (cloader != null)
	        	{
	        		try
	        		{
	        			return cloader.loadClass( desc.getName());
	        		}
	        		catch (ClassNotFoundException e1)
	        		{
	        		}
	        	}
	        	// If the fallback also fails, the original ClassNotFoundException is thrown.
	        	throw notFound;
	        }
	    }
	}


	public ClassLoader getPriorityClassLoader() {
		return priorityClassLoader;
	}


	/**
	 * Consulted by loadClass right after the core classes and ahead of every other loader.
	 */
	public void setPriorityClassLoader(ClassLoader priorityClassLoader) {
		this.priorityClassLoader = priorityClassLoader;
	}
}
