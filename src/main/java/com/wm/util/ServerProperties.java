package com.wm.util;

import com.zallador.util.IDataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 * this class is a wrapper for java.util.Properties class
 * it provides callback notification functionality on property change events 
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class ServerProperties extends java.util.Properties 
{	
    // Entries are kept here, not in the inherited Hashtable, so the super load, save, store,
    // storeToXML and list calls read or write that unused inherited table. The concurrent map
    // rejects null keys and values.
    private java.util.Map svrProps = new java.util.concurrent.ConcurrentHashMap();
    // Keyed by the exact pattern string. Guarded by synchronizing on this map in register,
    // unregister and checkForCallback.
    private java.util.Map<String, java.util.ArrayList<ServerPropertyCallbackHandle>> callbacks =  new java.util.HashMap<String,java.util.ArrayList<ServerPropertyCallbackHandle>>();
    
    // Holds at most 250000 pending events; when full, setProperty blocks until the manager thread
    // takes one.
    private java.util.concurrent.BlockingQueue<ServerPropertyChange> queue = 
		new java.util.concurrent.ArrayBlockingQueue<ServerPropertyChange>(250000);
    
    // Started by the no-argument constructor; every instance owns one daemon thread that never
    // ends.
    private ServerPropertyChangeManager mgr = new ServerPropertyChangeManager();
    
    /**
     * set the given key's value to the server properties storage
     * @param key : property key
     * @param value : property value
     * @return Object: the old value, if one exists
     */
    public Object setProperty(String key, String value) 
    {
    	// Rejects null before the concurrent map would; setProperty never produces a "delete"
    	// event.
    	if (value == null) throw new NullPointerException();
        // The previous value decides the action: null old value means "add", otherwise "change".
        Object old = svrProps.put(key, value);
        // Only setProperty notifies; put, putAll and remove change the map without any callback.
        checkForCallback(key, (String)old, value);
        return old;
    }
    
    /**
     * reads a property list from the input character stream 
     * @param reader : The stream to read from
     * @return
     * @throws IOException  @see java.util.Properties
     */
    public void load(java.io.Reader reader) throws IOException
    {
    	super.load(reader);
    }   
    /**
     * reads a property list from the input byte stream 
     * @param inStream : The stream to read from
     * @return
     * @throws IOException  @see java.util.Properties
     */
    public void load(java.io.InputStream inStream) throws IOException
    {    	
    	super.load(inStream);
    }
     
    /**
     * This method does not throw an IOException if an I/O error occurs while 
     * saving the property list.
     * @param out  @see java.util.Properties
     * @param comments  @see java.util.Properties
     * @return
     */
    public void save(java.io.OutputStream out, String comments)
    {
    	super.save(out, comments);
    }
    
    /**
     *  writes this property list to the output character stream in a format suitable 
     * for using the load(Reader) method. 
     * @param writer  @see java.util.Properties
     * @param comments  @see java.util.Properties
     * @return
     */
    public void store(java.io.Writer writer, String comments) throws IOException
    {   
    	super.store(writer, comments);
    }
   
    /**
     *  writes this property list to the output byte stream in a format suitable 
     * for using the load(InputStream) method. 
     * @param out  @see java.util.Properties
     * @param comments  @see java.util.Properties
     * @return
     */
    public void store(java.io.OutputStream out, String comments) throws IOException
    {   
    	super.store(out, comments);
    }
        
    /**
     *  Loads all of the properties represented by the XML document on the 
     * specified input stream into this properties table. 
     * @param in  @see java.util.Properties
     * @return
     */
    public void loadFromXML(java.io.InputStream in)
				throws IOException,
						java.util.InvalidPropertiesFormatException
    {
    	super.loadFromXML(in);
    }    
    
    /**
     *  Emits this properties table to the output stream 
     * represented by an XML document. 
     * @param os  @see java.util.Properties
     * @param comment  @see java.util.Properties
     * @return
     */
    public void storeToXML(java.io.OutputStream os, String comment)
						throws IOException
    {
    	super.storeToXML(os, comment);
    } 
    /**
     *  Emits this properties table to the output stream 
     * represented by an XML document. 
     * @param os  @see java.util.Properties
     * @param comment  @see java.util.Properties
     * @param encoding  @see java.util.Properties
     * @return
     */
    public void storeToXML (java.io.OutputStream os,
                                    String comment,
                                    String encoding)
						throws IOException
    {
    	super.storeToXML(os, comment, encoding);
    }    
		
  // Non-String values stored through put or putAll read as null here, although get returns them.
  public String getProperty(String key)
  {
    String rc = null;
    Object value = svrProps.get(key);
    if (value!=null && value instanceof String)
      rc = (String) value;
    return rc;
  }

  public String getProperty(String key, String defaultValue) {
    String value = getProperty(key);
    if (value == null) {
      value = defaultValue;
    }
    return value;
  }
  
  public void list(java.io.PrintStream out)
  {
    super.list(out);
  }
  
  public void list(java.io.PrintWriter out)
  {
    super.list(out);
  }
  
  public ServerProperties()
  {
	  // Starts the dispatcher so events queued by setProperty are delivered.
	  mgr.start();
  }
  /** 
   * initializes the properties object with the non-null entries of the given properties
   * @param defaults
   */
  public ServerProperties(java.util.Properties defaults)
  {
	  // Copies into svrProps, not into the inherited defaults. The names come from the defaults'
	  // own propertyNames, so its nested defaults are included, but get returns only its direct
	  // entries and the rest are skipped as null.
	  this();
      Enumeration keys = defaults.propertyNames();
      while(keys.hasMoreElements())
      {
          String key = (String) keys.nextElement();
          Object value = defaults.get(key);
          if (value != null)
              svrProps.put(key, value);
      }
  }
  
  /**
   * register a callback for specified property(s) changes
   * if the call succeeds the handle returned will include a callback handle
   * @param pattern : regular expression 
   * @param callback : assigned for add, delete or change property events
   * @return
   */
  public ServerPropertyCallbackHandle registerCallBack(String pattern, ServerPropertyChangeEvent callback)
  {
	  // Callbacks sharing one pattern string share one list. Equivalent patterns written
	  // differently get separate lists and only the first match is notified.
	  ServerPropertyCallbackHandle handle = null;
	  synchronized(callbacks)
	  {
		  java.util.ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(pattern);
		  if (cbs == null)
			  cbs = new java.util.ArrayList<ServerPropertyCallbackHandle>();
		  handle = new ServerPropertyCallbackHandle(pattern, callback);
		  cbs.add(handle);
		  callbacks.put(pattern, cbs);
	  }
	  return handle;
  }
  
  /**
   * unregister the callback for the specified property
   * @param handle : a handle to the callback as returned by registerCallBack method
   */
  public void unregisterCallBack(ServerPropertyCallbackHandle handle)
  {
	  synchronized(callbacks)
	  {
		  java.util.ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(handle.getPattern()); 
		  if (cbs == null)
		  {
			  // Removing an absent key has no effect; a handle whose pattern is no longer
			  // registered is ignored.
			  callbacks.remove(handle.getPattern());
			  return; // nothing to do
		  }		  
		  int idx = cbs.indexOf(handle);
		  if (idx>-1)
			  cbs.remove(idx);
		  // Empty lists are dropped so a pattern with no callbacks no longer matches.
		  if (cbs.size()==0)
			  callbacks.remove(handle.getPattern());

	  }
  }
  
  // The key must match the whole pattern per String.matches, so "watt.*" covers "watt.server.x".
  // Only the first matching pattern in iteration order is notified, and HashMap order is
  // unspecified.
  private void checkForCallback(String key, String old, String value)
  {
	String action = "change";  
    synchronized(callbacks)
    {
    java.util.Set<String> keys = callbacks.keySet();
    ArrayList<ServerPropertyCallbackHandle> cbs = null;
    for (String pattern : keys) 
    {
        if (key.matches(pattern)) 
        {
        	cbs = callbacks.get(pattern);
        	if (cbs.size() > 0)
        	{        		
	        	if (old == null)
	        		action = "add";
		          else if (value == null)
		              action = "delete";
	        	// The event holds the live list, not a copy, so register or unregister calls made
	        	// before dispatch change who is notified.
	        	ServerPropertyChange event = new ServerPropertyChange(action, key, old, value, cbs);
	        	try 
	        	{
					// An interrupt while waiting drops the event silently.
					queue.put(event); // blocks the put if the capacity is reached
						// it will be too late to throw an exception at this point
					} 
	        	catch(Exception ex) 
	        	{
				}
	        	return; // on match triggers all the callbacks - break immediately
        	}
        }
    }
    }
  }
 
  
  // Carries one change plus the callbacks to notify; action is "add", "delete" or "change".
  class ServerPropertyChange
  {
	private String action;
    private String key;
    private String oldValue;
    private String newValue;
    private java.util.ArrayList<ServerPropertyCallbackHandle> cbs;
    
    public ServerPropertyChange() {}
    
    public ServerPropertyChange(String action, String key, String oldValue, String newValue, java.util.ArrayList<ServerPropertyCallbackHandle> cbs) {
		this.action = action;
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.cbs = cbs;
	}
    
	public String getAction() { return action;	}
	public void setAction(String action) { this.action = action; }
	
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	
	public String getOldValue() { return oldValue; }
	public void setOldValue(String oldValue) { this.oldValue = oldValue;     }
	
	public String getNewValue() { return newValue;	}
	public void setNewValue(String newValue) { this.newValue = newValue; }
	
	public java.util.ArrayList<ServerPropertyCallbackHandle> getCbs() {  return cbs; }
	public void setCbs(java.util.ArrayList<ServerPropertyCallbackHandle> cbs) {   	this.cbs = cbs; }
  
  }
  
  // Runs a single callback on its own thread, so callbacks for one event run concurrently and in
  // no fixed order.
  class ServerPropertyChangeCallback extends Thread
  {
	  private ServerPropertyChange event;
	  private ServerPropertyChangeEvent callback;
	  
	  public ServerPropertyChangeCallback(ServerPropertyChange event, ServerPropertyChangeEvent callback)
	  {
		  this.event = event;
		  this.callback = callback;
		  // Lets the JVM exit even while callbacks are still running.
		  setDaemon(true); // permit JVM shutdown without waiting for processing threads
	  }
	  
	  public void run()
	  {
          if (event.getAction().equals("add"))
          {
              callback.onAdd(event.getKey(), event.getNewValue());
          }   
          else if (event.getAction().equals("delete"))
          {
              callback.onDelete(event.getKey(), event.getOldValue());
          }
          else if (event.getAction().equals("change"))
          {
    		  callback.onChange(event.getKey(), event.getOldValue(), event.getNewValue());
          }          
	  }
  }
 
  /**
   * dispatch a thread of the ServerPropertyChangeCallback class to notify each of the registered 
   * callbacks on matched property change event.
   */
  
  class ServerPropertyChangeManager extends Thread
  {
	  public ServerPropertyChangeManager()
	  {
		  setDaemon(true); // permit JVM shutdown without waiting for processing threads
	  }
	  
	  /**
	   * Takes events in queue order but starts one new thread per callback, so delivery order
	   * across events is not kept.
	   */
	  public void run()
	  {
	      ServerPropertyChange change = null;
	      ArrayList<ServerPropertyCallbackHandle> cbs;
		  while(true)
		  {			  
			  try
			  {
				  // Any Throwable, interrupts included, is swallowed and the loop goes on, so this
				  // thread never stops.
				  change = queue.take(); // blocks to wait for next change event
				  cbs = change.getCbs();
				  if (cbs != null)
				  {
					  for (int i = 0; i < cbs.size(); i++) // launch a thread for each registered callback
					  {
						  ServerPropertyCallbackHandle handle  = cbs.get(i);
						  ServerPropertyChangeCallback cb = new ServerPropertyChangeCallback(change, handle.getCallback());
						  cb.start();
					  }
				  }
			  }
			  catch(Throwable to) {}
		  }
	  }	
  }
		
  // Returns only keys held in svrProps; Properties defaults are not consulted.
  public Enumeration<Object> propertyNames()
  {
	  return keys();
  }

public Enumeration<Object> keys()
{
    // Works on a snapshot, so later changes to the map do not affect an enumeration already made.
    return new Enumerator(KEYS);
}

public Enumeration<Object> elements()
{
    return new Enumerator(VALUES);
}

public boolean contains(Object value)
{
    boolean rc = false;
    if (value != null)
        rc = svrProps.containsValue(value);
    return rc;
}

public boolean containsValue(Object value)
{
    boolean rc = false;
    if (value != null)
        rc = svrProps.containsValue(value);
    return rc;
}

public boolean containsKey(Object key)
{
    boolean rc = false;
    if (key != null)
        rc = svrProps.containsKey(key);
    return rc;
}

public Object get(Object key)
{
    Object k = null;
    if (key != null)
        k = svrProps.get(key);
    return k;
}

// Accepts any non-null object type but sends no callback. Values that are not Strings are
// invisible to getProperty.
public Object put(Object key, Object value)
{
    if (value == null || key == null)
        throw new NullPointerException();
    Object val = null;
    val = svrProps.put(key, value);
    return val;
}

public int size()
{
    int size = 0;
    size = svrProps.size();
    return size;
}

public boolean isEmpty()
{
    boolean rc = false;
    rc = svrProps.isEmpty();
    return rc;
}

public Object remove(Object key)
{
    if (key == null)
    {
        throw new NullPointerException();
    } else
    {
        Object val = null;
        val = svrProps.remove(key);
        return val;
    }
}

public void  putAll(Map<? extends Object, ? extends Object> t)
{			       	
    // All values are checked before anything is stored, so a single null value leaves the map
    // unchanged. Null keys are not checked here and the concurrent map rejects them.
    Collection set = t.values();
    Object vals[] = new Object[set.size()];
    vals = set.toArray();
    
    for(Object o : vals)
    {
        if(o == null)
            throw new NullPointerException();
    }
    
    svrProps.putAll(t);	
}

// Returns the live key view of svrProps; changes through it change the properties.
public Set<Object> keySet()
{
    Set<Object> set = null;
    set = svrProps.keySet();
    return set;
}

public Set<Map.Entry<Object, Object>> entrySet()
{
    Set<Map.Entry<Object, Object>> set = null;
    set = svrProps.entrySet();
    return set;
}

private class Enumerator<T>
implements Enumeration<T>
{

/**
 * Returns null past the end rather than throwing NoSuchElementException.
 */
public T nextElement()
{
    if(index >= list.size())
        return null;
    else
    	return (T) list.get(index++);
}

public boolean hasMoreElements()
{
		return index < list.size();
	}

	private ArrayList<Object> list;
	private int index;

/**
 * Copies keys or values at construction time; KEYS is 0, any other type gives values.
 */
Enumerator(int type)
{
	list = new ArrayList<Object>();
	index = 0;
	if(type == KEYS)
	{
		Set<Object> keys = ServerProperties.this.keySet();
				for(Object k : keys.toArray())
					list.add(k);

			} else
			{
				Collection<Object> values = ServerProperties.this.values();
				for(Object v : values.toArray())
					list.add(v);

			}
		}
}
public Collection<Object> values()
{
	Collection<Object> col = null;
	col = svrProps.values();
	return col;
}

private static final int KEYS = 0;
private static final int VALUES = 1;
  	
    // Demo: loads the file named by argv[0], prints it, exercises put/get/remove and callback
    // registration. Callback output comes from daemon threads and may be lost when main returns.
    public static void  main (String[] argv)
    {
    	try
    	{
    		ServerProperties props = new ServerProperties();
        	File cnf = new File (argv[0]);
        	FileInputStream in = new FileInputStream(cnf);
        	props.load(in);
        	Enumeration keys;
        	String key, value;
        	String debugkey = "watt.debug.level";
        	keys = props.keys();
        	while (keys.hasMoreElements())
        	{
        		key = (String) keys.nextElement();
        		value = props.getProperty(key);
        		System.out.println(key + "=" + value);
        	}
        	
        	String debug = props.getProperty(debugkey);
        	System.out.println(debugkey + "=" + debug);

        	Object newDebug = props.setProperty(debugkey, "debug");
        	debug = props.getProperty(debugkey);
        	System.out.println(debugkey + "=" + debug);
    		
        	
        	// Stored through put, so getProperty later returns null for this key; the final loop
        	// skips it.
        	props.put("PIE-44131", new Integer("123"));
        	Integer i = (Integer) props.get("PIE-44131");
        	
        	props.put("instrumentationKey1",new Double(123456.99));   
        	props.put("instrumentationKey2",new Integer(100));   
        	props.put("instrumentationKey1Str",new Float(567.88).toString());  
        
        
        	IDataMap map = new IDataMap();
        	
        	map.put("containsKey.instrumentationKey1", props.containsKey("instrumentationKey1"));
        	map.put("containsKey.instrumentationKey2", props.containsKey("instrumentationKey2"));
        	map.put("containsKey.instrumentationKey1Str", props.containsKey("instrumentationKey1Str"));   
        
        	Object key1Value = props.get("instrumentationKey1");
        	key1Value = (key1Value == null) ?"null" : key1Value;
        
            map.put("instrumentationKey1", key1Value );
		
        	Object key2Value = props.get("instrumentationKey2");
        	key2Value = (key2Value == null) ?"null" : key2Value;
        	map.put("instrumentationKey2",key2Value);
        	
        	Object key1StrValue = props.get("instrumentationKey1Str");
        	key1StrValue = (key1StrValue == null) ?"null" : key1StrValue;
        	map.put("instrumentationKey1Str",key1StrValue  );
        	
        	props.remove("instrumentationKey1");
        	props.remove("instrumentationKey2");
        	props.remove("instrumentationKey1Str");
        	
        	ServerPropertyChangeEvent callback1 = new ServerPropertyChangeEvent() 
        	{
				@Override
				public void onAdd(String key, String value) {	 
					System.out.println("CB1: onAdd: key=" + key + ", value=" + value);
				}
				@Override
				public void onDelete(String key, String oldValue) {	 
	 				System.out.println("CB1: onDelete: key=" + key + ", old value=" + oldValue);
				}
				@Override
				public void onChange(String key, String oldvalue,String newvalue) {
	 				System.out.println("CB1: onChange: key=" + key + ", old value=" + oldvalue + ", new value=" + newvalue);
				}
			};
			
			ServerPropertyChangeEvent callback2 = new ServerPropertyChangeEvent() 
			{
				@Override
				public void onAdd(String key, String value) {	 
					System.out.println("CB2: onAdd: key=" + key + ", value=" + value);
				}
				@Override
				public void onDelete(String key, String oldValue) {	 
	 				System.out.println("CB2: onDelete: key=" + key + ", old value=" + oldValue);
				}
				@Override
				public void onChange(String key, String oldvalue,String newvalue) {
	 				System.out.println("CB2: onChange: key=" + key + ", old value=" + oldvalue + ", new value=" + newvalue);
				}
			};
			
			ServerPropertyChangeEvent callback3 = new ServerPropertyChangeEvent() 
			{
				@Override
				public void onAdd(String key, String value) {	 
					System.out.println("CB3: onAdd: key=" + key + ", value=" + value);
				}
				@Override
				public void onDelete(String key, String oldValue) {	 
	 				System.out.println("CB3: onDelete: key=" + key + ", old value=" + oldValue);
				}
				@Override
				public void onChange(String key, String oldvalue,String newvalue) {
	 				System.out.println("CB3: onChange: key=" + key + ", old value=" + oldvalue + ", new value=" + newvalue);
				}
			};

			ServerPropertyCallbackHandle handle1 = props.registerCallBack(debugkey, callback1);
			props.setProperty(debugkey, "trace"); // CB1 called
			props.setProperty(debugkey, "Info");  // CB1 called
			
			ServerPropertyCallbackHandle handle2 = props.registerCallBack("watt.*", callback2);
			props.setProperty("watt.server.thread.aging.limit", "6666"); // CB2 called
			props.setProperty("watt.server.thread.usage.limit", "123456"); // CB2 called
			
			ServerPropertyCallbackHandle handle3 = props.registerCallBack("watt.*", callback3);
			// Both callbacks share the "watt.*" list, so one event notifies both.
			props.setProperty("watt.server.thread.aging.limit", "7777"); // CB2 and CB3 called
			props.setProperty("watt.server.thread.usage.limit", "987654"); // CB2 and CB3 called
			
			props.unregisterCallBack(handle2);
			props.setProperty("watt.server.thread.aging.limit", "8888"); // CB3 called
			props.setProperty("watt.server.thread.usage.limit", "555555");// CB3 called
			
			props.unregisterCallBack(handle3);
        	props.setProperty(debugkey, "trace");  // CB1 called
        	props.setProperty("watt.server.thread.aging.limit", "60"); // no CB are called 
        
        	props.unregisterCallBack(handle1);
        	props.setProperty(debugkey, "trace");  // no CB are called
        	props.setProperty("watt.server.thread.aging.limit", "60"); // no CB are called 
        
        
        	keys = props.keys();
        	while (keys.hasMoreElements())
        	{
        		key = (String) keys.nextElement();
        		
        		if(key.equals("PIE-44131"))
        			continue;
        		
        		value = props.getProperty(key);
        		System.out.println(key + "=" + value);
        	}
        	
        	Collection values = props.values();
        	for(Object v : values.toArray())
        	{
        		System.out.println("value="+v);
        	}
    	}
    	catch(Exception e)
    	{
    		System.out.println("Exception: "+e.getMessage());
    	}
    }
}
