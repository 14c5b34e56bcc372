/*
 * Sets up and maintains the server's embedded Derby database. createEmbeddedPool binds a
 * functional alias to a pool that uses the Derby embedded driver. It reuses the first such pool,
 * or creates, commits and saves one under config/jdbc, then saves the function's XML and asks
 * JDBCConnectionManager to build the pool. initializeEmbeddedDatabase and handleIntegrationWithCDC
 * set the CDBS.home.path system property, then run create-or-migrate through the DCC Client for
 * the ISInternal and CrossReference components, in that order. upgradeDerbyDatabase uses the
 * ISInternal pool to query the Derby system catalog and adds the tables or columns it lacks.
 */
package com.wm.app.b2b.server.jdbc;

import com.zallador.dcc.app.Client;
import com.zallador.dcc.app.Environment;
import com.zallador.dcc.comp.ActionType;
import com.zallador.dcc.comp.InstalledComponent;
import com.zallador.dcc.db.Credentials;
import com.zallador.dcc.db.DBMS;
import com.zallador.dcc.db.Derby;
import com.zallador.dcc.sql.ScriptSubstitutions;
import com.zallador.dcc.version.DCCVersion;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * To create an embedded DB pool for a functional alias just call:
 * EmbeddedDBCreator.createEmbeddedPool("YourNewAlias");
 */
public class EmbeddedDBCreator {

    /**
     * create=true makes Derby create the database named embedded on first connect when it does not
     * exist. The same URL serves both a new pool and the DCC Derby handle in processComponent.
     */
    public static final String DERBY_URL = "jdbc:derby:embedded;create=true";
    public static final String DERBY_POOL = "Embedded Database Pool";
    public static final String DERBY_DRV_NM = "Embedded Database Driver";
    public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    private static final String DERBY_DATABASE_TYPE = "Derby";
    /**
     * These credentials are used both by a new pool and by the DCC Derby handle, so both connect
     * as the same user.
     */
    public static final String DERBY_USERNAME = "APP";
    public static final String DERBY_PASSWORD = "APP";
    /**
     * The functional alias whose pool upgradeDerbyDatabase and the connection helpers use, and the
     * first component that performMigration processes.
     */
    private static final String JDBC_FN_NAME = "ISInternal"; 
	private static boolean loggerInitialized = false;

    static {
        initLogger();
    }
    
    /**
     * Sets the flag on the first call and returns at once on every later call. The static
     * initializer makes the first call when the class loads.
     */
    public static void initLogger() {
        if (loggerInitialized) {
            return;
        }
        loggerInitialized = true;
        return;
    }

