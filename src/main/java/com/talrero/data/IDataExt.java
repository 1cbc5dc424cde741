package com.talrero.data;

import com.talrero.util.Pair;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A class for providing extended access to IData and its methods.
*/
@SuppressWarnings( { "unchecked", "rawtypes" } )
public class IDataExt implements Iterable<Pair<String, Object>>
{
	/** The default value for maximum number of chracters to display.
	*/
	public static final int DEFAULT_MAX_CHARS=75;

	/** Maximum number of characters to display. Default is {@link DEFAULT_MAX_CHARS}.
	*/
	public static int maxChars = DEFAULT_MAX_CHARS;

	/** Interface for providing implementation methods in calls to {@link IDataExt.each(IData, IDataExt.Proc)}.
	*/
	public static interface Proc
	{
		/** Provides an implementation context during iteration over {@link IData}.
		* @param key The key for the the {@link IDataExt.each(IData, IDataExt.Proc)} content item.
		* @param val The value for the the {@link IDataExt.each(IData, IDataExt.Proc)} content item.
		*/
		public void sub( String key, Object val );
	}

	/** Interface for providing implementation methods in calls to {@link IDataExt.each(IData, IDataExt.Condition, IDataExt.Proc)}.
	*/
	public static interface Condition
	{
		/** Provides a test condition for implementation context during iteration over ${link IData}.
		* @param key name The key for the the {@link IDataExt.each(IData, cond, IDataExt.Proc)} content item.
		* @param val The value for the the {@link IDataExt.each(IData, cond, IDataExt.Proc)} content item.
		* @return boolean If true, then {@link IDataExt.Proc.sub(name, value)} will be called.
		*/
		public boolean condition( String key, Object val );
	}

	// Every instance method delegates to the static helpers on this reference. Changes made
	// through this wrapper are therefore visible to anyone else holding the same IData.
	private IData _idata;

	/** Creates an internal reference for easy access to {@link IData} methods.
	* @param idata The {@link IData} on which methods will be executed.
	*/
	public IDataExt( IData idata ) { _idata = idata; }

	/** Creates an empty internal reference for easy access to {@link IData} methods.
	*/
	public IDataExt() { _idata = IDataFactory.create(); }

	/** An ${link Iterator} for a list of {@link Pair} objects containing the key and value of the associated item.
	* This will execute a complete cursor navigation of all content for the {@link IData} underlying this {@link IDataExt}.
	* @return {@link Iterator} of {@link Pair} objects containing {@link String} key and {@link Object} value entries.
	*/
	public Iterator<Pair<String, Object>> iterator() { return asList().iterator(); }

	/** Returns a {@link List} containing {@link Pair} objects containing the key and value of the associated item.
	* This will execute a complete cursor navigation of all content for the {@link IData} underlying this {@link IDataExt}.
	* The list order will be the same as the {@link IData} cursor.
	* @return {@link List} of {@link Pair} objects containing {@link String} key and {@link Object} value entries.
	*/
	public List<Pair<String, Object>> asList()
	{
		// This is a snapshot: the list is filled once, so later changes to the IData do not show
		// in an iterator already returned.
		List<Pair<String, Object>> data = new ArrayList<Pair<String, Object>>();
		IDataCursor cursor = this._idata.getCursor();
		// first() returns false on an empty IData, and the method then yields an empty list.
		// Entries with duplicate keys all appear, in cursor order.
		boolean iter = cursor.first();
		while( iter )
		{
			String key = cursor.getKey();
			Object val = cursor.getValue();
			data.add( Pair.create(key, val) );
			iter = cursor.next();
		}
		// The cursor is released only on normal exit. An exception thrown by getKey or getValue
		// would leave it undestroyed.
		cursor.destroy();
		return data;
	}

	/** Execute the proc for each item in the {@link IData} underlying this {@link IDataExt}.
	* @param proc The {@link IDataExt.Proc} for this method.
	* @see #each(IData, IDataExt.Proc)
	*/
	public void each( Proc proc ) { IDataExt.each(this._idata, null, proc); }

	/** Execute the proc for each item in the {@link IData} underlying this {@link IDataExt} meeting the condition.
	* @param cond The {@link IDataExt.Condition} to be tested prior to calling {@link IDataExt.Proc.sub(name, value)} in each iteration step.
	* @param proc The {@link IDataExt.Proc} for this method.
	* @see #each(Proc)
	*/
	public void each( Condition cond, Proc proc ) { IDataExt.each(this._idata, cond, proc); }

