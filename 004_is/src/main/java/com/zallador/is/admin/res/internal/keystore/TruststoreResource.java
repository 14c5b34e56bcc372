/*
 * Exposes REST operations under /admin/truststore for truststore aliases, following the keystore
 * resource but sending "type" set to "trust" on every service request. It invokes the same
 * createStore, getKeyStore and deleteStore services through constants from KeystoreResource; only
 * the list operation uses its own service name. Writes go through createTruststore and are
 * followed by a fresh getTruststore read, so the response shows the stored alias. Replace and
 * update first confirm that the alias exists, and both run full field validation before writing.
 * Any exception is converted to AdminAPIException, and write failures also clear the caller's
 * input map.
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
 * Supports managing Truststore.
 * 
 *
 */
@Resource(tags = {"truststore"})
public class TruststoreResource {
    // The only truststore-specific service name; the folder and the other service names come from
    // KeystoreResource.
    private static final String SVC_TRUSTSTORE_LIST = "listTrustStores";

    /**
     * 들어 오는 keystoreName의 키를 가져옵니다.
     * @param in 입력 DataMap  
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Retrieves the requested truststore alias.",
                       method = "GET",
                       url = "/admin/truststore/{keyStoreName}",
                       out = "com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap get(IDataMap in) throws AdminAPIException {
        // Fails before any service call when the path parameter is absent.
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        
        try {
        	IData outData = getTruststore(keystoreName);
        	IDataMap outKeystore = new IDataMap(outData);

        	/*
        	 * If a keystore is not available returns errorMessage
        	 */
            if(outKeystore.containsKey("keyStore") )
            {
            	// Unwraps the nested record so the caller receives the alias fields directly.
            	outKeystore = outKeystore.getAsIDataMap("keyStore");
            }
            else
            {
            	// A missing truststore uses message key 30.193; the lookup output is still
            	// returned, with errorMessage added, rather than an exception.
            	String errorMsg = AdminAPIUtils.formatMessage("30.193", keystoreName);
                outKeystore.put("errorMessage", errorMsg);
            }
            
