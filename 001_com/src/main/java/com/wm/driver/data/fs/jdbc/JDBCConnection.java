package com.wm.driver.data.fs.jdbc;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.wm.driver.data.fs.FSData;
import com.wm.passman.PasswordManagerException;
import com.wm.util.BasisSQLException;
import com.wm.util.JournalLogger;
import com.wm.util.security.WmSecureString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class: JDBCConnection
 *        Description: Class implementing SQLBasis functionality
 * The following SQL requests are supported:
 *
 * * Connection
 *  * Must a Connection object instantiated before executing any query.
 *
 * * isDirty
 *  * Indicates if the previous transaction and/or query was performed
 *    in read-committed mode.  This is used to determine whether the
 *    transaction needs to be committed or rolled back to allow reuse.
 *
 * * setDirtyConnection
 *  * Marks the connection has having been used in read-committed mode.
 *    This flag indicates the previous transaction and/or query was performed
 *    in read-committed mode and the transaction must be committed or rolled
 *    back to allow reuse.
 *
 * * putSQLStmt
 *  * Saves the prepared statements for use within the class
 *
 * * getSQLStmt
 *  * Retrieves the stored prepared statements in the class
 *
 * * commit
 *  * Commits the active transaction
 *
 * *  rollback
 *  * Rolls back the active transaction
 *
 * *  clearWarnings
 *  * Clear JDBC warnings
 *
 * * insertBlob
 *  * Insert a row in the Blob table.
 *
 * * deleteBlob
 *  * Deletes a row from the Blob table
 *
 * * selectBlob
 *  * Executes a SELECT on the blob table and retuns a JDBCResultSet
 *
 * * updateBlob
 *  * update a row in the Blob table
 *
 * * createTable
 *  * Create a Blob table
 *
 * * dropTable
 *  * Drop Blob table
 *
 * * getLastKey
 *  * Returns the highest key (index) in the datatable
 *
 */
class JDBCConnection
{


    /** JDBC Connection  */
    protected Connection _connection = null;

    /** Cached prepared SQL statements */
    private Hashtable _statements = new Hashtable();

    /** Connection isolation level */
    private int _isolationLevel = Connection.TRANSACTION_READ_COMMITTED;

    /** MERANT OEM password */
    private static final String MERANT_OEM = "OEM_UNLOCK_CODE";

    /** MSSQL binary data type */
    private static final String MSSQL_BINARY_DT = "image";

    /** ORACLE binary data type */
    private static final String ORACLE_BINARY_DT = "blob";

    /** default binary data type */
    private String _binaryDataType = MSSQL_BINARY_DT;

    /** Flag to indicate if the connection has been dirtied in read-committed mode */
    private boolean _dirtyConnection = false;

    /**
     * Default table name used by the blob methods that take no table argument.
     */
    private String _table;

    private FSData fs;

    /**
     * Column names used in every generated statement and by createTable, so renaming either needs
     * existing tables to match.
     */
    public static final String DATA_INDEX = "dataIndex";
    public static final String DATA_BLOB = "dataBlob";

    /** Prepared statement names */
    public static final String INSERTBLOB = "InsertBlob";
    /**
     * Cached statements are keyed by table name plus one of these suffixes, e.g.
     * "fsdataInsertBlob", so each table gets its own set of prepared statements.
     */
    public static final String DELETEBLOB = "DeleteBlob";
    public static final String SELECTBLOB = "SelectBlob";
    public static final String UPDATEBLOB = "UpdateBlob";