	/** Returns the first value located following an {@link IData} navigation using the specified key & key namespace.
	* @param seekKey This method navigates the underlying {@link IData},
	* locates the first occurence of the value for the {@link IData} key specified by {@code seekKey},
	* and returns the corresponding value.
	* @return Object The value of the first valid {@link IData} key value correspondence following the {@link IData} navigation using {@code keys}.
	*/
	public Object get( String seekKey ) { return IDataExt.get( this._idata, seekKey, null ); }

	/** Returns the first value located following an {@link IData} navigation using the specified key & key namespace.
	* @param seekKey This method navigates the underlying {@link IData},
	* locates the first occurence of the value for the {@link IData} key specified by {@code seekKey},
	* and returns the corresponding value.
	* @return Object The value of the first valid {@link IData} key value correspondence following the {@link IData} navigation using {@code keys}.
	* @param defValue If not {@code null} then this will be the value returned in the event that the value has no key correspondence when the navigation ends.
	*/
	public Object get( String seekKey, Object defValue ) { return IDataExt.get( this._idata, seekKey, defValue ); }

	/** Sets an {@link IData} key corrspondence with the provided value.
	* @param key The {@link IDatye} key for the value.
	* @param value The value to be set to the {@link IData} key.
	* @see #set(IData, String, Object)
	*/
	public void set( String key, Object value ) { IDataExt.set( this._idata, key, value ); }

	/** Copies an {@link IData} key corrspondence with the provided value to {@link IData}.
	* @param to The {@link IData} object to copy values to.
	* @param key The {@link IData} key for the value.
	* @see #set(IData, String, Object)
	*/
	public void copyTo( IData to, String key ) { IDataExt.copy(this._idata, to, key); }

	/** Copies {@link IData} key corrspondences as referenced by {@code keys} with the provided value to {@link IData}.
	* @param to The {@link IData} object to copy values to.
	* @param keys An array of {@link IData} keys.
	* @see #set(IData, String, Object)
	*/
	public void copyTo( IData to, String[] keys ) { IDataExt.copy(this._idata, to, keys); }
	
	/** Copies an {@link IData} key corrspondence with the provided value to {@link IDataExt}.
	* @param to The {@link IDataExt} object to copy values to.
	* @param key The {@link IData} key for the value.
	* @see #set(IData, String, Object)
	*/
	public void copyTo( IDataExt to, String key ) { IDataExt.copy(this._idata, to._idata, key); }

	/** Copies {@link IData} key corrspondences as referenced by {@code keys} with the provided value to {@link IDataExt}.
	* @param to The {@link IDataExt} object to copy values to.
	* @param keys The {@link IData} key for the value.
	* @see #set(IData, String, Object)
	*/
	public void copyTo( IDataExt to, String[] keys ) { IDataExt.copy(this._idata, to._idata, keys); }
	
	/** Inserts a new {@link IData} key and value** into the underlying {@link IData}.
	* <b>*Duplicate keys are not prevented by this method!</b>
	* @param name The {@link IData} key for the value.
	* @param value The value to be set to the {@link IData} key.
	* @see #add(IData, String, Object)
	*/
	public void add( String name, Object value ) { IDataExt.add( this._idata, name, value ); }

	/** Searches the underlying {@link IData} returning {@code true} if an value exists corresponding to {@code key},
	* or {@code false} if no corresponding value was found.
	* @param key The key of the value to be found in {@link IData}.
	* @return boolean {@code true} if the search located the value or {@code false} if not.
	* @see #hasKey(IData, String)
	*/
	public boolean hasKey( String key ) { return IDataExt.hasKey(this._idata, key); }

	/** Returns the value following an {@link IData} navigation using the specified key & key namespace.
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and the corresponding value for {@code keys[lastIndexOf]} when the method returns.
	* @return Object The value for the last {@link IData} key in the {@code keys} collection.
	* @param defValue If not {@code null} then this will be the value returned in the event that the value has no key correspondence when the navigation ends.
	*/
	public Object get( String[] keys, Object defValue ) { return IDataExt.get( this._idata, keys, defValue ); }
	
	/** Returns the value following an {@link IData} navigation using the specified key & key namespace.
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and the corresponding value for {@code keys[lastIndexOf]} when the method returns.
	* @return Object The value for the last {@link IData} key in the {@code keys} collection.
	*/
	public Object get( String[] keys ) { return IDataExt.get( this._idata, keys, null ); }
	
