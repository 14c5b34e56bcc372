/*
 * Calls a named Lucene monitor MBean operation for a JvmMetric and keeps the results in a map held
 * by SimpleCacheMap, keyed by the JvmMetric class and the metric's getKey. Metrics that share a
 * key, such as those JvmStatisticsConfig marks cacheable, share one map in which each writes under
 * its own field name. Each call returns the entry for its own field.
 */
package com.zallador.is.monitor.conf.jvmstats;

import com.zallador.is.monitor.lucene.SimpleCacheMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * Invokes the supported Lucene monitor MBean operations
 * (<code>getPerformanceMillis</code>, <code>getMetricCounts</code>) for a
 * {@link JvmMetric} and serves the metric's value from a shared cache.
 * 
 * @see JvmMetricInvoker
 */
public class LuceneMonitorInvoker implements JvmMetricInvoker {

	private static final String PERFORMANCE_MILLIS_DATA = "getPerformanceMillis";
	private static final String METRIC_COUNTS_DATA = "getMetricCounts";

	@SuppressWarnings("unchecked")
	@Override
	public Serializable invokeOperation(final JvmMetric jvmMetric, ObjectName objName, final Object... args) {

		final String metricKey = jvmMetric.getKey();

		Serializable serVal = null;
		// args must be non-null but may be empty; it is read only for error messages.
		if (args != null && jvmMetric != null) {
			Map<String, Long> tMap = null; // value

			// metric & class
			String domainKey = SimpleCacheMap.makeDomainKey(JvmMetric.class, metricKey);

			Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
			if (cacheObj instanceof Map) {
				tMap = (Map<String, Long>) cacheObj;
			} else {
				tMap = new HashMap<String, Long>();
			}

			String opName = jvmMetric.getOperName();
			if (PERFORMANCE_MILLIS_DATA.equals(opName)) {
				try {
					// The no-argument operation's result must be a Long; this field's entry is
					// overwritten on every call.
					tMap.put(jvmMetric.getField().getName(), (Long) MBeanUtils.invokeMbeanOperation(objName, opName, new Object[0], new String[0]));
				} catch (Exception e) {
					throw new RuntimeException(String.format("Error jvm stats data from a custom method %s(jvmMetric,%s).  Details: %s", "performanceData Operation", args.length > 0 ? args[0] : null, e.getMessage()), e);
				}
			} else if (METRIC_COUNTS_DATA.equals(opName)) {
				try {
					final Object value = MBeanUtils.invokeMbeanOperation(objName, opName, new Object[0], new String[0]);
					CompositeData __value[] = (CompositeData[]) value;
					int sz = __value.length;
					for (int idx=0; idx < sz; idx++) {
						System.err.println(  __value[idx]);
					}
				} catch (Exception e) {
					throw new RuntimeException(String.format("Error jvm stats data from a custom method %s(jvmMetric,%s).  Details: %s", "performanceData Operation", args.length > 0 ? args[0] : null, e.getMessage()), e);
				}
			} else {
				// Any other name, including a null operName, throws and leaves the cache
				// untouched.
				throw new UnsupportedOperationException(String.format("%s is not a supported operation.", opName));
			}

			// Writing back stores a newly created map so the next metric with the same key reuses
			// it.
			SimpleCacheMap.instance().putValue(domainKey, tMap);
			serVal = tMap.get(jvmMetric.getField().getName());
		}
		return serVal;
	}// invokeOperation
}
