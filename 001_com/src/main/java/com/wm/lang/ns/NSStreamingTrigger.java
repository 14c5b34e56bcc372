/*
 * Holds the configuration of a streaming trigger and converts it to and from the IData record kept
 * in the namespace. setFromData reads the nested "trigger" record. It clamps the consumer counts,
 * falls back to default delays, modes and failure actions, and rebuilds the source and process
 * maps keyed by label and process id. getAsData writes the same fields back into the parent's
 * record and removes several inherited entries. init creates both maps as LinkedHashMaps, so the
 * "first" source or process used by the getFirst helpers, getDependencies and nodeChanged is the
 * earliest one inserted.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.SearchResult;
import com.wm.streamprocessing.ProcessDefinition;
import com.wm.streamprocessing.SourceDefinition;
import com.wm.streamprocessing.operations.IntermediateConfig;
import com.wm.streamprocessing.operations.InvokeServiceConfig;
import com.wm.streamprocessing.operations.TargetConfig;
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.operations.TransformConfig;
import com.wm.streamprocessing.windowing.WindowConfig;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Abstract only through getConsumerConfig; serialization, defaults and dependency tracking are
 * shared here for every subclass.
 */
public abstract class NSStreamingTrigger extends NSTrigger {

	public static final String TYPE_KEY = "webMethods/trigger";
	public static NSType TYPE = new NSType(TYPE_KEY);

	public static final String KEY_TRIGGER = "trigger";

	public static final String KEY_PARALLEL_STREAMS = "useParallelStreams";
	public static final String KEY_MAX_CONSUMERS = "maxConsumers";
	
	private static final String KEY_ALIAS_NAME = "aliasName";
	
	/**
	 * Polling defaults that setFromData uses when the interval or its unit is missing or
	 * unparsable: 5 seconds, so getPollingIntervalMillis yields 5000.
	 */
	private static final long POLLING_INTERVAL_DEFAULT = 5;
	private static final TimeUnit POLLING_INTERVAL_UNIT_DEFAULT = TimeUnit.SECONDS;
	private static final boolean USE_PARALLEL_STREAMS_DEFAULT = false;

	/**
	 * setFromData keeps 1 <= _minConsumers <= _maxConsumers, but the setters store any int
	 * unchecked.
	 */
	protected boolean _useParallelStreams;
	protected int _maxConsumers;
	protected int _minConsumers;
	
	/**
	 * Each delay pairs a count with a TimeUnit. The Millis getters and getAsData need the unit to
	 * be non-null, which the setters and setFromData ensure by defaulting it.
	 */
	protected long _consumerExpansionDelay;
	protected TimeUnit _consumerExpansionDelayUnit;
	protected long _consumerCleanupDelay;
	protected TimeUnit _consumerCleanupDelayUnit;
	
	protected String _clientId;
	protected CommitMode _commitMode;
	
	/**
	 * Public and assignable directly, bypassing setOnDisconnect; init starts it at FLUSH.
	 */
	public OnDisconnect _onDisconnect;
	
	protected String _aliasName;

	protected NSCommonMessagingTrigger.Protocol _protocol;

	private String _providerName;
	private String _providerVersion;

	/**
	 * setFromData reads a missing request size as 100.
	 */
	private int _pollingRequestSize;
	private long _pollingInterval;
	private TimeUnit _pollingIntervalUnit;
	
	/**
	 * Keyed by source label and by process id respectively; iteration order drives both
	 * serialization order and which entry counts as first.
	 */
	protected Map<String, SourceDefinition> _sourceDefinitionMap;
	protected Map<String, ProcessDefinition> _processDefinitionMap;
	protected WindowConfig _window;
	protected TargetConfig _target;
	
	/**
	 * Both actions default to NONE through FailureAction.value when the record lacks them.
	 */
	private FailureAction _transientFailureAction;
	private FailureAction _failureAction;
	private NSName _resourceMonitorSvc;
	
	public static enum FailureAction {
		NONE,
		COMMIT_AND_SUSPEND, 
		ROLLBACK_AND_SUSPEND;
		
