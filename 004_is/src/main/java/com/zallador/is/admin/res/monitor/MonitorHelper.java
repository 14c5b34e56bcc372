/*
 * Static helpers for the monitoring admin API. They include a guard that rejects calls when a
 * package is disabled, copiers that move or convert selected keys between IDataMap instances, and
 * a walk that gathers record definitions. Others truncate calendars and java.time values to period
 * starts, shift times between UTC and the system default zone, call a service with one required
 * parameter, and sort or read Table results. No state is shared; each method works only on its
 * arguments, the default time zone and system properties.
 */
package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.TableSorter;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.time.zone.ZoneRulesException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class MonitorHelper {
	
	

	/**
	 * Name of the JVM system property that getZonedDateTime reads for its fallback zone.
	 */
	private static final String USER_TZ = "user.timezone";

	public static void throwExIfNotEnabled(String packageName, String friendlyName) throws AdminAPIException {
		// Throws AdminAPIException with code 400 and a message formatted with friendlyName when
		// the package is not enabled; otherwise it returns normally.
		if (!PackageManager.isEnabled(packageName)) {
			String msg = AdminAPIUtils.formatMessage("30.360", friendlyName);
			throw new AdminAPIException(msg, 400);			
		}
	}
	
	/**
	 * Convert Long values from source map into Date values in destination map for the provided keys
	 * @param source
	 * @param destination
	 * @param keys
	 */
	public static void convertLongsToDates(IDataMap source, IDataMap destination, String... keys) {
		// A null map on either side makes each copy helper here do nothing, rather than fail.
		if(destination == null || source == null) {
			return;
		}
		for(String key: keys) {
			Long value = source.getAsLong(key);
			// Keys for which getAsLong yields null are skipped, which leaves any destination value
			// under that key in place.
			if (value != null) {
				Date date  = new Date(value);
				destination.put(key, date);
			}
		}
	}

	/**
	 * Copy non-empty string values from source map into destination map for the provided keys
	 * @param source
	 * @param destination
	 * @param keys
	 */
	public static void copyNonEmptyString(IDataMap source, IDataMap destination, String... keys) {
		if(destination == null || source == null) {
			return;
		}
		for(String key: keys) {
			Object value = source.getAsNonEmptyString(key);
			if (value != null) {
				destination.put(key, value);
			}
		}
	}
	
	/**
	 * Convert JSON array string values from source map list into IDatas arrays in destination map  for the provided keys
	 * @param source
	 * @param destination
	 * @param keys
	 * @throws InvalidDatatypeException
	 * @throws IOException
	 */
	public static void convertJSONArraysToIDatas(IDataMap source, IDataMap destination, String... keys) throws InvalidDatatypeException, IOException {
		if(destination == null || source == null) {
			return;
		}
		for(String key: keys) {
			// Keys with no non-empty string value are skipped. A decode failure throws at once, so
			// the keys after it are not processed.
			String value = source.getAsNonEmptyString(key);
			if (value != null) {
				IData idata = IDataHelper.fromJson(value);
				// Only the decoded document's $rootArray entry is kept; when that entry is
				// missing, nothing is written for the key.
				Object array = ValuesEmulator.get(idata, "$rootArray");
				if (array != null) {
					destination.put(key, array);
				}
			}
		}
	}	

	/**
	 * Collect all NSRecords
	 * @param record 
	 * @param collectedDocs - map of all NS Records
	 * @param name - current doc name
	 * @param docMap - set of docs being collected
	 */
	static IDataMap collectInputNSRecords( NSRecord record, String name, IDataMap collectedDocs, HashMap<String,String> docMap) {
		// Depth-first walk over the record and every nested or referenced record. Named records
		// are stored as data under their name and entered in docMap, which stops a name from being
		// walked twice, so records that refer to each other do not recurse forever. Unnamed nested
		// records are walked for their children but not stored. docMap must be non-null whenever a
		// named record is met.
		if(collectedDocs == null) {
			collectedDocs = new IDataMap();	
		}
		if( name != null ) {
			collectedDocs.put(name, record.getAsData());
			docMap.put(name, name);
		}	
		NSField[] fields = record.getFields();
		for(NSField field : fields)
		{
			if(field instanceof NSRecord ) {
				NSRecord targetNSRecord;
				NSName ns;
				// This branch is reached only for references that are also NSRecord instances. The
				// reference's target record and target name are used, not the field's own.
				if(field instanceof NSRecordRef) {
					targetNSRecord = ((NSRecordRef)field).getNSRecord();
					ns = ((NSRecordRef)field).getTargetName();
				}
				else {
					targetNSRecord = (NSRecord) field;
					ns = targetNSRecord.getNSName();
				}	
				if( ns == null ) {
					collectInputNSRecords(targetNSRecord, null, collectedDocs, docMap);
				}
				else {
					String targetName = ns.toString();
					if(!docMap.containsKey(targetName)) {
						collectInputNSRecords(targetNSRecord, targetName, collectedDocs, docMap);
					}
				}
			}
		}	
		return collectedDocs;
	}
	
	/**
	 * set the calendar to the beginning of the hour
	 * @param cal
	 */
	static void beginningOfHour(Calendar cal) {
		if (cal != null) {
			// Each field is set to its calendar minimum, so minute, second and millisecond become
			// 0 while the hour is kept.
			cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
			cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
			cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		}

	}
	
	/**
	 * set the calendar to the beginning of the day
	 * @param cal
	 */
	static void beginningOfDay(Calendar cal) {
		if (cal != null) {
			beginningOfHour(cal);
			cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		}
	}
	
	/**
	 * set the calendar to the beginning of the week
	 * 
	 * @param cal
	 */
	static void beginningOfWeek(Calendar cal) {
		if (cal != null) {
			beginningOfDay(cal);
			// The time of day is cleared first; then DAY_OF_WEEK is set to its minimum, which is
			// Calendar.SUNDAY for a GregorianCalendar.
			cal.set(Calendar.DAY_OF_WEEK, cal.getMinimum(Calendar.DAY_OF_WEEK));
		}

	}
	
	/**
	 * set the calendar to the beginning of the month
	 * 
	 * @param cal
	 */
	static void beginningOfMonth(Calendar cal) {
		if (cal != null) {
			beginningOfDay(cal);
			cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(Calendar.DAY_OF_MONTH));
		}

	}

	/**
	 * set the calendar to the beginning of the year
	 * 
	 * @param cal
	 */
	static void beginningOfYear(Calendar cal) {
		if (cal != null) {
			beginningOfDay(cal);
			cal.set(Calendar.DAY_OF_YEAR, cal.getMinimum(Calendar.DAY_OF_YEAR));
		}

	}

	/**
	 * set the calendar to the beginning of the year following its date
	 * 
	 * @param cal
	 */
	static void beginningOfNextYear(Calendar cal) {
		if (cal != null) {
			beginningOfYear(cal);
			// The year is added after moving to the start of the year, so any moment in a year
			// ends up at midnight on 1 January of the next one.
			cal.add(Calendar.YEAR, 1);
		}

	}
	
	static ZonedDateTime ResetYear(ZonedDateTime time){
		// Moves to the first day of the year, then resetMonth truncates to midnight, giving the
		// start of the year in the value's own zone.
		return resetMonth(time.with(TemporalAdjusters.firstDayOfYear()));
	}
	
	static ZonedDateTime resetMonth(ZonedDateTime time){
		return time.with(TemporalAdjusters.firstDayOfMonth()).truncatedTo(ChronoUnit.DAYS);
	}
	
	static ZonedDateTime resetDay(ZonedDateTime time){
		return time.truncatedTo(ChronoUnit.DAYS);
	}
	
	static ZonedDateTime resetHour(ZonedDateTime time){
		return time.truncatedTo(ChronoUnit.HOURS);
	}
	
	static ZonedDateTime resetMinute(ZonedDateTime time){
		return time.truncatedTo(ChronoUnit.MINUTES);
	}
	static ZonedDateTime resetSecond(ZonedDateTime time){
		return time.truncatedTo(ChronoUnit.SECONDS);
	}

	static long toLocal(long utcTime) {
		GregorianCalendar time = new GregorianCalendar();
		time.setTimeInMillis(utcTime);
		// Adds the raw and daylight offsets of the system default zone at that instant, e.g. a
		// zone one hour east of UTC in daylight saving time adds 7,200,000 ms.
		long offset = time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET);
		return utcTime + offset;
	}

	static long toUTC(long localTime) {
		GregorianCalendar time = new GregorianCalendar();
		time.setTimeInMillis(localTime);
		// Subtracts the offsets in effect at localTime read as an instant, the reverse of toLocal.
		long offset = time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET);
		return localTime - offset;
	}
	static Instant toUTC ( ZonedDateTime zonedTime) {
		// The offset comes from the system default zone at the value's instant, not from the
		// value's own zone, and is subtracted. With a default zone at +02:00, the result is two
		// hours before the input instant.
		ZonedDateTime local = zonedTime.toInstant().atZone(ZoneId.systemDefault());
		long offset = local.getOffset().getTotalSeconds();
		return local.minusSeconds(offset).toInstant();
	}
	
	static void setBypassCheck(IDataMap input, boolean bypassCheck) {
		if (bypassCheck) {
			// The flag is added only when requested; false leaves the input unchanged.
			input.put("bypassFunctionalPrivilegeAndDLS", "_iwant_to_bypass");
		}	
	}

	static void setBypassCheck(IDataMap input) {
		setBypassCheck(input, true);			
	}

	
	static IData invokeService(IDataMap input, String svcFolder, String name, String key, String keyToPass, boolean bypassCheck) throws Exception {
		// Only this one value, under keyToPass, and the optional bypass flag go into the new
		// service input; nothing else from input is passed.
		String value = AdminAPIUtils.getRequiredStrParam(input, key);		
		IDataMap serviceInput = new IDataMap();
		serviceInput.put(keyToPass, value);	
		setBypassCheck(serviceInput, bypassCheck);
		return Service.doInvoke(svcFolder, name , serviceInput.getIData());
	}
	
	static IData invokeService(IDataMap input, String svcFolder, String name, String key, String keyToPass) throws Exception {
		// The overloads default bypassCheck to false and keyToPass to key.
		return invokeService(input, svcFolder, name, key, keyToPass, false);			
	}
	
	static IData invokeService(IDataMap input, String svcFolder, String name, String key) throws Exception {
		return invokeService(input, svcFolder, name, key, key);			
	}

	static void sortTable(Table table, IDataMap input) {
		String sortCol = input.getAsString("sortColumn"); 
		// A missing or empty sortColumn leaves the table in its current order.
		if (sortCol == null || sortCol.length() <= 0){
			return;
		}
		String sortAscend = input.getAsString("sortAscending"); 
		// Only a case-insensitive "true" gives ascending; any other value, or none, passes false.
		boolean ascending = (sortAscend != null && sortAscend.equalsIgnoreCase("true")) ? true : false;
		TableSorter sorter;
		// A SERVICENAME column, in any letter case, uses ServiceNameTableSorter; every other
		// column uses TableSorter.
		if (isServiceName(sortCol)) {
			sorter = new ServiceNameTableSorter(table, sortCol, ascending); 
		} else {
			sorter = new TableSorter(table, sortCol, ascending); 
		}
		sorter.sort();
	}
	
	static boolean isServiceName(String columnName){
	    return "SERVICENAME".equalsIgnoreCase(columnName);
	}
	
	static IDataMap getTableValues(IData idata, String key) {
		IDataMap resultMap = new IDataMap();
		Values[] values = getValues(idata, key);
		resultMap.put(key, values);
		return resultMap;		
	}
	
	static Values[] getValues (IData idata, String key) {
		Table table = getTable (idata, key);
		// A missing or non-Table entry yields an empty array rather than null, since instanceof is
		// false for null.
		if (table instanceof Table) {
			return table.getValues();
		} else {
			return new Values[0];
		}
	}
	
	static Table getTable (IData idata, String tableName) {
		Table table = null;
		Object result = ValuesEmulator.get(idata, tableName);
		if (result instanceof Table) {
			table = (Table)result;
		}
		return table;
	}
	
	static short getColumnIndex (Table table, String columnName) {
		// Returns the index of the first column whose name matches ignoring case, e.g. columns
		// {"id","Name"} with "name" give 1. It returns -1 when nothing matches or an argument is
		// null.
		short colunmIndex = -1;
        if (table == null || columnName == null) {
            return colunmIndex;
        }
        short i = 0;
        String[] columns = table.getColumnNames();
        for (String column: columns) {
            if (column != null && column.equalsIgnoreCase(columnName)) {
                colunmIndex = i;
                return colunmIndex;
            }
            i++;
        }

        return colunmIndex;
    }
	
	static String[] getStringArray(IDataMap input, String name, String listName) {
		// Order of preference: a String[] under name; then a String[] under listName when name
		// also holds a single value; then that single value wrapped in a one-element array. The
		// result is null when name has no value.
		if (input.get(name) instanceof String[]) {
			// A repeated query parameter arrives as a String[] under its own name.
			return (String[]) input.get(name);
		}
		String parameter = input.getAsString( name );
		if( parameter != null ) {
			Object stringArray = input.get(listName);
			if(stringArray instanceof String[]) {
				return (String[])stringArray;
			}
			else {
				return new String[]{parameter};
			}
		}
		return null;
	}
	
	static ZonedDateTime getZonedDateTime(Instant instant, TimeZone tz) {
		try{
			// If the zone's rules cannot be loaded, the error is logged and the zone named by the
			// user.timezone system property is used instead.
			return ZonedDateTime.ofInstant(instant, tz.toZoneId());
		}
		catch(ZoneRulesException e) {
			AdminAPILogUtil.error(e);
			String userTZ = System.getProperty(USER_TZ);
			return ZonedDateTime.ofInstant(instant, ZoneId.of(userTZ));
		}
	}

}
