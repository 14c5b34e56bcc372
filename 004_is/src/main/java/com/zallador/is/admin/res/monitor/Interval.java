package com.zallador.is.admin.res.monitor;

/**
 * A span of time on a monitor graph, from its start (included) to its end (excluded), with the
 * statistics collected for it by a subclass. A zero-length interval holds only its start time.
 */
public abstract class Interval {

	private long startTime;
	private long endTime;

	protected Interval(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean timeIsInInterval(long time) {
		return startTime == endTime ? time == startTime : time >= startTime && time < endTime;
	}

	/** Adds the statistics of another interval of the same kind to this one's. */
	public abstract void add(Interval interval);
}
