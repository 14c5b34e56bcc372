/*
 * Holds one service's circuit breaker state and counters for the code that drives the breaker.
 * State changes go through setState, which stamps the time of the new state and, on entering
 * CLOSED, clears the request count, error count, error window and stored exception through reset.
 * An error window is opened by setErrorStartTime and cleared by resetErrorCount. getAsIData
 * exports the name, state, the three transition times, the open count and the current request
 * count as IData.
 */
package com.zallador.is.circuitbreaker;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.stats.Statistics;
import com.wm.data.IData;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class CircuitBreakerStatistics {
	private String serviceName;
	/**
	 * Starts CLOSED. The AtomicReference lets setState swap in the new state and get the previous
	 * one back in a single getAndSet.
	 */
	private AtomicReference<CircuitBreakerState> state = new AtomicReference<CircuitBreakerState>(
			CircuitBreakerState.CLOSED);

	/**
	 * Each transition time stays null until its first transition; getAsIData renders a null time
	 * as an empty string.
	 */
	private Instant openTime = null;
	private Instant halfOpenTime = null;
	private Instant closeTime = null;

	/**
	 * Counts entries into OPEN, and only real transitions raise it; reset never clears it.
	 */
	private AtomicLong openCount = new AtomicLong(0);
	private AtomicLong requestCount = new AtomicLong(0);
	/**
	 * Never reset and never exported here; only incrementRequestCount changes it, so it keeps
	 * growing while requestCount restarts on each close.
	 */
	private AtomicLong totalRequestCount = new AtomicLong(0);
	private Exception exception;
	private AtomicLong errorCount = new AtomicLong(0);
	private Instant errorStartTime;
	private Instant errorThresholdTime;

	public CircuitBreakerStatistics(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public CircuitBreakerState getState() {
		return state.get();
	}

	/**
	 * The side effects run only when the state actually changes. Example: OPEN to OPEN returns
	 * OPEN and leaves openTime and openCount alone, while CLOSED to OPEN stamps openTime and
	 * raises openCount from 0 to 1. The previous state is always returned.
	 */
	public CircuitBreakerState setState(CircuitBreakerState state) {
		CircuitBreakerState oldState = this.state.getAndSet(state);
		if (!(oldState.equals(state))) {
			if (CircuitBreakerState.OPEN.equals(state)) {
				setOpenTime(Instant.now());
				incrementOpenCount();
			} else if (CircuitBreakerState.CLOSED.equals(state)) {
				// reset runs before closeTime is stamped, so the counters are already zero when
				// the new close time is set.
				reset();
				setCloseTime(Instant.now());
			} else if (CircuitBreakerState.HALF_OPEN.equals(state)) {
				setHalfOpenTime(Instant.now());
			}
		}
		return oldState;
	}

	public Instant getOpenTime() {
		return openTime;
	}

	public void setOpenTime(Instant openTime) {
		this.openTime = openTime;
	}

	public Instant getHalfOpenTime() {
		return halfOpenTime;
	}

	public void setHalfOpenTime(Instant halfOpenTime) {
		this.halfOpenTime = halfOpenTime;
	}

	public Instant getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Instant closeTime) {
		this.closeTime = closeTime;
	}

	public long getOpenCount() {
		return openCount.get();
	}

	public void setOpenCount(long openCount) {
		this.openCount.set(openCount);
	}

	public long incrementOpenCount() {
		return openCount.incrementAndGet();
	}

	public long getRequestCount() {
		return requestCount.get();
	}

	public void setRequestCount(long requestCount) {
		this.requestCount.set(requestCount);
	}

	/**
	 * Both counters rise together, so after any reset totalRequestCount is at least requestCount.
	 */
	public long incrementRequestCount() {
		totalRequestCount.incrementAndGet();
		return requestCount.incrementAndGet();
	}

	public long incrementErrorCount() {
		return errorCount.incrementAndGet();
	}

	public long getErrorCount() {
		return errorCount.get();
	}

	/**
	 * threshold is in seconds and startTime must be non-null, since plusSeconds is called on it.
	 * Example: a start of 10:00:00 with threshold 30 gives a deadline of 10:00:30.
	 */
	public void setErrorStartTime(Instant startTime, long threshold) {
		this.errorStartTime = startTime;
		this.errorThresholdTime = this.errorStartTime.plusSeconds(threshold);
	}

	public Instant getErrorStartTime() {
		return errorStartTime;
	}

	public Instant getErrorThresholdTime() {
		return errorThresholdTime;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception ex) {
		exception = ex;
	}

	/**
	 * Leaves the state, the transition times, openCount and totalRequestCount untouched.
	 */
	public void reset() {
		errorCount.set(0);
		requestCount.set(0);
		errorStartTime = null;
		errorThresholdTime = null;
		exception = null;
	}

	/**
	 * Unlike reset, this keeps requestCount and the stored exception.
	 */
	public void resetErrorCount() {
		errorCount.set(0);
		errorStartTime = null;
		errorThresholdTime = null;
	}

	public IData getAsIData() {
		IDataMap dataMap = new IDataMap();

		dataMap.put("serviceName", serviceName);
		// A null state is exported as CLOSED.
		dataMap.put("state", state.get() != null ? state.get().getStateTypeAsString()
				: CircuitBreakerState.CLOSED.getStateTypeAsString());
		dataMap.put("circuitOpenTime", openTime != null ? Statistics.toDate(openTime.toEpochMilli()) : "");

		dataMap.put("circuitHalfOpenTime", halfOpenTime != null ? Statistics.toDate(halfOpenTime.toEpochMilli()) : "");
		dataMap.put("circuitClosedTime", closeTime != null ? Statistics.toDate(closeTime.toEpochMilli()) : "");
		dataMap.put("circuitOpenCount", openCount != null ? Statistics.toLong(openCount.get()) : "");
		dataMap.put("requestCount", requestCount != null ? Statistics.toLong(requestCount.get()) : "");

		return dataMap.getIData();
	}
}
