package com.wm.lang.ns.rest;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/** What a REST resource node serves: its name, the resource it stands for and its operations. */
public class RESTResource {

	private final String nsName;
	private String resourceName;
	private final List<ResourceOperation> operations = new ArrayList<>();

	/** @param nsName the full name of the resource node */
	public RESTResource(String nsName) {
		this.nsName = nsName;
	}

	public String getNsName() {
		return nsName;
	}

	/** The resource's path in the API document, or null. */
	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public List<ResourceOperation> getOperations() {
		return operations;
	}

	public void addOperations(List<ResourceOperation> ops) {
		operations.addAll(ops);
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("nsName", nsName);
		if (resourceName != null)
			map.put("resourceName", resourceName);
		IData[] ops = new IData[operations.size()];
		for (int i = 0; i < ops.length; i++)
			ops[i] = operations.get(i).getIData();
		map.put("operations", ops);
		return map.getIData();
	}

	/** The resource of a document of {@link #getIData()}. */
	public static RESTResource create(IData data) {
		IDataMap map = new IDataMap(data);
		RESTResource r = new RESTResource(map.getAsString("nsName"));
		r.resourceName = map.getAsString("resourceName");
		IData[] ops = map.getAsIDataArray("operations");
		if (ops != null) {
			for (IData op : ops)
				r.operations.add(ResourceOperation.create(op));
		}
		return r;
	}
}
