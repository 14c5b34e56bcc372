package com.wm.util.pool;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.wm.util.synch.LatchedSemaphore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Pools connections for one driver, URL and user. Connections open lazily up to the maximum, and
 * callers block while all are in use. A daemon thread closes available connections that have been
 * idle past the expire time.
 */
public class JDBCConnectionPool
{
  // Merant identifier
	private static final String MERANT_OEM = "webMethods";
	
  private final int AVAIL = 1;
  private final int INUSE = 2;
    
  // max connections allowed in the pool.
  private int _maxConns = 1;

  // no of connections to be created upfront.
  private int _minConns = 0;

  // connection timeout interval in milli seconds
  private int _expireTime = 0;

  // avail connections in the pool.
  private int _availConns = 0;

  // JDBC driver name to load the JDBC classes.
  private String _jdbcDriver = null;
	
  // the database URL of the database.
  private String _dbURL = null;
	
  // parameters for making connection to database.
  private String _userid = null;
  private String _pswd = null;
	
  // list of connections in the pool
  private Vector _connections = new Vector();
	
  private LatchedSemaphore _latch = new LatchedSemaphore(true);
	
  // connection timeout manager
  private ConnectionTimeoutMgr _timeoutMgr = null;
  
  private int _poolHandle = 0;
	
  private static int _handles = 0;
	
  //****************** public methods ********************
	
  /**
   * Constructor to create a pool.
   * @param jdbcDriver - JDBC driver name to load the JDBC driver classes
   * @param dbURL - URL to make a connection
   * @param userid - user name to use for creating the connections
   * @param password - password to use for creating the connections
   * @param minconns - min no of connections to be created upfront
   * @param maxconns - max no of connections to be allocated
   * @param expiretime - time interval after which a connection in the pool is removed
   */
  public JDBCConnectionPool (String jdbcDriver, String dbURL, String userid, 
		String password, int minconns, int maxconns, int expiretime) throws SQLException
  {		
    // Maximum and minimum start at 1 and 0 and only ever rise, so the maximum is at least 1. The
    // minimum is not bounded by the maximum: minconns 5 with maxconns 2 opens five connections
    // here.
    setMaxConnections (maxconns);
    _userid = userid;
    _pswd = password;
    _jdbcDriver = jdbcDriver;
    _dbURL = dbURL;
    setMinConnections (minconns);
    _expireTime = expiretime;
    _poolHandle = getNextHandle();

    // load JDBC driver
    try
    {
      // Loading the driver class lets it register with DriverManager. Any failure is rethrown as
      // SQLException carrying only the original message.
      Class.forName (_jdbcDriver);
    }
    catch (Exception e)
    {
      throw new SQLException (e.getMessage());
    }

    if (_minConns > 0) {
      try {
        for (int i = 0; i < _minConns; i++) {
          _connections.addElement (new ConnectionEntry());
        }
      }
      catch (SQLException e) {
        for (int i = 0; i < _connections.size(); i++) {
          try {
            ((ConnectionEntry) _connections.elementAt (i)).getConnection().close();
          }
          catch (SQLException ce) {}
        }
        _connections.removeAllElements();
        throw e;
      }
        // Upfront entries start available with a last-used time of 0, so they count as expired as
        // soon as the pool holds more than the minimum.
        _availConns = _minConns;
    }

    // initialize the timeout thread
    initTimeoutMgr();
	}
	
    //--------------------------------------------------------------------------
    // Method: getUsername
    //
    // Scope:  public
    //
    // Description:  the name of the database user identity used to populate this pool
    //
    // Parms:  none
    //
    // Returns:  String of the user name
    //--------------------------------------------------------------------------
    public String getUsername() 
    { 
        return _userid;  
    } 
	
    //--------------------------------------------------------------------------
    // Method: getPassword
    //
    // Scope:  public
    //
    // Description:  the password of the database user identity used to populate this pool
    //
    // Parms:  none
    //
    // Returns:  String of the password used for user authentication at the DB
    //--------------------------------------------------------------------------
    public String getPassword() 
    { 
        return _pswd;  
    } 

    //--------------------------------------------------------------------------
    // Method: getMaxConnections
    //
    // Scope:  public
    //
    // Parms:  none
    //
    // Returns:  int
    //--------------------------------------------------------------------------
  public int getMaxConnections() { return _maxConns; }