    /**
     * Associates the given functional alias with an embedded Derby pool, creating the pool if none exists.
     * 
     * @param funcAlias
     *                is the functional alias to associate with the pool
     */
    public static final void createEmbeddedPool(String funcAlias) throws SQLException, IOException {
        IJDBCConnPoolAdmin admin = JDBCConnectionManager.getConnPoolAdmin();
        // Pool and function XML files go under <server home>/config/jdbc/pool and <server
        // home>/config/jdbc/function, one file per name.
        File rootDir = new File(Server.getHomeDir(), "config");
        rootDir = new File(rootDir, "jdbc");
        IJDBCFunctionConfig funcCfg = admin.getFunctionConfig(funcAlias);
        // An alias with no function config is rejected before any pool is looked at or created.
        if (funcCfg == null) {
            throw new IllegalArgumentException("Invalid functional alias: " + funcAlias);
        }
        // step one, check for a pool using derby driver.
        boolean needNewDerbyPool = true;
        IJDBCConnPoolConfig[] poolCfgs = admin.getAllConnPoolConfig();
        IJDBCDriverConfig drvCfg = null;
        IJDBCConnPoolConfig poolCfg = null;
        // Pools with a blank driver alias are skipped. A pool whose driver alias has no driver
        // config aborts the whole call, even when a later pool uses Derby.
        for (IJDBCConnPoolConfig poolconfig : poolCfgs) {
            String drvAlias = poolconfig.getDriverAlias();
            if (drvAlias == null || drvAlias.trim().length() == 0)
                continue;
            drvCfg = admin.getDriverConfig(drvAlias);
            if (drvCfg == null) {
                throw new IllegalStateException("Driver " + drvAlias + " in pool " + poolconfig.getName() + " has no configuration.");
            }
            // reuse the first pool that uses the derby driver
            if (DERBY_DRIVER.equals(drvCfg.getDriverClass())) {
                // drvCfg now holds the reused pool's driver config, and createConnPool receives it
                // below.
                needNewDerbyPool = false;
                poolCfg = poolconfig;
                break;
            }
        }
        // With no Derby pool found, one named Embedded Database Pool is built with 0 to 10
        // connections, idle timeout 60000 and the APP credentials, and tied to the Embedded
        // Database Driver config.
        if (needNewDerbyPool) {
            poolCfg = admin.createConnPoolConfig();
            poolCfg.setName(DERBY_POOL);
            poolCfg.setURL(DERBY_URL);
            poolCfg.setIdleTimeout(60000);
            poolCfg.setMinConn(0);
            poolCfg.setMaxConn(10);
            poolCfg.setUserid(DERBY_USERNAME);
            poolCfg.setPassword(DERBY_PASSWORD);
            // retrieve the driver config as that is what JDBCConnPoolAdmin needs
            drvCfg = admin.getDriverConfig(DERBY_DRV_NM);
            // The driver lookup fails before addConnPoolConfig, so a missing driver config throws
            // before the new pool is added.
            if (drvCfg == null) {
                throw new IllegalStateException("Driver config is missing: " + DERBY_DRV_NM);
            }
            admin.addConnPoolConfig(poolCfg);
            admin.associateConnPool(poolCfg, drvCfg);
            // The commit follows the add and the association, and only then is the pool written to
            // config/jdbc/pool/<pool name>.xml.
            admin.commit();
            // save it to xml
            saveXML(new File(rootDir, "pool"), poolCfg.getName(), poolCfg.getAsData());
        }
        // The function is bound only when it has no pool alias yet. A function already bound to
        // any pool, Derby or not, is left as is and no pool is created for it.
        if (funcCfg.getConnPoolAlias() == null || funcCfg.getConnPoolAlias().length() == 0) {
            admin.updateFunctionConfig(funcCfg);
            admin.associateFunction(funcCfg, poolCfg);
            saveXML(new File(rootDir, "function"), funcCfg.getName(), funcCfg.getAsData());
            admin.commit();
            // tell JDBC Connection Manager to create the pool for this function.
            JDBCConnectionManager.createConnPool(drvCfg, poolCfg, funcCfg);
        }
    }
    
    
    /**
     * Writes the IData as XML to <rootDir>/<name>.xml, using the name as given for the file name.
     */
    private static void saveXML(File rootDir, String name, IData data) throws IOException {
        IDataXMLCoder coder = new IDataXMLCoder();
        coder.writeToFile(new File(rootDir, name + ".xml"), data);
    }

    /**
     * Sets the CDC Scripts Home Directory path. This is required by the DCC library  for it's initialization. 
     */
    private static void setCDCHomeDirectory() {
    	// An existing CDBS.home.path value is kept. Only when it is unset is it filled with the
    	// common db directory's absolute path, which processComponent later reads as the DCC
    	// install directory.
    	String cdcScriptsPath = System.getProperty("CDBS.home.path");
    	if (null == cdcScriptsPath) {
    		// Get path of common db directory from Resources, this is used as the CDC home directory
    		final File f = Server.getResources().getCommonDbDir();
    		System.setProperty("CDBS.home.path", f.getAbsolutePath()); 
    	}  	
    }


    /**
     * setCDCHomeDirectory must run first because processComponent builds its Environment from the
     * property it sets. Any migration failure is logged and swallowed here, so the caller
     * continues.
     */
    public static final void initializeEmbeddedDatabase(String serverDir) throws Exception {
    	// Set the CDC Home Directory before any use of DCC APIs
    	setCDCHomeDirectory();

    	try {
            performMigration(/* inOffline */false);
    	} catch (Exception e) {
            JournalLogger.logError(4, 96, e.getLocalizedMessage());
    	}
    }
    
