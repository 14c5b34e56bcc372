package com.zallador.is.admin.res;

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
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Admin API resource for remote server aliases.
 */
@Resource(name = "Remote server", tags = { "remote" })
public class RemoteServerResource
{
	// Service folder holding the remote server services
	protected static final String REMOTE_SERVER_FOLDER = "wm.server.remote";
	private static final String ALIAS_KEY = "alias", HOST_KEY = "host", PORT_KEY = "port", USER_KEY = "user", PASS_KEY = "pass", KEEPALIVE_KEY = "keepalive", TIMEOUT_KEY = "timeout", EXISTS_KEY = "exists", STATUS_CODE_KEY = "statusCode", MESSAGE_KEY = "message";

	// Every character in this class found in an alias is collected and reported. For example, "a
	// b#c" is rejected with the characters " #".
	private Pattern aliasPattern = Pattern.compile("[- #&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]");

	/**
	 * Retrieves a remote server alias.
	 * 
	 * @param in
	 *            The request data containing the alias.
	 * @return the alias settings
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Retrieves a remote server alias.", method = "GET", url = "/admin/remoteserver/{alias}", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
	public IDataMap get(IDataMap in) throws AdminAPIException
	{
		// With false, only the keys present in the request are checked. The path alias is checked
		// because it is present.
		validateInput(in, false);
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);		
		// A separate aliasExists call decides between the settings and a 404 with 30.208.
		if (aliasExists(in))
		{
			IData inData = IDataFactory.create(new Object[][] { { ALIAS_KEY, alias } });
			try
			{
				IData outData = Service.doInvoke(REMOTE_SERVER_FOLDER, "getAliasValues", inData);
				IDataMap serverPropsMap = new IDataMap(outData);
				IData serverProps = (IData) serverPropsMap.get("aliasValues");
				// The password is masked and the handle entry dropped before the settings are
				// returned.
				return processServerData(serverProps);
			}
			catch (Exception e)
			{
				throw AdminAPIUtils.newAdminAPIException(e, false);
			}
		}

		throw new AdminAPIException("30.208", new Object[] { alias }, 404);
	}

	/**
	 * Retrieves all remote server aliases.
	 * 
	 * @param in
	 *            The request data, containing expand=true or expand=false.
	 * @return the list of remote servers
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Retrieves all remote server aliases.", method = "GET", url = "/admin/remoteserver/", out = "com.zallador.is.admin.rec.remoteserver.RemoteServers", expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException
	{
		// Retrieve the expand feature--will need this to determine at the end
		// what info to return for each server
		boolean expand = in.getAsBoolean("expand");
		IData result = null;
		try
		{
			// The service gets an empty input. Each entry of its "servers" document is one alias.
			result = Service.doInvoke(REMOTE_SERVER_FOLDER, "serverList", IDataFactory.create());
		}
		catch (Exception e)
		{
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
		IDataMap resultMap = new IDataMap(result);
		IData remoteServers = resultMap.getAsIData("servers");

		IDataMap output = new IDataMap();
		IData[] servers = createServerOutputArray(remoteServers, expand);
		output.put("remoteServers", servers);
		return output;
	}

	/**
	 * Creates a remote server alias.
	 * 
	 * @param in
	 *            The request data containing the alias.
	 * @return the created alias settings
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Creates a remote server alias.", method = "POST", url = "/admin/remoteserver/", in = "com.zallador.is.admin.rec.remoteserver.RemoteServerData", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
	public IDataMap post(IDataMap in) throws AdminAPIException
	{
		// With true, alias, host, port, user and pass must all be present and valid. keepalive and
		// timeout stay optional.
		validateInput(in, true);
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);

		if (aliasExists(in))
		{
			// An existing alias is never overwritten by POST and gives 409. PUT is the replacing
			// operation.
			throw new AdminAPIException("30.212", new Object[] { alias }, 409);
		}

		addRemoteServer(processClientData(in.getIData()));
		// The response is read back through get, so the password comes back masked.
		return get(in);
	}

	/**
	 * Performs administrative actions on a remote server alias
	 * 
	 * @param in
	 *            The request data containing the alias.
	 * @return the result of the action
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Performs administrative actions on a remote server alias.", method = "POST", url = "/admin/remoteserver/{alias}")
	@Parameter(description = "The action to take on a remote server alias.", name = "action", values =
	{ "test" })
	public IDataMap action(IDataMap in) throws AdminAPIException
	{
		validateInput(in, false);
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
		if (aliasExists(in))
		{
			// The action is only checked once the alias exists. An unknown alias gives 404 even
			// when action is missing or invalid.
			String action = in.getAsNonEmptyString("action");
			IData inData = IDataFactory.create((new Object[][]
			{
				{ ALIAS_KEY, alias } 
			}));

			if (action == null)
			{
				throw new AdminAPIException("30.209", new Object[] { alias }, 400);
			}
			if (!"test".equals(action))
			{
				throw new AdminAPIException("30.210", new Object[] { action, alias }, 400);
			}
			else
			{
				try
				{
					IData testExecutionData = Service.doInvoke(REMOTE_SERVER_FOLDER, "testAlias", processClientData(inData).getIData());
					IDataMap resultMap = new IDataMap(testExecutionData);
					String msg = resultMap.getAsString(MESSAGE_KEY);
					// A statusCode of -1 from testAlias becomes a 400 with 30.211, carrying the
					// service message.
					handleRemoteServerErrors(testExecutionData, "30.211", new Object[]
					{ alias, msg } );
					IDataMap outData = new IDataMap(testExecutionData);
					// The bookkeeping fields alias, exists and statusCode are removed. Only the
					// test outcome is returned.
					outData.remove("alias");
					outData.remove("exists");
					outData.remove("statusCode");
					return outData;
				}
				catch (Exception e)
				{
					throw AdminAPIUtils.newAdminAPIException(e, false);
				}
			}
		}

		throw new AdminAPIException("30.208", new Object[] { alias }, 404);
	}

	/**
	 * Replaces a remote server alias.
	 * 
	 * @param in
	 *            The request data containing the alias.
	 * @return the replaced alias settings
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Replaces a remote server alias.", method = "PUT", url = "/admin/remoteserver/{alias}", in = "com.zallador.is.admin.rec.remoteserver.RemoteServerData", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
	public IDataMap put(IDataMap in) throws AdminAPIException
	{
		// PUT requires the full set of fields, like POST, and only applies to an alias that
		// already exists.
		validateInput(in, true);
		if (aliasExists(in))
		{
			addRemoteServer(processClientData(in.getIData()));
			return get(in);
		}

		IDataMap inMap = new IDataMap(in);
		String alias = inMap.getAsString(ALIAS_KEY);
		throw new AdminAPIException("30.208", new Object[] { alias }, 404);
	}

	/**
	 * Updates a remote server alias.
	 * 
	 * @param in
	 *            The request data containing the alias.
	 * @return the updated alias settings
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Updates a remote server alias.", method = "PATCH", url = "/admin/remoteserver/{alias}", in = "com.zallador.is.admin.rec.remoteserver.RemoteServerUpdate", out = "com.zallador.is.admin.rec.remoteserver.RemoteServerData")
	public IDataMap patch(IDataMap in) throws AdminAPIException
	{
		// PATCH checks only the fields present, so partial updates pass validation.
		validateInput(in, false);
		if (aliasExists(in))
		{
			// The current settings are read unmasked and unconverted, so the stored password and
			// the yes/no ssl value are what the request is merged with.
			String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
			IDataMap existingServer;
			try
			{
				IData outData = Service.doInvoke(REMOTE_SERVER_FOLDER, "getAliasValues", IDataFactory.create(new Object[][] { { ALIAS_KEY, alias } }));
				existingServer = new IDataMap((IData) new IDataMap(outData).get("aliasValues"));
			}
			catch (Exception e)
			{
				throw AdminAPIUtils.newAdminAPIException(e, false);
			}
			existingServer.remove("handle");
			IDataMap mergedData = AdminAPIUtils.mergeInputs(processClientData(in.getIData()), existingServer, new String[]
			{  ALIAS_KEY } );
			addRemoteServer(mergedData);
			return get(in);
		}

		IDataMap inMap = new IDataMap(in);
		String alias = inMap.getAsString(ALIAS_KEY);
		throw new AdminAPIException("30.208", new Object[]
		{ alias }, 404);
	}

	/**
	 * Deletes a remote server alias.
	 * 
	 * @param in
	 *            The request data containing the alias.
	 * @return an empty map
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Deletes a remote server alias.", method = "DELETE", url = "/admin/remoteserver/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException
	{
		validateInput(in, false);
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);

		if (aliasExists(in))
		{
			try
			{
				// The whole request is passed to deleteServer, not only the alias.
				IData deleteServerResult = Service.doInvoke(REMOTE_SERVER_FOLDER, "deleteServer", in.getIData());
				IDataMap resultMap = new IDataMap(deleteServerResult);
				String msg = resultMap.getAsString(MESSAGE_KEY);
				handleRemoteServerErrors(deleteServerResult, "30.213", new Object[]
				{ alias, msg } );
				return new IDataMap();
			}
			catch (Exception e)
			{
				throw AdminAPIUtils.newAdminAPIException(e, false);
			}
		}

		// It does not actually exist, so throw a resource not found exception
		throw new AdminAPIException("30.208", new Object[]
		{ alias }, 404);

	}


	/** Checks if an alias exists. */
	private boolean aliasExists(IDataMap in) throws AdminAPIException
	{
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
		IData inData = IDataFactory.create(new Object[][]
		{
			{ ALIAS_KEY, alias } 
		});
		try
		{
			IData existsData = Service.doInvoke(REMOTE_SERVER_FOLDER, "aliasExists", inData);
			return IDataUtil.getBoolean(existsData.getCursor(), EXISTS_KEY);
		}
		catch (Exception e)
		{
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}

	/**
	 * Adds a remote server by calling the wm.server.remote:addServer service. If errors occur, it
	 * will throw an AdminAPIException.
	 */
	private void addRemoteServer(IDataMap in) throws AdminAPIException
	{
		try
		{
			// The alias in the error message is taken from the service result, not from the
			// request.
			IData addServerResult = Service.doInvoke(REMOTE_SERVER_FOLDER, "addServer", in.getIData());
			IDataMap resultMap = new IDataMap(addServerResult);
			String msg = resultMap.getAsString(MESSAGE_KEY);
			String alias = resultMap.getAsString(ALIAS_KEY);
			handleRemoteServerErrors(addServerResult, "30.214", new Object[]
			{ alias, msg } );

		}
		catch (Exception e)
		{
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}

	/**
	 * Returns the server list in the proper format for output, depending on whether or not the
	 * expand feature has been turned on.
	 */
	private IData[] createServerOutputArray(IData servers, boolean expand) throws AdminAPIException
	{
		List<IData> serverList = new ArrayList<IData>();

		IDataCursor cursor = servers.getCursor();
		while (cursor.next())
		{
			// Retrieve the server alias
			IDataMap serverMap = new IDataMap((IData) cursor.getValue());
			String alias = serverMap.getAsNonEmptyString(ALIAS_KEY);

			if (expand)
			{
				// Get all the info for this server alias, using get
				IData inData = IDataFactory.create(new Object[][]
				{
					{ ALIAS_KEY, alias },
					{ "expand", true } 
				});
				// Each alias costs an existence check and a read through get. An exception for any
				// single alias aborts the whole listing.
				IDataMap expandedServer = get(new IDataMap(inData));
				serverList.add(expandedServer.getIData());
			}
			else
			{
				// For this server's alias, add a link with the following
				// format: /admin/remoteserver/[alias]
				IData serverLink = AdminAPIUtils.makeLink(alias, "admin", "remoteserver", alias);
				serverList.add(serverLink);
			}
		}

		IData[] serverArray = new IData[serverList.size()];
		return serverList.toArray(serverArray);
	}

	/**
	 * Manages IData object when transferring from the service to the client.
	 */
	private IDataMap processServerData(IData in)
	{
		IDataCursor cursor = in.getCursor();
		// The handle entry is never returned. home() moves the cursor back before the first entry
		// so the loop below visits every remaining key.
		if (cursor.first("handle"))
		{
			cursor.delete();
			cursor.home();
		}
		while (cursor.next())
		{
			String key = cursor.getKey();
			switch (key)
			{
			case PASS_KEY:
				// The password is always replaced by six asterisks in responses.
				cursor.setValue("******");
				break;
			case "ssl":
				// Only "yes" becomes true. "no", null and any other string become false.
				cursor.setValue("yes".equals((String) cursor.getValue()));
				break;
			}
		}
		return new IDataMap(in);
	}

	/**
	 * Converts the ssl value to either "yes" or "no" for the wm.server.remote:addServer service.
	 */
	private IDataMap processClientData(IData in)
	{
		IDataCursor cursor = in.getCursor();
		if (cursor.first("ssl"))
		{
			// ssl must be a Boolean here: true is sent as "yes" and false as "no".
			cursor.setValue(((Boolean) cursor.getValue()) ? "yes" : "no");
		}
		return new IDataMap(in);
	}

	/**
	 * Throws an AdminAPIException if the the input is invalid.
	 */
	private void validateInput(IDataMap in, boolean validateRequired) throws AdminAPIException
	{
		// A key is validated when validateRequired is set or when the key is present. An absent
		// key is otherwise skipped.
		if (validateRequired || in.containsKey(ALIAS_KEY))
		{
			String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
			StringBuilder badChars = new StringBuilder();
			Matcher matcher = aliasPattern.matcher(alias);
			while (matcher.find())
			{
				badChars.append(matcher.group());
			}
			if (badChars.length() > 0)
			{
				throw new AdminAPIException("30.238", new Object[]
				{ alias, badChars.toString() }, 400);
			}
		}
		if (validateRequired || in.containsKey(HOST_KEY))
		{
			AdminAPIUtils.getRequiredStrParam(in, HOST_KEY);
			Validator.validateAscii(in.getAsNonEmptyString(HOST_KEY), HOST_KEY);
		}
		if (validateRequired || in.containsKey(PORT_KEY))
		{
			AdminAPIUtils.getRequiredStrParam(in, PORT_KEY);
			// The port must lie in 0 to 65535, both ends included.
			Validator.validateOptionalIntegerInRange(in, PORT_KEY, 0, 65535);
		}
		if (validateRequired || in.containsKey(USER_KEY))
		{
			AdminAPIUtils.getRequiredStrParam(in, USER_KEY);
			Validator.validateAscii(in.getAsNonEmptyString(USER_KEY), USER_KEY);
		}
		if (validateRequired || in.containsKey(PASS_KEY))
		{
			AdminAPIUtils.getRequiredStrParam(in, PASS_KEY);
			Validator.validateAscii(in.getAsNonEmptyString(PASS_KEY), PASS_KEY);
		}
		// keepalive and timeout are never required, even when validateRequired is true.
		if (in.containsKey(KEEPALIVE_KEY))
		{
			AdminAPIUtils.getRequiredStrParam(in, KEEPALIVE_KEY);
			Validator.validateOptionalInteger(in, KEEPALIVE_KEY, true);
		}
		if (in.containsKey(TIMEOUT_KEY))
		{
			AdminAPIUtils.getRequiredStrParam(in, TIMEOUT_KEY);
			Validator.validateOptionalFloat(in, TIMEOUT_KEY, true);
		}
	}

	/**
	 * A helper method that interprets the statusCode field returned by the wm.server.remote
	 * services. If the statusCode field is not provided, this method returns without error.
	 */
	private void handleRemoteServerErrors(IData result, String bundleMessage, Object[] subs) throws AdminAPIException
	{
		IDataMap resultMap = new IDataMap(result);
		// A result without statusCode is treated as success.
		if (resultMap.containsKey(STATUS_CODE_KEY))
		{
			Integer statusCode = resultMap.getAsInteger(STATUS_CODE_KEY);
			// Remote server services use -1 to
			// indicate an error condition
			if (Integer.valueOf(-1).equals(statusCode))
			{
				throw new AdminAPIException(bundleMessage, subs, 400);
			}
		}
	}
}