	/** Sets the value for the last {@link IData} key in an {@link IData} navigation using {@code keys}.
	* The {@code keys} navigation will locate the first valid key & value at each stage.
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and the corresponding value for {@code keys[lastIndexOf]} when the method returns.
	* @param value The value to be set to the {@link IData} key for the last location step in the {@code keys} collection.
	*/
	public void set( String[] keys, Object value ) { IDataExt.set(this._idata, keys, value); }

	/** Inserts a new {@link IData} key and value** following a navigation using {@code keys}.
	* <b>*Duplicate keys are not prevented by this method!</b>
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and the corresponding value for {@code keys[lastIndexOf]} when the method returns.
	* @param value The value** to be set to the {@link IData} key.
	*/
	public void add( String[] keys, Object value ) { IDataExt.add( this._idata, keys, value); }

	/** Create and return an {@lnk IData} document with the provided name:value pair.
	* @param name The {@link IData} key for the value.
	* @param value The value to be added to the {@link IData} with key specified by {@code name}.
	*/
	public static IData create( String name, Object value )
	{
		IData data = IDataFactory.create();
		IDataExt.set(data, name, value);
		return data;
	}

	/** Create and return an {@lnk IData} document with the provided name:value pairs.
	* @param names The collection of {@link IData} keys corresponding to the nameed index position of the {@code values} collection.
	* @param value The value** to be added to the {@link IData} at the index position corresponding to the index position in the {@code names} collection.
	*/
	public static IData create( String[] names, Object[] values )
	{
		// The lengths are checked before anything is created, so a mismatch never produces a
		// partly filled document.
		if( names.length != values.length ) { throw new IllegalArgumentException( "names.length ("+ names.length +") does not equal values.length ("+ values.length +")" ); }

		IData data = IDataFactory.create();
		// This uses set rather than add, so a name repeated in names keeps only its last value, in
		// the position of its first occurrence.
		for( int i = 0; i < names.length; i++ ) IDataExt.set( data, names[i], values[i] );
		return data;
	}

	/** Create and return an {@lnk IData} document with the provided matrix of name:value pairs.
	* The provided collection must be two dimensional; keys and values are stored as their {@code toString()} values.<br />
	* <b>Example collection:</b> {@code {{"foo", "bar"},{"one", "four"}}} will construct
	* an {@link IData} whose nodes are "\{/foo&150;>bar, /one&150;>four\}".
	* @param args The collection of {@link IData} keys and values corresponding
	* to the nameed index position of the {@code values} collection.
	*/
	public static IData create( Object[][] args )
	{
		IData data = IDataFactory.create();
		// Each row must have at least two elements, both non-null. Row {"n", 5} stores the String
		// "5", not the Integer, because values are converted with toString().
		for( int i = 0; i < args.length; i++ )
		IDataExt.set( data, args[i][0].toString(), args[i][1].toString() );
		return data;
	}

	/** Dumps the underlying {@link IData} to {@code System.out}.
	*/
	public void dump() { IDataExt.dump(this._idata, 0, System.out); }

	/** Returns the numer of items in the {@link IData}.
	* @param idata The {@link IData} object for which content number is being requested.
	* @return int The number of items in the {@link IData}.
	*/
	public static int size( IData idata )
	{
		int sz = 0;
		IDataCursor cursor = idata.getCursor();
		// This counts with next() from a fresh cursor rather than first(). Its result is only a
		// true count if a fresh cursor's first next() lands on the first entry.
		while( cursor.next() )
		{
			sz++;
		}
		cursor.destroy();
		return sz;
	}

	/** Execute the proc for each item in {@link IData} {@code idata}.
	* @param idata The {@link IData} object whose contents processing is being requested.
	* @param proc The {@link IDataExt.Proc} for this method.
	* @see #each(IData, Condition, Proc)
	*/
	public static void each( IData idata, Proc proc ) { IDataExt.each(idata, null, proc); }

	/** Execute the proc for each item in {@link IData} {@code idata} meeting the condition.
	* @param idata The {@link IData} object whose contents processing is being requested.
	* @param cond The {@link IDataExt.Condition} to be tested prior to calling {@link IDataExt.Proc.sub(name, value)} in each iteration step.
	* @param proc The {@link IDataExt.Proc} for this method.
	* @see #each(IData, Proc)
	*/
	public static void each( IData idata, Condition cond, Proc proc ) {
		IDataCursor cursor = idata.getCursor();
		boolean iter = cursor.first();
		while( iter )
		{
			String key = cursor.getKey();
			Object value = cursor.getValue();
			// With a null cond, every entry reaches proc. proc must not be null whenever an entry
			// passes the condition.
			if( cond == null || cond.condition( key, value ) )
			proc.sub(key, value);
			iter = cursor.next();
		}
		cursor.destroy();
	}

