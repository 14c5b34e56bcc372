/*
 * Holds a scaffolding definition's version, info, repositories, service configs and configuration
 * variables, and getAsMap writes them into an ordered map for output. The full constructor rejects
 * null info and services and replaces a null version and null variables with defaults, so getAsMap
 * can rely on them.
 */
package com.zallador.is.scaffolding.model;

import com.zallador.is.scaffolding.config.InfoConfig;
import com.zallador.is.scaffolding.config.RepositoryConfig;
import com.zallador.is.scaffolding.config.ServiceConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ScaffoldingModel extends Model {

	private String version;
	private InfoConfig info;
	private List<ServiceConfig> serviceConfigs;
	private Properties dynamicVariables;

	/**
	 * Leaves all fields null. getAsMap needs version, info and serviceConfigs, and setters exist
	 * only for the services and variables.
	 */
	public ScaffoldingModel(){

	}

	public ScaffoldingModel(String version, InfoConfig info, List<RepositoryConfig> repositoryConfigs, List<ServiceConfig> serviceConfig, Properties dynamicVariables){
		super(repositoryConfigs);

		if(info == null) {
			throw new IllegalArgumentException("info cannot be null");
		}
		if(serviceConfig == null) {
			throw new IllegalArgumentException("serviceConfig cannot be null");
		}

		this.version = version == null ? Model.VER_NUM : version;
		this.info = info;
		this.serviceConfigs = serviceConfig;
		// An empty Properties here means the configurationVariables entry is left out of the map.
		this.dynamicVariables = dynamicVariables == null ? new Properties() : dynamicVariables;
	}

	public List<ServiceConfig> getServiceConfigs() {
		return serviceConfigs;
	}

	public void setServiceConfigs(List<ServiceConfig> serviceConfigs) {
		this.serviceConfigs = serviceConfigs;
	}


	/**
	 * Produces one map per service, in list order, each from that service's own getConfigAsMap.
	 */
	public List<Map<String, Object>> getServiceConfigsAsListOfMap(){
		List<Map<String, Object>> list = new ArrayList<>();
		serviceConfigs.forEach(serviceConfig -> list.add(serviceConfig.getConfigAsMap()));
		return list;
	}

	public void setDynamicVariables(Properties dynamicVariables){
		this.dynamicVariables = dynamicVariables;
	}

	public Properties getDynamicVariables(){
		return this.dynamicVariables;
	}

	@Override
	public Map<String,Object> getAsMap() {
		// Entries go in this order: version, info, repositories when non-empty, services, then
		// configuration variables when non-empty. The Properties object itself is stored, not a
		// copy, so later changes to it show in the returned map.
		Map<String,Object> map = new LinkedHashMap<>();
		map.put(Model.VERSION, version.trim());
		map.put(Model.INFO, info.getConfigAsMap());
		if(repositoryConfigs != null && ! repositoryConfigs.isEmpty()) {
			map.put(Model.REPOSITORIES, getRepositoryConfigsAsListOfMap());
		}
		map.put(Model.SERVICES, getServiceConfigsAsListOfMap());
		if(dynamicVariables != null && ! dynamicVariables.isEmpty()) {
			map.put(Model.DYNAMIC_VARS, dynamicVariables);
		}
		return map;
	}

}
