package com.wm.app.b2b.server.ssllog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.net.HttpHeader;
import com.wm.util.Config;
import com.wm.util.CronJob;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** This class logs the SSL session information in /logs/inboundSSLSessions.log and in a JSON format.
 * It supports both the Entrust and JSSE provider */
public class SSLSessionLogger {

	private final static String EMPTY = "";
	private final static String JSSE = "JSSE";
	private final static String ENTRUST = "Entrust";
	private final static String CLIENT_PORT = "clientPort";
	private final static String CLIENT_IP_ADDREES = "clientIPAddrees";
	private final static String SELECTED_PROTOCOL = "selectedProtocol";
	private final static String IAIK_SSL_VER_TLSv1_0 = "TLSv1.0";
	private final static String IAIK_SSL_VER_SSLv3_0 = "SSLv3.0";
	private final static String IAIK_SSL_VER_SSLv2_0 = "SSLv2.0";
	private final static String IAIK_SSL_VER_NA = "NA";
	private final static String SELECTED_CIPHER_SUITE = "selectedCipherSuite";
	private final static String LAST_ACCESSED_TIME = "lastAccessedTime";
	private final static String CREATION_TIME = "creationTime";
	private final static String SERVER_PORT = "serverPort";
	private final static String SESSION_ID = "sessionID";
	private final static String LOGGED_IN_USER = "loggedInUser";
	private final static String PROVIDER = "provider";
	private final static String DEFAULT_MAX_FILE_SIZE = "10";	
	private final static String NULL = "(null)";
	private final static int INIT_ERROR = 12;
	public  static final String SSL_SESSION_LOG = "watt.net.ssl.server.sessionlog"; //Server property to enable/disable logging
	public  static final String SSL_SESSION_LOG_FILE = "watt.net.ssl.server.sessionlog.file"; //Server property for the log file name
	public  static final String SSL_SESSION_LOG_MAX_FILE_SIZE = "watt.net.ssl.server.sessionlog.maxFileSize"; //Server property for the max log file size
	public	static final String SSL_SESSION_LOG_PRETTY_PRINT = "watt.net.ssl.server.sessionlog.prettyPrint";
	public  static final String SSL_SESSION_LOG_INCLUDE_TIMESTAMP = "watt.net.ssl.server.sessionlog.includeTimestamp";
	public  static final String SSL_SESSION_LOG_CACHE_LOG_ENTRIES = "watt.net.ssl.server.sessionlog.cacheLogEntries";
	public  static final String SSL_SESSION_LOG_CACHED_ENTRIES_EXPIRY_TIME = "watt.net.ssl.server.sessionlog.cachedLogEntries.expiryTime";
	private final static int DEFAULT_EXPIRY_TIME = 300000; //By default expire the sessions from the cache if they not written to 5 mins
	public  static final String LOG_FILE_NAME = "logs/inboundSSLSessions.log"; 
	//Hex digits used to derive a string representation of a session id retrieved through IAIK (Entrust provider).
	private static char[] charArray;
	//Used for computing/serializing the log data in JSON format
	private static ObjectMapper mapper;
	//Handles the work with the log file. Has its own thread for writing data and file rolling.
	private static SSLSessionLogWriter writer = null;
	private static boolean initilized = false;
	//Stores cached SSL log entries collected through JSSE/IAIK(Entrust provider)
	//The key of any map entry contains the (sessionID_userName).
	private static Map<String,  SSLSessionLogEntry > sessions;
	private static boolean cacheSessions;
	//Used for pretty printing the log entries
	private static boolean prettyPrint;
	//The interval in ms when session json objects won't be removed from the cache
	private static int expiryTime;
	private static CronJob sslSessionSweeper;
	