		/** Execute the proc for each item in {@link IData} {@code idata}, iterating in reverse.
		* @param idata The {@link IData} object whose contents processing is being requested.
		* @param proc The {@link IDataExt.Proc} for this method.
		* @see #reverseEach(IData, Condition, Proc)
		*/
		public static void reverseEach( IData idata, Proc proc ) { IDataExt.reverseEach(idata, null, proc); }

		/** Execute the proc for each item in {@link IData} {@code idata} meeting the condition, iterating in reverse.
		* @param idata The {@link IData} object whose contents processing is being requested.
		* @param cond The {@link IDataExt.Condition} to be tested prior to calling {@link IDataExt.Proc.sub(name, value)} in each iteration step.
		* @param proc The {@link IDataExt.Proc} for this method.
		* @see #each(IData, Proc)
		*/
		public static void reverseEach( IData idata, Condition cond, Proc proc ) {
			// This loop walks from last() back through previous(). Unlike each, it never calls
			// cursor.destroy().
			IDataCursor cursor = idata.getCursor();
			boolean iter = cursor.last();
			while( iter )
			{
				String key = cursor.getKey();
				Object value = cursor.getValue();
				if( cond == null || cond.condition( key, value ) )
				proc.sub( key, value );
				iter = cursor.previous();
			}
		}

	/** Searches the provided {@link IData} returning {@code true} if an value exists corresponding to {@code key},
	* or {@code false} if no corresponding pair was found.
	* @param idata The {@link IData} object to be searched.
	* @param key The key of the pair to be found in {@link IData}.
	* @return boolean {@code true} if the search located the pair or {@code false} if not.
	*/
	public static boolean hasKey( IData idata, String key )
	{
		// A null IData is treated as having no keys, instead of throwing.
		if( idata == null ) return false;
		IDataCursor cursor = idata.getCursor();
		// Only the first match of key matters. This cursor is not destroyed after the lookup.
		return cursor.first( key );
	}

	/** Returns the value for the {@link IData} key in the first valid key correspondence located following an {@link IData} navigation uaing the specified key & key namespace.
	* @param idata The {@link IData} object to be searched.
	* @param seekKey This method navigates the underlying {@link IData},
	* locates the first occurence of the value for the {@link IData} key specified by {@code seekKey},
	* and returns the corresponding value.
	* @return Object The value of the first valid {@link IData} key value correspondence following the {@link IData} navigation using {@code keys}.
	*/
	public static Object get( IData idata, String seekKey ) { return IDataExt.get( idata, seekKey, null ); }
	
	/** Returns the value for the {@link IData} key in the first valid key correspondence located following an {@link IData} navigation uaing the specified key & key namespace.
	* @param idata The {@link IData} object to be searched.
	* @param seekKey This method navigates the underlying {@link IData},
	* locates the first occurence of the value for the {@link IData} key specified by {@code seekKey},
	* and returns the corresponding value.
	* @param defValue If not {@code null} then this will be the value returned in the event that the value has no key correspondence when the navigation ends.
	* @return Object The value of the first valid {@link IData} key value correspondence following the {@link IData} navigation using {@code keys}.
	*/
	public static Object get( IData idata, String seekKey, Object defValue )
	{
		// defValue is returned both when the key is missing and when idata is null. A key that is
		// present but holds null returns null, not defValue.
		Object value = defValue;
		if( idata != null )
		{
			IDataCursor cursor = idata.getCursor();
			if (cursor.first( seekKey )) value = cursor.getValue();
			cursor.destroy();
		}
		return value;
	}

	/** Returns the object following an {@link IData} navigation using the specified key & key namespace.
	* @param className Class<? extends Object> The base class to check against {@code returnObject}. If {@code returnObject} is assignable to {@code className}, then that value will be returned from the method.
	* @param idata The {@link IData} object to be searched.
	* @param seekKey This method navigates the underlying {@link IData},
	* locates the first occurence of the value for the {@link IData} key specified by {@code seekKey},
	* and returns the corresponding value.
	* @return Object The value of the first valid {@link IData} key value correspondence following the {@link IData} navigation using {@code keys}.
	* @see #get(IData, String)
	*/
	public static Object get( IData idata, Class className, String seekKey ) { return IDataExt.get( idata, className, seekKey, null ); }
	