		/**
		 * Null or empty maps to NONE. Other text is upper-cased and must match a constant name, so
		 * "commit_and_suspend" gives COMMIT_AND_SUSPEND; anything else throws
		 * IllegalArgumentException.
		 */
		public static FailureAction value(String value) {
			if((value == null) || (value.length() < 1)) return NONE;
			
			return FailureAction.valueOf(value.toUpperCase());
		}
	}
	
	public static enum OnDisconnect {
		FLUSH,
		ROLLBACK;
		
		public static OnDisconnect value(String value) {
			// Null or empty gives ROLLBACK, whereas init and getAsData use FLUSH. Text matching no
			// constant throws IllegalArgumentException.
			if((value == null) || (value.length() < 1)) return ROLLBACK;
			
			return OnDisconnect.valueOf(value.toUpperCase());
		}
	}
	
	public static enum CommitMode {
		AUTO("Auto"),
		CLIENT_ASYNC("Client - Asynchronous"),
		CLIENT("Client - Synchronous");
		
		/**
		 * toString returns this display text, so serialization must use name(), as getAsData does.
		 */
		private final String displayName;
		
		private CommitMode(String display) {
			this.displayName = display;
		}
		
		@Override
		public String toString() {
			return displayName;
		}
		
		/**
		 * Matches constant names, not display names. "client" becomes CLIENT, but "Client -
		 * Synchronous" upper-cases to no constant and falls back to CLIENT_ASYNC, as do null and
		 * empty input.
		 */
		public static CommitMode value(String value) {
			if((value == null) || (value.length() < 1)) return CLIENT_ASYNC;
			try {
				return CommitMode.valueOf(value.toUpperCase());
			} catch(IllegalArgumentException e) {
				return CLIENT_ASYNC;
			}
		}
	}
	
	protected NSStreamingTrigger(Namespace ns, IData data) {
		// Passes the streaming-trigger trigger type to the parent constructor.
		super(ns, data, NSTriggerType.create("streaming-trigger"));
	}

	@Override
	protected void init() {
		// Returns early once the inherited initialized flag is set, so the repeated call in
		// setFromData leaves existing maps in place.
		if (initialized) {
			return;
		}
		super.init();
		_sourceDefinitionMap = new LinkedHashMap<>();
		_processDefinitionMap = new LinkedHashMap<String, ProcessDefinition>();
		_onDisconnect = OnDisconnect.FLUSH;
		_useParallelStreams = USE_PARALLEL_STREAMS_DEFAULT;
	}

	public int getMaxConsumers() {
		return _maxConsumers;
	}
	
	public int getMinConsumers() {
		return _minConsumers;
	}
	
	/**
	 * Converts through the stored unit, so a delay of 1 MINUTES gives 60000. A null unit causes a
	 * NullPointerException here.
	 */
	public long getConsumerExpansionDelayMillis() {
		return _consumerExpansionDelayUnit.toMillis(_consumerExpansionDelay);
	}
	
	public long getConsumerExpansionDelay() {
		return _consumerExpansionDelay;
	}
	
	public TimeUnit getConsumerExpansionDelayUnit() {
		return _consumerExpansionDelayUnit;
	}
	
	public long getConsumerCleanupDelayMillis() {
		return _consumerCleanupDelayUnit.toMillis(_consumerCleanupDelay);
	}
	
	public long getConsumerCleanupDelay() {
		return _consumerCleanupDelay;
	}
	
	public TimeUnit getConsumerCleanupDelayUnit() {
		return _consumerCleanupDelayUnit;
	}
	
	public String getClientId() {
		return _clientId;
	}

	/**
	 * True only for AUTO; a null mode counts as not auto.
	 */
	public boolean getAutoCommitProperty() {
		return (_commitMode != null) && _commitMode.equals(CommitMode.AUTO);
	}

