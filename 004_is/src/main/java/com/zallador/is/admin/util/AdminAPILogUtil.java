package com.zallador.is.admin.util;

import com.zallador.is.admin.AdminAPIException;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

/**
 * Static logging wrappers over JournalLogger. Every call passes the same 30 that AdminAPIUtils
 * uses in its message keys and "[ISS.0030.nnnn]" prefix.
 */
public final class AdminAPILogUtil {

    
	/** Special message-key value to signal that the message substitutions contain the message itself */
	public static final int LOGMSG_KEY = 9999;
	
	/** Special message-key value to signal that the substitutions contain a complete error message */
	public static final int LOGERR_KEY = 9998;

	
	/** http response code for bad request */
	public static final int STATUS_400 = 400;
	/** http response code for unauthorized */
	public static final int STATUS_401 = 401;
	/** http response code for forbidden */
	public static final int STATUS_403 = 403;
	/** http response code for resource not found */
	public static final int STATUS_404 = 404;
	/** http response code for method not allowed */
	public static final int STATUS_405 = 405;
	/** http response code for internal server error */
	public static final int STATUS_500 = 500;
	
	/**
	 * Evaluates to 499. Together with STATUS_400 it bounds the inclusive client-error range
	 * checked in error(Throwable).
	 */
	private static final int STATUS_499 = -1 + STATUS_500;
	
	private AdminAPILogUtil()
	{
		
	}

	
	//--------------------------------------------------------------------------
	//  general logging methods
	//--------------------------------------------------------------------------

	
	/**
	 * Log a trace-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msg the complete message text
	 */
	public static void trace(String msg)
	{
		// The raw text goes in as the only substitution under LOGMSG_KEY, so it is logged as
		// given.
		JournalLogger.logDebugPlus(4, LOGMSG_KEY, 30, new Object[] { msg } );
	}

	
	/**
	 * Log a trace-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msgKey  a valid msgKey from this component
	 * @param subst   substitution values referenced by the message format
	 */
	public static void trace(int msgKey, Object... subst)
	{
		JournalLogger.logDebugPlus(4, msgKey, 30, subst);
	}

	
	/**
	 * Log a debug-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msgKey  a valid msgKey from this component
	 * @param subst   substitution values referenced by the message format
	 */
	public static void debug(int msgKey, Object... subst)
	{
		JournalLogger.logDebugPlus(msgKey, 30, subst);
	}

	
	/**
	 * Log an info-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msgKey  a valid msgKey from this component
	 * @param subst   substitution values referenced by the message format
	 */
	public static void info(int msgKey, Object... subst)
	{
		JournalLogger.logInfo(msgKey, 30, subst);
	}


	/**
	 * Log a warn-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msgKey  a valid msgKey from this component
	 * @param subst   substitution values referenced by the message format
	 */
	public static void warn(int msgKey, Object... subst)
	{
		JournalLogger.logWarning(msgKey, 30, subst);
	}


	/**
	 * Log an error-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msgKey  a valid msgKey from this component
	 * @param subst   substitution values referenced by the message format
	 */
	public static void error(int msgKey, Object... subst)
	{
		JournalLogger.logError(msgKey, 30, subst);
	}

	
	/**
	 * a convenience for logging error messages as a string.
	 * Client errors (status 400-499) are only logged when
	 * "watt.adminapi.log.clientErrors" is set.
	 * 
	 * @param t  the throwable
	 */
	public static void error(Throwable t)
	{
		// A 400 to 499 AdminAPIException is dropped unless the JVM system property is "true" in
		// any case. For example, 404 is skipped while 399, 500 and non-AdminAPIException
		// throwables are logged. Boolean.getBoolean reads system properties only, not server
		// settings.
		if (t instanceof AdminAPIException && ((AdminAPIException)t).getStatusCode() <= STATUS_499 && ((AdminAPIException)t).getStatusCode() >= STATUS_400 && 
				!Boolean.getBoolean("watt.adminapi.log.clientErrors")) {
			return;
		}
		String str = Strings.getErrorText(t, false);
		// The whole error text is a single substitution under LOGERR_KEY.
		JournalLogger.logError(LOGERR_KEY, 30, str);
	}

	
	/**
	 * Log a critical-level message.
	 * The message may include message-array formatting placeholders.
	 * 
	 * @param msgKey  a valid msgKey from this component
	 * @param subst   substitution values referenced by the message format
	 */
	public static void critical(int msgKey, Object... subst)
	{
		JournalLogger.logCritical(msgKey, 30, subst);
	}
	
    
	//--------------------------------------------------------------------------
	//  convenience methods
	//--------------------------------------------------------------------------


	/** a convenience method that identifies whether trace-level logging is enabled */
	public static boolean isTraceEnabled()
	{
		// Lets callers skip building costly trace arguments when trace output would be discarded.
		return JournalLogger.isLogEnabled(30, 7);
	}

}
