/*
 * Groups timestamped monitoring records into consecutive time intervals and builds a summary from
 * them. getSummaryDetails first lets setDateRelatedParameters fill in time zone, graph type, date
 * range and interval size in the shared input map, which is marked TIME_ALREADY_SET so later calls
 * reuse those values. It then builds the interval list, drops records earlier than the range, and
 * assigns each remaining record to an interval by a forward-only search, so records are expected
 * in ascending time order. Subclasses supply the timestamp column, the interval objects,
 * per-record statistics and the output shape, while replaceTimeStamps adds formatted date strings
 * beside the raw timestamp columns.
 */
package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.res.monitor.Graph.GraphType;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Abstract monitoring resource that consolidates some methods required by
 * timeline based retrievals
 *
 */
public abstract class AbstractMonitorResource {

	/**
	 * Maps each raw timestamp column to the key that receives its formatted string; columns
	 * missing from this map are left unformatted.
	 */
	private static final HashMap<String, String> timestamp2timeStringMap = new HashMap<>();

	static {
		timestamp2timeStringMap.put("FIRSTTIME", "FIRSTTIMESTRING");
		timestamp2timeStringMap.put("LASTTIME", "LASTTIMESTRING");
		timestamp2timeStringMap.put("AUDITTIMESTAMP", "AUDITTIMESTRING");
	}

	static String[] timestampColumns = new String[] { "FIRSTTIME", "LASTTIME", "AUDITTIMESTAMP" };

	/**
	 * Mutates input through setDateRelatedParameters, so the same map must be passed to later
	 * calls that read "_TIME_ZONE" or "graphType".
	 */
	public IDataMap getSummaryDetails(final IData[] entries, final IDataMap input) {

		setDateRelatedParameters(input);

		final TimeZone tz = getTimeZone(input);

		long toDate = input.getAsLong("toDate");
		long fromDate = input.getAsLong("fromDate");
		// -1 when no custom size was computed; only CUSTOM_GRAPH steps by this value.
		long customIncrement = input.getAsLong("customIntervalInMillisec", -1l);
		final GraphType type = (GraphType) input.get("graphType");

		fromDate = MonitorHelper.toLocal(fromDate);
		toDate = MonitorHelper.toLocal(toDate);
		// Returns null when every entry is earlier than fromDate, which hasNoEntries below treats
		// like an empty array.
		final IData[] services = removeEarlyEntries(entries, fromDate, getTimestampColumn());

		// no services found just return the empty intervals
		final List<Interval> intervals = createIntervals(fromDate, toDate, type, tz, customIncrement);
		if (hasNoEntries(services)) {
			return createSummaryOutput(intervals, type);
		}

		return collectIntervalStatistics(services, intervals, type);
	}

	private IDataMap collectIntervalStatistics(final IData[] entries, final List<Interval> intervals,
			final GraphType type) {

		// The search start only moves forward, so an entry older than the current interval finds
		// no match and ends the loop.
		Integer index = 0;
		Interval interval = null;
		long serviceTime;
		for (final IData entry : entries) {

			serviceTime = getTime(entry, getTimestampColumn());
			// -1 is getTime's value for a missing column; such entries are skipped rather than
			// ending the loop.
			if (serviceTime == -1) {
				continue;
			}

			interval = findInterval(intervals, serviceTime, index);
			// With ascending entries, a time past the last interval means every later entry is
			// past it too.
			if (interval == null) {
				break;
			}

			// Resuming at the matched interval, not the one after, lets several entries fall into
			// the same interval.
			index = intervals.indexOf(interval);
			collectStats(entry, interval);
		}
		return createSummaryOutput(intervals, type);
	}