    //--------------------------------------------------------------------------
    // Method: setMaxConnections
    //
    // Scope:  public
    //
    // Description:  Raises the maximum connections; smaller values are ignored
    //
    // Parms:  int m
    //--------------------------------------------------------------------------
  public void setMaxConnections (int m) 
  { if ( m > _maxConns )_maxConns = m; }

    //--------------------------------------------------------------------------
    // Method: setMinConnections
    //
    // Scope:  public
    //
    // Description:  Raises the minimum connections; smaller values are ignored
    //
    // Parms:  int m
    //--------------------------------------------------------------------------
  public void setMinConnections (int m) 
  { if ( m > _minConns )_minConns = m; }

    //--------------------------------------------------------------------------
    // Method: getMinConnections
    //
    // Scope:  public
    //
    // Parms:  none
    //
    // Returns:  int
    //--------------------------------------------------------------------------
  public int getMinConnections() { return _minConns; }

    //--------------------------------------------------------------------------
    // Method: getExpireTime
    //
    // Scope:  public
    //
    // Parms:  none
    //
    // Returns:  int
    //--------------------------------------------------------------------------
  public int getExpireTime() { return _expireTime; }

    //--------------------------------------------------------------------------
    // Method: getJDBCDriver
    //
    // Scope:  public
    //
    // Parms:  none
    //
    // Returns:  String - the JDBCDriver Name
    //--------------------------------------------------------------------------
  public String getJDBCDriver() { return _jdbcDriver; }

    //--------------------------------------------------------------------------
    // Method: getDBUrl
    //
    // Scope:  public
    //
    // Parms:  none
    //
    // Returns:  String - db Url
    //--------------------------------------------------------------------------
  public String getDBUrl() { return _dbURL; }

    //--------------------------------------------------------------------------
    // Method: size
    //
    // Scope:  public
    //
    // Parms:  none
    //
    // Returns:  int - connection pool size
    //--------------------------------------------------------------------------
  public int size() { return _connections.size(); }

    //--------------------------------------------------------------------------
    // Method: getHandle
    //
    // Scope:  public
    //
    // Description:  returns the handle identifying this pool
    //
    // Parms:  none
    //
    // Returns:  int - handle
    //--------------------------------------------------------------------------
  public int getHandle() { return _poolHandle; }
	
  /**
   * Returns the next handle to be used by the connection pools.
   * @return handle to use for a new pool.
   */
  private static synchronized int getNextHandle()
  {
    // Handles start at 1 and increase for each pool made.
    _handles ++;
    return _handles;
  }

    //--------------------------------------------------------------------------
    // Method: setExpireTime
    //
    // Scope:  public
    //
    // Description:  Raise the expire time (milliseconds of idleness before an available connection is removed)
    //
    // Parms:  int t
    //
    // Returns:  none
    //--------------------------------------------------------------------------
  public void setExpireTime (int t) 
  { 
    // The expire time only rises. The new sweep interval takes effect after the manager's current
    // wait ends.
    if (t > _expireTime) {
      _expireTime = t; 

      // update the timeout manager interval
      _timeoutMgr.setIntervalTime();
    }
  }
	
    //--------------------------------------------------------------------------
    // Method: getConnection
    //
    // Scope:  public
    //
    // Description: get a connection from this pool
    //
    // Parms:  none
    //
    // Returns: connection - a valid database connection from pool
    //--------------------------------------------------------------------------
  public synchronized Connection getConnection() throws SQLException
  {
    Connection conn = null;

    // After each wake-up the loop asks again instead of assuming a connection is free.
    // getAvailConnection resets the latch before returning null, and releaseConnection posts it.
    while (true)
    {
      conn = getAvailConnection();
      if (conn != null) return (conn);

      try {
        _latch.semWait();
      }
      catch (InterruptedException e) {
        throw new SQLException ("Interrupted while waiting for next available connection");
      }
    }
  }

    //--------------------------------------------------------------------------
    // Method: releaseConnection
    //
    // Scope:  public
    //
    // Description:  Use this to release your connection back to this pool
    //
    // Parms: Connection conn - a valid database connection from pool
    //        boolean close - TRUE if the connection is bad and needs to be discarded
    //                      - FALSE if the connection is still good to be added to the pool
    //
    // Returns:  none
    //--------------------------------------------------------------------------
  public void releaseConnection (Connection conn, boolean close)
  {
    ConnectionEntry entry = null;

    synchronized(_connections)
    {
      for (int i = 0; i < _connections.size(); i++)
      {
        entry = (ConnectionEntry) _connections.elementAt (i);
        // Connections are matched by identity, so the exact object handed out must come back. An
        // unknown connection is ignored and nothing is posted.
        if (entry.getConnection() == conn)
        {
          // Marking the entry available stamps the release time that starts its idle clock.
          entry.setAvail();

          // when exception while using the connection,
          // then close the connection and count
          // it out from pool
          if (close)
          {
            try {
              conn.close();
            }
            catch (SQLException e) {
            }
            // A discarded entry leaves the pool and frees a slot under the maximum, so the post
            // below still lets a waiter open a new connection.
            _connections.removeElement(entry);
          }
          else
            _availConns ++;

          // one more new connection is available in the pool
          _latch.semPost();
          break;
        } 
      } // end for   
    } // end synch
  }

