package com.zallador.is.health;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zallador.is.health.resources.SagHealthIndicatorMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Health.Builder;
import org.springframework.boot.actuate.health.Status;

/**
 * Class to manage Health Indicators
 *
 */
public class SagHealthIndicatorManager implements ISagHealthIndicatorManager {
	/**
	 * instance of this class
	 */
	private static volatile SagHealthIndicatorManager instance = null;
	
	/**
	 * list of indicators
	 */
	private List<SagHealthIndicator> indicators = null;
	
	/**
	 * list of indicator status 
	 */
	private List<Builder> builders = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * Initialize indicators from configuration file
	 */
	private SagHealthIndicatorManager() {
		// A missing configuration file yields null, which becomes an empty list.
		try {
			this.indicators = getHealthIndicatorClasses();
			if(this.indicators == null) {
				this.indicators = new ArrayList<SagHealthIndicator>();
			}
		} catch (Exception e) {
			this.indicators = new ArrayList<SagHealthIndicator>();
		}
	}
	
	/**
	 * Returns instance of class SagHealthIndicatorManager
	 * 
	 * @return instance of SagHealthIndicatorManager
	 */
	private static SagHealthIndicatorManager instance() {
		// Lazy creation under the class lock; the holder is registered once, together with the
		// first instance.
		if(instance == null) {
			synchronized (SagHealthIndicatorManager.class) {
				if(instance == null) {
					instance = new SagHealthIndicatorManager();
					SagHealthIndicatorManagerHolder.setSagHealthIndicatorManager(instance);
				}
			}//end synchronized block
		}//end if-block for instance null check
		return instance;
	}

	/**
	 * Provide access to hold this instance 
	 * 
	 * @return instance of SagHealthIndicatorManager
	 */
	public static SagHealthIndicatorManager current() {
		return instance();
	}

	/**
	 * Performs following action
	 * 1. replace the entry in the current list with healthIndicator object
	 * 2. saves the content of indicators list to a configuration(xml) file in case parameter save is true
	 * 
	 * @param healthIndicator for instance of SagHealthIndicator
	 * @param save flag indicating whether indicators list to be saved to a configuration(xml) file or not
	 * @throws SagHealthIndicatorException if there is an exception updating with the input healthIndicator object
	 */
	public void updateHealthIndicator(SagHealthIndicator healthIndicator, boolean save) throws SagHealthIndicatorException {
		
		// Remove then add: an entry equal to the argument is replaced and moved to the end. With
		// no equal entry, the argument is simply appended.
		if (healthIndicator != null && healthIndicator.getName() != null) {
			indicators.remove(healthIndicator);
			indicators.add(healthIndicator);
			if(save) {
				saveHealthIndicators();
			}
		} else {
			JournalLogger.logError(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_IS_NULL,67);
			throw new SagHealthIndicatorException(SagHealthIndicatorHelper.getMessage(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_IS_NULL, null)); 
		}
	}

	/**
	 * Performs following action
	 * 1. add the healthIndicator object to the current list of indicators
	 * 2. saves the content of indicators list to a configuration(xml) file in case parameter save is true
	 * 
	 * @param healthIndicator healthIndicator for instance of SagHealthIndicator
	 * @param save flag indicating whether indicators list to be saved to a configuration(xml) file or not
	 * @throws SagHealthIndicatorException if there is an exception adding the input healthIndicator object
	 */
	public void registerHealthIndicator(SagHealthIndicator healthIndicator, boolean save) throws SagHealthIndicatorException {
		
		if (healthIndicator != null && healthIndicator.getName() != null) {
			// Registering an already-present indicator is a silent no-op and does not save.
			if(indicators.contains(healthIndicator)) {
				return;
			}
			
			indicators.add(healthIndicator);
			if(save) {
				saveHealthIndicators();
			}
		} else {
			JournalLogger.logError(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_IS_NULL,67);
			throw new SagHealthIndicatorException(SagHealthIndicatorHelper.getMessage(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_IS_NULL, null)); 
		}
	}

