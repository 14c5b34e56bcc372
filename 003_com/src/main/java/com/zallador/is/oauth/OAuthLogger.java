package com.zallador.is.oauth;

import com.wm.util.JournalLogger;

public class OAuthLogger {
	
	/**
	 * <b>logError</b><br>
	 * This method is used to log an error.
	 * 
	 * @param id The id of the message string
	 * @param e The exception to log
	 * 
	 */
	public static void logError(int id, Exception e) 
	{
		// Passes the same second argument, 10, that ConfigStore uses with JournalLogger.
		JournalLogger.logError(id, 10, e);
	}

}
