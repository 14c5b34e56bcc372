package com.wm.util;

import com.zallador.util.IDataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class is a wrapper the Properties class.  It is thread-safe
 * and supports a mechanism to be notified when specific Java property
 * values change.
 * <p>
 * To register for a callback when a specific property value changes
 * <p>
 * ServerPropertyCallbackHandle handle = props.registerCallBack(pattern, callback);
 * <p>
 * To stop receiving callbacks
 * <p>
 * props.unregisterCallBack(handle);
 *
 */

public class ServerProperties extends Properties
{
	/**
	 * All entries live in this map, not in the inherited Hashtable. Inherited methods that are not
	 * overridden see the superclass table instead.
	 */
	private Map<Object, Object> svrProps = new HashMap<Object, Object>(); // internal map to hold properties
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(); // Read/Write Lock
	private final Lock rdrLock = lock.readLock();  // Read Lock
	private final Lock wrtLock = lock.writeLock(); // Write Lock

	private Map<String, ArrayList<ServerPropertyCallbackHandle>> callbacks = new HashMap<String, ArrayList<ServerPropertyCallbackHandle>>();
	/**
	 * Pending change events for the manager thread. put blocks once 100000 events are waiting.
	 */
	private BlockingQueue<ServerPropertyChange> queue = new ArrayBlockingQueue<ServerPropertyChange>(100000);

	/**
	 * One daemon thread per instance, started by the constructor, drains the queue.
	 */
	private ServerPropertyChangeManager mgr;

	// Determine whether we are fetching keys or values
	private static final int KEYS = 0;
	private static final int VALUES = 1;

