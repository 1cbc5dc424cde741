/*
 * Keeps one shared, lazily created registry that maps each variable prefix to its provider.
 * Construction registers the environment and secret providers, and callers then fetch a provider
 * by its prefix or add and remove providers.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.providers.ENVDynamicVariablesProvider;
import com.zallador.is.dynamicvariables.providers.SecretDynamicVariablesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Dynamic variables registry class maintain the store of all the providers and prefixes.
 *
 */
public class DynamicVariablesProviderRegistry {

    private static DynamicVariablesProviderRegistry instance;

    private Map<String, IDynamicVariablesProvider> providers;

    private DynamicVariablesProviderRegistry() {
        providers = new HashMap<>();
        registerProviders();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two registries.
     */
    public synchronized static DynamicVariablesProviderRegistry instance() {
        if (instance == null) {
            instance = new DynamicVariablesProviderRegistry();
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter the registry; the same holds
     * for the key set from getDynamicVariablesPrefix.
     */
    public Map<String, IDynamicVariablesProvider> getProviders() {
        return providers;
    }

    public void registerProviders() {
        IDynamicVariablesProvider envProvider = new ENVDynamicVariablesProvider();
        addDynamicVariableProvider(envProvider);
        
        IDynamicVariablesProvider secretProvider = new SecretDynamicVariablesProvider();
        addDynamicVariableProvider(secretProvider);
    }

    public IDynamicVariablesProvider getDynamicVariableProvider(String variablePrefix) {
        return providers.get(variablePrefix);
    }

    public void addDynamicVariableProvider(IDynamicVariablesProvider provider) {
        // Keyed by the provider's own prefix, so adding a provider whose prefix is already present
        // replaces the earlier one, and calling registerProviders again swaps in fresh env and
        // secret instances.
        providers.put(provider.getDynamicVariablePrefix(), provider);
    }

    public IDynamicVariablesProvider removeDynamicVariableProvider(IDynamicVariablesProvider provider) {
        return providers.remove(provider.getDynamicVariablePrefix());
    }
    
    public Set<String> getDynamicVariablesPrefix(){
	return providers.keySet();
    }

}
