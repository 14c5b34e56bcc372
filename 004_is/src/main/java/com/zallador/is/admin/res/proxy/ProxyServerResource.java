/*
 * Exposes the server's proxy alias settings as REST-style admin operations. Each operation calls a
 * service in the wm.server.proxy folder through Service.doInvoke and wraps any failure with
 * AdminAPIUtils.newAdminAPIException. Create, replace and update run the same sequence: check that
 * the alias exists, validate the request, convert it with processInput, write it with
 * addUpdateProxyServer, then read it back through get. Reads pass the stored record through
 * processOutput, which converts stored string fields to typed values and masks the password.
 */
package com.zallador.is.admin.res.proxy;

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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Resource(name = "Proxy server", tags = "proxy")
public class ProxyServerResource {
	
	/**
	 * Service folder that every Service.doInvoke call in this class targets.
	 */
	protected static final String PROXY_SERVER_FOLDER = "wm.server.proxy";
	
	/**
	 * Field names shared by request maps, service inputs and service outputs; processInput,
	 * processOutput and validateInput switch on these names.
	 */
	private static final String ALIAS_KEY = "proxyAlias";
	private static final String NEW_ALIAS_KEY = "newAlias";
	private static final String OLD_ALIAS_KEY = "oldAlias";
	private static final String HOST_KEY = "host";
	private static final String PORT_KEY = "port";
	private static final String USER_KEY = "username";
	private static final String PASS_KEY = "password";
	private static final String DEFAULT_KEY = "isDefault";
	private static final String PROTOCOL_KEY = "protocol";
	private static final String FTP_TYPE_KEY = "ftpType";
	private static final String SOCKS_VERSION_KEY = "socksVersion";
	private static final String MESSAGE_KEY = "message";
	private static final String STATUS_KEY = "status";
	
	/**
	 * Character class of characters not allowed in an alias; validateInput collects every match
	 * and reports all of them in one error.
	 */
	public static final String PROXY_SERVER_ALIAS_REGEX = "[- #&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	private Pattern aliasPattern = Pattern.compile(PROXY_SERVER_ALIAS_REGEX);
	
