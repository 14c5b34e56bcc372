/*
 * Exposes REST-style admin operations on JMS connection aliases by translating between the API's
 * field names and enum strings and the server's own JMS settings services. Reads go through get:
 * it invokes getConnectionAliasReport, fixDataResponse renames keys and maps coded values,
 * insertNullsIntoResponse fills gaps, and a mode-specific type map picks and orders the returned
 * fields. Writes (post, put, and patch via put) run addDefaultValues, validatePost and fixInput in
 * that order, invoke the create or update service, check the reply with handleAdminError and
 * answer with a fresh get. Delete, put and patch refuse an alias that is currently enabled. The
 * static maps are filled once in the static initializer and only read afterwards.
 */
package com.zallador.is.admin.res.messaging;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.AdminAPIUtils.SUPPORTED_TYPE;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds no per-instance state; everything it uses is static, so every instance behaves the same.
 */
@Resource(name = "JMS settings", tags = { "jms" })
public class JMSSettingsResource {
	
	// Service folder passed to Service.doInvoke on every call; the second argument picks the
	// operation, such as getConnectionAliasReport or createConnectionAlias.
	private static final String IS_JMS_SETTINGS_CLASS = "wm.server.jms";
	// Shared instance used only by validatePost to look up the JNDI alias a JNDI_LOOKUP connection
	// refers to.
	private static JNDISettingsResource jndi = new JNDISettingsResource();
	// Fields returned by get for aliases whose createConnectionUsing is not JNDI_LOOKUP, with the
	// type fixDataResponse coerces each to. The entry order is the order of the keys in get's
	// output, and only these keys are emitted, so a field missing here never reaches the client in
	// this mode.
	private static final IDataMap nativeTypeMap = new IDataMap(new Object[][] 
				{{"name", SUPPORTED_TYPE.STRING}, 
				{"enabled", SUPPORTED_TYPE.BOOLEAN}, 
				{"connected", SUPPORTED_TYPE.BOOLEAN},
				{"hasTriggers", SUPPORTED_TYPE.BOOLEAN}, 
				{"csqCount", SUPPORTED_TYPE.INTEGER}, 
				{"lastError", SUPPORTED_TYPE.STRING},
				{"description", SUPPORTED_TYPE.STRING},
				{"transactionType", SUPPORTED_TYPE.STRING}, 
				{"clientId", SUPPORTED_TYPE.STRING}, 
				{"user", SUPPORTED_TYPE.STRING},
				{"password", SUPPORTED_TYPE.STRING},
				{"createConnectionUsing", SUPPORTED_TYPE.STRING}, 
				{"brokerHost", SUPPORTED_TYPE.STRING},
				{"brokerName", SUPPORTED_TYPE.STRING},
				{"clientGroup", SUPPORTED_TYPE.STRING},
				{"brokerList", SUPPORTED_TYPE.STRING},
				{"keystore", SUPPORTED_TYPE.STRING},
				{"keystoreType", SUPPORTED_TYPE.STRING},
				{"truststore", SUPPORTED_TYPE.STRING},
				{"truststoreType", SUPPORTED_TYPE.STRING},
				{"encrypted", SUPPORTED_TYPE.BOOLEAN},
				{"classLoader", SUPPORTED_TYPE.STRING}, 
				{"maximumCsqSize", SUPPORTED_TYPE.INTEGER},
				{"csqDrainInOrder", SUPPORTED_TYPE.BOOLEAN}, 
				{"createTemporaryQueue", SUPPORTED_TYPE.BOOLEAN},
				{"enableRequestReplyListener", SUPPORTED_TYPE.BOOLEAN},
				{"manageDestinations", SUPPORTED_TYPE.BOOLEAN},
				{"createNewConnectionPerTrigger", SUPPORTED_TYPE.BOOLEAN},
				{"producerCachingMode", SUPPORTED_TYPE.STRING},
				{"minPoolSizePerUnspecifiedDestination", SUPPORTED_TYPE.INTEGER}, 
				{"maxPoolSizePerUnspecifiedDestination", SUPPORTED_TYPE.INTEGER},
				{"minPoolSizePerDestination", SUPPORTED_TYPE.INTEGER}, 
				{"maxPoolSizePerDestination", SUPPORTED_TYPE.INTEGER}, 
				{"cacheProducersQueueList", SUPPORTED_TYPE.STRING}, 
				{"cacheProducersTopicList", SUPPORTED_TYPE.STRING}, 
				{"idleTimeout", SUPPORTED_TYPE.INTEGER},
				{"producerMaxRetryAttempts", SUPPORTED_TYPE.INTEGER},
				{"producerRetryInterval", SUPPORTED_TYPE.INTEGER},
				{"loggingType", SUPPORTED_TYPE.STRING},
				{"enableProducerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
				{"producerIncludedStrings", SUPPORTED_TYPE.STRING},
				{"enableConsumerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
				{"consumerIncludedStrings", SUPPORTED_TYPE.STRING}});
	// Counterpart of nativeTypeMap for JNDI_LOOKUP aliases: it has the JNDI and
	// destinationLookupNames fields instead of the broker, keystore, truststore and cache producer
	// list fields.
	private static final IDataMap jndiLookupTypeMap = new IDataMap(new Object[][] 
				{{"name", SUPPORTED_TYPE.STRING}, 
				{"enabled", SUPPORTED_TYPE.BOOLEAN}, 
				{"connected", SUPPORTED_TYPE.BOOLEAN},
				{"hasTriggers", SUPPORTED_TYPE.BOOLEAN}, 
				{"csqCount", SUPPORTED_TYPE.INTEGER}, 
				{"lastError", SUPPORTED_TYPE.STRING},
				{"description", SUPPORTED_TYPE.STRING},
				{"transactionType", SUPPORTED_TYPE.STRING}, 
				{"clientId", SUPPORTED_TYPE.STRING}, 
				{"user", SUPPORTED_TYPE.STRING},
				{"password", SUPPORTED_TYPE.STRING},
				{"createConnectionUsing", SUPPORTED_TYPE.STRING}, 
				{"jndiAliasName", SUPPORTED_TYPE.STRING},
				{"connectionFactoryLookupName", SUPPORTED_TYPE.STRING},
				{"createAdministeredObjectsOnDemand", SUPPORTED_TYPE.BOOLEAN},
				{"enableFollowTheMaster", SUPPORTED_TYPE.BOOLEAN},
				{"monitorWmConnectionFactory", SUPPORTED_TYPE.STRING},
				{"connectionFactoryPollingInterval", SUPPORTED_TYPE.INTEGER},
				{"classLoader", SUPPORTED_TYPE.STRING}, 
				{"maximumCsqSize", SUPPORTED_TYPE.INTEGER},
				{"csqDrainInOrder", SUPPORTED_TYPE.BOOLEAN}, 
				{"createTemporaryQueue", SUPPORTED_TYPE.BOOLEAN},
				{"enableRequestReplyListener", SUPPORTED_TYPE.BOOLEAN},
				{"manageDestinations", SUPPORTED_TYPE.BOOLEAN},
				{"createNewConnectionPerTrigger", SUPPORTED_TYPE.BOOLEAN},
				{"producerCachingMode", SUPPORTED_TYPE.STRING},
				{"minPoolSizePerUnspecifiedDestination", SUPPORTED_TYPE.INTEGER}, 
				{"maxPoolSizePerUnspecifiedDestination", SUPPORTED_TYPE.INTEGER},
				{"minPoolSizePerDestination", SUPPORTED_TYPE.INTEGER}, 
				{"maxPoolSizePerDestination", SUPPORTED_TYPE.INTEGER}, 
				{"destinationLookupNames", SUPPORTED_TYPE.STRING}, 
				{"idleTimeout", SUPPORTED_TYPE.INTEGER},
				{"producerMaxRetryAttempts", SUPPORTED_TYPE.INTEGER},
				{"producerRetryInterval", SUPPORTED_TYPE.INTEGER},
				{"loggingType", SUPPORTED_TYPE.STRING},
				{"enableProducerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
				{"producerIncludedStrings", SUPPORTED_TYPE.STRING},
				{"enableConsumerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
				{"consumerIncludedStrings", SUPPORTED_TYPE.STRING}});
	// Union of both mode maps, used only by validatePost so every field either mode accepts is
	// type-checked regardless of the chosen mode.
	private static final IDataMap typeMap = new IDataMap(new Object[][] 
				{{"name", SUPPORTED_TYPE.STRING}, 
				{"enabled", SUPPORTED_TYPE.BOOLEAN}, 
				{"connected", SUPPORTED_TYPE.BOOLEAN},
				{"hasTriggers", SUPPORTED_TYPE.BOOLEAN}, 
				{"csqCount", SUPPORTED_TYPE.INTEGER}, 
				{"lastError", SUPPORTED_TYPE.STRING},
				{"description", SUPPORTED_TYPE.STRING},
				{"transactionType", SUPPORTED_TYPE.STRING}, 
				{"clientId", SUPPORTED_TYPE.STRING}, 
				{"user", SUPPORTED_TYPE.STRING},
				{"password", SUPPORTED_TYPE.STRING},
				{"createConnectionUsing", SUPPORTED_TYPE.STRING}, 
				{"jndiAliasName", SUPPORTED_TYPE.STRING},
				{"connectionFactoryLookupName", SUPPORTED_TYPE.STRING},
				{"createAdministeredObjectsOnDemand", SUPPORTED_TYPE.BOOLEAN},
				{"enableFollowTheMaster", SUPPORTED_TYPE.BOOLEAN},
				{"monitorWmConnectionFactory", SUPPORTED_TYPE.STRING},
				{"connectionFactoryPollingInterval", SUPPORTED_TYPE.INTEGER},
				{"brokerHost", SUPPORTED_TYPE.STRING},
				{"brokerName", SUPPORTED_TYPE.STRING},
				{"clientGroup", SUPPORTED_TYPE.STRING},
				{"brokerList", SUPPORTED_TYPE.STRING},
				{"keystore", SUPPORTED_TYPE.STRING},
				{"keystoreType", SUPPORTED_TYPE.STRING},
				{"truststore", SUPPORTED_TYPE.STRING},
				{"truststoreType", SUPPORTED_TYPE.STRING},
				{"encrypted", SUPPORTED_TYPE.BOOLEAN},
				{"classLoader", SUPPORTED_TYPE.STRING}, 
				{"maximumCsqSize", SUPPORTED_TYPE.INTEGER},
				{"csqDrainInOrder", SUPPORTED_TYPE.BOOLEAN}, 
				{"createTemporaryQueue", SUPPORTED_TYPE.BOOLEAN},
				{"enableRequestReplyListener", SUPPORTED_TYPE.BOOLEAN},
				{"manageDestinations", SUPPORTED_TYPE.BOOLEAN},
				{"createNewConnectionPerTrigger", SUPPORTED_TYPE.BOOLEAN},
				{"producerCachingMode", SUPPORTED_TYPE.STRING},
				{"minPoolSizePerUnspecifiedDestination", SUPPORTED_TYPE.INTEGER}, 
				{"maxPoolSizePerUnspecifiedDestination", SUPPORTED_TYPE.INTEGER},
				{"minPoolSizePerDestination", SUPPORTED_TYPE.INTEGER}, 
				{"maxPoolSizePerDestination", SUPPORTED_TYPE.INTEGER}, 
				{"cacheProducersQueueList", SUPPORTED_TYPE.STRING}, 
				{"destinationLookupNames", SUPPORTED_TYPE.STRING}, 
				{"cacheProducersTopicList", SUPPORTED_TYPE.STRING}, 
				{"idleTimeout", SUPPORTED_TYPE.INTEGER},
				{"producerMaxRetryAttempts", SUPPORTED_TYPE.INTEGER},
				{"producerRetryInterval", SUPPORTED_TYPE.INTEGER},
				{"loggingType", SUPPORTED_TYPE.STRING},
				{"enableProducerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
				{"producerIncludedStrings", SUPPORTED_TYPE.STRING},
				{"enableConsumerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
				{"consumerIncludedStrings", SUPPORTED_TYPE.STRING}});
	// Report keys that fixDataResponse strips before renaming, so they never appear in API output.
	private static final String[] removableKeys = { "isError", "isNirvana", "providerName", "providerVersion", "isBroker", "systemGenerated", "handle" };
	// Maps the server's report and input key names (left) to API field names (right);
	// fixDataResponse reads it forward and fixInput reads its inverse, so both directions must
	// stay one-to-one, which HashBiMap enforces by rejecting a duplicate value.
	private static final BiMap<String, String> FIELD_NAME_MAP = HashBiMap.create();
	// Keys are API field names (after renaming); each value maps server codes to API enum strings
	// for that field.
	private static final BiMap<String, BiMap> NAME_TO_MAP = HashBiMap.create();
	private static final BiMap<String, String> TRANSACTION_TYPE_MAP = HashBiMap.create();
	private static final BiMap<String, String> CREATE_CONNECTION_USING_MAP = HashBiMap.create();
	private static final BiMap<String, String> MONITOR_WM_CONNECTION_FACTORY_MAP = HashBiMap.create();
	private static final BiMap<String, String> PRODUCER_CACHING_MODE_MAP = HashBiMap.create();
	// Keys here are Integer, so a report value only matches if it arrives as an Integer; the
	// String "0" would not be found and would pass through unmapped.
	private static final BiMap<Integer, String> LOGGING_TYPE_MAP = HashBiMap.create();
	
	static {
		// Report entry aliasName becomes name, and associationType (below) becomes
		// createConnectionUsing, which every later mode check depends on.
		FIELD_NAME_MAP.put("aliasName", "name");
		FIELD_NAME_MAP.put("clientID", "clientId");
		FIELD_NAME_MAP.put("csqSize", "maximumCsqSize");
		FIELD_NAME_MAP.put("optTempQueueCreate", "createTemporaryQueue");
		FIELD_NAME_MAP.put("allowNewConnectionPerTrigger", "createNewConnectionPerTrigger");
		// The _divCacheEnabledPer suffix marks the server's pool and cache keys; fixInput also
		// copies several of them to _WM and _JNDI variants.
		FIELD_NAME_MAP.put("cacheProducersPoolSize_divCacheEnabledPer", "maxPoolSizePerDestination");
		FIELD_NAME_MAP.put("cacheProducersPoolMinSize_divCacheEnabledPer", "minPoolSizePerDestination");
		FIELD_NAME_MAP.put("producerSessionPoolMinSize_divCacheEnabledPer", "minPoolSizePerUnspecifiedDestination");
		FIELD_NAME_MAP.put("producerSessionPoolSize_divCacheEnabledPer", "maxPoolSizePerUnspecifiedDestination");
		FIELD_NAME_MAP.put("cacheProducersQueueList_divCacheEnabledPer", "cacheProducersQueueList");
		FIELD_NAME_MAP.put("cacheProducersTopicList_divCacheEnabledPer", "cacheProducersTopicList");
		FIELD_NAME_MAP.put("poolTimeout_divCacheEnabledPer", "idleTimeout");
		FIELD_NAME_MAP.put("allowReplyToConsumer", "enableRequestReplyListener");
		FIELD_NAME_MAP.put("messageCount", "csqCount");
		FIELD_NAME_MAP.put("associationType", "createConnectionUsing");
		FIELD_NAME_MAP.put("jndi_jndiAliasName", "jndiAliasName");
		FIELD_NAME_MAP.put("jndi_connectionFactoryLookupName", "connectionFactoryLookupName");
		FIELD_NAME_MAP.put("jndi_connectionFactoryUpdateType", "monitorWmConnectionFactory");
		FIELD_NAME_MAP.put("jndi_connectionFactoryPollingInterval", "connectionFactoryPollingInterval");
		FIELD_NAME_MAP.put("jndi_enableFollowTheMaster", "enableFollowTheMaster");
		FIELD_NAME_MAP.put("jndi_automaticallyCreateUMAdminObjects", "createAdministeredObjectsOnDemand");
		FIELD_NAME_MAP.put("um_loggingOutput", "loggingType");
		FIELD_NAME_MAP.put("um_producerMessageTracking", "enableProducerMessageTracking");
		FIELD_NAME_MAP.put("um_consumerMessageTracking", "enableConsumerMessageTracking");
		FIELD_NAME_MAP.put("um_producerIncludedStrings", "producerIncludedStrings");
		FIELD_NAME_MAP.put("um_consumerIncludedStrings", "consumerIncludedStrings");
		FIELD_NAME_MAP.put("nwm_brokerHost", "brokerHost");
		FIELD_NAME_MAP.put("nwm_brokerName", "brokerName");
		FIELD_NAME_MAP.put("nwm_brokerList", "brokerList");
		FIELD_NAME_MAP.put("nwm_clientGroup", "clientGroup");
		FIELD_NAME_MAP.put("nwm_keystore", "keystore");
		FIELD_NAME_MAP.put("nwm_keystoreType", "keystoreType");
		FIELD_NAME_MAP.put("nwm_truststore", "truststore");
		FIELD_NAME_MAP.put("nwm_truststoreType", "truststoreType");
		FIELD_NAME_MAP.put("nwm_encrypted", "encrypted");
		
		// Each NAME_TO_MAP entry is registered under the renamed API name, because fixDataResponse
		// looks values up after renaming and fixInput before reverse-renaming.
		NAME_TO_MAP.put("transactionType", TRANSACTION_TYPE_MAP);
		TRANSACTION_TYPE_MAP.put("0", "NO_TRANSACTION");
		TRANSACTION_TYPE_MAP.put("1", "LOCAL_TRANSACTION");
		TRANSACTION_TYPE_MAP.put("2", "XA_TRANSACTION");
		NAME_TO_MAP.put("createConnectionUsing", CREATE_CONNECTION_USING_MAP);
		// Example: a report with associationType "0" is read as createConnectionUsing
		// "JNDI_LOOKUP"; on write, fixInput turns "JNDI_LOOKUP" back into associationType "0".
		CREATE_CONNECTION_USING_MAP.put("0", "JNDI_LOOKUP");
		CREATE_CONNECTION_USING_MAP.put("1", "NATIVE_WEBMETHODS_API");
		NAME_TO_MAP.put("monitorWmConnectionFactory", MONITOR_WM_CONNECTION_FACTORY_MAP);
		// Only one value is mapped for this field; other values such as NONE or CLIENT_POLL pass
		// through both directions unchanged.
		MONITOR_WM_CONNECTION_FACTORY_MAP.put("NOTIFICATION", "LISTENER");
		NAME_TO_MAP.put("producerCachingMode", PRODUCER_CACHING_MODE_MAP);
		PRODUCER_CACHING_MODE_MAP.put("0", "DISABLED");
		// No entry for code "1", so such a value would be shown raw and validatePost would reject
		// it on write because only DISABLED and ENABLED_PER_DESTINATION are accepted.
		PRODUCER_CACHING_MODE_MAP.put("2", "ENABLED_PER_DESTINATION");
		NAME_TO_MAP.put("loggingType", LOGGING_TYPE_MAP);
		LOGGING_TYPE_MAP.put(0, "SERVER_LOG");
		LOGGING_TYPE_MAP.put(1, "MESSAGING_AUDIT_LOG");
	}
	
	@ResourceOperation(description = "Retrieves all JMS connection aliases.", method = "GET", url = "/admin/jms", out = "com.zallador.is.admin.rec.messaging.JMSConnectionAliases", expandable = true)
	@SuppressWarnings("boxing")
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// With expand, each alias is fetched in full through get, costing one extra service call
		// per alias; otherwise only links are built.
		boolean expand = in.getAsBoolean("expand");
		try {
			// The whole request map is passed as service input; the report's aliasDataList holds
			// one record per alias.
			IDataMap resultMap = new IDataMap(Service.doInvoke(IS_JMS_SETTINGS_CLASS, "getConnectionAliasReport", in.getIData()));
			IDataMap output = new IDataMap();
			IData[] aliasDataList = resultMap.getAsIDataArray("aliasDataList"); 
			IData[] modifiedAliasArr = createAliasListOutputArray(aliasDataList, expand);
			output.put("aliases", modifiedAliasArr);
			return output;
		} catch (Exception e) {
			// Every exception, including an AdminAPIException from get during expansion, is
			// rewrapped as a new one with status 400 and the original as cause.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	@ResourceOperation(description = "Retrieves a specific JMS connection alias.", method = "GET", url = "/admin/jms/{jmsAliasName}", out = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasOut")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		String jmsAliasName = AdminAPIUtils.getRequiredStrParam(in, "jmsAliasName");
		try {
			// The report service is asked for one alias by aliasName, while the API path parameter
			// is jmsAliasName.
			IData inData = IDataFactory.create(new Object[][] {{"aliasName", jmsAliasName}});
			IData outData = Service.doInvoke(IS_JMS_SETTINGS_CLASS, "getConnectionAliasReport", inData);
			IDataMap outAliasInfo = new IDataMap(outData);
			// A report without aliasName is treated as not found; its message text becomes the
			// error, wrapped below with status 400.
			if (!outAliasInfo.containsKey("aliasName"))
				throw new Exception(outAliasInfo.getAsNonEmptyString("message"));
			outAliasInfo.remove("jmsAliasName");
			// fixDataResponse must run before the mode is read, because createConnectionUsing only
			// exists after associationType is renamed and its code mapped to JNDI_LOOKUP or
			// NATIVE_WEBMETHODS_API.
			fixDataResponse(outAliasInfo);
			// Makes sure every field of the mode's type map is present, so output carries explicit
			// nulls instead of missing keys.
			insertNullsIntoResponse(outAliasInfo);
			IDataMap output = new IDataMap();
			// Any createConnectionUsing other than JNDI_LOOKUP selects the native field list.
			IDataMap fieldTypeMap = outAliasInfo.getAsString("createConnectionUsing").equals("JNDI_LOOKUP") ? jndiLookupTypeMap : nativeTypeMap;
			IDataCursor idc = fieldTypeMap.getIData().getCursor();
			// The first key of either type map is name, so it is copied before the loop, which
			// starts from the second key.
			idc.first();
			String key = idc.getKey();
			output.put(key, outAliasInfo.get(key));
			Object value = null;
			while (idc.next()) {
				key = idc.getKey();
				if (!fieldTypeMap.containsKey(key)) {
					output.remove(key);
				}
				// The five pool and timeout fields are taken from the report's unsuffixed keys,
				// read as integers, instead of the renamed _divCacheEnabledPer entries; all other
				// fields come from the fixed-up report as they are.
				switch (key) {
					case "minPoolSizePerUnspecifiedDestination":
						value = outAliasInfo.getAsInteger("producerSessionPoolMinSize");
						break;
					case "maxPoolSizePerUnspecifiedDestination":
						value = outAliasInfo.getAsInteger("producerSessionPoolSize");
						break;
					case "minPoolSizePerDestination":
						value = outAliasInfo.getAsInteger("cacheProducersPoolMinSize");
						break;
					case "maxPoolSizePerDestination":
						value = outAliasInfo.getAsInteger("cacheProducersPoolSize");
						break;
					case "idleTimeout":
						value = outAliasInfo.getAsInteger("poolTimeout");
						break;
					default:
						value = outAliasInfo.get(key);
						break;
				}
				output.put(key, value);
			}
			// Output holds exactly the mode's fields in the type map's order.
			return output;
		} catch (AdminAPIException aae) {
			// AdminAPIExceptions keep their own code and status; only other failures are rewrapped
			// with 400.
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation(description = "Creates a JMS connection alias.", method = "POST", url = "/admin/jms/", in = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasIn", out = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasOut")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// The new alias name comes from the body's name field, unlike the other operations, which
		// take jmsAliasName from the path.
		String jmsAliasName = in.getAsNonEmptyString("name");
		try {
			try {
				IData inData = IDataFactory.create(new Object[][] {{"jmsAliasName", jmsAliasName}});
				// A normal return means an alias with this name already exists and is reported as
				// error 30.329; any other exception from the lookup is taken to mean it does not
				// exist.
				Service.doInvoke(IS_JMS_SETTINGS_CLASS, "getJNDIAliasData", inData);
				throw new AdminAPIException("30.329", new Object[] {jmsAliasName}, 400);
			} catch (AdminAPIException e) {
				throw e;
			} catch (Exception e) {
				// Fall through, no alias exists
			}
			// Order matters: defaults first, because validatePost unboxes fields such as
			// maximumCsqSize and idleTimeout with intValue and fails on null; fixInput last,
			// because it rewrites enum strings into server codes that validation would reject.
			addDefaultValues(in);
			validatePost(in);
			fixInput(in);
			IData result = Service.doInvoke(IS_JMS_SETTINGS_CLASS, "createConnectionAlias", in.getIData());
			// The service reports failure through fields of its result rather than an exception,
			// so the result must be checked before reading back.
			handleAdminError(result);
			IDataMap getInput = new IDataMap("jmsAliasName", jmsAliasName);
			// Answers with the stored alias as get reads it, so the response shows server-side
			// values, not the request.
			return get(getInput);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	@ResourceOperation(description = "Deletes a JMS connection alias.", method = "DELETE", url = "/admin/jms/{jmsAliasName}")
	@SuppressWarnings("boxing")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String jmsAliasName = AdminAPIUtils.getRequiredStrParam(in, "jmsAliasName");
		try {
			IData inData = IDataFactory.create(new Object[][] {{"aliasName", jmsAliasName}});
			get(in).getAsBoolean("enabled").booleanValue();
			// An enabled alias cannot be deleted; it must be disabled first through action.
			if (get(in).getAsBoolean("enabled"))
				throw new AdminAPIException("30.495",
						new Object[] {"DELETE", jmsAliasName}, 400);
			in.remove("jmsAliasName");
			// inData was built before the checks and carries only aliasName, so other request
			// fields are not sent to the delete service.
			IData outData = Service.doInvoke(IS_JMS_SETTINGS_CLASS, "deleteConnectionAlias", inData);
			handleAdminError(outData);
			return new IDataMap();
		} catch (Exception e) {
			// All failures here, including the AdminAPIExceptions thrown above, are rewrapped with
			// status 400 and the original exception as cause.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	@ResourceOperation(description = "Replaces a JMS connection alias.", method = "PUT", url = "/admin/jms/{jmsAliasName}", in = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasUpdate", out = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		String jmsAliasName = in.getAsNonEmptyString("jmsAliasName");
		try {
			try {
				get(new IDataMap("jmsAliasName", jmsAliasName));
				// Besides the enabled check, the get calls make a replace of an unknown alias fail
				// with get's not-found error.
				if (get(in).getAsBoolean("enabled"))
					throw new AdminAPIException("30.495",
							new Object[] {"PUT", jmsAliasName}, 400);
			} catch (AdminAPIException e) {
				throw e;
			}
			// The name in the body is overwritten with the path parameter, so put cannot rename an
			// alias.
			in.put("name", jmsAliasName);
			// Fields missing from the request get defaults, not their stored values: put replaces
			// the whole definition, which is why patch merges first.
			addDefaultValues(in);
			validatePost(in);
			fixInput(in);
			IData result = Service.doInvoke(IS_JMS_SETTINGS_CLASS, "updateConnectionAlias", in.getIData());
			handleAdminError(result);
			IDataMap getInput = new IDataMap("jmsAliasName", jmsAliasName);
			return get(getInput);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	@ResourceOperation(description = "Updates a JMS connection alias.", method = "PATCH", url = "/admin/jms/{jmsAliasName}", in = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasUpdate", out = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		String jmsAliasName = in.getAsNonEmptyString("jmsAliasName");
		try {
            // The current definition is in API field names and enum strings, the same form put
            // expects as input.
            IDataMap existingAliasDefinition = get(new IDataMap(in));
    		if (get(in).getAsBoolean("enabled"))
				throw new AdminAPIException("30.495",
						new Object[] {"PATCH", jmsAliasName}, 400);
			// The merged map goes through put, so it is defaulted, validated and converted like
			// any replace request.
			return put(AdminAPIUtils.mergeInputs(in, existingAliasDefinition));
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	
	@ResourceOperation(description = "Enables or disables a JMS connection alias.", method = "POST", url = "/admin/jms/{jmsAliasName}", out = "com.zallador.is.admin.rec.messaging.JMSConnectionAliasActionOut")
	@Parameter(description = "The action to take on the JMS connection alias.", name = "action", values = { "enable",
			"disable" })
	public IDataMap action(IDataMap in) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		// The server enable and disable services take the name as aliasName, so the path parameter
		// is copied under that key.
		in.put("aliasName", in.get("jmsAliasName"));
		try {
			IData result;
			if ("enable".equals(action)) {
				result = Service.doInvoke(IS_JMS_SETTINGS_CLASS, "enableConnectionAlias", in.getIData());
				handleAdminError(result);
			} else if ("disable".equals(action)) {
				result = Service.doInvoke(IS_JMS_SETTINGS_CLASS, "disableConnectionAlias", in.getIData());
				handleAdminError(result);
			} else {
				// An unknown action is reported with the two allowed values, then rewrapped with
				// status 400 by the catch below.
				throw new AdminAPIException("30.423", new Object[] { action, "enable", "disable" }, 400);
			}
			IDataMap resultMap = new IDataMap(result);
			// Only the service's message is returned; the rest of the result is dropped.
			Object[][] out = new Object[][] { { "message", resultMap.getAsString("message") } };
			return new IDataMap(out);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	// Runs after fixDataResponse, so keys are API names and createConnectionUsing is already
	// mapped to its enum string.
	private void insertNullsIntoResponse(IDataMap in) {
		IDataMap fieldTypeMap = in.getAsString("createConnectionUsing").equals("JNDI_LOOKUP") ? jndiLookupTypeMap : nativeTypeMap;
		for (String key : fieldTypeMap.keySet()) {
			// A null or missing tracking flag is shown as false and a null included-strings list
			// as [ALL], matching the defaults addDefaultValues applies on write.
			if (key.equals("enableProducerMessageTracking") && in.get(key) == null) {
				in.put("enableProducerMessageTracking", false);
				continue;
			}
			if (key.equals("enableConsumerMessageTracking") && in.get(key) == null) {
				in.put("enableConsumerMessageTracking", false);
				continue;
			}
			if (key.equals("producerIncludedStrings") && in.get(key) == null) {
				in.put("producerIncludedStrings", "[ALL]");
				continue;
			}
			if (key.equals("consumerIncludedStrings") && in.get(key) == null) {
				in.put("consumerIncludedStrings", "[ALL]");
				continue;
			}
			// Any other field of the mode missing from the report is added with a null value; a
			// key present with null stays as it is.
			if (!in.containsKey(key)) {
				in.put(key, null);
			}
		}
	}

	// Each report record yields either a full alias record from get or a link built by
	// AdminAPIUtils.makeLink from the alias name and the path segments admin and jms.
	private IData[] createAliasListOutputArray(IData[] aliasDataList, boolean expand) throws AdminAPIException {
		List<IData> newAliasList = new ArrayList<IData>();
		for (IData alias : aliasDataList) {
			IDataMap aliasMap = new IDataMap(alias);
			String aliasName = aliasMap.getAsNonEmptyString("aliasName");
			if (expand) {
				// The expand entry has no effect on get, which reads only jmsAliasName.
				IData inData = IDataFactory.create(new Object[][] {
                    {"jmsAliasName", aliasName}, 
                    {"expand", Boolean.valueOf(true)}});                
                IDataMap expandedAlias = get(new IDataMap(inData));
				newAliasList.add(expandedAlias.getIData());
			} else {
				IData aliasLink = AdminAPIUtils.makeLink(aliasName, "admin", "jms", aliasName);
				newAliasList.add(aliasLink);
			}
		}
		// An empty report list yields an empty array, not null.
		IData[] aliasArray = new IData[newAliasList.size()];
		return newAliasList.toArray(aliasArray);
	}

	// Turns a service reply into an exception; a reply without a message key is always accepted,
	// whatever its other fields.
	private void handleAdminError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		if (resultMap.containsKey("message")) {
			// Either an isError flag or a success field equal to the string "false" makes the
			// message itself the error text.
			if (resultMap.getAsBoolean("isError") || "false".equals(resultMap.getAsString("success"))) {
				throw new AdminAPIException(resultMap.getAsNonEmptyString("message"), 400);
			} else if (resultMap.containsKey("messages") && "failure".equals(resultMap.getAsNonEmptyString("test"))) {
				String[] msgArr = resultMap.getAsStringArray("messages");
				String msg = String.join("\n", msgArr);
				throw new AdminAPIException(msg, 400);
			}
		}   
	}

	// Expects addDefaultValues to have run: most numeric checks unbox with intValue and assume the
	// field is present.
	private void validatePost(IDataMap in) throws AdminAPIException {
		// Checks each field's type against typeMap's declared type, for both modes' fields at
		// once.
		for (String key : typeMap.keySet()) {
			Validator.validateFieldType(in, key, (SUPPORTED_TYPE) typeMap.get(key));
		}

		if (in.getAsNonEmptyString("name") == null)
			throw new AdminAPIException("30.424", new Object[] { "name" }, 400);
		if (in.getAsNonEmptyString("description") == null)
			throw new AdminAPIException("30.424", new Object[] { "description" }, 400);
		// Mode-specific required fields apply only for the two known modes; another mode value
		// gets only the shared checks.
		if ("JNDI_LOOKUP".equals(in.getAsNonEmptyString("createConnectionUsing"))) {
			if (in.getAsNonEmptyString("jndiAliasName") == null)
				throw new AdminAPIException("30.424", new Object[] { "jndiAliasName" }, 400);
			if (in.getAsNonEmptyString("connectionFactoryLookupName") == null)
				throw new AdminAPIException("30.424", new Object[] { "connectionFactoryLookupName" }, 400);

			// Accepts NONE, CLIENT_POLL, JNDI_POLL and LISTENER; LISTENER is later mapped to the
			// server's NOTIFICATION by fixInput.
			String monitorWmConnectionFactoryValue = in.getAsNonEmptyString("monitorWmConnectionFactory");
			if (!monitorWmConnectionFactoryValue.equals("NONE") && !monitorWmConnectionFactoryValue.equals("CLIENT_POLL") && !monitorWmConnectionFactoryValue.equals("JNDI_POLL") && !monitorWmConnectionFactoryValue.equals("LISTENER"))
				throw new AdminAPIException("30.494", new Object[] { monitorWmConnectionFactoryValue, "NONE", "CLIENT_POLL", "JNDI_POLL", "LISTENER" }, 400);

			// Check for valid JNDI alias
			IDataMap jndiMap = new IDataMap();
			jndiMap.put("jndiAliasName", in.getAsString("jndiAliasName"));
			// The result is discarded, so only an exception from JNDISettingsResource.get affects
			// validation, and it propagates unchanged.
			jndi.get(jndiMap);
		}
		if ("NATIVE_WEBMETHODS_API".equals(in.getAsNonEmptyString("createConnectionUsing"))) {
			if (in.getAsNonEmptyString("brokerHost") == null)
				throw new AdminAPIException("30.424", new Object[] { "brokerHost" }, 400);
			if (in.getAsNonEmptyString("brokerName") == null)
				throw new AdminAPIException("30.424", new Object[] { "brokerName" }, 400);
			if (in.getAsNonEmptyString("clientGroup") == null)
				throw new AdminAPIException("30.424", new Object[] { "clientGroup" }, 400);
			if (in.getAsNonEmptyString("clientId") == null)
				throw new AdminAPIException("30.424", new Object[] { "clientId" }, 400);
		}

		// clientId must start with a letter, then letters, digits, underscores or dollar signs:
		// IS_client1 passes, 1client and is-client fail.
		if (in.getAsNonEmptyString("clientId") != null && !in.getAsNonEmptyString("clientId").matches("^([A-Za-z][_A-Za-z0-9$]*)$"))
			throw new AdminAPIException("30.425", new Object[] { "clientId" }, 400);

		// -1 is the lowest allowed value and is the default set by addDefaultValues.
		if (in.getAsInteger("maximumCsqSize").intValue() < -1)
			throw new AdminAPIException("30.429", new Object[] { "csqCount" }, 400);
		if (in.getAsInteger("producerMaxRetryAttempts").intValue() < 0)
			throw new AdminAPIException("30.427", new Object[] { "producerMaxRetryAttempts" }, 400);
		if (in.getAsInteger("producerRetryInterval").intValue() < 0)
			throw new AdminAPIException("30.427", new Object[] { "producerRetryInterval" }, 400);

		// Pool sizes are only checked when caching is enabled; with DISABLED they are sent
		// unchecked, and any other mode value is rejected below.
		if ("ENABLED_PER_DESTINATION".equals(in.getAsNonEmptyString("producerCachingMode")))
		  {
		    if (in.getAsInteger("minPoolSizePerUnspecifiedDestination").intValue() < 0)
		      throw new AdminAPIException("30.427", new Object[] { "minPoolSizePerUnspecifiedDestination" }, 400);  
		    // Example: the defaults min 1 and max 30 pass all three unspecified-destination
		    // checks; max 0 fails, and min 5 with max 3 fails the ordering check.
		    if (in.getAsInteger("maxPoolSizePerUnspecifiedDestination").intValue() <= 0) 
		      throw new AdminAPIException("30.426", new Object[] { "maxPoolSizePerUnspecifiedDestination" }, 400);  
		    if (in.getAsInteger("minPoolSizePerUnspecifiedDestination").intValue() > in.getAsInteger("maxPoolSizePerUnspecifiedDestination").intValue() ) 
		      throw new AdminAPIException("30.428", new Object[] {"minPoolSizePerUnspecifiedDestination", "maxPoolSizePerUnspecifiedDestination" }, 400);  
		    Integer minPoolSizePerDestination = in.getAsInteger("minPoolSizePerDestination");
		    Integer maxPoolSizePerDestination = in.getAsInteger("maxPoolSizePerDestination");
		    if (minPoolSizePerDestination != null && minPoolSizePerDestination.intValue() < 0)
		      throw new AdminAPIException("30.427", new Object[] { "minPoolSizePerDestination" }, 400);  
		    if (maxPoolSizePerDestination != null && maxPoolSizePerDestination.intValue() < 0)
		      throw new AdminAPIException("30.427", new Object[] { "maxPoolSizePerDestination" }, 400);  
		    if (minPoolSizePerDestination != null && maxPoolSizePerDestination != null && minPoolSizePerDestination.intValue() > maxPoolSizePerDestination.intValue())
		      throw new AdminAPIException("30.428", new Object[] { "minPoolSizePerDestination", "maxPoolSizePerDestination" }, 400);  

		    // For JNDI_LOOKUP a nonzero per-destination maximum requires destinationLookupNames,
		    // and lookup names require a nonzero maximum.
		    if (in.getAsString("createConnectionUsing").equals("JNDI_LOOKUP")) {
		      if ((in.getAsInteger("maxPoolSizePerDestination").intValue() != 0 && in.getAsNonEmptyString("destinationLookupNames") == null) || ((in.getAsNonEmptyString("destinationLookupNames") != null && in.getAsInteger("maxPoolSizePerDestination").intValue() == 0)))
		        throw new AdminAPIException("30.430", new Object[0], 400);  
		    } else if (in.getAsString("createConnectionUsing").equals("NATIVE_WEBMETHODS_API")) {
		      // For the native API a positive per-destination maximum needs a topic or queue list,
		      // while a topic list with a zero or null maximum is rejected; the next check repeats
		      // the rule using intValue directly.
		      if ((maxPoolSizePerDestination != null && maxPoolSizePerDestination.intValue() > 0 && in.getAsNonEmptyString("cacheProducersTopicList") == null && in.getAsNonEmptyString("cacheProducersQueueList") == null) || ((maxPoolSizePerDestination == null || maxPoolSizePerDestination.intValue() == 0) && (in.getAsNonEmptyString("cacheProducersTopicList") != null)))
		        throw new AdminAPIException("30.430", new Object[0], 400);  
		      if ((in.getAsInteger("maxPoolSizePerDestination").intValue() != 0 && in.getAsNonEmptyString("cacheProducersTopicList") == null && in.getAsNonEmptyString("cacheProducersQueueList") == null) || ((in.getAsNonEmptyString("cacheProducersTopicList") != null && in.getAsInteger("maxPoolSizePerDestination").intValue() == 0)))
		        throw new AdminAPIException("30.430", new Object[0], 400);  
		    }
		    // Repeats the per-destination min-max ordering with unboxing, after the mode-specific
		    // checks.
		    if (in.getAsInteger("maxPoolSizePerDestination").intValue() < in.getAsInteger("minPoolSizePerDestination").intValue())
		      throw new AdminAPIException("30.430", new Object[0], 400);  
		  }
		else if (!"DISABLED".equals(in.getAsNonEmptyString("producerCachingMode")))
		  throw new AdminAPIException("30.493", new Object[] {in.getAsNonEmptyString("producerCachingMode"), "ENABLED_PER_DESTINATION", "DISABLED" }, 400);  
		// Like maximumCsqSize, -1 is the lowest accepted idle timeout.
		if (in.getAsInteger("idleTimeout").intValue() < -1)
		  throw new AdminAPIException("30.429", new Object[] { "idleTimeout" }, 400);
	}
	
	// Converts a raw report into API form in place: strips internal keys, renames server keys,
	// maps coded values, then coerces types.
	private void fixDataResponse(IDataMap outAliasInfo) {
		for (String k : removableKeys) {
			outAliasInfo.remove(k);
		}
		// Each entry is deleted and re-inserted under its mapped name with its mapped value,
		// keeping its position; the last entry needs insertAfter because there is no following
		// element to insert before.
		IDataCursor idc = outAliasInfo.getIData().getCursor();
		idc.home();
		while (idc.hasMoreData()) {
			idc.next();
			String fieldName = idc.getKey();
			Object value = idc.getValue();
			if (FIELD_NAME_MAP.containsKey(fieldName))
				fieldName = FIELD_NAME_MAP.get(fieldName);
			// The value lookup uses the renamed key, so associationType "1" becomes
			// createConnectionUsing NATIVE_WEBMETHODS_API, while a value with no mapping is kept
			// as it is.
			if (NAME_TO_MAP.containsKey(fieldName) && NAME_TO_MAP.get(fieldName).containsKey(value)) {
				value = NAME_TO_MAP.get(fieldName).get(value);
			}
			if (!idc.hasMoreData()) {
				idc.delete();
				idc.insertAfter(fieldName, value);
				// adds at the end of the cursor
				continue;
			}
			idc.delete();
			idc.insertBefore(fieldName, value);
		}
		String createConnectionUsing = outAliasInfo.getAsString("createConnectionUsing"); 
		IDataMap fieldTypeMap = createConnectionUsing.equals("JNDI_LOOKUP") ? jndiLookupTypeMap : nativeTypeMap;	
      // Native aliases are always reported with loggingType MESSAGING_AUDIT_LOG, overriding
      // whatever the report held.
      if (fieldTypeMap == nativeTypeMap) {
				outAliasInfo.put("loggingType", "MESSAGING_AUDIT_LOG");
			} else {
				// For JNDI aliases the server keeps destination lookup names in the queue list
				// field; fixInput stores them back the same way.
				String destinationLookupNames = outAliasInfo.getAsString("cacheProducersQueueList");
				outAliasInfo.put("destinationLookupNames", destinationLookupNames);
			}
		// Only fields typed INTEGER or BOOLEAN in the mode's map are rewritten through the typed
		// getters; strings and unknown keys are left alone.
		Set<String> keys = outAliasInfo.keySet();
		for (String k : keys) {
			if (fieldTypeMap.get(k) != null) {
				if (fieldTypeMap.get(k).equals(SUPPORTED_TYPE.INTEGER)) {
					outAliasInfo.put(k, outAliasInfo.getAsInteger(k));
				} else if (fieldTypeMap.get(k).equals(SUPPORTED_TYPE.BOOLEAN)) {
					outAliasInfo.put(k, outAliasInfo.getAsBoolean(k));
				}
			}
		}
	}
	
	// Converts a validated API request into server input in place: API names gain their
	// server-name copies and enum strings become server codes, while the API-named keys also
	// remain.
	private void fixInput(IDataMap in) {
		BiMap reverseNameMap = FIELD_NAME_MAP.inverse();
		String createConnectionUsing = in.getAsString("createConnectionUsing"); 
		IDataMap fieldTypeMap = createConnectionUsing.equals("JNDI_LOOKUP") ? jndiLookupTypeMap : nativeTypeMap;
		// On write the JNDI destination lookup names travel in the queue list field, the reverse
		// of fixDataResponse.
		if (fieldTypeMap == jndiLookupTypeMap) {
			in.put("cacheProducersQueueList", in.get("destinationLookupNames"));
		}	 
		for (String key : in.keySet()) {
			// Example: createConnectionUsing JNDI_LOOKUP is written as associationType "0"; a
			// value with no code mapping, such as LISTENER's siblings NONE or CLIENT_POLL, is
			// copied across unchanged.
			if (reverseNameMap.containsKey(key)) {
				if (NAME_TO_MAP.containsKey(key)) {
					Object reverseValue = NAME_TO_MAP.get(key).inverse().get(in.get(key));
					if (reverseValue == null) {
						in.put((String) reverseNameMap.get(key), in.get(key));
						continue;
					}
					in.put((String) reverseNameMap.get(key), reverseValue);
				} else {
					in.put((String) reverseNameMap.get(key), in.get(key));
				}
			} else if (NAME_TO_MAP.containsKey(key)) {
				in.put(key, NAME_TO_MAP.get(key).inverse().get(in.get(key)));
			}
		}
		// The server expects useSSL as the strings Yes or No rather than a boolean.
		Boolean useSslValue = in.getAsBoolean("useSSL");
		if (useSslValue) {
			in.put("useSSL", "Yes");
		} else {
			in.put("useSSL", "No");
		}
		
		// Copies the renamed cache and timeout values into the _JNDI and _WM variants, so both
		// mode-specific server keys carry the same values.
		in.put("cacheProducersQueueList_divCacheEnabledPer_JNDI", in.get("cacheProducersQueueList_divCacheEnabledPer"));
		
		in.put("poolTimeout_divCacheEnabledPer_WM", in.get("poolTimeout_divCacheEnabledPer"));
		in.put("poolTimeout_divCacheEnabledPer_JNDI", in.get("poolTimeout_divCacheEnabledPer"));
		
		in.put("cacheProducersTopicList_divCacheEnabledPer_WM", in.get("cacheProducersTopicList_divCacheEnabledPer"));
		in.put("cacheProducersQueueList_divCacheEnabledPer_WM", in.get("cacheProducersQueueList_divCacheEnabledPer"));
	}
	
	@SuppressWarnings("boxing")
	private void addDefaultValues(IDataMap in) {
		Object createConnectionUsing = in.get("createConnectionUsing");
		Object host = in.get("host");
		Object transactionType = in.get("transactionType");
		Object classLoader = in.get("classLoader");
		Object keepAlive = in.get("keepAlive");
		Object enableFollowTheMaster = in.get("enableFollowTheMaster");
		Object monitorWmConnectionFactory = in.get("monitorWmConnectionFactory");
		Object connectionFactoryPollingInterval = in.get("connectionFactoryPollingInterval");
		Object maximumCsqSize = in.get("maximumCsqSize");
		Object csqDrainInOrder = in.get("csqDrainInOrder");
		Object createTemporaryQueue = in.get("createTemporaryQueue");
		Object manageDestinations = in.get("manageDestinations");
		Object producerCachingMode = in.get("producerCachingMode");
		Object producerMaxRetryAttempts = in.get("producerMaxRetryAttempts");
		Object producerRetryInterval = in.get("producerRetryInterval");
		Object minPoolSizePerDestination = in.get("minPoolSizePerDestination");
		Object maxPoolSizePerDestination = in.get("maxPoolSizePerDestination");
		Object minPoolSizePerUnspecifiedDestination = in.get("minPoolSizePerUnspecifiedDestination");
		Object maxPoolSizePerUnspecifiedDestination = in.get("maxPoolSizePerUnspecifiedDestination");
		Object idleTimeout = in.get("idleTimeout");
		Object loggingType = in.get("loggingType");
		Object brokerHost = in.get("brokerHost");
		Object brokerName = in.get("brokerName");
		Object clientGroup = in.get("clientGroup");
		Object producerIncludedStrings = in.get("producerIncludedStrings");
		Object consumerIncludedStrings = in.get("consumerIncludedStrings");
		
		if (createConnectionUsing == null)
			in.put("createConnectionUsing", "JNDI_LOOKUP");
		if (host == null)
			in.put("host", "tcp://localhost:1883");
		if (transactionType == null)
			in.put("transactionType", "NO_TRANSACTION");
		if (classLoader == null)
			in.put("classLoader", "INTEGRATION_SERVER");
		// When only one per-destination pool size is given the other copies it (min 5 alone gives
		// max 5); with neither, both become 0, which satisfies the JNDI and native list checks
		// when no lists are set.
		if (maxPoolSizePerDestination == null && minPoolSizePerDestination != null) 
			in.put("maxPoolSizePerDestination", minPoolSizePerDestination);
		else if (maxPoolSizePerDestination != null && minPoolSizePerDestination == null)
			in.put("minPoolSizePerDestination", maxPoolSizePerDestination);
		else if (maxPoolSizePerDestination == null && minPoolSizePerDestination == null) {
			in.put("maxPoolSizePerDestination", 0);
			in.put("minPoolSizePerDestination", 0);
		}
		if (keepAlive == null)
			in.put("keepAlive", 60);
		if (enableFollowTheMaster == null)
			in.put("enableFollowTheMaster", true);
		if (monitorWmConnectionFactory == null)
			in.put("monitorWmConnectionFactory", "NONE");
		if (connectionFactoryPollingInterval == null)
			in.put("connectionFactoryPollingInterval", 60);
		if (maximumCsqSize == null) 
			in.put("maximumCsqSize", -1);
		if (csqDrainInOrder == null)
			in.put("csqDrainInOrder", true);
		if (createTemporaryQueue == null)
			in.put("createTemporaryQueue", true);
		if (manageDestinations == null)
			in.put("manageDestinations", true);
		if (producerCachingMode == null)
			in.put("producerCachingMode", "DISABLED");
		if (producerMaxRetryAttempts == null)
			in.put("producerMaxRetryAttempts", 0);
		if (producerRetryInterval == null)
			in.put("producerRetryInterval", 1000);
		if (minPoolSizePerUnspecifiedDestination == null) 
			in.put("minPoolSizePerUnspecifiedDestination", 1);
		if (maxPoolSizePerUnspecifiedDestination == null) 
			in.put("maxPoolSizePerUnspecifiedDestination", 30);
		if (idleTimeout == null) 
			in.put("idleTimeout", 60000);
		if (loggingType == null) 
			in.put("loggingType", "SERVER_LOG");
		// Broker defaults are added even for JNDI_LOOKUP requests; the broker checks in
		// validatePost apply only in native mode.
		if (brokerHost == null) 
			in.put("brokerHost", "localhost:6849");
		if (brokerName == null) 
			in.put("brokerName", "Broker #1");
		if (clientGroup == null) 
			in.put("clientGroup", "IS-JMS");
		// Matches the [ALL] that insertNullsIntoResponse reports when these lists are absent.
		if (producerIncludedStrings == null) 
			in.put("producerIncludedStrings", "[ALL]");
		if (consumerIncludedStrings == null) 
			in.put("consumerIncludedStrings", "[ALL]");
	}
}
