/*
 * Serves the archive monitor admin endpoints by calling the monitor archive services and reshaping
 * their output for the API. Each endpoint first calls MonitorHelper.throwExIfNotEnabled, then
 * delegates to a private helper and turns any later exception into an AdminAPIException with
 * status 400. Archive and delete copy the allowed request keys into one service input and fix the
 * cut-off date as a GMT string. They then call one service per data type and gather each reply's
 * message and errorMessage strings. The read endpoints fetch records and replace date strings in
 * named fields with epoch milliseconds, and results also sorts and pages its records.
 */
package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

@Resource(name = "Archive monitor", internal = true)
public class ArchiveResource {
   private static final String WS_MON_SVC_ARCHIVE_FOLDER = "ws.monitor.archive";
   private static final String PUB_MON_SVC_ARCHIVE_FOLDER = "pub.monitor.archive";
   private static final String GET_RESULTS = "getResults";
   private static final String GET_ARCHIVE_INFO = "getArchiveInfo";
   private static final String GET_ARCHIVE_STATUS = "getArchiveStatus";
   private static final String SERVICE_ARCHIVE = "serviceArchive";
   private static final String DOCUMENT_ARCHIVE = "documentArchive";
   private static final String SERVER_ARCHIVE = "serverArchive";
   private static final String ARCHIVE_SUFFIX = "Archive";
   private static final String ARCHIVE_ACTION = "archiveAction";
   private static final String ARCHIVE = "ARCHIVE";
   private static final String DELETE = "DELETE";
   /**
    * Fallback look-back in days, used when neither todate nor a non-negative days value is given.
    */
   private static final int DAYS_DEFAULT = 30;

   private static final String ARCHIVE_INFO_K = "archiveInfo";
   private static final String ARCHIVE_STATUS_K = "archiveStatus";
   private static final String ARCHIVE_RESULTS_K = "archiveResults";
   private static final String MESSAGE_K = "message";
   private static final String ERROR_MESSAGE_K = "errorMessage";
   private static final String DAYS_K = "days";
   private static final String ACTION_K = "archiveAction";
   private static final String LOCALE_K = "locale";
   private static final String TO_DATE_K = "todate";
   private static final String START_DATE_K = "startDate";
   private static final String BATCH_SIZE_K = "batchSize";
   private static final String SERVICE_STATUS_K = "status";
   /**
    * Request keys copied into the archive service input; createSubset keeps only those with
    * non-null values, and "days" is later removed again by formatDate.
    */
   private static final String parameters[] = {ACTION_K, LOCALE_K, TO_DATE_K, DAYS_K, BATCH_SIZE_K, BATCH_SIZE_K, SERVICE_STATUS_K, "region"};
   private static final String LIST_SUFFIX = "List";
   private static final String DATA_PARAM = "dataTypes[]";
   private static final String DATA_PARAM_LIST = DATA_PARAM + LIST_SUFFIX;
   /**
    * Service names called when the request names no data types.
    */
   private static final String archiveTypes[] = {SERVICE_ARCHIVE, DOCUMENT_ARCHIVE, SERVER_ARCHIVE};
   private static final String COMPONENT_K = "COMPONENT";
   private static final String PROCESS_ARCHIVE = "PROCESS ARCHIVE";
   private static final String EARLIEST_K = "EARLIEST";
   private static final String LATEST_K = "LATEST";
   private static final String INSERT_K = "CTRL_INSERT_DT";
   private static final String UPDATE_K = "CTRL_UPDATE_DT";
   private static final String UPDATE_DATE_K = "update_date";
   /**
    * auditFormat is parsed in the server's default zone for status and info. TZformat carries a
    * zone name and is used for results. format writes the GMT cut-off date sent to the archive
    * services.
    */
   private static final String auditFormat = "yyyy-MM-dd HH:mm:ss.SSS";
   private static final String TZformat = "yyyy-MM-dd HH:mm:ss zzz";
   private static final String format = "yyyy-MM-dd HH:mm:ss";

   @ResourceOperation(description = "Gets the archive results.",
      method = "GET",
      url = "/admin/monitor/archive/results")
   public IDataMap results(IDataMap input) throws AdminAPIException {
      MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
      // The enabled check sits outside the try, so its exception reaches the caller unwrapped
      // rather than as a 400.
      try {
         return getResults(input);
      } catch (Exception e) {
         throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
      }
   }

   @ResourceOperation(description = "Gets the status of the archive.",
      method = "GET",
      url = "/admin/monitor/archive/status")
   public IDataMap status(IDataMap input) throws AdminAPIException {
      MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
      try {
         return getArchiveStatus(input);
      } catch (Exception e) {
         throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
      }
   }

