/*
 * A lazily built singleton that maps each provider's variable prefix to that provider, filled at
 * construction with the environment and secret providers; lookups, additions and removals all key
 * on getDynamicVariablePrefix.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.providers.ENVDynamicVariablesProvider;
import com.zallador.is.dynamicvariables.providers.SecretDynamicVariablesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DynamicVariablesProviderRegistry {
	private static DynamicVariablesProviderRegistry instance;
	private Map<String, IDynamicVariablesProvider> providers = new HashMap<>();

	private DynamicVariablesProviderRegistry() {
		registerProviders();
	}

	/**
	 * Synchronized so that concurrent first calls build only one registry; the provider map itself
	 * is a plain HashMap with no locking.
	 */
	public synchronized static DynamicVariablesProviderRegistry instance() {
		if (instance == null) {
			instance = new DynamicVariablesProviderRegistry();
		}
			return instance;
	}

	public Map<String, IDynamicVariablesProvider> getProviders()
	{
		return providers;
		
	}
	public void registerProviders() {
		// register environment variable provider
		addDynamicVariableProvider(new ENVDynamicVariablesProvider());
		// register secret variable provider
		addDynamicVariableProvider(new SecretDynamicVariablesProvider());
	}
	
	
		
	/***
	 *  Function to get the class of dynamic variable given its prefix 
	 * @param variablePrefix
	 * @return IDynamicVariablesProvider or null if provider not found
	 */
	public IDynamicVariablesProvider getDynamicVariableProvider(String variablePrefix) {
		return providers.get(variablePrefix);
	
	}
	
	
	public void addDynamicVariableProvider(IDynamicVariablesProvider provider)
	{
		// A provider whose prefix is already registered replaces the earlier one.
		providers.put(provider.getDynamicVariablePrefix(),provider);
	}
	
	public IDynamicVariablesProvider removeDynamicVariableProvider(IDynamicVariablesProvider provider)
	{
		// Removal goes by prefix, so it drops whatever provider currently holds that prefix, not
		// necessarily this instance, and returns null if there is none.
		return providers.remove(provider.getDynamicVariablePrefix());

		
	}
	
	public Set<String> getDynamicVariablesPrefix()
	{
		return providers.keySet();
		
	}
}
