package com.zallador.is.monitor.api;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * This class represents a search range of time for IMonitorAdminAPI.search().
 *
 */
public class SearchRange {

	/**
	 * Both bounds are milliseconds since the epoch, as returned by Date.getTime() and
	 * Calendar.getTimeInMillis().
	 */
	private long start = 0;
	private long end = 0;

	/**
	 * Create a search range for a period of time.
	 * 
	 * @param now
	 * The start time.
	 * @param period
	 * The period.
	 * @param units
	 * The units of the period.
	 */
	public SearchRange(Date now, long period, TimeUnit units) {
		this.start = now.getTime();
		// There is no order check here, so a negative period leaves end before start. For example,
		// now at 1000 ms with 5 SECONDS gives an end of 6000.
		end = start + units.toMillis(period);
	}

	/**
	 * Create a search range for a period of time.
	 * 
	 * @param start
	 * The start time.
	 * @param period
	 * The period.
	 * @param units
	 * The units of the period.
	 */
	public SearchRange(long start, long period, TimeUnit units) {
		this.start = start;
		end = start + units.toMillis(period);
	}

	/**
	 * Create a search range for a period of time.
	 * 
	 * @param start
	 * The start time.
	 * @param end
	 * The end time.
	 */
	public SearchRange(Calendar start, Calendar end) {
		// Equal times are accepted, giving a range where start == end.
		if (start.getTimeInMillis() > end.getTimeInMillis()) {
			throw new IllegalArgumentException("start time cannot be later than end time.");
		}
		this.start = start.getTimeInMillis();
		this.end = end.getTimeInMillis();
	}

	/**
	 * Create a search range for a period of time.
	 * 
	 * @param now
	 * The start time.
	 * @param period
	 * The period.
	 * @param units
	 * The units of the period.
	 */
	public SearchRange(Calendar now, long period, TimeUnit units) {
		this.start = now.getTimeInMillis();
		end = start + units.toMillis(period);
	}

	/**
	 * Create a search range for a period of time.
	 * 
	 * @param start
	 * The start time.
	 * @param end
	 * The end time.
	 */
	public SearchRange(long start, long end) {
		if (start > end) {
			throw new IllegalArgumentException("start time cannot be later than end time.");
		}
		this.start = start;
		this.end = end;
	}

	/**
	 * Create a search range from the epoch up to the current instant.
	 */
	public SearchRange() {
		// start keeps its default of 0.
		this.end = System.currentTimeMillis();		
	}

	/**
	 * Create a search range for a single instant.
	 * 
	 * @param instant
	 * The instant we are interested in. 
	 */
	public SearchRange(long instant) {
		this.start = instant;
		// The range is one millisecond wide: instant 5000 gives start 5000 and end 5001.
		this.end = instant + 1;		
	}

	/**
	 * Get start of time range.
	 * 
	 * @return
	 * The start time.
	 */
	public long getStart() {
		return start;
	}

	/**
	 * Get end of time range.
	 * 
	 * @return
	 * The end time.
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * Convert the range to a filter expression suitable for use with a Lucene search query.
	 * 
	 * @param column
	 * The column to search. If <b>null</b> a raw filter is returned.
	 * @return
	 * The filter.
	 */
	public String toExpression(String column) {
		if (column == null) {
			// With start 1000 and end 2000 this returns "[ '1000' TO '2000' ]"; with column "ts"
			// it returns "ts:[ '1000' TO '2000' ]".
			return String.format("[ '%s' TO '%s' ]", start, end);
		}
		else {
			return String.format("%s:[ '%s' TO '%s' ]", column, start, end);
		}
	}

	/**
	 * Print the range to a string for showing or debug purposes.
	 */
	@Override
	public String toString() {
		// Date.toString() renders both bounds in the JVM's default time zone.
		return String.format("[ %s - %s ]", new Date(start), new Date(end));
	}
}
