/*
 * Builds a logger status summary for the navigation UI from the audit logger listing. loggers()
 * asks AuditLoggerResource for the expanded list, and transform() reduces each logger record to a
 * single enabled flag. The six loggers in LOGGERS are copied under their own names. The two
 * guaranteed-delivery loggers are nested under one combined entry, whose enabled flag is true when
 * either of them is enabled. Any failure reaches the caller as an AdminAPIException with status
 * 400.
 */
package com.zallador.is.admin.res.navigation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.logging.AuditLoggerResource;
import com.zallador.is.admin.res.monitor.ResourceConstants;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Arrays;
import java.util.List;

/*
 * Sample response:
 	{
 	  "loggers": {
 		"error": {
            "enabled": false
        },
        "integration": {
            "enabled": false
        },
        "messaging": {
            "enabled": true
        },
        "security": {
            "enabled": true
        },
        "service": {
            "enabled": true
        },
        "session": {
            "enabled": false
        },
        "guaranteedDelivery": {
        	"enabled": true,
	        "guaranteedDeliveryInbound": {
	            "enabled": true
	        },
	        "guaranteedDeliveryOutbound": {
	            "enabled": false
	        }        
        }
      }
    }  
 */

@Resource(name = "Logger status summary", internal = true)
public class LoggerResource
{
	// data members
	private final String ENABLED_KEY						= "enabled";
	private final String LOGGERS_KEY						= "loggers";
	
	private final String LOGGER_ERROR_KEY					= "error";
	private final String LOGGER_INTEGRATION_KEY				= "integration";
	private final String LOGGER_MESSAGING_KEY				= "messaging";
	private final String LOGGER_DECURITY_KEY				= "security";
	private final String LOGGER_SERVICE_KEY					= "service";
	private final String LOGGER_SESSION_KEY					= "session";
	private final String LOGGER_DELIVERY_KEY				= "guaranteedDelivery";
	private final String LOGGER_DELIVERY_IN_KEY				= "guaranteedDeliveryInbound";
	private final String LOGGER_DELIVERY_OUT_KEY			= "guaranteedDeliveryOutbound";
	
	/**
	 * Only logger names in this array are copied as top-level entries; other names in the listing,
	 * apart from the delivery pair, are dropped.
	 */
	private final String [] LOGGERS							= { LOGGER_ERROR_KEY, LOGGER_INTEGRATION_KEY,
																LOGGER_MESSAGING_KEY, LOGGER_DECURITY_KEY, 
																LOGGER_SERVICE_KEY, LOGGER_SESSION_KEY };
	/**
	 * These two are not top-level entries; transform nests them under LOGGER_DELIVERY_KEY.
	 */
	private final String [] GUARANTEED_DELIVERY_LOGGERS		= { LOGGER_DELIVERY_IN_KEY, LOGGER_DELIVERY_OUT_KEY };
	

	/**
	 * Gets the enabled statuses of the loggers.
	 */
	@ResourceOperation(description = "Gets enabled statuses of the loggers.", method = "GET", url = "/admin/navigation/logger",
	        expandable = false)
	public IDataMap loggers(final IDataMap input) throws AdminAPIException
	{
		try
		{
			IDataMap logs 					= new IDataMap();
			logs.put(ResourceConstants.EXPAND, true);
			
			AuditLoggerResource auditLoggerRes	= new AuditLoggerResource();
			IDataMap all 						= auditLoggerRes.list(logs);
			return transform(all);
		}
		catch (Exception e)
		{
			// This also covers failures inside transform, such as a listing with no loggers array,
			// where Arrays.stream receives null.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	
	private IDataMap transform(IDataMap all)
	{
		IDataMap result 				= new IDataMap();
		IDataMap loggers 				= new IDataMap();
		IData[] loggerArray 			= all.getAsIDataArray(LOGGERS_KEY);
		List<String> list 				= Arrays.asList(LOGGERS);
		List<String> guaranteedDeliveryLoggers = Arrays.asList(GUARANTEED_DELIVERY_LOGGERS);
		// The combined entry starts disabled and is always added to the output, even when neither
		// delivery logger appears in the listing.
		IDataMap guaranteedEntry		= new IDataMap();
		guaranteedEntry.put(ENABLED_KEY, false);
		
		Arrays.stream(loggerArray).forEach(logger ->
										   {
											   IDataCursor cursor = logger.getCursor();
											   // Only the first key of each record is read; it is
											   // taken as the logger name and its value as the
											   // details. Records with no keys are skipped.
											   if (cursor.first())
											   {
												   String name = cursor.getKey();
												   if (list.contains(name))
												   {
													   IDataMap resultLoggerDetails = getLoggerDetails(cursor);
													   loggers.put(name, resultLoggerDetails.getIData());
												   }
															   
												   else if (guaranteedDeliveryLoggers.contains(name))
												   {
													   IDataMap resultLoggerDetails = getLoggerDetails(cursor);
													   boolean enabled				= resultLoggerDetails.getAsBoolean(ENABLED_KEY);
													   // The flag only ever turns on. Inbound enabled and
													   // outbound disabled therefore gives enabled true for
													   // the combined entry.
													   if (enabled)
														   guaranteedEntry.put(ENABLED_KEY, true);
														   
													   guaranteedEntry.put(name, resultLoggerDetails.getIData());
												   }												   
											   }
											   // Runs for every record, including empty or
											   // unrecognised ones, so no cursor is left open.
											   cursor.destroy();
										   });
		// Added after the loop, so the flag already reflects both delivery loggers.
		loggers.put(LOGGER_DELIVERY_KEY, guaranteedEntry.getIData());
		result.put(LOGGERS_KEY, loggers.getIData());
		
		return result;
	}


	private IDataMap getLoggerDetails(IDataCursor cursor)
	{
		// The cursor must sit on a value that is an IData. Any other value throws
		// ClassCastException, which loggers() turns into a 400.
		IDataMap loggerDetails 				= new IDataMap((IData) cursor.getValue());
		IDataMap resultLoggerDetails 		= new IDataMap();
		boolean enabled 					= loggerDetails.getAsBoolean(ENABLED_KEY);
		resultLoggerDetails.put(ENABLED_KEY, enabled);		
		
		return resultLoggerDetails;
	}
}
