package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.jvmstats.JvmMetric;
import com.zallador.is.monitor.conf.jvmstats.JvmStatisticsConfig;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Scheduled by LuceneManager. Reads the MBean metrics that jvmstats.yml defines and stores, for
 * each matching MBean, one jvmstats event carrying the MBean's name and type and one value per
 * metric field; the jvmstats loader writes it to IS_MONITOR, where JvmStatisticsIndexer reads it.
 */
public class JvmStatisticsCollector implements Runnable {

	@Override
	public void run() {
		try {
			JvmStatisticsConfig config = ConfigManager.getDefault().getJvmStatsConfig();
			if (config == null) {
				return;
			}
			String cat = ResourceCategory.JVM_STATISTICS.getCat();
			long ts = System.currentTimeMillis();
			for (Map.Entry<String, Map<String, JvmMetric>> mbean : config.getMetricsMap().entrySet()) {
				Map<String, JvmMetric> metrics = mbean.getValue();
				if (metrics.isEmpty()) {
					continue;
				}
				// Every metric of a section carries the section's MBean query.
				JvmMetric first = metrics.values().iterator().next();
				for (ObjectName objName : MBeanUtils.queryMbean(new ObjectName(mbean.getKey()), first.getQueryExp())) {
					IMonitorEvent event = API.get().createEvent(ts, cat);
					event.put("name", objName.getKeyProperty("name"));
					event.put("type", objName.getKeyProperty("type"));
					for (Map.Entry<String, JvmMetric> metric : metrics.entrySet()) {
						try {
							event.put(metric.getKey(), MBeanUtils.invokeMetric(metric.getValue(), objName));
						} catch (Exception e) {
							Utils.logInternalEvent(EventType.DEBUG, null, e);
						}
					}
					// The loader encodes a list's events into CONTENT, and the indexer reads the
					// first one, so each MBean gets its own list.
					IMonitorEventList eventList = API.get().createEventList(ts, cat);
					eventList.setIntValue("version", JvmStatisticsIndexer.VERSION);
					eventList.add(event);
					API.get().insertData(eventList);
				}
			}
		} catch (Exception e) {
			Utils.logInternalEvent(EventType.WARN, null, e);
		}
	}
}
