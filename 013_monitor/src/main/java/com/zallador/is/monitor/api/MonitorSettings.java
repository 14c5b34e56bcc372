/*
 * Loads one GlobalVariableConfig from the monitor configuration file when constructed, and
 * forwards each getter and setter pair to it without checking values. Setters change only this
 * in-memory object. MonitorAPI.setSettings hands the wrapped object, taken from getGCInstance, to
 * ConfigManager.resolveGlobalVars, so a caller must pass the edited instance there for the new
 * values to reach the manager.
 */
package com.zallador.is.monitor.api;

import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.GlobalVariableConfig;

/**
 * This class manages the Settings for the Monitor, these paramaters are located in the monitor.cnf file.
 */
public class MonitorSettings implements IMonitorSettings {
	/**
	 * This is assigned once by the constructor with a new object, so every built instance has a
	 * non-null config.
	 */
	GlobalVariableConfig gc = null;

	/**
	 * Instantiates a MonitorSettings from the monitor configuration file.
	 * @throws ConfigurationException 
	 */
	public MonitorSettings() throws ConfigurationException {
		// Each construction creates its own GlobalVariableConfig object, so setters on one
		// MonitorSettings do not touch the config held by another.
		gc = new GlobalVariableConfig(ConfigManager.getMonitorCnfFile());
	}

	@Override
	public GlobalVariableConfig getGCInstance()
	{
		// This returns the live wrapped object and not a copy, so changes made through it and
		// through the setters below act on the same state.
		return gc;
	}

	@Override
	public int getFileBlockSize() {
		// No range checks are done here, so any limits on values such as block sizes are left to
		// GlobalVariableConfig.
		return gc.getFileBlockSize();
	}

	@Override
	public void setFileBlockSize(int fileBlockSize) {
		gc.setFileBlockSize(fileBlockSize);
	}

	@Override
	public int getLuceneMemorySize() {
		return gc.getLuceneMemorySize();
	}

	@Override
	public void setLuceneMemorySize(int luceneBufferSize) {
		gc.setLuceneMemorySize(luceneBufferSize);
	}

	@Override
	public int getPageSize() {
		return gc.getPageSize();
	}

	@Override
	public void setPageSize(int pageSize) {
		gc.setPageSize(pageSize);
	}

	@Override
	public int getSearcherThreadCount() {
		return gc.getSearcherThreadCount();
	}

	@Override
	public void setSearcherThreadCount(int searcherThreadCount) {
		gc.setSearcherThreadCount(searcherThreadCount);
	}

	@Override
	public int getIndexerThreadCount() {
		return gc.getIndexerThreadCount();
	}

	@Override
	public void setIndexerThreadCount(int indexerThreadCount) {
		gc.setIndexerThreadCount(indexerThreadCount);
	}

	@Override
	public int getNetworkBlockSize() {
		return gc.getNetworkBlockSize();
	}

	@Override
	public void setNetworkBlockSize(int networkBlockSize) {
		gc.setNetworkBlockSize(networkBlockSize);
	}

	@Override
	public int getTimeSlice() {
		return gc.getTimeSlice();
	}

	@Override
	public void setTimeSlice(int timeSlice) {
		gc.setTimeSlice(timeSlice);
	}

	@Override
	public int getMaxTextLength() {
		return gc.getMaxTextLength();
	}

	@Override
	public void setMaxTextLength(int maxTextLength) {
		gc.setMaxTextLength(maxTextLength);
	}

	@Override
	public long getMonitorTimeDelta() {
		return gc.getMonitorTimeDelta();
	}

	@Override
	public void setMonitorTimeDelta(long monitorTimeDelta) {
		gc.setMonitorTimeDelta(monitorTimeDelta);
	}

	@Override
	public int getPollingInterval() {
		return gc.getPollingInterval();
	}

	@Override
	public void setPollingInterval(int pollingInterval) {
		gc.setPollingInterval(pollingInterval);
	}

	@Override
	public int getMaxResults() {
		return gc.getMaxResults();
	}

	@Override
	public void setMaxResults(int maxResults) {
		gc.setMaxResults(maxResults);
	}

	@Override
	public int getRetentionDays() {
		return gc.getRetentionDays();
	}

	@Override
	public void setRetentionDays(int retentionDays) {
		gc.setRetentionDays(retentionDays);
	}

	@Override
	public int getRestartHours() {
		return gc.getRestartHours();
	}

	@Override
	public void setRestartHours(int hours) {
		gc.setRestartHours(hours);
	}

	@Override
	public int getMergeInterval() {
		return gc.getMergeInterval();
	}

	@Override
	public void setMergeInterval(int mergeInterval) {
		gc.setMergeInterval(mergeInterval);
	}

	@Override
	public int getIndexInterval() {
		return gc.getIndexInterval();
	}

	@Override
	public void setIndexInterval(int indexInterval) {
		gc.setIndexInterval(indexInterval);
	}

	@Override
	public String getCharSet() {
		// The getter here is named getCharSet, while the one it calls on GlobalVariableConfig is
		// getCharset.
		return gc.getCharset(); 
	}

	@Override
	public void setCharSet(String charSet) {
		gc.setCharSet(charSet);
	}

	@Override
	public int getMaxJdbcPoolConnections() {
		return gc.getMaxJdbcPoolConnections(); 
	}

	@Override
	public void setMaxJdbcPoolConnections(int maxJdbcPoolConnections) {
		gc.setMaxJdbcPoolConnections(maxJdbcPoolConnections);
	}

	@Override
	public boolean isJvmThreadStatsCollection()
	{
		return gc.isJvmThreadStatsCollection(); 
	}

	@Override
	public void setJvmThreadStatsCollection(boolean enabled)
	{
		gc.setJvmThreadStatsCollection(enabled);
	}

	@Override
	public boolean isEnabled() {
		// This flag is read from the configuration object, separate from the LuceneManager
		// isEnabled that MonitorAPI reports.
		return gc.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		gc.setEnabled(enabled);
	}

	@Override
	public boolean isMirrored() {
		// This returns the configured mirroring flag, while MonitorAPI.insertData checks
		// LuceneManager.isMirrored when deciding whether to skip mirrors.
		return gc.isMirrored();
	}

	@Override
	public void setMirrored(boolean mirrored) {
		gc.setMirrored(mirrored);
	}
}