   @ResourceOperation(description = "Gets the summary of the archive.",
      method = "GET",
      url = "/admin/monitor/archive/info")
   public IDataMap information(IDataMap input) throws AdminAPIException {
      MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
      try {
         return getArchiveInfo(input);
      } catch (Exception e) {
         throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
      }
   }

   @ResourceOperation(description = "Archive service, document or server logs.",
      method = "POST",
      url = "/admin/monitor/archive")
   public IDataMap archive(IDataMap input) throws AdminAPIException {
      MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
      try {
         // archiveAction is required on POST and may be ARCHIVE or DELETE, so this endpoint can
         // also delete.
         validAction(input);
         String[] dataType = getArchiveDataTypes(input);
         return invokeArchive(input, dataType);
      } catch (Exception e) {
         throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
      }
   }

   @ResourceOperation(description = "Delete service, document or server logs.",
      method = "DELETE",
      url = "/admin/monitor/archive")
   public IDataMap delete(IDataMap input) throws AdminAPIException {
      MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
      try {
         // Overwrites any action the caller sent, which is why delete skips validAction.
         setArchiveAction(input, DELETE);
         String[] dataType = getArchiveDataTypes(input);
         return invokeArchive(input, dataType);
      } catch (Exception e) {
         throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
      }
   }

   private void setArchiveAction(IDataMap input, String action) {
      input.put(ARCHIVE_ACTION, action);
   }

   private String[] getArchiveDataTypes(IDataMap input) {
      // Caller-supplied types get "Archive" appended in place, e.g. "document" becomes
      // "documentArchive"; the values are not checked against archiveTypes.
      String[] dataTypes = MonitorHelper.getStringArray(input, DATA_PARAM, DATA_PARAM_LIST);
      if (dataTypes == null) return archiveTypes; // default to all three if none specified
      return getServices(dataTypes);
   }

   private String[] getServices(String[] archiveData) {
      for (int i = 0; i < archiveData.length; i++) {
         archiveData[i] = archiveData[i] + ARCHIVE_SUFFIX;
      }
      return archiveData;
   }

   private IDataMap invokeArchive(IDataMap input, String... services) throws Exception {
      // One input map is built once and reused for every service call, so every data type gets the
      // same action and cut-off date.
      IDataMap in = createServiceInput(input, parameters);
      MonitorHelper.setBypassCheck(in);
      ArrayList<String> messages = new ArrayList<String>();
      ArrayList<String> errors = new ArrayList<String>();
      // Replies are read in the order of services, so message i follows that order; a service that
      // returns no message adds nothing.
      for (String service : services) {
         IData out = Service.doInvoke(PUB_MON_SVC_ARCHIVE_FOLDER, service, in.getIData());
         addToResult(messages, errors, out);
      }
      // The message and errorMessage keys appear only when they hold at least one string, so the
      // output may be an empty map.
      IDataMap output = new IDataMap();
      addMessages(output, MESSAGE_K, messages);
      addMessages(output, ERROR_MESSAGE_K, errors);
      return output;
   }

   private void addMessages(IDataMap output, String key, ArrayList<String> list) {
      if (list.size() > 0) {
         output.put(key, list.toArray(new String[list.size()]));
      }
   }

   private void addToResult(ArrayList<String> messages, ArrayList<String> errors, IData res) {
      IDataCursor cursor = res.getCursor();
      addToList(cursor, messages, MESSAGE_K);
      addToList(cursor, errors, ERROR_MESSAGE_K);
      cursor.destroy();
   }

   private void addToList(IDataCursor cursor, ArrayList<String> list, String key) {
      Object value = IDataUtil.get(cursor, key);
      // Missing keys and non-String values are ignored.
      if (value instanceof String) {
         list.add((String)value);
      }
   }

   private void formatDate(IDataMap in) {
      // days is removed so it never reaches the service; it only feeds the todate computation.
      Object daysVal = in.remove(DAYS_K);
      Long time = in.getAsLong(TO_DATE_K, -1L);
      // An explicit todate in epoch milliseconds wins over days. For example, 0 is formatted as
      // "1970-01-01 00:00:00" in GMT.
      if (time > -1) {
         String formattedDate = formatDate(time);
         in.put(TO_DATE_K, formattedDate);
      } else {
         int days = -1;
         if (daysVal != null) {
            days = DataConverter.getAsInteger(daysVal, -1);
         }
         // A missing, unparseable or negative days value becomes 30. Zero is kept and means the
         // start of today.
         if (days <= -1) {
            days = DAYS_DEFAULT;
         }
         // The cut-off is the start of the day N days back in the region's zone, then written as a
         // GMT string.
         String formattedDate = formatDays(in, days);
         in.put(TO_DATE_K, formattedDate);
      }
   }