	@ResourceOperation(description = "Retrieves a proxy server alias.", method = "GET", url = "/admin/proxy/{proxyAlias}", out = "com.zallador.is.admin.rec.proxy.ProxyServerData")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		
		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
        // The lookup service receives only the alias, not the whole request.
        IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}}); 
		
		try {
			IData result = Service.doInvoke(PROXY_SERVER_FOLDER, "getProxyServerDetails", inData);
			IDataMap resultMap = new IDataMap(result);
			IData output = (IData) resultMap.get("proxyServerDetails");
			
			// A missing proxyServerDetails entry means no such alias, reported with status 404.
			if (output == null) {
				throw new AdminAPIException("30.341", new Object[] { alias }, 404);
			}
			
			return processOutput(output);
		} 
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}
	
	@ResourceOperation(description = "Retrieves all proxy server aliases.", method = "GET", url = "/admin/proxy/", out = "com.zallador.is.admin.rec.proxy.ProxyServers", expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {

		// When expand is true, each alias costs one extra get call; otherwise only links are
		// returned.
		boolean expand = in.getAsBoolean("expand");		
		IData result = null;
		
		try {
			result = Service.doInvoke(PROXY_SERVER_FOLDER, "getProxyServerAliases", IDataFactory.create());
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
		
		IDataMap resultMap = new IDataMap(result);
		String[] proxyServers = (String[]) resultMap.get("proxyAliases");
		
		IDataMap output = new IDataMap();
		IData[] proxies = createProxiesOutputArray(proxyServers, expand);
		output.put("proxies", proxies);
		
		return output;
	}
	
	@ResourceOperation(description = "Creates a proxy server alias.", method = "POST", url = "/admin/proxy/", in = "com.zallador.is.admin.rec.proxy.ProxyServerData", out = "com.zallador.is.admin.rec.proxy.ProxyServerData")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		
		try {
			String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
			
			// Creating an alias that already exists is rejected with status 400 instead of
			// silently overwriting it.
			if (aliasExists(alias)) {
				throw new AdminAPIException("30.346", new Object[] { alias }, 400);
			}
			
			// validateRequired is true, so every checked field must be present, as for a full
			// replace.
			validateInput(in, true);			
			addUpdateProxyServer(processInput(in));
			
			// Reads the new record back so the response matches what the server stored.
			return get(in);
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}		
	}
	
	/**
	 * Used for both create and update: the same createProxyServerAlias service is called, and the
	 * input must already be in stored form as produced by processInput.
	 */
	public void addUpdateProxyServer(IDataMap in) throws AdminAPIException {
		
		try {
			Service.doInvoke(PROXY_SERVER_FOLDER, "createProxyServerAlias", in.getIData());
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}
	
	@ResourceOperation(description = "Performs administrative actions on a proxy server alias.", method = "POST", url = "/admin/proxy/{proxyAlias}", out = "com.zallador.is.admin.rec.proxy.ProxyServerActionOut")
	@Parameter(description = "Enable or disable a proxy server alias.", name = "action", values = { "enable", "disable"})
	public IDataMap action(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
		String action = in.getAsNonEmptyString("action");
		
		IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}});
		IData result = null; 
		
		try {
			// Only the exact lowercase values enable and disable are accepted; anything else,
			// including a missing action, gets status 400.
			if ("enable".equals(action)) {
				result = Service.doInvoke(PROXY_SERVER_FOLDER, "enableProxyServerAlias", inData);
			} 
			else if ("disable".equals(action)) {
				result = Service.doInvoke(PROXY_SERVER_FOLDER, "disableProxyServerAlias", inData);
			} 
			else {
				throw new AdminAPIException("30.342", new Object[] { action, "enable", "disable" }, 400);
			}
			
			IDataMap resultMap = new IDataMap(result);			
			// Only the service's message is returned; all other result fields are dropped.
			Object[][] out = { { MESSAGE_KEY, resultMap.getAsString(MESSAGE_KEY) } };
			
			return new IDataMap(out);
		} 
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}	
	}
	
	@ResourceOperation(description = "Replaces a proxy server alias.", method = "PUT", url = "/admin/proxy/{proxyAlias}", in = "com.zallador.is.admin.rec.proxy.ProxyServerUpdate", out = "com.zallador.is.admin.rec.proxy.ProxyServerData")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		
		try {
			String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
			
			if (!aliasExists(alias)) {
				throw new AdminAPIException("30.341", new Object[] { alias }, 404);
			}
			
			// A replace validates every field as required, just like a create.
			validateInput(in, true);
			IDataMap processedInput = processInput(in);
			addUpdateProxyServer(processedInput);
			
			// processedInput is read back, not the request, because a rename has already moved the
			// new name into proxyAlias.
			return get(processedInput);
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}

	@ResourceOperation(description = "Updates a proxy server alias.", method = "PATCH", url = "/admin/proxy/{proxyAlias}", in = "com.zallador.is.admin.rec.proxy.ProxyServerUpdate", out = "com.zallador.is.admin.rec.proxy.ProxyServerData")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		
		try {
			String alias =  AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
		
			if (!aliasExists(alias)) {
				throw new AdminAPIException("30.341", new Object[] { alias }, 404);
			}
		
			// validateRequired is false, so only fields present in the request are checked.
			validateInput(in, false);
			// The current record is fetched in API form (boolean isDefault, numeric ftpType) so it
			// can be merged with the partial request before being converted back.
			IDataMap existingServer = get(in);		
			IDataMap mergedData = AdminAPIUtils.mergeInputs(in, existingServer, new String [] { ALIAS_KEY });
			IDataMap processedInput = processInput(mergedData);
			addUpdateProxyServer(processedInput);
		
			return get(processedInput);
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}
	
	@ResourceOperation(description = "Deletes a proxy server alias.", method = "DELETE", url = "/admin/proxy/{proxyAlias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		
		try {
			String alias =  AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
		
			if (!aliasExists(alias)) {
				throw new AdminAPIException("30.341", new Object[] { alias }, 404);
			}
		
			// The whole request map is passed to the delete service, not just the alias.
			Service.doInvoke(PROXY_SERVER_FOLDER, "deleteProxyServerAlias", in.getIData());
			
			return new IDataMap();
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}
	
	/**
	 * Converts an API request into the stored form and returns a new map built from it.
	 */
	private IDataMap processInput(IDataMap in) throws AdminAPIException {

		// isDefault is stored as "Y" or "N": true becomes "Y", false becomes "N", and an absent
		// value defaults to "N".
		if (in.containsKey(DEFAULT_KEY)) {
			in.put(DEFAULT_KEY, (boolean) in.get(DEFAULT_KEY) ? "Y" : "N");
		}
		else {
			in.put(DEFAULT_KEY, "N");
		}
		
		// Renaming: with proxyAlias "a" and newAlias "b", the result has proxyAlias "b" and
		// oldAlias "a", and newAlias is removed; an empty newAlias leaves the map unchanged.
		if (in.containsKey(NEW_ALIAS_KEY)) {
			
			String proxyAlias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
			String newAlias = in.getAsNonEmptyString(NEW_ALIAS_KEY);
			
			if (newAlias != null && !newAlias.isEmpty()) {
				in.put(ALIAS_KEY, newAlias);
				in.put(OLD_ALIAS_KEY, proxyAlias);
			
				in.remove(NEW_ALIAS_KEY);
			}	
		}
		
		return new IDataMap(in);
	}
	
	/**
	 * Builds the list response: either full records fetched through get or link entries made by
	 * AdminAPIUtils.makeLink.
	 */
	private IData[] createProxiesOutputArray(String[] proxyServers, boolean expand) throws AdminAPIException {
		
		List<IData> proxyList = new ArrayList<IData>();
		
		for (String alias : proxyServers) {

			if (expand) {
				// Each alias is fetched with its own get call, so a failure on any alias fails the
				// whole list.
				IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}, {"expand", true}}); 
				IDataMap expandedProxy = get(new IDataMap(inData));
				
				proxyList.add(expandedProxy.getIData());
			}
			else {
				IData proxyLink = AdminAPIUtils.makeLink(alias, "admin", "proxy",alias);
				proxyList.add(proxyLink);
			}
		}
		
		IData [] proxyArray = new IData[proxyList.size()];
		
		return proxyList.toArray(proxyArray);
	}
	
	/**
	 * Converts a stored record into API form and builds a new IData rather than editing the
	 * service result in place.
	 */
	private IDataMap processOutput(IData in) {
		
		IDataCursor cursor = in.getCursor();
		
		// The handle entry is deleted before copying so it never appears in the response; home
		// resets the cursor so the following next calls begin from the first remaining entry.
		if (cursor.first("handle")) {
			cursor.delete();
			cursor.home();
		}
		
		IData clonedIdata = IDataFactory.create();
		
		while (cursor.next()) {
			String key = cursor.getKey();
				
			switch (key) {
				case USER_KEY:
					// Whenever username is present, a password entry with the fixed mask "******"
					// is added beside it.
					clonedIdata.getCursor().insertAfter(key, cursor.getValue());
					clonedIdata.getCursor().insertAfter(PASS_KEY,  "******");
					break;

				case DEFAULT_KEY:	
					String value = (String) cursor.getValue();
					// Stored "Y" or "y" becomes true; any other value, including null, becomes
					// false.
					clonedIdata.getCursor().insertAfter(key, "Y".equalsIgnoreCase(value));						
					break;
					
				case FTP_TYPE_KEY:
					// Stored as a string, returned as an int, for example "3" becomes 3; a
					// non-numeric value throws NumberFormatException.
					clonedIdata.getCursor().insertAfter(key, Integer.parseInt((String)cursor.getValue()));	
					break;

				case SOCKS_VERSION_KEY:
					clonedIdata.getCursor().insertAfter(key, Integer.parseInt((String)cursor.getValue()));	
					break;
				
				default:	
					clonedIdata.getCursor().insertAfter(key, cursor.getValue());	
					break;
			}
		}
		
		return new IDataMap(clonedIdata);
	}
	
	/**
	 * Runs the same lookup as get but returns false instead of a 404 error; service failures
	 * propagate to the caller.
	 */
	private boolean aliasExists(String alias) throws Exception {
		           
    	IData inData = IDataFactory.create(new Object[][]{{ALIAS_KEY, alias}}); 
    	IData result = Service.doInvoke(PROXY_SERVER_FOLDER, "getProxyServerDetails", inData);	
		IDataMap resultMap = new IDataMap(result);
		IData output = (IData) resultMap.get("proxyServerDetails");
                
        if (output == null) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * With validateRequired false, each check runs only when its field is present, so a partial
     * update is checked only on the fields it changes.
     */
    private void validateInput(IDataMap in, boolean validateRequired) throws AdminAPIException {
    	
    	if (validateRequired || in.containsKey(ALIAS_KEY)) {
    		
    		String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS_KEY);
    		
    		StringBuilder badChars = new StringBuilder();
        	Matcher matcher = aliasPattern.matcher(alias);
        	
        	while (matcher.find()) {
        		badChars.append(matcher.group());
        	}
        	
        	if (badChars.length() > 0) {
        		throw new AdminAPIException("30.345", new Object[] { alias, badChars.toString()}, 400);
            }
    	}            	
    	
    	// host is checked for ASCII only when it is a non-null String; a value of any other type
    	// skips this check.
    	if ((validateRequired || in.containsKey(HOST_KEY)) && in.get(HOST_KEY) != null && in.get(HOST_KEY) instanceof String) {    
    		
			String host = AdminAPIUtils.getRequiredStrParam(in, HOST_KEY);
    		Validator.validateAscii(host, HOST_KEY);
		}
                
		if (validateRequired || in.containsKey(PORT_KEY)) {
			
			// port must be a Number; it is then range-checked from 0 to 65535 through its string
			// form.
			Number port = (Number) AdminAPIUtils.getRequiredParam(Number.class, in, PORT_KEY);
			
			if (port != null) {
				Validator.validateIntegerInRange(port.toString(), PORT_KEY, 0, 65535);
			}
        }
                
        if (validateRequired || in.containsKey(DEFAULT_KEY)) {
        	
        	// An isDefault key that is explicitly null is rejected with its own error before the
        	// type check.
        	if (in.containsKey(DEFAULT_KEY) && in.get(DEFAULT_KEY) == null) {
        		throw new AdminAPIException("30.349", new Object[] { in.get(DEFAULT_KEY) }, 400);
        	}
        	else {
        		Validator.validateFieldType(in, DEFAULT_KEY, AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN);
        	}
    	}
        
        if (validateRequired || in.containsKey(PROTOCOL_KEY)) {
        	
        	String protocol = AdminAPIUtils.getRequiredStrParam(in, PROTOCOL_KEY);
        	
            // HTTP and HTTPS need no extra fields; FTP and SOCKS each require their own numeric
            // field, and any other protocol is rejected.
            if (protocol.equals("HTTP") || protocol.equals("HTTPS")) {
            	/* do nothing */
            }
            else if (protocol.equals("FTP")) {
            	
            	Object ftpType = in.get(FTP_TYPE_KEY);
            	
        		if (ftpType == null) {
            		throw new AdminAPIException("30.5", new Object [] { FTP_TYPE_KEY }, 400);
            	}
        		else if (ftpType instanceof String) {
        			throw new AdminAPIException("30.169", new Object [] { FTP_TYPE_KEY }, 400);
        		}
             
            	// ftpType must be an integer from 0 to 7.
            	Validator.validateIntegerInRange(ftpType.toString(), FTP_TYPE_KEY, 0, 7);
            }
            
            else if (protocol.equals("SOCKS")) {
            	
            	Object socksVersion = in.get(SOCKS_VERSION_KEY);
            	
            	if (socksVersion == null) {
            		throw new AdminAPIException("30.5", new Object [] { SOCKS_VERSION_KEY }, 400);
            	}
            	else if (socksVersion instanceof String) {
            		throw new AdminAPIException("30.169", new Object [] { SOCKS_VERSION_KEY }, 400);
            	}
            	
            	if (socksVersion != null) {
            		
            		try {
                	
            			int i = Integer.parseInt(socksVersion.toString());
                
            			// Only SOCKS versions 4 and 5 are accepted.
            			if (i < 4 || i > 5) {
            				throw new AdminAPIException("30.348", new Object[] { socksVersion }, 400);
            			}
                	
            			if (i == 4) {
                    		// Version 4 does not take credentials, so supplying either one is an
                    		// error, and both are set to empty strings before saving.
                    		if (in.get(USER_KEY) != null || in.get(PASS_KEY) != null) {
                    			throw new AdminAPIException("Request specified Username or Password or both for socksVersion 4. Authentication not applicable for socksVersion 4", 400);
                    		}
                    		else {
                    			in.put(USER_KEY, "");
                    			in.put(PASS_KEY, "");
                    		}
            			}	
            		}
            		catch (NumberFormatException e) {
                		// Reached when socksVersion is a non-string value whose text is not an
                		// integer, for example 4.5.
                		String msg = AdminAPIUtils.formatMessage("30.169", "30.348");
            			throw new AdminAPIException(msg, 400);
            		}
            	}
            }
            else {
            	throw new AdminAPIException("30.344", new Object[] { protocol }, 400);
            }
    	}
    	
    	if (validateRequired || in.containsKey(STATUS_KEY)) {
    		
    		String status = in.getAsNonEmptyString(STATUS_KEY);
    			
    		// status is optional even when validateRequired is true; only a non-empty value that
    		// is neither Enabled nor Disabled is rejected.
    		if (status != null && !(status.equals("Enabled") || status.equals("Disabled"))) {
    			throw new AdminAPIException("30.347", new Object[] { status }, 400);
    		}
    	}
    }
}