	public static void init(File logDir, String[] args) {		
		try{
			// A concurrent map, because request threads and the sweeper task access it at the same
			// time.
			sessions = new ConcurrentHashMap< String,  SSLSessionLogEntry>();
			charArray = "0123456789ABCDEF".toCharArray();	
			mapper = new ObjectMapper();
			initLogWriter(logDir,args);
			cacheSessions = Config.getBooleanProperty(false, SSL_SESSION_LOG_CACHE_LOG_ENTRIES);
			prettyPrint = Config.getBooleanProperty(false, SSL_SESSION_LOG_PRETTY_PRINT);			
			if(cacheSessions){
				try{
					// The property is in seconds and defaults to "300", which is
					// DEFAULT_EXPIRY_TIME in seconds. For example, 60 becomes 60000 ms. Zero, a
					// negative value or a non-number falls back to 300000 ms.
					String strExpiryTime = Config.getProperty(String.valueOf(DEFAULT_EXPIRY_TIME/1000),
							SSL_SESSION_LOG_CACHED_ENTRIES_EXPIRY_TIME);
					expiryTime  = Integer.parseInt(strExpiryTime);
					if(expiryTime <= 0){
						expiryTime = DEFAULT_EXPIRY_TIME;
					}else{
						//The value in the config file is in seconds so convert it in miliseconds
						expiryTime = expiryTime * 1000;
					}
				}catch(Exception e){
					expiryTime = DEFAULT_EXPIRY_TIME;
				}					
				initSweeper();
			}
			// This is set last, so if any earlier step throws, log() stays a no-op.
			initilized = true;
		}catch(Exception e){
			StringWriter sw = SSLSessionLogger.stackTrace(e);	
			JournalLogger.logError(INIT_ERROR, 48, sw.toString());		
		}	
	}
	
	/**Returns a stack trace for the specified exception.
	 * @param e	The exception for which the stack trace must be requested.
	 * @return The stack trace.*/
	public static  StringWriter stackTrace(Exception e){
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw;
	}
	
	public static void initSweeper(){	
		long sweeperInterval = DEFAULT_EXPIRY_TIME; //the sweeper will run every 5mins
		// The first run is one interval after scheduling, then every 300000 ms. This interval
		// ignores the configured expiry time.
		sslSessionSweeper = new CronJob ( "SSL Session Log Entries Sweeper", 
				SSLSessionSweeper.getInstance(),
				System.currentTimeMillis() + sweeperInterval, sweeperInterval);		
		Scheduler.scheduleTask(sslSessionSweeper);
	}
	/**
	 * Sets up the logging file and launches the thread to write data to a file
	 * or to stdout.
	 * @throws IOException 
	 */
	public static void initLogWriter(File logDir, String[] args) throws IOException{		
		writer = new SSLSessionLogWriter(getLogFile(), getLoggingDestination(args), getMaxFileSize(),
				Config.getBooleanProperty(false, SSL_SESSION_LOG_INCLUDE_TIMESTAMP));
		// As a daemon thread, the writer does not keep the JVM alive at shutdown.
		writer.setDaemon(true);
		writer.start();			
	}

