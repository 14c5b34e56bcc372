package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The operations a REST descriptor declares on one path for one resource node, by HTTP method.
 */
public class RESTResource {

	private final String nsName;
	private String path;
	private final Map<String, RESTOperation> operations = new LinkedHashMap<>();

	/** @param nsName the name of the resource node */
	public RESTResource(NSName nsName) {
		this.nsName = nsName == null ? null : nsName.getFullName();
	}

	/** The full name of the resource node. */
	public String getNsName() {
		return nsName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Adds an operation, replacing the one of the same method. */
	public void addOperation(RESTOperation operation) {
		operations.put(operation.getType().name(), operation);
	}

	/** The operation of a method name ("GET"), or null. */
	public RESTOperation getOperation(String method) {
		return operations.get(method);
	}

	public Map<String, RESTOperation> getOperations() {
		return operations;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("nsName", nsName);
		RsdUtil.putNonNull(map, "path", path);
		map.put("operations", RsdUtil.toIData(operations, RESTOperation::getIData));
		return map.getIData();
	}

	static RESTResource create(IData data) {
		IDataMap map = new IDataMap(data);
		String name = map.getAsString("nsName");
		RESTResource r = new RESTResource(name == null ? null : NSName.create(name));
		r.path = map.getAsString("path");
		for (RESTOperation op : RsdUtil.fromIData(map.getAsIData("operations"), RESTOperation::create).values())
			r.addOperation(op);
		return r;
	}
}
