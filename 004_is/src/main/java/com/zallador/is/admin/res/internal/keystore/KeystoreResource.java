/*
 * Exposes REST operations under /admin/keystore that read, list, create, replace, update and
 * delete keystore aliases by invoking services in the wm.server.security.keystore folder. Every
 * public operation delegates to a private helper that calls Service.doInvoke with "type" set to
 * "key", and converts any exception through AdminAPIUtils.newAdminAPIException. Create, replace
 * and update write through createStore and then read the alias back through getKeyStore, so the
 * response shows the stored state. Replace and update write only after that lookup already finds a
 * "keyStore" entry. The package-visible constants are shared with TruststoreResource.
 */
package com.zallador.is.admin.res.internal.keystore;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Supports managing Keystore .
 * 
 *
 */
@Resource(tags = {"keystore"})
public class KeystoreResource {

    // Service names inside SECURITY_FOLDER. The create service handles both adding and editing,
    // selected by the "mode" value that createKeystore sets, and TruststoreResource reuses these
    // package-visible names.
    final static String SVC_KEYSTORE_CREATE = "createStore";
    final static String SVC_KEYSTORE_GET = "getKeyStore";

	static final String SVC_KEYSTORE_DELETE = "deleteStore";
	private static final String SVC_KEYSTORE_LIST = "listKeyStores";
	// Folder of server services that every call in this class and in TruststoreResource invokes.
	static final String SECURITY_FOLDER = "wm.server.security.keystore";

    /**
     * 
     * 들어 오는 keystoreName의 키를 가져옵니다.
     * @param in 입력 DataMap  
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Retrieves the requested keystore alias.",
                       method = "GET",
                       url = "/admin/keystore/{keyStoreName}",
                       out = "com.zallador.is.admin.rec.keystore.KeystoreOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
    	
        // Fails before any service call when the path parameter is absent; the exact rejection
        // rules live in AdminAPIUtils.
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        try {
        	IData outData = getKeystore(keystoreName);
        	IDataMap outKeystore = new IDataMap(outData);

        	/*
        	 * If a keystore is not available returns errorMessage
        	 */
            if(outKeystore.containsKey("keyStore") )
            {
            	// Unwraps the nested record so the caller receives the alias fields directly
            	// rather than the service's envelope.
            	outKeystore = outKeystore.getAsIDataMap("keyStore");
            }
            else
            {          
            	// When no alias is found, nothing is thrown: the service output is returned with
            	// an errorMessage added, built from message key 30.192 and the requested name.
            	String errorMsg = AdminAPIUtils.formatMessage("30.192", keystoreName);
                outKeystore.put("errorMessage", errorMsg);
            }
            
