/*
 * Exposes REST admin operations on SFTP user aliases by turning each request into a call to a
 * built-in service in the wm.server.sftpclient folder. Write operations follow a fixed order:
 * check the payload, check whether the alias exists, call injectDefaultValues and validateInput
 * from the base class, and convert numeric fields to Integer. They then invoke the create or
 * update service and re-read the alias through get, so every response carries masked secrets.
 * Listing either links each alias or expands each one through get.
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.sftp.client.SFTPClientManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resource that defines operations on SFTP user 
 * aliases, Part of SFTP service.
 */
@Resource(name="SFTP user alias", tags="sftpuser")
public final class SFTPUserAliasResource extends BaseResource {
	/**
	 * Every invocation pairs this folder with one of the service names below.
	 */
	static final String SFTP_FOLDER="wm.server.sftpclient";
	static final String SVC_USER_ALIAS_LIST="listUserAliases";
	static final String SVC_USER_ALIAS_GET="getUserAlias";
	
	static final String SVC_USER_ALIAS_CREATE="createUserAlias";
	static final String SVC_USER_ALIAS_UPDATE="updateUserAlias";
	static final String SVC_USER_ALIAS_DELETE="removeUserAlias";
	
	/**
	 * Output key for the list response; it differs in case from the SFTPUserAliases key that the
	 * list service returns.
	 */
	static final String PARAM_ALIASES="sftpUserAliases";
	
