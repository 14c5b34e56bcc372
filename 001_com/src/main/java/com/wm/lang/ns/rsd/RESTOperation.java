/*
 * Models one operation of a REST resource and converts it to and from IData, where create reads
 * the keys that getIData writes. The HTTP method is fixed at construction and stored as its enum
 * constant name. Parameters and responses are ordered maps that the setters and create keep
 * non-null, while the other fields may be null and are then left out of the IData. Parameters,
 * responses and the response parameter are written through their own getIData and read back
 * through their create methods.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP method on a resource of a REST descriptor: the service it runs, its parameters, and
 * its responses by status code.
 */
public class RESTOperation {

	/**
	 * RESTResource keys its operations by this type's name, so a resource holds at most one
	 * operation per method.
	 */
	private final RESTOperationType type;
	private String nsName;
	private String summary;
	private String description;
	private List<String> tagNames;
	private List<String> consumes;
	private List<String> produces;
	/**
	 * A LinkedHashMap, so getIData writes parameters in the order they were added; responses below
	 * use the same kind of map for the same reason.
	 */
	private Map<String, RESTParam> parameters = new LinkedHashMap<>();
	private Map<String, RESTResponse> responses = new LinkedHashMap<>();
	private RESTParam responseParam;
	private List<String> requiredDefinitions;
	private RestExternalDoc restExternalDoc;
	private List<SecurityRequirement> security;

	public RESTOperation(RESTOperationType type) {
		this.type = type;
	}

	public RESTOperationType getType() {
		return type;
	}

	/** The full name of the service the operation runs. */
	public String getNsName() {
		return nsName;
	}

	public void setNsName(String nsName) {
		this.nsName = nsName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getTagNames() {
		return tagNames;
	}

	public void setTagNames(List<String> tagNames) {
		this.tagNames = tagNames;
	}

	public List<String> getConsumes() {
		return consumes;
	}

	public void setConsumes(List<String> consumes) {
		this.consumes = consumes;
	}

	/** The media types the operation answers in; null or empty when the descriptor's apply. */
	public List<String> getProduces() {
		return produces;
	}

	public void setProduces(List<String> produces) {
		this.produces = produces;
	}

	/** The parameters by name; never null. */
	public Map<String, RESTParam> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, RESTParam> parameters) {
		// Null is replaced by an empty map, so getParameters and getIData never meet a null map.
		this.parameters = parameters == null ? new LinkedHashMap<>() : parameters;
	}

	public Map<String, RESTResponse> getResponses() {
		return responses;
	}

	public void setResponses(Map<String, RESTResponse> responses) {
		this.responses = responses == null ? new LinkedHashMap<>() : responses;
	}

	/** The response of a status code ("200", "default"), or null. */
	public RESTResponse getResponse(String code) {
		// Keys are the exact strings used when the map was filled, so an absent code gives null
		// and does not fall back to "default".
		return responses.get(code);
	}

	/** What the service's output is answered as; null when the operation says nothing. */
	public RESTParam getResponseParam() {
		return responseParam;
	}

	public void setResponseParam(RESTParam responseParam) {
		this.responseParam = responseParam;
	}

	public List<String> getRequiredDefinitions() {
		return requiredDefinitions;
	}

	public void setRequiredDefinitions(List<String> requiredDefinitions) {
		this.requiredDefinitions = requiredDefinitions;
	}

	public RestExternalDoc getRestExternalDoc() {
		return restExternalDoc;
	}

	public void setRestExternalDoc(RestExternalDoc restExternalDoc) {
		this.restExternalDoc = restExternalDoc;
	}

	public List<SecurityRequirement> getSecurity() {
		return security;
	}

	public void setSecurity(List<SecurityRequirement> security) {
		this.security = security;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		// The enum name, e.g. POST becomes "POST", which create turns back into the constant with
		// valueOf.
		map.put("type", type.name());
		RsdUtil.putNonNull(map, "nsName", nsName);
		RsdUtil.putNonNull(map, "summary", summary);
		RsdUtil.putNonNull(map, "description", description);
		RsdUtil.putList(map, "tagNames", tagNames);
		RsdUtil.putList(map, "consumes", consumes);
		RsdUtil.putList(map, "produces", produces);
		// Parameters and responses are always written, as an empty document when the map is empty.
		map.put("parameters", RESTParam.createIData(parameters));
		map.put("responses", RsdUtil.toIData(responses, RESTResponse::getIData));
		if (responseParam != null)
			map.put("responseParam", responseParam.getIData());
		RsdUtil.putList(map, "requiredDefinitions", requiredDefinitions);
		if (restExternalDoc != null)
			map.put("externalDoc", restExternalDoc.getIData());
		if (security != null)
			map.put("security", RsdUtil.toArray(security, SecurityRequirement::getIData));
		return map.getIData();
	}

	public static RESTOperation create(IData data) {
		IDataMap map = new IDataMap(data);
		// valueOf needs the exact constant name: a missing type throws NullPointerException and an
		// unknown one IllegalArgumentException, so a malformed document fails here before any
		// other field is read.
		RESTOperation op = new RESTOperation(RESTOperationType.valueOf(map.getAsString("type")));
		op.nsName = map.getAsString("nsName");
		op.summary = map.getAsString("summary");
		op.description = map.getAsString("description");
		op.tagNames = RsdUtil.getList(map, "tagNames");
		op.consumes = RsdUtil.getList(map, "consumes");
		op.produces = RsdUtil.getList(map, "produces");
		// Absent parameters or responses documents give empty maps, and entries whose value is not
		// IData are skipped, which keeps the non-null rule of the setters.
		op.parameters = RESTParam.createRESTParams(map.getAsIData("parameters"));
		op.responses = RsdUtil.fromIData(map.getAsIData("responses"), RESTResponse::create);
		IData rp = map.getAsIData("responseParam");
		if (rp != null)
			op.responseParam = RESTParam.create(rp);
		op.requiredDefinitions = RsdUtil.getList(map, "requiredDefinitions");
		// RestExternalDoc.create returns null for a missing document and fromArray returns null
		// for a missing security array, so these fields stay null as they were before writing.
		op.restExternalDoc = RestExternalDoc.create(map.getAsIData("externalDoc"));
		op.security = RsdUtil.fromArray(map.getAsIDataArray("security"), SecurityRequirement::create);
		return op;
	}
}
