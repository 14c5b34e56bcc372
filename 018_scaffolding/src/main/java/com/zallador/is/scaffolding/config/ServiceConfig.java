/*
 * Describes one scaffolded service by its name together with the package, configuration and
 * library dependencies it needs, and serializes them as a nested map or IData document. The
 * four-argument constructor validates input and fills in empty lists. The shorter ones delegate to
 * it, except the single-package form, which builds its lists directly. The output methods call
 * getConfigAsMap or getConfigAsIData on each dependency in list order and omit any empty group.
 * Two instances are equal when their trimmed service names match.
 */
package com.zallador.is.scaffolding.config;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ServiceConfig represents an entity of scaffolded services.
 *
 * It has the attributes - service name, a list of configuration and a list of package dependency
 */
public class ServiceConfig implements ScaffoldDependencyConfig {

	private String serviceName;
	private List<PackageDependency> pkgDependencies;
	private List<ConfigDependency> configDependencies;
	private List<LibraryDependency> libraryDependencies;

	/**
	 * Does no null checks: a null name throws NullPointerException at trim, and a null package
	 * dependency is stored in the list as is.
	 */
	public ServiceConfig(String serviceName, PackageDependency pkgsDependency) {
		this.serviceName = serviceName.trim();
		this.pkgDependencies = new ArrayList<PackageDependency>();
		this.pkgDependencies.add(pkgsDependency);
		this.configDependencies = new ArrayList<ConfigDependency>();
		this.libraryDependencies = new ArrayList<LibraryDependency>();
	}

	public ServiceConfig(String serviceName, List<PackageDependency> pkgDependencies) {
		// Delegates with empty configuration and library lists, so the validation below applies.
		this(serviceName, pkgDependencies, new ArrayList(), new ArrayList());
	}

	public ServiceConfig(String serviceName, List<PackageDependency> pkgDependencies,
			List<ConfigDependency> configDependencies) {
		this(serviceName, pkgDependencies, configDependencies, new ArrayList());
	}

	public ServiceConfig(String serviceName, List<PackageDependency> pkgDependencies,
			List<ConfigDependency> configDependencies, List<LibraryDependency> libraryDependencies) {
		// Rejects a null name or a null or empty package list; the other two lists may be null and
		// become empty.
		if (serviceName == null || pkgDependencies == null) {
			throw new IllegalArgumentException("serviceName and pkgDependencies cannot be null");
		}

		if (pkgDependencies.isEmpty()) {
			throw new IllegalArgumentException("pkgDependencies cannot be empty");
		}

		this.serviceName = serviceName.trim();
		// The package list is copied, but the configuration and library lists are kept by
		// reference, so a caller's later changes to those two appear in the output.
		this.pkgDependencies = new ArrayList<PackageDependency>(pkgDependencies);
		this.configDependencies = configDependencies == null ? new ArrayList<>() : configDependencies;
		this.libraryDependencies = libraryDependencies == null ? new ArrayList<>() : libraryDependencies;
	}

	/**
	 * Gets the service name.
	 *
	 * @return the service name
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Gets the package dependency list.
	 *
	 * @return the package dependency list
	 */
	public List<PackageDependency> getPkgDependencies() {
		// Returns the internal list itself; adding to it changes what getConfigAsMap and
		// getConfigAsIData emit.
		return pkgDependencies;
	}

	/**
	 * Gets the configuration dependency list.
	 *
	 * @return the configuration dependency list
	 */
	public List<ConfigDependency> getConfigDependencies() {
		return configDependencies;
	}

	/**
	 * Gets the library dependencies list.
	 *
	 * @return the library dependencies list
	 */
	public List<LibraryDependency> getLibraryDependencies() {
		return libraryDependencies;
	}

	@Override
	public Map<String, Object> getConfigAsMap() {
		// Key order is serviceName, packages, configurations, libraries. For example, a service
		// with one package and no configurations or libraries yields only serviceName and a
		// one-element packages list.
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		map.put("serviceName", this.serviceName);

		if (this.pkgDependencies != null && !this.pkgDependencies.isEmpty()) {
			List<Map<String, String>> pkgsDepList = new ArrayList<Map<String, String>>();
			this.pkgDependencies.forEach(pkgDep -> {
				pkgsDepList.add(pkgDep.getConfigAsMap());
			});
			map.put("packages", pkgsDepList);
		}

		if (this.configDependencies != null && !this.configDependencies.isEmpty()) {
			List<Map<String, Object>> configurationsList = new ArrayList<Map<String, Object>>();
			this.configDependencies.forEach(config -> {
				configurationsList.add(config.getConfigAsMap());
			});
			map.put("configurations", configurationsList);
		}
		
		if (this.libraryDependencies != null && !this.libraryDependencies.isEmpty()) {
			List<Map<String, String>> librariesList = new ArrayList<Map<String, String>>();
			this.libraryDependencies.forEach(lib -> {
				librariesList.add(lib.getConfigAsMap());
			});
			map.put("libraries", librariesList);
		}

		return map;
	}
	
	@Override
	public IData getConfigAsIData() {
		IData id = IDataFactory.create();
		IDataCursor cursor = id.getCursor();
		cursor.insertAfter("serviceName", this.serviceName);
		
		if (this.pkgDependencies != null && !this.pkgDependencies.isEmpty()) {
			List<IData> pkgsDepList = new ArrayList<IData>();
			this.pkgDependencies.forEach(pkgDep -> {
				pkgsDepList.add(pkgDep.getConfigAsIData());
			});
			// Each group is inserted as an IData array with one element per dependency, mirroring
			// the lists in the map form.
			cursor.insertAfter("packages", pkgsDepList.toArray(new IData[0]));
		}

		if (this.configDependencies != null && !this.configDependencies.isEmpty()) {
			List<IData> configurationsList = new ArrayList<IData>();
			this.configDependencies.forEach(config -> {
				configurationsList.add(config.getConfigAsIData());
			});
			cursor.insertAfter("configurations", configurationsList.toArray(new IData[0]));
		}
		
		if (this.libraryDependencies != null && !this.libraryDependencies.isEmpty()) {
			List<IData> librariesList = new ArrayList<IData>();
			this.libraryDependencies.forEach(lib -> {
				librariesList.add(lib.getConfigAsIData());
			});
			cursor.insertAfter("libraries", librariesList.toArray(new IData[0]));
		}
		
		// Release the cursor after the last insert.
		cursor.destroy();
		return id;
	}
	
	@Override
	public int hashCode() {
		// Uses only the service name, consistent with equals, so dependency lists don't affect Set
		// or Map lookups.
		return serviceName.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ServiceConfig) {
			ServiceConfig svcConfig = (ServiceConfig) obj;  
	        return serviceName.equals(svcConfig.serviceName); 
	    } 
 
	    return false; 
	}
}
