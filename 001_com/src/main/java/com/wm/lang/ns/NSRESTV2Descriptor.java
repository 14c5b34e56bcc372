package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RestPath;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A REST v2 API descriptor: its paths (URL templates) with the resources and operations on each,
 * the assets made for it from a Swagger document, and how its payloads are shaped.
 */
public class NSRESTV2Descriptor extends NSRESTDescriptor {

	// Left without initializers: the node constructor reads the definition into them first.
	private Map<String, RestPath> restPaths;
	private String radSource;
	private String radVersion;
	private Map<String, NSName> generatedDoctypes;
	private Map<String, NSName> generatedServices;
	private Map<String, NSName> generatedResources;
	private boolean addRootElementToResponse;
	private boolean matchRequestResponsePayloadWithRad;

	protected NSRESTV2Descriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	public static NSRESTV2Descriptor create(Namespace ns, IData values) {
		return new NSRESTV2Descriptor(ns, values);
	}

	/** The paths by URL template ("/items/{id}"). */
	public Map<String, RestPath> getRestPaths() {
		return restPaths;
	}

	public void setRestPaths(Map<String, RestPath> restPaths) {
		this.restPaths = restPaths == null ? new LinkedHashMap<>() : restPaths;
	}

	/** Every resource of every path, in order. */
	public List<RESTResource> getResourcesAsList() {
		List<RESTResource> list = new ArrayList<>();
		if (restPaths != null) {
			for (RestPath path : restPaths.values())
				list.addAll(path.getRestResources());
		}
		return list;
	}

	/** The names of the resource nodes made for this descriptor; null when none were made. */
	public Set<String> getResourceNodeNSNames() {
		if (generatedResources == null || generatedResources.isEmpty())
			return null;
		Set<String> names = new LinkedHashSet<>();
		for (NSName n : generatedResources.values())
			names.add(n.getFullName());
		return names;
	}

	/** What the descriptor was made from: "swagger" for a Swagger document, else null. */
	public String getRadSource() {
		return radSource;
	}

	public void setRadSource(String radSource) {
		this.radSource = radSource;
	}

	public String getRADVersion() {
		return radVersion;
	}

	public void setRADVersion(String radVersion) {
		this.radVersion = radVersion;
	}

	public Map<String, NSName> getGeneratedDoctypes() {
		return generatedDoctypes;
	}

	public void setGeneratedDoctypes(Map<String, NSName> generatedDoctypes) {
		this.generatedDoctypes = generatedDoctypes;
	}

	public Map<String, NSName> getGeneratedServices() {
		return generatedServices;
	}

	public void setGeneratedServices(Map<String, NSName> generatedServices) {
		this.generatedServices = generatedServices;
	}

	public Map<String, NSName> getGeneratedResources() {
		return generatedResources;
	}

	public void setGeneratedResources(Map<String, NSName> generatedResources) {
		this.generatedResources = generatedResources;
	}

	/** True when JSON and XML responses are wrapped in the response definition's name. */
	public boolean isAddRootElementToResponse() {
		return addRootElementToResponse;
	}

	public void setAddRootElementToResponse(boolean addRootElementToResponse) {
		this.addRootElementToResponse = addRootElementToResponse;
	}

	/** True when a request body is always read as the body parameter's definition. */
	public boolean isMatchRequestResponsePayloadWithRad() {
		return matchRequestResponsePayloadWithRad;
	}

	public void setMatchRequestResponsePayloadWithRad(boolean match) {
		this.matchRequestResponsePayloadWithRad = match;
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataMap map = new IDataMap(data);
		IDataMap paths = new IDataMap();
		if (restPaths != null) {
			for (Map.Entry<String, RestPath> e : restPaths.entrySet())
				paths.put(e.getKey(), e.getValue().getIData());
		}
		map.put("restPaths", paths.getIData());
		if (radSource != null)
			map.put("radSource", radSource);
		if (radVersion != null)
			map.put("radVersion", radVersion);
		putNames(map, "generatedDoctypes", generatedDoctypes);
		putNames(map, "generatedServices", generatedServices);
		putNames(map, "generatedResources", generatedResources);
		map.put("addRootElementToResponse", Boolean.toString(addRootElementToResponse));
		map.put("matchRequestResponsePayloadWithRad", Boolean.toString(matchRequestResponsePayloadWithRad));
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null)
			return;
		super.setFromData(data);
		IDataMap map = new IDataMap(data);
		restPaths = new LinkedHashMap<>();
		IData paths = map.getAsIData("restPaths");
		if (paths != null) {
			for (Map.Entry<String, Object> e : new IDataMap(paths).entrySet()) {
				if (e.getValue() instanceof IData)
					restPaths.put(e.getKey(), RestPath.create((IData) e.getValue()));
			}
		}
		radSource = map.getAsString("radSource");
		radVersion = map.getAsString("radVersion");
		generatedDoctypes = getNames(map, "generatedDoctypes");
		generatedServices = getNames(map, "generatedServices");
		generatedResources = getNames(map, "generatedResources");
		addRootElementToResponse = map.getAsBoolean("addRootElementToResponse", false);
		matchRequestResponsePayloadWithRad = map.getAsBoolean("matchRequestResponsePayloadWithRad", false);
	}
}