	/**
	 * CLIENT gives "synchronous" and CLIENT_ASYNC gives "asynchronous"; both AUTO and a null mode
	 * give "auto".
	 */
	public String getCommitModeProperty() {
		if ((_commitMode != null) && !_commitMode.equals(CommitMode.AUTO)) {
			if (_commitMode.equals(CommitMode.CLIENT)) {
				return "synchronous";
			}
			return "asynchronous";
		}
		return "auto";
	}

	public CommitMode getCommitMode() {
		return _commitMode;
	}

	public boolean useParallelStreams() {
		return _useParallelStreams;
	}
	
	// Mutative methods
	
	public void setParallelStreams(boolean useParallelStreams) {
		_useParallelStreams = useParallelStreams;
	}

	public void setMaxConsumers(int maxConsumers) {
		_maxConsumers = maxConsumers;
	}
	
	public void setMinConsumers(int minConsumers) {
		_minConsumers = minConsumers;
	}
	
	/**
	 * A null unit means milliseconds, so setConsumerExpansionDelay(500, null) stores 500 ms.
	 */
	public void setConsumerExpansionDelay(long consumerExpansionDelay, TimeUnit timeUnit) {
		_consumerExpansionDelay = consumerExpansionDelay;
		_consumerExpansionDelayUnit = timeUnit != null ? timeUnit : TimeUnit.MILLISECONDS;
	}
	
	public void setConsumerCleanupDelay(long consumerCleanupDelay, TimeUnit timeUnit) {
		_consumerCleanupDelay = consumerCleanupDelay;
		_consumerCleanupDelayUnit = timeUnit != null ? timeUnit : TimeUnit.MILLISECONDS;
	}
	
	public void setClientId(String clientId) {
		_clientId = clientId;
	}

	public void setCommitMode(CommitMode commitMode) {
		_commitMode = commitMode;
	}

	public OnDisconnect getOnDisconnect() {
		return _onDisconnect;
	}
	
	public void setOnDisconnect(OnDisconnect onDisconnect) {
		_onDisconnect = onDisconnect;
	}
	
	public long getPollingIntervalMillis() {
		return _pollingIntervalUnit.toMillis(_pollingInterval);
	}
	
	public long getPollingInterval() {
		return _pollingInterval;
	}
	
	public TimeUnit getPollingIntervalUnit() {
		return _pollingIntervalUnit;
	}
	
	public int getPollingRequestSize() {
		return _pollingRequestSize;
	}
	
	/**
	 * Same null-unit rule as the consumer delays, whereas setFromData defaults a missing interval
	 * to 5 seconds.
	 */
	public void setPollingInterval(long pollingInterval, TimeUnit timeUnit) {
		_pollingInterval = pollingInterval;
		_pollingIntervalUnit = timeUnit != null ? timeUnit : TimeUnit.MILLISECONDS;
	}
	
	public void setPollingRequestSize(int pollingRequestSize) {
		_pollingRequestSize = pollingRequestSize;
	}

	public FailureAction getTransientFailureAction() {
		return _transientFailureAction;
	}
	
	public void setTransientFailureAction(FailureAction failureAction) {
		_transientFailureAction = failureAction;
	}
	
	public FailureAction getFailureAction() {
		return _failureAction;
	}
	
	public void setFailureAction(FailureAction failureAction) {
		_failureAction = failureAction;
	}
	
	public NSName getStreamingResourceMonitoringSvc() {
		return _resourceMonitorSvc;
	}
	
	public void setStreamingResourceMonitoringSvc(NSName resourceMonitorSvc) {
		_resourceMonitorSvc = resourceMonitorSvc;
	}
	
	public Map<String, SourceDefinition> getSourceDefinitionMap() {
		return _sourceDefinitionMap;
	}
	
	/**
	 * Stores the given reference. setFromData later calls clear() on it, so it must be non-null
	 * and mutable by then.
	 */
	public void setSourceDefinitionMap(Map<String, SourceDefinition> sourceDefinitionMap) {
		_sourceDefinitionMap = sourceDefinitionMap;
	}