    //--------------------------------------------------------------------------
    // Method: getAvailConnection
    //
    // Scope:  private
    //
    // Description:  returns an available connection, creating one if the pool is
    //               not full, or null if none can be had right now
    //
    // Parms:  none
    //
    // Returns:  Connection conn - a valid, available database connection from pool
    //--------------------------------------------------------------------------
  private Connection getAvailConnection () throws SQLException
  {
    ConnectionEntry entry = null;

    // start the timeout manager if not started
    checkTimeoutMgr();

    synchronized (_connections) {
      // No available entry and the pool at maximum: reset the latch so the caller waits. No
      // available entry but room left: open a new one, already in use, without touching the count.
      if ((_availConns == 0) && (_connections.size() >= _maxConns))
      {
        _latch.semReset();
      }
      else if (_availConns == 0)
      {
        // The connection opens while the _connections lock is held. A DriverManager failure
        // reaches the getConnection caller as SQLException.
        entry = new ConnectionEntry();
        entry.setInUse ();
        _connections.addElement (entry);
        return (entry.getConnection());
      }
      else    // search for it
      {
        for ( int i = 0; i < _connections.size(); i++)
        {
          entry = (ConnectionEntry) _connections.elementAt (i);
          if (entry.isAvail())
          {
            entry.setInUse();
            if (_availConns > 0) _availConns--;
            return (entry.getConnection());
          }
        } // end for
        // Reached when the count says some are available but none is marked so. The latch is reset
        // and null is returned.
        _latch.semReset();
      } // end if _availconns
    } //end synchro
    return (null);
  }

    //--------------------------------------------------------------------------
    // Method: close
    //
    // Scope:  public
    //
    // Description:  closes all available connections in the pool
    //
    // Parms:  none
    //
    // Returns:  none
    //--------------------------------------------------------------------------
  public void close() throws SQLException
  {
    ConnectionEntry entry = null;

    synchronized (_connections) {
      // Only available entries are closed. In-use ones stay in the pool until released.
      for (int i = 0; i < _connections.size(); i++) {
        entry = (ConnectionEntry) _connections.elementAt (i);
        if (entry.isAvail()){
          if (entry.getConnection() != null) {
            try {
            entry.getConnection().close();
            }
            catch (SQLException e) {}
          }
          _connections.removeElement (entry);
          if (_availConns > 0) _availConns --;
          // Step back so the element shifted into this index is checked too.
          i--;
        }
      }
      // shutdown the timout thread
      if (_connections.size() == 0) {
        // The manager exits after its current wait and one more sweep. A later getConnection
        // starts a new one through checkTimeoutMgr.
        _timeoutMgr.shutdown();
      }
      else {
        // reset min connections to zero, so that the remaining
        // connections can be removed by the timeout manager
        _minConns = 0;
      }
    }
  }

  /**
   * Checks if timeout manager running, otherwise start it
   */
  private void checkTimeoutMgr() {
    // A manager that has exited, for instance after close, is replaced on the next request.
    if (_timeoutMgr != null && _timeoutMgr.isAlive()) {
      return;
    }
    initTimeoutMgr();
  }

  /**
   * Create the ConnectionTimeoutMgr and start the thread
   */
  private void initTimeoutMgr() {
    // start the timeout manager
    _timeoutMgr = new ConnectionTimeoutMgr();
    // Daemon, so the sweeper does not keep the JVM running.
    _timeoutMgr.setDaemon (true);
    _timeoutMgr.start();
  }

    //****************** Inner Class ********************
  /**
   * Inner class representing a connection entry in the pool.
   *
   */

  class ConnectionEntry
  {
    private int       _state;
    private long      _lastUsed = 0;
    private Connection  _connection = null;

