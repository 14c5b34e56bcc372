/*
 * Builds a Swagger 2.0 model of a REST descriptor in getSwagger and serializes it to indented JSON
 * with Jackson in getRESTDescriptor. getSwagger fills the document-level parts (info, host, base
 * path, schemes, tags, definitions, security) and, only for an NSRESTV2Descriptor, walks every
 * path's resources and their operations. operation, parameter, model and property convert each
 * piece; model and property recurse through nested properties and resolve references through
 * definitionName. Empty values are left out of the JSON, and a mix-in hides the named helper
 * properties of four Swagger classes.
 */
package com.zallador.is.rest;

import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RESTResponse;
import com.wm.lang.ns.rsd.RestExternalDoc;
import com.wm.lang.ns.rsd.RestPath;
import com.wm.lang.ns.rsd.RestTag;
import com.wm.lang.ns.rsd.Scopes;
import com.wm.util.Config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.swagger.models.ArrayModel;
import io.swagger.models.ExternalDocs;
import io.swagger.models.Info;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.RefModel;
import io.swagger.models.Response;
import io.swagger.models.Scheme;
import io.swagger.models.SecurityRequirement;
import io.swagger.models.Swagger;
import io.swagger.models.Tag;
import io.swagger.models.auth.BasicAuthDefinition;
import io.swagger.models.auth.OAuth2Definition;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.HeaderParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.QueryParameter;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.PropertyBuilder;
import io.swagger.models.properties.RefProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the Swagger 2.0 document of a REST API descriptor: its info, host and base path, tags,
 * definitions and security schemes, and for a REST v2 descriptor the operations of every path.
 */
public class SwaggerRESTDescriptorGenerator {

	/** Properties of the Swagger models that are not part of the document. */
	@JsonIgnoreProperties({ "responsesObject", "originalRef", "responseSchema" })
	private abstract static class NotInDocument {
	}

	private final NSRESTDescriptor rad;

	public SwaggerRESTDescriptorGenerator(NSRESTDescriptor rad) {
		this.rad = rad;
	}