	/**
	 * Aligns both ends to interval starts and extends the end to the next boundary, then trims.
	 * For example, an hourly range from 10:20 to 13:15 aligns to 10:00 and 13:00, extends to
	 * 14:00, yields 10-11, 11-12, 12-13 and 13-14, and trims the last end to 13:15.
	 */
	protected List<Interval> createIntervals(final long fromDate, final long toDate, final GraphType type,
			final TimeZone tz, final long customIncrement) {

		final Calendar toInterval = getStartCalendar(toDate, type, tz);
		final Calendar fromInterval = getStartCalendar(fromDate, type, tz);
		Calendar toNextInterval;
		// A toDate exactly on a boundary needs no extra interval.
		if (toInterval.getTimeInMillis() == toDate) {
			toNextInterval = toInterval;
		} else {
			toNextInterval = getNextStartCalendar(toInterval, type, customIncrement);

		}

		final List<Interval> intervals = createIntervals(type, fromInterval, toNextInterval, customIncrement);
		// Custom graphs clip both ends to the exact requested bounds; the other types keep an
		// aligned first start.
		if (GraphType.CUSTOM_GRAPH == type) {
			resetFirstIntervalTime(intervals, fromDate);
			resetLastIntervalTime(intervals, toDate);

		} else {
			resetLastIntervalTime(intervals, toDate, toNextInterval);
		}
		return intervals;
	}

	/**
	 * Emits back-to-back intervals from beginCal until the start reaches endCal; equal calendars
	 * give one zero-length interval, so the list is never empty.
	 */
	private List<Interval> createIntervals(final GraphType type, final Calendar beginCal, final Calendar endCal,
			final long customIncrement) {

		final List<Interval> intervals = new ArrayList<>();
		Interval interval;

		if (beginCal.compareTo(endCal) == 0) {
			interval = createInterval(beginCal.getTimeInMillis(), beginCal.getTimeInMillis());
			intervals.add(interval);
			return intervals;
		}

		Calendar end;

		for (Calendar begin = (Calendar) beginCal.clone(); begin.before(endCal); begin = end) {
			end = getNextStartCalendar(begin, type, customIncrement);
			interval = createInterval(begin.getTimeInMillis(), end.getTimeInMillis());
			intervals.add(interval);
		}

		return intervals;
	}

	private Interval findInterval(final List<Interval> intervals, final long serviceTime, final int index) {
		Interval interval;
		for (int i = index; i < intervals.size(); i++) {
			interval = intervals.get(i);

			if (interval.timeIsInInterval(serviceTime)) {
				return interval;
			}
		}
		return null;
	}

	/**
	 * Derives the query window once per input map: a missing or non-positive toDate becomes now,
	 * and a missing or out-of-range fromDate becomes toDate minus the duration in hours.
	 */
	protected void setDateRelatedParameters(final IDataMap input) {

		final String timeSet = "TIME_ALREADY_SET";
		boolean alreadySet = input.getAsBoolean(timeSet);
		if (alreadySet) {
			// parameters already set and converted to UTC
			return;
		}

		final int duration = getDuration(input);

		final String region = input.getAsNonEmptyString("region", null);

		final TimeZone tz = getTimeZone(region);
		input.put("_TIME_ZONE", tz);

		Long toDateParam = input.getAsLong("toDate");
		boolean toDateSpecified = (toDateParam != null && toDateParam > 0);

		if (false == toDateSpecified) {
			toDateParam = getCurrentTime();
		}

		long toDate = toDateParam;

		final Long fromDateParam = input.getAsLong("fromDate");

		boolean fromDateSpecified = false;

		// fromDate counts only if non-negative and not after toDate; with the default 48 hours the
		// fallback is toDate - 172,800,000 ms.
		fromDateSpecified = (fromDateParam != null && fromDateParam >= 0 && fromDateParam <= toDate);

		long fromDate;
		if (fromDateSpecified) {
			fromDate = fromDateParam.longValue();
		} else {
			fromDate = toDate - ((long) duration * 3600 * 1000);
		}

		// A custom graph is chosen only when both ends were given explicitly; otherwise the graph
		// type follows from the span.
		if (fromDateSpecified && toDateSpecified) {
			setCustomDateParameters(input, fromDate, toDate);

		} else {

			final Graph.GraphType type = getGraphType(fromDate, toDate, tz);
			final Calendar startIntervalOf = getStartCalendar(fromDate, type, tz);
			Calendar calFrom = Calendar.getInstance(tz);
			calFrom.setTimeInMillis(fromDate);

			// A derived fromDate that falls inside an interval moves forward to the next boundary,
			// so the first interval is whole; hourly, 10:20 becomes 11:00.
			if ((false == fromDateSpecified) && (startIntervalOf.before(calFrom))) {
				calFrom = getNextStartCalendar(startIntervalOf, type, -1l);
				fromDate = calFrom.getTimeInMillis();
			}

			input.put("graphType", type);
		}

		// The graph type and alignment above use the unconverted values; getSummaryDetails passes
		// the stored values through MonitorHelper.toLocal before building intervals.
		toDate = MonitorHelper.toUTC(toDate);
		fromDate = MonitorHelper.toUTC(fromDate);

		input.put("toDate", toDate);
		input.put("fromDate", fromDate);
		input.put(timeSet, true);

	}