   private String formatDays(IDataMap in, int days) {
      long startOfDay = getStartOfDay(in, days);
      String formattedDate = formatDate(startOfDay);
      return formattedDate;
   }

   /**
    * 
    * @param in map containing region parameter
    * @param days how many days ago to count from now
    * @return epoch in milliseconds of now minus days, reset to the start of that day
    */
   private long getStartOfDay(IDataMap in, int days) {
      // region is read as a time zone ID; an ID that Java does not recognise makes
      // TimeZone.getTimeZone return GMT.
      String region = in.getAsNonEmptyString("region", null);
      TimeZone tz = getTimeZone(region);
      Instant instant = Instant.now();
      long now = instant.toEpochMilli();
      long todate = now;
      if (days >= 0) {
         // Days are stepped back as fixed 24-hour spans from now, using long arithmetic; e.g. 2
         // days subtracts 172,800,000 ms before the day is reset.
         todate = now - days * 86400000L;
         instant = Instant.ofEpochMilli(todate);
      }
      ZonedDateTime zdt = MonitorHelper.getZonedDateTime(instant, tz);
      Instant reset = MonitorHelper.resetDay(zdt).toInstant();
      return reset.toEpochMilli();
   }

   private String formatDate(long epochMillisec) {
      // Output is always GMT whatever the region, so midnight in a UTC+2 region is written as
      // 22:00:00 on the previous day.
      TimeZone tz = TimeZone.getTimeZone("GMT");
      SimpleDateFormat formatter = new SimpleDateFormat(ArchiveResource.format);
      formatter.setTimeZone(tz);
      return formatter.format(new Date(epochMillisec));
   }

   private IDataMap getResults(IDataMap input) throws Exception {
      IData in = createGetResultInput(input);
      IData out = Service.doInvoke(WS_MON_SVC_ARCHIVE_FOLDER, GET_RESULTS, in);
      // When the service returns no table, the response has an empty array and totalCounts 0.
      Table table = MonitorHelper.getTable(out, ARCHIVE_RESULTS_K);
      int length = 0;
      IData[] results = new IData[0];
      if (table != null) {
         // Sorting happens before paging, so pages follow the requested order.
         MonitorHelper.sortTable(table, input);
         results = table.getValues();
         // totalCounts is the full record count taken before paging, so clients can size their
         // page controls.
         length = results.length;
         results = PageUtil.getPage(input, results);
      }
      // Only the returned page is converted. A zone name in each value decides its instant, and no
      // local shift is applied.
      convertDateTimeToEpochTime(TZformat, false, results, INSERT_K, UPDATE_K);
      IDataMap resultMap = new IDataMap();
      resultMap.put("totalCounts", length);
      resultMap.put(ARCHIVE_RESULTS_K, results);
      return resultMap;
   }

   private IDataMap getArchiveStatus(IDataMap input) throws Exception {
      // The request input is ignored; the service gets an empty IData.
      IData out = Service.doInvoke(PUB_MON_SVC_ARCHIVE_FOLDER, GET_ARCHIVE_STATUS, IDataFactory.create());
      IData[] results = MonitorHelper.getValues(out, ARCHIVE_STATUS_K);
      // update_date is parsed in the server's default zone and then passed through
      // MonitorHelper.toLocal.
      convertDateTimeToEpochTime(auditFormat, true, results, UPDATE_DATE_K);
      IDataMap output = new IDataMap();
      output.put(ARCHIVE_STATUS_K, results);
      return output;
   }

   private IDataMap getArchiveInfo(IDataMap input) throws Exception {
      IData out = Service.doInvoke(PUB_MON_SVC_ARCHIVE_FOLDER, GET_ARCHIVE_INFO, IDataFactory.create());
      IData[] results = MonitorHelper.getValues(out, ARCHIVE_INFO_K);
      // Drops records whose COMPONENT is "PROCESS ARCHIVE" in any letter case, and also records
      // that have no COMPONENT.
      results = removeUnrelatedEntries(results);
      convertDateTimeToEpochTime(auditFormat, true, results, EARLIEST_K, LATEST_K);
      IDataMap output = new IDataMap();
      output.put(ARCHIVE_INFO_K, results);
      return output;
   }

   private void convertDateTimeToEpochTime(String format, boolean toLocalTime, IData[] archInfo, String... keys) {
      // One formatter is created per call and shared by all entries and keys. SimpleDateFormat
      // holds state, so a new instance per call keeps concurrent requests apart.
      SimpleDateFormat formatter = createFormatter(format, toLocalTime);
      for (IData entry : archInfo) {
         IDataCursor cursor = entry.getCursor();
         for (String key : keys) {
            replaceDateTimeWithEpochTime(formatter, toLocalTime, cursor, key);
         }
         cursor.destroy();
      }
   }