    /**
     * Constructor
     * Connect to the database specified in the parameter to initialize a source
     * to share.
     *
     * @param   fs
     *             Owning FSData, used to resolve the password handle.
     *          jdbcdriver
     *             Name of the JDBC driver.
     *          dbUrl
     *             URL to connect to database.
     *          username
     *             User name for connection
     *          passwordHandle
     *             Password handle for connection
     *          table
     *             Default table name
     *          prop
     *             Additional properties; "fsdata.jdbc.dbProp." entries are passed to the driver
     * @exception SQLException
     *                If the database cannot be opened.
     */
    public JDBCConnection(FSData fs, String jdbcdriver, String dbUrl, String username, String passwordHandle, String table, Properties prop) throws SQLException
    {
        //
        // INITIALIZE THE JDBC DRIVER
        //
        try
        {
            // Loading the driver class lets it register with DriverManager before getConnection
            // runs; any failure is wrapped in BasisSQLException.
            Class.forName(jdbcdriver);
        }
        catch (Exception e)
        {
            throw new BasisSQLException(e);
        }
        // fs must be assigned before resolvePasswordHandle, which reads its password manager.
        this.fs = fs;
        // ESTABLISH A CONNECTION TO THE DATABASE
        /** Connection properties */
        Properties connectionProp = new Properties();
        connectionProp.setProperty("user", username);
        String pswd = resolvePasswordHandle(passwordHandle);
        if (pswd != null) {
            connectionProp.setProperty("password", pswd);
        }

        // Only keys with the "fsdata.jdbc.dbProp." prefix reach the driver. They are set after
        // user and password, so entries named "user" or "password" replace those values.
        if(prop != null) {
            Enumeration propKeys = prop.propertyNames();
            while(propKeys.hasMoreElements()) {
                String pkey = (String)propKeys.nextElement();
                if(pkey.startsWith("fsdata.jdbc.dbProp.")) {
                    // 19 is the length of the prefix: "fsdata.jdbc.dbProp.loginTimeout" becomes
                    // "loginTimeout".
                    connectionProp.setProperty(pkey.substring(19), prop.getProperty(pkey));
                }
            }
        }

        _connection = DriverManager.getConnection(dbUrl, connectionProp);

        // UNLOCK THE OEM if need be - DataDirect Drivers
        try {
            // The instanceof check needs the ExtEmbeddedConnection class. When that class cannot
            // be loaded, the NoClassDefFoundError is caught and no unlock is attempted.
            if (_connection instanceof ExtEmbeddedConnection) {
                ((ExtEmbeddedConnection)_connection).unlock(MERANT_OEM);
            }
        }
        catch(NoClassDefFoundError nde) {
            //JDBC Drivers from the DataDirect set are not used, so the connection
            //was never an instance of ExtEmbeddedConnection
        }

        // SET DEFAULT ISOLATION LEVEL
        _connection.setAutoCommit(false);
        // Auto-commit is off, so every change stays pending until commit or rollback. The
        // isolation level is applied after that, from _isolationLevel.
        resetIsolationLevel();

        // SET DEFAULT BINARY DATATYPE
        DatabaseMetaData metadata = _connection.getMetaData();
        // The product name is lowercased and searched for "ora" anywhere. A match switches the
        // blob column type from "image" to "blob". The type is only used by createTable.
        String vendor = metadata.getDatabaseProductName().toLowerCase();
        if (vendor.indexOf("ora") >= 0) {
           _binaryDataType = ORACLE_BINARY_DT;
        }

        // INITIALIZE DEFAULT TABLE
        this._table = table;
    }

    /**
     *
     * @param inHandle
     * @return String clear password, if one was found for inHandle. otherwise just return that value as the pw.
     */
    private String resolvePasswordHandle(String inHandle) {
        // Returns null when there is no password manager or the lookup throws. When the manager
        // returns null, the handle itself is used as the password.
        String returnPass = null;
        if(fs.getPasswordManager() == null) {
            returnPass = null;
        } else {
            try {
                // may throw a PasswordManagerException if the password is not found
                WmSecureString secPw = fs.getPasswordManager().retrievePassword(inHandle);
                returnPass = (secPw == null) ? inHandle : secPw.toString();
            }
            catch(PasswordManagerException pme) {
                returnPass = null;
            }
        }
        return returnPass;
    }

    /** resets transaction isolation level */
    public final void resetIsolationLevel() throws SQLException
    {
      // Restores the stored level, read committed unless changed. setIsolationLevel does not
      // update _isolationLevel, so this undoes it.
      _connection.setTransactionIsolation(_isolationLevel);
    }

    /**
     * Set the transaction isolation level
     * @param level Transaction isolation level
     */
    public void setIsolationLevel (int level) throws SQLException
    {
      _connection.setTransactionIsolation(level);
    }

    /**
     * Indicates whether the connection is using the read-committed isolation level.
     * @return boolean Returns true if the connection was performed in read-committed (dirty) mode.
     */
    boolean isDirty ()
    {
      // Reads and writes of the flag synchronize on this. Nothing in this class clears the flag
      // once it is set.
      synchronized (this)
      {
        return _dirtyConnection;
      }
    }

    /** Flag connection as being used in read-committed isolation mode */
    void setDirtyConnection ()
    {
      synchronized (this)
      {
        _dirtyConnection = true;
      }
    }

    /**
     * Retrieves cached prepared SQL statement as identified by SQL_KEY
     * @param key The SQL statement
     * @return stmt Returns prepared SQL statement
     */
    public PreparedStatement getSQLStmt(String key)
    {
        // Returns null when nothing is cached under key. The blob methods then prepare and cache a
        // statement.
        return (PreparedStatement)_statements.get(key);
    }

    /**
     * Caches SQL statement
     * @param key The key to reference the saved SQL statement
     * @param stmt The SQL statements
     */
    public void putSQLStmt(String key, PreparedStatement stmt)
    {
        _statements.put(key, stmt);
    }