	/**
	 * Splits the span into customIntervals parts (30 when absent or non-positive), rounding the
	 * part length up to whole seconds. For 100 s and 30 parts, 100/30 = 3 with remainder 10,
	 * giving 4 s = 4000 ms and 25 intervals; a zero span gives 1 s.
	 */
	private void setCustomDateParameters(final IDataMap input, final long fromDate, final long toDate) {
		final int noOfIntervals = 30;

		final long durationMilli = toDate - fromDate;

		final long durationSec = durationMilli / 1000;

		final int customIntervals = input.getAsInteger("customIntervals", -1);

		final long intervalSec;

		long intervalMilli;
		final int noIntervals = (customIntervals > 0) ? customIntervals : noOfIntervals;

		if (durationSec == 0) {
			intervalSec = 1;
		} else {
			intervalSec = (durationSec / noIntervals) + ((durationSec % noIntervals) != 0 ? 1 : 0);
		}

		intervalMilli = intervalSec * 1000;

		input.put("graphType", GraphType.CUSTOM_GRAPH);
		input.put("customIntervalInMillisec", intervalMilli);

	}

	private TimeZone getTimeZone(final String region) {
		// A null region falls back to the JVM default zone; an unrecognised zone ID yields GMT
		// from TimeZone.getTimeZone.
		return (region != null) ? TimeZone.getTimeZone(region) : TimeZone.getDefault();
	}

	/**
	 * durationInHours takes precedence over durationInHrs; non-positive values in either are
	 * ignored, ending at 48.
	 */
	private int getDuration(final IDataMap input) {
		int duration = input.getAsInteger("durationInHours", -1);
		if (duration > 0) {
			return duration;
		}

		// return 2 days by default
		duration = input.getAsInteger("durationInHrs", 48);
		return (duration > 0) ? duration : 48;
	}

	/**
	 * Returns a calendar in tz set to the start of the interval that contains dateTime; a type
	 * outside the four handled leaves dateTime unchanged.
	 */
	private Calendar getStartCalendar(final long dateTime, final GraphType type, final TimeZone tz) {

		Instant instant = Instant.ofEpochMilli(dateTime);
		ZonedDateTime zdt = MonitorHelper.getZonedDateTime(instant, tz);

		final Calendar startTimeOfInterval;
		startTimeOfInterval = Calendar.getInstance(tz);
		startTimeOfInterval.setTimeInMillis(dateTime);

		if (type == GraphType.DAILY_GRAPH) {

			ZonedDateTime reset = MonitorHelper.resetDay(zdt);
			startTimeOfInterval.setTime(Date.from(reset.toInstant()));
		} else if (type == GraphType.HOURLY_GRAPH) {

			ZonedDateTime reset = MonitorHelper.resetHour(zdt);
			startTimeOfInterval.setTime(Date.from(reset.toInstant()));
		} else if (type == GraphType.MONTHLY_GRAPH) {

			ZonedDateTime reset = MonitorHelper.resetMonth(zdt);
			startTimeOfInterval.setTime(Date.from(reset.toInstant()));
		} else if (type == GraphType.CUSTOM_GRAPH) {

			// reset to second
			ZonedDateTime reset = MonitorHelper.resetSecond(zdt);
			startTimeOfInterval.setTime(Date.from(reset.toInstant()));
		}

		return startTimeOfInterval;
	}

