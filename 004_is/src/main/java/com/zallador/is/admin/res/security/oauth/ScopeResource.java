/*
 * Serves the admin endpoints that list, read, create, replace, update and delete OAuth scopes by
 * calling services in the wm.server.oauth folder through Service.doInvoke. Requests use the key
 * foldersAndServices and the key "values" is what goes to putScope; transformKeyNValidateHelper
 * and patch rename between the two, and output maps also get null lists replaced by empty arrays.
 * Write operations first query getScope through checkScopeExist, then call putScope or
 * removeScope, then read the scope back with getPartial. Reads attach each scope's clients from
 * listAllScopesAndClientsAssociations. Client helpers parse "name(version)" strings and rewrite a
 * client's scope list with mapScopesToClient.
 */
package com.zallador.is.admin.res.security.oauth;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Resource(name = "OAuth scopes")
public class ScopeResource {

	/**
	 * Folder for the oauth server services called here; some calls spell out the same folder name
	 * as a literal.
	 */
	private static final String OAUTH_FOLDER = "wm.server.oauth";
	private final int ERROR400 = 400;
	private final int ERROR404 = 404;
	/**
	 * External name of the folders-and-services list; the stored scope uses VALUES instead.
	 */
	public final String FOLDER_N_SERVICES = "foldersAndServices";
	public final String URL_TEMPLATE = "urlTemplates";
	public final String VALUES = "values";
	/**
	 * Key for client names written as "name(version)", as parsed by scopeNClientAssociationHelper.
	 */
	public final String CLIENTS="clients";
   /**
    * Retrieves a list of scopes.
    *
    * @throws AdminAPIException
    */
	@ResourceOperation(description = "Retrieves a list of scopes.", method = "GET", url = "/admin/oauth/scope", 
			out = "com.zallador.is.admin.rec.oauth.OAuthScopeList", expandable = true)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		IDataMap globalOauthSetting = null;
		// Null when not supplied; only an explicit false yields the link-only form, while null or
		// true yields full scopes with clients.
		Boolean expand = in.getAsBoolean("expand");
		try {
		      IData globalOauth = Service.doInvoke(OAUTH_FOLDER, "listScopes", null);
		      globalOauthSetting = new IDataMap(globalOauth);  
		      // Returned before transformKeyNValidate, which with an empty map and no scopes array
		      // would loop over a null array.
		      if(globalOauthSetting.isEmpty())
		       {
		    	   return globalOauthSetting;
		       }
		      // Output direction: renames values to foldersAndServices in each scope and turns
		      // null lists into empty arrays, without the full-field check.
		      transformKeyNValidate(globalOauthSetting, false, false);
		      if (expand != null && !expand) {
		    	return createLinkForFacilities(globalOauthSetting);
		      }
		} catch (Exception e) {
		        throw AdminAPIUtils.newAdminAPIException(e);
		}    
		// Outside the try block, so a 404 from mergeClientScopeAssociation for a scope missing
		// from the association list reaches the caller unwrapped.
		IData[] scopes = globalOauthSetting.getAsIDataArray("scopes");
		for(IData scope:scopes)
		{
			// Each iteration triggers its own listAllScopesAndClientsAssociations call, so ten
			// scopes mean ten association lookups.
			mergeClientScopeAssociation(new IDataMap(scope));
		}
		return globalOauthSetting;
	}   
   /**
    * Retrieves a scope.
    *
    * @throws AdminAPIException
    */
	
	@ResourceOperation(description = "Retrieves a scope.", method = "GET", url = "/admin/oauth/scope/{name}", out = "com.zallador.is.admin.rec.oauth.OAuthScope", expandable = false)
	public IDataMap getPartial(IDataMap in) throws AdminAPIException {

		try {
			String scopeName = in.getAsNonEmptyString("name");
			IDataMap name = new IDataMap("name", scopeName);
			// Throws 404 when getScope returns only the name back.
			IDataMap globalOauthSetting = checkScopeExist(name, false);
			if (globalOauthSetting != null)
				transformKeyNValidateHelper(globalOauthSetting, false, false);
			// A result still holding only the name after renaming counts as missing and gives 404
			// with message 30.629.
			if ((globalOauthSetting.size() == 1) && globalOauthSetting.containsKey("name"))
				throw new AdminAPIException("30.629", new Object[] { scopeName }, ERROR404);
			mergeClientScopeAssociation(globalOauthSetting);
			return globalOauthSetting;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);

		}
	}
	/**
	 * Retrieves all scopes together with their associated clients.
	 * @throws AdminAPIException
	 */
	private IDataMap getScopeNClientAssociation() throws AdminAPIException {

		IDataMap globalOauthSetting = null;
		try {
			IData globalOauth = Service.doInvoke(OAUTH_FOLDER, "listAllScopesAndClientsAssociations", null);
			globalOauthSetting = new IDataMap(globalOauth);
			if (globalOauthSetting.containsKey("scopes")) {
				// Rewraps only the scopes array, discarding any other keys the service returned.
				return new IDataMap("scopes", globalOauthSetting.getAsIDataArray("scopes"));
			}
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);

		}
		// When the service result has no scopes key, an empty array is returned under that key.
		return new IDataMap("scopes", new String[] {});
	}
  /**
   * Retrieves a scope and its associated client(s).
   * @throws AdminAPIException
   */
	private IDataMap getScopeNClientAssociationIndividual(IDataMap in) throws AdminAPIException {

		IDataMap globalOauthSetting = getScopeNClientAssociation();
		IData[] scopeClientList = globalOauthSetting.getAsIDataArray("scopes");
		String inputScopeName = in.getAsNonEmptyString("name");
		if (scopeClientList != null) {
			for (IData scopeClient : scopeClientList) {
				IDataMap scopeClientMap = new IDataMap(scopeClient);
				// Exact, case-sensitive match on the scope name; the first match wins.
				if (scopeClientMap.getAsNonEmptyString("name").equals(inputScopeName)) {
					return scopeClientMap;
				}
			}
		}
		// Reached when no association record names the scope, including when the list is empty.
		throw new AdminAPIException("30.629", new Object[] { inputScopeName }, ERROR404);

	}

	/**
	 * This method updates scope(given as an input) associated with a client(s) 
	 * @throws AdminAPIException
	 */
	private IDataMap updateScopeNClientAssociationIndividual(IDataMap in) throws AdminAPIException {
     //checking if scopeName exist
		getPartial(in);
		// Present but null is caught by validateStringValues on the next line; only a missing key
		// gets 30.490.
		if(!in.containsKey(CLIENTS))
		  throw new AdminAPIException("30.490",new Object[]{CLIENTS},ERROR400);
		String[] clientList = in.getAsStringArray(CLIENTS);
		// Requires a String array (or an empty array) with no empty strings.
		validateStringValues(in, CLIENTS);
		String scope = in.getAsNonEmptyString("name");

		try {
			if (clientList != null) {
				for (String clientName : clientList) {
					scopeNClientAssociationHelper(scope, clientName,false);
				}
			}
		} catch(StringIndexOutOfBoundsException e)		
		{
			throw new AdminAPIException("30.790", new Object[] {}, ERROR400);
		}catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		// Returns the association as it stands after all clients were updated, re-read from the
		// server.
		return getScopeNClientAssociationIndividual(new IDataMap("name", in.getAsNonEmptyString("name")));
	}
  
	/**
	 * This method helps in adding and removing operation on scope NClient Association. 
	 * The client name is expected in the form "name(version)".
	 * @throws Exception
	 */
	private void scopeNClientAssociationHelper(String scope, String clientName,boolean remove) throws Exception {
		IDataMap dataMap = null;
		dataMap = new IDataMap();
		// For "myClient (1.0)" the name is "myClient" after trimming; the text before the first
		// "(" is used.
		String name = clientName.substring(0, clientName.indexOf("(")).trim();
		// Takes everything after the first "(" up to but not including the last character, so
		// "myClient(1.0)" gives "1.0".
		String version = clientName.substring(clientName.indexOf("(") + 1, clientName.length() - 1);
		dataMap.put("name", name);
		dataMap.put("version", version);
		// The returned value is ignored; client_id and scopes below are read from the same map
		// that was passed as input.
		Service.doInvoke("wm.server.oauth", "getClientRegistrationUsingName", dataMap.getIData());
		String clientId = dataMap.getAsString("client_id");
		String[] oldClientScope = dataMap.getAsStringArray("scopes");
		String[] updatedScope;
		if(!remove)
		{
		 updatedScope= merge(oldClientScope,new String[]{scope});
		}
		else
		{
			updatedScope= removeScope(oldClientScope,scope,name, version);
		}
		// A fresh map so that only client_id and the full new scope list go to mapScopesToClient,
		// which replaces the client's scopes.
		dataMap = new IDataMap();
		dataMap.put("client_id", clientId);
		dataMap.put("scopes", updatedScope);
		Service.doInvoke(OAUTH_FOLDER, "mapScopesToClient", dataMap.getIData());
	}

	/**
	 * Fails with 30.793, naming the client and version, when the client does not hold the scope.
	 */
	private String[] removeScope(String[] oldClientScope,String scope,String client, String version)throws AdminAPIException{
		List<String> oldScope = (oldClientScope == null) ? new ArrayList<String>(): new ArrayList<String>(Arrays.asList(oldClientScope));
		if(!oldScope.contains(scope))
		{
			throw new AdminAPIException("30.793",new Object[]{client,version},ERROR400);
		}
		// List.remove(Object) drops only the first occurrence of the scope.
		oldScope.remove(scope);
		return oldScope.toArray(new String[] {});
	}
	
	/**
	 * Appends scopes not already held, keeping existing order; ["a","b"] merged with ["b","c"]
	 * gives ["a","b","c"], and a null old list behaves as empty.
	 */
	private String[] merge(String[] oldClientScope,String[] scopes)
	{
		List<String> oldScope = (oldClientScope == null) ? new ArrayList<String>(): new ArrayList<String>(Arrays.asList(oldClientScope));
		for (String scope : scopes) {
			if (!oldScope.contains(scope)) {
				oldScope.add(scope);
			}
		}
		return oldScope.toArray(new String[] {});
	}
	/**
	 * Creates a scope
	 *
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Creates a scope.", method = "POST", url = "/admin/oauth/scope",
			in = "com.zallador.is.admin.rec.oauth.OAuthScope", out = "com.zallador.is.admin.rec.oauth.OAuthScope", expandable = false)
	public IDataMap post(IDataMap in) throws AdminAPIException {

		try {
			// if scope already exist
			checkScopeExist(new IDataMap("name", in.getAsNonEmptyString("name")), true);
			// Input direction with full check: renames foldersAndServices to values and requires
			// name, description, urlTemplates and values.
			transformKeyNValidate(in, true, true);
			Service.doInvoke("wm.server.oauth", "putScope", in.getIData());
		} catch (Exception e) {

			// Failures here, including the duplicate-name error, are turned into a 400 response.
			throw AdminAPIUtils.newAdminAPIException(e, ERROR400, false);
		}
		// Re-read through getPartial so the response uses the external key names and includes
		// clients.
		return getPartial(new IDataMap("name", in.getAsNonEmptyString("name")));
	}
	/**
	 * Replaces a scope.
	 *
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Replaces a scope.", method = "PUT", url = "/admin/oauth/scope/{name}",
			in = "com.zallador.is.admin.rec.oauth.OAuthScope", out = "com.zallador.is.admin.rec.oauth.OAuthScope", expandable = false)
	public IDataMap put(IDataMap in) throws AdminAPIException {

		try {
			// Validation and renaming happen here, so patch finds no foldersAndServices key and
			// skips its own renaming.
			transformKeyNValidate(in, true, true);
			// Makes patch send this input to putScope as given instead of merging it into the
			// stored scope; the flag itself stays in the map sent.
			in.put("skipMerge", true);
			return patch(in);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

 /**
  * Update a scope.
  *
  * @throws AdminAPIException
  */
	@ResourceOperation(description = "Updates a scope.", method = "PATCH", url = "/admin/oauth/scope/{name}", in = "com.zallador.is.admin.rec.oauth.OAuthScope", out = "com.zallador.is.admin.rec.oauth.OAuthScope", expandable = false)
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		String name ;
		try {
			 name = in.getAsNonEmptyString("name");
			 IDataMap input = new IDataMap("name", name);
			 // A body holding only the name has nothing to change and is rejected with 30.490.
			 if(in.isEmpty()||(in.size() == 1 && in.containsKey("name")) )
			 {
			    	 throw new AdminAPIException("30.490",new Object[]{"description, "+URL_TEMPLATE+" and/or "+FOLDER_N_SERVICES},ERROR400);
			 }
			// Fetches the stored scope, with 404 if absent; it becomes the base that the input is
			// merged into.
			IDataMap oldScopeVal = checkScopeExist(new IDataMap("name", input.getAsNonEmptyString("name")), false);
				if (in.containsKey(FOLDER_N_SERVICES)) {
					validateStringValues(in, FOLDER_N_SERVICES);
					in.put(VALUES, in.get(FOLDER_N_SERVICES));
					in.remove(FOLDER_N_SERVICES);
				}
				if (in.containsKey(URL_TEMPLATE)) {
					validateStringValues(in, URL_TEMPLATE);
				}
			// PATCH merges lists and overwrites other fields; PUT, flagged by skipMerge, replaces
			// the scope with the input.
			IDataMap merged = Boolean.TRUE.equals(in.getAsBoolean("skipMerge")) ? in : mergeScopeData(oldScopeVal, in.getIData());
		    Service.doInvoke(OAUTH_FOLDER, "putScope", merged.getIData());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		return getPartial(new IDataMap("name", name));
	}
	/**
	 * Merges the new scope values into the existing scope; list values are combined.
	 */
	private IDataMap mergeScopeData(IDataMap oldScopeVal, IData newScopeVal) {

		// Walks every key of the input, including name and any other key present, and writes each
		// into the old scope map, which is changed and returned.
		IDataCursor newScopeCur = newScopeVal.getCursor();
		while (newScopeCur.next()) {
			String key = newScopeCur.getKey();
			if (key.equals("values") || key.equals("urlTemplates")) {
				String[] newScope = DataConverter.getAsStringArray(newScopeCur.getValue());
				// The stored list is expected to be a String array; a null stored list is replaced
				// by the new one.
				String[] scope = (String[]) oldScopeVal.get(key);
				if(scope == null && newScope != null)
				{
					scope = newScope;
				}
				else if(newScope != null) {
				    // A null new list leaves the stored list unchanged.
				    scope = mergeArray(scope, newScope);
					}
				oldScopeVal.put(key, scope);
			} else {
				oldScopeVal.put(key, newScopeCur.getValue());
			}

		}
		return oldScopeVal;
	}
    /**
     * Returns the new values followed by the old values not already present.
     */
	private String[] mergeArray(String[] oldVals, String[] newVal) {
       
		// New values come first, then old ones not repeated; old ["x","y"] with new ["y","z"]
		// gives ["y","z","x"].
		List<String> newList = new ArrayList<String>(Arrays.asList(newVal));
		for (String oldval : oldVals) {
			if (!newList.contains(oldval)) {
				newList.add(oldval);
			}
		}
		return newList.toArray(new String[newList.size()]);
	}
	/**
	 * this method makes api call and checks if scope exist or not 
	 * @throws AdminAPIException
	 */
	private IDataMap checkScopeExist(IDataMap in, boolean post) throws AdminAPIException {
		IDataMap scope;
		try {
			scope = new IDataMap(Service.doInvoke(OAUTH_FOLDER, "getScope", in.getIData()));

		} catch (Exception e) {
		
			 throw AdminAPIUtils.newAdminAPIException(e); 
		}
		// getScope signals a missing scope by echoing back only the name; for reads and updates
		// that means 404.
		if (!post && (scope == null || (scope.size() == 1 && scope.containsKey("name"))))
			throw new AdminAPIException("30.629", new Object[] { in.getAsNonEmptyString("name") }, ERROR404);
		// For creation, any field beyond the name means the scope already exists, giving 400 with
		// 30.794.
		if (post && (scope != null && scope.size() > 1))
			throw new AdminAPIException("30.794", new Object[] { in.getAsNonEmptyString("name") }, ERROR400);
		return scope;
	}

	/**
	 * Deletes a scope.
	 *
	 * @throws AdminAPIException
	 */
	@ResourceOperation(description = "Deletes a scope.", method = "DELETE", url = "/admin/oauth/scope/{name}",
			 expandable = false)
	public IDataMap remove(IDataMap in) throws AdminAPIException {
		try {
			checkScopeExist(new IDataMap("name", in.getAsNonEmptyString("name")), false);
			if (in.containsKey("name"))
			Service.doInvoke(OAUTH_FOLDER, "removeScope", in.getIData());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
		// Deletion answers with an empty map.
		return new IDataMap();
	}

	/**
	 * Method checks if any of the string present in the array list is empty
	 * 
	 * @throws AdminAPIException
	 */
	protected void validateStringValues(IDataMap in, String key) throws AdminAPIException {
		
		// A missing or null key fails here as well, since null is no array; a non-String array
		// passes only when empty.
		if(!(in.get(key) instanceof String[]))
		{
			if(!((in.get(key)instanceof Object[])&&((Object[])(in.get(key))).length == 0))
				throw new AdminAPIException("30.327",new Object[]{key},ERROR400);
			
		}
		String[] keyVals = in.getAsStringArray(key);
		if(keyVals !=null){
		List<String> keyList = Arrays.asList(keyVals);
		// Rejects any empty element, e.g. ["a", ""] gives 400 with 30.327.
		if(keyList.contains(""))
		{
			throw new AdminAPIException("30.327", new Object[] { key }, ERROR400);
		}
		
       }
	}

	/**
	 * Checking if input contains all fields in update.
	 * @throws AdminAPIException
	 */
	private void validate(IDataMap in) throws AdminAPIException {

		if (!in.containsKey("name"))
			throw new AdminAPIException("30.491",new Object[] { "name" }, ERROR400);
		if (!in.containsKey("description"))
			throw new AdminAPIException("30.491", new Object[] { "description" }, ERROR400);
		if (!in.containsKey(URL_TEMPLATE))
			throw new AdminAPIException("30.491", new Object[] { URL_TEMPLATE}, ERROR400);
		// A missing values key is reported under the external name foldersAndServices.
		if (!in.containsKey(VALUES))
			throw new AdminAPIException("30.491", new Object[] { FOLDER_N_SERVICES }, ERROR400);
	}
    /**
     * transfrom input to have syntax as input/output request for is admin.
     * @throws AdminAPIException
     */
	private void transformKeyNValidate(IDataMap in, boolean input, boolean fullUpdate) throws AdminAPIException {
		IData[] scopes = in.getAsIDataArray("scopes");
		// A map without a scopes array is treated as a single scope; otherwise every element of
		// scopes is processed.
		if ((scopes == null || scopes.length == 0) && !in.isEmpty()) {
			transformKeyNValidateHelper(in, input, fullUpdate);
		} else {
			for (IData scope : scopes) {
				IDataMap map = new IDataMap(scope);
				transformKeyNValidateHelper(map, input, fullUpdate);
			}
		}
	}

	private void transformKeyNValidateHelper(IDataMap map, boolean input, boolean fullUpdate) throws AdminAPIException {

		// Input direction validates then renames foldersAndServices to values; output direction
		// renames back and replaces null with an empty array.
		if (input && map.containsKey(FOLDER_N_SERVICES)) {
			validateStringValues(map, FOLDER_N_SERVICES);
			map.put(VALUES, map.get(FOLDER_N_SERVICES));
			map.remove(FOLDER_N_SERVICES);
		} else if (!input && map.containsKey(VALUES)) {
			map.put(FOLDER_N_SERVICES, (map.get(VALUES) == null) ? new String[] {} : map.get(VALUES));
			map.remove(VALUES);
		}
		// urlTemplates keeps the same key both ways; only its contents are validated on input or
		// defaulted on output.
		if (map.containsKey(URL_TEMPLATE)) {
			if (input) {
				validateStringValues(map, URL_TEMPLATE);
			} else {
				map.put(URL_TEMPLATE, (map.get(URL_TEMPLATE) == null) ? new String[] {} : map.get(URL_TEMPLATE));
			}
		}
		if (fullUpdate)
			validate(map);
	}

    /**
     * Without fullUpdate the listed clients are only added; with it the stored client set is made
     * equal to the listed one.
     */
    private void updateClientAssociated2Scope(boolean fullUpdate , IDataMap map) throws AdminAPIException
    {
    	if (map.containsKey(CLIENTS)) {
			if (!fullUpdate) {
				updateScopeNClientAssociationIndividual(map);
			} else {
				List<String> toRemove = null;
				List<String> toAdd = null;
				// Throws 404 if the scope has no association record.
				String[] oldClients = getScopeNClientAssociationIndividual(map).getAsStringArray(CLIENTS);
				if (oldClients != null) {
					toRemove= new ArrayList<String>(Arrays.asList(oldClients));
				}
				validateStringValues(map, CLIENTS);
				String[] newClients = map.getAsStringArray(CLIENTS);
				// clients present in both lists stay unchanged
				if(newClients != null) {
					toAdd = new ArrayList<String>(Arrays.asList(newClients));
					// Clients in both lists are dropped from both; old [A,B] and new [B,C] leave
					// toRemove [A] and toAdd [C].
					for(String client : newClients) {
						if((toRemove != null) && (toRemove.contains(client))) {
							toRemove.remove(client);
							toAdd.remove(client);
						}
					}
				}
				IDataMap scopeClientAssociation = new IDataMap("name",map.getAsNonEmptyString("name"));
				if((toRemove != null) && (!toRemove.isEmpty())) {
					scopeClientAssociation.put(CLIENTS, toRemove.toArray(new String[] {}));
					 removeScopeNClientAssociationIndividual(scopeClientAssociation);
					 // Cleared before the add step so that the add call sees only the clients to
					 // add.
					 scopeClientAssociation.remove(CLIENTS);
				}
				if((toAdd != null) && (!toAdd.isEmpty())) {
					scopeClientAssociation.put(CLIENTS,  toAdd.toArray(new String[] {}));
					updateScopeNClientAssociationIndividual(scopeClientAssociation);
				}
			}
    }
  }
    
    /**
	 * This method helps in removing  client(s) in scope(input) 
	 * @throws AdminAPIException
	 */
	private IDataMap removeScopeNClientAssociationIndividual(IDataMap in) throws AdminAPIException {
     //checking if scopeName exist
		getPartial(in);
		String[] clientList = in.getAsStringArray(CLIENTS);
		// Unlike the add path, a missing key and a null list are treated alike here.
		if(clientList == null)
			throw new AdminAPIException("30.490",new Object[]{CLIENTS},ERROR400);
		String scope = in.getAsNonEmptyString("name");
		try {
				for (String clientName : clientList) {
					scopeNClientAssociationHelper(scope, clientName,true);
			}
		} catch(StringIndexOutOfBoundsException e)		
		{
			// A client entry without "(" is reported as 30.792.
			throw new AdminAPIException("30.792", new Object[] {}, ERROR400);
		}catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return getScopeNClientAssociationIndividual(new IDataMap("name", in.getAsNonEmptyString("name")));
	}


    /**
     * Link-only form: each scope becomes a link built from its name and the path segments admin,
     * oauth, scope and the name.
     */
    private IDataMap createLinkForFacilities(IDataMap facilityContent) {
    	IData[] scopes = facilityContent.getAsIDataArray("scopes");
    	IDataMap output = new IDataMap();

    	List<IData> scopeList = new ArrayList<>();
    	for(IData scope:scopes)
    	{
    		IDataMap scopeMap = new IDataMap(scope);
    		String Name = scopeMap.getAsNonEmptyString("name");
    		IData loggerLink = AdminAPIUtils.makeLink(Name, "admin", "oauth", "scope", Name);
    		scopeList.add(loggerLink);
    	}
    	IData[] loggerArray = new IData[scopeList.size()];

    	output.put("scopes", scopeList.toArray(loggerArray));
    	return output;
	}
    
    /**
     * Copies the clients value from the scope's association record into the given map; a scope
     * absent from that list gives 404.
     */
    private void mergeClientScopeAssociation(IDataMap in) throws AdminAPIException
    {
    	 String name = in.getAsNonEmptyString("name");
    	 IDataMap clientScopeAssociation = getScopeNClientAssociationIndividual(new IDataMap("name", name));
         in.put(CLIENTS, clientScopeAssociation.get(CLIENTS));
    }
}