    /**
     * Close this connection to the datastore.
     * @exception SQLException
     *                  If the datastore cannot be closed.
     */
    public void close() throws SQLException
    {
        // Each statement is closed on its own and its failure ignored, so the rest and the
        // connection still get closed. The cache itself is not emptied.
        Enumeration statementElements = _statements.elements();

        while (statementElements.hasMoreElements())
        {
            PreparedStatement stmt = (PreparedStatement)statementElements.nextElement();

            try
            {
                stmt.close();
            }
            catch (SQLException e)
            {
                // EAT EXCEPTION
            }
        }
        _connection.close();
    }

    /**
     * Commit the current transaction.
     * @exception SQLException
     *                   If the datastore cannot commit.
     */
    public void commit() throws SQLException
    {
        _connection.commit();
    }

    /**
     * Rollback the current transaction.
     * @exception SQLException
     *                   If the datastore cannot rollback.
     */
    public void rollback() throws SQLException
    {
        _connection.rollback();
    }

    /**
     * Clear all JDBC warnings.
     * @exception SQLException
     *                   If the datastore cannot reset warnings.
     */
    public void clearWarnings() throws SQLException
    {
        _connection.clearWarnings();
    }

    /*******************************/
    /* BLOB Table Processing       */
    /*******************************/

    private PreparedStatement initInsertBlob(String table) throws SQLException
    {
        PreparedStatement pstmt = null;
        // The insert relies on column order, index first and blob second, as createTable defines
        // them.
        String stmt = "insert into " + table + " values(?,?)";
        // With no connection nothing is prepared or cached and null is returned.
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + INSERTBLOB, pstmt);
        }
        return pstmt;
    }

    /**
    * Insert a row in the Blob table
    * @param skey the id
    * @param bindata Blob data
    *
    * @return Returns count of inserted rows
    */
    public int insertBlob(String skey, byte[] bindata) throws SQLException
    {
        return insertBlob(_table, skey, bindata);
    }


    /**
    * Insert a row in the Blob table
    * @param table Table name
    * @param skey the id
    * @param bindata Blob data
    *
    * @return Returns count of inserted rows
    */
    public int insertBlob(String table, String skey, byte[] bindata) throws SQLException
    {
        PreparedStatement pstmt = null;
        // The statement is prepared once per table on first use, then reused from the cache.
        if ((pstmt = getSQLStmt(table + INSERTBLOB)) == null)
           pstmt = initInsertBlob(table);

        // Clears parameters left from the previous use of the shared statement before binding new
        // ones.
        clearStatement(pstmt);
        pstmt.setString(1, skey);

        // UPDATE THE DATA BLOB FIELD
        ByteArrayInputStream binStream = new ByteArrayInputStream(bindata);
        // bindata must not be null; its full length is streamed as the blob value.
        pstmt.setBinaryStream(2, binStream, bindata.length);
        int rc = pstmt.executeUpdate();
        // The stream is only read during executeUpdate. Closing a ByteArrayInputStream has no
        // effect, so the ignored IOException cannot change the result.
        try
        {
            binStream.close();
        }
        catch (IOException ie)
        {
                // EAT EXCEPTION
        }
        return rc;
    }

    private PreparedStatement initDeleteBlob(String table) throws SQLException
    {
        PreparedStatement pstmt = null;
        // Cached under table + DELETEBLOB; the key is bound as the single parameter.
        String stmt = "delete " + table + " where " + DATA_INDEX + " = ?";
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
                putSQLStmt(table + DELETEBLOB, pstmt);
        }
        return pstmt;
    }

   /**
    * Deletes a row from the Blob table
    * @param skey the id
    *
    * @return Returns count of deleted rows
    */
    public int deleteBlob(String skey) throws SQLException
    {
        return deleteBlob(_table, skey);
    }

   /**
    * Deletes a row from the Blob table
    * @param table Table name
    * @param skey the id
    *
    * @return Returns count of deleted rows
    */
    public int deleteBlob(String table, String skey) throws SQLException
    {
        PreparedStatement pstmt = null;
        if ((pstmt = getSQLStmt(table + DELETEBLOB)) == null)
           pstmt = initDeleteBlob(table);

        clearStatement(pstmt);
        pstmt.setString(1,skey);
        return pstmt.executeUpdate();
    }

    private PreparedStatement initSelectBlob(String table) throws SQLException
    {
        PreparedStatement pstmt = null;
        String stmt = "select "+ DATA_BLOB + " from " + table +
                              " where " + DATA_INDEX + "  = ? ";
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + SELECTBLOB, pstmt);
        }
        return pstmt;
    }

   /**
    * Selects a row from the Blob table
    * @param skey the id
    *
    * @return Returns SELECT result set
    */
    public JDBCResultSet selectBlob(String skey) throws SQLException
    {
        return selectBlob(_table, skey);
    }

   /**
    * Selects a row from the Blob table
    * @param table Table name
    * @param skey the id
    *
    * @return Returns SELECT result set
    */
    public JDBCResultSet selectBlob(String table, String skey) throws SQLException
    {
        PreparedStatement pstmt = null;
        if ((pstmt = getSQLStmt(table + SELECTBLOB)) == null)
           pstmt = initSelectBlob(table);

        clearStatement(pstmt);
        pstmt.setString(1, skey);
        return new JDBCResultSet(pstmt.executeQuery());
    }

    private PreparedStatement initUpdateBlob(String table) throws SQLException
    {
        PreparedStatement pstmt = null;
        String stmt = "update " + table + " set " + DATA_BLOB +
                         " = ?  where " + DATA_INDEX + " = ? ";
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + UPDATEBLOB, pstmt);
        }
        return pstmt;
    }

    /**
    * update a row in the Blob table
    * @param skey the id
    * @param bindata Blob data
    *
    * @return count
    */
    public int updateBlob(String skey, byte[] bindata) throws SQLException
    {
        return updateBlob(_table, skey, bindata);
    }

    /**
    * update a row in the Blob table
    * @param table Table name
    * @param skey the id
    * @param bindata Blob data
    *
    * @return count
    */
    public int updateBlob(String table, String skey, byte[] bindata) throws SQLException
    {
        PreparedStatement pstmt = null;
        if ((pstmt = getSQLStmt(table + UPDATEBLOB)) == null)
           pstmt = initUpdateBlob(table);

        clearStatement(pstmt);
        // Parameter indices follow placeholder order in the update: blob is 1 and key is 2, the
        // reverse of insert.
        pstmt.setString(2, skey);

        // CREATE THE DATA BLOB STREAM
        ByteArrayInputStream binStream = new ByteArrayInputStream(bindata);
        pstmt.setBinaryStream(1, binStream, bindata.length);
        return pstmt.executeUpdate();
    }

   /**
    * create a datatable
    * @param table Table name
    * @return none
    */
    public void createTable(String table) throws SQLException
    {

        // Creates the table, then a unique index on DATA_INDEX named table + "Idx", e.g.
        // "fsdataIdx". Inserting a key that already exists then fails.
        Statement stmt = _connection.createStatement();
        try {
            String sql = "create table " + table +
                               " ( "  + DATA_INDEX + " int NOT NULL, " +
                                        DATA_BLOB + " " + _binaryDataType + " NOT NULL)";
            stmt.execute(sql);
            sql = "create UNIQUE index " +  table + "Idx ON " + table + "(" + DATA_INDEX + ")";
            stmt.execute(sql);
        } finally {
            stmt.close();
        }
        // An explicit commit is needed because auto-commit is off. It also commits any other
        // pending work on this connection.
        _connection.commit();

    }

   /**
    * Drop data table
    * @param table Table name
    * @return none
    */
    public void dropTable(String table) throws SQLException
    {
        Statement stmt = _connection.createStatement();
        try {
            stmt.execute("drop table " + table );
        } finally {
            stmt.close();
        }
        // Commits explicitly, as auto-commit is off; other pending work on the connection is
        // committed too.
        _connection.commit();
    }

    /**
    * Retrieve the last key in the data table
    * @param table Table name
    * @return the highest key, or 0 if none was found
    */
    public int getLastKey(String table) throws SQLException
    {
      // The first row of the descending order is the highest key. An empty table gives 0, and so
      // does any SQLException, which is only logged.
      int key = 0;
      try
      {
        Statement stmt = _connection.createStatement();
        try {
          JDBCResultSet rs = new JDBCResultSet(stmt.executeQuery("select " + DATA_INDEX + " from " +
                                             table + " order by " + DATA_INDEX + " desc"));
          try {
            if (rs.next())
              key = rs.getInt(DATA_INDEX);
          } finally {
            rs.close();
          }
        } finally {
          stmt.close();
        }
        // Ends the read transaction that auto-commit being off leaves open.
        _connection.commit();
      }
      catch (SQLException ex)
      {
        StringWriter writer = new StringWriter();
        PrintWriter sWriter = new PrintWriter(writer);
        ex.printStackTrace(sWriter);
        String stackTrace = writer.toString();
        JournalLogger.logError(9998, 4, stackTrace);
      }
      return key;
    }

   /**
    * Clear prepared statement
    *
    * @return void
    */
    public void clearStatement(PreparedStatement pstmt) throws SQLException
    {
        // Resets bound values and warnings so a cached statement starts each call fresh.
        pstmt.clearParameters();
        pstmt.clearWarnings();
    }

}
