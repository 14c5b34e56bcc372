/*
 * Holds a manifest's version, info, package, configuration, library and repository data, and
 * getAsMap turns it into an ordered map of plain maps and lists. The full constructor checks the
 * required parts and fills defaults for the rest, so getAsMap can rely on them. Each dependency
 * type becomes a map through its own getConfigAsMap, called from the matching AsListOfMap helper.
 */
package com.zallador.is.scaffolding.model;

import com.zallador.is.scaffolding.config.ConfigDependency;
import com.zallador.is.scaffolding.config.InfoConfig;
import com.zallador.is.scaffolding.config.LibraryDependency;
import com.zallador.is.scaffolding.config.PackageDependency;
import com.zallador.is.scaffolding.config.RepositoryConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManifestModel extends Model {

	private String version;
	private InfoConfig manifestInfo;
	private List<PackageDependency> packageDependencies;
	private List<ConfigDependency> configDependencies;
	private List<LibraryDependency> libraryDependencies;

	/**
	 * Leaves every field null. getAsMap needs version, manifestInfo and the package list to be
	 * set, and only the full constructor sets version and manifestInfo.
	 */
	public ManifestModel(){

	}

	public ManifestModel(String version, InfoConfig manifestInfo, List<RepositoryConfig> repositoryConfigs, List<PackageDependency> packageDependencies, List<ConfigDependency> configDependencies, List<LibraryDependency> libraryDependencies){
		super(repositoryConfigs);
		
		// Info and packages are required because getAsMap always writes both. The version and the
		// other lists get defaults instead of failing.
		if(manifestInfo == null) {
			throw new IllegalArgumentException("manifestInfo cannot be null");
		}
		if(packageDependencies == null) {
			throw new IllegalArgumentException("packageDependencies cannot be null");
		}
		
		this.manifestInfo = manifestInfo;
		this.packageDependencies = packageDependencies;
		// A null version becomes Model.VER_NUM, so a model built this way always has a version
		// entry.
		this.version = version==null ? Model.VER_NUM : version;
		this.configDependencies = configDependencies==null ? new ArrayList<ConfigDependency>() : configDependencies;
		this.libraryDependencies = libraryDependencies == null ? new ArrayList<LibraryDependency>() : libraryDependencies;
	}
	

	public List<Map<String, String>> getPackageConfigsAsListOfMap() {
		List<Map<String, String>> pkgList = new ArrayList<>();
		// Produces one map per package dependency, in list order. An empty dependency list gives
		// an empty result.
		packageDependencies.forEach(pkgDep -> pkgList.add(pkgDep.getConfigAsMap()));
		return pkgList;
	}


	public List<PackageDependency> getPackageDependencies() {
		return packageDependencies;
	}

	public void setPackageDependencies(List<PackageDependency> packageDependencies) {
		this.packageDependencies = packageDependencies;
	}

	public List<Map<String, Object>> getConfigsAsListOfMap() {
		List<Map<String, Object>> configList = new ArrayList<>();
		configDependencies.forEach(configDep -> configList.add(configDep.getConfigAsMap()));
		return configList;
	}

	public List<Map<String,String>> getLibConfigsAsListOfMap() {
		List<Map<String,String>> libList = new ArrayList<>();
		libraryDependencies.forEach(libraryDep -> libList.add(libraryDep.getConfigAsMap()));
		return libList;
	}

	public List<ConfigDependency> getConfigDependencies() {
		return configDependencies;
	}

	public void setConfigDependencies(List<ConfigDependency> configDependencies) {
		this.configDependencies = configDependencies;
	}

	@Override
	public Map<String, Object> getAsMap() {
		// LinkedHashMap keeps insertion order, so the output lists version, info and packages
		// first. Repositories, configurations and libraries follow, each added only when
		// non-empty. The version is trimmed, so " 1.0 " is written as "1.0".
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(Model.VERSION, version.trim());
		map.put(Model.INFO, manifestInfo.getConfigAsMap());
		map.put(Model.PACKAGES, getPackageConfigsAsListOfMap());
		if(repositoryConfigs != null && ! repositoryConfigs.isEmpty()) {
			map.put(Model.REPOSITORIES, getRepositoryConfigsAsListOfMap());
		}
		if(configDependencies != null && ! configDependencies.isEmpty()) {
			map.put(Model.CONFIGURATIONS, getConfigsAsListOfMap());
		}
		if(libraryDependencies != null && !libraryDependencies.isEmpty()){
			map.put(Model.LIBRARIES,getLibConfigsAsListOfMap());
		}
		return map;
	}
}
