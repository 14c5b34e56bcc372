/*
 * Serves GET, PATCH and PUT for the server-wide OAuth settings through the wm.server.oauth
 * getOAuthSettings and setOAuthSettings services. A write first renames the *Seconds lifetime keys
 * to their stored names. It then checks types, values and the authorization server alias, and for
 * PATCH it merges the request over the current settings before saving. Every write ends by reading
 * the settings again through getSetting, which converts value types, renames keys back and adds
 * any message the save returned. Errors reach the caller as AdminAPIException, mostly with status
 * 400.
 */
package com.zallador.is.admin.res.security.oauth;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.Validator;
import com.zallador.is.oauth.OAuthConstants;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.List;

@Resource(name="OAuth global settings")
public class GlobalSetting {
	
	private static final String QUERY_FOLDER = "wm.server.oauth";
	/**
	 * Status used for the validation errors in this class; it repeats OAuthFields.ERROR400 as an
	 * instance field.
	 */
	private final int ERROR400 = 400;
	
	   @ResourceOperation(
	    description="Retrieves the global OAuth settings.", 
	    method="GET", 
	    url="/admin/oauth/globalsetting", 
	    out="com.zallador.is.admin.rec.oauth.OAuthGlobalSetting", 
	    expandable=false
	)
    public IDataMap get(IDataMap in)throws AdminAPIException
    {
        // No message is added on a plain read.
        return getSetting(null);
    }