	@ResourceOperation(
		description="Retrieves all SFTP user aliases.", 
		method="GET", 
		url="/admin/sftpuser",
		out="com.zallador.is.admin.rec.sftp.SFTPUserAliases"
	)
	public final IDataMap list(IDataMap in) throws AdminAPIException {
		// A non-empty input without an expand key is rejected with 400. Input that contains expand
		// passes even if it has other keys too.
		if (in.size() > 0) {
			if (!in.containsKey("expand")) {
				throw new AdminAPIException("30.513", new Object[0], HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
	
		boolean expand = in.getAsBoolean("expand");
				
		try {					
			List<IData> userAliasesList = new ArrayList<IData>();
			IData inData = IDataFactory.create();

			// The list service takes an empty input and returns its aliases under SFTPUserAliases.
			IData outData = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_LIST, inData);
			
			IDataMap outDataMap = new IDataMap(outData);
			IData[] userAliasArray = outDataMap.getAsIDataArray("SFTPUserAliases");
	
			IDataMap output = new IDataMap();
			// When the service returns no array, the response is an empty map with no
			// sftpUserAliases key.
			if (userAliasArray != null) {
				IData[] aliasArray = createUserAliasOutputArray(userAliasArray, expand);
				output.put(PARAM_ALIASES, aliasArray);
			}
			
			return output;
		}
		catch (AdminAPIException e) {
			throw e;
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}
	
	/**
	 * Builds one entry per alias, in the order the service returned them. In expand mode each
	 * entry is the full record from get, with secrets masked, at the cost of one extra service
	 * call per alias. Otherwise each entry is a link under admin/sftpuser/<name>.
	 */
	private IData[] createUserAliasOutputArray(IData[] userAliasArray, boolean expand) throws AdminAPIException {
		List<IData> userAliasList = new ArrayList<IData>();
		
		for(int i=0; i < userAliasArray.length; i++) {
			IData userAlias = userAliasArray[i];
			
			IDataMap aliasMap = new IDataMap(userAlias);
			String userAliasName = aliasMap.getAsNonEmptyString("alias");
			
			if (expand) {
				// get reads only the alias key, so expand has no effect there.
				IData inData = IDataFactory.create(new Object[][] {
						{"alias", userAliasName}, {"expand", Boolean.valueOf(true)} });
				IDataMap outMap = get(new IDataMap(inData));
				userAliasList.add(outMap.getIData());
			} else {
				IData aliasLink = AdminAPIUtils.makeLink(userAliasName,
						"admin", "sftpuser", userAliasName);
	
				userAliasList.add(aliasLink);
			}
		}
	
		IData[] aliasArray = new IData[userAliasList.size()];
		return userAliasList.toArray(aliasArray);
	}

	@ResourceOperation(
		description="Retrieves a specific SFTP user alias.", 
		method="GET", 
		url="/admin/sftpuser/{alias}",
		out="com.zallador.is.admin.rec.sftp.SFTPUserAliasOut"
	)
	public final IDataMap get(IDataMap in) throws AdminAPIException {
		// The alias comes from the path parameter and is mandatory.
		String userAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");

		IData inData = IDataFactory.create(new Object[][] {
			{"alias", userAliasName}
		});

		try {
			IData outData = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_GET, inData);
			// A null result means no such alias; code 30.517 with 400 is also used by put, patch
			// and delete for a missing alias.
			if (outData == null) {
				throw new AdminAPIException("30.517", new Object[]{userAliasName}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			
			IDataMap outDataMap = new IDataMap(outData);
			
			// Secrets are replaced, not removed: a password of "secret" becomes "******", while a
			// missing or empty value is left as it is.
			String password = outDataMap.getAsNonEmptyString("password");			
			if (!isEmpty(password)) {
				outDataMap.remove("password");
				outDataMap.put("password", "******");
			}
			
			String passPhrase = outDataMap.getAsNonEmptyString("passPhrase");
			if (!isEmpty(passPhrase)) {
				outDataMap.remove("passPhrase");
				outDataMap.put("passPhrase", "******");
			}
						
			return outDataMap;
		}
		catch (AdminAPIException e) {
			throw e;
		}
		catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}

	@ResourceOperation(
		description="Creates an SFTP user alias.", 
		method="POST", 
		url="/admin/sftpuser",
		in="com.zallador.is.admin.rec.sftp.SFTPUserAliasPostIn", 
		out="com.zallador.is.admin.rec.sftp.SFTPUserAliasOut"
	)
	public IDataMap post(IDataMap in) throws AdminAPIException  {
		try {
			checkEmptyPayload(in);
			
			String userAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
			// Creating an alias that already exists fails with 30.518 instead of overwriting it.
			if (aliasExists(userAliasName)) {
				throw new AdminAPIException("30.518", new Object[]{userAliasName}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			
			injectDefaultValues(in);
			
			validateInput(in);
			
			// String values are turned into Integer, so "30" becomes 30. A non-numeric value
			// throws NumberFormatException, which the generic catch reports as 500.
			convertToInt(in, "maximumRetries");
			convertToInt(in, "connectionTimeout");
			convertToInt(in, "sessionTimeout");
			convertToInt(in, "compressionLevel");
			
			IData result = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_CREATE, in.getIData());
			IDataMap indata = new IDataMap(result);
			
			// The create service's result is passed straight to get, so it must contain the alias
			// key.
			return get(indata);
		} catch(AdminAPIException aae) {
			throw aae;
		} catch(Exception e) {
			// Any failure other than AdminAPIException is reported as 500, carrying the
			// exception's message.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
		}
	}
	
	@ResourceOperation(
		description = "Replaces an SFTP user alias.", 
		method      = "PUT", 
		url         = "/admin/sftpuser/{alias}",
		in          = "com.zallador.is.admin.rec.sftp.SFTPUserAliasPutIn", 
		out         = "com.zallador.is.admin.rec.sftp.SFTPUserAliasOut"
	)
	public final IDataMap put(IDataMap in) throws AdminAPIException  { 
		// These checks run before the try block, so their AdminAPIException reaches the caller
		// directly.
		checkEmptyPayload(in);
		
		String userAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
		
		try {
			if (!aliasExists(userAliasName)) {
				throw new AdminAPIException("30.517", new Object[]{userAliasName}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
						
			injectDefaultValues(in);
			
			validateInput(in);
			
			convertToInt(in, "maximumRetries");
			convertToInt(in, "connectionTimeout");
			convertToInt(in, "sessionTimeout");
			convertToInt(in, "compressionLevel");
			
			// The request is sent as it is, without merging stored values; fields it omits are not
			// filled from the current alias, unlike patch.
			IData result = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_UPDATE, in.getIData());
			IDataMap indata = new IDataMap(result);
			
			return get(indata);
			
		} catch(AdminAPIException aae) {
			throw aae;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
		}
	}
	
	@ResourceOperation(
		description = "Updates an SFTP user alias.", 
		method      = "PATCH", 
		url         = "/admin/sftpuser/{alias}",
		in          = "com.zallador.is.admin.rec.sftp.SFTPUserAliasPatchIn", 
		out         = "com.zallador.is.admin.rec.sftp.SFTPUserAliasOut"
	)
	public final IDataMap patch(IDataMap in) throws AdminAPIException  { 
		checkEmptyPayload(in);
		
		String userAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
		
		try {
			if (!aliasExists(userAliasName)) {
				throw new AdminAPIException("30.517", new Object[]{userAliasName}, HttpURLConnection.HTTP_BAD_REQUEST);
			}
			
			injectDefaultValues(in);
			
			validateInput(in);
			
			convertToInt(in, "maximumRetries");
			convertToInt(in, "connectionTimeout");
			convertToInt(in, "sessionTimeout");
			convertToInt(in, "compressionLevel");
			
			// The stored record is read unmasked and overlaid with the request's non-null values,
			// so omitted fields keep their current settings.
			IData outData     = getAliasDetails(userAliasName);
			IDataMap outDataMap = new IDataMap(outData);
			IDataMap patchInputIData = preparePatchData(in,outDataMap);
			
			String authType = patchInputIData.getAsNonEmptyString("authenticationType");
			
			// When the request omits the password under password authentication, the stored
			// password value is passed to retrivePasswordAsString, and the resulting string is
			// sent to the update service in its place.
			if("password".equals(authType) && isEmpty(in.getAsString("password")))
			{
				String handle = patchInputIData.getAsNonEmptyString("password");
				String password = SFTPClientManager.getInstance().retrivePasswordAsString(null,handle);
				patchInputIData.put("password",password);
			}
			
			// The same substitution applies to passPhrase when authentication is publicKey.
			if("publicKey".equals(authType) && isEmpty(in.getAsString("passPhrase")))
			{
				String handle = patchInputIData.getAsNonEmptyString("passPhrase");
				String passPhrase = SFTPClientManager.getInstance().retrivePasswordAsString(null,handle);
				patchInputIData.put("passPhrase",passPhrase);
			}
						
			IData result = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_UPDATE, patchInputIData.getIData());
			IDataMap indata = new IDataMap(result);
						
			return get(indata);
			
		} catch(AdminAPIException aae) {
			throw aae;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
		}
	}
	
	/**
	 * Unlike get, this returns the raw record with secrets unmasked, which patch needs to merge
	 * values.
	 */
	private IData getAliasDetails(String userAliasName) throws Exception {
		IData inData = IDataFactory.create(new Object[][] {
				{"alias", userAliasName}
			});
		IData outData = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_GET, inData);
		
		if (outData == null) {
			throw new AdminAPIException("30.517", new Object[]{userAliasName}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		return outData; 
	}
	
	/**
	 * Mutates currentInputMap in place and returns it. Request values win, but null ones are
	 * skipped: with a stored port of 22 and a request port of null, 22 is kept.
	 */
	private IDataMap preparePatchData(IDataMap patchInputMap, IDataMap currentInputMap ) throws Exception{
				
		Set<Map.Entry<String, Object>> keys = patchInputMap.entrySet();
        for (Map.Entry<String, Object> entry : keys) {
            if(entry.getValue() != null)
            {
            	currentInputMap.put(entry.getKey(), entry.getValue());
            }
        }
		return currentInputMap;
	}
	
	@ResourceOperation(
		description="Deletes an SFTP user alias.", 
		method="DELETE", 
		url="/admin/sftpuser/{alias}"
	)
	public final IDataMap delete(IDataMap in) throws AdminAPIException {
		// The existence check runs outside the try block, so a missing alias yields 400 rather
		// than 500.
		String userAliasName = AdminAPIUtils.getRequiredStrParam(in, "alias");
		if (!aliasExists(userAliasName)) {
			throw new AdminAPIException("30.517", new Object[]{userAliasName}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
		IData inData = IDataFactory.create(new Object[][] {
				{"alias", userAliasName}
			});
		
		try {
			Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_DELETE, inData);
			
			// A successful delete returns an empty map.
			return new IDataMap();
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
		}	
	}
	
	/**
	 * Returns true only when some value in the returned record equals the name. Any exception
	 * during the lookup yields false, which callers treat as not found.
	 */
	private boolean aliasExists(String userAliasName) {
		IData inData = IDataFactory.create(new Object[][] {
				{"alias", userAliasName}
			});
		try {
			IData outData = Service.doInvoke(SFTP_FOLDER, SVC_USER_ALIAS_GET, inData);
			IDataMap aliasDataMap = new IDataMap(outData);
			
			if(aliasDataMap == null)
				return false;
				
			return aliasDataMap.containsValue(userAliasName);
		} catch(Exception e) {
			return false;
		}
	}
	
	private void checkEmptyPayload(IDataMap in) throws AdminAPIException { 	
		
		// A body that is empty, or that holds only the alias path parameter, has nothing to apply
		// and is rejected with 30.183.
		if (in.size() == 0 
				|| (in.size() == 1 && in.containsKey("alias"))) {
			throw new AdminAPIException("30.183", new Object[0], 400);
		}
	}
	
	private void convertToInt(IDataMap inDataMap, String key) throws AdminAPIException {
		// Keys that are absent or empty are left untouched, so optional numeric fields may stay
		// unset.
		if (inDataMap.containsKey(key)) {
			String value = inDataMap.getAsNonEmptyString(key);
			if (!isEmpty(value)) {
				inDataMap.put(key, Integer.parseInt(value));
			}
		}
	}
	
	/**
	 * True for null or zero length; whitespace-only strings count as non-empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
	
}