	/**
	 * Logs the SSL session of the given connection to the inboundSSLSessions.log.
	 * Returns true if an SSL session was found for the connection.
	 */
	public static boolean log(Socket conn, String listenerKey, ProtocolState state)
			throws java.io.IOException {
		boolean logged = false;
		// The enable flag is re-read from the configuration on every call, while the other
		// settings are fixed at init. Nothing happens until init has completed.
		if(isLoggingEnabled() && initilized) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			Session currentSession = InvokeState.getCurrentSession();
			// Try for user name from Session object.  For HTTP BasicAuth,
			// the Session object should be created.
			User user = null;
			if (currentSession != null) {
				user = currentSession.getUser();
			}
			String userName = (user != null) ? user.getName() : EMPTY;
			SSLSessionLogEntry logEntry = null;
			if (conn instanceof javax.net.ssl.SSLSocket) {
				// For the JSSE provider
				javax.net.ssl.SSLSocket sslS = (javax.net.ssl.SSLSocket) conn;
				javax.net.ssl.SSLSession ssn = sslS.getSession();
				byte[] id = (ssn == null) ? null : ssn.getId();
				// An empty id array is treated the same as having no session.
				if (id != null && id.length > 0) {
					String sslSessionID = jsseByteArrayToString(id);
					if(cacheSessions){
						logEntry = sessions.get(key(userName,sslSessionID));						
					}
					// Without caching, logEntry is always null here, so every call writes a fresh
					// record.
					if(logEntry == null || isEntryExpired(logEntry)){
						//If the session is not cached already or the entry has expired create a new json object
						logEntry = new SSLSessionLogEntry(key(userName,sslSessionID));
						map.put(PROVIDER, JSSE);
						map.put(LOGGED_IN_USER, userName);
						map.put(SESSION_ID, sslSessionID);
						map.put(SERVER_PORT, sslS.getLocalPort());
						map.put(CREATION_TIME, ssn.getCreationTime());
						map.put(LAST_ACCESSED_TIME, ssn.getLastAccessedTime());
						map.put(SELECTED_CIPHER_SUITE, ssn.getCipherSuite());
						map.put(SELECTED_PROTOCOL, ssn.getProtocol());
						map.put(CLIENT_IP_ADDREES, getHostAddress(state));
						map.put(CLIENT_PORT, ssn.getPeerPort());						
					}
					//Update the timestamp
					logEntry.update(); 
					
				}
			} else if (conn instanceof iaik.security.ssl.SSLSocket) {
				// For the IAIK provider
				iaik.security.ssl.SSLSocket sslS = (iaik.security.ssl.SSLSocket) conn;
				iaik.security.ssl.Session ssn = sslS.getSession();
				iaik.security.ssl.SessionID id = (ssn == null) ? null : (iaik.security.ssl.SessionID) ssn.getID();
				if (id != null) {
					String sslSessionID = iaikByteArrayToString(id.getID());
					if(cacheSessions){
						logEntry = sessions.get(key(userName,sslSessionID));
					}	
					if(logEntry == null || isEntryExpired(logEntry)){
						//If the session is not cached already or the entry has expired create a new json object
						logEntry = new SSLSessionLogEntry(key(userName,sslSessionID));
						map.put(PROVIDER, ENTRUST);
						map.put(LOGGED_IN_USER, userName);
						map.put(SESSION_ID, sslSessionID);
						map.put(SERVER_PORT, sslS.getLocalPort());
						map.put(CREATION_TIME, ssn.getCreationTime());
						// Entrust records the current time here instead of a value taken from the
						// session.
						map.put(LAST_ACCESSED_TIME, System.currentTimeMillis());
						map.put(SELECTED_CIPHER_SUITE, ssn.getCipherSuite().getName());
						int sslVer = ssn.getVersion();
						// Any version other than the three listed is logged as "NA".
						String sslVerString = IAIK_SSL_VER_NA;
						if (sslVer == 2) {   // SSLv2.0
							sslVerString = IAIK_SSL_VER_SSLv2_0;
						} else if (sslVer == 768) {  // SSLv3.0 (0x0300)
							sslVerString = IAIK_SSL_VER_SSLv3_0;
						} else if (sslVer == 769) {  // TLSv1.0 (0x0301)
							sslVerString = IAIK_SSL_VER_TLSv1_0;
						}
						map.put(SELECTED_PROTOCOL, sslVerString);
						map.put(CLIENT_IP_ADDREES, getHostAddress(state));
						map.put(CLIENT_PORT, sslS.getPort());
					}
					//Update the timestamp
					logEntry.update(); 
				}
			}
			// Write the log message
			if (!map.isEmpty()) {
				String jsonString = null;					
				if(prettyPrint){
					jsonString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(map);
				}else{
					jsonString = mapper.writer().writeValueAsString(map);
				}
				writeLog(jsonString);
				//Cache the logged entry so it won't be written more than once
				if(cacheSessions){
					// Only newly written entries are stored, keyed as sessionID_userName.
					sessions.put(logEntry.getKey(), logEntry);
				}
			}			
			// This is true whenever an SSL session id was found, even if a cached entry meant
			// nothing was written.
			if(logEntry != null){
				logged = true;
			}	
		}		
		return logged;
	}
	
	private static boolean isEntryExpired(SSLSessionLogEntry logEntry){
		long lastAccessTime = logEntry.getLastAccessTime();
		// Age is measured from the entry's last access time. An entry exactly expiryTime old is
		// not yet expired.
		if(System.currentTimeMillis() - lastAccessTime > expiryTime){		
			return true;
		}
		return false;
	}

	/** Returns true if logging is enabled for SSL sessions either for the Jsse or the Entrust provider.*/
	public static boolean isLoggingEnabled() {
		return Config.getBooleanProperty(false, SSL_SESSION_LOG);
	}
	
	/**A map key for the SSL sessions map based on the user name and the SSL session id */
	private static String key(String userName, String sslSessionID){
		// For example, "[1, 255]_admin". With no logged-in user the key ends in "_", so all
		// anonymous connections on one SSL session share one entry.
		return sslSessionID + "_" + userName;
	}
	/**
	 * Converts a byte array representing a session id of the javax.net.ssl.SSLSession
	 * object retrieved through the JSSE provider to a string. 
	 * @param id	A byte array representing the session id.
	 * @return A string representation of the byte array.*/
	private static String jsseByteArrayToString(byte[] id){
		if(id == null) return NULL;
		StringBuilder sb = new StringBuilder("[");
		boolean comma = false;
		for(byte b : id){
			if(comma) sb.append(", ");
			// Masking prints bytes as unsigned, so {0x01, 0xFF} gives "[1, 255]" rather than "[1,
			// -1]".
			sb.append(b & 0xff);
			comma = true;
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Converts a byte array representing a session id of the iaik.security.ssl.Session
	 * object retrieved through the Entrust provider to a string. 
	 * @param id	A byte array representing the session id.
	 * @return A string representation of the byte array.*/
	private static String iaikByteArrayToString(byte[] id) {
		if(id == null) return NULL;
		int startIndex = 0;
		int endIndex = id.length;
		int j;
		int k;
		// Three characters per byte: two hex digits plus a colon, with no colon after the last
		// byte. For example, {0x01, 0xFF} gives "01:FF".
		StringBuffer sb = new StringBuffer(endIndex * 3);
		for (j = 0; j < endIndex; j++) {
			k = id[startIndex + j] & 0xff;
			// This relies on charArray, which is filled in init.
			sb.append(charArray[k >> 4]);
			sb.append(charArray[k & 0xf]);
			if (j != endIndex - 1) {
				sb.append(':');
			}
		}
		return sb.toString();
	}
	
	/**Forward the message to the log writer.
	 * @param message The JSON formated message to be logged */
	private static void writeLog(String message){
		writer.log(message);
	}
	
	
	/**
	 * Returns the maximum size in bytes that the inboundSSLSessions.log file can
	 * be.
	 * 
	 * @return the maximum size in bytes
	 */
	private static long getMaxFileSize() {
		try {
			String sizeStr = Config.getProperty(DEFAULT_MAX_FILE_SIZE,
					SSL_SESSION_LOG_MAX_FILE_SIZE);
			int sizeInt = Integer.parseInt(sizeStr);
			if (sizeInt <= 0) {
				return 10485760L;
			}

			// The cast makes the multiplication long. The default "10" gives 10 * 1024 * 1024 =
			// 10485760 bytes, and 4096 gives 4294967296, which would overflow an int.
			return (long) sizeInt * 1024 * 1024;
		} catch (Exception e) {
			// If the size is not a number then use the default size.
			return 10485760L;
		}

	}
	/**
	 * Converts the initial server launch args into either valid logging output
	 * enum.
	 * 
	 * @param args
	 *            with one optional argument, the string <b>"-log both"</b>
	 * @return Either the enum value of a file only or file/console combo.
	 */
	private static LoggingDestination getLoggingDestination(String[] args) {
		LoggingDestination option = LoggingDestination.FILE_ONLY;
		// Only the first "-log" is considered. If it is last or is followed by anything other than
		// "both", the destination stays FILE_ONLY.
		for (int i = 0, max = args.length; i < max; i++) {
			if (args[i].equals("-log")) {
				int j = i + 1;
				if (j < max && args[j].equals("both")) {
					option = LoggingDestination.FILE_AND_CONSOLE;
				}
				break;
			}
		}
		return option;
	}
	/**Stop the cron job and the logger thread if it is not already stopped */
	public static void stop(){
		// init must have run first, because writer and sessions are assigned there.
		writer.interrupt();
		stopSweeper();
		sessions.clear();
	}
	
	/**Stops the sslSessionSweeper if not already stopped*/
	public static void stopSweeper(){
		try{
			if(sslSessionSweeper != null){
				Scheduler.cancelTask(sslSessionSweeper);
				// Clearing the field makes a repeated call a no-op.
				sslSessionSweeper = null;				
			}
		}catch(Exception e){
			//ignore;
		}
	}
	
	/**
	 * This returns the live map that log() writes to, not a copy.
	 */
	public static Map<String, SSLSessionLogEntry> getSessions(){
		return sessions;
	}
	
	/**
	 * Retrieves the host IP address of the client computer.
	 * If the request contains an X-Forwarded-For header that one will be used.
	 * Otherwise the IP address of the client from which the server handles the request will be return back*/
	private static String getHostAddress(ProtocolState state){
		HttpHeader requestHeader = state.getRequestHeader();
		if(requestHeader != null){
			String xForwardedFor = requestHeader.getFieldValue("X-Forwarded-For");
			if(Strings.isEmpty(xForwardedFor)){
				return state.getHostAddr();
			}else{
				// Only the first entry of the header is used. For example, "client, proxy1" gives
				// "client". Without the header, the connection's own address is used.
				String[] ips = xForwardedFor.split(",");
				if(ips != null && ips.length >= 1){
					return ips[0].trim();
				}else{
					return state.getHostAddr();
				}
			}						
		}else{
			return state.getHostAddr();
		}
	}

	public static int getExpiryTime() {
		return expiryTime;
	}
    
	
	/**
	 * Determines the file to use for the SSL session log.
	 * 
	 * @return the file to use for the SSL session log
	 */
	private static File getLogFile() {
		String logName = Config.getProperty(LOG_FILE_NAME, SSL_SESSION_LOG_FILE);
		File defaultLogFile  = getDefaultLogFile();
		File retFile = defaultLogFile;
		FileOutputStream fos = null;
		try {
			// A null or empty name, a directory, or a path that cannot be opened all fall back to
			// the default file under the server home directory.
			if (logName == null || logName.length() == 0) {
				return retFile;
			}
			retFile = new File(logName);
			if (retFile.isDirectory()) {
				return defaultLogFile;
			}
			// Relative names are resolved against the server home directory, not the working
			// directory.
			if (!retFile.isAbsolute()) {
				retFile = new File(Server.getHomeDir(), logName);
				retFile = new File(retFile.getAbsolutePath());
			}
			// Create an output stream to just test the file creation works. If
			// it cannot be created an exception will be thrown.
			fos = new FileOutputStream(retFile.getCanonicalPath(), true);
		} catch (Exception e) {
			JournalLogger.logError(16, 48, new Object[] {
					logName, LOG_FILE_NAME });
			Server.logError(e, e.getMessage());
			return defaultLogFile;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ex) {
				}
		}
		return retFile;
	}
	
	public static File getDefaultLogFile() {
		return new File(Server.getHomeDir(), LOG_FILE_NAME);
	}
}