	/**
	 * Custom graphs add the fixed millisecond step; the other types add one calendar hour, day or
	 * month in the calendar's zone via ZonedDateTime, so month lengths vary.
	 */
	private Calendar getNextStartCalendar(final Calendar cal, final GraphType type,
			final long customIncrementInMillisec) {
		final Calendar resCal = (Calendar) cal.clone();
		long time = cal.getTimeInMillis();

		if (GraphType.CUSTOM_GRAPH == type) {
			time = time + customIncrementInMillisec;
			resCal.setTimeInMillis(time);
			return resCal;
		}

		TimeZone tz = cal.getTimeZone();

		Instant instant = Instant.ofEpochMilli(time);
		ZonedDateTime zdt = MonitorHelper.getZonedDateTime(instant, tz);

		if (GraphType.HOURLY_GRAPH == type) {
			ZonedDateTime next = zdt.plusHours(1);
			resCal.setTime(Date.from(next.toInstant()));

		} else if (GraphType.DAILY_GRAPH == type) {
			ZonedDateTime next = zdt.plusDays(1);
			resCal.setTime(Date.from(next.toInstant()));

		} else if (GraphType.MONTHLY_GRAPH == type) {
			ZonedDateTime next = zdt.plusMonths(1);
			resCal.setTime(Date.from(next.toInstant()));
		}

		return resCal;
	}

	private void resetLastIntervalTime(final List<Interval> entries, final long toDate, final Calendar interval) {
		// Only trims when the end was extended past toDate, that is, when toDate fell inside the
		// last interval.
		if (toDate >= interval.getTimeInMillis()) {
			return;
		}
		resetLastIntervalTime(entries, toDate);
	}

	/**
	 * Adjusts the end (toDate) of the last interval.
	 */
	private void resetLastIntervalTime(final List<Interval> intervals, final long toDate) {
		if (intervals == null || intervals.size() <= 0) {
			return;
		}

		Interval lastEntry = intervals.get(intervals.size() - 1);
		lastEntry.setEndTime(toDate);
	}

	private void resetFirstIntervalTime(final List<Interval> intervals, final long fromDate, final Calendar interval) {
		if (fromDate <= interval.getTimeInMillis()) {
			return;
		}

		resetFirstIntervalTime(intervals, fromDate);
	}

	/**
	 * Adjusts the start (fromDate) of the first interval.
	 */
	private void resetFirstIntervalTime(final List<Interval> intervals, final long fromDate) {
		if (intervals == null || intervals.size() <= 0) {
			return;
		}

		final Interval firstEntry = intervals.get(0);
		firstEntry.setStartTime(fromDate);
	}

	/**
	 * Returns -1 for a null record or key, or when the key is absent; the cursor is destroyed
	 * after the single read.
	 */
	protected long getTime(final IData idata, final String key) {
		if ((null == idata) || (null == key)) {
			return -1;
		}

		final IDataCursor idc;

		idc = idata.getCursor();
		final long serviceTime = IDataUtil.getLong(idc, key, -1L);
		idc.destroy();

		return serviceTime;
	}

	/**
	 * Counts calendar months inclusively; for example, 31 January to 1 June of the same year gives
	 * 5 - 0 + 1 = 6, which selects MONTHLY_GRAPH. Shorter spans are daily from 48 hours
	 * (172,800,000 ms) upward and hourly below that.
	 */
	private Graph.GraphType getGraphType(final long fromDate, final long toDate, final TimeZone tz) {
		final Calendar fromCal = Calendar.getInstance(tz);
		fromCal.setTimeInMillis(fromDate);
		final Calendar toCal = Calendar.getInstance(tz);
		toCal.setTimeInMillis(toDate);
		final int years = toCal.get(Calendar.YEAR) - fromCal.get(Calendar.YEAR);
		int adjust = (12 * years);

		final int months = adjust + toCal.get(Calendar.MONTH) - fromCal.get(Calendar.MONTH) + 1;

		if (months >= 6) {
			return GraphType.MONTHLY_GRAPH;
		}

		if ((toDate - fromDate) >= 48 * 3600 * 1000) {
			return GraphType.DAILY_GRAPH;
		}
		return GraphType.HOURLY_GRAPH;

	}

	private long getCurrentTime() {
		final GregorianCalendar time = new GregorianCalendar();
		return time.getTimeInMillis();
	}

	/**
	 * Calls setDateRelatedParameters first so "_TIME_ZONE" is present; strings are rendered in
	 * that zone and in the request locale.
	 */
	protected void replaceTimeStamps(IDataMap input, final IData... services) {

		if (hasNoEntries(services)) {
			return;
		}

		setDateRelatedParameters(input);

		TimeZone tz = getTimeZone(input);
		Locale locale = getLocale(input);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz", locale);
		sdf.setTimeZone(tz);
		for (IData svc : services) {
			replaceTimeStamps(svc, sdf, timestampColumns);
		}
	}