	/** Returns the object following an {@link IData} navigation using the specified key & key namespace.
	* @param className Class<? extends Object> The base class to check against {@code returnObject}. If {@code returnObject} is assignable to {@code className}, then that value will be returned from the method.
	* @param idata The {@link IData} object to be searched.
	* @param seekKey This method navigates the underlying {@link IData},
	* locates the first occurence of the value for the {@link IData} key specified by {@code seekKey},
	* and returns the corresponding value.
	* @param defValue If not {@code null} then this will be the value returned in the event that the value has no key correspondence when the navigation ends.
	* @return Object The value of the first valid {@link IData} key value correspondence following the {@link IData} navigation using {@code keys}.
	* @see #get(IData, String)
	*/
	public static Object get( IData idata, Class className, String seekKey, Object defValue )
	{
		Object value = defValue;
		if( idata != null )
		{
			IDataCursor cursor = idata.getCursor();
			if (cursor.first( seekKey )) value = cursor.getValue();
			cursor.destroy();
		}
		// A found value of the wrong type yields null, and so does a defValue of the wrong type.
		// className must not be null whenever value is non-null.
		if ( value != null && className.isAssignableFrom( value.getClass() ) ) return value;
		return null;
	}

	/** Replaces the first value located corresponding to the {@link IData} key specified by {@code key}.<br/>
	* <b>Duplicate keys will logically result in the first value following the navigation based on the specified key & key namespace.</b>
	* @param idata The {@link IData} object to be searched.
	* @param key This method navigates the underlying {@link IData},
	* locates the value corresponding to the first occurence of {@link IData} key specified by {@code key},
	* and replaces the corresponding value with the provided {@code value}.
	* @param value The value to be set to the {@link IData} key as specified in the traversal of the specified key & key namespace.
	* @see #get(IData, String)
	*/
	public static void set( IData idata, String key, Object value )
	{
		// idata must not be null here, unlike get and remove.
		IDataCursor cursor = idata.getCursor();
		
		// When the key exists, only its first occurrence is overwritten, and later duplicates stay
		// as they were. When it is missing, a new entry is inserted at the fresh cursor's
		// position.
		if( cursor.first( key ) )
		{
			cursor.setValue(value);
		}
		else
		{
			cursor.insertBefore( key, value );
		}
		cursor.destroy();
	}
	
	/** Copies the first value located corresponding to the {@link IData} key specified by {@code key} to {@code to}.
	* <b>Duplicate keys will logically result in the first value following the navigation based on the specified key & key namespace.</b>
	* @param from The {@link IData} object to be copied.
	* @param to The {@link IData} object to which the value found in {@code from} will be copied under the same {@code key}.
	* @param key This method navigates the underlying {@link IData},
	* locates the value corresponding to the first occurence of {@link IData} key specified by {@code key},
	* and sets it in {@code to} under the same key.
	* @see #get(IData, String)
	*/
	public static void copy( IData from, IData to, String key )
	{
		// This checks existence first so that a key which is absent from "from" is not written to
		// "to" as null. A key present with a null value is copied as null.
		if( IDataExt.hasKey( from, key ) )
		{
			Object value = IDataExt.get( from, key );
			IDataExt.set( to, key, value );
		}
	}
	
	/** Copies the first value located corresponding to each {@link IData} key specified by {@code keys} to {@code to}.
	* <b>Duplicate keys will logically result in the first value following the navigation based on the specified key & key namespace.</b>
	* @param from The {@link IData} object to be copied.
	* @param to The {@link IData} object to which the values found in {@code from} will be copied under the same {@code keys}.<br />
	* <b>Note:</b>To be copied, a key specified in {@code keys} must exist in the {@code from} {@link IData}.
	* @param keys This method navigates the underlying {@link IData},
	* locates the value corresponding to the first occurence of {@link IData} key specified by each element specified by {@code keys},
	* and sets it in {@code to} under the same key.
	* @see #copy(IData, IData, String)
	*/
	public static void copy( IData from, IData to, String[] keys )
	{
		for( int i = 0; i < keys.length; i++ )
		{
			IDataExt.copy( from, to, keys[i] );
		}
	}

	/** Removes the first occurence of {@code key} encountered on an {@link IData} navigation.
	* @param idata The {@link IData} object to be searched.
	* @param key The key of the {@link IData} pair to be removed.
	*/
	public static void remove( IData idata, String key )
	{
		if( idata != null )
		{
			IDataCursor cursor = idata.getCursor();
			// Only the first occurrence is deleted, so duplicates with the same key remain.
			if( cursor.first( key ) )
			{
				cursor.delete();
			}
			cursor.destroy();
		}
	}

