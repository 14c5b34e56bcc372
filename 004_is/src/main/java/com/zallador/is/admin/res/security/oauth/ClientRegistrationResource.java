/*
 * Exposes OAuth client registrations as admin REST operations by translating between a camelCase
 * API shape and the snake_case records of the services in the wm.server.oauth folder. Reads call a
 * service through Service.doInvoke and then pass the record through transformOutput, which renames
 * keys, converts types and masks the secret. Create, replace and patch validate the input with
 * forceInput or mergeInput, then transformInput, and finish in update, which calls the write
 * service and re-reads the client through getClientWithID. Input maps are changed in place, so
 * clientId is renamed to client_id before any key checks. Failures are wrapped through
 * AdminAPIUtils.newAdminAPIException.
 */
package com.zallador.is.admin.res.security.oauth;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

@Resource(
name = "OAuth client")
public class ClientRegistrationResource {

	/**
	 * Service folder used by every Service.doInvoke call in this class; the second argument picks
	 * the service inside it.
	 */
	private static final String QUERY_FOLDER = "wm.server.oauth";
  
	/**
	 * Returns resource bundle
	 */
	private static ResourceBundle getBundle() {
		// Resolved with the locale of the current invocation; only updateClientSecrets uses it,
		// for its success message.
		return BundleUtil.getBundle("com.zallador.is.resources.OAuthErrorBundle", InvokeState.getCurrentLocale());
	}
  
