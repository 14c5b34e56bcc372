/*
 * Process-wide cache of values under string domain keys, with an optional per-key lock that lets
 * one thread reserve a key while it computes the value. lockForUpdate installs a fresh holder
 * whose lock the calling thread takes. putValue stores the value and releases that lock, and
 * getValue with lockIt waits up to the polling interval for the lock before reading. run clears
 * the whole cache, so the object can be handed to a scheduler as a Runnable. Lock errors are
 * counted, not thrown, and reported on each clear.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.EventType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

public class SimpleCacheMap implements Runnable {

	private static SimpleCacheMap me = null;

	private Map<String, ValueHolder> cachedValues = null;

	/**
	 * Counts interrupted waits and unlock attempts by a thread that does not own the lock, which
	 * make ReentrantLock throw IllegalMonitorStateException; clearMap resets it to zero.
	 */
	private AtomicLong lockfailures = new AtomicLong();

	@SuppressWarnings("unused")
	private SimpleCacheMap() {
		cachedValues = new ConcurrentHashMap<String, ValueHolder>();
	}

	public Object getValue(final String domainKey) {
		return getValue(domainKey, false);
	}

	public Object getValue(final String domainKey, final boolean lockIt) {
		boolean locked = false;
		Object value = null;
		if (StringUtils.isNotEmpty(domainKey)) {
			ValueHolder vh = cachedValues.get(domainKey);
			if (vh != null) {
				if (lockIt && vh.lock != null) {
					try {
						// The tryLock result is not checked, so the current value is read whether
						// the wait succeeds or times out; the finally block then unlocks if the
						// lock is held.
						vh.lock.tryLock(LuceneManager.instance().getPollingInterval(),TimeUnit.SECONDS);
						value = vh.value;
					} catch (Exception e) {
						lockfailures.incrementAndGet();
					} finally {
						try {
							if (vh.lock != null && vh.lock.isLocked()) {
									vh.lock.unlock();
							}
						}
						catch (Throwable t) {
							lockfailures.incrementAndGet();
						}
					}
				}
				if (value == null) {
					value = vh.value;
				}
			}
		}
		return value;
	}

	public synchronized void lockForUpdate(final String domainKey) {
		if (StringUtils.isNotEmpty(domainKey)) {
			createHolder(domainKey, true);
		}
	}

	/**
	 * Always replaces any existing holder, so lockForUpdate on a cached key discards its value
	 * until putValue runs again.
	 */
	private ValueHolder createHolder(final String domainKey, boolean locked) {
		final ValueHolder vh = new ValueHolder();
		if (locked) {
			 vh.lock = new ReentrantLock();
			 try {
				 vh.lock.tryLock(LuceneManager.instance().getPollingInterval(), TimeUnit.SECONDS);
			 }
			 catch (Exception e) {
				 lockfailures.incrementAndGet();
			 }
		}
		cachedValues.put(domainKey, vh);
		return vh;
	}

	public synchronized void removeValue(final String domainKey) {
		if (StringUtils.isNotEmpty(domainKey)) {
			cachedValues.remove(domainKey);
		}
	}

	public synchronized void putValue(final String domainKey, final Object value) {
		if (StringUtils.isNotEmpty(domainKey) && value != null) {
			boolean locked = false;
			ValueHolder vh = cachedValues.get(domainKey);
			try {
				if (vh == null) {
					vh = createHolder(domainKey, locked);
				}
				vh.value = value;
				cachedValues.put(domainKey, vh);
			} finally {
				try {
					if (vh != null && vh.lock != null && vh.lock.isLocked()) {
						vh.lock.unlock();
					}
				}
				catch (Throwable t) {
					lockfailures.incrementAndGet();
				}
			}
		}
	}

	public synchronized void clearMap() {
		cachedValues.clear();
		if (lockfailures.get() > 0) {
			Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] {String.format("SimpleCacheMap had %s lock failures in %s seconds", lockfailures.get(), LuceneManager.instance().getCacheEvictionSeconds())});
			lockfailures.set(0);
		}
	}

	@Override
	public void run() {
		clearMap();
	}

	public static synchronized SimpleCacheMap instance() {
		if (me == null) {
			me = new SimpleCacheMap();
		}
		return me;
	}

	/**
	 * String.class with key abc gives java.lang.String.abc; a null class gives null.abc.
	 */
	public static String makeDomainKey(final Class cachedClass, final String key) {
		return String.format("%s.%s", (cachedClass == null ? "null" : cachedClass.getName()), key);
	}

	private static class ValueHolder {
		public ReentrantLock lock;
		public Object value;

	}

}
