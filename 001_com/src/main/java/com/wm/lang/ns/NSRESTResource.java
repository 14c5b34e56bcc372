package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.ResourceOperation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A REST resource node: the operations (URL templates, methods and services) one resource of a
 * REST API descriptor serves. Other keys of its definition (JSON:API settings) are kept as given.
 */
public class NSRESTResource extends NSNode implements Modifiable, HasOriginURI {

	public static final NSType TYPE = NSType.create("restResource");

	/** The data types of JSON:API resource attributes. */
	public static final List<String> supportedDataTypes = Collections.unmodifiableList(
		Arrays.asList("String", "Integer", "Long", "Float", "Double", "BigDecimal", "BigInteger", "Boolean", "Date"));

	// Left without initializers: the node constructor reads the definition into them first.
	private IData definition;
	private RESTResource resource;
	private String originURI;
	private boolean modifiable;

	protected NSRESTResource(Namespace ns, IData values) {
		super(ns, values);
	}

	public static NSRESTResource create(Namespace ns, IData values) {
		return new NSRESTResource(ns, values);
	}

	public RESTResource getResource() {
		return resource;
	}

	public void addResourceOperations(List<ResourceOperation> operations) {
		resource.addOperations(operations);
	}

	public String getOriginURI() {
		return originURI;
	}

	public void setOriginURI(String originURI) {
		this.originURI = originURI;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	@Override
	public Values getValues() {
		return Values.use(getAsData());
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataMap map = new IDataMap(data);
		for (java.util.Map.Entry<String, Object> e : new IDataMap(definition).entrySet()) {
			if (!map.containsKey(e.getKey()))
				map.put(e.getKey(), e.getValue());
		}
		map.put("restResource", resource.getIData());
		if (originURI != null)
			map.put("originURI", originURI);
		map.put("modifiable", Boolean.toString(modifiable));
		return data;
	}

	@Override
	public void setFromData(IData data) {
		super.setFromData(data);
		definition = data;
		IDataMap map = new IDataMap(data);
		IData r = map.getAsIData("restResource");
		resource = r != null ? RESTResource.create(r) : new RESTResource(getNSName() == null ? null : getNSName().getFullName());
		originURI = map.getAsString("originURI");
		modifiable = map.getAsBoolean("modifiable", true);
	}
}
