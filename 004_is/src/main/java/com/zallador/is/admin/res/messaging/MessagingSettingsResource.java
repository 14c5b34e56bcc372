/*
 * Serves admin API operations on messaging connection aliases: list, get, create, replace, patch,
 * delete, and enable, disable or set default. Each operation delegates to services in the
 * wm.server.messaging folder through Service.doInvoke. Incoming data goes through validatePost,
 * which fills type-specific defaults and checks fields, and then through fixInput, which turns API
 * field names and values back into the core service's names using the static BiMaps. Responses go
 * the other way: get fetches the core report, fixDataResponse renames keys and converts values,
 * insertNullsIntoResponse fills absent fields, and the result is copied in the key order of
 * typeMapBroker or typeMapUM. The create and replace operations finish by calling get, so callers
 * receive the alias as the server stores it.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manage webMethods Messaging connection aliases
 */
@Resource(
        name = "webMethods Messaging",
        tags = "messaging"
)
public class MessagingSettingsResource {

    /**
     * Folder of core services passed as the first argument to every Service.doInvoke call in this
     * class.
     */
    private static final String IS_MESSAGING_SETTINGS_CLASS = "wm.server.messaging";
    /**
     * API field names and declared types for aliases of type "BROKER". The map's key order fixes
     * the field order of get's output. Its types drive input validation, response value conversion
     * and the defaults that insertNullsIntoResponse writes.
     */
    private static final IDataMap typeMapBroker = new IDataMap(new Object[][]{
            {"name", SUPPORTED_TYPE.STRING},
            {"enabled", SUPPORTED_TYPE.BOOLEAN},
            {"connected", SUPPORTED_TYPE.BOOLEAN},
            {"csqCount", SUPPORTED_TYPE.INTEGER},
            {"type", SUPPORTED_TYPE.STRING},
            {"hasTriggers", SUPPORTED_TYPE.BOOLEAN},
            {"isUpdated", SUPPORTED_TYPE.BOOLEAN},
            {"lastError", SUPPORTED_TYPE.STRING},
            {"isDefault", SUPPORTED_TYPE.BOOLEAN},
            {"description", SUPPORTED_TYPE.STRING},
            {"clientPrefix", SUPPORTED_TYPE.STRING},
            {"clientPrefixShared", SUPPORTED_TYPE.BOOLEAN},
            {"brokerHost", SUPPORTED_TYPE.STRING},
            {"brokerName", SUPPORTED_TYPE.STRING},
            {"clientGroup", SUPPORTED_TYPE.STRING},
            {"clientAuth", SUPPORTED_TYPE.STRING},
            {"user", SUPPORTED_TYPE.STRING},
            {"password", SUPPORTED_TYPE.STRING},
            {"keystore", SUPPORTED_TYPE.STRING},
            {"keystoreType", SUPPORTED_TYPE.STRING},
            {"keystorePassword", SUPPORTED_TYPE.STRING},
            {"encrypted", SUPPORTED_TYPE.BOOLEAN},
            {"truststore", SUPPORTED_TYPE.STRING},
            {"truststoreType", SUPPORTED_TYPE.STRING}});
    /**
     * Counterpart of typeMapBroker for type "UM". It holds realm, queue, retry, logging and
     * tracking fields in place of the broker host and keystore fields. Any alias type other than
     * "BROKER" is read with this map.
     */
    private static final IDataMap typeMapUM = new IDataMap(new Object[][]{
            {"name", SUPPORTED_TYPE.STRING},
            {"enabled", SUPPORTED_TYPE.BOOLEAN},
            {"connected", SUPPORTED_TYPE.BOOLEAN},
            {"csqCount", SUPPORTED_TYPE.INTEGER},
            {"type", SUPPORTED_TYPE.STRING},
            {"hasTriggers", SUPPORTED_TYPE.BOOLEAN},
            {"lastError", SUPPORTED_TYPE.STRING},
            {"isDefault", SUPPORTED_TYPE.BOOLEAN},
            {"description", SUPPORTED_TYPE.STRING},
            {"clientPrefix", SUPPORTED_TYPE.STRING},
            {"clientPrefixShared", SUPPORTED_TYPE.BOOLEAN},
            {"realmUrl", SUPPORTED_TYPE.STRING},
            {"maxRetryAttempts", SUPPORTED_TYPE.INTEGER},
            {"useCsq", SUPPORTED_TYPE.BOOLEAN},
            {"csqSize", SUPPORTED_TYPE.INTEGER},
            {"csqDrainInOrder", SUPPORTED_TYPE.BOOLEAN},
            {"publishWaitTime", SUPPORTED_TYPE.INTEGER},
            {"followTheMasterProducers", SUPPORTED_TYPE.BOOLEAN},
            {"enableRequestReply", SUPPORTED_TYPE.BOOLEAN},
            {"followTheMasterConsumers", SUPPORTED_TYPE.BOOLEAN},
            {"clientAuth", SUPPORTED_TYPE.STRING},
            {"truststoreAlias", SUPPORTED_TYPE.STRING},
            {"keystoreAlias", SUPPORTED_TYPE.STRING},
            {"keyAlias", SUPPORTED_TYPE.STRING},
            {"user", SUPPORTED_TYPE.STRING},
            {"password", SUPPORTED_TYPE.STRING},
            {"loggingType", SUPPORTED_TYPE.STRING},
            {"enableProducerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
            {"producerIncludedStrings", SUPPORTED_TYPE.STRING},
            {"enableConsumerMessageTracking", SUPPORTED_TYPE.BOOLEAN},
            {"consumerIncludedStrings", SUPPORTED_TYPE.STRING}});
    /**
     * Maps an API field name to a BiMap that turns that field's core value into its API value.
     * fixDataResponse uses the forward direction and fixInput uses inverse(), so each value in the
     * inner maps must be unique.
     */
    private static final BiMap<String, BiMap> NAME_TO_MAP_UM = HashBiMap.create();
    /**
     * UM client auth values, core to API. Because this is a HashBiMap, putting a second key with
     * an existing value would throw, which keeps inverse() lookups in fixInput unambiguous.
     */
    private static final BiMap<String, String> CLIENT_AUTH_MAP_UM = HashBiMap.create();
    private static final BiMap<String, String> CLIENT_AUTH_MAP_BROKER = HashBiMap.create();
    /**
     * Keyed by Integer, so a core logging value only matches when it arrives as an Integer object,
     * for example 0 rather than the string "0".
     */
    private static final BiMap<Integer, String> LOGGING_TYPE_MAP = HashBiMap.create();
    /**
     * Core field name to API field name for UM aliases. Core names that are absent here pass
     * through unchanged, and inverse() gives the API-to-core direction used when writing.
     */
    private static final BiMap<String, String> FIELD_NAME_MAP_UM = HashBiMap.create();
    private static final BiMap<String, BiMap> NAME_TO_MAP_BROKER = HashBiMap.create();
    private static final BiMap<String, String> FIELD_NAME_MAP_BROKER = HashBiMap.create();
    /**
     * API boolean fields that the core services carry as the string "on" or as no value. fixInput
     * writes "on" or null for them, and fixDataResponse turns a string into true only when it
     * equals "ON" ignoring case.
     */
    private static final HashSet<String> fieldsThatUseOn = new HashSet<>();

    static {
        // For example, a core report entry aliasName=X is returned as name=X, and an API input
        // name=X is sent back as aliasName=X.
        FIELD_NAME_MAP_UM.put("aliasName", "name");
        FIELD_NAME_MAP_UM.put("messageCount", "csqCount");
        FIELD_NAME_MAP_UM.put("CLIENTPREFIX", "clientPrefix");
        FIELD_NAME_MAP_UM.put("isClientPrefixShared", "clientPrefixShared");
        FIELD_NAME_MAP_UM.put("um_rname", "realmUrl");
        FIELD_NAME_MAP_UM.put("um_tryAgainMaxAttempts", "maxRetryAttempts");
        FIELD_NAME_MAP_UM.put("useCSQ", "useCsq");
        FIELD_NAME_MAP_UM.put("um_publishWaitTime", "publishWaitTime");
        FIELD_NAME_MAP_UM.put("um_followTheMasterForPublish", "followTheMasterProducers");
        FIELD_NAME_MAP_UM.put("um_followTheMasterForSubscribe", "followTheMasterConsumers");
        FIELD_NAME_MAP_UM.put("umUser", "user");
        FIELD_NAME_MAP_UM.put("umPassword", "password");
        FIELD_NAME_MAP_UM.put("clientAuthType", "clientAuth");
        FIELD_NAME_MAP_UM.put("um_loggingOutput", "loggingType");
        FIELD_NAME_MAP_UM.put("um_producerMessageTracking", "enableProducerMessageTracking");
        FIELD_NAME_MAP_UM.put("um_producerIncludedStrings", "producerIncludedStrings");
        FIELD_NAME_MAP_UM.put("um_consumerMessageTracking", "enableConsumerMessageTracking");
        FIELD_NAME_MAP_UM.put("um_consumerIncludedStrings", "consumerIncludedStrings");
        FIELD_NAME_MAP_UM.put("keyStoreAlias", "keystoreAlias");
        FIELD_NAME_MAP_UM.put("trustStoreAlias", "truststoreAlias");
        // Registering the inner map before it is filled is fine because NAME_TO_MAP_UM stores the
        // same object reference that the following puts fill.
        NAME_TO_MAP_UM.put("clientAuth", CLIENT_AUTH_MAP_UM);
        CLIENT_AUTH_MAP_UM.put("none", "NONE");
        CLIENT_AUTH_MAP_UM.put("basic", "BASIC");
        // Core "ssl" is shown to API users as "CERTIFICATE_BASED" for UM, while the broker table
        // maps it to "SSL".
        CLIENT_AUTH_MAP_UM.put("ssl", "CERTIFICATE_BASED");
        NAME_TO_MAP_UM.put("loggingType", LOGGING_TYPE_MAP);
        // For example, a core loggingType of 1 is returned as "MESSAGING_AUDIT_LOG", and
        // "SERVER_LOG" on input becomes 0.
        LOGGING_TYPE_MAP.put(0, "SERVER_LOG");
        LOGGING_TYPE_MAP.put(1, "MESSAGING_AUDIT_LOG");

        // The broker table shares its first four entries with the UM table; the remaining entries
        // are broker-specific names.
        FIELD_NAME_MAP_BROKER.put("aliasName", "name");
        FIELD_NAME_MAP_BROKER.put("messageCount", "csqCount");
        FIELD_NAME_MAP_BROKER.put("CLIENTPREFIX", "clientPrefix");
        FIELD_NAME_MAP_BROKER.put("isClientPrefixShared", "clientPrefixShared");
        FIELD_NAME_MAP_BROKER.put("isEncrypted", "encrypted");
        FIELD_NAME_MAP_BROKER.put("clientGroupName", "clientGroup");
        FIELD_NAME_MAP_BROKER.put("certfile", "keystore");
        FIELD_NAME_MAP_BROKER.put("certfileType", "keystoreType");
        // On the broker side, the core key "password" holds the keystore password, while the core
        // key "brokerPassword" becomes API "password". API "password" therefore means the broker
        // user's password. The BiMap accepts "password" as both a key and a value because keys and
        // values are checked separately.
        FIELD_NAME_MAP_BROKER.put("password", "keystorePassword");
        FIELD_NAME_MAP_BROKER.put("brokerUser", "user");
        FIELD_NAME_MAP_BROKER.put("brokerPassword", "password");
        // Only clientAuth has a value table for brokers; broker aliases have no loggingType
        // translation.
        NAME_TO_MAP_BROKER.put("clientAuth", CLIENT_AUTH_MAP_BROKER);
        CLIENT_AUTH_MAP_BROKER.put("none", "NONE");
        CLIENT_AUTH_MAP_BROKER.put("basic", "BASIC");
        CLIENT_AUTH_MAP_BROKER.put("ssl", "SSL");

        // Names in this set are API names and apply to both alias types. fixInput checks them
        // against API input keys, and fixDataResponse checks them against core keys before
        // renaming.
        fieldsThatUseOn.add("clientPrefixShared");
        fieldsThatUseOn.add("useCsq");
        fieldsThatUseOn.add("csqDrainInOrder");
        fieldsThatUseOn.add("followTheMasterProducers");
        fieldsThatUseOn.add("followTheMasterConsumers");
        fieldsThatUseOn.add("enableProducerMessageTracking");
        fieldsThatUseOn.add("enableConsumerMessageTracking");
    }

    /**
     * Display all connection aliases
     *
     * @param in undefined
     * @return List of messaging connection aliases and their metadata
     * @throws AdminAPIException when messaging connection aliases cannot be displayed.
     */
    @ResourceOperation(
            description = "Retrieves all webMethods messaging connection aliases.",
            method = "GET", url = "/admin/messaging",
            out = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliases",
            expandable = true
    )
    public IDataMap list(IDataMap in) throws AdminAPIException {

        // Calls getConnectionAliases three times on the same input map, changing "type" to BROKER,
        // UM and LOCAL. The caller's map is mutated, and its other entries, such as expand, are
        // sent with each call.
        in.put("type", "BROKER");
        // Read before the calls so expansion later does not depend on the "type" entries written
        // into the map.
        boolean expand = in.getAsBoolean("expand");

        try {
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS,
                    "getConnectionAliases", in.getIData()));
            // Each response's connAliases holds the alias names of the type just requested.
            String[] connAliasesBroker = (String[]) resultMap.get("connAliases");
            in.put("type", "UM");
            resultMap = new IDataMap(Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS,
                    "getConnectionAliases", in.getIData()));
            String[] connAliasesUM = (String[]) resultMap.get("connAliases");
            in.put("type", "LOCAL");
            resultMap = new IDataMap(Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS,
                    "getConnectionAliases", in.getIData()));
            String[] connAliasesLocal = (String[]) resultMap.get("connAliases");

            // Final order is: first BROKER alias, first LOCAL alias, remaining BROKER aliases,
            // then every UM alias. For example, broker [B1,B2], local [L1] and UM [U1] give
            // [B1,L1,B2,U1]. Only the first LOCAL alias is added.
            ArrayList<String> connAliasesList = new ArrayList<>();
            //first Broker alias, then first local alias
            if (connAliasesBroker.length >= 1) {
                connAliasesList.add(connAliasesBroker[0]);
            }

            if (connAliasesLocal.length >= 1) {
                connAliasesList.add(connAliasesLocal[0]);
            }

            // Math.min keeps the copy start within bounds. An empty broker array copies range 0..0
            // and adds nothing; length 3 copies indices 1..2.
            connAliasesList.addAll(Arrays.asList(Arrays.copyOfRange(connAliasesBroker,
                    Math.min(1, connAliasesBroker.length), connAliasesBroker.length)));
            connAliasesList.addAll(Arrays.asList(connAliasesUM));
            // The merged array overwrites connAliases in the LOCAL response map, which is then
            // read back as the list to render.
            resultMap.put("connAliases", connAliasesList.toArray(new String[0]));

            IDataMap output = new IDataMap();
            String[] aliasDataList = (String[]) resultMap.get("connAliases");
            // With expand true, each alias becomes full get output; otherwise each alias becomes a
            // link entry.
            IData[] modifiedAliasArr = createAliasListOutputArray(aliasDataList, expand);
            output.put("aliases", modifiedAliasArr);
            return output;
        } catch (Exception e) {
            // This method has no separate AdminAPIException catch. Any failure, including one from
            // get during expansion, is rewrapped with status 400 and the original as cause.
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Display connection alias
     *
     * @param in Input parameters for a messaging connection alias
     * @return Details of the requested messaging connection alias
     * @throws AdminAPIException when the messaging connection alias cannot be displayed.
     */
    @ResourceOperation(
            description = "Retrieves a specific webMethods messaging connection alias.",
            method = "GET",
            url = "/admin/messaging/{aliasName}",
            out = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasOut",
            expandable = true
    )
    public IDataMap get(IDataMap in) throws AdminAPIException {

        // Read outside the try block, so a failure to obtain aliasName propagates without being
        // rewrapped below.
        String aliasName = AdminAPIUtils.getRequiredStrParam(in, "aliasName");

        try {

            IData inData = IDataFactory.create(new Object[][]{{"aliasName", aliasName}});
            // Report for the named alias. Its keys use core names such as aliasName and
            // clientAuthType, and fixDataResponse later renames them.
            IData outData = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "getConnectionAliasReport", inData);
            IDataMap outAliasInfo = new IDataMap(outData);
            //check if the connection alias is default
            IData outDataDefault = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "getConnectionAliasReport",
                    IDataFactory.create(new Object[][]{{"aliasName", null}}));
            // The default flag is not in the single-alias report, so a second report is requested
            // with aliasName null and its aliasDataList is scanned. When no entry matches,
            // isDefault is left unset here and insertNullsIntoResponse later sets it to false.
            IData[] outDataDefaultArray = new IDataMap(outDataDefault).getAsIDataArray("aliasDataList");
            for (IData data : outDataDefaultArray) {
                IDataMap dataMap = new IDataMap(data);
                if (dataMap.getAsString("aliasName").equals(aliasName)) {
                    // break stops at the first entry with the requested name.
                    outAliasInfo.put("isDefault", dataMap.getAsBoolean("defaultAlias"));
                    break;
                }
            }

            // A report without aliasName is treated as a failure; its message becomes the
            // exception text, which the generic catch rewraps with status 400.
            if (outAliasInfo.containsKey("aliasName")) {
                // Renaming must run first so insertNullsIntoResponse checks API names. If the
                // order were reversed, a report holding core aliasName would get an extra null
                // "name", and renaming would then meet that existing key.
                fixDataResponse(outAliasInfo);
                insertNullsIntoResponse(outAliasInfo);
                IDataMap output = new IDataMap();
                // The output is rebuilt by walking the type map's cursor. Only that map's fields
                // appear, in its order, and any other report keys, such as defaultAlias, are
                // dropped.
                if (outAliasInfo.get("type").equals("BROKER")) {
                    IDataCursor idc = typeMapBroker.getIData().getCursor();
                    // first() positions on the first entry, which is copied before the loop
                    // because next() advances before each later read.
                    idc.first();
                    String key = idc.getKey();
                    output.put(key, outAliasInfo.get(key));

                    while (idc.next()) {
                        key = idc.getKey();
                        Object value = outAliasInfo.get(key);
                        output.put(key, value);
                    }
                    return output;
                }
                // Reached for every non-BROKER type, so UM aliases are shaped by typeMapUM.
                IDataCursor idc = typeMapUM.getIData().getCursor();
                idc.first();
                String key = idc.getKey();
                output.put(key, outAliasInfo.get(key));

                while (idc.next()) {
                    key = idc.getKey();
                    Object value = outAliasInfo.get(key);
                    output.put(key, value);
                }
                return output;
            } else {
                throw new Exception(outAliasInfo.getAsNonEmptyString("message"));
            }

        } catch (AdminAPIException aae) {
            // Rethrown unchanged so its code and status survive; otherwise the generic catch below
            // would wrap it.
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * <p>
     * Create connection alias
     *
     * @param in Input parameters for a messaging connection alias
     * @return New messaging connection alias
     * @throws AdminAPIException when the messaging connection alias was not created.
     */
    @ResourceOperation(
            description = "Creates a webMethods messaging connection alias.",
            method = "POST",
            url = "/admin/messaging/",
            in = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasIn",
            out = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasOut"
    )
    public IDataMap post(IDataMap in) throws AdminAPIException {

        // Taken from the API field "name" before validation. It is used afterwards to re-read the
        // created alias, and fixInput sends it to the core as aliasName.
        String aliasName = in.getAsNonEmptyString("name");

        try {
            // Validation both checks and mutates the input by adding defaults, and it works on API
            // names. fixInput then returns a new map in core names, so the two must run in this
            // order.
            validatePost(in);
            in = fixInput(in);
            // handleAdminError turns an error reported inside the result into an exception,
            // because the core call can return a failure without throwing.
            IData result = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "createConnectionAlias", in.getIData());
            handleAdminError(result);
            IDataMap getInput = new IDataMap("aliasName", aliasName);
            // Re-reading gives the caller the alias as stored, in the same shape get returns.
            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Delete connection alias
     *
     * @param in Input parameters for a messaging connection alias
     * @return No content and a status indicator of success or failure.
     * @throws AdminAPIException when the messaging connection alias was not deleted.
     */
    @ResourceOperation(
            description = "Deletes a webMethods messaging connection alias.",
            method = "DELETE", url = "/admin/messaging/{aliasName}"
    )

    public IDataMap delete(IDataMap in) throws AdminAPIException {

        // Read outside the try block, so a missing alias name is not rewrapped below.
        String aliasName = AdminAPIUtils.getRequiredStrParam(in, "aliasName");

        try {

            IData inData = IDataFactory.create(new Object[][]{{"aliasName", aliasName}});
            // get looks the alias up by the same aliasName and fails if it does not exist. An
            // enabled alias is refused; because this method has only a generic catch, that refusal
            // is rewrapped with status 400 and itself as cause.
            if (get(in).getAsBoolean("enabled")) {
                throw new AdminAPIException("30.495", new Object[] {"DELETE", aliasName},400);
            }
            // Deletion uses inData built above, which still holds aliasName, so removing it from
            // the caller's map does not affect the call.
            in.remove("aliasName");
            IData outData = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "deleteConnectionAlias", inData);
            handleAdminError(outData);
            return new IDataMap();
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Update or replace connection alias
     *
     * @param in Input parameters for a messaging connection alias
     * @return Details of the requested messaging connection alias
     * @throws AdminAPIException when the messaging connection alias cannot be replaced.
     */
    @ResourceOperation(
            description = "Replaces a webMethods messaging connection alias.",
            method = "PUT",
            url = "/admin/messaging/{aliasName}",
            in = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasUpdate",
            out = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasOut"
    )
    public IDataMap put(IDataMap in) throws AdminAPIException {

        // In PUT the alias name comes from the path parameter aliasName rather than the body's
        // name.
        String aliasName = in.getAsNonEmptyString("aliasName");

        try {

            // Fetches the current alias before any change. Enabled aliases of types other than
            // BROKER cannot be replaced, while enabled BROKER aliases can.
            IDataMap getData = get(in);
            if (getData.getAsBoolean("enabled") && !getData.getAsString("type").equals("BROKER")) {
                throw new AdminAPIException("30.524", new Object[] {"PUT",aliasName}, 400);
            }
            // The path name is copied into "name" so the required-name check passes. fixInput then
            // sends it as the core aliasName.
            in.put("name", aliasName);
            // Validation and defaults run again as for POST, so a replacement must supply every
            // required field.
            validatePost(in);
            in = fixInput(in);
            // fixInput returns a new map holding only mapped or copied keys, and that map is what
            // the core update service receives.
            IData result = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "updateConnectionAlias", in.getIData());
            handleAdminError(result);
            IDataMap getInput = new IDataMap("aliasName", aliasName);
            return get(getInput);
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Modify connection alias
     *
     * @param in Input parameters for a messaging connection alias
     * @return Details of the requested messaging connection alias
     * @throws AdminAPIException when the messaging connection alias cannot be modified.
     */
    @ResourceOperation(
            description = "Updates a webMethods messaging connection alias.",
            method = "PATCH",
            url = "/admin/messaging/{aliasName}",
            in = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasOut"
    )


    public IDataMap patch(IDataMap in) throws AdminAPIException {
        // Lookup runs outside the try block, so a missing alias propagates as get's own
        // AdminAPIException.
        String aliasName = in.getAsNonEmptyString("aliasName");
        IDataMap getData = get(in);

        try {

            if (getData.getAsBoolean("enabled") && !getData.getAsString("type").equals("BROKER")) {
                throw new AdminAPIException("30.524", new Object[] {"PATCH", aliasName},400);
            }
            // Second read on a copy of the input, which becomes the base for
            // AdminAPIUtils.mergeInputs.
            IDataMap existingAliasDefinition = get(new IDataMap(in));
            // The merged map goes through put, so the enabled check, full validation and input
            // translation all run again before the update.
            return put(AdminAPIUtils.mergeInputs(in, existingAliasDefinition, new String[0]));
        } catch (AdminAPIException aae) {
            throw aae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * enable, disable or set default messaging connection alias
     *
     * @param in in
     * @return String which describes the result of the action taken
     * @throws AdminAPIException when action taken was not enable, disable, or default
     */
    @ResourceOperation(
            description = "Eanbles or disables a webMethods messaging connection alias or sets an alias as the default webMethods messaging connection alias.",
            method = "POST",
            url = "/admin/messaging/{aliasName}",
            out = "com.zallador.is.admin.rec.messaging.MessagingConnectionAliasActionOut"
    )
    @Parameter(
            description = "The action to take on a messaging connection alias.",
            name = "action",
            values = { "enable", "disable", "default" }
    )
    public IDataMap action(IDataMap in) throws AdminAPIException {

        // Required action selects one of three core services; any other value is refused below.
        String action = AdminAPIUtils.getRequiredStrParam(in, "action");
        in.put("aliasName", in.get("aliasName"));
        try {
            IData result;

            if ("enable".equals(action)) {
                // The whole input map is passed, including action and aliasName, and the core
                // service reads what it needs.
                result = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "enableConnectionAlias", in.getIData());
                handleAdminError(result);
            } else if ("disable".equals(action)) {
                result = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "disableConnectionAlias", in.getIData());
                handleAdminError(result);
            } else if ("default".equals(action)) {
                result = Service.doInvoke(IS_MESSAGING_SETTINGS_CLASS, "changeDefaultConnectionAlias", in.getIData());
                handleAdminError(result);
            } else {
                // The error carries the unknown action and the accepted values. The generic catch
                // below rewraps it with status 400.
                throw new AdminAPIException("30.531",
                        new Object[] {action, "enable","disable","default"},400);
            }

            // Only the core service's message is returned; handleAdminError has already thrown for
            // reported errors.
            IDataMap resultMap = new IDataMap(result);
            Object[][] out = {
                    {"message", resultMap.getAsString("message")}
            };
            return new IDataMap(out);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Iterate through all connection aliases and convert them to the correct output structure
     *
     * @param aliasDataList
     * @param expand
     * @return rebuilt alias array to be included with output
     * @throws AdminAPIException
     */
    private IData[] createAliasListOutputArray(String[] aliasDataList, boolean expand) throws AdminAPIException {

        // Result order follows aliasDataList, so list's ordering of broker, local and UM aliases
        // is kept.
        List<IData> newAliasList = new ArrayList<>();
        for (String aliasName : aliasDataList) {
            if (expand) {
                // Each expanded alias costs a get, which makes two core calls, so n aliases make
                // 2n calls. A single failing alias aborts the whole list.
                IData inData = IDataFactory.create(new Object[][]{{"aliasName", aliasName},{"expand", true}});
                IDataMap expandedAlias = get(new IDataMap(inData));
                newAliasList.add(expandedAlias.getIData());
            } else {
                // Without expansion only a link entry is produced for each alias, and no core call
                // is made.
                IData aliasLink = AdminAPIUtils.makeLink(aliasName, "admin", "messaging", aliasName);
                newAliasList.add(aliasLink);
            }
        }

        IData[] aliasArray = new IData[newAliasList.size()];
        // toArray fills the presized array when it fits, which it does here because the size
        // matches.
        aliasArray = newAliasList.toArray(aliasArray);
        return aliasArray;
    }

    /**
     * Goes through output object and inserts null for fields that are missing
     * @param in alias object pulled through get
     */
    private void insertNullsIntoResponse(IDataMap in) {
        // Only "UM" and "BROKER" receive defaults; other types are left unchanged. Missing BOOLEAN
        // fields become false and others become null. For example, a UM report without useCsq
        // returns useCsq=false and csqSize=null.
        String type = in.getAsNonEmptyString("type");
        if (type.equals("UM")) {
            for (String key : typeMapUM.keySet()) {
                if (!in.containsKey(key)) {
                    if (typeMapUM.get(key) == SUPPORTED_TYPE.BOOLEAN) {
                        in.put(key, false);
                    } else {
                        in.put(key, null);
                    }
                }
            }
        }

        if (type.equals("BROKER")) {
            for (String key : typeMapBroker.keySet()) {
                if (!in.containsKey(key)) {
                    if (typeMapBroker.get(key) == SUPPORTED_TYPE.BOOLEAN) {
                        in.put(key, false);
                    } else {
                        in.put(key, null);
                    }
                }
            }
        }
    }

    /**
     * Goes through response from messaging services to see if there was an WM core error
     * @param result idata
     * @throws AdminAPIException
     */
    private void handleAdminError(IData result) throws AdminAPIException {
        // A result counts as an error only when it has a "message" key; without one, it is treated
        // as success whatever else it holds.
        IDataMap resultMap = new IDataMap(result);
        if (resultMap.containsKey("message")) {
            // First form of error: isError true, or a success entry equal to the string "false".
            // The message text becomes the exception text.
            if (resultMap.getAsBoolean("isError") || "false".equals(resultMap.getAsString("success"))) {
                throw new AdminAPIException(resultMap.getAsNonEmptyString("message"), 400);
            }
            // Second form: test equal to "failure" with a messages array. The messages are joined
            // by newlines, so ["a","b"] becomes "a\nb".
            if (resultMap.containsKey("messages") && "failure".equals(resultMap.getAsNonEmptyString("test"))){
                String[] msgArr = resultMap.getAsStringArray("messages");
                String msg = String.join("\n", msgArr);
                throw new AdminAPIException(msg, 400);
            }
        }
    }

    /**
     * validate input
     * @param in input
     * @throws AdminAPIException
     */
    private void validatePost(IDataMap in) throws AdminAPIException {
        // type is required, and only BROKER and UM are accepted. LOCAL aliases appear in list but
        // cannot be created or replaced here.
        String type = in.getAsNonEmptyString("type");
        if (type == null) {
            throw new AdminAPIException("30.519", new Object[]{"type"}, 400);
        }
        if (type.equals("BROKER")) {
            // Defaults are added before validation, so absent optional fields pass the required
            // checks. For example, a missing brokerHost becomes "localhost:6849" before the
            // brokerHost check runs.
            addDefaultValuesBroker(in);
            validatePostBroker(in);
        } else if (type.equals("UM")) {
            addDefaultValuesUM(in);
            validatePostUM(in);
        } else {
            throw new AdminAPIException("30.532", new Object[]{type, "BROKER", "UM"},400);
        }
    }

    /**
     * Validate Broker specific input
     * @param in input
     * @throws AdminAPIException
     */
    private void validatePostBroker(IDataMap in) throws AdminAPIException {

        // Each field of the broker type map is passed to Validator.validateFieldType with its
        // declared type before the value checks below.
        for (String key : typeMapBroker.keySet()) {
            Validator.validateFieldType(in, key, (SUPPORTED_TYPE) typeMapBroker.get(key));
        }

        if (in.getAsNonEmptyString("name") == null) {
            throw new AdminAPIException("30.519", new Object[]{"name"}, 400);
        }

        if (in.getAsNonEmptyString("description") == null) {
            throw new AdminAPIException("30.519", new Object[]{"description"}, 400);
        }

        if (in.getAsNonEmptyString("clientPrefix") == null) {
            throw new AdminAPIException("30.519", new Object[]{"clientPrefix"}, 400);
        }

        if (in.getAsNonEmptyString("brokerHost") == null) {
            throw new AdminAPIException("30.519", new Object[]{"brokerHost"}, 400);
        }

        if (in.getAsNonEmptyString("brokerName") == null) {
            throw new AdminAPIException("30.519", new Object[]{"brokerName"}, 400);
        }

        // The prefix must start with a letter, followed by letters, digits, underscore or $.
        // "is_1" passes, while "1is" and "my-prefix" fail.
        if (in.getAsNonEmptyString("clientPrefix") != null
                && !in.getAsNonEmptyString("clientPrefix").matches("^([A-Za-z][_A-Za-z0-9$]*)$")) {
            throw new AdminAPIException("30.520", new Object[]{"clientPrefix"},400);
        }

        // Read before the clientAuth branches because the encrypted and truststore values are
        // checked both inside the SSL branch and after it.
        Boolean encrypted = in.getAsBoolean("encrypted");
        String truststore = in.getAsNonEmptyString("truststore");
        String truststoreType = in.getAsNonEmptyString("truststoreType");
        //if client auth is "BASIC" then user and password are required
        //if client auth is "SSL" then keystore keystoreType keystorePassword truststore truststoreType
        //are required and encrypted must be set
        //if none, then nothing is required
        if ("BASIC".equals(in.getAsNonEmptyString("clientAuth"))) {
            String user = in.getAsNonEmptyString("user");
            String password = in.getAsNonEmptyString("password");
            if (user == null || password == null) {
                throw new AdminAPIException("30.521", new Object[]{}, 400);
            }

        } else if ("SSL".equals(in.getAsNonEmptyString("clientAuth"))) {
            String keystore = in.getAsNonEmptyString("keystore");
            String keystoreType = in.getAsNonEmptyString("keystoreType");
            String keystorePassword = in.getAsNonEmptyString("keystorePassword");

            if ((keystore == null) || (keystoreType == null) || (keystorePassword == null) ) {
                throw new AdminAPIException("30.522", new Object[]{}, 400);
            }

            // Only PKCS12 keystores are accepted. addDefaultValuesBroker supplies PKCS12 when the
            // type is absent, so only an explicit other type such as "JKS" fails.
            if(!keystoreType.equals("PKCS12")) {
                throw new AdminAPIException("30.536", new Object[]{keystoreType, "PKCS12"},400);
            }

            if(truststore == null) {
                throw new AdminAPIException("30.533", new Object[]{}, 400);
            }

            if(!encrypted) {
                throw new AdminAPIException("30.534", new Object[]{}, 400);
            }

            if(truststoreType == null) {
                throw new AdminAPIException("30.535", new Object[]{}, 400);
            }
        } else if (!"NONE".equals(in.getAsNonEmptyString("clientAuth"))) {
            // Any clientAuth value other than NONE, BASIC or SSL is refused; absent values were
            // already defaulted to NONE.
            throw new AdminAPIException("30.528", new Object[]{"NONE", "BASIC","SSL"}, 400);
        }

        // Applies to every clientAuth value. Encryption needs a truststore and its type; the type
        // defaults to JKS, so normally a missing truststore is what fails.
        if (encrypted && (truststore == null || truststoreType == null)) {
            throw new AdminAPIException("30.523", new Object[]{}, 400);
        }
    }

    /**
     * Validates UM specific fields
     * @param in input
     * @throws AdminAPIException
     */
    private void validatePostUM(IDataMap in) throws AdminAPIException {

        // Each field of the UM type map is passed to Validator.validateFieldType with its declared
        // type before the value checks below.
        for (String key : typeMapUM.keySet()) {
            Validator.validateFieldType(in, key, (SUPPORTED_TYPE) typeMapUM.get(key));
        }

        if (in.getAsNonEmptyString("name") == null) {
            throw new AdminAPIException("30.519", new Object[]{"name"}, 400);
        }

        if (in.getAsNonEmptyString("description") == null) {
            throw new AdminAPIException("30.519", new Object[]{"description"}, 400);
        }

        if (in.getAsNonEmptyString("clientPrefix") == null) {
            throw new AdminAPIException("30.519", new Object[]{"clientPrefix"}, 400);
        }

        if (in.getAsNonEmptyString("realmUrl") == null) {
            throw new AdminAPIException("30.519", new Object[]{"realmUrl"}, 400);
        }

        if (in.getAsInteger("maxRetryAttempts") == null) {
            throw new AdminAPIException("30.519", new Object[]{"maxRetryAttempts"}, 400);
        }

        if (in.getAsInteger("publishWaitTime") == null) {
            throw new AdminAPIException("30.519", new Object[]{"publishWaitTime"}, 400);
        }

        String clientPrefix = in.getAsNonEmptyString("clientPrefix");
        // UM prefixes use a looser rule than the broker regex: only backslash, slash and @ are
        // refused, so "is/jms" fails and "1-is" passes.
        if (clientPrefix != null
                && (clientPrefix.contains("\\") || clientPrefix.contains("/") || clientPrefix.contains("@"))) {
            throw new AdminAPIException("30.520", new Object[]{"clientPrefix"},400);
        }

        Integer csqSize = in.getAsInteger("csqSize");
        // -1 is allowed alongside zero and positive sizes, and anything below it is refused: -1
        // and 0 pass, -2 fails.
        if ((csqSize != null) && (csqSize < -1)){
            throw new AdminAPIException("30.526", new Object[]{},400);
        }

        Integer maxRetryAttempts = in.getAsInteger("maxRetryAttempts");
        if ((maxRetryAttempts != null) && (maxRetryAttempts < 0)){
            throw new AdminAPIException("30.525", new Object[]{"maxRetryAttempts"},400);
        }

        // The null check above guarantees a value here; negative wait times are refused.
        if (in.getAsInteger("publishWaitTime") < 0){
            throw new AdminAPIException("30.525", new Object[]{"publishWaitTime"},400);
        }
        String clientAuth = in.getAsNonEmptyString("clientAuth");
        // UM accepts CERTIFICATE_BASED in place of the broker's SSL; fixInput maps it back to the
        // core value "ssl".
        if (clientAuth == null || !(clientAuth.equals("BASIC") || clientAuth.equals("NONE")
                || clientAuth.equals("CERTIFICATE_BASED"))) {
            throw new AdminAPIException("30.528", new Object[]{"NONE", "BASIC","CERTIFICATE_BASED"}, 400);
        }

        // clientAuth is known to be non-null from the check above. BASIC requires both user and
        // password.
        if (in.getAsNonEmptyString("clientAuth").equals("BASIC") && (in.getAsNonEmptyString("user") == null
                || in.getAsNonEmptyString("password") == null)) {
            throw new AdminAPIException("30.529", new Object[]{}, 400);
        }
        String loggingType = in.getAsNonEmptyString("loggingType");
        // Only the two values of LOGGING_TYPE_MAP are accepted, since fixInput must map the value
        // back to its integer.
        if (loggingType == null || !(loggingType.equals("SERVER_LOG") || loggingType.equals("MESSAGING_AUDIT_LOG"))) {
            throw new AdminAPIException("30.530", new Object[]{"SERVER_LOG", "MESSAGING_AUDIT_LOG"},400);
        }

        String realmUrl = in.getAsNonEmptyString("realmUrl");

        if (clientAuth.equals("CERTIFICATE_BASED")) {
            if (!realmUrl.startsWith("nsps://") && !realmUrl.startsWith("nhps://")) {
                throw new AdminAPIException("30.543", new Object[]{realmUrl},400);
            }
            String truststoreAlias = in.getAsNonEmptyString("truststoreAlias");
            String keyStoreAlias = in.getAsNonEmptyString("keystoreAlias");
            String keyAlias = in.getAsNonEmptyString("keyAlias");
        }
    }

    /**
     * Rename fields of the is core service output to API names and convert values to their types
     * @param outAliasInfo output from is core service
     * @throws AdminAPIException
     */
    private void fixDataResponse(IDataMap outAliasInfo) throws AdminAPIException {
        BiMap<String, String> fieldNameMap;
        BiMap<String, BiMap> nameToMap;
        IDataMap typeMap;

        // Any type other than BROKER uses the UM tables.
        String type = outAliasInfo.getAsNonEmptyString("type");
        if (type == null)
            throw new AdminAPIException("30.519", new Object[] {"type"}, 400);
        if (type.equals("BROKER")) {
            fieldNameMap = FIELD_NAME_MAP_BROKER;
            nameToMap = NAME_TO_MAP_BROKER;
            typeMap = typeMapBroker;
        } else {
            fieldNameMap = FIELD_NAME_MAP_UM;
            nameToMap = NAME_TO_MAP_UM;
            typeMap = typeMapUM;
            // For UM aliases, a core "user" entry is removed before renaming, so the only "user"
            // left is the one renamed from umUser.
            outAliasInfo.remove("user");
        }

        // Each entry is rewritten in place: the current entry is deleted and the renamed key with
        // its converted value is inserted where it stood, so the report keeps its order.
        IDataCursor idc = outAliasInfo.getIData().getCursor();
        idc.home();
        while (idc.hasMoreData()) {
            idc.next();
            String fieldName = idc.getKey();
            Object value = idc.getValue();

            if (type.equals("BROKER")) {
                // Broker entries named password or user with a null value are removed rather than
                // renamed, so no null keystore password is produced.
                if(fieldName.equals("password") && value == null) {
                    idc.delete();
                    continue;
                }
                if(fieldName.equals("user") && value == null) {
                    idc.delete();
                    continue;
                }
            }

            // Matching happens on the core name, before renaming, and a matching key is not
            // renamed. A string value becomes true only for "on" in any case: "on" gives true and
            // "off" gives false. Boolean values and the string "true" skip conversion and fall
            // through to renaming.
            if (fieldsThatUseOn.contains(fieldName) &&
                    !(value instanceof Boolean ) && !value.equals("true")) {
                value = "ON".equals(((String) value).toUpperCase());
            } else if (fieldNameMap.containsKey(fieldName)) {
                fieldName = fieldNameMap.get(fieldName);
            }

            // Value translation uses the already renamed API name. For example, UM clientAuthType
            // "ssl" becomes clientAuth "CERTIFICATE_BASED"; values not found in the table are kept
            // as they are.
            if (nameToMap.containsKey(fieldName) && nameToMap.get(fieldName).containsKey(value)) {
                value = nameToMap.get(fieldName).get(value);
            }

            // When the deleted entry was the last one, insertAfter is used; otherwise insertBefore
            // places the replacement at the deleted entry's position.
            if (!idc.hasMoreData()) {
                idc.delete();
                idc.insertAfter(fieldName, value);
            } else {
                idc.delete();
                idc.insertBefore(fieldName, value);
            }
        }

        // Second pass: fields typed INTEGER or BOOLEAN in the type map are converted with
        // getAsInteger or getAsBoolean. Keys outside the type map keep their values.
        Set<String> keys = outAliasInfo.keySet();
        for (String k : keys) {
            if (typeMap.get(k) == null) continue;
            if (typeMap.get(k).equals(SUPPORTED_TYPE.INTEGER)) {
                outAliasInfo.put(k, outAliasInfo.getAsInteger(k));
            } else if (typeMap.get(k).equals(SUPPORTED_TYPE.BOOLEAN)) {
                outAliasInfo.put(k, outAliasInfo.getAsBoolean(k));
            }
        }
    }

    /**
     * Convert input from API names to IS core field names and values
     * @param in input
     * @return rebuilt in object
     */
    private IDataMap fixInput(IDataMap in) {
        // Builds a new map in core names from the API input. The caller's map is also changed,
        // because the "on" fields are rewritten in it.
        BiMap<String, BiMap> nameToMap;
        BiMap<String, String> reverseNameMap;

        String type = in.getAsNonEmptyString("type");
        IDataMap newMap = new IDataMap();
        // Copied first. For POST aliasName is usually absent, and the later "name" entry writes
        // the value under the same core key.
        newMap.put("aliasName", in.getAsString("aliasName"));

        if (type.equals("BROKER")) {
            BiMap<String, String> fieldNameMap = FIELD_NAME_MAP_BROKER;
            nameToMap = NAME_TO_MAP_BROKER;
            // inverse() yields API name to core name, for example "realmUrl" to "um_rname" for UM.
            reverseNameMap = fieldNameMap.inverse();
        } else {
            BiMap<String, String> fieldNameMap = FIELD_NAME_MAP_UM;
            nameToMap = NAME_TO_MAP_UM;
            reverseNameMap = fieldNameMap.inverse();
        }
        for (String key : in.keySet()) {

            // Conversion happens in the input map before the key lookup, so the mapping below sees
            // "on" or null. For example, UM useCsq=true is sent as useCSQ="on", and false is sent
            // as null.
            if (fieldsThatUseOn.contains(key)) {
                if (in.getAsBoolean(key)) {
                    in.put(key, "on");
                } else {
                    in.put(key, null);
                }
            }

            if (reverseNameMap.containsKey(key)) {
                // UM clientAuth and loggingType take this path because they are both renamed and
                // value-mapped.
                String newKey = reverseNameMap.get(key);

                if (nameToMap.containsKey(key)) {
                    // For example, UM clientAuth "CERTIFICATE_BASED" becomes clientAuthType "ssl".
                    // When the value has no reverse mapping, whatever the input holds under the
                    // core name is stored instead.
                    Object reverseValue = nameToMap.get(key).inverse().get(in.get(key));
                    if (reverseValue == null) {
                        newMap.put(newKey, in.get(newKey));
                    } else {
                        newMap.put(newKey, reverseValue);
                    }
                } else {
                    newKey = reverseNameMap.get(key);
                    newMap.put(newKey, in.get(key));
                }
            } else if (nameToMap.containsKey(key)) {
                // Broker clientAuth is value-mapped but not renamed, so "SSL" is sent as
                // clientAuth "ssl". A value missing from the table is sent as null.
                newMap.put(key, nameToMap.get(key).inverse().get(in.get(key)));
            } else {
                // Fields without any mapping, such as description and type, are copied unchanged.
                newMap.put(key, in.get(key));
            }
        }

        return newMap;
    }

    /**
     * insert default values for Broker configuration
     * @param in input
     */
    private void addDefaultValuesBroker(IDataMap in) {
        // Each default is written only when the field is absent, so values the caller supplied are
        // never overwritten.
        Object brokerHost = in.getAsNonEmptyString("brokerHost");
        Object brokerName = in.getAsNonEmptyString("brokerName");
        Object clientGroup = in.getAsNonEmptyString("clientGroup");
        Object clientAuth = in.getAsNonEmptyString("clientAuth");
        Object truststoreType = in.getAsNonEmptyString("truststoreType");
        Object keystoreType = in.getAsNonEmptyString("keystoreType");

        // The BROKER required checks for brokerHost and brokerName can only fail when these
        // defaults are not applied.
        if (brokerHost == null) {
            in.put("brokerHost", "localhost:6849");
        }

        if (brokerName == null) {
            in.put("brokerName", "Broker #1");
        }

        if (clientGroup == null) {
            in.put("clientGroup", "IS-JMS");
        }

        if (clientAuth == null) {
            in.put("clientAuth", "NONE");
        }

        if (truststoreType == null) {
            in.put("truststoreType", "JKS");
        }

        if (keystoreType == null) {
            in.put("keystoreType", "PKCS12");
        }
    }

    /**
     * insert default values for UM configuration
     * @param in input
     */
    private void addDefaultValuesUM(IDataMap in) {
        // UM defaults are filled the same way: a value is written only when the field is absent.
        Object realmUrl = in.getAsNonEmptyString("realmUrl");
        Object maxRetryAttempts = in.getAsNonEmptyString("maxRetryAttempts");
        Object clientAuth = in.getAsNonEmptyString("clientAuth");
        Object maximumCsqSize = in.get("maximumCsqSize");
        Object publishWaitTime = in.get("publishWaitTime");
        Object loggingType = in.getAsNonEmptyString("loggingType");

        if (realmUrl == null) {
            in.put("realmUrl", "nsp://localhost:9000");
        }

        if (maxRetryAttempts == null) {
            in.put("maxRetryAttempts", 5);
        }

        if (clientAuth == null) {
            in.put("clientAuth", "NONE");
        }

        // The -1 default is written under "maximumCsqSize", which is not a typeMapUM field, so
        // fixInput copies it unchanged under that name.
        if (maximumCsqSize == null) {
            in.put("maximumCsqSize", -1);
        }

        // The publishWaitTime default of 0 lets the required check and the negative check in
        // validatePostUM pass.
        if (publishWaitTime == null) {
            in.put("publishWaitTime", 0);
        }

        if (loggingType == null) {
            in.put("loggingType", "SERVER_LOG");
        }
    }

}