    /**
     * An AdminAPIException is passed through unchanged, while any other failure is wrapped with
     * status 400.
     */
    public IDataMap getSetting(String message) throws AdminAPIException {
        IDataMap globalOauthSetting=null;
        try {
        	IData globalOauth=Service.doInvoke(QUERY_FOLDER, "getOAuthSettings",  null);
            globalOauthSetting=new IDataMap(globalOauth);
            transformOutput(globalOauthSetting);
            if (message!=null)
                globalOauthSetting.put("message", message);
        } catch (AdminAPIException aae) {
        	throw aae;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, ERROR400, false);
        }
        return globalOauthSetting;
    }

	   @ResourceOperation(
	    description="Updates the global OAuth settings.", 
	    method="PATCH", 
	    url="/admin/oauth/globalsetting/", 
	    in = "com.zallador.is.admin.rec.oauth.OAuthGlobalSetting", 
	    out="com.zallador.is.admin.rec.oauth.OAuthGlobalSetting", 
	    expandable=false
	)
    public IDataMap patch(IDataMap in) throws AdminAPIException
    {
        // PATCH skips the required-field check and merges the request with the stored settings.
        return update(in, true);
    }


   @ResourceOperation(
    description="Replaces the global OAuth settings.", 
    method="PUT", 
    url="/admin/oauth/globalsetting/", 
    in = "com.zallador.is.admin.rec.oauth.OAuthGlobalSetting", 
    out="com.zallador.is.admin.rec.oauth.OAuthGlobalSetting", 
    expandable=false
)
   
	public IDataMap put(IDataMap in) throws AdminAPIException
    {
        // PUT requires every field that requiredInputValidator lists and saves the request without
        // merging.
        return update(in, false);
    }

    private IDataMap update (IDataMap in, Boolean partialUpdate) throws AdminAPIException {
        IData globalOauthSetting=null;
        String message=null;
        // Renaming runs before validation, so validateInput and requiredInputValidator look up
        // authCodeLifetime and accessTokenLifetime, not the *Seconds names the client sent.
        transferInputFieldName(in);
        try {
        	validateInput(in,partialUpdate);
        	
            if (partialUpdate) {
                // For PATCH the current settings are read and overlaid with the request, so fields
                // not sent keep their stored values.
                IData globalOauth=Service.doInvoke(QUERY_FOLDER, "getOAuthSettings",  null);
                IDataMap fetchedData = new IDataMap(globalOauth);
                mergeData(fetchedData,in);
                in = fetchedData;
            }
            globalOauthSetting=Service.doInvoke(QUERY_FOLDER, "setOAuthSettings",  in.getIData());
            // The message the save returns is handed to getSetting, so the response is the re-read
            // settings plus that message.
            message=new IDataMap(globalOauthSetting).getAsNonEmptyString("message");
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
        return getSetting(message);
    }
    
	/**
	 * Copies each request key onto the fetched settings, so a duplicate key takes the request
	 * value.
	 */
	private void mergeData(IDataMap fetchedData, IDataMap in) {
        IDataCursor cur = in.getIData().getCursor();
        while(cur.next())
            fetchedData.put(cur.getKey(), cur.getValue());
        cur.delete();
    }
    
	private void validateInput(IDataMap in, boolean partialUpdate) throws AdminAPIException {
		// An empty body is rejected with 30.334 even for PATCH.
		if (in.isEmpty())   
			throw new AdminAPIException("30.334", null, ERROR400);
		if (!partialUpdate)
			requiredInputValidator(in);
		if (in.containsKey("authServerAlias"))
		    serverValidation(in.getAsString("authServerAlias"));
	   	if (in.containsKey("authCodeLifetime")) {
	   		// The value must be a Long or Integer object, so a string such as "600" fails with
	   		// 30.177 before Validator sees it; the Validator error names the field
	   		// authCodeLifetimeSeconds, as the client knows it.
	   		validateNumberInput(in, "authCodeLifetime");
	   		String codeLifetime = in.getAsString("authCodeLifetime");
	   		Validator.validateInteger(codeLifetime, "authCodeLifetimeSeconds", true);
	   	}
	   	if (in.containsKey("accessTokenLifetime")) {
	   		validateNumberInput(in, "accessTokenLifetime");
	   		String tokenLifetime = in.getAsString("accessTokenLifetime");
	   		// -1 skips the Validator check but must still be a number object, so -1 passes while
	   		// "-1" fails with 30.177.
	   		if(!tokenLifetime.equals("-1"))
                Validator.validateInteger(tokenLifetime, "accessTokenLifetimeSeconds", true);
	   	}
	   	// Only the exact strings credentials and session are accepted; a null value is caught
	   	// first and fails with the same 30.9997.
	   	if (in.containsKey("tokenEndpointAuth"))
            if(in.get("tokenEndpointAuth")==null || (!in.getAsNonEmptyString("tokenEndpointAuth").equals("credentials") && !in.getAsNonEmptyString("tokenEndpointAuth").equals("session")))
                throw new AdminAPIException("30.9997",new Object[] {"tokenEndpointAuth", "credentials, session"}, ERROR400);
		// requireHTTPS must be a Boolean object, so the string "true" fails with 30.291.
		if (in.containsKey("requireHTTPS"))
			if (!(in.get("requireHTTPS") instanceof Boolean))
				throw new AdminAPIException("30.291",new Object[] {"requireHTTPS"}, ERROR400);
	}
	
	/**
	 * Checks the runtime type only, not the range, so a String or Double value is rejected.
	 */
	private void validateNumberInput(IDataMap in,String name) throws AdminAPIException {
		if (!(in.get(name) instanceof Long || in.get(name) instanceof Integer))
			throw new AdminAPIException("30.177",new Object[] {name}, ERROR400);
	}
	
	/**
	 * Checks the five fields in a fixed order and reports only the first one absent, with 30.491.
	 */
	private void requiredInputValidator(IDataMap in) throws AdminAPIException {
		if (!in.containsKey("requireHTTPS"))
			throw new AdminAPIException("30.491",new Object[] {"requireHTTPS"}, ERROR400);
		if ((!in.containsKey("authServerAlias")))
			throw new AdminAPIException("30.491",new Object[] {"authServerAlias"}, ERROR400);
		if ((!in.containsKey("authCodeLifetime")))
			throw new AdminAPIException("30.491",new Object[] {"authCodeLifetime"}, ERROR400);
		if ((!in.containsKey("accessTokenLifetime")))
			throw new AdminAPIException("30.491",new Object[] {"accessTokenLifetime"}, ERROR400);
		if ((!in.containsKey("tokenEndpointAuth")))
			throw new AdminAPIException("30.491",new Object[] {"tokenEndpointAuth"}, ERROR400);
	}
	
	/**
	 * The alias is accepted if it names an external authorization server, the server's own alias
	 * (local) or a key of wm.server.remote serverList. Otherwise the error lists these names; for
	 * example, "a, b, " is trimmed to "a, b".
	 */
	private void serverValidation(String serverName) throws AdminAPIException {
		List <String> serverNames = new ArrayList<String>();
		// The local default alias is accepted without a lookup.
		serverNames.add(OAuthConstants.DEFAULT_AUTHORIZATION_SERVER_ALIAS);
		StringBuilder serverLists = new StringBuilder();
		ExternalAuthorizationServer exServer = new ExternalAuthorizationServer();
		try {
			// A successful lookup accepts the name at once; only a failed lookup reaches the
			// checks below.
			exServer.getExternalServer(new IDataMap("name", serverName)); 
		} catch (AdminAPIException e) {
			// External server names go only into the error text; acceptance is decided by
			// serverNames, which holds the default alias and the remote server keys.
			IDataMap externalServerList = exServer.getExternalServerList(new IDataMap());
			IDataCursor exCur = externalServerList.getIData().getCursor();
			// Reads the array under the first key of the link-only list, which createLinkWithID
			// fills under authorizationServers; a null array adds no names.
			exCur.next();
			IData [] exServers = externalServerList.getAsIDataArray(exCur.getKey());
			if (exServers != null)
				for (IData server: exServers) 
					serverLists.append(new IDataMap(server).get("name")).append(", ");
			try {
				// Each key of the servers IData from serverList is taken as a remote alias; a
				// failure here is wrapped and thrown.
				IData remoteServerContent=(Service.doInvoke("wm.server.remote", "serverList", null)).getValues("servers");
				IDataCursor remoteServerList = remoteServerContent.getCursor();
				while(remoteServerList.next()) {
					String server = remoteServerList.getKey();
					serverNames.add(server);
				}
			}
			catch (Exception e2) {
				throw AdminAPIUtils.newAdminAPIException(e2);
			}
			// The error text lists external names first, then the default alias and remote
			// aliases.
			if (!serverNames.contains(serverName)) {
				for (String server: serverNames) 
					serverLists.append(server).append(", ");
				String ListOfServer = serverLists.toString();
				throw new AdminAPIException("30.9997",new Object[] {"authServerAlias", ListOfServer.substring(0, ListOfServer.length() - 2)}, ERROR400);
			}
		}
	}
    
	/**
	 * Replaces the two lifetimes with their BigDecimal readings and the two flags with their
	 * Boolean readings, then renames the lifetimes to their API names, so authCodeLifetime becomes
	 * authCodeLifetimeSeconds.
	 */
	private void transformOutput(IDataMap in) {
        in.replace("authCodeLifetime",in.getAsBigDecimal("authCodeLifetime"));
        in.replace("accessTokenLifetime",in.getAsBigDecimal("accessTokenLifetime"));
        in.replace("requireHTTPS",in.getAsBoolean("requireHTTPS"));
        in.replace("requirePKCE",in.getAsBoolean("requirePKCE"));
        IDataCursor cur = in.getIData().getCursor();
        renameKey(cur,"authCodeLifetime", "authCodeLifetimeSeconds");
        renameKey(cur,"accessTokenLifetime", "accessTokenLifetimeSeconds");
    }
	
	/**
	 * Undoes the renames made in transformOutput; keys not present are left as they are.
	 */
	private void transferInputFieldName(IDataMap in){
		IDataCursor cur = in.getIData().getCursor();
	    renameKey(cur,"authCodeLifetimeSeconds", "authCodeLifetime");
	    renameKey(cur,"accessTokenLifetimeSeconds", "accessTokenLifetime");
	}
	
    /**
     * Renames only the first entry with the key, in place; an absent key is a no-op.
     */
    private void renameKey(IDataCursor cur, String key, String newKey) {
        if (cur.first(key)) {
           cur.setKey(newKey);
        }
    }
}
