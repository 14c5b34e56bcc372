/*
 * Exposes REST-style admin operations (get, list, create, replace, patch, test, delete) for JDBC
 * connection pool aliases by translating request maps into calls to the server's
 * wm.server.jdbcpool services. Incoming public field names such as maxConnections or password are
 * renamed to the service's keys (maxcon, pwd) before validation. Service replies pass through
 * handlePoolAliasServiceError and then fixGetIDataKeys, which reverses the renaming and masks the
 * password. Writes always re-read the alias through get() so callers receive the stored state.
 * patch delegates to put, and put, post, action and checkDuplicateAlias all lean on get() both for
 * existence checks and for output.
 */
package com.zallador.is.admin.res.jdbc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.util.security.WmSecureString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@Resource(name = "JDBC pool")
public class JDBCPoolAliasResource {
	
	/**
	 * Service folder passed to every Service.doInvoke call in this class.
	 */
	protected static final String JDBC_FOLDER = "wm.server.jdbcpool";
	private static final String EMBEDDED_DRIVER_NAME = "Embedded Database Driver";
	

	@ResourceOperation(description = "Retrieves a JDBC pool alias.", method = "GET", url = "/admin/jdbc/pool/{poolAliasName}", out = "com.zallador.is.admin.rec.jdbc.JDBCPoolAlias")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "poolAliasName");

		try {
			// The service expects the alias under the key "pool", not the path parameter name.
			IData inData = IDataFactory.create(new Object[][] { { "pool", alias } });
			IData outData = Service.doInvoke(JDBC_FOLDER, "getPoolAlias", inData);
			// Throws before any key rewriting when the service reports a failure or returns a
			// message.
			handlePoolAliasServiceError(outData);
			// Strips the "pool." prefixes, renames service keys to public names, drops the handle
			// and masks the password.
			IDataMap outFuncAlias = new IDataMap(fixGetIDataKeys(outData));
			// The returned values are converted to Integer or Boolean here, so clients see typed
			// JSON rather than strings.
			fixResponseDataType(outFuncAlias);
			return outFuncAlias;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			// Any non-API failure, including a service invocation error, becomes a 400 response.
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}

	}

	@ResourceOperation(description = "Retrieves all JDBC pool aliases.", method = "GET", url = "/admin/jdbc/pool/", out = "com.zallador.is.admin.rec.jdbc.JDBCPoolAliasOut", expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// When expand is true each pool is fetched in full; otherwise only links are returned.
		boolean expand = in.getAsBoolean("expand");
		IData result = null;

		try {
			// Takes no input and returns every pool definition under "pools".
			result = Service.doInvoke(JDBC_FOLDER, "getPoolDefinitions", IDataFactory.create());
			handlePoolAliasServiceError(result);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
		IDataMap resultMap = new IDataMap(result);
		IData[] pools = resultMap.getAsIDataArray("pools");
		IDataMap output = new IDataMap();

		// With no "pools" array the response is an empty map with no poolAliases key.
		if (pools != null) {
			IData[] pubArray = createPoolAliasOutputArray(pools, expand);
			output.put("poolAliases", pubArray);
		}
		return output;

	}

	/**
	 * Creates an alias and returns it in the same shape as get().
	 */
	@ResourceOperation(description = "Creates a JDBC pool alias.", method = "POST", url = "/admin/jdbc/pool/", in = "com.zallador.is.admin.rec.jdbc.JDBCPoolAlias", out = "com.zallador.is.admin.rec.jdbc.JDBCPoolAlias")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// Rejects a request whose only key is poolAliasName, or which has no keys.
		checkEmptyPayload(in);
		String poolAlias = null;

			// add pool alias name into data as "pool"
			if (in.getAsString("name") != null) {
				// The trimmed name is what gets stored and later read back, so " a " creates and
				// returns alias "a".
				poolAlias = in.getAsString("name").trim();
				in.put("pool", poolAlias);
			}
			
		try {
			// Renaming must come before validation, because validatePoolAliasInput checks the
			// service key names (mincon, pwd, idle and so on).
			fixPoolConAndPwdAndUnit(in);
				// fixPoolDrivers moves "driver" to "drivers" first, since validation and validURL
				// read "drivers".
				IDataMap data = validatePoolAliasInput(fixPoolDrivers(in), "post");
				
				// Runs after validation, so a malformed request reports its field error even when
				// the name is already taken.
				checkDuplicateAlias(in);
				
				validURL(data);
				

				// make service call to add pool alias
				IData result = Service.doInvoke(JDBC_FOLDER, "addPoolAlias", data.getIData());

				// check results and report any errors
				handlePoolAliasServiceError(result);

				// get the posted JDBC pool alias
				IDataMap getInput = new IDataMap("poolAliasName", poolAlias);
				// Re-reading gives the caller the stored, key-normalised and password-masked view
				// rather than echoing the input.
				return get(getInput);
			
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	/**
	 * Replaces all attributes of an existing alias. patch also reaches this method after it has
	 * merged a partial request with the stored values.
	 */
	@ResourceOperation(description = "Replaces a JDBC pool alias.", method = "PUT", url = "/admin/jdbc/pool/{poolAliasName}", in = "com.zallador.is.admin.rec.jdbc.JDBCPoolAliasPutIn", out = "com.zallador.is.admin.rec.jdbc.JDBCPoolAliasUpdateOut")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		// validate input and add necessary information to it

		// check required parameter poolAliasName
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		// Calling get() first makes a missing alias fail with get()'s error before any payload
		// checks.
		IDataMap getPoolInput = new IDataMap("poolAliasName", poolAlias);
		get(getPoolInput); // this will fail if the poolAlias does not exist
		// Checked after the existence test, so an unknown alias is reported ahead of an empty
		// body.
		checkEmptyPayload(in);

		// Must run before fixPoolConAndPwdAndUnit, because it compares fields under their public
		// names such as idleMilliseconds.
		validateEmbeddedDatabaseDriver(in);

		try {
			
			// rename parameter properties
			fixPoolConAndPwdAndUnit(in);

			// validate input and if error throw AdminAPIException
			IDataMap data = validatePoolAliasInput(fixPoolDrivers(in), "put");
			// URL sanity check runs only after field validation, so a missing url reports that
			// error instead.
			validURL(data);

			// The path alias wins over any "pool" value carried in the body.
			data.put("pool", poolAlias);

			// get stored pool definition
			IDataMap getInput = new IDataMap("poolAliasName", poolAlias);
			// The stored definition is the base, and the validated input is laid over it key by
			// key before updatePoolAlias is called.
			IDataMap getData = get(getInput);// store original pool alias data

			// update attributes with any attributes set within the input
			getData = fixPoolAliasUpdate(getData, data);

			// make service call to update the pool alias
			IData result = Service.doInvoke(JDBC_FOLDER, "updatePoolAlias", getData.getIData());

			// report any errors coming back from the service call
			handlePoolAliasServiceError(result);
			
			// get the updated pool alias
			IDataMap resultMap = get(getInput);

			//Format the output to have the message element
			String msg = AdminAPIUtils.formatMessage("30.276", poolAlias);

			// put the message first in the response
			IDataCursor icur = resultMap.getIData().getCursor();
			// Moving the cursor to the first entry and inserting before it puts "message" at the
			// head of the response map.
			icur.first();
			icur.insertBefore("message", msg);

			// return result
			return resultMap;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}

	}

	/**
	 * Runs a named action against an existing alias; "test" is the only action accepted.
	 */
	@ResourceOperation(description = "Performs an administrative action on a JDBC pool alias.", method = "POST", url = "/admin/jdbc/pool/{poolAliasName}")
	@Parameter(description = "Action to take on a JDBC pool", name = "action", values = { "test" })
	public IDataMap action(IDataMap in) throws AdminAPIException {

		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		String action = in.getAsNonEmptyString("action");
		IDataMap getInput = new IDataMap("poolAliasName", poolAlias);
		get(getInput); // will generate error if pool alias is not valid
		String msg = null;

		// The alias is checked through get() before the action is looked at, so an unknown alias
		// fails first.
		if (action == null) {
			throw new AdminAPIException("30.228", new Object[] { "pool alias", poolAlias }, 400);
		}

		// Case is ignored here and in the test below.
		if (!"test".equalsIgnoreCase(action)) {
			// Comparison ignores case, so "TEST" and "Test" are accepted as well.
			throw new AdminAPIException("30.274", new Object[] { action, "test" }, 400);
		}

		try {
			IData result = null;
			// invoke service wm.server.jdbcpool:testPoolAlias
			// using input pool
			IDataMap input = new IDataMap();
			input.put("pool", poolAlias);

			// Always true at this point, because every other action has already been rejected
			// above.
			if ("test".equalsIgnoreCase(action)) {
				result = Service.doInvoke(JDBC_FOLDER, "testPoolAlias", input.getIData());

				// check result and report a failed test as an error
				IDataMap rmap = new IDataMap(result);
				msg = rmap.getAsString("message");

				// The test service reports its outcome in the message text. A message with both
				// phrases is routed to the error handler, which throws for it unless the reply
				// carries status "success".
				if (msg.contains("Test of") && msg.contains("failed")) {
					handlePoolAliasServiceError(result);
				} else{
					in.put("message", msg);
				}
					
			
			}

		}catch (AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
		// On success the response holds only the service's message.
		return new IDataMap("message", msg);

	}

	/**
	 * Partial update: fields missing from the request keep their stored values.
	 */
	@ResourceOperation(description = "Updates a JDBC pool alias.", method = "PATCH", url = "/admin/jdbc/pool/{poolAliasName}", in = "com.zallador.is.admin.rec.jdbc.JDBCPoolAliasUpdate", out = "com.zallador.is.admin.rec.jdbc.JDBCPoolAliasUpdateOut")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		
		//Validation for Payload is Empty
		checkEmptyPayload(in);

		// get poolAliasName and expand
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		// Fetches the full current definition that the request is merged into.
		IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", poolAlias }, { "expand", true } });
		// The returned map carries public key names, so mergeInputs and put() see the same names a
		// client would send.
		IDataMap expandedfunc = get(new IDataMap(inData));
		// get() masks the password, so the stored one is merged instead; otherwise a request
		// without a password would have put() save the mask as the pool's password.
		expandedfunc.put("password", getStoredPassword(poolAlias));

		// merge patch input (in) with the fully expanded pool alias
		// to fill in any missing attributes, then call put with
		// the merged input; the "name" field is ignored when merging
		return put(AdminAPIUtils.mergeInputs(in, expandedfunc, new String[] { "name" }));
	}

	/**
	 * Deletes the alias after resolving its stored spelling.
	 */
	@ResourceOperation(description = "Deletes a JDBC pool alias.", method = "DELETE", url = "/admin/jdbc/pool/{poolAliasName}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		// A request for "MYPOOL" is turned into the stored key, such as "myPool", before deletion.
		// Names with no case-insensitive match are passed through unchanged.
		String poolAlias = convertingPoolNameCase(in.getAsNonEmptyString("poolAliasName"));
		try {
			// Uses the service key "pool", as get() does.
			IData inData = IDataFactory.create(new Object[][] { { "pool", poolAlias } });
			IData result = Service.doInvoke(JDBC_FOLDER, "deletePoolAlias", inData);
			handlePoolAliasServiceError(result);
			// The service reply is returned as-is after the error check.
			return new IDataMap(result);
		} catch (AdminAPIException ee) {
			throw ee;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	// ----------------------------------------------------------------------
	// local methods
	// ----------------------------------------------------------------------

	private IData[] createPoolAliasOutputArray(IData[] pools, boolean expand) throws AdminAPIException {
		// Keeps the order of the service's pools array. With expand set, each alias costs one
		// extra getPoolAlias call through get().
		List<IData> poolList = new ArrayList<IData>();
		for (IData f : pools) {
			IDataMap poolMap = new IDataMap(f);
			String aliasName = poolMap.getAsNonEmptyString("pool.name");
			// process according to whether we have pool alias names
			// or links
			if (expand) {
				IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", aliasName }, { "expand", true } });
				IDataMap expandedfunc = get(new IDataMap(inData));
				poolList.add(expandedfunc.getIData());
			} else {
				IData funcLink = AdminAPIUtils.makeLink(aliasName, "admin", "jdbc", "pool", aliasName);
				poolList.add(funcLink);
			}
		}

		IData[] poolArray = new IData[poolList.size()];
		return poolList.toArray(poolArray);
	}
	
	/**
	 * Converts selected string values in place to Integer or Boolean. Only keys present in the map
	 * are touched, so absent fields stay absent rather than becoming null.
	 */
	private void fixResponseDataType(IDataMap outFuncAlias){
		
		//The Strings to integer or Boolean transformation is over here instead of doing it in the lower level
		
		Set<String> keys = outFuncAlias.keySet();
		for (String k : keys) {
				//Convert to integer or boolean data type 
				if("idleMilliseconds".equals(k)) {
					outFuncAlias.put("idleMilliseconds", outFuncAlias.getAsInteger("idleMilliseconds"));
				}
				if("minConnections".equals(k)) {
					outFuncAlias.put("minConnections", outFuncAlias.getAsInteger("minConnections"));
				}
				if("maxConnections".equals(k)) {
					outFuncAlias.put("maxConnections", outFuncAlias.getAsInteger("maxConnections"));
				}
				if("spyEnabled".equals(k)) {
					outFuncAlias.put("spyEnabled", outFuncAlias.getAsBoolean("spyEnabled"));
				}
				if("snoopEnabled".equals(k)) {
					outFuncAlias.put("snoopEnabled", outFuncAlias.getAsBoolean("snoopEnabled"));
				}
				if("poolThresholdPercentage".equals(k)) {
					outFuncAlias.put("poolThresholdPercentage", outFuncAlias.getAsInteger("poolThresholdPercentage"));
				}
				if("waitingThread".equals(k)) {
					outFuncAlias.put("waitingThread", outFuncAlias.getAsInteger("waitingThread"));
				}
				if("useSSL".equals(k)) {
					outFuncAlias.put("useSSL", outFuncAlias.getAsBoolean("useSSL"));
				}
			
		}
	}
	
	
	//fix driver name, use drivers instead of driver.

	private IDataMap fixPoolDrivers(IDataMap in) {
		            // Accepts the driver under either "driver" or "drivers". "driver" is preferred
		            // when both are set, and the result is always stored as "drivers".
		            Object dvr = in.get("driver");
			    if(dvr == null) {
			    	dvr = in.get("drivers");
			    }
			    if(dvr != null){
					in.remove("driver");
					in.put("drivers", dvr);
				}
		return in;
	}
	
	// copy every input entry over the stored pool alias data
	
	private IDataMap fixPoolAliasUpdate(IDataMap getData, IDataMap inputData) {
		// Input values overwrite stored ones one key at a time, keys found only in the stored map
		// are kept, and the stored map itself is modified and returned.
		IData d = inputData.getIData();
		IDataCursor c = d.getCursor();
		while(c.next()) {
			String key = c.getKey();
			Object value = c.getValue();
			getData.put(key, value);
		}
		return getData;
	}

	/**
	 * Builds a new map from a service reply. For example, "pool.maxcon" becomes "maxConnections"
	 * and "pool.idle" becomes "idleMilliseconds", while other keys only lose the "pool." prefix.
	 */
	private IData fixGetIDataKeys(IData in) {
		IData out = IDataFactory.create();
		IDataCursor inCursor = in.getCursor();
		IDataCursor outCursor = out.getCursor();

		while (inCursor.next()) {
			String key = inCursor.getKey(); // key starts with pool.
			// The bare "pool" key repeats the alias name and is left out of the output.
			if (key.equals("pool")) {
				// skip this one, it is the pool alias name
				continue;
			}

			// strip out the "pool." string from the key
			if (key.startsWith("pool.")) {
				// Five characters is the length of "pool.".
				key = key.substring(5);
			}

			// rename these inconsistent keys
			if ("maxcon".equals(key)) {
				key = "maxConnections";
			}
			if ("mincon".equals(key)) {
				key = "minConnections";
			}
			if ("idle".equals(key)) {
				key = "idleMilliseconds";
			}
			if ("poolThreshold".equals(key)) {
				key = "poolThresholdPercentage";
			}

			// insertAfter on the output cursor appends, so the service's key order is preserved.
			outCursor.insertAfter(key, inCursor.getValue());
		}
		inCursor.destroy();
		outCursor.destroy();

		// remove the "handle", which is an internal key, and also
		// mask the password
		IDataMap map = new IDataMap(out);
		// The handle is removed so it never reaches API responses. getStoredPassword reads it
		// directly from the service reply instead.
		map.remove("handle");
		// The mask is always written, even when the pool has no password, so get() output always
		// contains a password key.
		map.put("password", "******");

		// now return the new IData with the renamed keys
		return map.getIData();

	}

	/**
	 * The stored password of the pool alias, read through its handle, or null when it has none.
	 */
	private String getStoredPassword(String poolAlias) throws AdminAPIException {
		try {
			IData result = Service.doInvoke(JDBC_FOLDER, "getPoolAlias", IDataFactory.create(new Object[][] { { "pool", poolAlias } }));
			String handle = new IDataMap(result).getAsString("pool.handle");
			// Without a handle nothing is looked up and null is returned.
			WmSecureString password = handle == null ? null : OutboundPasswordManager.retrievePassword(handle);
			return password == null ? null : password.toString();
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
	}

	/**
	 * Turns a service reply into an exception. Status "success" returns and status "failed"
	 * throws. With any other status, or none, a non-null "message" throws and a null message
	 * returns.
	 */
	private void handlePoolAliasServiceError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");

		// An explicit status takes precedence over the mere presence of a message.
		if (resultMap.containsKey("status")) {
			String status = resultMap.getAsNonEmptyString("status");
			if (status.equals("failed")) {
				throw new AdminAPIException(msg.replaceAll("\n", ""), 400);
			} else if (status.equals("success")) {
				return;
			}
		}

		// Replies with no message and no decisive status are treated as success.
		if (msg == null) {
			return;
		}

		// any other messages coming back from services are errors
		throw new AdminAPIException(msg.replaceAll("\n", ""), 400);
	}

	/**
	 * Validates and fills in the renamed input map, throwing on the first problem found, and
	 * returns the same map. The required-field checks run in this order: uid, password, url,
	 * idleMilliseconds, driver, the driver alias's existence, spy and snoop flags, idle range,
	 * min/max connections, threshold and waitingThread.
	 */
	private IDataMap validatePoolAliasInput(IDataMap input, String operation) throws AdminAPIException {

		Validator.validateFieldType(input, "spyEnabled", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN);
		Validator.validateFieldType(input, "snoopEnabled", AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN);
		Validator.validateFieldType(input, "waitingThread", AdminAPIUtils.SUPPORTED_TYPE.INTEGER);
		
		Object dr = input.get("drivers");
		if ((dr != null) && (!(dr instanceof String))){
			throw new AdminAPIException("30.293", new Object[] { "driver" }, 400);
		}

		// check that these fields are strings
		List<String> keys = new ArrayList<String>(Arrays.asList("description", "url", "uid",
				"spyParms", "snoopParms"));

		for (String key : keys) {
			Validator.validateFieldType(input, key, AdminAPIUtils.SUPPORTED_TYPE.STRING);
		}
		// check if integer input parameters are valid
		Map<String, String> intMap = new HashMap<String, String>();
		intMap.put("mincon", "minConnections");
		intMap.put("maxcon", "maxConnections");
		intMap.put("poolThreshold", "poolThresholdPercentage");
		intMap.put("waitingThread", "waitingThread");
		for (Map.Entry<String, String> entry : intMap.entrySet()) {
			validateIntegerInput(input, entry.getKey(), entry.getValue(), true);
		}

		// Only creation requires a non-empty string name, since put() takes the alias from the
		// path.
		if ("post".equalsIgnoreCase(operation)) {
			if (!input.containsKey("name") || input.getAsNonEmptyString("name") == null) {
				throw new AdminAPIException("30.157", new Object[] { "name" }, 400);
			} else if (!(input.get("name") instanceof String)) {
				throw new AdminAPIException("30.293", new Object[] { "name"}, 400);
			}
		}

		// check required fields and raise error if missing
		if ("put".equals(operation)) {
			//check whether old and new driver are embedded db driver
			String poolName = (String) input.get("poolAliasName");
			// Reads the currently stored driver through get(). Moving a pool off the embedded
			// driver then requires both uid and pwd.
			String oldDriver = (String) get(new IDataMap("poolAliasName", poolName)).get("driver");
			if (("Embedded Database Driver".equals(oldDriver))
					&& (!"Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))
					&& (!(input.containsKey("uid") && input.getAsNonEmptyString("uid") != null)
							|| !(input.containsKey("pwd") && input.getAsNonEmptyString("pwd") != null))) {
				throw new AdminAPIException("30.269", new Object[] {}, 400);
			}
		} else {
			// new pool alias
			if ((!input.containsKey("uid") || input.getAsNonEmptyString("uid") == null)
					&& (!"Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {
				throw new AdminAPIException("30.157", new Object[] { "uid" }, 400);
			}
		}
		// A missing or empty description is stored as an empty string.
		if (input.getAsNonEmptyString("description") == null) {
			input.put("description", "");
		}

		// Each nested condition accepts a missing value when the driver is the embedded one, so
		// embedded pools pass without uid, pwd, url or idle.
		if ((input.containsKey("uid") && input.getAsNonEmptyString("uid") != null)
				|| ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {
			if ((input.containsKey("pwd") && input.getAsNonEmptyString("pwd") != null)
					|| ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {
				if ((input.containsKey("url") && input.getAsNonEmptyString("url") != null)
						|| ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {

					if ((input.containsKey("idle") && input.getAsNonEmptyString("idle") != null)
							|| ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {
						if ((input.containsKey("drivers") && input.getAsNonEmptyString("drivers") != null)) {
							// MySQL connector and embedded drivers get no spy and snoop
							if (("MySQL Database Java Connector Driver".equals(input.getAsNonEmptyString("drivers")))
									|| ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {
								// These two drivers are forced to run with spy and snoop off and
								// with no parameters, whatever the request sent.
								input.put("spyEnabled", false);
								input.put("snoopEnabled", false);

								// clear spyParms and snoopParms
								input.put("spyParms", null);
								input.put("snoopParms", null);
							}
							String name = input.getAsString("drivers");

							if (name != null && name.length() > 0) {
								// check driver alias exists
								IData inData = IDataFactory.create(new Object[][] {
										{ "driverAliasName", name }, { "expand", false } });

								// The driver must name an existing driver alias. A non-empty
								// message in the lookup result is treated as "not found".
								IDataMap dvr = new JDBCDriverAliasResource().get(new IDataMap(inData));
								String msg = dvr.getAsNonEmptyString("message");
								if (msg != null) {
									throw new AdminAPIException("30.227", new Object[] { name }, 400);
								} else {
									if ((input.containsKey("spyEnabled") && input.getAsBoolean("spyEnabled") != null)
											|| ("MySQL Database Java Connector Driver".equals(input
													.getAsNonEmptyString("drivers")))
											&& ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {
										if ((input.containsKey("snoopEnabled") && input.getAsBoolean("snoopEnabled") != null)
												|| ("MySQL Database Java Connector Driver".equals(input.getAsNonEmptyString("drivers")))
												&& ("Embedded Database Driver".equals(input.getAsNonEmptyString("drivers")))) {

											if (!"Embedded Database Driver".equals(input.getAsNonEmptyString("drivers"))) {
												// check idle
												if (input.getAsInteger("idle") == null) {
													throw new AdminAPIException("30.157",
															new Object[] { "idleMilliseconds" }, 400);
												} else {
													// Idle time is checked only for non-embedded
													// drivers; zero is allowed.
													int idle = input.getAsInteger("idle");
													if (idle < 0) {
														throw new AdminAPIException("30.177",
																new Object[] { "idleMilliseconds" }, 400);
													}
												}
											}

											// check connection pool values
											int mincon = -1;
											int maxcon = -1;
											if (input.containsKey("mincon")) {
												if (input.getAsInteger("mincon") != null) {
													mincon = input.getAsInteger("mincon").intValue();
													if (mincon < 0) {
														throw new AdminAPIException("30.177",
																new Object[] { "minConnections" }, 400);
													}
												} else {
													throw new AdminAPIException("30.177",
															new Object[] { "minConnections" }, 400);
												}
											} else {
												throw new AdminAPIException("30.157",
														new Object[] { "minConnections" }, 400);
											}

											if (input.containsKey("maxcon")) {
												if (input.getAsInteger("maxcon") != null) {
													maxcon = input.getAsInteger("maxcon").intValue();
													if (maxcon <= 0) {
														throw new AdminAPIException("30.170",
																new Object[] { "maxConnections" }, 400);
													}
												} else {
													throw new AdminAPIException("30.170",
															new Object[] { "maxConnections" }, 400);
												}
											} else {
												throw new AdminAPIException("30.157",
														new Object[] { "maxConnections" }, 400);
											}

											// Min must not exceed max: mincon 5 with maxcon 3
											// fails, while mincon 3 with maxcon 3 passes.
											if (mincon < 0 || mincon > maxcon) {
												throw new AdminAPIException("30.153", new Object[] { Integer.toString(mincon),
														Integer.toString(maxcon) }, 400);
											}

											// check poolThreshold
											if (input.containsKey("poolThreshold")) {
												if (input.getAsInteger("poolThreshold") != null) {
													int poolThreshold = input.getAsInteger("poolThreshold").intValue();
													if (poolThreshold > 100 || poolThreshold < 0) {
														throw new AdminAPIException("30.265", new Object[] {
																Integer.toString(poolThreshold) }, 400);
													}
													// Both being zero skips the derived-threshold check
													// entirely.
													if (!(mincon == 0 && poolThreshold == 0)) {
														// Integer arithmetic: 50% of maxcon 10 gives 5,
														// which passes with mincon 2 but fails with mincon
														// 5, since the result must be strictly above mincon.
														// 15% of 10 gives 150/100 = 1.
														int threshold = (poolThreshold * maxcon) / 100;
														if (threshold <= mincon || threshold > maxcon) {
															throw new AdminAPIException("30.154", new Object[] {}, 400);
														}
													}
												} else {
													throw new AdminAPIException("30.170",
															new Object[] { "poolThresholdPercentage" }, 400);
												}
											} else {
												throw new AdminAPIException("30.157",
														new Object[] { "poolThresholdPercentage" }, 400);
											}

											// check waitingThread
											if (input.containsKey("waitingThread")
													&& input.getAsInteger("waitingThread") != null) {
												// waitingThread is required, and zero is accepted.
												int waitingThread = input.getAsInteger("waitingThread").intValue();
												if (waitingThread < 0) {
													throw new AdminAPIException("30.177",
															new Object[] { "waitingThread" }, 400);
												}
											} else {
												throw new AdminAPIException("30.157",
														new Object[] { "waitingThread" }, 400);
											}
										} else {
											throw new AdminAPIException("30.157",
													new Object[] { "snoopEnabled" }, 400);
										}
									} else {
										throw new AdminAPIException("30.157", new Object[] { "spyEnabled" }, 400);
									}
								}
							} else {
								throw new AdminAPIException("30.157", new Object[] { "driver" }, 400);
							}
						} else {
							throw new AdminAPIException("30.157", new Object[] { "driver" }, 400);
						}
					} else {
						throw new AdminAPIException("30.157", new Object[] { "idleMilliseconds" }, 400);
					}
				} else {
					throw new AdminAPIException("30.157", new Object[] { "url" }, 400);
				}
			} else {
				throw new AdminAPIException("30.157", new Object[] { "password" }, 400);
			}
		} else {
			throw new AdminAPIException("30.157", new Object[] { "uid" }, 400);
		}

		return input;
	}

	/**
	 * Skips keys that are absent or null. Otherwise the value must be an Integer, Long or Short,
	 * and when mustBePositive is set it must not be negative, with zero accepted. A string such as
	 * "5" fails the type check.
	 */
	private void validateIntegerInput(IDataMap input, String keyName, String messageKeyName, boolean mustBePositive)
			throws AdminAPIException {

		Object o = input.get(keyName);

		// nothing to validate when the value is not set
		if (o == null) {
			return;
		}

		String msg = AdminAPIUtils.formatMessage("30.170", messageKeyName);
		// The error text is built from the public field name, not the internal key.
		if (!(o instanceof Integer) && !(o instanceof Long) && !(o instanceof Short)) {
			throw new AdminAPIException(msg, 400);
		}

		if (mustBePositive) {
			// zero is a ok, but cannot be negative
			if (o instanceof Integer && ((Integer) o).intValue() < 0) {
				throw new AdminAPIException(msg, 400);
			}

			if (o instanceof Long && ((Long) o).intValue() < 0) {
				throw new AdminAPIException(msg, 400);
			}

			if (o instanceof Short && ((Short) o).intValue() < 0) {
				throw new AdminAPIException(msg, 400);
			}
		}
	}

	/**
	 * Inverts get(): any exception from the lookup means the name is free. A successful lookup
	 * blocks creation.
	 */
	private void checkDuplicateAlias(IDataMap input) throws AdminAPIException {
		String pool = input.getAsString("name").trim();
		IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", pool }, { "expand", false } });
		try {
			get(new IDataMap(inData));
		} catch (Exception e) {
			// The error from the lookup is swallowed on purpose, since a failed lookup is the
			// expected outcome for a new name.
			return;
		}
		// if get() does find a JDBC pool alias name, then throw exception to block duplicates
		throw new AdminAPIException("30.264", new Object[] { pool }, 400);
	}

	private void checkPoolExist(IDataMap input) throws AdminAPIException {
		String pool = input.getAsString("name").trim();
		IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", pool }, { "expand", false } });
		try {
			get(new IDataMap(inData));
		} catch (Exception e) {
			throw new AdminAPIException("30.264", new Object[] { pool }, 400);
		}
	}
	
	private boolean connPoolExists(String alias) throws AdminAPIException {

		IJDBCConnPool pool = null;

		if (alias != null) {
			try {
				pool = JDBCConnectionManager.getConnPoolMgr().getConnPool(alias);
			} catch (Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e, 400, false);
			}
		}

		return pool != null;
	}
	
	
	
	/**
	 * Renames public field names to the service's keys in place. A key is moved only when its
	 * value is non-null, so a null value stays under its public name.
	 */
	private IDataMap fixPoolConAndPwdAndUnit(IDataMap in) {
		if(in.get("maxConnections") != null) {
			Object maxcon = in.get("maxConnections");
			in.put("maxcon", maxcon);
			in.remove("maxConnections");
		}
		if(in.get("minConnections") != null) {
		Object mincon = in.get("minConnections");
		in.put("mincon", mincon);
		in.remove("minConnections");
		}
		if(in.get("password") != null) {
		String password = (String) in.get("password");
		in.put("pwd", password);
		in.remove("password");
		}
		if(in.get("idleMilliseconds") != null) {
		Object  idle = in.get("idleMilliseconds");
		in.put("idle", idle);
		in.remove("idleMilliseconds");
		}
		if(in.get("poolThresholdPercentage") != null) {
		Object  thr = in.get("poolThresholdPercentage");
		in.put("poolThreshold", thr);
		in.remove("poolThresholdPercentage");
		}
		return in;
	}

	/**
	 * A light consistency check between driver name and URL. It runs only when both are non-empty,
	 * and it compares lower-cased substrings rather than parsing the URL.
	 */
	private void validURL(IDataMap in) throws AdminAPIException {
		boolean invalidUrl = false;
		String sampleURL = null;
		// validate url based on database type
		if (in.getAsNonEmptyString("url") != null) {
			// validate only when all required info is Available
			if (in.getAsNonEmptyString("drivers") != null){
				String driverName = in.getAsNonEmptyString("drivers");
				String driverClass1 = driverName.toLowerCase();
	
				String url1 = in.getAsNonEmptyString("url").toLowerCase();
				if (driverClass1.contains("db2") && !(url1.contains("db2"))) {
					sampleURL = "jdbc:wm:db2://<server>:<50000|port>;databaseName=<value>[;<option>=<value>...]";
					invalidUrl = true;
				}
				if (driverClass1.contains("oracle") && !(url1.contains("oracle"))) {
					sampleURL = "jdbc:wm:oracle://<server>:<1521|port>;serviceName=<value>[;<option>=<value>...]";
					invalidUrl = true;
				}
				if ((driverClass1.contains("sql server") || driverClass1.contains("sqlserver")) && !(url1.contains("sqlserver"))) {
					sampleURL = "jdbc:wm:sqlserver://<server>:<1433|port>;databaseName=<value>[;<option>=<value>...]";
					invalidUrl = true;
				}
				if (driverClass1.contains("sybase") && !(url1.contains("sybase"))) {
					invalidUrl = true;
				}
				if (driverClass1.contains("postgre") && !(url1.contains("postgre"))) {
					sampleURL = "jdbc:wm:postgresql://<server>:<5432|port>;DatabaseName=<databaseName>";
					invalidUrl = true;
				}
				if (driverClass1.contains("mysql database")  && !(url1.contains("jdbc:mysql"))) {
					sampleURL = "jdbc:mysql://<server>:<3306|port>/<databaseName>";
					invalidUrl = true;
				}
				if (driverClass1.contains("mysql driver") && !(url1.contains("jdbc:wm:mysql:"))) {
					sampleURL = "jdbc:wm:mysql://<server>:<3306|port>;databaseName=<value>[;<option>=<value>...]";
					invalidUrl = true;
				}
		
				// A single error is thrown with the driver name and the chosen sample. The sybase
				// case sets no sample of its own.
				if (invalidUrl) {
					throw new AdminAPIException("30.263", new Object[] { driverName, sampleURL }, 400);
				}
			}
		}
	}

	/**
	 * The payload counts as empty when its only key is poolAliasName, or when it has no keys.
	 */
	private void checkEmptyPayload(IDataMap in) throws AdminAPIException {

		IData payload = in.getIData();
		IDataCursor cursor = payload.getCursor();

		boolean payloadEmpty = true;
		// Any key other than poolAliasName, even one with a null value, makes the payload
		// non-empty.
		while (cursor.next()) {
			String key = cursor.getKey();
			if (key.equals("poolAliasName")) {
				// skip this one, it is the pool alias name
			 continue; 
			}else
			payloadEmpty = false;
		}

		if (payloadEmpty) {
			throw new AdminAPIException("30.183", new Object[] {}, 400);
		}

	}
	
	
	/**
	 * Looks up the configured aliases and returns the first key that equals the given name
	 * ignoring case; with no match the input is returned unchanged.
	 */
	private String convertingPoolNameCase(String poolAlias) throws AdminAPIException {

		IJDBCConnPoolAdmin admin = null;
		admin = JDBCConnectionManager.getConnPoolAdmin();
		try {
				           IData alias = admin.getAllConnPoolAliases();
				             IDataCursor cursor = alias.getCursor();
				           while (cursor.next()) {
				        	  String key = cursor.getKey();
				        	  // Both sides are lower-cased with the default locale before
				        	  // comparing.
				        	  if (key.toLowerCase().equals(poolAlias.toLowerCase())){
				        		  poolAlias = key;
				        		  break;
				        	  }
				          }
		} catch (Exception e) {
			 throw AdminAPIUtils.newAdminAPIException(e, 400, false);
		}
		return poolAlias;
		
		}
	
	/**
	 * Guards the built-in pool named "Embedded Database Pool", matched ignoring case. Only the
	 * fields listed in "updatable" may differ from the stored values, and the driver must stay the
	 * embedded one.
	 */
	private void validateEmbeddedDatabaseDriver(IDataMap in) throws AdminAPIException{
		String updatable = "description, minConnections, maxConnections, poolThresholdPercentage, waitingThread";
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		//fields that cannot be updated 
		Set<String> notUpdatable;
		StringBuilder wrongFields = new StringBuilder();
		// For any other alias this method does nothing, since wrongFields stays empty.
		if ("Embedded Database Pool".equalsIgnoreCase(poolAlias)) {
		if (!"Embedded Database Driver".equals(in.getAsNonEmptyString("driver"))){
			throw new AdminAPIException("30.266", new Object[] { "driver", updatable }, 400);
		}
		IDataMap Embedded = new IDataMap("poolAliasName", poolAlias);
		IDataMap embeddedInfo = get(Embedded); // this will fail if the poolAlias does not exist
		//Verify that all the information are the same as embedded database
		
		notUpdatable = new HashSet<String>();
		notUpdatable.add("url"); notUpdatable.add("spyEnabled"); notUpdatable.add("snoopEnabled");
		notUpdatable.add("spyParms"); notUpdatable.add("snoopParms");notUpdatable.add("idleMilliseconds");
		for (String k : notUpdatable) {
			// Only fields that are present are compared. A field differing from the stored value
			// is collected, for example "url and idleMilliseconds". HashSet iteration means the
			// order of the names is not fixed.
			if ((in.get(k) != null) && (!Objects.equals(embeddedInfo.getAsNonEmptyString(k), in.getAsNonEmptyString(k)))) { 
					if (wrongFields.length() == 0) {
						wrongFields.append(k);
						continue;
					}
					wrongFields.append(" and " +k);
				}
			}
	    }
		// All mismatched fields are reported together in one error rather than one at a time.
		if (wrongFields.length() > 0) {
			throw new AdminAPIException("30.266", new Object[] { wrongFields, updatable }, 400);
		}
	}
}
