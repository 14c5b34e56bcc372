/*
 * Holds the API-wide settings of a REST descriptor and carries them to and from the IData of the
 * node, where the IData constructor reads back the keys that getIData writes. Fields left null are
 * not written at all, so they read back as null rather than as empty values. Lists read from IData
 * are fresh ArrayLists, while the setters store the very list they are given.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.List;

/** Where and how a REST API is served: host, base path, schemes, media types, security. */
public class RESTGeneralInfo {

	private String hostName;
	private String basePath;
	private String specVersion;
	private List<String> schemes;
	private List<String> consumes;
	private List<String> produces;
	private List<SecurityRequirement> security;

	/**
	 * Starts with every field null; the setters fill it in before getIData is called.
	 */
	public RESTGeneralInfo() {
	}

	public RESTGeneralInfo(IData data) {
		IDataMap map = new IDataMap(data);
		hostName = map.getAsString("hostName");
		basePath = map.getAsString("basePath");
		specVersion = map.getAsString("specVersion");
		// getList gives null when the key holds no string array, so an absent key and an empty
		// array stay distinct.
		schemes = RsdUtil.getList(map, "schemes");
		consumes = RsdUtil.getList(map, "consumes");
		produces = RsdUtil.getList(map, "produces");
		security = RsdUtil.fromArray(map.getAsIDataArray("security"), SecurityRequirement::create);
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		RsdUtil.putNonNull(map, "hostName", hostName);
		RsdUtil.putNonNull(map, "basePath", basePath);
		RsdUtil.putNonNull(map, "specVersion", specVersion);
		RsdUtil.putList(map, "schemes", schemes);
		RsdUtil.putList(map, "consumes", consumes);
		RsdUtil.putList(map, "produces", produces);
		// An empty security list still writes an empty array, which reads back as an empty list;
		// only null leaves the key out.
		if (security != null)
			map.put("security", RsdUtil.toArray(security, SecurityRequirement::getIData));
		return map.getIData();
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getSpecVersion() {
		return specVersion;
	}

	public void setSpecVersion(String specVersion) {
		this.specVersion = specVersion;
	}

	public List<String> getSchemes() {
		return schemes;
	}

	public void setSchemes(List<String> schemes) {
		this.schemes = schemes;
	}

	public List<String> getConsumes() {
		return consumes;
	}

	public void setConsumes(List<String> consumes) {
		this.consumes = consumes;
	}

	public List<String> getProduces() {
		return produces;
	}

	public void setProduces(List<String> produces) {
		this.produces = produces;
	}

	public List<SecurityRequirement> getSecurity() {
		return security;
	}

	public void setSecurity(List<SecurityRequirement> security) {
		this.security = security;
	}
}