	/**
	 * Skips the column when its value is absent or it has no mapped string key; otherwise puts the
	 * formatted string under the mapped key, leaving the raw value in place.
	 */
	private void replaceTimeStamps(final IData idata, final String key, final SimpleDateFormat format) {

		final IDataMap idataMap = new IDataMap(idata);
		final Long localTime = idataMap.getAsLong(key);
		if (localTime == null) {
			return;
		}

		final String timeString = timestamp2timeStringMap.get(key);
		if (timeString == null) {
			return;
		}

		final String formatted = format.format(new Date(localTime));
		idataMap.put(timeString, formatted);
	}

	private void replaceTimeStamps(final IData svc, final SimpleDateFormat sdf, final String[] timestampColumns) {
		for (String column : timestampColumns) {
			replaceTimeStamps(svc, column, sdf);
		}
	}

	protected TimeZone getTimeZone(IDataMap input) {
		return (TimeZone) input.get("_TIME_ZONE");
	}

	/**
	 * The Locale constructor throws NullPointerException for a null language or country, so a
	 * missing language or country falls back to the default locale.
	 */
	private Locale getLocale(IDataMap input) {
		final String lang = input.getAsString("language");
		final String country = input.getAsString("country");
		try {
			return new Locale(lang, country);
		} catch (Exception e) {
			return Locale.getDefault();
		}
	}

	/**
	 * Feeds every interval into the stats accumulator while converting it, keeping list order in
	 * the output array.
	 */
	protected IData[] createOutputIntervals(final List<Interval> intervals, final Interval stats) {

		int i = 0;
		IData[] array;
		array = new IData[intervals.size()];

		for (final Interval interval : intervals) {
			stats.add(interval);
			array[i++] = createOutputInterval(interval);
		}

		return array;
	}

	protected void setStringListParameter(final IDataMap input, final IDataMap serviceIn, final String name,
			final String listName, final String targetName) {
		// Nothing is put when the array is null or empty, so any earlier value under targetName
		// stays.
		final String[] inputArray = MonitorHelper.getStringArray(input, name, listName);
		if ((inputArray == null) || (inputArray.length <= 0)) {
			return;
		}

		serviceIn.put(targetName, inputArray);
	}

	/**
	 * Returns the suffix from the first entry at or after fromDate, relying on ascending order;
	 * entries before it, including those missing the key (read as -1), are dropped. Returns null
	 * when none qualify.
	 */
	private IData[] removeEarlyEntries(final IData[] entries, final long fromDate, final String key) {

		if (hasNoEntries(entries)) {
			return entries;
		}

		IDataCursor idc;
		long time;

		for (int i = 0; i < entries.length; i++) {

			final IData service = entries[i];

			idc = service.getCursor();
			time = IDataUtil.getLong(idc, key, -1);
			idc.destroy();

			if (time >= fromDate) {

				if (i == 0) {
					// optimization. Don't allocate or arraycopy if nothing has
					// been removed.
					return entries;
				}

				final int size = entries.length - i;
				final IData[] results = new IData[size];
				System.arraycopy(entries, i, results, 0, size);
				return results;
			}
		}
		return null;
	}

	protected IData convertIData(final IDataMap input, final IData pipeline) throws Exception {
		final NSRecord record = getNSRecord(input);
		// Conversion runs only when both the pipeline and the record exist; the same pipeline
		// object is returned either way.
		if (pipeline != null && record != null) {
			IDataHelper.convertTypes(record, pipeline);
		}
		return pipeline;
	}

	private boolean hasNoEntries(final IData[] entries) {
		return ((entries == null) || (entries.length <= 0));
	}

	protected abstract NSRecord getNSRecord(final IDataMap input) throws Exception;

	/**
	 * Names the column whose long value places each entry on the timeline.
	 */
	protected abstract String getTimestampColumn();

	protected abstract Interval createInterval(final long fromTime, final long toTime);

	/**
	 * Called once per entry that falls inside interval, in ascending time order.
	 */
	protected abstract void collectStats(final IData entry, final Interval interval);

	protected abstract IData createOutputInterval(final Interval interval);

	protected abstract IDataMap createSummaryOutput(final List<Interval> intervals, final Graph.GraphType type);
}