    /**
     * Constructor, which creates a connection with the database and
     * sets the default state to available.
     */
    public ConnectionEntry() throws SQLException {
      _state = AVAIL;
      // Each entry opens its own database connection, and a failure propagates out of the
      // constructor.
      _connection = DriverManager.getConnection (_dbURL, _userid, _pswd);
      // handle Embedded MERANT lock check
      try {
        // The unlock call runs only for embedded-driver connections. If those extension classes
        // are absent at runtime, NoClassDefFoundError is swallowed and the plain connection is
        // kept.
        if (_connection instanceof ExtEmbeddedConnection) {
              ((ExtEmbeddedConnection) _connection).unlock(MERANT_OEM);
        }
        }
      catch (NoClassDefFoundError e) {
          // handle Merant DataDrect Classes not installed 
        }
    }

        //--------------------------------------------------------------------------
        // Method: getConnection
        //
        // Scope:  public
        //
        // Description:  returns the wrapped connection
        //
        // Parms:  none
        //
        // Returns:  Connection    the connection wrapped for the entry
        //--------------------------------------------------------------------------
    public Connection getConnection()
    {
      return _connection;
    }

        //--------------------------------------------------------------------------
        // Method: isAvail
        //
        // Scope:  public
        //
        // Description:  Determines whether this connection is available and in the pool
        //
        // Parms:  none
        //
        // Returns:  boolean    TRUE if the connection is available in the pool
        //--------------------------------------------------------------------------

    public boolean isAvail()
    {
      return _state == AVAIL;
    }
        //--------------------------------------------------------------------------
        // Method: setInUse
        //
        // Scope:  public
        //
        // Description:  Sets the current connection as "in-use"
        //
        // Parms:  none
        //
        // Returns:  none
        //--------------------------------------------------------------------------
    public void setInUse()
    {
      _state = INUSE;
    }

        //--------------------------------------------------------------------------
        // Method: setAvail
        //
        // Scope:  public
        //
        // Description:  Sets the connection as available in the pool
        //
        // Parms:  none
        //
        // Returns:  none
        //--------------------------------------------------------------------------
    public void setAvail()
    {
      _state = AVAIL;
      _lastUsed = System.currentTimeMillis();
    }

        //--------------------------------------------------------------------------
        // Method: isExpired
        //
        // Scope:  public
        //
        // Description: Determines if this connection is still good or expired
        //
        // Parms:  none
        //
        // Returns:  boolean  TRUE if expired; FALSE if not
        //--------------------------------------------------------------------------
    public boolean isExpired()
    {
      long _dur = System.currentTimeMillis() - _lastUsed;
      // Only available entries expire. With an expire time of 1000 ms, an entry released at time t
      // is expired from t+1000. An expire time of 0 makes every idle entry expired.
      if (isAvail() && (_dur >= _expireTime))
        return true;
      else return false;
    }
  }

  /**
   * Inner class ConnectionTimeoutMgr to track the inactive time 
   * of the connections in the pool and close the connection for
   * those whose inactive time is greater than the timeout values.
   */
  class ConnectionTimeoutMgr extends Thread {
    private int _interval = 0;
    private boolean _state = true;

    /**
     * constructor
     */
    public ConnectionTimeoutMgr() {
      setIntervalTime();
    }

    public void shutdown() { _state = false; } 
    
    /**
     * Compute the interval time to determine how often to monitor 
     * the connection inactivity time.
     */
    public void setIntervalTime() {
      // The sweep runs every expire time plus a fifth, so 1000 ms gives 1200 ms. An expire time of
      // 0 gives 0, which wait treats as no timeout.
      _interval = _expireTime + (_expireTime/5);
    }

    /**
     * Thread to monitor the connections
     */
    public void run() {
      while (_state == true) {
        synchronized (this) {
          try {
            wait (_interval);
          }
          catch (InterruptedException e) {}
        }
        synchronized(_connections) {
          // The sweep is skipped while the pool holds no more than the minimum. Once started, it
          // may remove every expired entry.
          if (_connections.size() <= _minConns)
            continue;
          for (int i = 0; i < _connections.size(); i++) {
            ConnectionEntry entry = (ConnectionEntry) _connections.elementAt(i);
            if (!entry.isExpired())
              continue;
            else {    // remove this entry
              // Step back after removal so the next entry, now at index i, is still checked.
              _connections.removeElementAt(i);
              i--;
              // Expired entries are always available ones, so each removal lowers the available
              // count.
              if (_availConns > 0) _availConns--;
              try {
                entry.getConnection().close();
              }
              catch (SQLException e) {}
            }
          } // end for
        } // end synch
      } // end while
    }
  }
}