	/** Inserts a new {@link IData} key and value at the position of a newly created cursor using {@code name} and {@code value}.
	* <b>Duplicate keys are not prevented by this method!</b>
	* @param idata The {@link IData} object to be searched.
	* @param name The {@link IData} key for the value.
	* @param value The value to be set to the {@link IData} key.
	*/
	public static void add( IData idata, String name, Object value )
	{
		IDataCursor cursor = idata.getCursor();
		// This inserts at the fresh cursor's position without a lookup, so a second add of the
		// same name creates a duplicate entry. The cursor is not destroyed.
		cursor.insertBefore( name, value );
	}

	/** Prepends a new {@link IData} key and value to the top of {@link IData}.
	* This method sets the {@link IData} cursor's state to its first position.
	* <b>Duplicate keys are not prevented by this method!</b>
	* @param idata The {@link IData} object to be searched.
	* @param name The {@link IData} key for the value.
	* @param value The value to be set to the {@link IData} key.
	*/
	public static void prepend( IData idata, String key, Object value )
	{
		IDataCursor cursor = idata.getCursor();
		// first() on an empty IData returns false. insertBefore then adds the entry as the only
		// element.
		cursor.first();
		cursor.insertBefore( key, value );
		cursor.destroy();
	}

	/** Appends a new {@link IData} key and value to the bottom of {@link IData}.
	* This method sets the {@link IData} cursor's state to its last position.
	* <b>Duplicate keys are not prevented by this method!</b>
	* @param key The {@link IData} key for the value.
	* @param value The value to be set to the {@link IData} key.
	*/
	public static void append( IData idata, String key, Object value )
	{
		IDataCursor cursor = idata.getCursor();
		cursor.last();
		cursor.insertAfter( key, value );
		cursor.destroy();
	}

	/** Returns the value for the last {@link IData} key following an {@link IData} navigation using {@code keys}.
	* The {@code keys} navigation will locate the first valid key & value at each stage.
	* @param idata The {@link IData} object to be searched.
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and return the corresponding value for {@code keys[lastIndexOf]}.
	* @return Object The value for the last {@link IData} key in the {@code keys} collection.
	* If {@code keys} contains a single element then the value corresponding to a single {@link IData} key and value pair will be returned.
	*/
	public static Object get( IData idata, String[] keys ) { return IDataExt.get( idata, keys, null ); }

	/** Returns the value for the last {@link IData} key following an {@link IData} navigation using {@code keys}.
	* The {@code keys} navigation will locate the first valid value for the key at each stage.
	* Missing intermediate levels are created as empty {@link IData} documents along the way.
	* @param idata The {@link IData} object to be searched.
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and return the corresponding value for {@code keys[lastIndexOf]}.
	* @return Object The value for the last {@link IData} key in the {@code keys} collection.
	* If {@code keys} contains a single element then the value corresponding to a single {@link IData} key and value pair will be returned.
	* @param defValue If not {@code null} then this will be the value returned in the event that the method returns with no key value correspondence for the last {@link IData} key in the {@code keys} collection.
	*/
	public static Object get( IData idata, String[] keys, Object defValue )
	{
		// Example: keys {"a","b","c"} reads a, then b inside it, then c. The lookup recurses with
		// the array shortened by one element at each level.
		Object rval = null;
		
		// This throws IllegalArgumentException for an empty array or a null first key. Keys after
		// the first are only checked when they become the first key in a recursive call.
		IDataExt.checkKeys( keys );
		
		if( keys.length == 1 )
		{
			rval = IDataExt.get( idata, keys[0], defValue );
		}
		else
		{
			// Note that this read creates missing levels. getIDataValue adds an empty IData under
			// keys[0] when it is absent, so reading a/b on a document without "a" leaves an empty
			// "a" behind.
			IData idat = IDataExt.getIDataValue( idata, keys[0]);
			// A null here means idata was null or keys[0] holds a non-IData value. Either way the
			// navigation stops and returns defValue.
			if( idat == null )
			{
				rval = defValue;
			}
			else
			{
				String[] ka = new String[ keys.length - 1 ];
				System.arraycopy( keys, 1, ka, 0, keys.length - 1 );
				rval = IDataExt.get( idat, ka, defValue );
			}
		}
		
		return rval;
	}
	
