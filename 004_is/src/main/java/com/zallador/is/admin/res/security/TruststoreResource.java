/*
 * Exposes truststore aliases as an admin REST resource: each handler is bound to an HTTP method
 * and URL by its @ResourceOperation annotation, reshapes the request IDataMap, and forwards it to
 * services in the wm.server.security.keystore folder through Service.doInvoke. Calls about a
 * single store pass type "trust". Existence is decided by calling getKeyStore and checking whether
 * its output holds a "keyStore" record; the create, update and delete handlers run that check
 * before they change anything. Records sent back are passed through removePostFields to drop
 * internal fields, and failures are turned into AdminAPIException through
 * AdminAPIUtils.newAdminAPIException.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@Resource(name = "Truststore", 
          tags="keystore")
public class TruststoreResource
{
        
    /**
     * Service name for listing all truststores; only getAllTruststores uses it.
     */
    private static final String SVC_TRUSTSTORE_LIST         = "listTrustStores";
    /**
     * These four keys are the internal fields that removePostFields strips from records before
     * they are returned.
     */
    static final String PARAM_NULL_PASSWD           = "nullKSPassword";
    static final String PARAM_ACL                   = "acl";
    static final String PARAM_HANDLE                = "handle";
    static final String PARAM_IS_LOADED             = "isLoaded";
    
    @ResourceOperation(description="Retrieves the requested truststore alias.", 
                       method="GET", 
                       url="/admin/truststore/{keyStoreName}",
                       out="com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap get(IDataMap in) throws AdminAPIException
    {
        // keyStoreName is filled from the {keyStoreName} segment of the URL template.
        String keystoreName =  AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        try
        {
            IDataMap outStore = null;
            IData outData = getTruststore(keystoreName);
            outStore = new IDataMap(outData);
            // getKeyStore reports an unknown name by leaving out the "keyStore" record, so that
            // absence is what gives the 404 with message 30.193.
            if (!outStore.containsKey("keyStore"))
            {
                String errorMsg = AdminAPIUtils.formatMessage("30.193", keystoreName);
                throw new AdminAPIException(errorMsg, 404);
            }
            // The response body is the nested store record itself, not the wrapper that holds it.
            outStore = outStore.getAsIDataMap("keyStore");
            outStore = removePostFields(outStore);
            return outStore;
        }
        catch (Exception e) 
        {
            // The 404 thrown above is also caught by this clause, so its final form depends on
            // newAdminAPIException.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    @ResourceOperation(description="Retrieves all truststore aliases.", 
                       method="GET", 
                       url="/admin/truststore/", 
                       out="com.zallador.is.admin.rec.keystore.Truststores")
    public IDataMap list(IDataMap in) throws AdminAPIException
    {
        // When expand is false, each store is reduced to a link record rather than its full
        // details.
        boolean expand = in.getAsBoolean("expand");
        try
        {
            List<IData> truststoreList = new ArrayList<IData>();
            IData trustData = getAllTruststores();
            IDataMap trustStoreMap = new IDataMap(trustData);
            IData[] trustStoreArray = trustStoreMap.getAsIDataArray("trustStores");
            if (expand) {
                for (IData truststore : trustStoreArray)
                {
                    // Full records are stripped of the same internal fields as a single GET
                    // result.
                    IDataMap trimmedStoreMap = removePostFields(new IDataMap(truststore));
                    truststoreList.add(trimmedStoreMap.getIData());
                }
            } else {
            	for (IData truststore : trustStoreArray)
                {
            		IDataMap cacheMap = new IDataMap(truststore);
                    String keystoreName = cacheMap.getAsNonEmptyString("keyStoreName");
                    // The link's path segments admin/truststore/<name> match the URL of the
                    // single-store GET operation.
                    IData cacheLink = AdminAPIUtils.makeLink(keystoreName, "admin", "truststore", keystoreName);
                    truststoreList.add(cacheLink);
                }
            }

            // Copies the list into an array because the response key holds an IData array, not a
            // List.
            IData[] keyArray = new IData[truststoreList.size()];
            keyArray = truststoreList.toArray(keyArray);
            return new IDataMap("trustStores", keyArray);
        }
        catch (Exception e) 
        {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    @ResourceOperation(description="Creates a truststore alias.", 
                       method="POST", 
                       url="/admin/truststore/", 
                       in="com.zallador.is.admin.rec.keystore.TruststoreIn", 
                       out="com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap post(IDataMap in) throws AdminAPIException
    {
        // On creation the name comes from the request body, not from a path segment.
        String keystoreName = in.getAsNonEmptyString("keyStoreName");
        try
        {
            IDataMap getStoreMap = new IDataMap(getTruststore(keystoreName));
            // A name that already exists is rejected with 400 and message 30.199 before any create
            // call is made.
            if (getStoreMap.containsKey("keyStore"))
            {
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.199", keystoreName), 400);
            }
            // create=true asks for mode edit_add with the password marked as changed; validation
            // of every field runs first.
            IDataMap createDataMap = new IDataMap(createTruststore(in, true, true));
            // createStore signals failure through a string flag; its "message" text is preferred,
            // and "errorMessage" is used only when "message" is missing.
            if ("true".equalsIgnoreCase(createDataMap.getAsString("isError")))
            {
                String errorMsg = null;
                if (createDataMap.containsKey("message"))
                {
                    errorMsg = createDataMap.getAsString("message");
                }
                else
                {
                    errorMsg = createDataMap.getAsString("errorMessage");
                }
                throw new AdminAPIException(errorMsg, 400);
            }

            IDataMap outMap = new IDataMap();
            // On success only the service's message is returned, not the stored record.
            outMap.put("message", createDataMap.get("message"));
            return outMap;
        } 
        catch (Exception e) 
        {
            // Empties the request map, which by now also holds the password and the type and mode
            // keys that createTruststore added, before the error is rethrown.
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    @ResourceOperation(description="Reloads a truststore.", 
                       method="POST", 
                       url="/admin/truststore/{keyStoreName}", 
                       out="com.zallador.is.admin.rec.keystore.TruststoreOut")
    @Parameter (
	    description = "The action to be taken on the truststore.",
	    name = "action",
	    defaultValue = "reload",
	    values = "reload"
	)
    public IDataMap action(IDataMap in) throws AdminAPIException
    {
        String keystoreName =  AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        // A missing action yields null, and "reload".equalsIgnoreCase(null) is false, so it falls
        // through to the invalid-action error.
        String action = in.getAsString("action");
        try
        {
            IDataMap getStoreMap = new IDataMap(getTruststore(keystoreName));
            if (getStoreMap.containsKey("keyStore"))
            {
                IData out = null;
                if ("reload".equalsIgnoreCase(action))
                {
                    out = refreshTruststore(keystoreName);
                    IDataMap outMap = new IDataMap(out);
                    // The "type" key is removed from the refreshStore output before it is
                    // returned.
                    outMap.remove("type");
                    return outMap;
                }
                else
                {
                    throw new AdminAPIException("Invalid action '" + action + "'; should be 'reload'.", 400);
                }
            }
            else{
                // Here an unknown store name gives status 400, while get and delete use 404 for
                // the same message.
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.193", keystoreName), 400);
            }
        } 
        catch (Exception e) 
        {
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    @ResourceOperation(description="Replaces a truststore alias.", 
                       method="PUT", 
                       url="/admin/truststore/{keyStoreName}", 
                       in="com.zallador.is.admin.rec.keystore.TruststoreInUpdate",
                       out="com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap put(IDataMap in) throws AdminAPIException
    {
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        try
        {
            IDataMap getKeyMap = new IDataMap(getTruststore(keystoreName));
            if (getKeyMap.containsKey("keyStore"))
            {
                // create=false selects mode edit_edit with keyStorePasswordChanged false, yet
                // validation still runs, so a PUT must carry name, provider, location, type and
                // password.
                IDataMap createStoreMap = new IDataMap(createTruststore(in, false, true));
                if ("true".equalsIgnoreCase(createStoreMap.getAsString("isError")))
                {
                    String errorMsg = createStoreMap.containsKey("message") ? createStoreMap.getAsString("message")
                        : createStoreMap.getAsString("errorMessage");
                    throw new AdminAPIException(errorMsg, 400);
                }
                // The store is read again after the update, so the response shows its new state
                // together with the service's message.
                IDataMap keyDataMap = new IDataMap(getTruststore(keystoreName));
                IDataMap storeMap = removePostFields(keyDataMap.getAsIDataMap("keyStore"));
                storeMap.put("message", createStoreMap.get("message"));
                return storeMap;
            }
            else{
                // For an unknown store this branch does not throw: it returns the getKeyStore
                // output with an errorMessage added.
                getKeyMap.put("errorMessage", AdminAPIUtils.formatMessage("30.193", keystoreName));
                return getKeyMap;
            }
        } 
        catch (Exception e) 
        {
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    @ResourceOperation(description="Updates a truststore alias.", 
                       method="PATCH", 
                       url="/admin/truststore/{keyStoreName}", 
                       in="com.zallador.is.admin.rec.keystore.TruststoreInUpdate", 
                       out="com.zallador.is.admin.rec.keystore.TruststoreOut")
    public IDataMap patch(IDataMap in) throws AdminAPIException
    {
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        // Checks the result of getRequiredStrParam for an empty name and answers with a 404.
        if (Strings.isEmpty(keystoreName))
        {
            String cause = AdminAPIUtils.formatMessage("30.193", keystoreName);
            throw new AdminAPIException(cause, 404);
        }
        // A request such as {keyStoreName: "x"} has size 1, so it returns message 30.333 without
        // calling any service.
        if (in.size() <= 1) { // only keyStoreName
            IDataMap keyDataMap = new IDataMap();
            String msg = AdminAPIUtils.formatMessage("30.333", keystoreName);
            keyDataMap.put("message", msg);
            return keyDataMap;
        }
        try
        {
            IDataMap getKeyMap = new IDataMap(getTruststore(keystoreName));
            if (!getKeyMap.containsKey("keyStore"))
            {
                String cause = AdminAPIUtils.formatMessage("30.193", keystoreName);
                throw new AdminAPIException(cause, 404);
            }
            // Like PUT, PATCH sends all fields through validation, so a partial body that lacks
            // provider, location, type or password is rejected.
            IDataMap createStoreMap = new IDataMap(createTruststore(in, false, true));
            if ("true".equalsIgnoreCase(createStoreMap.getAsString("isError")))
            {
                String errorMsg = createStoreMap.containsKey("message") ? createStoreMap.getAsString("message")
                    : createStoreMap.getAsString("errorMessage");
                throw new AdminAPIException(errorMsg, 400);
            }
            IDataMap keyDataMap = new IDataMap();
            keyDataMap.put("message", createStoreMap.get("message"));
            return removePostFields(keyDataMap);
        } 
        catch (Exception e) 
        {
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    @ResourceOperation(description="Deletes a truststore alias.",
                       method="DELETE", 
                       url="/admin/truststore/{keyStoreName}")
    public IDataMap delete(IDataMap in) throws AdminAPIException
    {
        String keystoreName = AdminAPIUtils.getRequiredStrParam(in, "keyStoreName");
        try
        {
            IDataMap getKeyDataMap = new IDataMap(getTruststore(keystoreName));
            if(!getKeyDataMap.containsKey("keyStore"))
            {
                String cause = AdminAPIUtils.formatMessage("30.193", keystoreName);
                throw new AdminAPIException(cause, 404);
            }
            // The result of deleteStore is ignored; the whole request map, with type "trust"
            // added, is passed on.
            deleteTruststore(in);
            return new IDataMap();
        } 
        catch (AdminAPIException e) 
        {
            in.clear();
            throw e;
        }
        catch (Exception e) 
        {
            in.clear();
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    
    /**
     * Changes the caller's map in place, adding type, mode and keyStorePasswordChanged, and then
     * sends that same map to createStore.
     */
    private IData createTruststore(IDataMap inputMap, boolean create, boolean validateAllFields) throws Exception
    {
        if (validateAllFields)
        {
            validateTruststoreInputs(inputMap);
        }
        // Every store created or edited through this path is marked as a truststore.
        inputMap.put("type", "trust");
        if (create)
        {
            inputMap.put("mode", "edit_add");
            inputMap.put("keyStorePasswordChanged", "true");
        }
        else 
        {
            inputMap.put("mode", "edit_edit");
            inputMap.put("keyStorePasswordChanged", "false");
        }
        return Service.doInvoke("wm.server.security.keystore", 
                                          "createStore", 
                                          inputMap.getIData());
    }
    
    private IData deleteTruststore(IDataMap inputMap) throws Exception
    {
        inputMap.put("type", "trust");
        return Service.doInvoke("wm.server.security.keystore", 
                                          "deleteStore", 
                                          inputMap.getIData());
    }
    
    private IData getTruststore(String keystoreName) throws Exception 
    {
        // Builds an IData from key/value pairs, asking only for the named store of type trust.
        IData inData = IDataFactory.create(new Object[][] { { "type", "trust" }, { "keyStoreName", keystoreName } });
        return Service.doInvoke("wm.server.security.keystore", 
                                          "getKeyStore", 
                                          inData);
    }
    
    private IData getAllTruststores() throws Exception
    {
        // listTrustStores is called with an empty input; its result is read under the key
        // "trustStores".
        return Service.doInvoke("wm.server.security.keystore", 
                                         SVC_TRUSTSTORE_LIST, 
                                         IDataFactory.create());
    }
    
    private IData refreshTruststore(String keystoreName) throws Exception
    {
        // refreshStore needs only the store type and name.
        IDataMap in = new IDataMap("type", "trust");
        in.put("keyStoreName", keystoreName);
        return Service.doInvoke("wm.server.security.keystore", 
                                         "refreshStore", 
                                         in.getIData());
    }
    
    private void validateTruststoreInputs(IDataMap keystore) throws AdminAPIException
    {
        // The required fields are read in a fixed order: name, provider, location, type, then
        // password. Only name, provider and location are checked further.
        String keystoreName = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreName");
        String keystoreProvider = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreProvider");
        String keystoreLocation = AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreLocation");
        AdminAPIUtils.getRequiredStrParam(keystore, "keyStoreType");
        AdminAPIUtils.getRequiredStrParam(keystore, "keyStorePassword");
        
        // The name check comes first, so a bad name is reported even if the provider or file is
        // also wrong.
        if (nameContainsSpecialChars(keystoreName))
        {
            String msg = AdminAPIUtils.formatMessage("30.189", keystoreName);
            throw new AdminAPIException(msg, 400);
        }
        // The provider must match, exactly and case-sensitively, the getName() of a provider
        // installed in this JVM.
        if (getJavaSecurityProvider(keystoreProvider) == null)
        {
            String msg = AdminAPIUtils.formatMessage("30.190", keystoreProvider);
            throw new AdminAPIException(msg, 400);
        }
        // A relative location is resolved against the server's working directory; the path must
        // exist and must not be a directory.
        File f = new File(keystoreLocation);
        if (!f.exists() || f.isDirectory())
        {
            String msg = AdminAPIUtils.formatMessage("30.191");
            throw new AdminAPIException(msg, 400);
        }
            
    }
    
    private String getJavaSecurityProvider(String providerName)
    {
        // Security.getProviders returns the installed providers in preference order, so the first
        // one with a matching name wins.
        Provider[] provider = Security.getProviders();
        if (provider != null && provider.length > 0)
        {
            for (int i = 0; i < provider.length; i++)
            {
                if (provider[i].getName().equals(providerName))
                {
                    // Returns the provider's class name; the only caller here just tests the
                    // result for null.
                    return provider[i].getClass().getName();
                }
            }
        }
        return null;
    }
    
    private boolean nameContainsSpecialChars(String keystoreName)
    {
        // matches() must cover the whole name, so "my_store1" passes, "my-store" fails, and an
        // empty name fails because + needs at least one character.
        Pattern p = Pattern.compile("[a-zA-Z_0-9]+");
        boolean match = p.matcher(keystoreName).matches();
        // Only letters, digits and underscores are allowed
        if (!match)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Removes the internal fields from the given map in place and returns that same map; a key
     * that is not present is skipped.
     */
    private IDataMap removePostFields(IDataMap createDataMap)
    {
        if (createDataMap.containsKey(PARAM_ACL))
        {
            createDataMap.remove(PARAM_ACL);
        }
        if (createDataMap.containsKey(PARAM_HANDLE))
        {
            createDataMap.remove(PARAM_HANDLE);
        }
        if (createDataMap.containsKey(PARAM_IS_LOADED))
        {
            createDataMap.remove(PARAM_IS_LOADED);
        }
        if (createDataMap.containsKey(PARAM_NULL_PASSWD))
        {
            createDataMap.remove(PARAM_NULL_PASSWD);
        }
        return createDataMap;
    }

}
