/*
 * JMX standard MBean holding one named timing metric: a count, the longest duration seen in the
 * current window with its description, and the time that window started. updatePerformanceData is
 * the write path. It opens a new window when none exists or when the refresh interval has passed,
 * which resets the count and lets the next duration replace the stored maximum. The getters and
 * the update are synchronized on the instance, so readers see one update at a time. Descriptions
 * for JMX clients combine a lazily built message table's entry for the attribute with the entry
 * for the metric name.
 */
package com.zallador.is.monitor.jmx;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.StatisticsDataCollectorMetricMBean;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

import org.apache.commons.lang3.StringUtils;

public class LuceneMonitorMetricMBeanImpl extends StandardMBean implements StatisticsDataCollectorMetricMBean {
	private String name = null;
	/**
	 * Start of the current window in epoch millis; 0 means no update has happened yet.
	 */
	private long ts = 0;
	/**
	 * -1 means nothing has been counted in the current window.
	 */
	private long count = -1;
	/**
	 * -1 until the first update, so any non-negative duration replaces it.
	 */
	private long millis = -1;
	private String desc = null;
	/**
	 * Window length in seconds, 300 by default.
	 */
	private int refreshSeconds = 5 * 60;
	private static Map<String, String> descMap = null;
	
    public LuceneMonitorMetricMBeanImpl(String metricName) throws NotCompliantMBeanException {
        super(StatisticsDataCollectorMetricMBean.class);
        if (StringUtils.isEmpty(metricName))
        	throw new IllegalArgumentException("'metricName' is a required parameter");
        this.name = metricName;
    }

	public synchronized long getPerformanceMillis() {
		return millis;
	}
	public synchronized long getMetricCount() {
		return count;
	}
	public synchronized String getDescription() {
		return desc;
	}
	public synchronized String getName() {
		return name;
	}

	public synchronized Date getTimestamp() {
		Date dt = null;
		if (ts > 0)
			dt = new Date(ts);
		return dt;
	}
	
	/**
	 * Ignored when metricName is empty or deltaMillis is negative. Example with a 300 s window: an
	 * update 301 s after ts starts a new window, setting count to -1 and ts to now; newCount 5
	 * then sets count to 5, and tally 2 raises it to 7. A later call in the same window with
	 * newCount 3 and tally 1 keeps 7 and adds 1, giving 8.
	 */
	public synchronized void updatePerformanceData(String metricName, int tally, long newCount, long deltaMillis, String desc) {
		if (StringUtils.isNotEmpty(metricName) && deltaMillis >= 0) {
			long now = System.currentTimeMillis();
			boolean refresh = (ts <= 0);
			if (!refresh)
				refresh = (now - ts) > Utils.secondsToMilliseconds(getRefreshRateSeconds());
			if (refresh) {
				this.count = -1;
				this.ts = now;
			}
			
			// newCount replaces the count only when it is larger, while tally is always added on
			// top.
			if (newCount > this.count)
				this.count = newCount;
			if (tally > 0) {
				// Lifts the reset value of -1 to 0 first, so a first tally of 1 gives 1, not 0.
				if (this.count < 0)
					this.count = 0;
				this.count += tally;
			}
			this.name = metricName;
			// In a new window the first duration replaces the old maximum even when it is smaller;
			// otherwise only a longer duration and its desc replace the stored ones.
			if (refresh || deltaMillis > this.millis) {
				this.millis = deltaMillis;
				this.desc = desc;
			}
			// Durations above the manager's alert threshold are written to the server log at trace
			// level with this call's desc.
			if (deltaMillis > LuceneManager.instance().getMonitorAlertTimeDelta())
				Utils.logToServerLog("45.9999", EventType.TRACE, null, desc);
		}
	}

	public int getRefreshRateSeconds() {
		return refreshSeconds;
	}
	public void setRefreshRateSeconds(int seconds) {
		this.refreshSeconds = seconds;
	}
	
    /**
     * Sets the same field as setRefreshRateSeconds.
     */
    public void setDefaultRefreshRateSeconds(int seconds) {
    	this.refreshSeconds = seconds;
	}
    