	/** Sets the value for the first {@link IData} key following an {@link IData} navigation using {@code keys}.
	* The {@code keys} navigation will locate the first valid value for the key at each stage and set it according to the {@code value} specified.
	* @param idata The {@link IData} object to be searched.
	* @param keys This method will navigate the underlying {@link IData},
	* locate the first occurence of the value for the {@link IData} key at each stage of {@code keys},
	* and set the corresponding value.
	*/
	public static void set( IData idata, String[] keys, Object value )
	{
		IDataExt.checkKeys( keys );
		
		if( keys.length == 1 )
		{
			IDataExt.set( idata, keys[0], value );
		}
		else
		{
			// Missing intermediate levels are created as empty documents. A level holding a
			// non-IData value makes the whole set a silent no-op.
			IData idat = IDataExt.getIDataValue( idata, keys[0] );
			if( idat != null )
			{
				String[] ka = new String[ keys.length - 1 ];
				System.arraycopy( keys, 1, ka, 0, keys.length - 1 );
				IDataExt.set( idat, ka, value );
			}
		}
	}

	/** Inserts a new {@link IData} key and value corresponding reached the enbd of the key search::
		keys -> [ a, b, c, d ], { a:{ b:{ c:{ d: SET_THIS_VALUE } } } }
	*
	* <b>*Duplicate keys are not prevented by this method!</b>
	* @param keys This method navigates an {@link IData},
	* locates the first occurence of the values for the keys at each stage of {@code keys},
	* and returns the correspondence values through the last element of {@code keys}.
	*/
	public static void add( IData idata, String[] keys, Object value )
	{
		IDataExt.checkKeys( keys );
		
		if( keys.length == 1 )
		{
			IDataExt.add( idata, keys[0], value );
		}
		else
		{
			// This has the same level handling as the path form of set. Only the final key is
			// added without any duplicate check.
			IData idat = IDataExt.getIDataValue( idata, keys[0] );
			if( idat != null )
			{
				String[] ka = new String[ keys.length - 1 ];
				System.arraycopy( keys, 1, ka, 0, keys.length - 1 );
				IDataExt.add( idat, ka, value );
			}
		}
	}

	/** Pops the top value off of the provided {@link IData} and returns it.
	*	The provided {@link IData} will have its top key:value pair removed after calling this method.
	* This method sets the provided {@link IData} cursor's state to its first position.
	* @param idata The {@link IData} object to be searched.
	*/
	public static Object pop( IData idata )
	{
		IDataCursor c = idata.getCursor();
		Object value = null;
		// On an empty IData nothing is deleted, and the method returns null. A stored null value
		// is indistinguishable from that case.
		if( c.first() ) { value = c.getValue(); c.delete(); }
		c.destroy();
		return value;
	}

	/** Dumps the provided {@link IData} to {@code System.out}.
	* @param data The {@link IData} object to be dumped.
	*/
	public static void dump( IData data ){ IDataExt.dump( data, 0, System.out ); }

	/** Dumps the provided {@link IData} object {@code data} to provided {@link java.io.PrintStream}.
	*	@param data The {@link IData} document for which contents need to be dumped.
	*	@param level The {@code int} indentation level of the current segment of {@code data} being dumped, each level indented by two spaces.
	*	@param ps The {@link java.io.PrintStream} object to which the output will be written.
	*/
	public static void dump( IData data, int level, java.io.PrintStream ps )
	{
		// A null document prints nothing at all, not even a key line.
		if( data == null ) return;
		
		IDataCursor cursor = data.getCursor();

		boolean iter = cursor.first();
		while( iter )
		{
			String key = cursor.getKey();
			Object val = cursor.getValue();
			IDataExt.indent( level, ps );
			ps.print( key + " => " );
			// Type checks run from most to least specific. IData[] must be tested before Object[],
			// because an IData[] is also an Object[].
			if( val == null ) ps.println( val );
			else
			if( val instanceof IData )
			{
				ps.println();
				IDataExt.dump( (IData) val, level + 1, ps );
			}
			else
			if( val instanceof IData[] )
			{
				ps.println();
				IData[] array = (IData[]) val;
				for( int i = 0; i < array.length; i++ )
				{
					IDataExt.indent( level + 1, ps );
					// Uses println, so the nested document starts on the next line at level + 2.
					ps.println( key +"["+ i +"] => " );
					IDataExt.dump( array[i], level + 2, ps );
				}
			}
			else
			if( val instanceof Object[] )
			{
				ps.println();
				Object[] array = (Object[]) val;
				for( int i = 0; i < array.length; i++ )
				{
					IDataExt.indent( level + 1, ps );
					ps.print( key +"["+ i +"] => " );
					// A null element is printed directly, because dumpString calls toString and
					// getClass on it.
					if( array[i] == null ) ps.println( array[i] );
					else IDataExt.dumpString( array[i], ps );
				}
			}
			else
			{
				IDataExt.dumpString( val, ps );
			}
			iter = cursor.next();
		}
		cursor.destroy();
	}

