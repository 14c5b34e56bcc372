package com.wm.util.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages JDBC connection pools, each identified by an integer handle.
 */
public final class JDBCConnectionPoolMgr {

  /**
   * A single manager is created lazily by create(), which checks and assigns it under _syncObj.
   */
  public static JDBCConnectionPoolMgr _connPoolMgr = null;
  public static Object _syncObj = new Object();
	
  private Hashtable  _connPools = new Hashtable();
	
  // restrict ctors from external clients
  private JDBCConnectionPoolMgr() {
  }

	
    public static JDBCConnectionPoolMgr create ()
    {
        synchronized (_syncObj) {
            if (_connPoolMgr == null) {
                _connPoolMgr = new JDBCConnectionPoolMgr();
            }
        }
        return _connPoolMgr;
    }
	
  /**
   * Creates a new Connection pool for the given  input params,
   * or updates a matching existing one.
   *
   * @param jdbcDriver  - the JDBC driver to be used for connections to the database
   * @param dbURL       - the database URL
   * @param userid      - the user id to be used to make connections
   * @param pswd        - the password to use for authentication
   * @param minconns    - min no of connections to be created upfront
   * @param maxconns    - max no of connections to be created
   * @param expiretime  - timeout for idle connections
   * @returns - the connection pool handle for this pool.
   */
  public synchronized int createConnectionPool (String jdbcDriver,
  String dbURL, String userid, String pswd, int minconns, int maxconns, int expiretime)
  throws SQLException
  {
    // An existing pool matches on driver, URL, user and password. For a match the settings can
    // only rise, so an existing maximum of 10 stays 10 when 5 is asked for.
    JDBCConnectionPool pool = findConnPool(jdbcDriver, dbURL, userid, pswd);

    if (pool == null) {
      pool = addConnPool (jdbcDriver, dbURL, 
      userid, pswd, minconns, maxconns, expiretime);
    }
    else {
      pool.setMaxConnections(maxconns);
      pool.setMinConnections(minconns);
      pool.setExpireTime(expiretime);
    }

    return pool.getHandle();
  }

  /** 
   checkout a connection from the pool with the given handle
   **/
  public Connection getConnection(int handle) throws SQLException {
	// The int handle boxes to Integer, the same key type addConnPool stores.
	JDBCConnectionPool pool = (JDBCConnectionPool) _connPools.get(handle);
	if (pool == null) {
	  throw new SQLException("Invalid Connection pool handle");
	}
	return pool.getConnection();	
  }
  
  private JDBCConnectionPool findConnPool (String jdbcDriver, String dbURL,
  String userid, String password)
  {
    synchronized(_connPools)
    {
      for (Enumeration enumvar = _connPools.elements();enumvar.hasMoreElements();)
      {
        JDBCConnectionPool pool = (JDBCConnectionPool)enumvar.nextElement();
        // A null URL, user or password never matches, so every such call creates a new pool. A
        // null driver name throws NullPointerException once any pool exists.
        if ((jdbcDriver.equals(pool.getJDBCDriver())) &&
          (dbURL != null && dbURL.equals(pool.getDBUrl())) &&
          (userid != null && userid.equals (pool.getUsername())) &&
          (password != null && password.equals (pool.getPassword())))
        {
          return pool;	
        }
      }
      return null;
    }
  }
	
  private JDBCConnectionPool addConnPool (String jdbcDriver, String dbURL,
  String userid, String password, int minconns, int maxconns, int expiretime)
  throws SQLException
  {
    // The pool, including its upfront connections, is built outside the _connPools lock.
    // createConnectionPool is synchronized on the manager.
    JDBCConnectionPool pool = new JDBCConnectionPool (jdbcDriver,
    dbURL, userid, password, minconns, maxconns, expiretime);

    synchronized(_connPools) {
      _connPools.put( pool.getHandle(), pool);
    }

    return pool;
  }

  /**
   * Removes all the connection pool and all the old connections
   * which are created from old parameters.
   * @return boolean - true if there were no pools or at least one pool was emptied and removed
   *                 - false if every pool still has active connections
   */
  public boolean removeAllConnPool()  throws SQLException
  {
    boolean rc = false;
    synchronized(_connPools) {
      if (_connPools.size() == 0) {
        return true;
      }

      Enumeration connpools = _connPools.elements();

      while (connpools.hasMoreElements()) {

        JDBCConnectionPool pool = (JDBCConnectionPool) connpools.nextElement();
        // close() only closes available connections, so a pool with any in use stays registered
        // with its minimum reset to 0.
        pool.close();

        if (pool.size() == 0) {
          _connPools.remove(Integer.valueOf(pool.getHandle()));
          rc = true;
        }
      }
      return rc;
    }
  }

  /**
   * Removes the connection pool and all the old connections
   * which are created from old parameters.
   * @return boolean - true if all connections are removed successfully
   *                 - false if one or more connections are still active
   */
  public boolean removeConnPool(int handle)  throws SQLException
  {
    boolean rc = false;
    JDBCConnectionPool pool = (JDBCConnectionPool) _connPools.get(handle);

    if (pool == null) {
      throw new SQLException("Invalid connection pool handle");
    }

    synchronized(_connPools) {
      pool.close();

      if (pool.size() == 0) {
        _connPools.remove(Integer.valueOf(pool.getHandle()));
        rc = true;
      }
    }
    return rc;
  }

  public void releaseConnection (int handle,Connection conn)  throws SQLException
  {
    JDBCConnectionPool pool = (JDBCConnectionPool) _connPools.get(handle);

    if (pool == null) {
      throw new SQLException("Invalid connection pool handle");
    }

    // Returns the connection for reuse. removeConnection closes and discards it instead.
    pool.releaseConnection(conn,false); 
  }

  public void removeConnection(int handle,Connection conn)  throws SQLException
  {
    JDBCConnectionPool pool = (JDBCConnectionPool) _connPools.get(handle);

    if (pool == null) {
      throw new SQLException("Invalid connection pool handle");
    }

    pool.releaseConnection(conn,true); 
  }

}