	/**
	 * Performs following action
	 * 1. remove the healthIndicator object from the current list of indicators
	 * 2. saves the content of indicators list to a configuration(xml) file in case parameter save is true
	 * 
	 * @param healthIndicator healthIndicator for instance of SagHealthIndicator
	 * @param save flag indicating whether indicators list to be saved to a configuration(xml) file or not
	 * @throws SagHealthIndicatorException if there is an exception removing the input healthIndicator object
	 */
	public void unRegisterHealthIndicator(SagHealthIndicator healthIndicator, boolean save) throws SagHealthIndicatorException {
		
		// Only the last equal entry is removed. A null or unknown indicator changes nothing and is
		// not saved.
		int index = indicators.lastIndexOf(healthIndicator);
		if(index > -1) {
			indicators.remove(index);
			if(save) {
				saveHealthIndicators();
			}
		}
	}

	/**
	 * Enable health indicator class
	 * 
	 * @param healthIndicatorClassName class name of health indicator
	 * @throws SagHealthIndicatorException exception enabling health indicator class
	 */
	public void enableHealthIndicator(String healthIndicatorClassName) throws SagHealthIndicatorException {
		
		// An unknown name is ignored.
		SagHealthIndicator ind = getHealthIndicator(healthIndicatorClassName);
		if(ind != null) {
			ind.enable();
		}
	}

	/**
	 * Disable health indicator class
	 * 
	 * @param healthIndicatorClassName class name of health indicator
	 * @throws SagHealthIndicatorException exception disabling health indicator class
	 */
	public void disableHealthIndicator(String healthIndicatorClassName) throws SagHealthIndicatorException {
	
		SagHealthIndicator ind = getHealthIndicator(healthIndicatorClassName);
		if(ind != null) {
			ind.disable();
		}
	}

	/**
	 * Checks whether health indicator class is enabled or not
	 * 
	 * @param healthIndicatorClassName class name of health indicator
	 * @return true if health indicator class is enabled, else false
	 * @throws SagHealthIndicatorException exception checking indicator
	 */
	public boolean isHealthIndicatorEnabled(String healthIndicatorClassName) throws SagHealthIndicatorException {
		
		// An unknown name reports false.
		SagHealthIndicator ind = getHealthIndicator(healthIndicatorClassName);
		if(ind != null) {
			return ind.isEnabled();
		}
		return false;
	}

	/**
	 * Gets instance of health indicator by name
	 * 
	 * @param healthIndicatorName name of health indicator
	 * @return instance of SagHealthIndicator class
	 * @throws SagHealthIndicatorException exception getting health indicator instance
	 */
	public SagHealthIndicator getHealthIndicator(String healthIndicatorName) throws SagHealthIndicatorException {
		
		// Returns the first match by name; a null name never matches and gives null.
		for (SagHealthIndicator ind : indicators) {
			if (ind.getName().equals(healthIndicatorName)) {
				return ind;
			}
		}
		return null;
	}
	
	/**
	 * Returns list of instances of all indicators
	 * 
	 * @return the indicators list
	 * @throws SagHealthIndicatorException exception getting health indicators
	 */
	public List<SagHealthIndicator> getAllIndicators() throws SagHealthIndicatorException {
		// The live list is returned, so changes made by callers change the manager's list.
		return indicators;
	}
	
	/**
	 * Clear current list of indicators status
	 * 
	 * @throws SagHealthIndicatorException exception clearing indicators status
	 */
	public void clearAllStatuses() throws SagHealthIndicatorException {
		builders.clear();
	}
	
	/**
	 * disable all health indicators
	 * 
	 * @throws SagHealthIndicatorException exception disabling health indicators
	 */
	public void disableAllHealthIndicators() throws SagHealthIndicatorException {
		
		for(SagHealthIndicator ind : indicators) {
			ind.disable();
		}
	}

