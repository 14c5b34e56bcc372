package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document a REST descriptor exchanges: its name in the Swagger document, the document type
 * that holds it, and its fields.
 */
public class RESTDefinition {

	private final String name;
	private final String nsName;
	private String description;
	private RestExternalDoc restExternalDoc;
	private Map<String, RESTParam> parameters = new LinkedHashMap<>();

	/**
	 * @param name the definition's name in the Swagger document
	 * @param nsName the full name of its document type
	 */
	public RESTDefinition(String name, String nsName) {
		this.name = name;
		this.nsName = nsName;
	}

	public String getName() {
		return name;
	}

	public String getNsName() {
		return nsName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public RestExternalDoc getRestExternalDoc() {
		return restExternalDoc;
	}

	public void setRestExternalDoc(RestExternalDoc restExternalDoc) {
		this.restExternalDoc = restExternalDoc;
	}

	/** The fields by name. */
	public Map<String, RESTParam> getParameters() {
		return parameters;
	}

	public void addParameter(RESTParam param) {
		parameters.put(param.getName(), param);
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		map.put("nsName", nsName);
		RsdUtil.putNonNull(map, "description", description);
		if (restExternalDoc != null)
			map.put("externalDoc", restExternalDoc.getIData());
		map.put("parameters", RESTParam.createIData(parameters));
		return map.getIData();
	}

	static RESTDefinition create(IData data) {
		IDataMap map = new IDataMap(data);
		RESTDefinition d = new RESTDefinition(map.getAsString("name"), map.getAsString("nsName"));
		d.description = map.getAsString("description");
		d.restExternalDoc = RestExternalDoc.create(map.getAsIData("externalDoc"));
		d.parameters = RESTParam.createRESTParams(map.getAsIData("parameters"));
		return d;
	}

	/** Definitions by document type name as a document. */
	public static IData createIData(Map<String, RESTDefinition> definitions) {
		return RsdUtil.toIData(definitions, RESTDefinition::getIData);
	}

	/** The definitions of a document of {@link #createIData(Map)}; empty for null. */
	public static Map<String, RESTDefinition> createRESTDefinitions(IData data) {
		return RsdUtil.fromIData(data, RESTDefinition::create);
	}
}