	/**
	 * Creates the map lazily. In a LinkedHashMap, a duplicate name replaces the earlier definition
	 * but keeps its original iteration position.
	 */
	public void addSourceDefinition(String name, SourceDefinition definition) {
		if (_sourceDefinitionMap == null) {
			_sourceDefinitionMap = new LinkedHashMap<>();
		}
		_sourceDefinitionMap.put(name, definition);
	}
	
	/**
	 * Returns the first value in iteration order, or an empty Optional for a null or empty map.
	 */
	protected Optional<SourceDefinition> getFirstSourceDefinition() {
		if ((_sourceDefinitionMap == null) || _sourceDefinitionMap.isEmpty()) {
			return Optional.empty();
		}
		return _sourceDefinitionMap.values().stream().findFirst();
	}
	
	/**
	 * Returns "" when there is no source, whereas the process helpers below return null.
	 */
	public String getFirstLabel() {
		Optional<SourceDefinition> op = getFirstSourceDefinition();
		return op.map(SourceDefinition::getSourceLabel).orElse("");
	}

	public String getFirstSourceReferenceId() {
		Optional<SourceDefinition> op = getFirstSourceDefinition();
		return op.map(SourceDefinition::getSourceReferenceId).orElse("");
	}
	
	public Map<String, ProcessDefinition> getProcessDefinitionMap() {
		return _processDefinitionMap;
	}
	
	public void setProcessDefinitionMap(Map<String, ProcessDefinition> processDefinitionMap) {
		_processDefinitionMap = processDefinitionMap;
	}

	public void addProcessDefinition(String name, ProcessDefinition definition) {
		if (_processDefinitionMap == null) {
			_processDefinitionMap = new LinkedHashMap<>();
		}
		_processDefinitionMap.put(name, definition);
	}
	
	protected Optional<ProcessDefinition> getFirstProcessDefinition() {
		if ((_processDefinitionMap == null) || _processDefinitionMap.isEmpty()) {
			return Optional.empty();
		}
		return _processDefinitionMap.values().stream().findFirst();
	}
	
	public String getFirstProcessId() {
		Optional<ProcessDefinition> op = getFirstProcessDefinition();
		return op.map(ProcessDefinition::getProcessId).orElse(null);
	}

	/**
	 * Reads only the first process definition; getDependencies and nodeChanged look for the
	 * transform step through this list.
	 */
	public List<IntermediateConfig> getFirstIntermediateConfigList() {
		Optional<ProcessDefinition> op = getFirstProcessDefinition();
		return op.map(ProcessDefinition::getIntermediateConfigList).orElse(null);
	}

	public List<TerminalConfig> getFirstTerminalConfigList() {
		Optional<ProcessDefinition> op = getFirstProcessDefinition();
		return op.map(ProcessDefinition::getTerminalConfigList).orElse(null);
	}

	public WindowConfig getWindowConfig() {
		return _window;
	}
	
	public void setWindowConfig(WindowConfig window) {
		_window = window;
	}
	
	public TargetConfig getTarget() {
		return _target;
	}

	public void setTarget(TargetConfig target) {
		_target = target;
	}
	
	public String getAliasName() {
		return _aliasName;
	}
	
	public void setAliasName(String aliasName) {
		_aliasName = aliasName;
	}

	public String getProviderName() {
		return _providerName;
	}
	
	public void setProviderName(String providerName) {
		_providerName = providerName;
	}
	
	public String getProviderVersion() {
		return _providerVersion;
	}
	
	public void setProviderVersion(String providerVersion) {
		_providerVersion = providerVersion;
	}
	
	@Override
	public Values getValues() {
		// Wraps whatever getAsData builds, including its null result when there is no trigger
		// record.
		IData localInfo = getAsData();
		return Values.use(localInfo);
	}

	@Override
	public void setValues(Values vals) {
		// Applies the parent values first, then re-reads the streaming fields from the same IData;
		// setFromData itself calls the parent's setFromData again.
		super.setValues(vals);
		setFromData(vals.getIData());
	}

