/*
 * Abstract base for the scaffolding models. It holds the shared repository list and the string
 * keys that subclasses use when getAsMap turns a model into a nested map of plain values.
 * Subclasses pass their repositories through the protected constructor and reuse
 * getRepositoryConfigsAsListOfMap for the repositories entry.
 */
package com.zallador.is.scaffolding.model;

import com.zallador.is.scaffolding.config.RepositoryConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Model {

	/**
	 * Default version that subclasses use when their constructor receives a null version.
	 */
	public static final String VER_NUM = "1.0";
	public static final String VERSION = "version";
	public static final String INFO = "info";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String REPO = "repo";
	public static final String PKG_VERSION = "version";
	public static final String SERVICES = "services";
	public static final String SVC_NAME = "serviceName";
	public static final String PACKAGES = "packages";
	public static final String SOURCE = "source";
	public static final String TARGET = "target";
	public static final String CONFIGURATIONS = "configurations";
	public static final String LIBRARIES = "libraries";
	public static final String REPOSITORIES = "repositories";
	public static final String DYNAMIC_VARS = "configurationVariables";
	public static final String DEFAULT_SCAFFOLD_MODEL = "int-scaffold";
	public static final String DEFAULT_AGENT_MANIFEST_MODEL = "agent-manifest";
	
	/**
	 * The one-argument constructor swaps null for an empty list. The no-argument constructor
	 * leaves this null, and getRepositoryConfigsAsListOfMap then throws NullPointerException.
	 */
	protected List<RepositoryConfig> repositoryConfigs;

	protected Model() {}

	protected Model(List<RepositoryConfig> repositoryConfigs) {
		this.repositoryConfigs = repositoryConfigs == null ? new ArrayList<RepositoryConfig>() : repositoryConfigs;
	}

	public abstract Map<String, Object> getAsMap();

	/**
	 * Produces one map per repository, in list order.
	 */
	public List<Map<String,String>> getRepositoryConfigsAsListOfMap(){
		List<Map<String,String>> list = new ArrayList<>();
		repositoryConfigs.forEach(repositoryConfig -> list.add(repositoryConfig.getConfigAsMap()));
		return list;
	}

}
