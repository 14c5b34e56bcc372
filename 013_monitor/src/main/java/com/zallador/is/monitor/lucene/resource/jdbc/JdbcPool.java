/*
 * Presents the server's internal JDBC pool, named ISInternal, as a javax.sql DataSource.
 * getConnection reaches the server's connection manager class by name through reflection and
 * borrows a pooled connection. It wraps that connection in a proxy whose close hands it back to
 * the pool, and makes sure the monitor tables exist before returning it. getURL takes the same
 * reflective route to read the pool's URL, which JdbcResource hashes to detect a changed data
 * source.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class JdbcPool implements Comparable, DataSource {

    /**
     * The log writer and login timeout are only stored and returned; nothing in this class reads
     * them when connecting.
     */
    protected transient PrintWriter logWriter = null;
    protected int logInTimeOut = 200;
    private String path = null;
    /**
     * Defaults to the monitor's page size, read from LuceneManager when each instance is built.
     */
    private int fetchSize = LuceneManager.instance().getPageSize();
		
    public JdbcPool(String path) {
        super();
        this.path = path;
    }

    public JdbcPool() {	super(); }

    public String getPath() { return path; }
    public int getFetchSize() { return fetchSize; }
    public void setFetchSize(int size) { fetchSize = size; }
	
    /**
     * Returns -1 for null and 1 for objects that are not pools; otherwise it compares paths
     * lexically. Both paths must be non-null, or String.compareTo throws NullPointerException.
     */
    @Override
    public int compareTo(Object that) {
        if(that == null) {
            return -1;
        }

        if(!(that instanceof JdbcPool)) {
            return 1;
        }
        
        JdbcPool thatPool = (JdbcPool) that;
        if(thatPool == this) {
            return 0;	
        }
        else 
        {
            return path.compareTo(thatPool.getPath());
        }
    }

    /**
     * Walks from the connection manager to its pool manager, then to the ISInternal pool, then to
     * getUrl, stopping at the first null. Any reflective failure is traced and leaves the result
     * null, and the final value, null or not, is always traced.
     */
    public String getURL() 
    {
        String url = null;

        try
        {
	    Class jclass = Class.forName("com.wm.app.b2b.server.JDBCConnectionManager");
	    Method m = jclass.getMethod("getConnPoolMgr");
	    if(m != null)
	    {
	        Object obj = m.invoke(null);
	        if(obj != null)
	        {
	            m = obj.getClass().getMethod("getConnPool", String.class);
	            if(m != null)
	            {
	                obj = m.invoke(obj, "ISInternal");
	                if(obj != null)
	                {
	                    m = obj.getClass().getMethod("getUrl");
	                    if(m != null)
	                    {
	                        obj = m.invoke(obj);
	                        if(obj instanceof String)
	                        {
	                            url = (String)obj;
	                        }
	                    }
	                }
	            }
	        }  
	 }
        }
        catch(Exception e) {
            Utils.logInternalEvent(EventType.TRACE, null, "45.311", new Object[]{getPath(), Utils.stackTraceToString(e)});
        }
            
        Utils.logInternalEvent(EventType.TRACE, null, "45.310", new Object[]{getPath(), url});
        
        return url;
    }
    
    /**
     * Calls the manager's static getConnection(String) for ISInternal, wraps the result so close
     * calls releaseConnection, then runs createTables on every fetch. A result that is not a
     * Connection becomes a SQLException naming its class. Every failure is logged once, as an
     * error, in finally.
     */
    @Override
    public Connection getConnection() throws SQLException {
        
        Connection conn = null;
        Throwable theExc = null;
        
        try {
            Class jclass = Class.forName("com.wm.app.b2b.server.JDBCConnectionManager");
            Method m = jclass.getMethod("getConnection", String.class);
            if(m != null)
            {
                Object obj = m.invoke(null, "ISInternal");
                if(obj instanceof Connection)
                {
                    conn = handBackOnClose((Connection)obj, jclass.getMethod("releaseConnection", String.class, Connection.class));
                    try {
                        createTables(conn);
                    } catch (Exception e) {
                        // Closing the proxy releases the borrowed connection back to the pool, so
                        // a failed table setup does not keep it.
                        conn.close();
                        throw e;
                    }
                }
                else {
                    throw new SQLException(String.format("Unable to get JDBC connection from ISInternal. conn=(%s)", obj == null ? "null" : obj.getClass().getName()));
                }
            }
            else {
                throw new SQLException("Unable to resolve IS JDBCConnectionManager method");      		    
            }
        }
        catch(SQLException sqlE){
            theExc = sqlE;
            throw sqlE;
        }
        catch(Exception e)
        {
            // Reflective calls wrap the real error as the cause, so the cause is shown when there
            // is one.
            SQLException sqlE = new SQLException(String.format("Unable to get JDBC connection from ISInternal. details: %s", e.getCause() != null ? e.getCause() : e), e);
            theExc = sqlE;
            throw sqlE;
        }
        finally
        {
            if(theExc != null)
            {
                Utils.logInternalEvent(EventType.ERROR, null,  theExc);
            }
        }
        
        return conn;
    }

    /**
     * Credentials are not supported: logs a warning and returns null instead of a connection.
     */
    @Override
    public Connection getConnection(String username, String password) {
        Utils.logInternalEvent(EventType.WARN, null, "45.25", new Object[0]);
        return null;
    }

    /**
     * There is no wrapping support: unwrap returns null and isWrapperFor returns false.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
        
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return logInTimeOut;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        logInTimeOut = seconds;
        
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }
	
    /**
     * The server's pool hands out plain connections that go back through
     * JDBCConnectionManager.releaseConnection; this connection calls it on close, once.
     */
    private static Connection handBackOnClose(Connection pooled, Method release) {
        // This is a mutable holder the lambda can update. After the first close, isClosed reports
        // true even though the pooled connection itself stays open in the pool.
        boolean[] closed = { false };
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, m, args) -> {
            if (m.getName().equals("isClosed")) {
                return closed[0] || pooled.isClosed();
            } else if (m.getName().equals("close")) {
                if (!closed[0]) {
                    closed[0] = true;
                    release.invoke(null, "ISInternal", pooled);
                }
                return null;
            }
            try {
                // Every other call goes straight to the pooled connection, even after close. The
                // target's own exception is rethrown unwrapped, so callers see SQLException rather
                // than InvocationTargetException.
                return m.invoke(pooled, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /**
     * Makes the monitor's tables from the Derby DDL that ships in monitorRepo when ISInternal does
     * not hold them yet (a new embedded database).
     */
    private static synchronized void createTables(Connection conn) throws SQLException {
        // The method is static synchronized, so two first connections cannot both run the script.
        // Finding IS_MONITOR in any catalog or schema skips the whole script.
        try (ResultSet rs = conn.getMetaData().getTables(null, null, "IS_MONITOR", null)) {
            if (rs.next()) {
                return;
            }
        }
        try (InputStream in = JdbcPool.class.getResourceAsStream("/monitorRepo/core/ddl/is_monitor_derby.sql"); Statement st = conn.createStatement()) {
            // Lines starting with -- are stripped, then the text is split on semicolons and each
            // non-blank piece runs as its own statement, so the DDL must not contain semicolons
            // inside literals.
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.isBlank()) st.execute(sql.trim());
            }
            // Commits only when auto-commit is off, so the DDL is kept in either mode.
            if (!conn.getAutoCommit()) conn.commit();
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }
}