	@Override
	public IData getAsData() {
		// Fields go into the nested "trigger" record that the parent produced. Without one, the
		// method returns null rather than the parent data.
		IData data = super.getAsData();
		IDataCursor dc = data.getCursor();
		if (!dc.first(KEY_TRIGGER)) {
			dc.destroy();
			return null;
		}
		IData localInfo = (IData)dc.getValue();
		dc.destroy();
		
		// Numeric settings are written as strings to match the getString and parse path in
		// setFromData; pollingRequestSize and enabled go in as boxed values.
		dc = localInfo.getCursor();
		
		dc.insertAfter(KEY_MAX_CONSUMERS, String.valueOf(_maxConsumers));
		dc.insertAfter("minConsumers", String.valueOf(_minConsumers));
		dc.insertAfter("consumerExpansionDelay", String.valueOf(_consumerExpansionDelay));
		// Writes the unit's name(), such as MINUTES, which TimeUnit.valueOf parses back on load;
		// this requires the units to be non-null.
		dc.insertAfter("consumerExpansionDelayUnit", _consumerExpansionDelayUnit.name());
		dc.insertAfter("consumerCleanupDelay", String.valueOf(_consumerCleanupDelay));
		dc.insertAfter("consumerCleanupDelayUnit", _consumerCleanupDelayUnit.name());
		dc.insertAfter("clientId", _clientId);
		// A null commit mode is written as AUTO and a null onDisconnect as FLUSH, so the record
		// always holds a constant name.
		dc.insertAfter("commitMode", (_commitMode == null) ? CommitMode.AUTO.name() : _commitMode.name());
		dc.insertAfter(KEY_PARALLEL_STREAMS, String.valueOf(_useParallelStreams));
		dc.insertAfter("onDisconnect", (_onDisconnect != null) ? _onDisconnect.name() : OnDisconnect.FLUSH.name());
		dc.insertAfter("pollingInterval", String.valueOf(_pollingInterval));
		dc.insertAfter("pollingIntervalUnit", _pollingIntervalUnit.name());
		dc.insertAfter("pollingRequestSize", _pollingRequestSize);
		dc.insertAfter(KEY_ALIAS_NAME, _aliasName);
		dc.insertAfter("enabled", isEnabled());
		// Null failure actions are written as NONE, and a null monitoring service is written as a
		// null value.
		dc.insertAfter("transientFailureAction", (_transientFailureAction != null) ? _transientFailureAction.name() : FailureAction.NONE.name());
		dc.insertAfter("failureAction", (_failureAction != null) ? _failureAction.name() : FailureAction.NONE.name());
		dc.insertAfter("resourceMonitorSvc", (_resourceMonitorSvc != null) ? _resourceMonitorSvc.fullName : null);
		
		IData[] streamDataArray;
		// Each definition serializes itself. A null or empty map still writes an empty array, so
		// the source and process keys are always present.
		if((_sourceDefinitionMap != null) && !_sourceDefinitionMap.isEmpty()) {
			streamDataArray = new IData[_sourceDefinitionMap.size()];
			int i = 0;
			for(SourceDefinition streamDefinition : _sourceDefinitionMap.values()) {
				streamDataArray[i++] = streamDefinition.getAsData();
			}
		} else {
			streamDataArray = new IData[0];
		}
				
		IDataUtil.put(dc, "source", streamDataArray);
		// Window and target are written only when set; on load, an absent target becomes null.
		if(_window != null) {
			IDataUtil.put(dc, "window", _window.getAsData());
		}
		
		IData[] processDataArray;
		if((_processDefinitionMap != null) && !_processDefinitionMap.isEmpty()) {
			processDataArray = new IData[_processDefinitionMap.size()];
			int i = 0;
			for(ProcessDefinition processDefinition : _processDefinitionMap.values()) {
				processDataArray[i++] = processDefinition.getAsData();
			}
		} else {
			processDataArray = new IData[0];
		}
		
		IDataUtil.put(dc, "process", processDataArray);	
		if(_target != null) {
			IDataUtil.put(dc, "target", _target.getAsData());
		}
		
		// Removes these keys if the parent placed them, so streaming trigger records carry none of
		// them.
		IDataUtil.remove(dc, "concurrent");
		IDataUtil.remove(dc, "redeliveryOptions");
		IDataUtil.remove(dc, "maxConcurrentThreads");
		IDataUtil.remove(dc, "inDoubtDetection");
		IDataUtil.remove(dc, "resolveWithHistory");
		IDataUtil.remove(dc, "resolutionHistoryTTL");
		IDataUtil.remove(dc, "resolverSvcName");
		dc.destroy();
		
		return data;
	}