            return outKeystore;
        }
        catch (Exception e) {
        	// Any failure, including one from the service call, reaches the caller as
        	// AdminAPIException.
        	throw AdminAPIUtils.newAdminAPIException(e);
        }       
    }

    /**
     * Retrieves all truststore aliases.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Retrieves all truststore aliases.",
                       method = "GET",
                       url = "/admin/truststore/",
                       out = "com.zallador.is.admin.rec.keystore.Truststores")
    public IDataMap list(IDataMap in) throws AdminAPIException {
        // When expand is true the full listTrustStores output is returned; otherwise each alias
        // becomes a link.
        boolean expand = in.getAsBoolean("expand");
        
        try {
        	List<IData> truststoreList = new ArrayList<IData>();
        	IData trustData = getAllTruststores();
        	        	
        	if (expand)
        	{
        		return new IDataMap(trustData);
        	}
        	
        	IDataMap outTruststore = new IDataMap(trustData);
        	// The list is read from trustStores, while each element still names its alias under
        	// keyStoreName.
        	IData[] trustStoreArray = outTruststore.getAsIDataArray("trustStores");

        	//call make link 링크 만들기

            for (IData truststore : trustStoreArray) {
            	IDataMap cacheMap = new IDataMap(truststore);
            	String keystoreName = cacheMap.getAsNonEmptyString("keyStoreName");

            	// The alias name is both the link label and the last path segment after admin and
            	// truststore, so an alias named CA_STORE gets a link whose path ends in admin,
            	// truststore, CA_STORE.
            	IData cacheLink = AdminAPIUtils.makeLink(keystoreName, "admin", "truststore", keystoreName);
            	// Add a link to the list 링크를 list에 추가
            	truststoreList.add(cacheLink);
             }

            // Sized to the list, so toArray fills and returns this same array, one link per alias
            // in service order.
            IData[] keyArray = new IData[truststoreList.size()];
            keyArray = truststoreList.toArray(keyArray);

        	return new IDataMap("trustStores",keyArray);
        }
        catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }       
    }

    /**
     * Creates a truststore alias.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Creates a truststore alias.",
                       method = "POST",
                       url = "/admin/truststore/",
                       in = "com.zallador.is.admin.rec.keystore.TruststoreIn",
                       out = "com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {
    	// Read before the write because createTruststore adds type and mode to this same map; the
    	// name is needed afterwards for the read-back.
    	String keystoreName = in.getAsNonEmptyString("keyStoreName");
      	    	
        try {
        	// With create set to true this selects edit_add mode and full field validation; a
        	// validation failure throws HTTP 400 before createStore runs.
        	createTruststore(in, true, true);

        	//if create is successful
        	IDataMap getDataMap = new IDataMap(getTruststore(keystoreName));

        	// If the read-back finds no keyStore entry, the raw lookup output is returned with no
        	// error message.
        	if (!getDataMap.containsKey("keyStore"))
        	{
        		return getDataMap;
        	}
        	
        	return getDataMap.getAsIDataMap("keyStore");
        }
        catch (Exception e) {
        	// Clears the caller's input map, which may already hold the added type and mode,
        	// before rethrowing.
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }       
    }

    /**
     * Replaces a truststore alias.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Replaces a truststore alias.",
                       method = "PUT",
                       url = "/admin/truststore/{keyStoreName}",
                       in = "com.zallador.is.admin.rec.keystore.TruststoreInUpdate",
                       out = "com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap put(IDataMap in) throws AdminAPIException {
    	String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");

        try {
        	// The lookup comes first, so an unknown name yields an errorMessage response instead
        	// of a write.
        	IDataMap getKeyMap = new IDataMap(getTruststore(keystoreName));
        	if(getKeyMap.containsKey("keyStore"))
        	{
        		// Edit mode with full validation, so a replace must supply every required field.
        		createTruststore(in, false, true);
        		IDataMap keyDataMap = new IDataMap(getTruststore(keystoreName));

        		return keyDataMap.getAsIDataMap("keyStore");
        	}
        	else
        	{
        		String errorMsg = AdminAPIUtils.formatMessage("30.193", keystoreName);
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
     * Updates a truststore alias.
     * @param in 입력 DataMap
     * @return DataMap
     * @throws AdminAPIException 모든 오류는 이 예외로 변환되어 처리됩니다.
     */
    @ResourceOperation(description = "Updates a truststore alias.",
                       method = "PATCH",
                       url = "/admin/truststore/{keyStoreName}",
                       in = "com.zallador.is.admin.rec.keystore.TruststoreInUpdate",
                       out = "com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException {
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
          
        try {
        	IData getKeyData = getTruststore(keystoreName);
        	// Here existence is judged by the keyStore key in the result from getKeyStore.
        	if(getKeyData != null && new IDataMap(getKeyData).containsKey("keyStore"))
        	{
        		// Update also passes true for validateAllFields, so a truststore update must carry
        		// every required field, unlike the keystore update.
        		createTruststore(in, false, true);
        		IDataMap keyDataMap = new IDataMap(getTruststore(keystoreName));
        		return keyDataMap.getAsIDataMap("keyStore");
        	}
        	else
        	{
        		// Not found, or a null service result: returns a new map holding only
        		// errorMessage, not the lookup output as put does.
        		getKeyData = IDataFactory.create();
        		IDataMap keyDataMap = new IDataMap(getKeyData);

        		String errorMsg = AdminAPIUtils.formatMessage("30.193", keystoreName);
        		keyDataMap.put("errorMessage", errorMsg);

        		return keyDataMap;
        	}
        }
        catch (Exception e) {
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }        
    }

    /**
     * Deletes a truststore alias.
     * @param in 입력 DataMap
     * @return DataMap
     */
    @ResourceOperation(description = "Deletes a truststore alias.",
                       method = "DELETE",
                       url = "/admin/truststore/{keyStoreName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException {
    	// The name is required before the delete, so a request without it fails without invoking
    	// deleteStore.
    	AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
    	
        try {
        	// The whole input map, with type set to trust, is forwarded to deleteStore, and its
        	// output is not examined.
        	deleteTruststore(in);
        }
        catch (Exception e) {
        	in.clear();
        	throw AdminAPIUtils.newAdminAPIException(e);
        }

		return new IDataMap();
    }
    
    /**
     * Create/Edit a Truststore alias
     */
    private IData createTruststore(IDataMap inputMap, boolean create, boolean validateAllFields) throws Exception {
    	// This writes into the caller's map, so type and mode travel with the request and remain
    	// in that map afterwards.
    	inputMap.put("type", "trust");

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
    		// Runs after type and mode are set but before the service call, so an invalid request
    		// never reaches createStore.
    		validateTruststoreInputs(inputMap);
    	}

        // This is the same createStore service used for keystores; the type value trust is what
        // marks the request as a truststore.
        response = Service.doInvoke(KeystoreResource.SECURITY_FOLDER, KeystoreResource.SVC_KEYSTORE_CREATE,  inputMap.getIData());

        return response;
    }    
    
    /**
     * Delete a Truststore alias
     */
    private IData deleteTruststore(IDataMap inputMap) throws Exception {
        inputMap.put("type", "trust");

        IData response = null;
        response = Service.doInvoke(KeystoreResource.SECURITY_FOLDER, KeystoreResource.SVC_KEYSTORE_DELETE, inputMap.getIData());

        return response;
    }
    
    /**
     * Get a single Truststore alias
     */
    private IData getTruststore(String keystoreName) throws Exception {
        // Builds a fresh request holding only type and name, so no other caller field reaches
        // getKeyStore.
        IData inData = IDataFactory.create(new Object[][]{{"type", "trust"},
                                                          {"keyStoreName", keystoreName}});
        IData response = null;
        response = Service.doInvoke(KeystoreResource.SECURITY_FOLDER, KeystoreResource.SVC_KEYSTORE_GET, inData);

        return response;    		
    }
    
    /**
     * Get all truststore aliases
     */
    private IData getAllTruststores() throws Exception {
        IData response = null;
        // listTrustStores is called with an empty input.
        response = Service.doInvoke(KeystoreResource.SECURITY_FOLDER, SVC_TRUSTSTORE_LIST, IDataFactory.create());

        return response;    		    	
    }
    
    /**
     * Performs input validation on truststores.
     */
    private void validateTruststoreInputs(IDataMap keystore) throws AdminAPIException {
        // All five fields are required, and a missing one is reported before the name, provider or
        // location checks; type and password are checked only for presence.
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

        // The provider must be registered with java.security.Security under exactly this name.
        if (getJavaSecurityProvider(keystoreProvider) == null)
        {
        	String msg = AdminAPIUtils.formatMessage("30.190", keystoreProvider);
        	throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }
        File f = new File(keystoreLocation);
        // The path must exist on the server and must not be a directory; here the message is
        // formatted from key 30.191 alone, without the location.
        if (!f.exists() || f.isDirectory())
        {
        	String msg = AdminAPIUtils.formatMessage("30.191");
        	throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }
    
    // Returns the class name of the first registered provider whose name equals providerName
    // exactly, case included, or null when none matches; only the null test is used.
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
		// The whole name must be one or more ASCII letters, digits or underscores: trust_01 gives
		// false, while trust.01 or an empty string gives true.
		Pattern p = Pattern.compile("[a-zA-Z_0-9]+");
		boolean match = p.matcher(keystoreName).matches();
		
		if (match) {
			return false;
		}
		
		return true;
	}    
    
}