	/** The Swagger document as JSON. */
	public String getRESTDescriptor() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// NON_EMPTY leaves out nulls, empty strings and empty collections, so descriptor fields
		// that are unset produce no keys.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		// Attaches NotInDocument's @JsonIgnoreProperties to each of these four classes, so the
		// properties it names are not written.
		for (Class<?> c : new Class<?>[] { Operation.class, RefModel.class, RefProperty.class, Response.class })
			mapper.addMixIn(c, NotInDocument.class);
		return mapper.writeValueAsString(getSwagger());
	}

	Swagger getSwagger() {
		Swagger swagger = new Swagger();
		swagger.setInfo(info(rad.getAppInfo()));
		// A missing general info is replaced by an empty one, so each check below falls to its
		// default.
		RESTGeneralInfo general = rad.getGeneralInfo() != null ? rad.getGeneralInfo() : new RESTGeneralInfo();
		String host = general.getHostName();
		// Without a host name in the descriptor, the host is built as host:port from the two
		// server settings.
		if (host == null)
			host = Config.getProperty("localhost", "watt.net.localhost") + ":" + Config.getProperty("5555", "watt.server.port");
		swagger.setHost(host);
		// Without a base path, a descriptor whose full name is pkg:api gets "/rad/pkg:api".
		swagger.setBasePath(general.getBasePath() != null ? general.getBasePath() : "/rad/" + rad.getNSName().getFullName());
		if (general.getSchemes() != null) {
			for (String s : general.getSchemes())
				swagger.addScheme(Scheme.forValue(s));
		}
		swagger.setConsumes(general.getConsumes());
		swagger.setProduces(general.getProduces());
		if (rad.getRestTags() != null) {
			for (RestTag t : rad.getRestTags().values())
				swagger.addTag(new Tag().name(t.getName()).description(t.getDescription()).externalDocs(externalDocs(t.getRestExternalDoc())));
		}
		swagger.setExternalDocs(externalDocs(rad.getRestExternalDoc()));
		if (rad.getRESTDefinitions() != null) {
			for (RESTDefinition d : rad.getRESTDefinitions().values())
				swagger.addDefinition(d.getName(), model(d));
		}
		if (rad.getSecurityDefinitions() != null) {
			for (Map.Entry<String, AbstractSecuritySchemeDefinition> e : rad.getSecurityDefinitions().entrySet())
				addSecurityDefinition(swagger, e.getKey(), e.getValue());
		}
		if (rad.getSecurity() != null) {
			for (com.wm.lang.ns.rsd.SecurityRequirement r : rad.getSecurity())
				swagger.addSecurity(new SecurityRequirement().requirement(r.getName(), r.getScopes()));
		}
		// Only v2 descriptors carry paths; any other kind gives a document with no paths.
		if (rad instanceof NSRESTV2Descriptor) {
			for (Map.Entry<String, RestPath> e : ((NSRESTV2Descriptor) rad).getRestPaths().entrySet()) {
				Path path = new Path();
				for (RESTResource resource : e.getValue().getRestResources()) {
					for (RESTOperation op : resource.getOperations().values())
						path.set(op.getType().name().toLowerCase(), operation(op));
				}
				swagger.path(e.getKey(), path);
			}
		}
		return swagger;
	}

	private Info info(RESTApplicationInfo app) {
		Info info = new Info();
		// The full name and "1.0" are defaults that the app info's title and version replace.
		info.setTitle(rad.getNSName().getFullName());
		info.setVersion("1.0");
		if (app != null) {
			if (app.getTitle() != null)
				info.setTitle(app.getTitle());
			if (app.getAppVersion() != null)
				info.setVersion(app.getAppVersion());
			info.setDescription(app.getDescription());
			info.setTermsOfService(app.getTermsOfService());
			// Contact is added only when at least one of its parts is set, and license only when
			// it has a name.
			if (app.getContactName() != null || app.getContactEmail() != null || app.getContactUrl() != null)
				info.contact(new io.swagger.models.Contact().name(app.getContactName()).email(app.getContactEmail()).url(app.getContactUrl()));
			if (app.getLicenseName() != null)
				info.license(new io.swagger.models.License().name(app.getLicenseName()).url(app.getLicenseUrl()));
		}
		return info;
	}

	private static ExternalDocs externalDocs(RestExternalDoc doc) {
		// A null doc gives null, which NON_EMPTY then leaves out.
		return doc == null ? null : new ExternalDocs(doc.getDescription(), doc.getUrl());
	}

	private static void addSecurityDefinition(Swagger swagger, String name, AbstractSecuritySchemeDefinition def) {
		// Only an OAuth2 definition keeps its flow, URLs and scopes; any other non-null definition
		// is written as basic auth, and a null one is skipped.
		if (def instanceof com.wm.lang.ns.rsd.OAuth2Definition) {
			com.wm.lang.ns.rsd.OAuth2Definition o = (com.wm.lang.ns.rsd.OAuth2Definition) def;
			OAuth2Definition oauth = new OAuth2Definition();
			oauth.setFlow(o.getFlow());
			oauth.setAuthorizationUrl(o.getAuthorizationUrl());
			oauth.setTokenUrl(o.getTokenUrl());
			if (o.getScopes() != null) {
				for (Scopes s : o.getScopes())
					oauth.addScope(s.getName(), s.getDescription());
			}
			swagger.addSecurityDefinition(name, oauth);
		} else if (def != null) {
			swagger.addSecurityDefinition(name, new BasicAuthDefinition());
		}
	}

	private Operation operation(RESTOperation op) {
		Operation o = new Operation();
		o.setSummary(op.getSummary());
		o.setDescription(op.getDescription());
		// The operation id is the namespace name of the operation.
		o.setOperationId(op.getNsName());
		o.setTags(op.getTagNames());
		o.setConsumes(op.getConsumes());
		o.setProduces(op.getProduces());
		o.setExternalDocs(externalDocs(op.getRestExternalDoc()));
		for (RESTParam p : op.getParameters().values())
			o.addParameter(parameter(p));
		for (RESTResponse r : op.getResponses().values()) {
			Response response = new Response().description(r.getDescription() != null ? r.getDescription() : "");
			// A response uses its own parameter; failing that, only code "200" borrows the
			// operation's response parameter, so a "404" without one gets no schema.
			RESTParam param = r.getResponseParam() != null ? r.getResponseParam() : "200".equals(r.getCode()) ? op.getResponseParam() : null;
			if (param != null)
				response.setResponseSchema(model(param));
			for (RESTParam h : r.getHeaders().values())
				response.addHeader(h.getName(), property(h));
			o.addResponse(r.getCode(), response);
		}
		// With no responses listed, a 200 "OK" is added, since Swagger 2.0 needs at least one
		// response per operation.
		if (op.getResponses().isEmpty()) {
			Response ok = new Response().description("OK");
			if (op.getResponseParam() != null)
				ok.setResponseSchema(model(op.getResponseParam()));
			o.addResponse("200", ok);
		}
		if (op.getSecurity() != null) {
			for (com.wm.lang.ns.rsd.SecurityRequirement r : op.getSecurity())
				o.addSecurity(r.getName(), r.getScopes());
		}
		return o;
	}

	private Parameter parameter(RESTParam p) {
		// A parameter with no source is treated as the request body.
		if (p.getSource() == RESTParamSourceType.BODY || p.getSource() == null) {
			BodyParameter body = new BodyParameter();
			body.setName(p.getName());
			body.setDescription(p.getDescription());
			body.setRequired(p.isRequired());
			body.setSchema(model(p));
			return body;
		}
		AbstractSerializableParameter<?> sp;
		switch (p.getSource()) {
			case PATH:
				sp = new PathParameter();
				break;
			case HEADER:
				sp = new HeaderParameter();
				break;
			case FORM:
				sp = new FormParameter();
				break;
			default:
				sp = new QueryParameter();
		}
		sp.setName(p.getName());
		sp.setDescription(p.getDescription());
		// Swagger 2.0 requires path parameters to be marked required, whatever the descriptor
		// says.
		sp.setRequired(p.isRequired() || p.getSource() == RESTParamSourceType.PATH);
		// An untyped non-body parameter defaults to STRING.
		RESTParamType type = p.getType() != null ? p.getType() : RESTParamType.STRING;
		// An array parameter gets type "array", items of its element type, and its collection
		// format's enum name.
		if (p.isArray()) {
			sp.setType("array");
			sp.setItems(PropertyBuilder.build(type.getType(), type.getFormat(), null));
			sp.setCollectionFormat(p.getCollectionFormat().name());
		} else {
			sp.setType(type.getType());
			sp.setFormat(type.getFormat());
		}
		if (p.getDefaultValue() != null)
			sp.setDefaultValue(p.getDefaultValue());
		if (p.getCustomizedString() != null) {
			// A negative length means unset, so only values of 0 or more are copied.
			if (p.getCustomizedString().getMinLength() >= 0)
				sp.setMinLength(p.getCustomizedString().getMinLength());
			if (p.getCustomizedString().getMaxLength() >= 0)
				sp.setMaxLength(p.getCustomizedString().getMaxLength());
			sp.setPattern(p.getCustomizedString().getPattern());
		}
		return sp;
	}

	/** The schema of a body or response: a reference, an inline document, or an array of them. */
	private Model model(RESTParam p) {
		// A reference wins over nested properties, and nested properties win over a plain type.
		Model item;
		if (p.getReferenceDefinition() != null) {
			item = new RefModel(definitionName(p));
		} else if (p.getNestedProperties() != null) {
			ModelImpl m = new ModelImpl().type("object");
			for (RESTParam n : p.getNestedProperties().values())
				m.property(n.getName(), property(n));
			item = m;
		} else {
			// An untyped body defaults to OBJECT, and REFERENCE without a referenced definition
			// becomes "object".
			RESTParamType type = p.getType() != null ? p.getType() : RESTParamType.OBJECT;
			item = new ModelImpl().type(type == RESTParamType.REFERENCE ? "object" : type.getType()).format(type.getFormat());
		}
		// For an array the items come from property(p, false), so a string array gives type array
		// with string items.
		if (!p.isArray())
			return item;
		ArrayModel array = new ArrayModel();
		array.setItems(property(p, false));
		return array;
	}

	private Model model(RESTDefinition d) {
		ModelImpl m = new ModelImpl().type("object");
		m.setDescription(d.getDescription());
		for (RESTParam p : d.getParameters().values()) {
			m.property(p.getName(), property(p));
			// Required names are collected into the definition's required list.
			if (p.isRequired())
				m.required(p.getName());
		}
		return m;
	}

	private Property property(RESTParam p) {
		// Uses the parameter's own array flag, so array parameters come back wrapped in an
		// ArrayProperty.
		return property(p, p.isArray());
	}

	private Property property(RESTParam p, boolean array) {
		Property item;
		if (p.getReferenceDefinition() != null) {
			item = new RefProperty(definitionName(p));
		} else if (p.getNestedProperties() != null) {
			Map<String, Property> props = new LinkedHashMap<>();
			for (RESTParam n : p.getNestedProperties().values())
				props.put(n.getName(), property(n));
			item = new ObjectProperty(props);
		} else {
			// Untyped properties default to STRING here, while model defaults untyped bodies to
			// OBJECT.
			RESTParamType type = p.getType() != null ? p.getType() : RESTParamType.STRING;
			item = PropertyBuilder.build(type == RESTParamType.REFERENCE ? "object" : type.getType(), type.getFormat(), null);
			// When PropertyBuilder gives no property for the type and format, a plain object
			// property is used.
			if (item == null)
				item = new ObjectProperty();
		}
		item.setDescription(p.getDescription());
		// The description sits on the element, and the array wraps it afterwards.
		return array ? new ArrayProperty(item) : item;
	}

	/** The name a parameter's definition has in the document. */
	private String definitionName(RESTParam p) {
		// Tries the explicit definition name first, then the name of the definition the reference
		// points to, and last the raw reference itself.
		if (p.getDefinitionName() != null)
			return p.getDefinitionName();
		Map<String, RESTDefinition> defs = rad.getRESTDefinitions();
		RESTDefinition d = defs == null ? null : defs.get(p.getReferenceDefinition());
		return d != null ? d.getName() : p.getReferenceDefinition();
	}
}