    /**
     * Runs the same sequence as initializeEmbeddedDatabase, but exceptions reach the caller
     * instead of being logged.
     */
    public static void handleIntegrationWithCDC() throws Exception {
		// Set the CDC Home Directory for the DCC APIs
		setCDCHomeDirectory();
		performMigration(/* inOffline */true);
	}
    
    /**
     * Check if the component is create/update. Perform the operation using DCC library.
     * 
     * @param componentName
     * @throws Exception 
     */
    public static void processComponent(String componentName) throws Exception
    {
  	Client client = new Client();

  	/**
  	 * Perform create, if the combination of Component and Module is not found in DCC database, otherwise perform update/migrate if the update is allowed.
  	 */
  	DBMS db = new Derby(EmbeddedDBCreator.DERBY_URL, new Credentials(EmbeddedDBCreator.DERBY_USERNAME, EmbeddedDBCreator.DERBY_PASSWORD), null);
    // installDir is null when setCDCHomeDirectory has not run and the property was never set
    // elsewhere.
    String installDir = System.getProperty("CDBS.home.path") ;
  	Environment environment = new Environment(installDir);
  	InstalledComponent ic = client.getInstalledComponent(environment, db, componentName);
  	
  	// The action is CREATE when the DCC finds no installed record, and MIGRATE when one exists and
  	// canUpdate allows it. Otherwise it stays null and nothing runs.
  	ActionType actionType = null;
  	
  	if (ic == null) {
  		actionType = ActionType.CREATE;
  	} else {
  		if (client.canUpdate(environment, db, ic)) {
  			actionType = ActionType.MIGRATE;
  		}

  	}
  	
  	if (actionType != null) {

		// A failed create or migrate is logged and then passed on to the caller.
		try {
			client.process(environment, db, componentName, DCCVersion.LATEST, actionType, new ScriptSubstitutions());
		} catch (Exception ex) {
			JournalLogger.logError(4, 96, ex.getLocalizedMessage());
			throw ex;
		}
  	}
  	
    }
	
	/**
	 * ISInternal is processed before CrossReference, so an exception from the first keeps the
	 * second from running.
	 */
	private static void performMigration(boolean inOffline) throws Exception {
		
		processComponent(EmbeddedDBCreator.JDBC_FN_NAME);
		
		/**
		 * Execute CrossReference component creation/migration.
		 */
		processComponent("CrossReference");

	}


