/*
 * Lists and adds Java security providers through the wm.server.net.listeners services
 * listSecurityProviders and addSecurityProvider. Listing reduces each provider record to its
 * providerName and returns the names as a string array under providers. Adding first checks the
 * JVM's own provider list through java.security.Security. Only then is the class name passed to
 * the add service under keyStoreProviderClass.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

@Resource(name = "Security Provider", tags = "securityprovider")
public class SecurityProviderResource {
    static final String LISTENERS_FOLDER = "wm.server.net.listeners";
    static final String SVC_PROVIDER_CREATE = "addSecurityProvider";
    static final String SVC_PROVIDER_LIST = "listSecurityProviders";
    static final String PARAM_PROVIDER_CLASS = "providerClass";
    static final String PARAM_PROVIDER_NAME = "providerName";
    static final String PARAM_PROVIDERS = "providers";
    static final String KEY_PROVIDER_CLASS = "keyStoreProviderClass";
     

    /**
     * Retrieves the list of Security Providers
     * @return The list of security providers
     */
    @ResourceOperation(description = "Retrieves all security providers.", method = "GET", url = "/admin/securityprovider/", out = "com.zallador.is.admin.rec.keystore.SecurityProviderOut")
    public IDataMap list(IDataMap in) throws AdminAPIException {    	
		try {
			List<String> providersList = new ArrayList<String>();
			IDataMap outProviders = new IDataMap(getAllSecurityProviders());
			IData[] keyStoreArray = outProviders.getAsIDataArray(PARAM_PROVIDERS);
			// Names keep the order of the service's providers array, and no other field of an
			// entry is returned.
			for(IData keystore: keyStoreArray){
				IDataMap providerMap = new IDataMap(keystore);
				String providerName = providerMap.getAsNonEmptyString(PARAM_PROVIDER_NAME);
				providersList.add(providerName);		
			}
			String[] providersArray = new String[ providersList.size() ];
			providersArray = providersList.toArray(providersArray); 		
			return new IDataMap(PARAM_PROVIDERS,providersArray);		
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}				
    }

    /**
     * Adds a Security Provider 
     * @return Status details of adding the security provider
     */
    @ResourceOperation(description = "Adds a Security Provider.", method ="POST", url = "/admin/securityprovider/", in="com.zallador.is.admin.rec.keystore.SecurityProviderIn")
    public IDataMap post(IDataMap in) throws AdminAPIException {    	
    	String providerClass = in.getAsNonEmptyString(PARAM_PROVIDER_CLASS);
		try {				
			// A class already registered with the JVM is rejected with 400 and code 30.499 before
			// the add service runs.
			if(isJavaSecurityProviderExists(providerClass)){
				throw new AdminAPIException(AdminAPIUtils.formatMessage("30.499", providerClass), 400);
			}
            // The request key providerClass is renamed to keyStoreProviderClass, and nothing else
            // from the request is sent.
            IDataMap inputMap = new IDataMap();
            inputMap.put(KEY_PROVIDER_CLASS, providerClass);
			return new IDataMap(addSecurityProvider(inputMap));					
		} catch (Exception e) {
			// On any failure the caller's input map is emptied before the exception is converted.
			in.clear();
			throw AdminAPIUtils.newAdminAPIException(e);
		}						
	}

	private IData addSecurityProvider(IDataMap inputMap) throws Exception{    	
		return Service.doInvoke(LISTENERS_FOLDER, SVC_PROVIDER_CREATE, inputMap.getIData());
	}

	private IData getAllSecurityProviders() throws Exception{		
		return Service.doInvoke (LISTENERS_FOLDER, SVC_PROVIDER_LIST, IDataFactory.create ());
	}

	/**
	 * Checks whether a provider of the given class is already registered with the JVM.
	 */
	private boolean isJavaSecurityProviderExists(String providerClassName){
		Provider[] providers = Security.getProviders();
		if (providers != null && providers.length>0) {
			for (int i = 0; i < providers.length; i++) {
				// Matching is by canonical class name, so a nested class must be given in dotted
				// form, Outer.Inner rather than Outer$Inner. Only providers currently installed in
				// this JVM are checked here.
				if (providers[i].getClass().getCanonicalName().equals(providerClassName)) {
					return true;
				}
			}
		}
		return false;
	}
}