	/**
	 * Associates the specified key with the given value and queues change
	 * notifications for the registered callbacks whose pattern matches the key.
	 * @param key    - the hashtable key
	 * @param value  - the value
	 * @return the previous value of the specified key in this hashtable,
	 *         or <b>null</b> if it did not have one
	 * @throws NullPointerException if the value is <b>null</b>
	 */
	public Object setProperty(String key, String value)
	{

		// Only this method queues change callbacks. put, remove and putAll change the map without
		// notifying anyone.
		try
		{
			// The lock is taken before the null check, and the finally releases it on the
			// exception path too.
			wrtLock.lock();

			if (value == null)
			{
				throw new NullPointerException();
			}

			// The event is queued while the write lock is held, so events enter the queue in the
			// order the updates are applied.
			Object old = svrProps.put(key, value);
			this.checkForCallback(key, (String)old, value);
			return(old);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Reads a property list indirectly from a Reader object whose contents are in the
	 * Properties file format.
	 * @param reader - The Reader object
	 * @throws IOException If any of the other I/O errors occur.
	 */
	public void load(Reader reader) throws IOException
	{
		try
		{
			wrtLock.lock();
			super.load(reader);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Reads a property list indirectly from a byte stream whose contents
	 * are in the Properties file format.
	 * @param inStream - The byte stream to be read
	 * @throws IOException If any of the other I/O errors occur.
	 */
	public void load(InputStream inStream) throws IOException
	{
		try
		{
			wrtLock.lock();
			super.load(inStream);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Writes the properties to a byte stream with the header specified
	 * by the comments parameter.
	 * @param out      - an output stream to write the property list to
	 * @param comments - a description of the property list
	 */
	public void save(OutputStream out, String comments)
	{
		try
		{
			wrtLock.lock();
			super.save(out, comments);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
     * Writes the default hashtable properties out to a Writer in a format
     * suitable for loading into a Properties object.
     * @param writer - The writer for writing the property values
     * @param comments - A comment for describing this, written to the writer.
     * @exception IOException If any of the other I/O errors occur.
	 */
	 public void store(Writer writer, String comments) throws IOException
	 {
        try
        {
            wrtLock.lock();
            super.store(writer, comments);
        }
        finally
        {
            wrtLock.unlock();
        }
	 }

	/**
     * Writes the default hashtable properties out to an OutputStream in a format
     * suitable for loading into a Properties object.
     * @param out - An output stream in which to write the property values.
     * @param comments - A comment for describing this, written to the stream.
     * @exception IOException
	 */
	 public void store(OutputStream out, String comments) throws IOException
	 {
         try
         {
             wrtLock.lock();
             super.store(out, comments);
         }
         finally
         {
             wrtLock.unlock();
         }
	 }

	/**
	 * Loads an XML document in which purportedly an Properties object has been saved using Properties.storeToXML, and the default
	 * hashtable is updated with the properties.
	 * @param in- the input stream from which bytes must be read.
	 * @exception - IOException if an error occurred when reading from the input stream.
	 * @Exception - InvalidProperitesFormatException if the input stream does not represent a Properties object to XML document.
	 */
	 public void loadFromXML(InputStream in) throws IOException, InvalidPropertiesFormatException
	 {
        try
        {
            wrtLock.lock();
            super.loadFromXML(in);
        }
        finally
        {
            wrtLock.unlock();
        }
	 }

	/**
	 * Emits an XML document representing the current properties contained in this object.
	 * <p>
	 * @param os - the output stream on which to emit to the XML document.
	 * @param comment - a description of the property list.
	 * @exception IOException if an error occurred when writing to the output stream
	 */
	public void storeToXML(OutputStream os, String comment) throws IOException
	{
		try
		{
			wrtLock.lock();
			super.storeToXML(os, comment);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Emits an XML document representing the current properties contained in this hashtable.
	 * <p>
	 * @param os - the output stream on which to emit to the XML document.
	 * @param comment - a description of the property list.
	 * @encoding - the name of the encoding. Used for the document encoding attribute of the XML document.
	 * @exception IOException if an error occurred when writing to the output stream
	 */
	public void storeToXML(OutputStream os, String comment, String encoding) throws IOException
	{
		try
		{
			wrtLock.lock();
			super.storeToXML(os, comment, encoding);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Searches for the property with the specified key in the default hashtable.
	 * <p>
	 * Duplicate of Properties.getProperty except this implementation should return a String
	 * rather than Object and there is no defaults to check.
	 * @param key  - the property key
	 * @return the value in this property list with the specified key value
	 *         or <b>null</b> if the key not in the default hashtable
	 */
	public String getProperty(String key)
	{
		try
		{
			rdrLock.lock();

			Object value = svrProps.get(key);
			// Values stored through put that are not Strings read as null here. For example, an
			// Integer 123 under "k" gives null.
			return((value != null && value instanceof String) ? (String)value : null);
		}
		finally
		{
			rdrLock.unlock();
		}
	}

	/**
	 * Searches for the property with the specified key in
	 * the default hashtable.  If the key is not found in the
	 * hashtable, the default value is returned.
	 * @param key           the hashtable key
	 * @param defaultValue  a default value
	 * <p>
	 * Duplicate of Properties.getProperty except there is no defaults.
	 * @return the value in this property list with the specified key value
	 *         or the default value if the key not in the property list
	 */
	public String getProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		// The default also replaces a non-String value.
		value = (value == null) ? defaultValue : value;
		return value;
	}

	/**
	 * Prints this property list out to the specified output stream.
	 * This method is useful for debugging.
	 * @param out the output stream
	 */
	public void list(PrintStream out)
	{
		try
		{
			wrtLock.lock();

			super.list(out);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Prints the properties out to a PrintWriter.
	 * <p>
	 * @param out the print writer
	  */
	public void list(PrintWriter out)
	{
		try
		{
			wrtLock.lock();
			super.list(out);
		}
		finally
		{
			wrtLock.unlock();
		}
	}

	/**
	 * Initializes mechanism to receive callbacks when property values change.
	 *
	 */
	public ServerProperties()
	{
		// The manager is a daemon, so it does not keep the JVM alive. Every instance starts its
		// own.
		mgr = new ServerPropertyChangeManager();
		mgr.start();
	}

	/**
	 * Create server properties hashtable and initialize it from the default properties (i.e. java System
	 * properties) passed in through the "defaults" parameter
	 * @param defaults - Property list that provides default values
	 */
	public ServerProperties(Properties defaults)
	{
		this();

		String key;
		Object value;
		// propertyNames also lists keys found only in the defaults' own defaults. get reads just
		// the direct table, so those keys are read through getProperty. A non-String key fails
		// with ClassCastException.
		for (Enumeration keys = defaults.propertyNames() ; keys.hasMoreElements() ;)
		{
			key = (String)keys.nextElement();
			value = defaults.get(key);
			value = (value != null) ? value : defaults.getProperty(key);
			if (value != null)
			{
				// Entries are copied straight into the map, so no callbacks fire for them.
				svrProps.put(key, value);
			}
		}
	}

	/**
	 * Register a callback to be notified when a property value changes.
	 *
	 * pattern - Regular expression which uniquely identifies a property or set of properties.
	 * For example, the property "watt.debug.level" can be uniquely identified by the regular
	 * expression "watt.debug.level" or "watt.d[eb]ug.[lmnopq]evel" or ".*.level$" Wild cards
	 * can be used to register for change callbacks to a group/set of properties for example
	 * "watt.server.*" would register for change notification to property values whose name begins
	 * with "watt.server."
	 * <p>
	 * callback - Application provided interface to be called when a property value changes. Applications
	 * implement the com.wm.util.ServerPropertyChangeEvent interface.
	 * <p>
	 * The callback will be called asynchronously by server properties when it detects a change
	 * in a property values name and pattern.
	 *
	 * @return - Returns a handle com.wm.util.ServerPropertyCallbackHandle that can be used by
	 * the application to stop receiving callbacks.
	 */
	public ServerPropertyCallbackHandle registerCallBack(String pattern, ServerPropertyChangeEvent callback)
	{
		ServerPropertyCallbackHandle handle = null;

		// Handles are grouped by the exact pattern string. Registering the same pattern twice
		// appends to the same list.
		synchronized (callbacks)
			{
			ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(pattern);
			cbs = (cbs == null) ? new ArrayList<ServerPropertyCallbackHandle>() : cbs;

			// Each call makes a new handle, so a callback registered twice is notified twice.
			handle = new ServerPropertyCallbackHandle(pattern, callback);
			cbs.add(handle);
			callbacks.put(pattern, cbs);
			}

		return handle;
	}

    /**
     * Unregister a callback to stop receiving change notification for
     * changes in the application specified property values
     *
     * @param handle
     * @return void
     */
	public void unregisterCallBack(ServerPropertyCallbackHandle handle)
	{
		synchronized (callbacks)
			{
			// A handle whose pattern is unknown or already removed leaves the map unchanged.
			ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(handle.getPattern());
			if (cbs == null)
			{
				callbacks.remove(handle.getPattern());
			}
			else
			{
				// indexOf compares with equals, and only the first matching entry is removed.
				int idx = cbs.indexOf(handle);
				if (idx > -1)
				{
					cbs.remove(idx);
				}

				// Empty lists are dropped so that the pattern no longer takes part in matching.
				if (cbs.size() == 0)
				{
					callbacks.remove(handle.getPattern());
				}
			}
		}
	}

	/**
	 * Runs under the write lock taken by setProperty. Each pattern is tried against the whole key
	 * with String.matches, so "." means any character. "watt.debug" does not match
	 * "watt.debug.level", but "watt.*" does.
	 */
	private void checkForCallback(String key, String old, String value)
	{
		String action;
		synchronized (callbacks)
		{
		Set<String> keys = callbacks.keySet();

		// A key with no previous value is reported as "add". Otherwise the event is a "change".
		action = "change";
		for (String pattern : keys) {
            if (key.matches(pattern)) {
                ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(pattern);
                if (cbs.size() > 0) {
                    if (old == null) {
                        action = "add";
                    } else if (value == null) {
                        action = "delete";
                    }

                    // The event carries a copy of this pattern's handle list.
                    ServerPropertyChange event = new ServerPropertyChange(action, key, old, value, new ArrayList<ServerPropertyCallbackHandle>(cbs));
                    boolean interrupted = false;
                    while (true) {
                        try {
                            // Blocks while the queue is full. An interrupt is remembered and
                            // restored once the event is queued.
                            queue.put(event);
                            break;
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    // Every matching pattern is notified. When "watt.debug.level" and "watt.*"
                    // are both registered, each of their lists gets an event for that key.
                }
            }
        }
		}
	}

    /**
     * Duplicate of Hashtable class method
     * @return size
     */
	public int size()
	{
		int size = 0;
		try
			{
			rdrLock.lock();
			size = svrProps.size();
		}
		finally
			{
			rdrLock.unlock();
		}
		return size;
	}

    /**
     * Duplicate of Hashtable class method
     * @return empty state
     */
	public boolean isEmpty()
	{
		boolean rc = false;
		try
			{
			wrtLock.lock();
			rc = svrProps.isEmpty();
		}
		finally
			{
			wrtLock.unlock();
		}
		return rc;
	}

    /**
     * Duplicate of Hashtable class method
     */
	public void clear()
	{
		try
			{
			wrtLock.lock();
			svrProps.clear();
		}
		finally
			{
			wrtLock.unlock();
		}
	}

    /**
     * Duplicate of Hashtable class method
     * @return string form of the properties
     */
	public String toString()
	{
		try
			{
			rdrLock.lock();
			return svrProps.toString();
		}
		finally
			{
			rdrLock.unlock();
		}
	}

    /**
     * Duplicate of Hashtable class method
     * @param o
     * @return If the given map holds the same mappings.
     */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		Map<Object, Object> copy = null;
		try
			{
			rdrLock.lock();
			copy = new HashMap<Object, Object>(svrProps);
		}
		finally
			{
			rdrLock.unlock();
		}
		return copy.equals(o);
	}

    /**
     * Duplicate of Hashtable class method
     * @return hash code of the mappings
     */
	public int hashCode()
	{
		try
			{
			rdrLock.lock();
			return svrProps.hashCode();
		}
		finally
			{
			rdrLock.unlock();
		}
	}

    /**
     * Duplicate of Hashtable class method
     * @return enumerator
     */
	public Enumeration<Object> propertyNames()
	{
		// Same snapshot enumeration as keys.
		return keys();
	}

    /**
     * Duplicate of Hashtable class method
     * @return enumerator
     */
	public Enumeration<Object> keys()
	{
		// The enumerator copies the keys when it is created, so later changes are not seen.
		return(new Enumerator<Object>(KEYS));
	}

    /**
     * Duplicate of Hashtable class method
     * @return enumerator
     */
	public Enumeration<Object> elements()
	{
		return (new Enumerator<Object>(VALUES));
	}

    /**
     * Duplicate of Hashtable class method
     * @param value
     * @return If the content of the Properties contains the specified value.
     */
	public boolean contains(Object value)
	{
		boolean rc = false;
		try
			{
			wrtLock.lock();
			// A null value returns false instead of throwing as Hashtable does.
			if (value != null)
			{
				rc = svrProps.containsValue(value);
			}
		}
		finally
			{
			wrtLock.unlock();
		}
		return rc;
	}

    /**
     * Duplicate of Hashtable class method
     * @param value
     * @return If the content of the Properties contains the specified value.
     */
	 public boolean containsValue(Object value)
	 {
		 boolean rc = false;
		 try {
		 	wrtLock.lock();
		 	if (value != null)
		 	{
		 		rc = svrProps.containsValue(value);
		 	}
		 }
		 finally
		 {
		 	wrtLock.unlock();
		 }
		 return rc;
	 }

    /**
     * Duplicate of Hashtable class method
     * @param key
     * @return If the Properties contain the specified key.
     */
	 public boolean containsKey(Object key)
	 {
		 boolean rc = false;
		 try
		 {
		 	wrtLock.lock();
         	// A null key returns false instead of throwing.
         	if (key != null)
         	{
                rc = svrProps.containsKey(key);
         	}
		 }
		 finally
		 {
             wrtLock.unlock();
		 }
		 return rc;
	 }

    /**
     * Duplicate of Hashtable class method
     * @param key
     * @return value associated with key.
     */
	public Object get(Object key)
	{
		Object k = null;
		try
			{
			rdrLock.lock();
			// A null key returns null.
			if (key != null)
			{
				k = svrProps.get(key);
			}
		}
		finally
			{
			rdrLock.unlock();
		}
		return k;
	}

    /**
     * Duplicate of Hashtable class method
     * @param key
     * @param value
     * @return previous value mapped to key.
     */
	public Object put(Object key, Object value)
	{

		// Nulls are rejected before locking, as in Hashtable. No change callbacks are queued.
		if(value == null || key == null)
		{
			throw new NullPointerException();
		}

		Object val = null;
		try
			{
			wrtLock.lock();
			val = svrProps.put(key, value);
		}
		finally
			{
			wrtLock.unlock();
		}

		return val;
	}

    /**
     * Duplicate of Hashtable class method
     * @param key
     * @return value mapped to key
     */
	public Object remove(Object key)
	{

		if(key == null)
		{
			throw new NullPointerException();
		}

		Object val = null;
		try
			{
			wrtLock.lock();
			val = svrProps.remove(key);
		}
		finally
			{
			wrtLock.unlock();
		}
		return val;
	}

    /**
     * Duplicate of Hashtable class method
     * @param t
     * @return void
     */
	public void putAll(Map<? extends Object, ? extends Object> t)
	{

		// All values are checked before anything is stored, so a null value leaves the map
		// unchanged.
		Collection set = t.values();
		Object[] vals = new Object[set.size()];
		vals = set.toArray();
		for(Object o: vals)
		{
			if(o == null)
			{
				throw new NullPointerException();
			}
		}

		try
			{
			wrtLock.lock();
			svrProps.putAll(t);
		}
		finally
			{
			wrtLock.unlock();
		}
	}

    /**
     * Duplicate of Hashtable class method
     * @return Set view of keys contained in this set
     */
	public Set<Object> keySet()
	{
		Set<Object> set = null;
		try
			{
			wrtLock.lock();
			// The view is backed by the internal map and reflects later changes. The lock covers
			// only fetching the view.
			set = svrProps.keySet();
		}
		finally
			{
			wrtLock.unlock();
		}
		return set;
	}

    /**
     * Duplicate of Hashtable class method
     * @return Set view of mapping contained in this map.
     */
	public Set<Map.Entry<Object, Object>> entrySet()
	{
		Set<Map.Entry<Object, Object>> set = null;
		try
			{
			wrtLock.lock();
			set = svrProps.entrySet();
		}
		finally
			{
			wrtLock.unlock();
		}
		return set;
	}

    /**
     * Duplicate of Hashtable class method
     * @return collection of values in this map
     */
	public Collection<Object> values()
	{
		Collection<Object> col = null;
		try
			{
			wrtLock.lock();
			col = svrProps.values();
		}
		finally
			{
			wrtLock.unlock();
		}
		return col;
	}

	  /**
	   * Iterates a copy taken at construction, so changes to the map during enumeration do not
	   * affect it.
	   */
	  private class Enumerator<T> implements java.util.Enumeration<T>
	  {
		  private ArrayList<Object> list = new ArrayList<Object>();
		  private int index = 0;

		  Enumerator(int type)
		  {
			  try {
			  wrtLock.lock();
			  if (type == KEYS) {
				  Set<Object> keys = keySet();
				  for(Object o: keys.toArray()) {
					  list.add(o);
				  }
			  } else {
				  Collection<Object> values = values();
				  for(Object o: values.toArray()) {
					  list.add(o);
				  }
			  }
			  } finally {
				  wrtLock.unlock();
			  }
		  }

		  public boolean hasMoreElements() {
			  return index < list.size();
		  }

		  public T nextElement()	{
			  // Past the end this returns null rather than throwing NoSuchElementException.
			  if (index >= list.size()) {
				  return null;
			  }
			  return (T)list.get(index++);
		  }
	  }

    /**
     * One queued change. The action is "add", "delete" or "change" and selects the callback
     * method.
     */
    class ServerPropertyChange
    {
        private String action;
        private String key;
        private String oldValue;
        private String newValue;
        private ArrayList<ServerPropertyCallbackHandle> cbs;

        public ServerPropertyChange()
        {

        }

        public ServerPropertyChange(String action, String key, String oldValue, String newValue, ArrayList<ServerPropertyCallbackHandle> cbs)
        {
            this.action = action;
            this.key = key;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.cbs = cbs;
        }

        public String getAction()
        {
            return action;
        }

        public void setAction(String action)
        {
            this.action = action;
        }

        public String getKey()
        {
            return key;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public String getOldValue()
        {
            return oldValue;
        }

        public void setOldValue(String oldValue)
        {
            this.oldValue = oldValue;
        }

        public String getNewValue()
        {
            return newValue;
        }

        public void setNewValue(String newValue)
        {
            this.newValue = newValue;
        }

        public ArrayList<ServerPropertyCallbackHandle> getCbs()
        {
            return cbs;
        }

        public void setCbs(ArrayList<ServerPropertyCallbackHandle> cbs)
        {
            this.cbs = cbs;
        }
    }

	/**
	 * Runs a single callback on its own daemon thread, so a slow or failing callback does not hold
	 * up the manager or the other callbacks.
	 */
	class ServerPropertyChangeCallback extends Thread
	{
		private ServerPropertyChange event;
		private ServerPropertyChangeEvent callback;

		public ServerPropertyChangeCallback(ServerPropertyChange event, ServerPropertyChangeEvent callback)
		{
			this.event = event;
			this.callback = callback;
			this.setDaemon(true);
		}

		public void run()
		{

			// An action outside the three names calls nothing.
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
	 * Takes events off the queue and starts one thread per registered handle. Callbacks for
	 * consecutive changes can therefore run concurrently and finish in any order.
	 */
	class ServerPropertyChangeManager extends Thread
	{
		public ServerPropertyChangeManager()
		{
			this.setDaemon(true);
		}

		public void run()
		{

			while (true)
			{
				// Any Throwable, including an interrupt, is swallowed and the loop continues, so
				// this thread never ends on its own.
				try
				{

					ServerPropertyChange change = queue.take(); // waits
					ArrayList<ServerPropertyCallbackHandle> cbs = change.getCbs();
					if (cbs != null)
					{
    					for (int i = 0; i < cbs.size(); i++)
    					{
    						ServerPropertyCallbackHandle handle = cbs.get(i);
    						ServerPropertyChangeCallback cb = new ServerPropertyChangeCallback(change, handle.getCallback());
    						cb.start();
    					}
					}

				}

				catch (Throwable e)
				{

				}
			}
		}
	}

	/**
     * @param argv -- Properties file
     */
	public static void main(String[] argv)
	{

		try
			{
			// argv[0] names the properties file to load. A missing argument throws an exception
			// that is caught and printed below.
			Properties props = new ServerProperties();
			File cnf = new File(argv[0]);
			FileInputStream in = new FileInputStream(cnf);
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}

			Enumeration keys = props.keys();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String value = props.getProperty(key);

				System.out.println(key + "=" + value);
			}

			// change properties and check that the registered callbacks are called

			String debugkey = "watt.debug.level";

			String debug = props.getProperty(debugkey);
			System.out.println("watt.debug.level=" + debug);

			String oval = (String)props.setProperty(debugkey, "debug");

			debug = props.getProperty(debugkey);
			System.out.println(debugkey + "=" + debug);

			// A non-String value: get returns it, but getProperty returns null.
			props.put("PIE-44131", new Integer("123"));
			Integer i = (Integer)props.get("PIE-44131");

			//add new properties for instrumentation key
			props.put("instrumentationKey1", new Double(123456.99));
			props.put("instrumentationKey2", new Integer(100));
			props.put("instrumentationKey1Str", new Float(567.88).toString());


			//Check whether it contains the custom key
			IDataMap map = new IDataMap();
			map.put("containsKey.instrumentationKey1", props.containsKey("instrumentationKey1"));
			map.put("containsKey.instrumentationKey2", props.containsKey("instrumentationKey2"));
			map.put("containsKey.instrumentationKey1Str", props.containsKey("instrumentationKey1Str"));

			//fetch the values from custom keys
			Object key1Value = props.get("instrumentationKey1");
			map.put("instrumentationKey1", key1Value == null ? "null" : key1Value);
			Object key2Value = props.get("instrumentationKey2");
			map.put("instrumentationKey2", key2Value == null ? "null" : key2Value);
			Object key1StrValue = props.get("instrumentationKey1Str");
			map.put("instrumentationKey1Str", key1StrValue == null ? "null" : key1StrValue);

			//clean up the custom key
			props.remove("instrumentationKey1");
			props.remove("instrumentationKey2");
			props.remove("instrumentationKey1Str");

			ServerPropertyChangeEvent callback1 = new ServerPropertyChangeEvent()
			{
				public void onAdd(String key, String value)
				{
					System.out.println("CB1: onAdd: key=" + key + ", value=" + value);
				}

				public void onDelete(String key, String oldValue)
				{
					System.out.println("CB1: onDelete: key=" + key + ", old value=" + oldValue);
				}

				public void onChange(String key, String oldvalue, String newvalue)
				{
					System.out.println("CB1: onChange: key=" + key + ", old value=" + oldvalue + ", new value=" + newvalue);
				}
			};

			ServerPropertyChangeEvent callback2 = new ServerPropertyChangeEvent()
			{
				public void onAdd(String key, String value)
				{
					System.out.println("CB2: onAdd: key=" + key + ", value=" + value);
				}

				public void onDelete(String key, String oldValue)
				{
					System.out.println("CB2: onDelete: key=" + key + ", old value=" + oldValue);
				}

				public void onChange(String key, String oldvalue, String newvalue)
				{
					System.out.println("CB2: onChange: key=" + key + ", old value=" + oldvalue + ", new value=" + newvalue);
				}
			};

			ServerPropertyChangeEvent callback3 = new ServerPropertyChangeEvent()
			{
				public void onAdd(String key, String value)
				{
					System.out.println("CB3: onAdd: key=" + key + ", value=" + value);
				}

				public void onDelete(String key, String oldValue)
				{
					System.out.println("CB3: onDelete: key=" + key + ", old value=" + oldValue);
				}

				public void onChange(String key, String oldvalue, String newvalue)
				{
					System.out.println("CB3: onChange: key=" + key + ", old value=" + oldvalue + ", new value=" + newvalue);
				}
			};

			// Exact-key pattern. The debug key already has a value, so the next two updates reach
			// callback1 as "change" events.
			ServerPropertyCallbackHandle handle1 = ((ServerProperties)props).registerCallBack(debugkey, callback1);

			oval = (String)props.setProperty(debugkey, "trace");
			oval = (String)props.setProperty(debugkey, "Info");

			ServerPropertyCallbackHandle handle2 = ((ServerProperties)props).registerCallBack("watt.*", callback2);

			// These keys match "watt.*". If the file lacks them, the first set of each is reported
			// as "add".
			oval = (String)props.setProperty("watt.server.thread.aging.limit", "6666");
			oval = (String)props.setProperty("watt.server.thread.usage.limit", "123456");

			// Same pattern string as handle2, so callback2 and callback3 share one list and both
			// see later matching changes.
			ServerPropertyCallbackHandle handle3 = ((ServerProperties)props).registerCallBack("watt.*", callback3);

			oval = (String)props.setProperty("watt.server.thread.aging.limit", "7777");
			oval = (String)props.setProperty("watt.server.thread.usage.limit", "987654");

			((ServerProperties)props).unregisterCallBack(handle2);

			oval = (String)props.setProperty("watt.server.thread.aging.limit", "8888");
			oval = (String)props.setProperty("watt.server.thread.usage.limit", "555555");

			((ServerProperties)props).unregisterCallBack(handle3);

			// With "watt.*" gone, only callback1 still matches the debug key. The aging limit
			// change notifies nobody.
			oval = (String)props.setProperty(debugkey, "trace");
			oval = (String)props.setProperty("watt.server.thread.aging.limit", "60");

			((ServerProperties)props).unregisterCallBack(handle1);

			// No handles remain, so these updates queue no events.
			oval = (String)props.setProperty(debugkey, "trace");
			oval = (String)props.setProperty("watt.server.thread.aging.limit", "60");

			// print the resulting properties

			keys = props.keys();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				// Skipped because its Integer value would print as null through getProperty.
				if (!key.equals("PIE-44131"))
				{
					String value = props.getProperty(key);
					System.out.println(key + "=" + value);
				}
			}

			Collection values = props.values();
			for (Object v : values.toArray())
			{
				System.out.println("value=" + v);
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}

	}
}
