package com.zallador.is.monitor.lucene.resource.prom;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.MonitorState;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.conf.prom.PrometheusConfig;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.search.SearchRequest;
import com.zallador.is.monitor.lucene.search.SearchResults;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * PrometheusManager is responsible for collecting ongoing data from the statistics collector and
 * supplying the data to the Prometheus endpoint.
 * 
 *
 */
public class PrometheusManager {

	/**
	 * The PrometheusResource
	 */
	private Resource<?> promResource = null;

	/**
	 * Sets the Resource back pointer for us
	 * 
	 * @param resource
	 */
	public void setResource(Resource<?> resource) {
		this.promResource = resource;
	}
	
	public Resource<?> getResource() {
		return this.promResource;
	}

	/**
	 * Returns lazy results: the SearchResults reads through a PrometheusSearchIterator fed one
	 * search iterator for each configured category that has metadata. Elapsed time is recorded on
	 * every call, even after an error.
	 */
	public ISearchResults getLatestMetrics() {
		long start = System.currentTimeMillis();

		// read Prometheus configuration
		PrometheusConfig promConfig = ConfigManager.getDefault().getPrometheusConfig();
		
		if (Utils.isLogLevel(EventType.DEBUG)) {
			Utils.logInternalEvent(EventType.DEBUG, this.promResource, "45.9999", String.format(
					"Providing %s data categories from the Statistics Data Collector to the Prometheus endpoint.  Details: %s", //$NON-NLS-1$
					promConfig.getCategories().size(), promConfig.getCategories()));
		}

		// initialize a new SearchResults object
		SearchResults metrics = new SearchResults();
		try {
			if (!LuceneManager.instance().isEnabled()) {
				MonitorException me = new MonitorException("45.151"); //$NON-NLS-1$
				Utils.logInternalEvent(EventType.TRACE, null, me);
			}

			MonitorState monitorState = LuceneManager.instance().getMonitorState();
			if (!Utils.isValidMonitorState(monitorState, MonitorState.OPEN_APPEND, MonitorState.OPEN_OVERWRITE, MonitorState.OPEN_READ, MonitorState.UPDATING_INDEX)) {
				MonitorException me = new MonitorException("45.152", new Object[] { monitorState, "prometheus stats collection" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Utils.logInternalEvent(EventType.TRACE, null, me);
			}

			// composite iterator that turns the category results into metrics
			PrometheusSearchIterator psi = new PrometheusSearchIterator(promConfig);
			// The composite is attached before the loop, and the category iterators added below
			// still become part of the returned results.
			metrics.setSearchIterator(psi);
			
			
			// Across all categories, -1 marks any failed search and 1 only successful ones.
			int overallStatus = ISearchResults.SUCCESS_CODE;

			// iterate through the desired data categories
			for (ResourceCategory category : promConfig.getCategories()) {

				// get the latest metadata 
				Collection<ISearchResult> resourceMeta = Utils.loadMetadata(category, true);
				
				// declare both start and end range timestamps
				long startTs = 0L;
				long stopTs = 0L;

				// if we have metadata
				if (resourceMeta != null && resourceMeta.iterator().hasNext()) {
					// Only the first metadata entry is read, and its timestamp ends the search
					// window.
					ISearchResult sr = resourceMeta.iterator().next();
					stopTs = sr.getTimestamp();
					// The window reaches one index interval back from that timestamp. For example,
					// an interval of 60 seconds and a stop of 1,000,000 ms give 940,000 to
					// 1,000,000.
					startTs = stopTs - TimeUnit.SECONDS.toMillis(LuceneManager.instance().getIndexInterval());
				}

				// guard against earliest data collection not having occurred
				if (stopTs > 0) {
					try {
						// search for all stats for the last index interval for this category
						String cat = category.getCat();
						SearchRange range = new SearchRange(startTs, stopTs);

						SearchRequest searchRequest = new SearchRequest();
						searchRequest.addTerm("cat", cat).addTimeRange(range).sortBy("ts", true); //$NON-NLS-1$ //$NON-NLS-2$

						ISearchResults searchResults = LuceneManager.instance().search(searchRequest);
						if (searchResults != null) {

							// a failed category search marks the overall status as failed
							if (searchResults.getStatus() == ISearchResults.FAILURE_CODE) {
								overallStatus = ISearchResults.FAILURE_CODE;
							}

							// add the category search iterator to the composite SearchIterator
							psi.addSearchIterator(((SearchResults) searchResults).getSearchIterator());
						}

						metrics.setStatus(overallStatus);
					} catch (Exception e) {
						// A failure in one category does not stop the others. A MonitorException
						// is kept as it is; anything else is wrapped and logged at ERROR before
						// its message becomes the result info.
						Exception exc = e;
						
						if (!(exc instanceof MonitorException)) {
							exc = new MonitorException("45.85", new Object[] { exc.getMessage() }, exc); //$NON-NLS-1$
							Utils.logInternalEvent(EventType.ERROR, null, exc);
						}
						
						
						overallStatus = ISearchResults.FAILURE_CODE;
						metrics.setStatus(ISearchResults.FAILURE_CODE);
						metrics.setInfo(exc.getMessage());
					}
				}
			}

		} catch (Exception e) {
			metrics.setStatus(ISearchResults.FAILURE_CODE);
			metrics.setInfo(e.getMessage());
		}

		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("prometheusCollector", Utils.getMessage("45.20", "prometheusCollector", "", delta), 1, -1L, delta); //$NON-NLS-1$
		return metrics;
	}
}
