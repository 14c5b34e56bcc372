/*
 * Converts a consumer REST descriptor between its fields and its stored definition, adding its own
 * keys to those the parent writes and reads. getAsData flattens each map into nested data: for
 * each path, an array of operation data, and an array of method names. setFromData rebuilds every
 * map from those keys, in stored key order. The Swagger text is kept as a plain string and handed
 * out wrapped in a SwaggerSource.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.net.HTTPMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A consumer REST API descriptor: the operations of another server's API that services of this
 * one call, by path, made from that API's Swagger document, which it keeps.
 */
public class NSRESTConsumerDescriptor extends RESTDescriptor {

	/** The Swagger document a consumer descriptor was made from. */
	public static class SwaggerSource {

		private final String source;

		SwaggerSource(String source) {
			this.source = source;
		}

		public String getSource() {
			return source;
		}
	}

	// Left without initializers: the node constructor reads the definition into them first.
	private Map<String, Collection<RESTOperation>> pathOperations;
	private Map<String, Collection<HTTPMethod>> selectedOperations;
	private Map<String, NSName> generatedDoctypes;
	private Map<String, NSName> generatedServices;
	private String swaggerContent;

	protected NSRESTConsumerDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	public static NSRESTConsumerDescriptor create(Namespace ns, IData values) {
		return new NSRESTConsumerDescriptor(ns, values);
	}

	public Map<String, Collection<RESTOperation>> getPathOperations() {
		return pathOperations;
	}

	public void setPathOperations(Map<String, Collection<RESTOperation>> pathOperations) {
		this.pathOperations = pathOperations;
	}

	/** The HTTP methods chosen on each path. */
	public Map<String, Collection<HTTPMethod>> getSelectedOperations() {
		return selectedOperations;
	}

	public void setSelectedOperations(Map<String, Collection<HTTPMethod>> selectedOperations) {
		this.selectedOperations = selectedOperations;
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

	/**
	 * A new wrapper is made on every call; its source is null when the definition held no Swagger
	 * text.
	 */
	public SwaggerSource getSwaggerSource() {
		return new SwaggerSource(swaggerContent);
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataMap map = new IDataMap(data);
		if (pathOperations != null) {
			// Each path becomes a key whose value is an array of operation data, one per
			// operation, in the collection's iteration order.
			IDataMap paths = new IDataMap();
			for (Map.Entry<String, Collection<RESTOperation>> e : pathOperations.entrySet()) {
				IData[] ops = new IData[e.getValue().size()];
				int i = 0;
				for (RESTOperation op : e.getValue())
					ops[i++] = op.getIData();
				paths.put(e.getKey(), ops);
			}
			map.put("pathOperations", paths.getIData());
		}
		if (selectedOperations != null) {
			IDataMap sel = new IDataMap();
			for (Map.Entry<String, Collection<HTTPMethod>> e : selectedOperations.entrySet()) {
				// Methods are stored by name, so {"/items" -> [GET, POST]} becomes "/items" ->
				// {"GET", "POST"}, which setFromData turns back through HTTPMethod.valueOf.
				String[] methods = new String[e.getValue().size()];
				int i = 0;
				for (HTTPMethod m : e.getValue())
					methods[i++] = m.name();
				sel.put(e.getKey(), methods);
			}
			map.put("selectedOperations", sel.getIData());
		}
		putNames(map, "generatedDoctypes", generatedDoctypes);
		putNames(map, "generatedServices", generatedServices);
		// The key is left out when there is no Swagger text, and setFromData then reads it back as
		// null.
		if (swaggerContent != null)
			map.put("swaggerContent", swaggerContent);
		return data;
	}

	@Override
	public void setFromData(IData data) {
		// A null definition leaves every field as it was, and the parent is not called either.
		if (data == null)
			return;
		super.setFromData(data);
		IDataMap map = new IDataMap(data);
		IData paths = map.getAsIData("pathOperations");
		// Reset first, so a definition without this key clears an earlier value instead of keeping
		// it as the base node keys do.
		pathOperations = null;
		if (paths != null) {
			pathOperations = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : new IDataMap(paths).entrySet()) {
				Collection<RESTOperation> ops = new ArrayList<>();
				// A path whose value is not an operation array is still kept, with an empty
				// collection.
				if (e.getValue() instanceof IData[]) {
					for (IData op : (IData[]) e.getValue())
						ops.add(RESTOperation.create(op));
				}
				pathOperations.put(e.getKey(), ops);
			}
		}
		IData sel = map.getAsIData("selectedOperations");
		selectedOperations = null;
		if (sel != null) {
			// A LinkedHashMap keeps the paths in the order the stored definition lists them.
			selectedOperations = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : new IDataMap(sel).entrySet()) {
				Collection<HTTPMethod> methods = new ArrayList<>();
				if (e.getValue() instanceof String[]) {
					for (String m : (String[]) e.getValue())
						methods.add(HTTPMethod.valueOf(m));
				}
				selectedOperations.put(e.getKey(), methods);
			}
		}
		generatedDoctypes = getNames(map, "generatedDoctypes");
		generatedServices = getNames(map, "generatedServices");
		swaggerContent = map.getAsString("swaggerContent");
	}
}
