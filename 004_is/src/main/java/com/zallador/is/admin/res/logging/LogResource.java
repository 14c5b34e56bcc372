/*
 * Serves the audit-log read operation. It maps the public log name and parameter names to the
 * internal names used by the wm.server.query getPartialLog service, validates them, calls that
 * service and reshapes its result. The renaming in inputparms must run before validateInputs,
 * because validation reads the renamed internal keys. String-array logs (server, http) are only
 * paged. Record logs get their keys camel-cased, error-log records can be re-sorted by a column,
 * and every branch ends with PageUtil slicing the array. Every failure reaches the caller as an
 * AdminAPIException with HTTP 400.
 */
package com.zallador.is.admin.res.logging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Parameters;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.net.HttpURLConnection;
import java.util.Arrays;

@Resource(name = "Audit log")
public class LogResource {
	
	/**
	 * Service folder passed to Service.doInvoke together with the service name "getPartialLog".
	 */
	protected static final String LOGGER_DATA_FOLDER = "wm.server.query";
	private static final String ERR_COL_AUDIT_TIME = "auditTimestamp";
	private static final String ERR_COL_CID = "contextID";
	private static final String ERR_COL_ROOT_CID = "rootContextID";
	private static final String ERR_COL_PARENT_CID = "parentContextID";
	private static final String ERR_COL_SERVER_IID = "serverID";
	private static final String ERR_COL_SERVICE_NAME = "serviceName";
	
	/**
	 * Accepted values for sortColumn, checked with exact, case-sensitive matching; also listed in
	 * the rejection message.
	 */
	private static final String ERR_COLS[] = {ERR_COL_CID, ERR_COL_ROOT_CID, ERR_COL_PARENT_CID, ERR_COL_SERVER_IID, 
			ERR_COL_SERVICE_NAME, ERR_COL_AUDIT_TIME};

