package com.zallador.is.scaffolding.config;

import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.deployer.config.ReferenceConfig;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class PackageDependency represents dependency configuration that require for the service/flow.
 * 
 * It has a package name and version attributes.
 */
public class PackageDependency implements ScaffoldDependencyConfig {
	
	/** The name. */
	private String name;
	
	/** The version. */
	private String version;
	
	/** The repo. */
	private String repo;

	/**
	 * Instantiates a new package dependency.
	 *
	 * @param name the name
	 * @param version the version
	 * @param repo the repo
	 */
	public PackageDependency(String name, String version, String repo) {
		// Name and version are required and trimmed; repo is optional and stays null when not
		// given.
		if (name == null || version == null) {
			throw new IllegalArgumentException("name, version must be provided for the packageDependency.");
		}
		this.name = name.trim();
		this.version = version.trim();
		this.repo = repo == null ? repo : repo.trim();
	}
	
	/**
	 * Instantiates a new package dependency.
	 *
	 * @param referenceConfig the reference config
	 * @throws IllegalArgumentException if the provided package name is not an  existing package.
	 */
	public PackageDependency(ReferenceConfig referenceConfig)	{
		if (referenceConfig == null) {
			throw new IllegalArgumentException("referenceConfig for the packageDependency cannot be null.");
		}
		
		this.name  = referenceConfig.getName();
		// The version comes from the installed package's manifest; a name with no manifest is
		// rejected.
		Manifest m = PackageManager.getManifest(name) ;
		if (m ==  null) {
			throw new IllegalArgumentException(this.name + "is not a existing package.");
		}
		this.version = m.getVersion();
		repo = this.repo == null ? repo : this.repo.trim();
	}
	
	/**
	 * Gets the name.
	 *
	 * @return name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		// Setters take the value untrimmed and change hashCode; do not call them on an instance
		// held in a hash set or used as a map key.
		this.name = name;
	}
	
	/**
	 * Gets the version.
	 *
	 * @return version
	 */
	public String getVersion() {
		return this.version;
	}
	
	/**
	 * Sets the version.
	 *
	 * @param version the new version
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
	public Map<String, String> getConfigAsMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", this.name);
		map.put("version", this.version);
		
		// The "repo" key is written only for a non-empty repo.
		if (this.repo != null && !repo.isEmpty()) {
			map.put("repo", this.repo);
		}
		
		return map;
	}
	
	@Override
	public IData getConfigAsIData() {
		IData id = IDataFactory.create();
		IDataCursor cursor = id.getCursor();
		
		cursor.insertAfter("name", this.name);
		cursor.insertAfter("version", this.version);
		
		if (this.repo !=  null && !repo.isEmpty()) {
			cursor.insertAfter("repo", this.repo);
		}
		cursor.destroy();
		
		return id;
	}

	@Override
	public int hashCode() {
		// Identity is name plus version; repo is ignored. "a"+"1.0" and "a1"+".0" share a hash but
		// are not equal.
		return (name + version).hashCode();
	}
		
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PackageDependency) {
			PackageDependency pkgDep = (PackageDependency) obj;  
	        return name.equals(pkgDep.name) && version.equals(pkgDep.version); 
	    } 
 
	    return false; 
	}
}