    /**
     * Joins the table entry for the attribute and the entry for this metric's name with a space,
     * for example "attrText metricText". Without an attribute entry it uses the metric entry
     * alone, and without either it falls back to the StandardMBean default.
     */
    protected String getDescription(MBeanAttributeInfo info) {
		String desc = null;
		if (info != null) {
			String attrDesc = getDescriptions(info.getName());
			if (StringUtils.isNotEmpty(attrDesc))
				desc = StringUtils.isNotEmpty(getDescriptions(name)) ? String.format("%s %s", attrDesc, getDescriptions(name)) : attrDesc;
			else
				desc = getDescriptions(name);
		}
        if (desc == null)
        	return super.getDescription(info);
        else
        	return desc;
    }
    
    /**
     * Looks up the operation's current description in the table, not its name, and joins a match
     * with the metric entry using ". ".
     */
    protected String getDescription(MBeanOperationInfo info) {
    	String desc = null;
		if (info != null) {
			String operDesc = getDescriptions(info.getDescription());
			if (StringUtils.isNotEmpty(operDesc))
				desc = String.format("%s. %s", operDesc, getDescriptions(name));
			else
				desc = getDescriptions(name);
		}
    	if (desc == null)
        	return super.getDescription(info);
        else
        	return desc;
    }
    
	/**
	 * Static and synchronized, so the shared table is built once under the class lock; keys are
	 * attribute names and metric names.
	 */
	private final static synchronized String getDescriptions(String name) {
    	if (descMap == null) {
    		descMap = new HashMap<String, String>();
    		descMap.put("RefreshRateSeconds", Utils.getMessage("45.128"));
    		descMap.put("MetricCount", Utils.getMessage("45.129"));
    		descMap.put("PerformanceMillis", Utils.getMessage("45.130"));
    		
    		descMap.put("luceneSearch", Utils.getMessage("45.111"));
    		descMap.put("luceneRestart", Utils.getMessage("45.154"));
    		descMap.put("openIndexSearch", Utils.getMessage("45.112"));
    		descMap.put("openIndexAppend", Utils.getMessage("45.113"));
    		descMap.put("openIndexCreate", Utils.getMessage("45.114"));
    		descMap.put("deleteDocs", Utils.getMessage("45.115"));
    		descMap.put("loadResources", Utils.getMessage("45.116"));
    		descMap.put("mergeIndex", Utils.getMessage("45.117"));
    		descMap.put("rebuildIndex", Utils.getMessage("45.140"));
    		descMap.put("commitTransaction", Utils.getMessage("45.118"));
    		descMap.put("jdbcRowCount", Utils.getMessage("45.119"));
    		descMap.put("jdbcGetConnection", Utils.getMessage("45.136"));
    		
    		descMap.put("jvmStatsCollector", Utils.getMessage("45.120"));
    		descMap.put("jvmStatsIndexer", Utils.getMessage("45.121"));
    		descMap.put("fileIndexer", Utils.getMessage("45.147"));
    		descMap.put("dirIndexer", Utils.getMessage("45.148"));
    		descMap.put("monitorIndexer", Utils.getMessage("45.122"));
    		descMap.put("serverDetailsIndexer", Utils.getMessage("45.123"));
    		descMap.put("serviceStatsIndexer", Utils.getMessage("45.124"));
    		descMap.put("serverStatsIndexer", Utils.getMessage("45.125"));
    		descMap.put("logsIndexer", Utils.getMessage("45.126"));
    		descMap.put("jvmStatsLoader", Utils.getMessage("45.141"));
    		descMap.put("monitorLoader", Utils.getMessage("45.142"));
    		descMap.put("serverDetailsLoader", Utils.getMessage("45.143"));
    		descMap.put("serviceStatsLoader", Utils.getMessage("45.144"));
    		descMap.put("serverStatsLoader", Utils.getMessage("45.145"));
    		descMap.put("fileLoader", Utils.getMessage("45.146"));
    		descMap.put("prometheusCollector", Utils.getMessage("45.127"));
    		
    	}
    	
    	if (name != null)
    		return descMap.get(name);
    	else
    		return null;
    }
}
