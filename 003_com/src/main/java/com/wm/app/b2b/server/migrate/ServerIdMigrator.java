/*
 * Rewrites stored server identity values in the destination installation's databases so that they
 * point at a new host. One table holds a bare hostname, and the audit tables hold hostname:port
 * server IDs. migrate reads optional -oldHostName and -newHostName arguments and sets up offline
 * JDBC against the destination directory. It then derives the old identity from the source
 * installation and the new one from the destination server.cnf. Three update methods follow, each
 * resolving a JDBC function alias to a pool, running one parameterized UPDATE per table column and
 * committing once. The instance fields carry the identity values between these steps, so both
 * gather methods must succeed before any update runs.
 */
package com.wm.app.b2b.server.migrate;

import com.wm.app.b2b.server.jdbc.JDBCOfflineConfig;
import com.wm.app.b2b.server.jdbc.JDBCOfflineConnectionMgr;
import com.wm.app.b2b.server.migrate.cmd.CmdLineProcessor;
import com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver;
import com.wm.app.b2b.server.migrate.util.DirectoryProvider;
import com.wm.data.IData;
import com.wm.dom.DOMUtil;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.Config;
import com.wm.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServerIdMigrator extends MigrationBase {
	
	/**
	 * Holds the source and destination directories of this run. It is set at the start of migrate
	 * and read by initializeJDBC, both gather methods and getConnectionPoolAlias.
	 */
	private InstallationData installationData = null;
	
	/**
	 * Holds the hostname:port form. It is either built from oldHostname plus the source port, or
	 * taken whole from the audit config and then split to fill oldHostname.
	 */
	private String oldServerId = null;
	private String oldHostname = null;
	/**
	 * Always hostname:port. The hostname part falls back to the local host name when no
	 * -newHostName was given.
	 */
	private String newServerId = null;
	private String newHostname = null;
	
	/**
	 * Maps each table name to the columns whose values are swapped. The static block fills it once
	 * and all instances share it.
	 */
	private static HashMap<String, ArrayList<String>> 	columnsOfTable = new HashMap<String, ArrayList<String>>();
	// Table names
	private static final String TBL_IS_USER_TASKS = "IS_USER_TASKS";
	// Core Audit Tables
	private static final String TBL_WMDOCUMENT = "WMDOCUMENT";
	private static final String TBL_WMSERVICE = "WMSERVICE";
	private static final String TBL_WMSERVICE4X = "WMSERVICE4X";
	private static final String TBL_WMSERVICEACTIVITYLOG = "WMSERVICEACTIVITYLOG";
	private static final String TBL_WMSERVICEASSOC = "WMSERVICEASSOC";
	private static final String TBL_WMSERVICECUSTOMFLDS = "WMSERVICECUSTOMFLDS";
	// Process Audit Tables
	private static final String TBL_WMRULEDIST = "WMRULEDIST";
	private static final String TBL_PRA_PROCESS_STEP = "PRA_PROCESS_STEP";
	private static final String TBL_PRTTIMERENTRY = "PRTTIMERENTRY";
	
	// Field names
	private static final String COL_TARGET = "TARGET";
	private static final String COL_SERVERID = "SERVERID";
	
	/**
	 * The user tasks table stores only a hostname in TARGET, so it is matched against oldHostname
	 * instead of the full server ID.
	 */
	private static final ArrayList<String> colHostnameList = new ArrayList<String>(Arrays.asList(COL_TARGET));	
	private static final ArrayList<String> colServerIdList = new ArrayList<String>(Arrays.asList(COL_SERVERID));	
	
	static {
		columnsOfTable.put(TBL_IS_USER_TASKS, colHostnameList);
		columnsOfTable.put(TBL_WMDOCUMENT, colServerIdList);
		columnsOfTable.put(TBL_WMSERVICE, colServerIdList);
		columnsOfTable.put(TBL_WMSERVICE4X, colServerIdList);
		columnsOfTable.put(TBL_WMSERVICEACTIVITYLOG, colServerIdList);
		columnsOfTable.put(TBL_WMSERVICEASSOC, colServerIdList);
		columnsOfTable.put(TBL_WMSERVICECUSTOMFLDS, colServerIdList);
		columnsOfTable.put(TBL_WMRULEDIST, colServerIdList);
		columnsOfTable.put(TBL_PRA_PROCESS_STEP, colServerIdList);
		columnsOfTable.put(TBL_PRTTIMERENTRY, colServerIdList);
	}
	
	public static final String CONFIRM_SERVERID_MIGRATE = "isSelected";
	
	private static final String XML_EXT = ".xml";
	private static final String AUDIT_CONFIG_FILE_NAME = "AuditConfig" + XML_EXT;
	private static final String SERVER_CNF = "server.cnf";
	private static final String EMBEDDED_POOL_ALIAS = "Embedded Database Pool";
	private static final String IS_INTERNAL_ALIAS = "ISInternal";
	private static final String IS_CORE_AUDIT_ALIAS = "ISCoreAudit";
	private static final String PROCESS_AUDIT_ALIAS = "ProcessAudit";

	private static final String KEY_SERVER_PORT = "watt.server.port";
	
	/**
	 * Each array groups the tables reached through one JDBC function alias, and each update method
	 * walks only its own array. A new table must therefore be added to one of these arrays and
	 * also to columnsOfTable, or the column lookup in the loop returns null.
	 */
	private static final String [] isInternalTables = new String[] {TBL_IS_USER_TASKS};
	private static final String [] coreAuditTables = new String[] {TBL_WMDOCUMENT, TBL_WMSERVICE, TBL_WMSERVICE4X, TBL_WMSERVICEACTIVITYLOG, TBL_WMSERVICEASSOC, TBL_WMSERVICECUSTOMFLDS};
	private static final String [] processAuditTables = new String[] { TBL_WMRULEDIST, TBL_PRA_PROCESS_STEP, TBL_PRTTIMERENTRY };

	/**
	 * Any exception from the steps is rewrapped into a new MigrationException, including a
	 * MigrationException thrown by an update method. The new exception keeps the original stack
	 * trace and localized message, but not the cause.
	 */
	@Override
	public void migrate(IData inputData) throws MigrationException {
		
		// Must come before initializeJDBC and the gather methods, which read the source and
		// destination directories from it.
		installationData = MigrationApp.getUserFeedbackProvider().getInstallationData();
		
		boolean succesful = false;
		try {
			// Fills oldHostname and newHostname only when the tool runs from the command-line
			// driver. Otherwise both keep their prior values, null on a fresh instance, and are
			// derived below.
			checkCmdLineArgs();
			
			// Offline JDBC is set up from the destination installation. The pool aliases and
			// connections used later therefore come from the migrated server's configuration.
			initializeJDBC();
			
			// If the old info fails, the new info is never gathered. Both methods return false
			// when a required file or port is missing, and the new info also when it cannot be read.
			if (!gatherOldServerInfo() || !gatherNewServerInfo()) {
				MigrationUtil.recordMessage("serverIdMigratorFailed");
				return;
			}
			
			// The three updates use separate connections and commits, so a failure in a later one
			// does not undo what an earlier one committed.
			updateIsInternalTables();
			
			updateIsCoreAuditTables();
			
			updateProcessAuditTables();
			
			succesful = true;
		} catch (Exception e) {			
			MigrationException me = new MigrationException(e.getLocalizedMessage());
			StackTraceElement[] ste = e.getStackTrace();
			me.setStackTrace(ste);
			throw me;	
		}
		
		//Log Success or failed End
		MigrationEvent event = null;
		// Both outcomes record a message and add a MigrationEvent under this migrator's name,
		// which makes the result visible in the migration summary.
		if (succesful) {
			MigrationUtil.recordMessage("serverIdMigratorSuccessfulMsg");
			
			event = new MigrationEvent(this.migratorBean.getName(), "Server ID/Hostname update is successful", MigrationUtil.formatMessage("serverIdMigratorEndSuccessMsg"));
			MigrationApp.addMigrationEvent(event);
		} else {
			MigrationUtil.recordMessage("serverIdMigratorFailedMsg");
			
			event = new MigrationEvent(this.migratorBean.getName(), "Server ID/Hostname update failed", MigrationUtil.formatMessage("serverIdMigratorEndSuccessMsg"));
			MigrationApp.addMigrationEvent(event);
		}		
	}
	
	/**
	 * Uses one of two sources. With an old hostname given, the source server.cnf port is appended
	 * to it, so host 'alpha' and watt.server.port=5555 give 'alpha:5555'. Without one, the
	 * server-id text in the source auditing/AuditConfig.xml is taken as the full ID, and its part
	 * before the first colon becomes oldHostname.
	 */
	private boolean gatherOldServerInfo() {
		
		try {
			if (!Strings.isEmpty(oldHostname)) {
				File srcDir = new File(installationData.getSrcDir());
				File serverCnf = new File(DirectoryProvider.getConfigDir(srcDir), SERVER_CNF);
				
				if (serverCnf.exists()) {
					Properties props = new Properties();
					try (FileInputStream in = new FileInputStream(serverCnf)) {
						props.load(in);
					}
					String port = props.getProperty(KEY_SERVER_PORT);
					
					if (port == null) {
						MigrationUtil.recordError("serverIdMigratorExceptionLog", new Object[] {KEY_SERVER_PORT});
						return false;
					}
					// The port is kept as the raw property string, untrimmed, so it must match how
					// the IDs were written into the audit tables.
					oldServerId = oldHostname.concat(":").concat(port);		
				} else {
					MigrationUtil.recordMessage("serverIdMigratorSrcServerCnfNotFound", new Object[] {SERVER_CNF});
					return false;
				}
			} else {
				File srcDir = new File(installationData.getSrcDir());
				File fileAuditConfig = new File(new File(DirectoryProvider.getConfigDir(srcDir), "auditing"), AUDIT_CONFIG_FILE_NAME);
				
				if (!fileAuditConfig.exists()) {
					MigrationUtil.recordError("serverIdMigratorAuditConfigNotFound", new Object[] {AUDIT_CONFIG_FILE_NAME});
					return false;
				}
				
				// getElementsByTagName searches all descendants, so a server-id element at any
				// depth counts.
				Document doc = DOMUtil.getDocumentFromFile(fileAuditConfig);
				Element root = doc.getDocumentElement();
				NodeList serverIdNodes = root.getElementsByTagName("server-id");
				int count = serverIdNodes.getLength();
				// When several server-id elements exist, only a debug message is logged. The loop
				// below then keeps the text of the last one.
				if (count > 1) {
					MigrationUtil.recordDebugMessage("serverIdMigratorOldServerIdNotFound", new Object[] {AUDIT_CONFIG_FILE_NAME});
				}
				Element serverIdElement;
				for (int i = 0; i < count; i++) {
					serverIdElement = (Element)serverIdNodes.item(i);
					
					oldServerId = serverIdElement.getTextContent();
					
				}
				
				// Covers a config with no server-id element as well as one whose text is empty.
				if (Strings.isEmpty(oldServerId)) {
					MigrationUtil.recordMessage("serverIdMigratorOldServerIdNotFound", new Object[] {AUDIT_CONFIG_FILE_NAME});
					return false;
				}
				
				// An ID without a colon, such as 'alpha', yields the whole string as the hostname.
				String[] oldServerInfo = oldServerId.split(":");
				oldHostname = oldServerInfo[0];
			}

		} catch (ParserConfigurationException | SAXException | IOException e) {
			MigrationUtil.recordError("serverIdMigratorExceptionLog", new Object[] {e.getLocalizedMessage()});
			// The error is only logged; the migration goes on
		}

		// Also reached after a caught parse or I/O error, so the caller goes on with whatever
		// oldServerId and oldHostname hold at that point.
		return true;		
	}

	/**
	 * Builds newServerId from the destination server.cnf port, so a port change between
	 * installations is carried into the new ID. New host 'beta' with port 5556 gives 'beta:5556'.
	 */
	private boolean gatherNewServerInfo() {
		
		try {
			if (Strings.isEmpty(newHostname)) {
				// Falls back to the host name reported by Config.getLocalHost when no -newHostName
				// argument was given or it is empty.
				newHostname = Config.getLocalHost().getHostName();
			}

			File destDir = new File(installationData.getDestDir());
			File serverCnf = new File(DirectoryProvider.getConfigDir(destDir), SERVER_CNF);
			if (!serverCnf.exists()) {
				MigrationUtil.recordMessage("serverIdMigratorDestServerCnfNotFound", new Object[] {SERVER_CNF});
				return false;
			}

			Properties props = new Properties();
			// The stream closes even if load fails, and the IOException then reaches the catch
			// below.
			try (FileInputStream in = new FileInputStream(serverCnf)) {
				props.load(in);
			}

			String port = props.getProperty(KEY_SERVER_PORT);

			if (port == null) {
				MigrationUtil.recordError("serverIdMigratorExceptionLog", new Object[] {KEY_SERVER_PORT});
				return false;
			}
			newServerId = newHostname.concat(":").concat(port);			

		} catch (IOException e) {
			MigrationUtil.recordError("serverIdMigratorExceptionLog", new Object[] {e.getLocalizedMessage()});
			// The error is logged and no table is updated
			return false;
		}
		
		return true;		
	}
	
	/**
	 * Differs from the two audit updaters in how it handles failure. A missing connection manager
	 * or connection throws and stops migrate, and every exception, SQL ones included, records a
	 * failure event and is rethrown.
	 */
	private void updateIsInternalTables() throws MigrationException {
		Connection conn = null;
		try {			
			String connPoolAlias = getConnectionPoolAlias(IS_INTERNAL_ALIAS);
			// Skips when the function has no alias file or points at the embedded pool, comparing
			// case-insensitively. Skipping counts as success for migrate.
			if (Strings.isEmpty(connPoolAlias) || EMBEDDED_POOL_ALIAS.equalsIgnoreCase(connPoolAlias)) {
				MigrationUtil.recordMessage ("serverIdMigratorNoJdbcAliasFound", new Object [] {IS_INTERNAL_ALIAS});
				return;
			}
			
			// Looked up by the function alias, not by the pool alias just read.
			JDBCOfflineConnectionMgr connMgr = JDBCOfflineConnectionMgr.getConnectionMgr(IS_INTERNAL_ALIAS);
			
			if (connMgr == null) {
				MigrationUtil.recordError ("serverIdMigratorNoConnectionManagerFound", new Object [] {IS_INTERNAL_ALIAS});
				
				throw new MigrationException (MigrationUtil.formatMessage("serverIdMigratorNoConnectionManagerFound", new Object [] {IS_INTERNAL_ALIAS}));
			}
			
			conn = connMgr.getConnection();
			
			if (conn == null) {
				MigrationUtil.recordError ("serverIdMigratorNoConnectionFound", new Object [] {IS_INTERNAL_ALIAS});
				
				throw new MigrationException (MigrationUtil.formatMessage("serverIdMigratorNoConnectionFound", new Object [] {IS_INTERNAL_ALIAS}));
			}

			PreparedStatement stmt = null;
			String query = null;
			for (int tblIdx = 0; tblIdx<isInternalTables.length; tblIdx++) {
				ArrayList<String> columns = columnsOfTable.get(isInternalTables[tblIdx]);
				
				for (int colIdx = 0; colIdx<columns.size(); colIdx++) {
					// Table and column names come from the fixed constants and are concatenated
					// into the SQL; only the values are bound. This gives, for example, 'UPDATE
					// IS_USER_TASKS SET TARGET=? WHERE TARGET=?', which matches whole values only.
					query = "UPDATE " + isInternalTables[tblIdx] + " SET " + columns.get(colIdx) + "=? WHERE " + columns.get(colIdx) + "=?";
					MigrationUtil.recordDebugMessage("serverIdMigratorExceptionLog", new Object [] {query});
					
					stmt = conn.prepareStatement(query);
					stmt.setString(1, newHostname); // New value
					stmt.setString(2, oldHostname);  // Old value
					// The row count decides between a success event and an informational message.
					// Zero matching rows is not treated as an error.
					int count = stmt.executeUpdate();
					stmt.close();
					
					if (count > 0) {
						MigrationUtil.recordMessage("serverIdMigratorHostnameUpdated", new Object [] {isInternalTables[tblIdx], IS_INTERNAL_ALIAS});
						
						MigrationEvent event = new MigrationEvent(this.migratorBean.getName(), isInternalTables[tblIdx], MigrationUtil.formatMessage("serverIdMigratorUpdateTblSuccess",  isInternalTables[tblIdx])); 
						MigrationApp.addMigrationEvent(event);
					} else {
						MigrationUtil.recordMessage("serverIdMigratorNoUpdateTbl", new Object [] {isInternalTables[tblIdx], newHostname});
					}
				}
			}
			
			// One commit after the loop covers every update made through this connection.
			conn.commit();
			
		} catch (Exception e) {
			MigrationEvent event = new MigrationEvent(this.migratorBean.getName(), IS_INTERNAL_ALIAS, MigrationUtil.formatMessage("serverIdMigratorUpdateTblFailed", new Object[] {IS_INTERNAL_ALIAS, e.getLocalizedMessage()}), false, e.getLocalizedMessage(), e);
			MigrationApp.addMigrationEvent(event);
			
			// A MigrationException raised above is rethrown as is, after its failure event has
			// been recorded.
			if (e instanceof MigrationException) {
				throw (MigrationException)e;
			}
			MigrationException me = new MigrationException(e.getLocalizedMessage());
			StackTraceElement[] ste = e.getStackTrace();
			me.setStackTrace(ste);
			
			// Walks the SQLException chain so that each linked error's message is logged, not just
			// the first.
			if (e instanceof SQLException) {
				// Expose all the error messages
				SQLException sqlex = (SQLException)e;
				String errorMessage = null;
				do {
					errorMessage = sqlex.getLocalizedMessage();
					MigrationUtil.recordError("serverIdMigratorExceptionLog", new Object[] {errorMessage});
					sqlex = sqlex.getNextException();
				} while(sqlex != null);
			}
			
			throw me;
		} finally {
			try {
				// Errors while closing are swallowed so they cannot replace an exception already
				// propagating or fail a run that has committed.
				if (conn!=null)
					conn.close();
			} catch (SQLException _ex) {}
		}
	}

	/**
	 * Follows the same flow as the internal table update, but matches full hostname:port IDs. A
	 * missing alias, manager or connection only logs a message and returns, and SQL errors become
	 * warnings without stopping the migration.
	 */
	private void updateIsCoreAuditTables() throws MigrationException {
		Connection conn = null;
		try {			
			
			String connPoolAlias = getConnectionPoolAlias(IS_CORE_AUDIT_ALIAS);
			if (Strings.isEmpty(connPoolAlias) || EMBEDDED_POOL_ALIAS.equalsIgnoreCase(connPoolAlias)) {
				MigrationUtil.recordMessage ("serverIdMigratorNoJdbcAliasFound", new Object [] {IS_CORE_AUDIT_ALIAS});
				return;
			}
			
			JDBCOfflineConnectionMgr connMgr = JDBCOfflineConnectionMgr.getConnectionMgr(IS_CORE_AUDIT_ALIAS);
			
			if (connMgr == null) {
				MigrationUtil.recordMessage ("serverIdMigratorNoConnectionManagerFound", new Object [] {IS_CORE_AUDIT_ALIAS});
				return;
			}
			
			conn = connMgr.getConnection();
			
			if (conn == null) {
				MigrationUtil.recordMessage ("serverIdMigratorNoConnectionFound", new Object [] {IS_CORE_AUDIT_ALIAS});
				return;
			}

			PreparedStatement stmt = null;
			String query = null;
			for (int tblIdx = 0; tblIdx<coreAuditTables.length; tblIdx++) {
				ArrayList<String> columns = columnsOfTable.get(coreAuditTables[tblIdx]);
				
				for (int colIdx = 0; colIdx<columns.size(); colIdx++) {
					query = "UPDATE " + coreAuditTables[tblIdx] + " SET " + columns.get(colIdx) + "=? WHERE " + columns.get(colIdx) + "=?";
					MigrationUtil.recordDebugMessage("serverIdMigratorExceptionLog", new Object [] {query});
					
					stmt = conn.prepareStatement(query);
					// Matches the whole ID exactly. Rows whose SERVERID carries another port, such
					// as 'alpha:5556' when oldServerId is 'alpha:5555', are left as they are.
					stmt.setString(1, newServerId);
					stmt.setString(2, oldServerId);
					int count = stmt.executeUpdate();
					stmt.close();
					
					if (count > 0) {
						MigrationUtil.recordMessage("serverIdMigratorServerIdUpdated", new Object [] {coreAuditTables[tblIdx], IS_CORE_AUDIT_ALIAS});
						
						MigrationEvent event = new MigrationEvent(this.migratorBean.getName(), coreAuditTables[tblIdx], MigrationUtil.formatMessage("serverIdMigratorUpdateTblSuccess",  coreAuditTables[tblIdx])); 
						MigrationApp.addMigrationEvent(event);
					} else {
						MigrationUtil.recordMessage("serverIdMigratorNoUpdateTbl", new Object [] {coreAuditTables[tblIdx], newServerId});
					}
				}
			}
			
			conn.commit();
			
		} catch (SQLException e) {		
			// SQL errors are only logged as a warning
			MigrationUtil.recordWarning("serverIdMigratorExceptionLog", new Object[] {e.getLocalizedMessage()});
		} catch (Exception e) {
			MigrationEvent event = new MigrationEvent(this.migratorBean.getName(), IS_CORE_AUDIT_ALIAS, MigrationUtil.formatMessage("serverIdMigratorUpdateTblFailed", new Object[] {IS_CORE_AUDIT_ALIAS, e.getLocalizedMessage()}), false, e.getLocalizedMessage(), e);
			MigrationApp.addMigrationEvent(event);
			
			MigrationException me = new MigrationException(e.getLocalizedMessage());
			StackTraceElement[] ste = e.getStackTrace();
			me.setStackTrace(ste);			
			throw me;
		} finally {
			try {
				if (conn!=null)
					conn.close();
			} catch (SQLException _ex) {}
		}
	}

	/**
	 * Mirrors the core audit update for the process audit tables, reached through the ProcessAudit
	 * function alias and its own pool.
	 */
	private void updateProcessAuditTables() throws MigrationException {
		Connection conn = null;
		
		try {			
			String connPoolAlias = getConnectionPoolAlias(PROCESS_AUDIT_ALIAS);
			if (Strings.isEmpty(connPoolAlias) || EMBEDDED_POOL_ALIAS.equalsIgnoreCase(connPoolAlias)) {
				MigrationUtil.recordMessage ("serverIdMigratorNoJdbcAliasFound", new Object [] {PROCESS_AUDIT_ALIAS});
				return;
			}
			
			JDBCOfflineConnectionMgr connMgr = JDBCOfflineConnectionMgr.getConnectionMgr(PROCESS_AUDIT_ALIAS);
			
			if (connMgr == null) {
				MigrationUtil.recordMessage ("serverIdMigratorNoConnectionManagerFound", new Object [] {PROCESS_AUDIT_ALIAS});
				return;
			}
			
			conn = connMgr.getConnection();
			
			if (conn == null) {
				MigrationUtil.recordMessage ("serverIdMigratorNoConnectionFound", new Object [] {PROCESS_AUDIT_ALIAS});
				return;
			}

			PreparedStatement stmt = null;
			String query = null;
			for (int tblIdx = 0; tblIdx<processAuditTables.length; tblIdx++) {
				ArrayList<String> columns = columnsOfTable.get(processAuditTables[tblIdx]);
				
				for (int colIdx = 0; colIdx<columns.size(); colIdx++) {
					query = "UPDATE " + processAuditTables[tblIdx] + " SET " + columns.get(colIdx) + "=? WHERE " + columns.get(colIdx) + "=?";
					MigrationUtil.recordDebugMessage("serverIdMigratorExceptionLog", new Object [] {query});
					
					stmt = conn.prepareStatement(query);
					stmt.setString(1, newServerId);
					stmt.setString(2, oldServerId);
					int count = stmt.executeUpdate();
					stmt.close();
					
					if (count > 0) {
						MigrationUtil.recordMessage("serverIdMigratorServerIdUpdated", new Object [] {processAuditTables[tblIdx], PROCESS_AUDIT_ALIAS});
						
						MigrationEvent event = new MigrationEvent(this.migratorBean.getName(), processAuditTables[tblIdx], MigrationUtil.formatMessage("serverIdMigratorUpdateTblSuccess",  processAuditTables[tblIdx])); 
						MigrationApp.addMigrationEvent(event);
					} else {
						MigrationUtil.recordMessage("serverIdMigratorNoUpdateTbl", new Object [] {processAuditTables[tblIdx], newServerId});
					}
				}
			}
			
			// Committed only after all three process audit tables have been updated through this
			// one connection.
			conn.commit();
			
		} catch (SQLException e) {			
			// SQL errors are only logged as a warning
			MigrationUtil.recordWarning("serverIdMigratorExceptionLog", new Object[] {e.getLocalizedMessage()});
		} catch (Exception e) {
			MigrationEvent event = new MigrationEvent(this.migratorBean.getName(), PROCESS_AUDIT_ALIAS, MigrationUtil.formatMessage("serverIdMigratorUpdateTblFailed", new Object[] {PROCESS_AUDIT_ALIAS, e.getLocalizedMessage()}), false, e.getLocalizedMessage(), e);
			MigrationApp.addMigrationEvent(event);
			
			MigrationException me = new MigrationException(e.getLocalizedMessage());
			StackTraceElement[] ste = e.getStackTrace();
			me.setStackTrace(ste);			
			throw me;
		} finally {
			try {
				if (conn!=null)
					conn.close();
			} catch (SQLException _ex) {}
		}
	}
	
	/**
	 * Points the offline connection manager at the destination directory and must run before any
	 * getConnectionMgr lookup. A failure is logged with its cause and rethrown as a
	 * MigrationException wrapping it, which migrate then rewraps.
	 */
	private void initializeJDBC() throws MigrationException 
	{
		try
		{
			JDBCOfflineConnectionMgr.init(installationData.getDestDir(), false, MigrationUtil.getBufferedReader());
		}
		
		catch(Exception ex)
		{
			MigrationUtil.recordError("cleanupMigratorInitJDBCMsg", new Object [] {ex.getLocalizedMessage()}, ex);
			throw new MigrationException(ex);
		}
	}
	
	/**
	 * Resolves a JDBC function name to its pool alias by loading '<alias>.xml' from the
	 * destination's JDBC function directory, such as ISCoreAudit.xml. It returns null when that
	 * file is absent, which the callers treat as nothing to update.
	 */
	private String getConnectionPoolAlias(String alias)
			throws IOException{
		
		File file = DirectoryProvider.getJDBCFunctionDir(new File(installationData.getDestDir()));
		File f = new File(file, alias + XML_EXT);
		if (!f.exists())
		{
			return null;
		}
		IJDBCFunctionConfig config = JDBCOfflineConfig.loadFnConfig(f);
		MigrationUtil.recordDebugMessage("serverIdMigratorConnPoolLog", new Object [] { alias, config.getConnPoolAlias() });
		return config.getConnPoolAlias();//connection pool alias of the given function
	}
	
	/**
	 * Method to get command line arguments from the feedbackprovider.
	 */
	private void checkCmdLineArgs( ) {
		
		// Reads the provider that migrate also used, so it must be set in MigrationApp before
		// migrate runs.
		UserFeedbackProvider feedbackProvider = MigrationApp.getUserFeedbackProvider();
		// Only the command-line driver supplies hostnames. With any other feedback provider both
		// fields are left untouched.
		if (feedbackProvider instanceof CmdLineToolMigrationDriver) {
			CmdLineToolMigrationDriver migrationDriver = (CmdLineToolMigrationDriver) feedbackProvider;
			CmdLineProcessor cmdLineProcessor = migrationDriver.getCmdLineProcessor();
			
			// The values are cast straight to String. A null or empty result makes the gather
			// methods derive the hostname from configuration or the local host instead.
			oldHostname =  (String) cmdLineProcessor.getArgsKeyValue().get("-oldHostName");
			newHostname =  (String) cmdLineProcessor.getArgsKeyValue().get("-newHostName");
			
		}
	}
}
