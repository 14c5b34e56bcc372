/*
 * Thin static layer over JournalLogger for debug, info and error entries, plus lookups that turn a
 * message id into text from the AlertMsgBundle resource bundle, optionally formatted with
 * parameters.
 */
package com.zallador.is.alert.logging;

import com.zallador.is.alert.resources.AlertMsgBundle;
import com.wm.util.JournalLogger;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Static-only wrappers; every call uses facility AlertMsgBundle.FAC, matching the prefix that
 * getString uses for bundle keys.
 */
public final class AlertLogger
{
	/**
	 * Private constructor so the class cannot be instantiated.
	 */
	private AlertLogger()
	{
		
	}
	
	public static void logDebug(int messageId)
	{
		// Debug goes through logDebugPlus, while info and error use logInfo and logError.
		JournalLogger.logDebugPlus(messageId, AlertMsgBundle.FAC);
	}
	
	public static void logDebug(int messageId, Object[] params)
	{
		JournalLogger.logDebugPlus(messageId, AlertMsgBundle.FAC, params);
	}	
	
	public static void logInfo(int messageId)
	{
		JournalLogger.logInfo(messageId, AlertMsgBundle.FAC);
	}	
	
	public static void logInfo(int messageId, Object[] params)
	{
		JournalLogger.logInfo(messageId, AlertMsgBundle.FAC, params);
	}	
	
	public static void logError(int messageId)
	{
		JournalLogger.logError(messageId, AlertMsgBundle.FAC);
	}
	
	public static void logError(int messageId, Exception e)
	{
		logError(messageId);
	}	
	
	public static void logError(int messageId, Object[] params)
	{
		JournalLogger.logError(messageId, AlertMsgBundle.FAC, params);
	}
	
	public static void logError(int messageId, Object[] params, Exception e)
	{
		logError(messageId, params);
	}		
	
	public static String getString(int messageId)
	{
		try 
		{
			// Looks up the bundle by canonical class name on each call and builds the key as FAC,
			// a dot and the id; any failure, such as a missing bundle or key, is swallowed and
			// yields null.
			ResourceBundle bundle=ResourceBundle.getBundle(AlertMsgBundle.class.getCanonicalName());
			String key = AlertMsgBundle.FAC + "." + messageId;
			String message = bundle.getString(key);

			// return the message
			return message;
		} catch (Exception e) 
		{
		}
		return null;
	}

	public static String getString(int messageId, Object[] params)
	{
		try 
		{
			ResourceBundle bundle=ResourceBundle.getBundle(AlertMsgBundle.class.getCanonicalName());
			String key = AlertMsgBundle.FAC + "." + messageId;
			// MessageFormat substitutes params into {0}, {1} placeholders; on any failure null is
			// returned, as in the one-argument form.
			String message = MessageFormat.format(bundle.getString(key),params);

			// return the message
			return message;
		} catch (Exception e) 
		{
		}
		return null;
	}	
	
}