   private SimpleDateFormat createFormatter(String format, boolean toLocalTime) {
      TimeZone tz = TimeZone.getDefault();
      if (!toLocalTime) {
         tz = TimeZone.getTimeZone("GMT");
      }
      SimpleDateFormat formatter = new SimpleDateFormat(format);
      formatter.setTimeZone(tz);
      return formatter;
   }

   private void replaceDateTimeWithEpochTime(SimpleDateFormat formatter, boolean toLocalTime, IDataCursor cursor,
                                             String key) {
      Object value = IDataUtil.get(cursor, key);
      // Non-String values are left as they are. Strings that fail to parse also keep their
      // original text, so one field can come back as either a string or a number.
      if (value instanceof String) {
         long time = convertDateTimeToEpochTime(formatter, (String)value);
         if (time != -1) {
            long epochMilli = time;
            if (toLocalTime) {
               epochMilli = MonitorHelper.toLocal(epochMilli);
            }
            IDataUtil.put(cursor, key, epochMilli);
         }
      }
   }

   /** 
    * @param formatter formatter
    * @param value date string to convert
    * @return epoch time [ms] or -1 if an error occurred
    */
   private long convertDateTimeToEpochTime(SimpleDateFormat formatter, String value) {
      try {
         // parse(String) reads from the start of the value, so trailing text after a matching date
         // is ignored.
         Date date = formatter.parse(value);
         return date.getTime();
      } catch (ParseException e) {
         return -1L;
      }
   }

   private IData[] removeUnrelatedEntries(IData[] results) {
      ArrayList<IData> result = new ArrayList<IData>();
      Arrays.stream(results).forEach(entry -> {
         String value = ValuesEmulator.getString(entry, COMPONENT_K);
         if ((value != null) && (!PROCESS_ARCHIVE.equalsIgnoreCase(value))) {
            result.add(entry);
         }
      });
      return result.toArray(new IData[result.size()]);
   }

   private IDataMap setOutputParameters(IData idata, String... keys) {
      return createSubset(new IDataMap(idata), keys);
   }

   /**
    * Builds a new map holding only the listed keys whose values are non-null; absent keys are
    * simply left out.
    */
   private IDataMap createSubset(IDataMap input, String... keys) {
      IDataMap result = new IDataMap();
      Arrays.stream(keys).forEach(key -> {
            Object value = input.get(key);
            if (value != null) {
               result.put(key, value);
            }
         }
      );
      return result;
   }

   /**
    * Only startDate is forwarded to getResults. Sorting and paging keys stay in the original input
    * and are applied locally afterwards.
    */
   private IData createGetResultInput(IDataMap input) {
      IDataMap in = new IDataMap(input);
      IDataMap out = new IDataMap();
      Object daysVal = in.remove(DAYS_K);
      // startDate in epoch milliseconds takes precedence; otherwise it is derived from days
      // exactly as formatDate does, defaulting to 30.
      Long startDate = in.getAsLong(START_DATE_K);
      if (startDate == null) {
         int days = -1;
         if (daysVal != null) {
            days = DataConverter.getAsInteger(daysVal, -1);
         }
         if (days <= -1) {
            days = DAYS_DEFAULT;
         }
         // The original input is passed so the region key is still available for the zone lookup.
         startDate = getStartOfDay(input, days);
      }
      if (startDate != null) {
         out.put(START_DATE_K, MonitorHelper.toUTC(startDate));
      }
      return out.getIData();
   }

   private IDataMap createServiceInput(IDataMap input, String... keys) {
      IDataMap result = createSubset(input, keys);
      // Runs after the subset is made, so todate is always set, even when the caller sent neither
      // todate nor days.
      formatDate(result);
      return result;
   }

   private TimeZone getTimeZone(String region) {
      // Without a region, the server's default zone decides where a day starts.
      if (region != null) {
         return TimeZone.getTimeZone(region);
      }
      return TimeZone.getDefault();
   }

   private void validAction(IDataMap input)
      throws AdminAPIException {
      String action = AdminAPIUtils.getRequiredStrParam(input, ARCHIVE_ACTION);
      if (!ARCHIVE.equals(action) && !DELETE.equals(action)) {
         // The message arguments are the parameter name, the rejected value and the two allowed
         // actions.
         throw new AdminAPIException("30.371", new Object[]{ACTION_K, action, ARCHIVE, DELETE}, 400);
      }
   }
}