	@Override
	public void setFromData(IData data) {
		// init runs before the null check, so even setFromData(null) leaves the maps and defaults
		// in place.
		init();
		if(data == null) return;
		
		super.setFromData(data);
		// Audit settings are replaced with a fresh AuditSettings on every load, after the parent
		// has read its part.
		auditSettings = new AuditSettings();
		IDataCursor dc = data.getCursor();
		
		// Without a nested "trigger" record the load stops here, and the streaming fields keep
		// their previous or init values.
		if (!dc.first(KEY_TRIGGER)) {
			dc.destroy();
			return;
		}
		IData localInfo = (IData)dc.getValue();
		
		dc.destroy();
		
		dc = localInfo.getCursor();
		
		// Missing keys read as 1. A minimum of 0 becomes 1, and with minConsumers 3 and
		// maxConsumers 2 the maximum is raised to 3.
		_minConsumers = Math.max(IDataUtil.getInt(dc, "minConsumers", 1), 1);
		_maxConsumers = Math.max(IDataUtil.getInt(dc, KEY_MAX_CONSUMERS, 1), _minConsumers);
		
		String consumerExpansionDelayStr = IDataUtil.getString(dc, "consumerExpansionDelay");
		String consumerExpansionDelayUnitStr = IDataUtil.getString(dc, "consumerExpansionDelayUnit");
		
		// Needs both count and unit. A non-numeric count or an unknown unit name is caught, since
		// NumberFormatException is an IllegalArgumentException, and falls back to 1 minute, as
		// does a missing key.
		if(consumerExpansionDelayStr != null && consumerExpansionDelayUnitStr != null) {
			try {
				_consumerExpansionDelay = Long.parseLong(consumerExpansionDelayStr);
				_consumerExpansionDelayUnit = TimeUnit.valueOf(consumerExpansionDelayUnitStr);
			} catch(IllegalArgumentException e) {
				_consumerExpansionDelay = 1;
				_consumerExpansionDelayUnit = TimeUnit.MINUTES;
			}
		} else {
			_consumerExpansionDelay = 1;
			_consumerExpansionDelayUnit = TimeUnit.MINUTES;
		}
		
		String consumerCleanupDelayStr = IDataUtil.getString(dc, "consumerCleanupDelay");
		String consumerCleanupDelayUnitStr = IDataUtil.getString(dc, "consumerCleanupDelayUnit");
		
		// Same rule, with a fallback of 2 minutes.
		if(consumerCleanupDelayStr != null && consumerCleanupDelayUnitStr != null) {
			try {
				_consumerCleanupDelay = Long.parseLong(consumerCleanupDelayStr);
				_consumerCleanupDelayUnit = TimeUnit.valueOf(consumerCleanupDelayUnitStr);
			} catch(IllegalArgumentException e) {
				_consumerCleanupDelay = 2;
				_consumerCleanupDelayUnit = TimeUnit.MINUTES;
			}
		} else {
			_consumerCleanupDelay = 2;
			_consumerCleanupDelayUnit = TimeUnit.MINUTES;
		}
		
		String pollingIntervalStr = IDataUtil.getString(dc, "pollingInterval");
		String pollingIntervalUnitStr = IDataUtil.getString(dc, "pollingIntervalUnit");
		
		// Same rule, with the 5-second polling defaults.
		if(pollingIntervalStr != null && pollingIntervalUnitStr != null) {
			try {
				_pollingInterval = Long.parseLong(pollingIntervalStr);
				_pollingIntervalUnit = TimeUnit.valueOf(pollingIntervalUnitStr);
			} catch(IllegalArgumentException e) {
				_pollingInterval = POLLING_INTERVAL_DEFAULT;
				_pollingIntervalUnit = POLLING_INTERVAL_UNIT_DEFAULT;
			}
		} else {
			_pollingInterval = POLLING_INTERVAL_DEFAULT;
			_pollingIntervalUnit = POLLING_INTERVAL_UNIT_DEFAULT;
		}
		
		String commitMode = IDataUtil.getString(dc, "commitMode");
		// An absent or unknown commit mode becomes CLIENT_ASYNC. An absent onDisconnect becomes
		// ROLLBACK, but unknown onDisconnect text throws out of this method.
		_commitMode = CommitMode.value(commitMode);
		_clientId = IDataUtil.getString(dc, "clientId");
		_onDisconnect = OnDisconnect.value(IDataUtil.getString(dc, "onDisconnect"));
		_useParallelStreams = IDataUtil.getBoolean(dc, KEY_PARALLEL_STREAMS, USE_PARALLEL_STREAMS_DEFAULT);
		// A missing enabled flag reads as true, and parallel streams default to false.
		_pollingRequestSize = IDataUtil.getInt(dc, "pollingRequestSize", 100);
		_aliasName = IDataUtil.getString(dc, KEY_ALIAS_NAME);
		enabled = IDataUtil.getBoolean(dc, "enabled", true);
		
		// A missing or empty execute user becomes "Administrator".
		executeUser = IDataUtil.getString(dc, "executeUser");
		if (executeUser == null || executeUser.length() < 1) {
			executeUser = "Administrator";
		}
		
		// FailureAction.value does not catch its exception, so an unrecognised action name aborts
		// the rest of the load.
		_transientFailureAction = FailureAction.value(IDataUtil.getString(dc, "transientFailureAction"));
		_failureAction = FailureAction.value(IDataUtil.getString(dc, "failureAction"));
		_resourceMonitorSvc = NSName.create(IDataUtil.getString(dc, "resourceMonitorSvc"));
		// Cleared rather than replaced, so a caller holding the map from getSourceDefinitionMap
		// sees the reloaded entries. Sources with a null or empty label are dropped, and a
		// repeated label keeps the later definition.
		_sourceDefinitionMap.clear();
		
		IData[] sourceDataArray = IDataUtil.getIDataArray(dc, "source");
		if(sourceDataArray != null) {
			for(IData sourceDefData : sourceDataArray) {
				SourceDefinition sourceDefinition = new SourceDefinition(sourceDefData);
				if(sourceDefinition.getSourceLabel() != null && sourceDefinition.getSourceLabel().length() > 0) {
					_sourceDefinitionMap.put(sourceDefinition.getSourceLabel(), sourceDefinition);
				}
			}
		}
		
		_processDefinitionMap.clear();
		dc.destroy();
		
		dc = localInfo.getCursor();
		
		IData[] processDefDataArray = IDataUtil.getIDataArray(dc, "process");
		if(processDefDataArray != null) {
			for(IData processDefData : processDefDataArray) {
				ProcessDefinition processDef = new ProcessDefinition(processDefData);
				// Definitions without a process id are skipped; the same id twice keeps the last
				// one.
				if(processDef.getProcessId() != null && processDef.getProcessId().length() > 0) {
					_processDefinitionMap.put(processDef.getProcessId(), processDef);
				}
			}
		}
		
		// A target that fails to build is only reported on standard error. _target then keeps its
		// prior value, and the load continues.
		try{
			IData targetOperation = IDataUtil.getIData(dc, "target");
			if(targetOperation == null) {
				_target = null;
			} else {
				_target = TargetConfig.newInstance(targetOperation);
			}
		} catch(Exception e) {
			System.err.println("Exception occurred creating TargetConfig: " + e.getMessage());
		}
		
		try{
			// newInstance receives null when the record has no window key. A failure is reported
			// and leaves _window unchanged.
			IData windowConfiguration = IDataUtil.getIData(dc, "window");
			_window = WindowConfig.newInstance(windowConfiguration);
		} catch(Exception e) {
			System.err.println("Exception occurred creating WindowConfig: " + e.getMessage());
		}
		
		dc.destroy();
	}

