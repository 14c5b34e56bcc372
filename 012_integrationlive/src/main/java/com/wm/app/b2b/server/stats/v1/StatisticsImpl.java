package com.wm.app.b2b.server.stats.v1;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's request counters.
 */
public final class StatisticsImpl {

	private static final RequestsStatistics ONPREM_HYBRID_REQUESTS = new RequestsStatistics();

	private StatisticsImpl() {
	}

	/** Requests that came from the cloud to run on this server. */
	public static RequestsStatistics getOnpremHybridRequestsStats() {
		return ONPREM_HYBRID_REQUESTS;
	}

	/** Counts of requests taken, and of those that succeeded and failed. */
	public static final class RequestsStatistics {

		private final AtomicLong total = new AtomicLong();
		private final AtomicLong success = new AtomicLong();
		private final AtomicLong failed = new AtomicLong();

		public void addTotalRequests() {
			total.incrementAndGet();
		}

		public void addSucccessRequests() {
			success.incrementAndGet();
		}

		public void addFailedRequests() {
			failed.incrementAndGet();
		}

		@Override
		public String toString() {
			return "total=" + total + ", success=" + success + ", failed=" + failed;
		}
	}
}