	@ResourceOperation(
    description = "Retrieves all the registered OAuth clients.",
    method = "GET",
    url = "/admin/oauth/client",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = true)
	public IDataMap getClientList(final IDataMap in) throws AdminAPIException {
    
    IDataMap clientRegistrationMap = null;
    try {
      
      final Boolean expand = in.getAsBoolean("expand");
      
      // The list service is invoked with no input pipeline.
      final IData clientRegistrations = Service.doInvoke(QUERY_FOLDER, "listClientRegistrations", null);
      clientRegistrationMap = new IDataMap(clientRegistrations);
      final IData[] clients = clientRegistrationMap.getAsIDataArray("clients");
      // A result without a clients key becomes an empty map, not a map holding an empty clients
      // array.
      if (clients == null) {
    	  return new IDataMap();
      } else if (expand) {
        for (final IData client : clients) {
          final IDataMap clientMap = new IDataMap(client);
          transformOutput(clientMap);
        }
        return clientRegistrationMap;
      } else {
        // Without expansion, each client is reduced to a link built from its name and id.
        return createLinkWithID(clientRegistrationMap);
      }
    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }  
  
  @ResourceOperation(
    description = "Retrieves the information for an OAuth client with the specified client id.",
    method = "GET",
    url = "/admin/oauth/client/{clientId}",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = false)
  public IDataMap getClientWithID(final IDataMap in) throws AdminAPIException {
    try {
      final IDataCursor cur = in.getIData().getCursor();
      // The path variable clientId is renamed in the same IData to client_id, the key the read
      // service expects.
      renameKey(cur, "clientId", "client_id");
      final IData clientRegistrations = Service.doInvoke(QUERY_FOLDER, "getClientRegistration", in.getIData());
      final IDataMap clientMap = new IDataMap(clientRegistrations);
      return transformOutput(clientMap);
    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }  
  
  @ResourceOperation(
    description = "Retrieves the information for an OAuth client with the specified client name and version.",
    method = "GET",
    url = "/admin/oauth/client/{name}/version/{version}",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = false)
  public IDataMap getClientByName(final IDataMap in) throws AdminAPIException {
    try {
      // The name and version path values are passed through unchanged as the service input.
      final IData clientRegistrations = Service.doInvoke(QUERY_FOLDER, "getClientRegistrationUsingName", in.getIData());
      final IDataMap clientMap = new IDataMap(clientRegistrations);
      return transformOutput(clientMap);

    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }
  
  @ResourceOperation(
    description = "Updates the client information for an OAuth client with the specified client id.",
    method = "PATCH",
    url = "/admin/oauth/client/{clientId}",
    in = "com.zallador.is.admin.rec.oauth.ClientRegistrationInput",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = false)
  public IDataMap patch(final IDataMap in) throws AdminAPIException {
    try {
      final IDataCursor cur = in.getIData().getCursor();
      renameKey(cur, "clientId", "client_id");
     
      // Rejects bodies with nothing to change, after the rename. For example, {client_id:"a",
      // client_secret:"x"} has size 2 and both keys, so it fails with 30.334 and status 400. &&
      // binds tighter than ||, so each size test pairs with its own key test.
      if (in.size() == 0 || in.size() == 1 && (in.containsKey("client_id") || in.containsKey("client_secret")) ||
        in.size() == 2 && (in.containsKey("client_id") && in.containsKey("client_secret"))){
        throw new AdminAPIException("30.334", null, 400);
      }
      
      final IDataMap clientName = new IDataMap();
      // Fetches the stored record so that mergeInput can fill in the fields the patch leaves out.
      clientName.put("client_id", in.getAsNonEmptyString("client_id"));
      final IData clientRegistrationsFetched = Service.doInvoke(QUERY_FOLDER, "getClientRegistration", clientName.getIData());
      
      // Runs before mergeInput so that the input already uses the service's snake_case keys.
      // Otherwise the stored keys would be added next to camelCase copies of the same fields.
      transformInput(in, true);
      mergeInput(in, clientRegistrationsFetched);
      return update(in, "updateClientRegistration");
    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }

  @ResourceOperation(
    description = "Replaces the client information for an OAuth client with the specified client id.",
    method = "PUT",
    url = "/admin/oauth/client/{clientId}",
    in = "com.zallador.is.admin.rec.oauth.ClientRegistrationInput",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = false)
  public IDataMap put(final IDataMap in) throws AdminAPIException {
    try {
      final IDataCursor cur = in.getIData().getCursor();
      renameKey(cur, "clientId", "client_id");
      
      if (in.size() == 0 || (in.size() == 1 && (in.containsKey("client_id") || in.containsKey("client_secret"))) ||
        (in.size() == 2 && in.containsKey("client_id") && in.containsKey("client_secret"))){
          throw new AdminAPIException("30.334", null, 400);
      }
      
      // The result is discarded, so this call only matters if the read throws for the given
      // client_id.
      getClientWithID(new IDataMap("client_id", in.getAsString("client_id")));      
	  // PUT replaces the whole record, so the full set of required fields is checked and client_id
	  // is kept.
	  forceInput(in, false);
      transformInput(in, false);
      return update(in, "updateClientRegistration");
      
    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }
  
  @ResourceOperation(
    description = "Creates an OAuth client.",
    method = "POST",
    url = "/admin/oauth/client",
    in = "com.zallador.is.admin.rec.oauth.ClientRegistrationInput",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = false)
  public IDataMap post(final IDataMap in) throws AdminAPIException {
	// Sits outside any try block, so validation errors reach the caller as thrown, not rewrapped.
	// forceInput with true drops client_id, so the id the caller gets back comes from the
	// registration service's output.
	forceInput(in, true);
    transformInput(in, false);
    return update(in, "registerClient");
  } 
  
  @ResourceOperation(
    description = "Deletes an OAuth client.",
    method = "DELETE",
    url = "/admin/oauth/client/{clientId}",	
    expandable = false)
  public IDataMap delete(final IDataMap in) throws AdminAPIException {
    try {
      final IDataCursor cur = in.getIData().getCursor();
      renameKey(cur, "clientId", "client_id");
     
      final IData clientRegistrationsValue = Service.doInvoke(QUERY_FOLDER, "removeClientRegistration", in.getIData());
      final IDataMap clientMap = new IDataMap(clientRegistrationsValue);
      // The removal service reports its outcome in message. Any message that does not contain
      // "Successful" becomes a 400 error, and a missing message counts as success.
      if (clientMap.containsKey("message") && 
        !clientMap.getAsNonEmptyString("message").contains("Successful")){
        throw new AdminAPIException(clientMap.getAsNonEmptyString("message"), 400);
      }
      return new IDataMap();

    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  }
  
  @ResourceOperation(
    description = "Updates the client information for an OAuth client with the specified client id.",
    method = "PUT",
    url = "/admin/oauth/clientsecretupdate/",
    in = "com.zallador.is.admin.rec.oauth.ClientRegistrationInput",
    out = "com.zallador.is.admin.rec.oauth.ClientRegistrationOutput",
    expandable = false)
  public IDataMap updateClientSecrets(final IDataMap in) throws AdminAPIException {
    try {
      final IDataCursor cur = in.getIData().getCursor();
      renameKey(cur, "clientId", "client_id");
      
      // Only client_id is required; any other keys are passed to the service as they are.
      checkInputRequirements("client_id", in);
      final IData clientRegistrations = Service.doInvoke(QUERY_FOLDER, "updateClientSecret", in.getIData());
      final IDataMap clientMap = new IDataMap(clientRegistrations);
      // Builds a new response with only the id, the new secret and a localized message, so the
      // secret is returned unmasked, unlike the other reads.
      return new IDataMap("client_id", clientMap.getAsString("client_id"), "client_secret", clientMap.getAsString("client_secret"), "message",
        BundleUtil.getString(getBundle(), "ISS.0010.8094", (Object[])null));
      
    } catch (final Exception e) {
      throw AdminAPIUtils.newAdminAPIException(e);
    }
  } 
  
  /**
   * Shared tail of create, replace and patch: runs rootService and then reads the client back, so
   * the caller gets the stored record in API shape.
   */
  private IDataMap update(final IDataMap in, final String rootService) throws AdminAPIException {
    try {

      final IData clientRegistrationsValue = Service.doInvoke(QUERY_FOLDER, rootService, in.getIData());
      final IDataMap clientMap = new IDataMap(clientRegistrationsValue);
      // client_id is taken from the write service's output, not from the input. This covers POST,
      // where forceInput removed any client_id.
      final IDataMap inputMap = new IDataMap("client_id", new IDataMap(clientRegistrationsValue).get("client_id"));
      inputMap.put("message", clientMap.get("message"));
      return getClientWithID(inputMap);
    } catch (final Exception e) {
      // Any failure here, including one in the read-back, is mapped with status 400 and the false
      // flag.
      throw AdminAPIUtils.newAdminAPIException(e, 400, false);
    }
  }
  
  private void validateStringArray(final IDataMap in, final String key, final String name) throws AdminAPIException {
    if (!(in.get(key) instanceof String[]) && !(in.get(key) instanceof Object[] && ((Object[]) in.get(key)).length == 0)) {
      throw new AdminAPIException("30.327", new Object[] { name}, 400);
    } else {

      final String[] keyVals = in.getAsStringArray(key);
      if (keyVals != null) {
        final List<String> keyList = Arrays.asList(keyVals);
        if (keyList.contains("")) {
          throw new AdminAPIException(name + " has an empty String", 400);
        }
      }
    }
  }
  
  /**
   * Full-record validation for POST and PUT. It requires seven keys, a non-blank name and at least
   * one grant flag set to true. It also requires redirect_uris when the authorization code or
   * implicit grant is on.
   */
  private void forceInput(final IDataMap in, final boolean post) throws AdminAPIException {
    checkInputRequirements("enabled", in);
    checkInputRequirements("name", in);
    checkInputRequirements("description", in);
    checkInputRequirements("tokenLifetime", in);
    checkInputRequirements("tokenRefreshCount", in);
    checkInputRequirements("type", in);
    checkInputRequirements("version", in);
    
    if (in.getAsString("name").trim().isBlank()) {
      throw new AdminAPIException("30.928", new Object[] { "name"}, 400);
    }
    
    // If none of the four grant flags is true, the request is rejected with 30.713.
    if (!in.getAsBoolean("authorizationCodeGrant") && !in.getAsBoolean("clientCredentialsGrant") && !in.getAsBoolean("implicitGrant") &&
      !in.getAsBoolean("resourceOwnerCredentialsGrant")) {
      throw new AdminAPIException("30.713", new Object[] {}, 400);
    }
    if (in.containsKey("authorizationCodeGrant") && in.getAsBoolean("authorizationCodeGrant") || in.containsKey("implicitGrant") &&
      in.getAsBoolean("implicitGrant")) {
      checkInputRequirements("redirect_uris", in);
    }
    
    // client_secret is always removed, and client_id is removed only for POST.
    in.remove("client_secret");
    if (post) {
      in.remove("client_id");
    }
  }
  
  private void checkInputRequirements(final String key, final IDataMap in) throws AdminAPIException {
    // A key that is present with a null value fails the same way as a missing key.
    if (in.get(key) == null) {
      throw new AdminAPIException("30.157", new Object[] { key}, 400);
    }
  }
  
  private boolean validateBooleanInput(final String key, final IDataMap in) throws AdminAPIException {
    // Only a real Boolean is accepted; the string "true" fails with 30.291. Callers ignore the
    // returned value.
    if (in.get(key) instanceof Boolean) {
      return in.getAsBoolean(key);
    } else {
      throw new AdminAPIException("30.291", new Object[] { key}, 400);
    }
  }
  
  private void validateLongInput(final String key, final IDataMap in) throws AdminAPIException {
    // Only a Long passes. tokenLifetime may go down to -2 and the other keys down to -1. For
    // example, tokenLifetime -3 gives 30.711, tokenRefreshCount -2 gives 30.712, and an Integer 5
    // fails the instanceof test.
    if (!(in.get(key) instanceof Long) || key.equals("tokenLifetime") && Long.parseLong(in.getAsNonEmptyString(key)) < -2 ||
      !key.equals("tokenLifetime") && Long.parseLong(in.getAsNonEmptyString(key)) < -1) {
      if (key.equals("tokenLifetime")) {
        throw new AdminAPIException("30.711", new Object[] { key}, 400);
      } else {
        throw new AdminAPIException("30.712", new Object[] { key}, 400);
      }
    }

  }
  
  /**
   * Walks the stored record. For redirect_uris and scopes present in the input, a null or empty
   * value clears the list and its dsp_ counterpart. A non-empty value is joined with the stored
   * list. Any other stored key is copied only if the input lacks it, so input values win.
   */
  private void mergeInput(final IDataMap in, final IData clientRegistrationsFetched) throws AdminAPIException {
    final IDataCursor cur = clientRegistrationsFetched.getCursor();
    while (cur.next()) {
      final String name = cur.getKey();
      if (name.equals("redirect_uris") && in.containsKey("redirect_uris") || name.equals("scopes") && in.containsKey("scopes")){
        // Reached only for keys transformInput has checked, so the value here is an array or null.
        if (in.get(name) == null || ((Object[])in.get(name)).length == 0) {
          in.put(name, null);
          if (name.equals("redirect_uris")) {
            in.put("dsp_redirect_uris", null);
          } else {
            in.put("dsp_scopes", null);
          }
        } else {
          checkArrayVals((Object[]) in.get(name), name);
          if (cur.getValue() != null && (in.get(name)) != null) {
            // The join is a set union: stored {a,b} plus input {b,c} gives {a,b,c}. HashSet does
            // not fix the order, and a patch cannot drop a single value.
            final Set<String> inputScopes = new HashSet<>();
            Collections.addAll(inputScopes, (String[]) in.get(name));
            final Set<String> existingScopes = new HashSet<>();
            Collections.addAll(existingScopes, (String[]) cur.getValue());
            existingScopes.addAll(inputScopes);
            in.put(name, existingScopes.toArray(new String[0]));

          }
          if (name.equals("scopes")) {
            // Once a list is supplied, its dsp_ field is set to an empty string.
            in.put("dsp_scopes", "");
          } else {
            in.put("dsp_redirect_uris", "");
          }
        }
        
      } else if (!in.containsKey(name)){
    	in.put(name, cur.getValue());
      }
    }
  }
  
  private void checkArrayVals(final Object[] array, final String key) throws AdminAPIException {
    for (final Object val : array) {
      // A null element makes the whole request fail with 400, and the message names the list.
      if (val == null) {
        throw new AdminAPIException(key + " can not have a null value.", 400);
      }
    }
  }  
  
  /**
   * Validates the types and converts typed values to strings first, and only then renames the keys
   * to their service names. It lowercases type and checks the two list fields.
   */
  private void transformInput(final IDataMap inputMap, final Boolean patch) throws AdminAPIException {
    changeLongToString(inputMap, "tokenLifetime");
    changeLongToString(inputMap, "tokenRefreshCount");
    changeLongToString(inputMap, "version"); 
    changeBooleanToString(inputMap, "authorizationCodeGrant");
    changeBooleanToString(inputMap, "clientCredentialsGrant");
    changeBooleanToString(inputMap, "enabled");
    changeBooleanToString(inputMap, "implicitGrant");
    changeBooleanToString(inputMap, "resourceOwnerCredentialsGrant");
    changeToString(inputMap, "name");
    changeToString(inputMap, "description");
    // The renames run after the conversions because the change methods look fields up by their
    // camelCase names.
    final IDataCursor cur = inputMap.getIData().getCursor();
    renameKey(cur, "tokenLifetime", "token_lifetime");
    renameKey(cur, "tokenRefreshCount", "token_refresh_limit");
    renameKey(cur, "authorizationCodeGrant", "authorization_code_allowed");
    renameKey(cur, "implicitGrant", "implicit_allowed");
    renameKey(cur, "resourceOwnerCredentialsGrant", "owner_credentials_allowed");
    renameKey(cur, "clientCredentialsGrant", "client_credentials_allowed");
    renameKey(cur, "requirePKCE", "require_pkce");
    renameKey(cur, "description", "notes");
    inputMap.remove("globalAccessTokenLiftime");
    inputMap.remove("client_secret");
    // getAsNonEmptyString is checked for null first, so an empty type is left as it is.
    if (inputMap.containsKey("type") && inputMap.getAsNonEmptyString("type") != null) {
      inputMap.put("type", inputMap.getAsNonEmptyString("type").toLowerCase());
    }
    
    if (inputMap.containsKey("redirect_uris")) {
      validateStringArray(inputMap, "redirect_uris", "redirect_uris");
      // In PATCH, a list that getAsStringArray cannot read is dropped, so mergeInput then keeps
      // the stored value.
      if (patch && inputMap.getAsStringArray("redirect_uris") == null) {
        inputMap.remove("redirect_uris");
      }
    }
    if (inputMap.containsKey("scopes")) {
      validateStringArray(inputMap, "scopes", "scopes");
      if (patch && inputMap.getAsStringArray("scopes") == null) {
        inputMap.remove("scopes");
      }
    }
    if (!patch) {
      // For PUT and POST, the same case is sent as an explicit null, which clears the list.
      if (inputMap.containsKey("redirect_uris") && inputMap.getAsStringArray("redirect_uris") == null) {
        inputMap.put("redirect_uris", null);
      }
      if (inputMap.containsKey("scopes") && inputMap.getAsStringArray("scopes") == null) {
        inputMap.put("scopes", null);
      }
    }

  }
  
  /**
   * Mirrors transformInput for output. It renames the service keys back, drops the approval-page
   * and dsp_ fields, turns numeric strings into Long and flags into Boolean, and masks the secret.
   */
  private IDataMap transformOutput(final IDataMap client) {
    final IDataCursor cur = client.getIData().getCursor();
    renameKey(cur, "token_lifetime", "tokenLifetime");
    renameKey(cur, "require_pkce", "requirePKCE");
    renameKey(cur, "token_refresh_limit", "tokenRefreshCount" );
    renameKey(cur, "authorization_code_allowed", "authorizationCodeGrant");
    renameKey(cur, "implicit_allowed", "implicitGrant");
    renameKey(cur, "owner_credentials_allowed", "resourceOwnerCredentialsGrant");
    renameKey(cur, "client_credentials_allowed", "clientCredentialsGrant");
    renameKey(cur, "notes", "description");
    client.remove("approvalpg_logo_filename");
    client.remove("approvalpg_footer");
    client.remove("approvalpg_heading");
    client.remove("approvalpg_title");
    client.remove("approvalpg_filename");
    client.remove("dsp_redirect_uris");
    client.remove("dsp_scopes");
    changeStringToLong(client, "tokenLifetime");
    changeStringToLong(client, "tokenRefreshCount");
    changeStringToLong(client, "version");
    // The flags are rewritten as Boolean values, since the service returns them as strings.
    client.put("authorizationCodeGrant", client.getAsBoolean("authorizationCodeGrant"));
    client.put("clientCredentialsGrant", client.getAsBoolean("clientCredentialsGrant"));
    client.put("enabled", client.getAsBoolean("enabled"));
    client.put("implicitGrant", client.getAsBoolean("implicitGrant"));
    client.put("resourceOwnerCredentialsGrant", client.getAsBoolean("resourceOwnerCredentialsGrant"));
    // A present but null list becomes an empty array, so clients never see null for redirect_uris
    // or scopes.
    if (client.containsKey("redirect_uris") && client.get("redirect_uris") == null) {
      client.put("redirect_uris", new String[0]);
    }
    if (client.containsKey("scopes") && client.get("scopes") == null) {
      client.put("scopes", new String[0]);
    }
    
    String val = client.getAsNonEmptyString("globalAccessTokenLiftime");
    if (val != null) {
      // The unit suffix is stripped before parsing. For example, "3600 seconds" becomes
      // globalAccessToken 3600L, while a value in any other format would throw
      // NumberFormatException.
      val = val.replace(" seconds", "");
      client.put("globalAccessToken", Long.valueOf(Long.parseLong(val)));
    } 

    client.remove("globalAccessTokenLiftime");
    // The secret is always replaced with a fixed mask, whatever the service returned.
    client.put("client_secret", "*******");
    return new IDataMap(client);
  }  
  
  protected void changeStringToLong(final IDataMap map, final String key) {
    if (map.containsKey(key)) {
      final String strValue = map.getAsNonEmptyString(key);
      // When getAsNonEmptyString yields null, the key is kept with a null value instead of being
      // removed.
      if (strValue == null) {
        map.put(key, null);
      } else {
        map.put(key, Long.parseLong(strValue));
      }
    }
  }
  
  protected void changeLongToString(final IDataMap map, final String key) throws AdminAPIException {
    if (map.containsKey(key)) {
      // Validation comes first, so only a Long in the allowed range is turned into its decimal
      // string.
      validateLongInput(key, map);
      map.put(key, map.getAsNonEmptyString(key));
    }
  }
  
  protected void changeBooleanToString(final IDataMap map, final String key) throws AdminAPIException {
    if (map.containsKey(key)) {
      validateBooleanInput(key, map);
      map.put(key, map.getAsNonEmptyString(key));
    }
  }  
  
  protected void changeToString(final IDataMap map, final String key) {
    if (map.containsKey(key)) {
      map.put(key, map.getAsNonEmptyString(key));
    }
  }
  
  protected void renameKey(final IDataCursor cur, final String key, final String newKey) {
    // Only the first matching key is renamed, and an absent key leaves the cursor data unchanged.
    if (cur.first(key)) {
      cur.setKey(newKey);
    }
  }
  
  private IDataMap createLinkWithID(final IDataMap facilityContent) {
    // Callers pass this only after checking that clients is not null.
    final IData[] clients = facilityContent.getAsIDataArray("clients");
    final IDataMap output = new IDataMap();
    final List<IData> clientList = new ArrayList<>();
    for (final IData client : clients) {
      final IDataMap clientMap = new IDataMap(client);
      String id = clientMap.getAsNonEmptyString("client_id");
      final String name = clientMap.getAsNonEmptyString("name");
      // Each link is built from the client's name and the path admin/oauth/client/{client_id}.
      final IData loggerLink = AdminAPIUtils.makeLink(name, "admin", "oauth", "client", id);
      clientList.add(loggerLink);

    }
    final IData[] loggerArray = new IData[clientList.size()];
    output.put("clients", clientList.toArray(loggerArray));
    return output;
  }
  
}