	@ResourceOperation(description="Retrieves audit logger data.", 
		method="GET", url="/admin/log/{logName}",
		out="com.zallador.is.admin.rec.logging.AuditLoggerEntryOut")
	@Parameters({
		@Parameter(description="Number of lines to retrieve", name="numLines", type="int"),
		@Parameter(description="Starting line number", name="startLine", type="int"),
		@Parameter(description="Sort order descending/ascending", name="descending", values={"true","false"}, type="boolean"),
		@Parameter(description="Start date", name="startDate"),
		@Parameter(description="End date", name="endDate"),
		@Parameter(description="Messaging UUID", name="uuid"),
		@Parameter(description="Number of lines per page", name="pageSize", type="int"),
		@Parameter(description="Zero indexed page number to retrieve, to be used with pageSize", name="pageNumber", type="int"),
		@Parameter(description="The column to use for error log sorting", name="sortColumn", values={"auditTimestamp","contextID","rootContextID","parentContextID","serverID","serviceName"})
	})
	public IDataMap getLogData(IDataMap in) throws AdminAPIException {
		// Must come first: the later lookups of "descendchecked", "numlines" and similar keys only
		// find values after the public names have been renamed.
		inputparms(in);
		IDataMap out = null;
		IDataMap outEntries = new IDataMap();
		try {
			String logName = in.getAsString("logName");

			if( logName == null || logName.isEmpty() ) {
				String missingRequiredString = "";
				throw new AdminAPIException("30.237", new Object[] {missingRequiredString}, HttpURLConnection.HTTP_BAD_REQUEST);
			}

			// Throws for any unknown or differently cased name, so the rest of the method only
			// sees internal names.
			String validatedLogName = covertLogName(logName);
			in.put("log", validatedLogName);
			in.remove("logName");
			validateInputs(in);

			// Only "true" or "yes" are passed on as the descending flag
			String checked = in.getAsNonEmptyString("descendchecked");
			if (checked != null && !checked.equals("true") && !checked.equals("yes")) {
				 in.remove("descendchecked");
			}
			
			IData outData = Service.doInvoke(LOGGER_DATA_FOLDER, "getPartialLog", in.getIData());
			out = new IDataMap(outData);
			// These two logs come back as plain strings, so key renaming and column sorting do not
			// apply to them.
			if (validatedLogName.equals("server") || validatedLogName.equals("http")) {
				String[] serverEntries = out.getAsStringArray("logEntries");
				if (serverEntries == null) {
					String msg = out.getAsNonEmptyString("message");
					if (msg != null) {
						outEntries.put("message", msg);
					}
				} else {
					long count = serverEntries.length;
					String[] page = PageUtil.getPage(in, serverEntries);
					// Identity comparison: logCount is added only when getPage returns a different
					// array from the one it was given.
					if (page != serverEntries) {
						outEntries.put("logCount", Long.valueOf(count));
					}
					outEntries.put("logEntries", page);
				}
			} else {
				IData[] entries = out.getAsIDataArray("logEntries");
				if (entries == null) {
					String msg = out.getAsNonEmptyString("message");
					if (msg != null) {
						outEntries.put("message", msg);
					}
					// Returns early, so camelCaser never sees a null array; outEntries holds at
					// most a message.
					return outEntries;
				}
				// Renames keys in place before sorting, so sortColumn values such as "serviceName"
				// must match the camel-cased keys.
				camelCaser(entries);
				long count = entries.length;

				if("error".equalsIgnoreCase(validatedLogName)) {
					entries = sortErrorLogEntries(in, checked, entries);
				}

				IData[] page = PageUtil.getPage(in, entries);
				if (page != entries) {
					outEntries.put("logCount", Long.valueOf(count));
				}
				outEntries.put("logEntries", page);
			}
			return outEntries;
		} catch (Exception e) {
			// Also catches the AdminAPIExceptions thrown above and rewraps them as HTTP 400, with
			// the localized message and the original as cause.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	/**
	 * Leveraging the pre-existing methods on the IDataUtil object to sort the log data based on the
	 * column given in <code>sortColumn</code> and honoring the descend <code>checked</code> field.
	 *
	 * The entries are returned unchanged if no sortColumn or "auditTimestamp" is provided.
	 */
	private IData[] sortErrorLogEntries(IDataMap in, String checked, IData[] logEntries) throws Exception {
		// A sortColumn of "auditTimestamp", in any case, or a missing one leaves the order
		// returned by getPartialLog unchanged.
		String sortCol = in.getAsNonEmptyString("sortColumn");
		if(sortCol != null && sortCol.length() > 0 && !ERR_COL_AUDIT_TIME.equalsIgnoreCase(sortCol)){
			// Any value other than "true" (case-insensitive), including a removed or absent flag,
			// sorts ascending.
			boolean descending = "true".equalsIgnoreCase(checked);
			int compareType = 0;
			return IDataUtil.sortIDataArrayByKey(logEntries, sortCol, compareType, descending);
		}
	 	return logEntries;
	}

	// change from Web services param names to internal version
	private void inputparms(IDataMap in) {
		// Removal runs before renaming. For example, a request carrying both "numlines" and
		// "numLines" ends up with one "numlines" entry, holding the numLines value.
		IDataCursor inCur = in.getIData().getCursor();
				
		// delete the parms in internal format if they exist
		// prevents multiple param entries from being sent to wm.server.query:getPartialLog
		removeKey(inCur, "numlines");
		removeKey(inCur, "startline");
		removeKey(inCur, "descendchecked");
		
		renameKey(inCur, "numLines", "numlines");
		renameKey(inCur, "startLine", "startline");		
		renameKey(inCur, "descending", "descendchecked");
		renameKey(inCur, "startDate", "qfromdate");
		renameKey(inCur, "endDate", "qtodate");
	}
	
	/**
	 * Renames only the first occurrence of key; a missing key is silently ignored.
	 */
	private void renameKey(IDataCursor cur, String key, String newKey) {
		if (cur.first(key)) {
            cur.setKey(newKey);
         }					
	}
	
	private void removeKey(IDataCursor cur, String key) {
		if (cur.first(key)) {
            cur.delete();
         }					
		
	}

	/**
	 * Matching is case-sensitive; "Error" is rejected with code 30.433, along with the list of
	 * accepted names.
	 */
	private String covertLogName(String logName) throws AdminAPIException {
		// These are unchanged
		if(logName.equals("error") || 
		   logName.equals("messaging") || 
		   logName.equals("security") ||
		   logName.equals("server") || 
		   logName.equals("service") || 
		   logName.equals("session") || 
		   logName.equals("http")) {
			return logName;
		} else if( logName.equals("guaranteedDeliveryInbound")) {
			// Internal name is "txin" rather than the documented "guaranteedDeliveryInbound"
			return "txin";
		} else if( logName.equals("guaranteedDeliveryOutbound")) {
			// Internal name is "txout" rather than the documented "guaranteedDeliveryOutbound"
			return "txout";
		} else if( logName.equals("serviceAssoc")) {
			// Internal name is "serviceassoc" rather than the documented "serviceAssoc"
			return "serviceassoc";
		} else if( logName.equals("serviceActivity")) {
			// Internal name is "serviceactivity" rather than the documented "serviceActivity"
			return "serviceactivity";			
		} else {
			throw new AdminAPIException("30.433", new Object[] {logName, "error, messaging, security, server, service, session, http, serviceAssoc, serviceActivity, guaranteedDeliveryInbound or guaranteedDeliveryOutbound"}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}
		
	/**
	 * Each record is mutated in place; setKey renames the field under the cursor without moving
	 * it.
	 */
	private void camelCaser(IData[] entries) {

		if( entries == null ) {
			return;
		}
		
		for( IData entry : entries ) {
			// Rename each field of the entries so as to be camelCase
			IDataCursor entryCur = entry.getCursor();
			while( entryCur.next() ) {
				String oldKey = entryCur.getKey();
				Object entryVal = entryCur.getValue();
				String camelCased;
				// Listed all-caps keys become fully lowercase, so "MESSAGEID" becomes "messageid",
				// not "messageId".
				if( oldKey.equals("MODE") ||
				    oldKey.equals("MESSAGE") ||
				    oldKey.equals("UUID") ||
				    oldKey.equals("ALIAS") ||
				    oldKey.equals("DESTINATION") ||
				    oldKey.equals("MESSAGEID") ||
				    oldKey.equals("TRIGGER") ||
				    oldKey.equals("TYPE") ||
				    oldKey.equals("RESULT")) {
					camelCased = oldKey.toLowerCase();
				} else if( oldKey.equalsIgnoreCase("timestamp") ) {
					// Any casing of "timestamp" becomes "insertTimestamp".
					camelCased = "insertTimestamp";
				} else {
					// Otherwise only the first letter is lowered, for example "ServiceName"
					// becomes "serviceName".
					camelCased = oldKey.substring(0,1).toLowerCase() + oldKey.substring(1);
				}
				
				entryCur.setKey(camelCased);
				
				// If this particular field is an IData array then we'll need to process it
				// recursively
				if( ( entryVal != null ) && ( entryVal.getClass().isArray() ) ) {
					IData[] tempArray = DataConverter.getAsIDataArray(entryVal);
					if( ( tempArray == null ) || ( tempArray.length == 0 ) ) {
						continue;
					}
					camelCaser(tempArray);
				}
			}
		}
	}

	/**
	 * Error messages report the public names (numLines, startLine, descending), although the
	 * values are read under the internal keys.
	 */
	private void validateInputs(IDataMap in) throws AdminAPIException {

		if( in.containsKey("numlines") ) {
			Validator.validateInteger(in.getAsString("numlines"), "numLines", true); 
		}
		// A startline of exactly "0" skips integer validation.
		if( in.containsKey("startline") && !"0".equals(in.getAsNonEmptyString("startline")) ) {
			// Validate as an int
			Validator.validateInteger(in.getAsString("startline"), "startLine", true);
		}			

		if( in.containsKey("descendchecked") ) {
			// Validate
			checkIfBoolean("descending", in.getAsString("descendchecked"));				
		}
		
		// pageNumber must lie in 0..Integer.MAX_VALUE; pageSize only has to parse as an integer.
		if( in.containsKey("pageNumber") ) {
			// Validate
			Validator.validateIntegerInRange(in.getAsString("pageNumber"), "pageNumber", 0, Integer.MAX_VALUE);				
		}
		
		if( in.containsKey("pageSize") ) {
			// Validate
			Validator.validateInteger(in.getAsString("pageSize"), "pageSize", true);				
		}
		
		if( in.containsKey("sortColumn") ) {
			// Validate
			checkIfInStringList("sortColumn", (String) in.get("sortColumn"));				
		}
		
	}

	private void checkIfInStringList(String key, String value) throws AdminAPIException {
		// A sortColumn that differs only in case, for example "servicename", is rejected here.
		if( !Arrays.stream(ERR_COLS).anyMatch(value::equals)) {
			throw new AdminAPIException("30.478", new Object[] {value, key, Arrays.toString(ERR_COLS)}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}

	private void checkIfBoolean(String name, Object val) throws AdminAPIException {
    	// Accepts only the exact lowercase strings "true" and "false"; "TRUE" or "yes" raises
    	// error 30.203.
    	if( !val.equals("true") && !val.equals("false") ) {
    		// It isn't a valid boolean value.  Raise an error
    		throw new AdminAPIException("30.203", new Object[] {name, "true", "false"}, HttpURLConnection.HTTP_BAD_REQUEST);
    	}		
	}
}