	@Override
	protected SearchResult buildSearchResult() {
		// The search result carries the node name, its package name and the trigger type.
		return ResultBuilder.searchResult().setNsName(getNSName()).setNodePackage(getPackage().getName()).setType(getTriggerType())
				.build();
	}

	/**
	 * Returns the key/value pairs used to configure a consumer.
	 */
	public abstract Map<String, Object> getConsumerConfig();

	/**
	 * Collects at most three names: the service of the first TransformConfig in the first process
	 * definition, the target service when the target is an InvokeServiceConfig, and the inherited
	 * resourceMonitoringSvcName.
	 */
	@Override
	public NSReference[] getDependencies() {
		ArrayList<NSName> services = new ArrayList<>();

		// TRANSFORM SERVICE OF THE FIRST TRANSFORM STEP
		List<IntermediateConfig> intermediateConfigList = getFirstIntermediateConfigList();
		if(intermediateConfigList != null) {
			for(IntermediateConfig config : intermediateConfigList) {
				if(config instanceof TransformConfig) {
					NSName transformService = ((TransformConfig)config).getServiceName();
					if(transformService != null) {
						services.add(transformService);
					}
					// Stops at the first TransformConfig even when its service name is null, so
					// later transform steps are never listed.
					break;
				}
			}
		}
		
		// TARGET SERVICE
		if(_target != null && _target instanceof InvokeServiceConfig) {
			NSName targetService = ((InvokeServiceConfig)_target).getServiceName();
			if(targetService != null) {
				services.add(targetService);
			}
		}
		
		// RESOURCE MONITORING SERVICE
		if(this.resourceMonitoringSvcName != null) {
			services.add(this.resourceMonitoringSvcName);
		}
		
		// BUILD THE DEPENDENCY ARRAY
		NSReference[] dependencies = new NSReference[services.size()];
		// An empty list returns the shared REFERENCE_NONE rather than a new empty array. Each
		// reference is built with a null second argument.
		if (!services.isEmpty()) {
			for (int i = 0; i < services.size(); i++) {
				dependencies[i] = new NSReference(services.get(i), null);
			}
			return dependencies;
		} else {
			return NSReference.REFERENCE_NONE;
		}
	}
	