	/**
	 * execute each health indicator and gather status
	 * 
	 * @return status for all health indicators
	 * @throws SagHealthIndicatorException exception executing health indicators
	 */
	public synchronized String executeHealthIndicators() throws SagHealthIndicatorException {

		// The pool is sized by all indicators, not just enabled ones. For example, 5 indicators
		// with 2 enabled give 5 threads and 2 tasks.
		int nthreads = indicators.size();
		if (nthreads > 0) {
			ExecutorService executor = Executors.newFixedThreadPool(nthreads);
			ArrayList<Callable<Builder>> healthindicators = new ArrayList<Callable<Builder>>(nthreads);
			
			for (SagHealthIndicator ind : indicators) {
				
				if (ind.isEnabled()) {
					Builder builder = Health.unknown();
					healthindicators.add(new SagHealthIndicatorExecutor(ind, builder));
				}
			}
			
			List<Future<Builder>> results = null;
			try {
				// invokeAll returns only after every task has completed.
				results = executor.invokeAll(healthindicators);
			} catch (InterruptedException ie) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
				executor.shutdownNow();
				throw new SagHealthIndicatorException(ie);
			} catch (Exception e) { 
				JournalLogger.logError(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_FAILED,67, new Object[]{e.toString()});
				executor.shutdownNow();
				throw new SagHealthIndicatorException(e);
			}
			
			// The tasks are already done, so get() does not wait. An exception from any indicator
			// surfaces here and aborts the whole run.
			for (Future<Health.Builder> result : results) {
				try {
					builders.add(result.get());
				}catch (Exception e) { executor.shutdownNow(); builders.clear(); throw new SagHealthIndicatorException(e);}
			}
			// Shut down after collecting results; waits in 60-second steps until the pool has
			// terminated.
			executor.shutdown();
			while (!executor.isTerminated()) {
				try {
					executor.awaitTermination(60, TimeUnit.SECONDS);
				}catch(InterruptedException e) {}
			}
		}
		// With no indicators, builders is empty and the result is UP.
		return getHealthStatus();
	}
	
	/**
	 * writes indicators list to health indicators configuration (xml) file.
	 * 
	 * @throws SagHealthIndicatorException exception saving health indicators
	 */
	public void saveHealthIndicators() throws SagHealthIndicatorException {		
		saveHealthIndicators(this.indicators);
	}
	
	/**
	 * get current indicator status as string
	 * 
	 * @return status for all health indicators
	 * @throws SagHealthIndicatorException exception getting health status
	 */
	private String getHealthStatus() throws SagHealthIndicatorException {

		String jsonString = "";
		Builder builder = Health.unknown();
		
		// Overall UP unless some indicator is neither UP nor UNKNOWN. UP, UNKNOWN and DOWN give
		// DOWN; all UNKNOWN or none at all give UP.
		boolean statusUP = true;
		for (Builder bldr : builders) {
			
			Status builderStatus = bldr.build().getStatus();
			boolean builderUP = ((builderStatus.equals(Status.UP) || builderStatus.equals(Status.UNKNOWN)) ? true : false);
			statusUP = statusUP && builderUP;
			Map<String, Object> details = bldr.build().getDetails();
			Set<String> keys = details.keySet();
			for (String k : keys) {
				
				Object o = details.get(k);
				// A map detail without a "status" key gets its own indicator's status, written
				// into that map in place.
				if(o instanceof Map) {
					Map<String,Object> dtl = (Map<String, Object>) o;
					if (!dtl.containsKey("status")) {
						dtl.put("status", bldr.build().getStatus().toString());
					}
				}
				// A detail key used by several indicators keeps the last indicator's value.
				builder.withDetail(k, o);
			}
		}
		
		if (statusUP) {
			builder.up();
		} else {
			builder.down();
		}

		try {
			jsonString = getJsonString(builder);
		} catch (JsonProcessingException e) {
			JournalLogger.logCritical(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_CONFIG_LOAD_FAILED,67, new Object[]{e.toString()});
			throw new SagHealthIndicatorException(e);
		}

		// Cleared after each run so the next call does not include these statuses.
		clearAllStatuses();
		return jsonString;
	}
	
	/**
	 * Get health status string in JSON format
	 * 
	 * @param builder health indicator object
	 * @return health status in JSON format
	 * @throws JsonProcessingException exception while processing health indicators
	 */
	private String getJsonString(Builder builder) throws JsonProcessingException {

		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		// Sorting by key makes the HashMap's order irrelevant to the output.
		mapper.enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS);
		mapper.enable(SerializationFeature.CLOSE_CLOSEABLE);
		
		Map<String, Object> details = builder.build().getDetails();
		Map<String, Object> health = new HashMap<>();
		String status = builder.build().getStatus().getCode();
		// Details sit beside "status" at the top level, so a detail named "status" replaces the
		// code.
		health.put("status", status);
		
		Set<String> keys = details.keySet();
		for (String k : keys) {
			Object o1 = details.get(k);
			health.put(k, o1);
		}
		return mapper.writeValueAsString(health);
	}

	/**
	 * reads indicators from config (xml) file.
	 * 
	 * @return the indicators list
	 * @throws SagHealthIndicatorException exception reading health indicators configuration file
	 */
	public List<SagHealthIndicator> getHealthIndicatorClasses() throws SagHealthIndicatorException {

		// The file is healthindicators.cnf in the health indicators directory; if it is absent,
		// the result is null.
		File indFile = new File(Server.getResources().getHealthIndicatorsDir(), "healthindicators.cnf");
		if (indFile.exists()) {
			IData data = loadIndicators(indFile);
			return initHealthIndicators(data);
		}
		return null;
	}
	
	/**
	 * load indicators from health indicators configuration (xml) file.
	 * 
	 * @param indFile (configuration) File
	 * @return IData object for health indicator configuration file
	 * @throws SagHealthIndicatorException exception loading health indicators configuration file
	 */
	private IData loadIndicators(File indFile) throws SagHealthIndicatorException {
		
		IDataXMLCoder coder = new IDataXMLCoder();
		IData data = null;
		try {
			data = coder.readFromFile(indFile);
		} catch (Exception ex) {
			JournalLogger.logCritical(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_CONFIG_LOAD_FAILED,67, new Object[]{ex.toString()});
			throw new SagHealthIndicatorException(ex);
		}
		return data;
	}

	/**
	 * create indicators configuration (xml) file.
	 * 
	 * @param indicators the indicators to set
	 * @throws SagHealthIndicatorException exception saving health indicators configuration file
	 * 
	 */
	public void saveHealthIndicators(List<SagHealthIndicator> indicators) throws SagHealthIndicatorException {		
		
		IDataXMLCoder coder = new IDataXMLCoder();
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		
		for (SagHealthIndicator ind : indicators) {
			// Each indicator is stored under its name and appended, so the list order is kept in
			// the file.
			cursor.insertAfter(ind.getName(), ind.getAsIData());
		}
		cursor.destroy();
		
		try {
			coder.writeToFile(new File(
								Server.getResources().getHealthIndicatorsDir(),
								"healthindicators.cnf"), data);
		} catch (Exception ex) {
			JournalLogger.logCritical(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_CONFIG_SAVE_FAILED,67, new Object[]{ex.toString()});
			throw new SagHealthIndicatorException(ex);
		}
	}

	/**
	 * Init all health indicators from IData
	 * 
	 * @param data IData object for indicator
	 * @return the initialized indicators
	 * @throws SagHealthIndicatorException exception initializing health indicators
	 * 
	 */
	public List<SagHealthIndicator> initHealthIndicators(IData data) throws SagHealthIndicatorException {	
		
		IDataCursor cursor = data.getCursor();
		List<SagHealthIndicator> indicators = new ArrayList<SagHealthIndicator>();
		
		// Every top-level value must be an IData. Entries that yield no indicator are skipped.
		while (cursor.next()) {
			IData ind = (IData) cursor.getValue();
			SagHealthIndicator indicator = initHealthIndicator(ind);
			if (indicator != null) {
				indicators.add(indicator);
			}
		}
		cursor.destroy();
		return indicators;
	}

	/**
	 * Init health indicator from IData
	 * 
	 * @param data IData object for indicator
	 * @return the SagHealthIndicator
	 * @throws SagHealthIndicatorException exception initializing health indicator
	 */
	public SagHealthIndicator initHealthIndicator(IData data) throws SagHealthIndicatorException {
		
		IDataCursor cursor = data.getCursor();
		SagHealthIndicator indicator = null;
	
		String className = null;
		// An entry without classname yields null.
		if (cursor.first("classname")) {
			try {
				className = (String) cursor.getValue();
				// Lookup and instantiation failures are logged at info level and give null. A
				// class that is not a SagHealthIndicator fails the cast, and that exception is not
				// caught here.
				Class clazz = Class.forName(className);
				indicator = (SagHealthIndicator) clazz.newInstance();
	
			} catch (ClassNotFoundException ex) {
				JournalLogger.logInfo(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_CLASS_NOT_FOUND,67, new Object[]{className, ex.toString()});	
			} catch (InstantiationException ex) {
				JournalLogger.logInfo(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_CLASS_INSTANCE_FAILED,67, new Object[]{className, ex.toString()});
			} catch (IllegalAccessException ex) {
				JournalLogger.logInfo(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_CLASS_NOT_FOUND,67, new Object[]{className, ex.toString()});
			}
		}
	
		if (indicator != null) {
			// Stored settings are applied only to a successfully created instance.
			indicator.setFromIData(data);
		}
	
		return indicator;
	}
}