	/** Returns {@code true} if the specified {@link IData} object is empty.
	* @param data The {@link IData} object to be checked for empty state.
	*/
	public static boolean isEmpty( IData data )
	{
		if( data == null ) return true;
		IDataCursor cursor = data.getCursor();
		// A null or empty document counts as empty. This cursor is not destroyed.
		return ! cursor.first();
	}

	/** Checks to see if {@code keys} is empty, and throws an exception if true.
	* Additionally, it validates that the first key is not null.
	*/
	protected static void checkKeys( String[] keys )
	{
		if( keys.length == 0 ) throw new IllegalArgumentException( "no keys provided" );
		if( keys[0] == null ) throw new IllegalArgumentException( "first key has null value" );
	}
	
	/** Calls {@link get( idata, key, null)}, and returns the value is the value is an {@code IData} instance,
	* or a new {@code IData} instance that is added to the {@code IData} specified by {@code idata}
	* if no value is present in {@code idata}.
	* This should be called after {@link checkKeys( keys )}, which validates that {@code keys} isn't empty.
	* @param idata The {@link IData} object to be searched.
	* @param key The key whose value needs to be checked if it is an {@code IData} instance, or added to {@link idata} as one if no value is present.
	* @return An {@code IData} instance corresponding to the provided {@code idata}.
	*/
	protected static IData getIDataValue( IData idata, String key )
	{
		// A null parent yields null, which the path methods treat as a dead end.
		if( idata == null ) return null;
		
		IData data = null;
		Object dataObj = IDataExt.get( idata, key, null );
		// A key holding null is treated like a missing key. A second, empty IData is then appended
		// under the same key, while the original null entry stays first and is found by later
		// lookups.
		if( dataObj == null )
		{
			data = IDataFactory.create();
			IDataExt.add( idata, key, data );
		}
		else
		{
			// A non-IData value returns null and is left untouched, which stops the path
			// navigation.
			if( dataObj instanceof IData )
			{
				data = (IData) dataObj;
			}
		}

		return data;
	}
	
	/** Writes two spaces per level to provided {@link java.io.PrintStream}.
	* @param level The number of indentation steps to lead off writing to the provided {@link java.io.PrintStream}.
	* @param ps The {@link java.io.PrintStream} object to which the output will be written.
	*/
	protected static void indent( int level, java.io.PrintStream ps )
	{
		for( int i = 0; i < level; i++ ) ps.print( "  " );
	}
	
	/** Writes a header of the class type, and the {@code toString()} value cut at the first new line or after {@code IDataExt.maxChars} characters to provided {@link java.io.PrintStream}.
	* If the value was cut, the number of characters left out is written as well.
	* @param val The {@link Object} whose {@code toString()} output will be written.
	* @param ps The {@link java.io.PrintStream} object to which the output will be written.
	* @see #maxChars
	*/
	protected static void dumpString( Object val, java.io.PrintStream ps )
	{
		String str = val.toString();
		ps.print( "<"+ val.getClass() +"> ((("  );

		// A newline takes precedence over the length limit. The text is cut there even if it is
		// longer than maxChars.
		int eolPos = str.indexOf('\n');
		
		// With maxChars 75, a 100-character single-line string prints 75 characters and reports 25
		// additional bytes.
		boolean tooLong = (str.length() - IDataExt.maxChars) > 0;
		// At a newline the cut ends one character before it. For "ab\ncd", eolPos is 2 and "a" is
		// printed. The count reported is in characters, not encoded bytes.
		String chunk =  ( ( eolPos == -1 ) ? ( tooLong ? str.substring( 0, IDataExt.maxChars) : str ) : str.substring( 0, Math.max( 0, eolPos - 1 ) ) );
		
		boolean snipped = (tooLong || eolPos != -1);
		
		ps.print( chunk +")))" );
		if( snipped ) ps.print( " ["+ ( str.length() - chunk.length() ) +" add'l bytes]" );
		ps.println();
	}
}
