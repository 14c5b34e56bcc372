package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.lang.ns.HasOriginURI;
import com.wm.lang.ns.Modifiable;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A REST API descriptor node: where it was made from (source and Swagger URLs), its tags, external
 * documentation and security schemes. The subtype of its node type tells which kind it is.
 */
public abstract class BaseRestDescriptor extends NSNode implements Modifiable, HasOriginURI {

	/** The node type of REST API descriptors. */
	public static final NSType KEY_TYPE = NSType.create("restDescriptor");

	// Left without initializers: the node constructor reads the definition into them first.
	protected Map<String, RestTag> restTags;
	private String sourceUri;
	private String swaggerUrl;
	private boolean modifiable;
	private RestExternalDoc restExternalDoc;
	private Map<String, AbstractSecuritySchemeDefinition> securityDefinitions;
	private List<SecurityRequirement> security;

	protected BaseRestDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	/** The URI of the document the descriptor was made from; null for one made from services. */
	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	public String getOriginURI() {
		return getSourceUri();
	}

	public void setOriginURI(String originURI) {
		setSourceUri(originURI);
	}

	/** The URL the Swagger document was read from, or null. */
	public String getSwaggerUrl() {
		return swaggerUrl;
	}

	public void setSwaggerUrl(String swaggerUrl) {
		this.swaggerUrl = swaggerUrl;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public RestExternalDoc getRestExternalDoc() {
		return restExternalDoc;
	}

	public void setRestExternalDoc(RestExternalDoc restExternalDoc) {
		this.restExternalDoc = restExternalDoc;
	}

	/** The tags by name; null when none were set. */
	public Map<String, RestTag> getRestTags() {
		return restTags;
	}

	public void setRestTags(Map<String, RestTag> restTags) {
		this.restTags = restTags == null ? null : new LinkedHashMap<>(restTags);
	}

	public Map<String, AbstractSecuritySchemeDefinition> getSecurityDefinitions() {
		return securityDefinitions;
	}

	public void setSecurityDefinitions(Map<String, AbstractSecuritySchemeDefinition> securityDefinitions) {
		this.securityDefinitions = securityDefinitions;
	}

	public List<SecurityRequirement> getSecurity() {
		return security;
	}

	public void setSecurity(List<SecurityRequirement> security) {
		this.security = security;
	}

	@Override
	public Values getValues() {
		return Values.use(getAsData());
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataMap map = new IDataMap(data);
		RsdUtil.putNonNull(map, "sourceUri", sourceUri);
		RsdUtil.putNonNull(map, "swaggerUrl", swaggerUrl);
		map.put("modifiable", Boolean.toString(modifiable));
		if (restExternalDoc != null)
			map.put("externalDoc", restExternalDoc.getIData());
		if (restTags != null)
			map.put("restTags", RsdUtil.toIData(restTags, RestTag::getIData));
		if (securityDefinitions != null)
			map.put("securityDefinitions", RsdUtil.toIData(securityDefinitions, AbstractSecuritySchemeDefinition::getIData));
		if (security != null)
			map.put("security", RsdUtil.toArray(security, SecurityRequirement::getIData));
		return data;
	}

	@Override
	public void setFromData(IData data) {
		super.setFromData(data);
		IDataMap map = new IDataMap(data);
		sourceUri = map.getAsString("sourceUri");
		swaggerUrl = map.getAsString("swaggerUrl");
		modifiable = map.getAsBoolean("modifiable", true);
		restExternalDoc = RestExternalDoc.create(map.getAsIData("externalDoc"));
		IData tags = map.getAsIData("restTags");
		restTags = tags == null ? null : RsdUtil.fromIData(tags, RestTag::create);
		IData defs = map.getAsIData("securityDefinitions");
		securityDefinitions = defs == null ? null : RsdUtil.fromIData(defs, AbstractSecuritySchemeDefinition::create);
		security = RsdUtil.fromArray(map.getAsIDataArray("security"), SecurityRequirement::create);
	}

	/** Names of generated nodes by their key in the source document, as a document of names. */
	protected static void putNames(IDataMap map, String key, Map<String, NSName> names) {
		if (names == null)
			return;
		IDataMap m = new IDataMap();
		for (Map.Entry<String, NSName> e : names.entrySet())
			m.put(e.getKey(), e.getValue().getFullName());
		map.put(key, m.getIData());
	}

	/** The names of a document written by {@link #putNames}; null when there is none. */
	protected static Map<String, NSName> getNames(IDataMap map, String key) {
		IData d = map.getAsIData(key);
		if (d == null)
			return null;
		Map<String, NSName> names = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : new IDataMap(d).entrySet())
			names.put(e.getKey(), NSName.create(String.valueOf(e.getValue())));
		return names;
	}
}