    /*
     * Adds tables and columns that may be missing from the embedded database.
     */
    public static void upgradeDerbyDatabase() {
        // Declared outside the try so that the finally block can release whatever was opened
        // before a failure.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            IJDBCConnPool pool = JDBCConnectionManager.getConnPool(JDBC_FN_NAME);
            // Runs the checks only when the ISInternal pool reports vendor code 0; any other
            // vendor is left untouched.
            if (pool.getDBVendor() == 0) {
                JournalLogger.logDebugPlus(2, 9999, 96, "Checking embedded database for objects that may need to be created.");
                conn = getConnection();
                if (conn != null) {
                    stmt = conn.createStatement();

                    // IS_USER_TASKS.LAST_UPDATED column
                    stmt.execute("SELECT COLUMNNAME FROM sys.systables, sys.syscolumns WHERE TABLENAME='IS_USER_TASKS' AND COLUMNNAME='LAST_UPDATED' AND TABLEID=REFERENCEID");
                    rs = stmt.getResultSet();
                    if (!rs.next()) {
                        JournalLogger.logInfo(3, 96, "IS_USER_TASKS.LAST_UPDATED");
                        stmt.execute("ALTER TABLE IS_USER_TASKS ADD COLUMN LAST_UPDATED BIGINT");
                    }
                    rs.close();

                    // IS_ACCOUNT_LOCKING_DETAILS
                    stmt.execute("SELECT COLUMNNAME FROM sys.systables, sys.syscolumns WHERE TABLENAME='IS_ACCOUNT_LOCKING_DETAILS' AND TABLEID=REFERENCEID");
                    rs = stmt.getResultSet();
                    if (!rs.next()) {
                        JournalLogger.logInfo(3, 96, "IS_ACCOUNT_LOCKING_DETAILS");
                        stmt.execute(
                            "CREATE TABLE IS_ACCOUNT_LOCKING_DETAILS (\r\n" +
                                "  USER_ID        \t\t\t\tVARCHAR(128) NOT NULL,\r\n" +
                                "  FIRST_LOGIN_FAILED_TIME       BIGINT,\r\n" +
                                "  LAST_LOGIN_FAILED_TIME        BIGINT,\r\n" +
                                "  NUMBER_OF_FAILED_ATTEMPTS     INTEGER,\r\n" +
                                "  LOCKING_STATUS                CHAR(1),\r\n" +
                                "  PRIMARY KEY (USER_ID)\r\n" +
                                ")"
                        );
                    }
                    rs.close();


                    // IS_OAUTH_CLIENTS.ALLOWED_GRANTS column
                    stmt.execute("SELECT COLUMNNAME FROM sys.systables, sys.syscolumns WHERE TABLENAME='IS_OAUTH_CLIENTS' AND COLUMNNAME='ALLOWED_GRANTS' AND TABLEID=REFERENCEID");
                    rs = stmt.getResultSet();
                    if (!rs.next()) {
                        JournalLogger.logInfo(3, 96, "IS_OAUTH_CLIENTS.ALLOWED_GRANTS");
                        stmt.execute("ALTER TABLE IS_OAUTH_CLIENTS ADD COLUMN ALLOWED_GRANTS SMALLINT");
                    }
                    rs.close();

                    // IS_OAUTH_SCOPE.SCOPE_DESCRIPTION column
                    stmt.execute("SELECT COLUMNNAME FROM sys.systables, sys.syscolumns WHERE TABLENAME='IS_OAUTH_SCOPE' AND COLUMNNAME='SCOPE_DESCRIPTION' AND TABLEID=REFERENCEID");
                    rs = stmt.getResultSet();
                    if (!rs.next()) {
                        JournalLogger.logInfo(3, 96, "IS_OAUTH_SCOPE.SCOPE_DESCRIPTION");
                        stmt.execute("ALTER TABLE IS_OAUTH_SCOPE ADD SCOPE_DESCRIPTION VARCHAR(2048)");
                    }
                }
            }
        } catch (Exception ex) {
            JournalLogger.logError(4, 96, ex.getLocalizedMessage());
        } finally {
            // Only the last ResultSet can still be open here, because each earlier one is closed
            // right after its check.
            if (rs != null) {
                closeResultSet(rs);
            }
            if (stmt != null) {
                closeStatement(stmt);
            }
            if (conn != null) {
                try {
                    // The connection goes back to the ISInternal pool through
                    // JDBCConnectionManager rather than being closed directly.
                    releaseConnection(conn);
                } catch (SQLException sqlex) {
                    JournalLogger.logError(4, 96, sqlex.getLocalizedMessage());
                }
            }
        }
    }

    private static Connection getConnection() throws SQLException {
        return JDBCConnectionManager.getConnection(JDBC_FN_NAME);
    }

    private static void releaseConnection(Connection conn) throws SQLException {
        JDBCConnectionManager.releaseConnection(JDBC_FN_NAME, conn);
    }

    /**
     * Close errors are ignored so that cleanup in the finally block never throws.
     */
    private static void closeResultSet(java.sql.ResultSet rs) {
        if (rs == null)
            return;
        try {
            rs.close();
        } catch (SQLException e) {
        }
    }

    private static void closeStatement(java.sql.Statement stmt) {
        if (stmt == null)
            return;
        try {
            // isClosed is checked first so that an already closed statement is not closed again.
            if (!stmt.isClosed()) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
    }

}
