/*
 * Turns the results of the category searches into one result per configured Prometheus metric,
 * queued for the endpoint. hasNext pulls results from the inherited composite iterator until at
 * least one of them yields a metric, and next hands out the queued metrics in the order they were
 * built. Callers must call hasNext before next, because next only drains the queue and returns
 * null when it is empty.
 */
package com.zallador.is.monitor.lucene.resource.prom;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.prom.PrometheusConfig;
import com.zallador.is.monitor.conf.prom.PrometheusMetric;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.search.CompositeSearchIterator;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class PrometheusSearchIterator extends CompositeSearchIterator {

	PrometheusConfig promConfig = null;
	List<ISearchResult> metricsCache = new ArrayList<ISearchResult>();
	Resource<?> promResource = null;
	Map<String, Integer> catTallies = null;
	
	/**
	 * Each iterator makes its own endpoint resource, and every metric result built here points to
	 * it.
	 */
	PrometheusSearchIterator(PrometheusConfig promConfig) {
		super();
		this.promConfig = promConfig;
		this.promResource = new PrometheusEndpointResource();
	}

	/**
	 * When iterating over the metrics IndexableFields stored for each result, we associate them with our predefined statistics to export to 
	 * Prometheus.
	 */
	@Override
	public boolean hasNext() {
		// Queued metrics are served first, so the source is read again only once the queue is
		// empty.
		boolean hasNext = metricsCache.size() > 0;
		if (!hasNext) {

			// iterate through our data providing source, e.g. the statistics collector
			do {
				// When the source is exhausted, the loop ends with hasNext still false.
				if (!super.hasNext()) {
					break;
				}

				// get the individual result
				ISearchResult sr = super.next();
				String cat = sr.getCategory();
				if (cat != null) {
					
					// get all metrics for this category
					for (PrometheusMetric pm : promConfig.getMetricsMap(cat).values()) {
						
						String fieldName = pm.getField().getName();
						String value = null;
						
						// build the endpoint result for this metric
						SearchResult promResult = new SearchResult(promResource);
						promResult.getStoredProps().put("metricName", pm.getName());
						promResult.getStoredProps().put("key", fieldName);
						promResult.getStoredProps().put("desc", pm.getDesc());
						
						value = sr.getStringValue(fieldName);
						// A missing or empty value drops this metric, and the result already built
						// for it is discarded.
						if (StringUtils.isEmpty(value)) {
							if (Utils.isLogLevel(EventType.TRACE)) {
								Utils.logInternalEvent(EventType.TRACE, null, "45.91", "metric", fieldName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
							continue;
						}
						
						// isCreatable accepts forms such as "12", "1.5e3" or "0x1F"; any other
						// value is logged at DEBUG and dropped.
						if (NumberUtils.isCreatable(value)) {						
							
							promResult.getStoredProps().put(fieldName, value);
							//Put remaining tags
							Iterator<Field> labels = pm.getLabels().iterator();
							while(labels.hasNext()) {
								Field label = labels.next();
								String labelName = label.getName();
								String labelValue = sr.getStringValue(labelName);
								// A missing label is left out, but the metric is still emitted.
								if (StringUtils.isEmpty(labelValue)) {
									Utils.logInternalEvent(EventType.DEBUG, null, "45.91", "label", labelName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									continue;
								}
								try {
									// Both the label name and the label value pass through
									// validateForPrometheus; if either throws, only that label is
									// omitted.
									promResult.getStoredProps().put(PrometheusConfig.validateForPrometheus(labelName, true), PrometheusConfig.validateForPrometheus(labelValue, true));
								} catch (MonitorException me) {
									// labels that fail validation are skipped
								}
							}
							

							if (Utils.isLogLevel(EventType.TRACE)) {
								Utils.logInternalEvent(EventType.TRACE, null, "45.9999", String.format("Adding metric '%s' with label(s) [%s] to Prometheus endpoint.", fieldName, pm.getLabels())); //$NON-NLS-1$
							}
							metricsCache.add(promResult);
						} else {
							Utils.logInternalEvent(EventType.DEBUG, null, "45.92", fieldName, value); //$NON-NLS-1$
						}
					}
				}

				// Source results are consumed until one yields a metric: if A has no numeric
				// values and B has two metrics, one hasNext call reads A and B and queues two
				// results.
				hasNext = metricsCache.size() > 0;
			} while (!hasNext);
		}

		return hasNext;
	}

	@Override
	public ISearchResult next() {
		if (metricsCache.size() > 0) {
			// Removing from the head keeps the order in which the metrics were queued.
			return metricsCache.remove(0);
		}

		return null;
	}

}
