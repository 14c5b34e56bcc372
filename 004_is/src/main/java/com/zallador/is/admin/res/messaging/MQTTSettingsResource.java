/*
 * Exposes MQTT connection aliases as a REST admin resource, with operations to list, read, create,
 * replace, patch, delete, enable and disable, each done by invoking server services through
 * Service.doInvoke. Writes share one pipeline: addDefaultValues fills missing settings,
 * validatePost checks types and rules, and fixInput renames API fields to the service's names.
 * After the create or update service runs, handleMqttSettingsAdminError turns a reported failure
 * into an exception, and the alias is re-read through get. get maps the service's report back to
 * API names and types. put, patch and delete first call get and refuse to act on an enabled alias,
 * and patch merges its input with the stored alias and hands the result to put.
 */
package com.zallador.is.admin.res.messaging;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

@Resource(name = "MQTT Settings", tags = { "mqtt" })
public class MQTTSettingsResource {

	// Service namespace used by every doInvoke in this class except the package lookup in
	// validatePost.
	private static final String IS_MQTT_SETTINGS_CLASS = "wm.server.mqtt";
	// API field names with their expected types; validatePost checks each of these keys against
	// its type, and insertNullsIntoResponse adds any that are absent so a get response always
	// carries every one of these keys.
	private static final IDataMap typeMap = new IDataMap(
			new Object[][] { { "name", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "description", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "clientId", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "packageName", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "user", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "password", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "useSSL", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
					{ "truststoreAlias", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "keystoreAlias", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "keyAlias", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "host", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "cleanSessionEnabled", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
					{ "timeout", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
					{ "keepAlive", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
					{ "willEnabled", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
					{ "willQos", AdminAPIUtils.SUPPORTED_TYPE.INTEGER },
					{ "willTopic", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "willRetain", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN },
					{ "willPayload", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "willOnConnectPayload", AdminAPIUtils.SUPPORTED_TYPE.STRING },
					{ "willOnDisconnectPayload", AdminAPIUtils.SUPPORTED_TYPE.STRING }, });

	// Stripped from PUT input after fixInput, so these keys are never passed to the update service
	// even when the merged PATCH input holds them.
	private static final String immutableFields[] = { "type", "lastError", "status", "enabled" };
	// Stripped from POST input, so "enabled" in a create request is never passed to the create
	// service.
	private static final String unsettableFields[] = { "enabled" };

	/*
	 * list : List all MQTT connection alias details
	 */
	@ResourceOperation(description = "Retrieves all MQTT connection aliases.", method = "GET", url = "/admin/mqtt", out = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliases", expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// Chooses between full alias records (one extra get call per alias) and plain links in the
		// output.
		boolean expand = in.getAsBoolean("expand");
		IData inData = in.getIData();
		IDataMap resultMap = null;
		try {
			// The whole request is passed on unchanged, and only the "aliasDataList" array of the
			// report is read.
			resultMap = new IDataMap(Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "getConnectionAliasReport", inData));

			IDataMap output = new IDataMap();

			IData aliasDataList[] = resultMap.getAsIDataArray("aliasDataList");

			IData modifiedAliasArr[] = createAliasListOutputArray(aliasDataList, expand);
			output.put("aliases", modifiedAliasArr);
			return output;
		} catch (Exception e) {
			// There is no separate AdminAPIException catch here, so a failure from get while
			// expanding is rewrapped too, keeping its message but always answering 400.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	/*
	 * get: Retrieves the MQTT connection alias information configured on the
	 * server.
	 */
	@ResourceOperation(description = "Retrieves an MQTT connection alias.", method = "GET", url = "/admin/mqtt/{connectionAliasName}", out = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasOut")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		String connectionAliasName = AdminAPIUtils.getRequiredStrParam(in, "connectionAliasName");

		try {
			// Same report service as list, but the "name" entry narrows the report to a single
			// alias.
			IData inData = IDataFactory
					.create(new Object[][] { new Object[] { "name", connectionAliasName }});
			IData outData = Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "getConnectionAliasReport", inData);

			IDataMap outAliasInfo = new IDataMap(outData);

			// The report has no "status" key when the alias could not be read, so its "message"
			// becomes the error text, which reaches the client as a 400.
			if (!outAliasInfo.containsKey("status")) {
				throw new Exception(outAliasInfo.getAsNonEmptyString("message"));
			}

			/*
			 * Fix response
			 */
			outAliasInfo.remove("name");
			// Adding packageName in the response

			IDataCursor idc = outAliasInfo.getIData().getCursor();
			// Position the cursor on "package" so the renamed "packageName" is inserted at the
			// same spot and the field order of the response is kept.
			idc.first("package");
			idc.insertBefore("packageName", outAliasInfo.get("package"));
			idc.destroy();

			outAliasInfo.remove("package");
			// Must run before the removals below: it copies the snake_case will_* values to their
			// camelCase keys, and those originals are deleted afterwards.
			fixDataResponseType(outAliasInfo);

			// Runs after the type conversion, so it only fills keys that are still absent and
			// never overwrites a converted value.
			insertNullsIntoResponse(outAliasInfo);

			// Remove service-side keys the API output does not expose, including the snake_case
			// will_* keys already copied to camelCase above.
			outAliasInfo.remove("connected");
			outAliasInfo.remove("type_display");
			outAliasInfo.remove("lastError_display");
			outAliasInfo.remove("status_display");
			outAliasInfo.remove("will_qos_display");
			outAliasInfo.remove("useCsq");
			outAliasInfo.remove("csqSize");
			outAliasInfo.remove("will_enabled");
			outAliasInfo.remove("will_retain");
			outAliasInfo.remove("will_topic");
			outAliasInfo.remove("will_qos");
			outAliasInfo.remove("will_payload");
			outAliasInfo.remove("will_onConnectPayload");
			outAliasInfo.remove("will_onDisconnectPayload");
			outAliasInfo.remove("version");
			outAliasInfo.remove("clientAuthType");

			return outAliasInfo;
		} catch (AdminAPIException aae) {
			/*
			 * Rethrow this AdminAPIException as-is, so we make sure the
			 * StatusCode and original Message is preserved
			 */
			throw aae;
		} catch (Exception e) {
			// Any other failure, such as an exception from the service invocation, is reported as
			// 400 with its localized message.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(description = "Creates an MQTT connection alias.", method = "POST", url = "/admin/mqtt/", in = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasIn", out = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasOut")
	public IDataMap post(IDataMap in) throws AdminAPIException {

		// Captured before the input is rewritten, so the new alias can be read back by name after
		// creation.
		String connectionAliasName = in.getAsNonEmptyString("name");

		try {
			// Order matters: defaults come first so packageName, host, timeout and keepAlive pass
			// the required checks, and validation runs before fixInput because it reads the
			// camelCase names that fixInput renames.
			addDefaultValues(in);
			validatePost(in);
			fixInput(in);

			for (String unsettableField : unsettableFields) {
				in.remove(unsettableField);
			}

			IData outData = Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "createConnectionAlias", in.getIData());
			// The service can report failure through its "success" field instead of throwing, so
			// the result must be checked explicitly.
			handleMqttSettingsAdminError(outData);
			// Re-reading through get gives POST the same response shape as GET.
			IDataMap getInput = new IDataMap("connectionAliasName", connectionAliasName);
			return get(getInput);
		} catch (AdminAPIException aae) {
			/*
			 * Rethrow this AdminAPIException as-is, so we make sure the
			 * StatusCode and original Message is preserved
			 */
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(description = "Deletes an MQTT connection alias.", method = "DELETE", url = "/admin/mqtt/{connectionAliasName}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		String connectionAliasName = AdminAPIUtils.getRequiredStrParam(in, "connectionAliasName");

		try {
			// Fails with 400 when the alias cannot be read, and otherwise supplies the current
			// "enabled" flag.
			IDataMap outAliasInfo = get(in);

			// An enabled alias is refused with message 30.294, naming the operation and the alias.
			if (outAliasInfo.getAsBoolean("enabled")) {
				throw new AdminAPIException("30.294", new Object[] { "DELETE", connectionAliasName },
						HttpURLConnection.HTTP_BAD_REQUEST);
			}

			IData inData = IDataFactory.create(new Object[][] { new Object[] { "name", connectionAliasName }});
			in.remove("connectionAliasName");
			IData outData = Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "deleteConnectionAlias", inData);
			handleMqttSettingsAdminError(outData);
			return new IDataMap();

		} catch (Exception e) {
			// The 30.294 refusal is also caught here and rewrapped with its localized message,
			// still as a 400.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(description = "Replaces an MQTT connection alias.", method = "PUT", url = "/admin/mqtt/{connectionAliasName}", in = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasInPut", out = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		String connectionAliasName = in.getAsNonEmptyString("connectionAliasName");
		try {

			// Reads the stored alias to refuse changes to an enabled one; a missing alias fails
			// here as a 400.
			IDataMap outAliasInfo = get(in);

			if (outAliasInfo.getAsBoolean("enabled")) {
				throw new AdminAPIException("30.294", new Object[] { "PUT", connectionAliasName },
						HttpURLConnection.HTTP_BAD_REQUEST);
			}

			// Adding the name attribute in the input before doing validation
			// and processing
			in.put("name", connectionAliasName);
			// Validation and the update service expect "name", so the path parameter is renamed
			// before processing.
			in.remove("connectionAliasName");
			// Missing settings are reset to defaults rather than kept from the stored alias, e.g.
			// a PUT without timeout sends 30.
			addDefaultValues(in);

			validatePost(in);
			fixInput(in);
			// Runs after fixInput, so the removed keys match the names the service would receive.
			for (String immutableField : immutableFields) {
				in.remove(immutableField);
			}

			IData outData = Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "updateConnectionAlias", in.getIData());
			handleMqttSettingsAdminError(outData);
			IDataMap getInput = new IDataMap("connectionAliasName", connectionAliasName);
			// The response is the alias as stored after the update, read back through get.
			return get(getInput);
		} catch (AdminAPIException aae) {
			/*
			 * Rethrow this AdminAPIException as-is, so we make sure the
			 * StatusCode and original Message is preserved
			 */
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(description = "Updates an MQTT connection alias.", method = "PATCH", url = "/admin/mqtt/{connectionAliasName}", in = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasInPatch", out = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {

		String connectionAliasName = in.getAsNonEmptyString("connectionAliasName");
		try {
			/*
			 * In order to perform object merge, we have to get the existing
			 * object first
			 */
			in.put("name", connectionAliasName);
			// The stored definition is the base for the merge, since PATCH input may hold only the
			// fields being changed.
			IDataMap existingAliasDefinition = get(new IDataMap(in));

			// Checked here before merging, although put repeats the same check on the merged
			// input.
			if (existingAliasDefinition.getAsBoolean("enabled")) {
				throw new AdminAPIException("30.294", new Object[] { "PATCH", connectionAliasName },
						HttpURLConnection.HTTP_BAD_REQUEST);
			}
			// The merged map still carries connectionAliasName, which put reads as the alias name
			// and then treats as a full replacement.
			IDataMap newMap = AdminAPIUtils.mergeInputs(in, existingAliasDefinition);
			return put(newMap);

		} catch (AdminAPIException aae) {
			/*
			 * Rethrow this AdminAPIException as-is, so we make sure the
			 * StatusCode and original Message is preserved
			 */
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	@ResourceOperation(description = "Performs administrative actions on an MQTT connection alias.", method = "POST", url = "/admin/mqtt/{connectionAliasName}", out = "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasActionOut")
	@Parameter(description = "The action to take on an MQTT connection alias.", name = "action", values = { "enable",
			"disable" })
	public IDataMap action(IDataMap in) throws AdminAPIException {

		// Only "enable" and "disable" are accepted; connectionAliasName is read without a required
		// check.
		String action = AdminAPIUtils.getRequiredStrParam(in, "action");
		String connectionAliasName = in.getAsString("connectionAliasName");

		// The enable and disable services take the alias under "name", so the path key is renamed
		// in place.
		in.put("name", connectionAliasName);
		in.remove("connectionAliasName");

		try {
			IData outData;
			if ("enable".equals(action)) {
				outData = Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "enableConnectionAlias", in.getIData());
				handleMqttSettingsAdminError(outData);
			} else if ("disable".equals(action)) {
				outData = Service.doInvoke(IS_MQTT_SETTINGS_CLASS, "disableConnectionAlias", in.getIData());
				handleMqttSettingsAdminError(outData);
			} else {
				// The 30.286 refusal lists the rejected action and the two allowed ones; the catch
				// below rewraps it as a 400.
				throw new AdminAPIException("30.286", new Object[] { action, "enable", "disable" },
						HttpURLConnection.HTTP_BAD_REQUEST);
			}
			// Only the service's "message" is returned, as the single key of the response.
			IDataMap resultMap = new IDataMap(outData);

			return new IDataMap(
					new Object[][] { new Object[] { "message", resultMap.getAsString("message") }});

		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	// Builds one output entry per alias in report order: a full get record when expanding,
	// otherwise a link built from the alias name.
	private IData[] createAliasListOutputArray(IData[] aliasDataList, boolean expand) throws AdminAPIException {
		IData newAliasArr[] = null;
		List<IData> newAliasList = new ArrayList<>();
		for (IData alias : aliasDataList) {
			IDataMap aliasMap = new IDataMap(alias);
			String aliasName = aliasMap.getAsNonEmptyString("name");

			if (expand) {
				// get reads only connectionAliasName, so the "expand" entry here does not change
				// what it returns.
				IData inData = IDataFactory
						.create(new Object[][] { new Object[] { "connectionAliasName", aliasName },
								new Object[] { "expand", Boolean.valueOf(true) } });
				IDataMap expandedAlias = get(new IDataMap(inData));
				newAliasList.add(expandedAlias.getIData());
			} else {
				IData aliasLink = AdminAPIUtils.makeLink(aliasName, "admin", "mqtt",
						aliasName);
				newAliasList.add(aliasLink);
			}
		}
		// toArray fills the pre-sized array, so the result length equals the alias count.
		newAliasArr = new IData[newAliasList.size()];
		newAliasArr = newAliasList.toArray(newAliasArr);
		return newAliasArr;
	}

	/*
	 * Throws an AdminAPIException with the returned message when the service
	 * reports success as "false".
	 */
	private void handleMqttSettingsAdminError(IData outData) throws AdminAPIException {
		// Only the exact string "false" counts as failure; an absent or other "success" value lets
		// the caller continue.
		IDataMap resultMap = new IDataMap(outData);
		if ("false".equals(resultMap.getAsNonEmptyString("success"))) {
			String msg = resultMap.getAsNonEmptyString("message");
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}

	private void addDefaultValues(IDataMap in) {
		String packageName = in.getAsString("packageName");
		String host = in.getAsString("host");
		String timeout = in.getAsString("timeout");
		String keepAlive = in.getAsString("keepAlive");
		if (packageName == null) {
			in.put("packageName", "WmRoot");
		}
		if (host == null) {
			in.put("host", "tcp://localhost:1883");
		}
		if (timeout == null) {
			in.put("timeout", 30);
		}
		if (keepAlive == null) {
			in.put("keepAlive", 60);
		}
	}

	private void validatePost(IDataMap in) throws AdminAPIException {

		/* Do input validation */
		for (String fieldName : typeMap.keySet()) {
			// Type checks for every typeMap field run before any of the rule checks below.
			Validator.validateFieldType(in, fieldName, (AdminAPIUtils.SUPPORTED_TYPE) typeMap.get(fieldName));
		}

		/* Do custom validation */
		String name = in.getAsNonEmptyString("name");
		String description = in.getAsNonEmptyString("description");
		String packageName = in.getAsNonEmptyString("packageName");
		String host = in.getAsNonEmptyString("host");
		String timeout = in.getAsNonEmptyString("timeout");
		String keepAlive = in.getAsNonEmptyString("keepAlive");
		String clientId = in.getAsNonEmptyString("clientId");
		String user = in.getAsNonEmptyString("user");
		String password = in.getAsNonEmptyString("password");

		String willEnabled = in.getAsNonEmptyString("willEnabled");
		String willQos = in.getAsNonEmptyString("willQos");
		String willTopic = in.getAsNonEmptyString("willTopic");

		if (name == null) {
			throw new AdminAPIException("30.278", new Object[] { "name" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (description == null) {
			throw new AdminAPIException("30.278", new Object[] { "description" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (packageName == null) {
			// The error names the field "package", not "packageName", in message 30.278.
			throw new AdminAPIException("30.278", new Object[] { "package" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		IData inData = IDataFactory
				.create(new Object[][] { new Object[] { "package", packageName }});
		IData outData = null;
		try {
			// The package must exist on the server: its info "code" has to be present and
			// non-negative, e.g. code "-1" fails with 30.284.
			outData = Service.doInvoke("wm.server.packages", "packageInfo", inData);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		IDataMap outPackageInfo = new IDataMap(outData);
		// A non-numeric code makes parseInt throw, which is not caught here, and the calling
		// operation answers 400.
		if (!outPackageInfo.containsKey("code") || !(Integer.parseInt((String) outPackageInfo.get("code")) >= 0)) {
			throw new AdminAPIException("30.284", new Object[] { packageName }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (host == null || host.isEmpty()) {
			throw new AdminAPIException("30.278", new Object[] { "host" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		// commons-lang isNumeric accepts digits only and is false for null, so "-5", "1.5" or a
		// missing timeout fail with 30.285.
		if (!StringUtils.isNumeric(timeout)) {
			throw new AdminAPIException("30.285", new Object[] { "timeout" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (keepAlive == null) {
			throw new AdminAPIException("30.278", new Object[] { "keepAlive" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (!StringUtils.isNumeric(keepAlive)) {
			throw new AdminAPIException("30.285", new Object[] { "keepAlive" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (clientId == null || clientId.isEmpty()) {
			throw new AdminAPIException("30.278", new Object[] { "clientId" }, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		// Must start with a letter followed by letters, digits, underscores or dollar signs:
		// "client_1" passes, "1client" and "my-client" fail with 30.279.
		if (!clientId.matches("^([A-Za-z][_A-Za-z0-9$]*)$")) {
			throw new AdminAPIException("30.279", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		// user and password must be given together or not at all
		if ((user == null || user.isEmpty()) && password != null && !password.isEmpty()
				|| user != null && !user.isEmpty() && (password == null || password.isEmpty())) {
			throw new AdminAPIException("30.280", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
		}

		// Will settings are checked only when willEnabled is "true" in any case; then QoS must be
		// 0, 1 or 2 (e.g. "3" fails the range check, "-1" fails isNumeric) and a topic is
		// required.
		if (willEnabled != null && willEnabled.equalsIgnoreCase("true")) {
			if (willQos == null) {
				throw new AdminAPIException("30.281", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			if (!StringUtils.isNumeric(willQos)) {
				throw new AdminAPIException("30.282", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);

			}
			int willQosVal = Integer.parseInt(willQos);
			if (willQosVal < 0 || willQosVal > 2) {
				throw new AdminAPIException("30.282", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			if (willTopic == null || willTopic.isEmpty()) {
				throw new AdminAPIException("30.283", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
	}

	// Converts the service's string values in place to Boolean or Integer, and copies each
	// snake_case will_* value to its camelCase API key.
	private void fixDataResponseType(IDataMap in) {
		Set<String> keys = in.keySet();

		for (String k : keys) {
			if ("enabled".equals(k)) {
				in.put("enabled", Boolean.valueOf(in.getAsBoolean("enabled")));
			}
			if ("connected".equals(k)) {
				in.put("connected", Boolean.valueOf(in.getAsBoolean("connected")));
			}
			if ("hasTriggers".equals(k)) {
				in.put("hasTriggers", Boolean.valueOf(in.getAsBoolean("hasTriggers")));
			}
			if ("cleanSessionEnabled".equals(k)) {
				in.put("cleanSessionEnabled", Boolean.valueOf(in.getAsBoolean("cleanSessionEnabled")));
			}
			if ("timeout".equals(k)) {
				in.put("timeout", in.getAsInteger("timeout"));
			}
			if ("keepAlive".equals(k)) {
				in.put("keepAlive", in.getAsInteger("keepAlive"));
			}
			if ("will_enabled".equals(k)) {
				in.put("willEnabled", Boolean.valueOf(in.getAsBoolean("will_enabled")));
			}
			if ("will_retain".equals(k)) {
				in.put("willRetain", Boolean.valueOf(in.getAsBoolean("will_retain")));
			}
			if ("will_topic".equals(k)) {
				in.put("willTopic", in.getAsString("will_topic"));
			}
			if ("will_qos".equals(k)) {
				in.put("willQos", in.getAsInteger("will_qos"));
			}
			if ("will_payload".equals(k)) {
				in.put("willPayload", in.getAsString("will_payload"));
			}
			if ("will_onConnectPayload".equals(k)) {
				in.put("willOnConnectPayload", in.getAsString("will_onConnectPayload"));
			}
			if ("will_onDisconnectPayload".equals(k)) {
				in.put("willOnDisconnectPayload", in.getAsString("will_onDisconnectPayload"));
			}
			if ("useSSL".equals(k)) {
				// The service stores SSL as "Yes"/"No": only "Yes" becomes true, and any other
				// value, "No" included, becomes false.
				String useSslValue = in.getAsNonEmptyString(k);
				if ("Yes".equals(useSslValue)) {
					in.put("useSSL", Boolean.valueOf(true));
				} else {
					in.put("useSSL", Boolean.valueOf(false));
				}
			}
		}
	}

	// Reverse of the response mapping: packageName always moves to "package", and each will* field
	// is renamed only when present so absent ones add no keys.
	private void fixInput(IDataMap in) {
		in.put("package", in.get("packageName"));
		in.remove("packageName");
		if (in.get("willEnabled") != null) {
			in.put("will_enabled", in.get("willEnabled"));
			in.remove("willEnabled");
	
		}
		if (in.get("willTopic") != null) {
			in.put("will_topic", in.get("willTopic"));
			in.remove("willTopic");
		}

		if (in.get("willRetain") != null) {
			in.put("will_retain", in.get("willRetain"));
			in.remove("willRetain");
		}

		if (in.get("willQos") != null) {
			in.put("will_qos", in.get("willQos"));
			in.remove("willQos");
		}

		if (in.get("willPayload") != null) {
			in.put("will_payload", in.get("willPayload"));
			in.remove("willPayload");
		}

		if (in.get("willOnConnectPayload") != null) {
			in.put("will_onConnectPayload", in.get("willOnConnectPayload"));
			in.remove("willOnConnectPayload");
		}

		if (in.get("willOnDisconnectPayload") != null) {
			in.put("will_onDisconnectPayload", in.get("willOnDisconnectPayload"));
			in.remove("willOnDisconnectPayload");
		}

		// The boolean flag is turned into the service's "Yes"/"No" form: true gives "Yes",
		// otherwise "No".
		Boolean useSslValue = in.getAsBoolean("useSSL");
		if (useSslValue) {
			in.put("useSSL", "Yes");
		} else {
			in.put("useSSL", "No");
		}

	}

	// Adds an explicit null for every typeMap key the response lacks, so clients see a fixed set
	// of fields.
	private void insertNullsIntoResponse(IDataMap in) {
		for (String key : typeMap.keySet()) {
			if (!in.containsKey(key)) {
				in.put(key, null);
			}
		}
	}

}
