/*
 * Exposes REST operations that list, read, create, replace, patch and delete external OAuth
 * authorization servers by calling the wm.server.oauth services. Requests use camelCase keys such
 * as clientId and introspectionEndpoint. transformInput renames these to the service's snake_case
 * keys before a save, and transformOutput renames stored keys back for responses. Replace, patch
 * and delete first confirm the server exists through checkIfExists, which calls fetchExServerData,
 * and create uses the same check to rule out a duplicate. Writes end in update, which checks
 * keystore and truststore aliases, saves, then re-reads the record so the response shows what was
 * stored. Failures reach the caller as an AdminAPIException carrying an error code and an HTTP
 * status.
 */
package com.zallador.is.admin.res.security.oauth;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.port.HttpHttpsHelper;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The class keeps no instance state, only two static folder names, so GlobalSetting can create an
 * instance just to reuse its lookup methods.
 */
@Resource(name="External authorization server")
public class ExternalAuthorizationServer {
	
	/**
	 * Service folder for the external-server list, get, set and remove calls.
	 */
	private static final String QUERY_FOLDER = "wm.server.oauth";
	/**
	 * Service folder used only for the user list that validateUsers searches.
	 */
	private static final String ACCESS_FOLDER = "wm.server.access";
	
	@ResourceOperation(description="Retrieves all external authorization servers.", 
			method="GET", 
			url="/admin/oauth/externalserver", 
			out="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
			expandable=true)
	public IDataMap getExternalServerList(IDataMap in) throws AdminAPIException {
		try  {
			Boolean expand = in.getAsBoolean("expand");
			IData externalServerList = Service.doInvoke(QUERY_FOLDER, "listExternalAuthorizationServers", null);
			IDataMap externalServerListMap = new IDataMap(externalServerList);
			// Expanded output returns the full server records, otherwise only links
			if (expand) {
				// The return value of transformOutput is not used here; the renaming is done
				// through a cursor on each record's IData.
				IData[] clients = externalServerListMap.getAsIDataArray("authorizationServers");
				for (IData client : clients) {
					IDataMap clientMap = new IDataMap(client);
					transformOutput(clientMap);
				}
				return externalServerListMap;
			} 
			// The non-expanded response keeps only the authorizationServers key, holding one link
			// per server name.
			return createLinkWithID(externalServerListMap);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);	
		}
	}
	
	@ResourceOperation(description="Retrieves an external authorization server.",
			method="GET", 
			url="/admin/oauth/externalserver/{name}", 
			out="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
			expandable=false)
	public IDataMap getExternalServer(IDataMap in) throws AdminAPIException {
		// A missing server surfaces from fetchExServerData as 30.628 with status 404, so only a
		// found record is renamed to API keys.
		IDataMap output = fetchExServerData(in);
		return transformOutput(output);
	}
	
	/**
	 * Returns the looked-up map without any key renaming, so callers other than getExternalServer
	 * see the service's own key names.
	 */
	public IDataMap fetchExServerData(IDataMap in) throws AdminAPIException{
		try {
			IDataMap input = new IDataMap();
			// Only name is copied from the request, so no other request field reaches the lookup
			// service.
			input.put("name", in.get("name"));
			Service.doInvoke(QUERY_FOLDER, "getExternalAuthorizationServer", input.getIData());
			// Not-found is decided from the input map after the call, not from the IData that
			// doInvoke returns: if that map is empty or holds nothing but name, the lookup throws
			// 30.628 with status 404.
			if (input == null || input.size() == 0 || (input.size() == 1 && input.containsKey("name")))
				throw new AdminAPIException("30.628", new Object[0], OAuthFields.ERROR404);
			return input;
		}	catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	

	@ResourceOperation(description="Replaces an external authorization server.", 
		method="PUT", 
		url="/admin/oauth/externalserver/{name}", 
		in="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
		out="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
		expandable=false)
	public IDataMap putExternalServer(IDataMap in) throws AdminAPIException {
		try {
			// Check that the required fields are present
			forceInput(in);
			// Replace works only on an existing server; an unknown name fails with 30.628 and
			// status 400, not 404.
			checkIfExists(in.getAsNonEmptyString("name"),false);
			// With patch false, update renames the API keys itself before saving.
			return update(in, false);
		} catch(Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	@ResourceOperation(description="Updates an external authorization server.", 
			method="PATCH", 
			url="/admin/oauth/externalserver/{name}", 
			in="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
			out="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
			expandable=false)
	public IDataMap patchExternalServer(IDataMap in) throws AdminAPIException {
		try {
			// A body that is empty or carries only the name has nothing to change, so it is
			// rejected with 30.490 and status 400.
			if (in.isEmpty() || (in.size() == 1 && in.containsKey("name")))
				throw new AdminAPIException("30.490", new Object[] {"clientId, clientSecret, introspectionEndpoint, keyAlias, keystoreAlias, name, truststoreAlias and/or user"}, OAuthFields.ERROR400);
			// The stored record is fetched first so that fields absent from the request keep their
			// saved values.
			IDataMap fetchedData = checkIfExists(in.getAsNonEmptyString("name"), false);
			// Keys are renamed before the merge so that, for example, a request clientId lands on
			// client_id, the key the save uses.
			transformInput(in);
			// Unlike PUT, the user is checked only when the patch sends one.
			if (in.containsKey("user"))
				validateUsers(in.getAsNonEmptyString("user"));
			mergeData(fetchedData,in);
			// patch true tells update the keys are already renamed, so they are not renamed a
			// second time.
			return update(fetchedData, true);
		} catch(Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	/**
	 * Copies every key of in onto fetchedData, so on a duplicate key the request value wins and
	 * stored keys not sent are kept.
	 */
	private void mergeData(IDataMap fetchedData, IDataMap in) {
		IDataCursor cur = in.getIData().getCursor();
		while(cur.next())
			fetchedData.put(cur.getKey(), cur.getValue());
		cur.delete();
	}

	@ResourceOperation(description="Creates an external authorization server.", 
			method="POST", 
			url="/admin/oauth/externalserver/", 
			in="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
			out="com.zallador.is.admin.rec.oauth.OAuthExternalServer", 
			expandable=false)
	public IDataMap postExternalServer(IDataMap in) throws AdminAPIException {
		try {
			// post true makes checkIfExists return null instead of throwing when no server has
			// this name, which is the case creation needs.
			IDataMap serverNameExist = checkIfExists(in.getAsNonEmptyString("name"), true);
			// An existing name is a conflict, reported as 30.627 with status 400.
			if (serverNameExist != null)
				throw new AdminAPIException("30.627",new Object[] {in.getAsNonEmptyString("name")}, OAuthFields.ERROR400);
			// Required fields are checked only after the duplicate check, so a duplicate name is
			// reported even when other fields are absent.
			forceInput(in);
			return update(in, false);
		} catch(Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	@ResourceOperation(description="Deletes an external authorization server.", 
			method="DELETE", 
			url="/admin/oauth/externalserver/{name}",
			expandable=false)
		public IDataMap deleteExternalServer(IDataMap in) throws AdminAPIException {
			try {
				// Deleting an unknown name fails with 30.628 and status 400 before the remove
				// service runs.
				checkIfExists(in.getAsNonEmptyString("name"), false);
				// The whole request map, name included, is passed to the remove service.
				Service.doInvoke(QUERY_FOLDER, "removeExternalAuthorizationServer", in.getIData());
				return new IDataMap();
			} catch(Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		}
	
	/**
	 * Shared save step for PUT, POST and PATCH; the response comes from a fresh read through
	 * getExternalServer, so it shows the stored record under API key names.
	 */
	private IDataMap update(IDataMap in, boolean patch) throws AdminAPIException {
		try {
			if (!patch)
				transformInput(in);
			// Runs before the save, so if it throws nothing is stored.
			new HttpHttpsHelper().validateTrustStoreAndKeyStore(in,false);
			Service.doInvoke(QUERY_FOLDER, "setExternalAuthorizationServer", in.getIData());
			IDataMap name = new IDataMap();
			name.put("name", in.getAsNonEmptyString("name"));
			return getExternalServer(name);
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			// A service error that names introspection_endpoint is reworded to
			// introspectionEndpoint and returned as status 400, so the caller sees the field name
			// it sent.
			if (errorMessage.contains("introspection_endpoint")) 
				throw new AdminAPIException(errorMessage.replace("introspection_endpoint", "introspectionEndpoint"), OAuthFields.ERROR400);
			// Any other failure is wrapped with status 400.
			throw AdminAPIUtils.newAdminAPIException(e, OAuthFields.ERROR400, false);
		}
	}
	
	/**
	 * Any AdminAPIException from the lookup counts as not found: with post false (PUT, PATCH,
	 * DELETE) it becomes 30.628 with status 400, with post true (POST) the method returns null.
	 */
	private IDataMap checkIfExists(String name, boolean post) throws AdminAPIException {
		try {
			IDataMap fetchedData = fetchExServerData(new IDataMap("name",name));
			return fetchedData;
		} catch(AdminAPIException e) {
			if (!post)
				throw new AdminAPIException("30.628", new Object[0], OAuthFields.ERROR400);
			return null;
		}
	}
	
	/**
	 * Builds a response holding only authorizationServers, where each server becomes the link
	 * AdminAPIUtils.makeLink builds from its name; for servers a and b the array holds two links
	 * in list order.
	 */
	private IDataMap createLinkWithID(IDataMap facilityContent) {
		IData [] scopes = facilityContent.getAsIDataArray("authorizationServers");
			IDataMap output = new IDataMap();
			List<IData> scopeList = new ArrayList<IData>();
			for (IData scope: scopes) {
				IDataMap scopeMap = new IDataMap(scope);
				String name = scopeMap.getAsNonEmptyString("name");
				IData loggerLink = AdminAPIUtils.makeLink(name, "admin", "oauth", "externalserver", name);
				scopeList.add(loggerLink);
			}
			IData[] loggerArray = new IData[scopeList.size()];
			output.put("authorizationServers", scopeList.toArray(loggerArray));
							
			return output;
	}
	
	/**
	 * Required fields for PUT and POST. This runs before transformInput, so the endpoint is
	 * checked under its API name, as are clientId and clientSecret.
	 * keystoreAlias and keyAlias must be given together.
	 */
	private void forceInput(IDataMap in) throws Exception {
		checkInputRequirements("name", in);
		checkInputRequirements("clientId", in);
		checkInputRequirements("clientSecret", in);
		checkInputRequirements("introspectionEndpoint", in);
		checkInputRequirements("user", in);
		// The user must exactly match the name of an entry in the server's user list.
		validateUsers(in.getAsNonEmptyString("user"));
		// If neither alias is sent, no alias is required.
		if (in.containsKey("keystoreAlias")) {
			checkInputRequirements("keyAlias", in);
		}
		if (in.containsKey("keyAlias")) {
			checkInputRequirements("keystoreAlias", in);
		}
	}
	
	/**
	 * Fetches the full user list from the access service on every call and scans it for an exact,
	 * case-sensitive match; a null user never matches and so fails with 30.442 and status 404.
	 */
	private void validateUsers(String user) throws Exception {
		IData userList = Service.doInvoke(ACCESS_FOLDER, "allUserList", null);
		IData[]users = new IDataMap(userList).getAsIDataArray("users");
		Boolean userFound = false;
		for (IData userData : users) {
			String userName = new IDataMap(userData).getAsNonEmptyString("name");
			if (user != null && user.equals(userName)) {
				userFound = true;
				break;
			}
		}
		if (!userFound) {
			throw new AdminAPIException("30.442", new Object [] {user}, OAuthFields.ERROR404);
		}
	}
	
	/**
	 * Only presence is checked, so a key sent with a null or empty value passes here.
	 */
	private void checkInputRequirements(String key, IDataMap in) throws AdminAPIException {
		if (!in.containsKey(key)) {
			throw new AdminAPIException("30.157", new Object[] {key}, OAuthFields.ERROR400);
		}
	}
	
	/**
	 * All three API keys are renamed through one cursor, and a key absent from the map is skipped.
	 */
	private void transformInput (IDataMap inputMap) throws AdminAPIException {
		IDataCursor cur = inputMap.getIData().getCursor();
		renameKey(cur, "introspectionEndpoint", "introspection_endpoint");
		renameKey(cur, "clientId", "client_id");
		renameKey(cur, "clientSecret", "client_secret");
	}
	
	/**
	 * Only introspection_endpoint and client_id are renamed for the response; client_secret keeps
	 * its storage name.
	 */
	private IDataMap transformOutput (IDataMap client) {
			IDataCursor cur = client.getIData().getCursor();
			renameKey(cur, "introspection_endpoint", "introspectionEndpoint");
			renameKey(cur, "client_id", "clientId");
			return new IDataMap(client);
	}
	
	/**
	 * cur.first moves the cursor to the first entry with that key and setKey renames it while
	 * keeping its value; later duplicates are untouched and an absent key is a no-op, so
	 * {clientId: abc} becomes {client_id: abc}.
	 */
	private void renameKey(IDataCursor cur, String key, String newKey) {
		if (cur.first(key)) {
			cur.setKey(newKey);
		}
	}
}