            return outKeystore;
        }
        
        catch (Exception e) {
            // Any failure, including one from the service call, is converted so callers see only
            // AdminAPIException.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Retrieves all keystore aliases.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Retrieves all keystore aliases.",
                       method = "GET",
                       url = "/admin/keystore/",
                       out = "com.zallador.is.admin.rec.keystore.Keystores")
    public IDataMap list(IDataMap in) throws AdminAPIException {
    	// When expand is true the full service output is returned; otherwise each alias is reduced
    	// to a link.
    	boolean expand = in.getAsBoolean("expand");
    	
        try {
        	List<IData> keystoreList = new ArrayList<IData>();
        	IData keyData = getAllKeystores();        	
        	
        	if (expand)
        	{
        		// Returns the listKeyStores output unchanged, with its full alias records.
        		return new IDataMap(keyData);
        	}

        	//convert to keystores 변환
        	IDataMap outKeystore = new IDataMap(keyData);
        	// Each element must carry a non-empty keyStoreName, which is read below to build its
        	// link.
        	IData[] keyStoreArray = outKeystore.getAsIDataArray("keyStores");

        	//call make link 링크 만들기
        	for (IData keystore : keyStoreArray) {
        		IDataMap keyMap = new IDataMap(keystore);
        		String keystoreName = keyMap.getAsNonEmptyString("keyStoreName"); 
        		
        		// The alias name serves both as the link label and as the last path segment after
        		// admin and keystore, so an alias named DEFAULT_KS gets a link whose path ends in
        		// admin, keystore, DEFAULT_KS.
        		IData keyLink = AdminAPIUtils.makeLink(keystoreName, "admin", "keystore", keystoreName);
        		// Add a link to the list 링크를 list에 추가
        		keystoreList.add(keyLink);	
        	}

        	// The array is sized to the list, so toArray fills and returns this same array; with
        	// two aliases the result holds two link entries in service order.
        	IData[] keyArray = new IData[keystoreList.size()];
            keyArray = keystoreList.toArray(keyArray);

        	// Wraps the links under keyStores, the same key the service output used.
        	return new IDataMap("keyStores",keyArray);
        }
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }


    /**
     * Creates a keystore alias.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Creates a keystore alias.",
                       method = "POST",
                       url = "/admin/keystore/",
                       in = "com.zallador.is.admin.rec.keystore.KeystoreIn",
                       out = "com.zallador.is.admin.rec.keystore.KeystoreOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
    	// Read before the write because createKeystore adds type and mode to this same map; the
    	// name is needed afterwards to re-read the stored alias.
    	String keystoreName = in.getAsNonEmptyString("keyStoreName");
    
        try { 
        	// With create set to true this selects edit_add mode and full field validation; a
        	// validation failure throws AdminAPIException with HTTP 400 before createStore is
        	// called.
        	createKeystore(in, true, true);
        	IDataMap getDataMap = new IDataMap(getKeystore(keystoreName));

         	// If the read-back finds no keyStore entry, the raw lookup output is returned with no
         	// error message.
         	if (!getDataMap.containsKey("keyStore"))
         	{
         		return getDataMap;
         	}

            return getDataMap.getAsIDataMap("keyStore");
        }
        catch (Exception e) {
        	// Clears the caller's input map, which createKeystore may already have filled with
        	// type and mode, before rethrowing.
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Replaces a keystore alias.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Replaces a keystore alias.",
                       method = "PUT",
                       url = "/admin/keystore/{keyStoreName}",
                       in = "com.zallador.is.admin.rec.keystore.KeystoreInUpdate",
                       out = "com.zallador.is.admin.rec.keystore.KeystoreOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        
        try {
        	// The alias is looked up first, so an unknown name yields an errorMessage response
        	// instead of a write.
        	IDataMap getKeyMap = new IDataMap(getKeystore(keystoreName));
         	//If keystore exists
        	if (getKeyMap.containsKey("keyStore")) {
        		// Edit mode with full validation, so a replace must supply every required field.
        		createKeystore(in, false, true);
         		IDataMap keyDataMap = new IDataMap(getKeystore(keystoreName));

         		return keyDataMap.getAsIDataMap("keyStore");
         	}
         	else
         	{
        		String errorMsg = AdminAPIUtils.formatMessage("30.192", keystoreName);
        		getKeyMap.put("errorMessage", errorMsg);
         		return getKeyMap;
         	}
        }
        catch (Exception e) {
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }          
    }

    /**
     * Updates a keystore alias.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Updates a keystore alias.",
                       method = "PATCH",
                       url = "/admin/keystore/{keyStoreName}",
                       in = "com.zallador.is.admin.rec.keystore.KeystoreInUpdate",
                       out = "com.zallador.is.admin.rec.keystore.KeystoreOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        
        try {
        	IDataMap getKeyMap = new IDataMap(getKeystore(keystoreName));
         	//If keystore exists
        	if (getKeyMap.containsKey("keyStore")) {
        		// Edit mode without validation, so a partial update can send only the fields it
        		// changes; createStore receives whatever fields the map holds.
        		createKeystore(in, false, false);
         		IDataMap keyDataMap = new IDataMap(getKeystore(keystoreName));

         		return keyDataMap.getAsIDataMap("keyStore");
         	}
         	else
         	{
        		String errorMsg = AdminAPIUtils.formatMessage("30.192", keystoreName);
        		getKeyMap.put("errorMessage", errorMsg);

         		return getKeyMap;
         	}
        }
        catch (Exception e) {
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }                  
    }

    /**
     * Deletes a keystore alias.
     * @param in 입력 DataMap
     * @return DataMap
     */
    @ResourceOperation(description = "Deletes a keystore alias.",
                       method = "DELETE",
                       url = "/admin/keystore/{keyStoreName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {

        try {
        	// The whole input map, with type set to key, is passed to deleteStore, and the service
        	// output is not examined.
        	deleteKeystore(in);        	
        }
        catch (Exception e) {
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }

		// Success returns an empty map.
		return new IDataMap();
    }

    /**
     * Create/Edit a Keystore alias
     */
    private IData createKeystore(IDataMap inputMap, boolean create, boolean validateAllFields) throws Exception {
    	// This writes into the caller's map, so type and mode become part of the request forwarded
    	// to the service and stay in that map afterwards.
    	inputMap.put("type", "key");

        IData response = null;
    	if (create) {
            inputMap.put("mode", "edit_add");
    	}
    	else
    	{
    		inputMap.put("mode", "edit_edit");
    	}

    	if (validateAllFields)
    	{
    		// Runs after type and mode are set but before the service call, so a request that
    		// fails validation never reaches createStore.
    		validateKeystoreInputs(inputMap);
    	}

        response = Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_CREATE,  inputMap.getIData());

        return response;
    }

    /**
     * Delete a Keystore alias
     */
    private IData deleteKeystore(IDataMap inputMap) throws Exception {
        inputMap.put("type", "key");

        IData response = null;
        response = Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_DELETE, inputMap.getIData());

        return response;
    }

    /**
     * Get a single Keystore alias
     */
    private IData getKeystore(String keystoreName) throws Exception {
        // Builds a fresh request holding only type and name, so no other field from the caller's
        // input reaches getKeyStore.
        IData inData = IDataFactory.create(new Object[][]{{"type", "key"},
                                                          {"keyStoreName", keystoreName}});
        IData response = null;
        response = Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_GET, inData);
        return response;
    }

    /**
     * Get all keystore aliases
     */
    private IData getAllKeystores() throws Exception {
        IData response = null;
        // listKeyStores is called with an empty input.
        response = Service.doInvoke(SECURITY_FOLDER, SVC_KEYSTORE_LIST, IDataFactory.create());
        return response;
    }

    /**
     * Performs input validation on keystores.
     */
    void validateKeystoreInputs(IDataMap keystore) throws AdminAPIException {
        // All five fields are required, and a missing one is reported before the name, provider or
        // location checks run; type and password are checked only for presence.
        String keystoreName = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreName");
        String keystoreProvider = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreProvider");
        String keystoreLocation = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreLocation");
        AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreType");
        AdminAPIUtils.getRequiredStrParam(keystore, "keyStorePassword");

        if (nameContainsSpecialChars(keystoreName))
        {
        	String msg = AdminAPIUtils.formatMessage("30.189", keystoreName);
            throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }
        
        // The provider must match the name of a provider registered with java.security.Security in
        // this JVM.
        if (getJavaSecurityProvider(keystoreProvider) == null)
        {
        	String msg = AdminAPIUtils.formatMessage("30.190", keystoreProvider);
            throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }
        File f = new File(keystoreLocation);
        // The location is a path on the server's file system; it must exist and must not be a
        // directory, or the request fails with HTTP 400.
        if (!f.exists() || f.isDirectory())
        {
        	String msg = AdminAPIUtils.formatMessage("30.191", keystoreLocation);
            throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }
    
    // Scans the registered providers in order and returns the class name of the first whose name
    // equals providerName exactly, case included, or null if none does; callers use only the null
    // test.
    private String getJavaSecurityProvider(String providerName)
    {
    	String providerClass = null;

        Provider[] providers = Security.getProviders();
        
        if (providers != null && providers.length > 0) {
          for (int i = 0; i < providers.length; i++)
          {
            if (providers[i].getName().equals(providerName)) {
              providerClass = providers[i].getClass().getName();
              break;
            }
          }
        }
        return providerClass;
    }
    
    /**
     * Check if the keystores follows the naming convention 
     * @param keystoreName
     * @return true if the name contains characters other than letters, digits and underscores
     */
	private boolean nameContainsSpecialChars(String keystoreName) {
		// matches() requires the whole name to consist of one or more ASCII letters, digits or
		// underscores: store_1 matches and gives false, while my-store or an empty string does not
		// match and gives true.
		Pattern p = Pattern.compile("[a-zA-Z_0-9]+");
		boolean match = p.matcher(keystoreName).matches();
		
		if (match) {
			return false;
		}
		
		return true;
	}    
}