	/**
	 * Update any service references that match the NSName that has
	 * just been removed or renamed.
	 */
	@Override
	public boolean nodeChanged(NSName oldName, NSName newName) {
		// TRANSFORM SERVICE OF THE FIRST TRANSFORM STEP
		List<IntermediateConfig> intermediateConfigList = getFirstIntermediateConfigList();
		if(intermediateConfigList != null) {
			for(IntermediateConfig config : intermediateConfigList) {
				if(config instanceof TransformConfig) {
					NSName transformService = ((TransformConfig)config).getServiceName();
					// Matching uses ==, so a service is updated only when it is the same NSName
					// instance as oldName. As in getDependencies, only the first transform step is
					// examined.
					if(transformService != null && transformService == oldName) {
						((TransformConfig)config).setServiceName(newName);
					}
					break;
				}
			}
		}
		
		// TARGET SERVICE
		if(_target != null && _target instanceof InvokeServiceConfig) {
			NSName targetService = ((InvokeServiceConfig)_target).getServiceName();
			// The target's service uses the same identity match.
			if(targetService != null && targetService == oldName) {
				((InvokeServiceConfig)_target).setServiceName(newName);
			}
		}
		
		// RESOURCE MONITORING SERVICE
		if(oldName == this.resourceMonitoringSvcName) {
			this.resourceMonitoringSvcName = newName;
		}
		
		return true;
	}
	
}
