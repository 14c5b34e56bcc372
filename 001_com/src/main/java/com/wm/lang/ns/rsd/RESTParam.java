package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parameter of a REST operation, a field of a REST definition or a response: where it comes
 * from, its type, and for documents the fields it nests or the definition it refers to.
 */
public class RESTParam {

	private String name;
	private RESTParamSourceType source;
	private RESTParamType type;
	private String description;
	private boolean required;
	private boolean nillable;
	private boolean array;
	private CollectionFormat collectionFormat = CollectionFormat.csv;
	private String defaultValue;
	private String referenceDefinition;
	private String definitionName;
	private Map<String, RESTParam> nestedProperties;
	private CustomizedString customizedString;
	private SwaggerXMLProperty xmlProp;

	public RESTParam(String name, RESTParamSourceType source, RESTParamType type, String description, boolean required, boolean nillable) {
		this.name = name;
		this.source = source;
		this.type = type;
		this.description = description;
		this.required = required;
		this.nillable = nillable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RESTParamSourceType getSource() {
		return source;
	}

	public void setSource(RESTParamSourceType source) {
		this.source = source;
	}

	public RESTParamType getType() {
		return type;
	}

	public void setType(RESTParamType type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isNillable() {
		return nillable;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	/** How the values of an array are joined in one string; csv unless set. */
	public CollectionFormat getCollectionFormat() {
		return collectionFormat;
	}

	public void setCollectionFormat(CollectionFormat collectionFormat) {
		this.collectionFormat = collectionFormat;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The full name of the REST definition (document type) this parameter is, or null. */
	public String getReferenceDefinition() {
		return referenceDefinition;
	}

	public void setReferenceDefinition(String referenceDefinition) {
		this.referenceDefinition = referenceDefinition;
	}

	/** The name of that definition in the Swagger document. */
	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	/** The fields of an inline document, by name; null when there are none. */
	public Map<String, RESTParam> getNestedProperties() {
		return nestedProperties;
	}

	public void addNestedProperty(String name, RESTParam param) {
		if (nestedProperties == null)
			nestedProperties = new LinkedHashMap<>();
		nestedProperties.put(name, param);
	}

	public CustomizedString getCustomizedString() {
		return customizedString;
	}

	public void setCustomizedString(CustomizedString customizedString) {
		this.customizedString = customizedString;
	}

	public SwaggerXMLProperty getXmlProp() {
		return xmlProp;
	}

	public void setXmlProp(SwaggerXMLProperty xmlProp) {
		this.xmlProp = xmlProp;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		if (source != null)
			map.put("source", source.getValue());
		if (type != null)
			map.put("type", type.name());
		RsdUtil.putNonNull(map, "description", description);
		map.put("required", Boolean.toString(required));
		map.put("nillable", Boolean.toString(nillable));
		map.put("array", Boolean.toString(array));
		if (collectionFormat != null)
			map.put("collectionFormat", collectionFormat.name());
		RsdUtil.putNonNull(map, "defaultValue", defaultValue);
		RsdUtil.putNonNull(map, "referenceDefinition", referenceDefinition);
		RsdUtil.putNonNull(map, "definitionName", definitionName);
		if (nestedProperties != null)
			map.put("nestedProperties", createIData(nestedProperties));
		if (customizedString != null)
			map.put("customizedString", customizedString.getIData());
		if (xmlProp != null)
			map.put("xml", xmlProp.getAsIData());
		return map.getIData();
	}

	/** A parameter from a document of {@link #getIData()}. */
	public static RESTParam create(IData data) {
		IDataMap map = new IDataMap(data);
		String type = map.getAsString("type");
		RESTParam p = new RESTParam(map.getAsString("name"), RESTParamSourceType.getSourceType(map.getAsString("source")),
			type == null ? null : RESTParamType.valueOf(type), map.getAsString("description"),
			map.getAsBoolean("required", false), map.getAsBoolean("nillable", true));
		p.array = map.getAsBoolean("array", false);
		String cf = map.getAsString("collectionFormat");
		if (cf != null)
			p.collectionFormat = CollectionFormat.valueOf(cf);
		p.defaultValue = map.getAsString("defaultValue");
		p.referenceDefinition = map.getAsString("referenceDefinition");
		p.definitionName = map.getAsString("definitionName");
		IData nested = map.getAsIData("nestedProperties");
		if (nested != null)
			p.nestedProperties = createRESTParams(nested);
		p.customizedString = CustomizedString.create(map.getAsIData("customizedString"));
		IData xml = map.getAsIData("xml");
		if (xml != null)
			p.xmlProp = SwaggerXMLProperty.getFromData(xml);
		return p;
	}

	/** Parameters by name as a document. */
	public static IData createIData(Map<String, RESTParam> params) {
		return RsdUtil.toIData(params, RESTParam::getIData);
	}

	/** The parameters of a document of {@link #createIData(Map)}, by name; empty for null. */
	public static Map<String, RESTParam> createRESTParams(IData data) {
		return RsdUtil.fromIData(data, RESTParam::create);
	}
}
