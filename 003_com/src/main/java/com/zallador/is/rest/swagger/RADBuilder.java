/*
 * Builds and persists a REST API descriptor node on the Integration Server from the parsed Swagger
 * 2.0 model held in swaggerData, and can roll back or refresh that node. generateRAD creates an
 * NSRESTV2Descriptor and fills it in a fixed order: common and general info, security, tags,
 * definitions mapped to doctypes, then paths grouped into resources according to the RAD version.
 * It then saves the node through the wm.server.ns:makeNode service. Definitions, parameters and
 * responses are translated by a recursive group of createXxx helpers that dispatch on the Swagger
 * type string. The doctypes, services and resources that swaggerData returns must already exist,
 * because a missing referenced doctype raises a SwaggerBuilderException. Refresh copies the node
 * into backupFolder before regenerating it, and rollbackRefreshSelf copies that backup back.
 */
package com.zallador.is.rest.swagger;

import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.RESTHandlerV2;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.RESTDescriptor;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;
import com.wm.lang.ns.rsd.CollectionFormat;
import com.wm.lang.ns.rsd.CustomizedString;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTOperationType;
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
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import io.swagger.models.ArrayModel;
import io.swagger.models.Contact;
import io.swagger.models.ExternalDocs;
import io.swagger.models.HttpMethod;
import io.swagger.models.License;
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
import io.swagger.models.auth.SecuritySchemeDefinition;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.RefParameter;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;
import io.swagger.models.properties.StringProperty;
import io.swagger.models.properties.UntypedProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class RADBuilder extends GenericBuilder {

	/**
	 * Compared against Swagger property and parameter type strings to detect array schemas.
	 */
	private static final String ARRAY = "array";
	/**
	 * Used as the parameter name when getResponseParam delegates an inline object response schema
	 * to createParamForObject.
	 */
	private static final String RESPONSE_FIELD_NAME = "_responseField";
	/**
	 * Source of the localized messages for the keys "166.18" and "166.20" that are thrown as
	 * SwaggerBuilderException text.
	 */
	private static ResourceBundle bundle = BundleUtil.getBundle("com.wm.resources.RESTMsgBundle");

	public RADBuilder(SwaggerData swaggerData, GenericBuilder nestedBuilder) {
		super(swaggerData, nestedBuilder);
	}

	/**
	 * Builder hook that runs the full generation, so a build always creates the descriptor from
	 * scratch.
	 */
	@Override
	void buildSelf() throws SwaggerBuilderException {
		generateRAD();
	}

	/**
	 * Builds the node identity (folder:RADName, package, NSRESTDescriptor type and
	 * restv2Descriptor subtype) as IData for NSRESTV2Descriptor.create, then populates and saves
	 * the descriptor.
	 */
	void generateRAD() throws SwaggerBuilderException {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", NSName.create(swaggerData.getFolder(), swaggerData.getRADName()));
		cursor.insertAfter("node_pkg", swaggerData.getPkg().getName());
		cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
		cursor.insertAfter("node_subtype", "restv2Descriptor");
		cursor.destroy();

		NSRESTV2Descriptor restDescriptor = NSRESTV2Descriptor.create(swaggerData.getNamespace(), data);
		// set swagger specific information here
		restDescriptor.setRadSource("swagger");
		restDescriptor.setRADVersion(swaggerData.getRadVersion());
		restDescriptor.setGeneratedDoctypes(swaggerData.getDoctypes());
		restDescriptor.setGeneratedServices(swaggerData.getServices());
		restDescriptor.setGeneratedResources(swaggerData.getRestResources());

		// setCommonInfo must run before setSecurityInfo. setCommonInfo installs a fresh
		// RESTGeneralInfo, and setSecurityInfo then writes the security list into it. In the
		// reverse order the general-info security would be replaced and lost.
		setCommonInfo(restDescriptor);
		setSecurityInfo(restDescriptor);
		restDescriptor.setRestTags(getSwaggerTags());
		// Passing false means every model that isDoctype accepts is included. A model whose
		// doctype is not in swaggerData therefore throws instead of being skipped.
		restDescriptor.setRESTDefinitions(getSwaggerDefinitions(false));
		restDescriptor.setRestPaths(getRsdRestResources());

		IData restDescriptorIData = restDescriptor.getAsData();
		// The LOCK_REQUIRED flag is added to the descriptor data as the string "false" before
		// makeNode receives it.
		IDataUtil.put(restDescriptorIData.getCursor(), "LOCK_REQUIRED", "false");
		try {
			Service.doInvoke(NSName.create("wm.server.ns:makeNode"), restDescriptorIData);
			JournalLogger.logInfo(7, 166, restDescriptor.getNSName());

		} catch (Exception e) {
			// Failures are logged with the node type and full name. The original message is kept
			// when there is one; otherwise the exception itself is wrapped so the cause is not
			// lost.
			JournalLogger.logError(1, 166, restDescriptor.getNodeTypeObj().toString(),
					restDescriptor.getNSName().getFullName());
			if (e.getMessage() != null)
				throw new SwaggerBuilderException(e.getMessage());
			else
				throw new SwaggerBuilderException(e);

		}
	}

	/**
	 * Runs only when RESTHandlerV2 reports security support. Only "basic" and "oauth2" definitions
	 * are converted. schemeMap records name to type for each converted scheme, and later filters
	 * which requirements are kept.
	 */
	protected void setSecurityInfo(RESTDescriptor restDescriptor) {

		if (RESTHandlerV2.isSecuritySupportAvailable()) {
			Map<String, String> schemeMap = new LinkedHashMap<>();

			Map<String, SecuritySchemeDefinition> securityDefinitions = swaggerData.getSwagger()
					.getSecurityDefinitions();
			Map<String, com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition> restsecurityDefinitions = new LinkedHashMap<>();
			if (securityDefinitions != null) {
				for (Entry<String, SecuritySchemeDefinition> entry : securityDefinitions.entrySet()) {
					if (entry.getValue().getType().equals("basic")) {
						BasicAuthDefinition basicDef = (BasicAuthDefinition) entry.getValue();

						com.wm.lang.ns.rsd.BasicAuthDefinition basic = new com.wm.lang.ns.rsd.BasicAuthDefinition(
								basicDef.getType(), entry.getKey());
						restsecurityDefinitions.put(entry.getKey(), basic);

						schemeMap.put(basic.getName(), basic.getType());
					} else if (entry.getValue().getType().equals("oauth2")) {
						OAuth2Definition oauthDef = (OAuth2Definition) entry.getValue();

						Map<String, String> scopes = oauthDef.getScopes();
						List<com.wm.lang.ns.rsd.Scopes> scopeList = new ArrayList<>();
						// An oauth2 definition whose scopes map is null is neither converted nor
						// put in schemeMap, so a requirement naming it is dropped below.
						if (scopes != null) {
							Scopes scope = null;
							for (Entry<String, String> entry1 : scopes.entrySet()) {
								scope = new com.wm.lang.ns.rsd.Scopes(entry1.getKey(), entry1.getValue());
								scopeList.add(scope);
							}
							com.wm.lang.ns.rsd.OAuth2Definition oauth = new com.wm.lang.ns.rsd.OAuth2Definition(
									oauthDef.getType(), oauthDef.getAuthorizationUrl(), oauthDef.getTokenUrl(),
									oauthDef.getFlow(), scopeList, entry.getKey());
							restsecurityDefinitions.put(entry.getKey(), oauth);
							schemeMap.put(oauth.getName(), oauth.getType());
						}

					}
				}
				// Security definitions are set only when the spec declares some; otherwise the
				// descriptor keeps its own default.
				restDescriptor.setSecurityDefinitions(restsecurityDefinitions);
			}
			List<SecurityRequirement> security = swaggerData.getSwagger().getSecurity();
			List<com.wm.lang.ns.rsd.SecurityRequirement> schemeList = new ArrayList<>();
			if (security != null) {

				// Each requirement object contributes at most one entry: the first one, in map
				// order, whose scheme is in schemeMap, enforced by the tempList guard. For
				// example, {basicAuth: [], petOauth: [read]} with both schemes converted yields
				// only basicAuth.
				for (SecurityRequirement requirement : security) {
					List<com.wm.lang.ns.rsd.SecurityRequirement> tempList = new ArrayList<>();
					Map<String, List<String>> requirements = requirement.getRequirements();
					for (Entry<String, List<String>> entry : requirements.entrySet()) {
						if (schemeMap.get(entry.getKey()) != null && tempList.isEmpty()) {
							com.wm.lang.ns.rsd.SecurityRequirement securityRequirement = new com.wm.lang.ns.rsd.SecurityRequirement(
									entry.getKey(), entry.getValue());
							schemeList.add(securityRequirement);
							tempList.add(securityRequirement);
						}
					}

				}

				// The same list goes on the descriptor and on its general info. getGeneralInfo()
				// relies on setCommonInfo having run first.
				restDescriptor.setSecurity(schemeList);
				restDescriptor.getGeneralInfo().setSecurity(schemeList);

			}
		}
	}

	/*
	 * This method sets generic NSRestDescriptor information: source, app info,
	 * general info and external docs
	 */
	protected void setCommonInfo(RESTDescriptor restDescriptor) {
		restDescriptor.setSourceUri(swaggerData.getSourceUri());
		restDescriptor.setSwaggerUrl(swaggerData.getSwaggerUrl());
		restDescriptor.setModifiable(false);
		restDescriptor.setAppInfo(getAppInfo());
		restDescriptor.setGeneralInfo(getGeneralInfo());
		// External docs are optional. When they are absent, no RestExternalDoc is set.
		ExternalDocs externalDocs = swaggerData.getSwagger().getExternalDocs();
		if (externalDocs != null) {
			RestExternalDoc restExternalDoc = new RestExternalDoc(externalDocs.getUrl(), externalDocs.getDescription());
			restDescriptor.setRestExternalDoc(restExternalDoc);

		}

	}

	/**
	 * Copies title, version, description and terms from swagger.getInfo(), which must be non-null.
	 * Contact and license are copied only when present.
	 */
	protected RESTApplicationInfo getAppInfo() {
		Swagger swagger = swaggerData.getSwagger();
		RESTApplicationInfo appInfo = new RESTApplicationInfo();
		appInfo.setAppVersion(swagger.getInfo().getVersion());
		appInfo.setDescription(swagger.getInfo().getDescription());
		appInfo.setTitle(swagger.getInfo().getTitle());
		appInfo.setTermsOfService(swagger.getInfo().getTermsOfService());
		Contact contact = swagger.getInfo().getContact();
		if (contact != null) {
			appInfo.setContactName(contact.getName());
			appInfo.setContactUrl(contact.getUrl());
			appInfo.setContactEmail(contact.getEmail());
		}

		License license = swagger.getInfo().getLicense();
		if (license != null) {
			appInfo.setLicenseName(license.getName());
			appInfo.setLicenseUrl(license.getUrl());
		}
		return appInfo;
	}

	protected RESTGeneralInfo getGeneralInfo() {
		Swagger swagger = swaggerData.getSwagger();
		RESTGeneralInfo generalInfo = new RESTGeneralInfo();
		// A spec without basePath gets a generated one from getBasePath.
		generalInfo.setBasePath(getBasePath(swagger.getBasePath()));
		generalInfo.setSpecVersion(swagger.getSwagger());
		setHostDetails(generalInfo);

		List<Scheme> schemes = swagger.getSchemes();
		if (schemes != null) {
			// Scheme enums are converted to their serialized values, for example HTTPS to "https".
			List<String> schemesStrList = schemes.stream().map(Scheme::toValue).collect(Collectors.toList());
			generalInfo.setSchemes(schemesStrList);

		}
		generalInfo.setConsumes(swagger.getConsumes());
		generalInfo.setProduces(swagger.getProduces());
		return generalInfo;
	}

	/**
	 * Falls back to "/rad/<folder>:<RADName>" when the spec has no basePath. For example, folder
	 * "api.pets" and RAD "petstore" give "/rad/api.pets:petstore". Any non-null value, even an
	 * empty string, is returned unchanged.
	 */
	protected String getBasePath(String basePath) {
		if (basePath == null) {
			return ("/rad/" + swaggerData.getFolder() + ":"
					+ swaggerData.getRADName());
		}
		return basePath;
	}

	/**
	 * The host starts from watt.net.localhost, or "localhost" when that property is blank. It is
	 * then replaced by Config.getLocalHost().getHostName() whenever that lookup succeeds, so the
	 * property value survives only if the lookup throws. The result is "host:port", for example
	 * "srv01:5555".
	 */
	protected void setHostDetails(RESTGeneralInfo generalInfo) {
		String hostName = Config.getProperty("watt.net.localhost");
		if ((hostName == null) || (hostName.trim().length() == 0))
			hostName = "localhost";
		try {
			hostName = Config.getLocalHost().getHostName();
		} catch (Exception e) {
		}
		String port = Config.getProperty("5555", "watt.server.port");
		generalInfo.setHostName((hostName + ":" + port));

	}

	/**
	 * Null tags give an empty immutable map. When tag names repeat, the first occurrence wins
	 * because later ones are skipped by containsKey. Insertion order follows the spec's tag order.
	 */
	protected Map<String, RestTag> getSwaggerTags() {
		List<Tag> tags = swaggerData.getSwagger().getTags();
		if (tags == null) {
			return Collections.emptyMap();
		}
		Map<String, RestTag> restTags = new LinkedHashMap<>();
		for (Tag tag : tags) {
			String tagName = tag.getName();
			if (!restTags.containsKey(tagName)) {
				String description = tag.getDescription();
				ExternalDocs externalDocs = tag.getExternalDocs();
				RestExternalDoc restExternalDoc = null;
				if (externalDocs != null) {
					restExternalDoc = new RestExternalDoc(externalDocs.getUrl(), externalDocs.getDescription());
				}

				RestTag restTag = new RestTag(tagName, description, restExternalDoc);
				restTags.put(restTag.getName(), restTag);
			}
		}
		return restTags;
	}

	/**
	 * Converts Swagger definitions into RESTDefinitions keyed by the doctype full name, not the
	 * definition key. Models for which isDoctype is false are skipped. When checkDoctypeExists is
	 * true, keys missing from swaggerData.getDoctypes() are also skipped; otherwise such a key
	 * throws the "166.18" message.
	 */
	protected Map<String, RESTDefinition> getSwaggerDefinitions(boolean checkDoctypeExists) throws SwaggerBuilderException {

		Map<String, Model> definitions = swaggerData.getSwagger().getDefinitions();
		if (definitions == null) {
			return Collections.emptyMap();
		}

		Map<String, RESTDefinition> definitionMap = new LinkedHashMap<>();
		for (Entry<String, Model> modelEntry : swaggerData.getSwagger().getDefinitions().entrySet()) {

			String key = modelEntry.getKey();
			Model model = modelEntry.getValue();

			if ((checkDoctypeExists && !swaggerData.getDoctypes().containsKey(key)) || (!isDoctype(model))) {
				continue;
			}

			if (swaggerData.getDoctype(key) == null) {
				throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18")); 

			}
			String doctypeName = swaggerData.getDoctype(key).getFullName();
			RESTDefinition restDefinition = new RESTDefinition(key, doctypeName);

			// An array model becomes one array parameter named after the definition key, built
			// from its item property. For example, Pets = array of $ref Pet gives param "Pets"
			// referencing the Pet doctype with the array flag set.
			if (model instanceof ArrayModel) {
				Property property = ((ArrayModel) model).getItems();
				// create RESTParam for this property
				RESTParam param = createRestParam(key, property);
				param.setArray(true);
				restDefinition.addParameter(param);

			} else if (model.getProperties() != null) {
				// Object models get one parameter per property, in declaration order. A model with
				// no properties still yields an empty RESTDefinition.
				for (Entry<String, Property> propertyEntry : model.getProperties().entrySet()) {
					// create RESTParam for this property
					RESTParam param = createRestParam(propertyEntry.getKey(), propertyEntry.getValue());
					if (param != null)
						restDefinition.addParameter(param);
				}
			}

			restDefinition.setDescription(model.getDescription());
			ExternalDocs externalDocs = model.getExternalDocs();
			if (externalDocs != null) {
				RestExternalDoc restExternalDoc = new RestExternalDoc(externalDocs.getUrl(),
						externalDocs.getDescription());
				restDefinition.setRestExternalDoc(restExternalDoc);
			}
			definitionMap.put(doctypeName, restDefinition);
		}
		return definitionMap;
	}

	/**
	 * Dispatch order matters. The "array" and "ref" type strings are tested before the
	 * StringProperty instance check. Objects are expanded only when they carry nested properties;
	 * an empty object falls through to a simple parameter. The helpers recurse back into this
	 * method for nested properties.
	 */
	private RESTParam createRestParam(String key, Property prop) throws SwaggerBuilderException {
		RESTParam param = null;

		String type = prop.getType();

		if (ARRAY.equals(type)) {
			param = createParamForArray(key, (ArrayProperty) prop);
		} else if ("ref".equals(type)) {
			param = createParamForRef(key, (RefProperty) prop);
		} else if (prop instanceof StringProperty) {
			param = createStringParam(key, (StringProperty) prop);
		} else if ("object".equals(type) && prop instanceof ObjectProperty
				&& ((ObjectProperty) prop).getProperties() != null) {
			param = createParamForObject(key, (ObjectProperty) prop);
		} else {
			param = createSimpleParam(key, prop);
		}
		return param;
	}

	/**
	 * Creates a body parameter for the object itself, then recursively converts each nested
	 * property and attaches it under its own name. Nesting depth is limited only by the schema.
	 */
	private RESTParam createParamForObject(String key, ObjectProperty prop) throws SwaggerBuilderException {
		RESTParam param = new RESTParam(key, RESTParamSourceType.BODY,
				RESTParamType.getRestParamType(prop.getType(), prop.getFormat()), prop.getDescription(),
				prop.getRequired(), true);
		if (prop.getProperties() != null) {
			// handle property type object
			for (Entry<String, Property> propertyEntry : prop.getProperties().entrySet()) {
				RESTParam nestedParam = createRestParam(propertyEntry.getKey(), propertyEntry.getValue());
				// adding nested param in parent parameter
				param.addNestedProperty(nestedParam.getName(), nestedParam);
			}
		}
		return param;
	}

	private RESTParam createStringParam(String key, StringProperty prop) {
		RESTParam param = createSimpleParam(key, prop);

		// A value of -1 marks an absent length bound. For example, maxLength 20 with no minLength
		// or pattern gives CustomizedString(-1, 20, null). Unlike getCustomizedString, this always
		// attaches a CustomizedString, even when all three are absent.
		int maxLength = -1;
		int minLength = -1;
		String pattern = null;
		if (prop.getMaxLength() != null)
			maxLength = prop.getMaxLength();
		if (prop.getMinLength() != null)
			minLength = prop.getMinLength();
		if (prop.getPattern() != null)
			pattern = prop.getPattern();

		param = new RESTParam(key, RESTParamSourceType.BODY,
				RESTParamType.getRestParamType(prop.getType(), prop.getFormat()), prop.getDescription(),
				prop.getRequired(), true);
		param.setCustomizedString(new CustomizedString(minLength, maxLength, pattern));
		return param;
	}

	private RESTParam createSimpleParam(String key, Property prop) {
		return new RESTParam(key, RESTParamSourceType.BODY,
				RESTParamType.getRestParamType(prop.getType(), prop.getFormat()), prop.getDescription(),
				prop.getRequired(), true);
	}

	/**
	 * Resolves the $ref against the spec's definitions by simple name. A referenced model that is
	 * not a doctype is treated as a ModelImpl, and its primitive type, format and description are
	 * copied. A doctype reference instead records the doctype full name and the definition name.
	 */
	private RESTParam createParamForRef(String key, RefProperty prop) throws SwaggerBuilderException {
		RESTParam param = createSimpleParam(key, prop);

		Model refModel = swaggerData.getSwagger().getDefinitions().get(prop.getSimpleRef());

		if (!isDoctype(refModel)) {

			ModelImpl model = (ModelImpl) refModel;
			param.setType(RESTParamType.getRestParamType(model.getType(), model.getFormat()));
			param.setDescription(model.getDescription());
		} else {
			// A referenced doctype that was not generated aborts the build with the "166.18"
			// message.
			if ((prop.getSimpleRef() != null) && (swaggerData.getDoctype(prop.getSimpleRef()) == null)) {
				throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18"));

			}
			param.setReferenceDefinition(swaggerData.getDoctype(prop.getSimpleRef()).getFullName());
			param.setDefinitionName(prop.getSimpleRef());
		}
		return param;
	}

	/**
	 * Creates a body parameter marked as array from the item type of the given
	 * array property; untyped or missing items yield an object parameter.
	 */
	private RESTParam createParamForArray(String key, ArrayProperty prop) throws SwaggerBuilderException {
		RESTParam param = null;
		Property nestedProp = prop.getItems();

		if (nestedProp == null || nestedProp instanceof UntypedProperty)
			param = new RESTParam(key, RESTParamSourceType.BODY, RESTParamType.OBJECT, prop.getDescription(),
					prop.getRequired(), true);
		else {

			// Item types dispatch like createRestParam except that string items go to
			// createSimpleParam, so no length or pattern constraints are kept for them. Nested
			// arrays recurse, so array<array<integer>> returns the integer parameter with the
			// array flag set once.
			String type = nestedProp.getType();

			if (ARRAY.equals(type)) {
				param = createParamForArray(key, (ArrayProperty) nestedProp);
			} else if ("ref".equals(type)) {
				param = createParamForRef(key, (RefProperty) nestedProp);
			} else if ("object".equals(type) && nestedProp instanceof ObjectProperty
					&& ((ObjectProperty) nestedProp).getProperties() != null) {
				param = createParamForObject(key, (ObjectProperty) nestedProp);
			} else {
				param = createSimpleParam(key, nestedProp);
			}
			if (param != null)
				param.setArray(true);
		}
		return param;
	}

	/**
	 * RAD version "1.0" or "3.0" produces one resource per path; "2.0" groups operations into
	 * resources by tag. Any other version returns null for the paths.
	 */
	private Map<String, RestPath> getRsdRestResources() throws SwaggerBuilderException {

		if ("1.0".equals(swaggerData.getRadVersion()) || "3.0".equals(swaggerData.getRadVersion())) {
			return getRsdRestResourcesTree();
		} else if ("2.0".equals(swaggerData.getRadVersion())) {
			return getRsdRestResourcesByTag();
		}

		return null;
	}

	/**
	 * For each path and HTTP method, the operation's service is found by "<path>_<METHOD>", for
	 * example "/pets/{id}_GET". The target resource comes from the operation's tags via
	 * getTagName. Operations on one path that map to the same resource name share one
	 * RESTResource; different tags on the same path add separate resources to the same RestPath.
	 */
	private Map<String, RestPath> getRsdRestResourcesByTag() throws SwaggerBuilderException {

		Map<String, RestPath> restPaths = new LinkedHashMap<>();
		Swagger swagger = swaggerData.getSwagger();
		Map<String, Path> paths = swagger.getPaths();
		RESTResource rsdRestResource;

		for (Entry<String, Path> path : paths.entrySet()) {
			String pathStr = path.getKey();
			Map<String, RESTOperation> resourceOperationList = new LinkedHashMap<>();
			Map<HttpMethod, Operation> operationMap = path.getValue().getOperationMap();

			for (Entry<HttpMethod, Operation> operationEntry : operationMap.entrySet()) {
				HttpMethod httpMethod = operationEntry.getKey();
				Operation op = operationEntry.getValue();

				String opIdentifier = pathStr + "_" + operationEntry.getKey().name();

				RESTOperation rsdOperation = this.getRestOperation(httpMethod, op, swaggerData.getService(opIdentifier));
				// Update Operations
				resourceOperationList.put(httpMethod.name(), rsdOperation);

				// Update Resource
				RestPath restPath = restPaths.get(pathStr);
				if (restPath == null) {
					restPath = new RestPath();
					restPaths.put(pathStr, restPath);
				}
				Collection<RESTResource> restResourceList = restPath.getRestResources();
				String resNsName = swaggerData.getRestResource(getTagName(op.getTags())).getFullName();
				// Looks for a resource already added to this path with the same namespace name, so
				// a second method with the same tag joins it instead of creating a duplicate.
				Optional<RESTResource> opRestResource = restResourceList.stream()
						.filter(rr -> resNsName.equals(rr.getNsName())).findFirst();
				rsdRestResource = null;
				if (opRestResource.isPresent()) {
					rsdRestResource = opRestResource.get();
				}
				if (rsdRestResource == null) {
					rsdRestResource = new RESTResource(NSName.create(resNsName));
					rsdRestResource.setPath(pathStr);
					rsdRestResource.addOperation(rsdOperation);
					restPath.addRestResource(rsdRestResource);
				} else {
					rsdRestResource.addOperation(rsdOperation);
				}
			}
		}
		return restPaths;
	}

	/**
	 * Each path maps to exactly one resource, whose name comes from computeResourceName(pathStr).
	 * Every method on the path is added to that single resource, with services looked up by the
	 * same "<path>_<METHOD>" key as the tag-based variant.
	 */
	private Map<String, RestPath> getRsdRestResourcesTree() throws SwaggerBuilderException {
		Map<String, RestPath> restPaths = new LinkedHashMap<>();
		Swagger swagger = swaggerData.getSwagger();
		Map<String, Path> paths = swagger.getPaths();
		for (Entry<String, Path> path : paths.entrySet()) {
			String pathStr = path.getKey();
			RestPath restPath = new RestPath();
			Map<String, RESTOperation> resourceOperationList = new LinkedHashMap<>();
			Map<HttpMethod, Operation> operationMap = path.getValue().getOperationMap();

			String resourceName = computeResourceName(pathStr);
			RESTResource rsdRestResource = new RESTResource(swaggerData.getRestResource(resourceName));

			for (Entry<HttpMethod, Operation> operationEntry : operationMap.entrySet()) {
				HttpMethod httpMethod = operationEntry.getKey();
				Operation op = operationEntry.getValue();

				String opIdentifier = pathStr + "_" + httpMethod.name();
				NSName serviceName = swaggerData.getService(opIdentifier);
				RESTOperation rsdOperation = this.getRestOperation(httpMethod, op, serviceName);
				resourceOperationList.put(httpMethod.name(), rsdOperation);

				rsdRestResource.setPath(pathStr);
				rsdRestResource.addOperation(rsdOperation);
			}

			restPath.addRestResource(rsdRestResource);

			restPaths.put(pathStr, restPath);
		}
		return restPaths;
	}

	/**
	 * Every operation gets an empty required-definitions list.
	 */
	private List<String> getDefinitions() {
		return Collections.emptyList();
	}

	/**
	 * Keeps every declared response code with its description. Only the code "200" is flagged to
	 * return the service output, so an operation documenting only "201" has no output-returning
	 * response.
	 */
	private Map<String, RESTResponse> getResponses(Map<String, Response> responses) {
		Map<String, RESTResponse> responseMap = new LinkedHashMap<>();
		for (Entry<String, Response> responseEntry : responses.entrySet()) {
			RESTResponse restResponse = new RESTResponse(responseEntry.getKey(),
					responseEntry.getValue().getDescription());
			if ("200".equals(responseEntry.getKey()))
				restResponse.setReturnOutput(true);
			responseMap.put(responseEntry.getKey(), restResponse);
		}
		return responseMap;
	}

	/**
	 * Maps one Swagger operation to a RESTOperation. RESTOperationType.valueOf depends on the
	 * HttpMethod enum name, for example GET, matching a constant there. The response parameter is
	 * derived only from the "200" response, and op.getResponses() must be non-null.
	 */
	protected RESTOperation getRestOperation(HttpMethod httpMethod, Operation op, NSName serviceName)
			throws SwaggerBuilderException {

		RESTOperation rsdOperation = new RESTOperation(RESTOperationType.valueOf(httpMethod.name()));
		rsdOperation.setNsName(serviceName.getFullName());
		rsdOperation.setSummary(op.getSummary());
		rsdOperation.setDescription(op.getDescription());
		rsdOperation.setTagNames(op.getTags());
		rsdOperation.setConsumes(op.getConsumes());
		rsdOperation.setProduces(op.getProduces());
		rsdOperation.setParameters(this.getOperationParameter(op.getParameters()));
		rsdOperation.setResponses(getResponses(op.getResponses()));
		rsdOperation.setResponseParam(this.getResponseParam(op.getResponses().get("200")));
		rsdOperation.setRequiredDefinitions(getDefinitions());

		ExternalDocs externalDocs = op.getExternalDocs();

		if (externalDocs != null) {

			RestExternalDoc restExternalDoc = new RestExternalDoc(externalDocs.getUrl(), externalDocs.getDescription());
			rsdOperation.setRestExternalDoc(restExternalDoc);
		}

		if (RESTHandlerV2.isSecuritySupportAvailable()) {
			List<Map<String, List<String>>> opSecurityList = op.getSecurity();
			Map<String, SecuritySchemeDefinition> securityDefinitions = swaggerData.getSwagger()
					.getSecurityDefinitions();
			Map<String, String> schemeMap = new LinkedHashMap<>();
			List<com.wm.lang.ns.rsd.SecurityRequirement> securityList;
			if (securityDefinitions != null) {
				// This scheme map accepts any BasicAuthDefinition or OAuth2Definition instance,
				// including an oauth2 definition without scopes, which setSecurityInfo leaves out
				// of the descriptor.
				for (Entry<String, SecuritySchemeDefinition> securityDefentry : securityDefinitions.entrySet()) {
					if (securityDefentry.getValue() instanceof BasicAuthDefinition
							|| securityDefentry.getValue() instanceof OAuth2Definition) {
						schemeMap.put(securityDefentry.getKey(), securityDefentry.getValue().getType());
					}
				}
			}

			securityList = new ArrayList<>();
			if (opSecurityList != null) {
				for (Map<String, List<String>> opEntry : opSecurityList) {
					List<com.wm.lang.ns.rsd.SecurityRequirement> tempList = new ArrayList<>();
					// Applies the same first-known-scheme-per-requirement rule as setSecurityInfo,
					// to the operation-level security list.
					for (Entry<String, List<String>> opSecurityEntry : opEntry.entrySet()) {
						if (schemeMap.get(opSecurityEntry.getKey()) != null && tempList.isEmpty()) {
							com.wm.lang.ns.rsd.SecurityRequirement securityRequirement = new com.wm.lang.ns.rsd.SecurityRequirement(
									opSecurityEntry.getKey(), opSecurityEntry.getValue());
							tempList.add(securityRequirement);
							securityList.add(securityRequirement);
						}

					}
				}
				// Operation security is set only when at least one requirement survives filtering;
				// otherwise the operation keeps whatever RESTOperation holds by default.
				if (!securityList.isEmpty()) {
					rsdOperation.setSecurity(securityList);
				}
			}
		}

		return rsdOperation;
	}

	/**
	 * Returns null when the 200 response is missing or has no typed schema. For arrays, type and
	 * format come from the items, and a $ref item sets the reference. For example, array of $ref
	 * Pet gives the ref type, reference "Pet" and array true. An inline object returns early
	 * through createParamForObject, skipping the doctype lookup.
	 */
	private RESTParam getResponseParam(Response response) throws SwaggerBuilderException {
		if (response == null)
			return null;
		Property prop = response.getSchema();
		if (prop == null || prop instanceof UntypedProperty)
			return null;
		String type = prop.getType();
		String format = prop.getFormat();
		boolean isArray = false;
		String referenceDef = null;
		if (ARRAY.equals(prop.getType())) {
			isArray = true;
			Property innerProp = ((ArrayProperty) prop).getItems();
			type = innerProp.getType();
			format = innerProp.getFormat();
			if ("ref".equals(innerProp.getType()))
				referenceDef = ((RefProperty) innerProp).getSimpleRef();
		} else if ("ref".equals(prop.getType())) {
			referenceDef = ((RefProperty) prop).getSimpleRef();
		} else if ("object".equals(prop.getType()) && prop instanceof ObjectProperty) {
			return createParamForObject(RESPONSE_FIELD_NAME, (ObjectProperty) prop);
		}

		RESTParam restParam = new RESTParam(prop.getName(), RESTParamSourceType.BODY,
				RESTParamType.getRestParamType(type, format), prop.getDescription(), prop.getRequired(), true);
		if (referenceDef != null) {

			// A referenced doctype that is not in swaggerData aborts with the "166.18" message,
			// before the full name is read.
			if (swaggerData.getDoctype(referenceDef) == null) {
				throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18"));

			}
			restParam.setReferenceDefinition(swaggerData.getDoctype(referenceDef).getFullName());
			restParam.setDefinitionName(referenceDef);
		}
		restParam.setArray(isArray);
		return restParam;
	}

	/**
	 * Builds parameters keyed by name in declaration order; put replaces earlier entries, so two
	 * parameters with the same name (for example query "id" and header "id") leave only the last.
	 * The type starts as null and is filled in by the body or serializable processing.
	 */
	private Map<String, RESTParam> getOperationParameter(List<Parameter> parameters) throws SwaggerBuilderException {
		Map<String, RESTParam> opParameters = new LinkedHashMap<>();
		for (Parameter param : parameters) {
			String name = param.getName();
			RESTParam restParam = new RESTParam(name, RESTParamSourceType.getSourceType(param.getIn()), null,
					param.getDescription(), param.getRequired(), true);
			// A body parameter is never an AbstractSerializableParameter in the Swagger model, so
			// at most one of the two processing branches runs for a direct parameter.
			if (RESTParamSourceType.BODY.getValue().equals(param.getIn()))
				processBodyParameter(param, restParam);

			if (param instanceof AbstractSerializableParameter<?>) {
				processSerializableParameter(param, restParam);
			}

			else if (param instanceof RefParameter) {
				// A $ref parameter is resolved from the spec's global parameters. The resolved
				// name, requirement, source and description replace the placeholder values, and
				// the resolved name becomes the map key.
				Parameter refParameter = swaggerData.getSwagger().getParameter(((RefParameter) param).getSimpleRef());
				name = refParameter.getName();
				restParam.setName(name);
				restParam.setRequired(refParameter.getRequired());
				restParam.setSource(RESTParamSourceType.getSourceType(refParameter.getIn()));
				restParam.setDescription(refParameter.getDescription());
				if (RESTParamSourceType.BODY.getValue().equals(refParameter.getIn()))
					processBodyParameter(refParameter, restParam);
				else
					processSerializableParameter(refParameter, restParam);
			}

			opParameters.put(name, restParam);
		}
		return opParameters;
	}

	/**
	 * For arrays, the item type and format replace the array type. For example, an array of
	 * integer/int32 becomes type integer with the array flag set. collectionFormat must equal a
	 * CollectionFormat constant name exactly, because valueOf is used. String types get
	 * constraints only when at least one is present, and default values are stored as their
	 * toString text.
	 */
	private void processSerializableParameter(Parameter param, RESTParam restParam) {
		AbstractSerializableParameter<?> serializableParameter = (AbstractSerializableParameter<?>) param;
		String type = serializableParameter.getType();
		String format = serializableParameter.getFormat(); 

		if (ARRAY.equals(type)) {
			restParam.setArray(true);

			if (!Strings.isEmpty(serializableParameter.getCollectionFormat())) {
				restParam.setCollectionFormat(CollectionFormat.valueOf(serializableParameter.getCollectionFormat()));
			}

			if (serializableParameter.getItems() != null) {
				type = serializableParameter.getItems().getType();
				format = serializableParameter.getItems().getFormat();
			}
		}

		restParam.setType(RESTParamType.getRestParamType(type, format));

		if (type.equals("string")) // setting custom string into the RestParam
			restParam.setCustomizedString(this.getCustomizedString(param));

		if (serializableParameter.getDefaultValue() != null)
			restParam.setDefaultValue(serializableParameter.getDefaultValue().toString());

	}

	/**
	 * Starts with the REFERENCE type and refines it per schema kind. A $ref schema requires a
	 * generated doctype. Arrays of $ref reference the item doctype, integer arrays take the item
	 * type and format, and object items throw the "166.20" message. Other item types keep
	 * REFERENCE with the array flag. Inline models become OBJECT, with nested properties converted
	 * recursively.
	 */
	private void processBodyParameter(Parameter param, RESTParam restParam) throws SwaggerBuilderException {
		Model model = ((BodyParameter) param).getSchema();
		restParam.setType(RESTParamType.REFERENCE); 
		if (model instanceof RefModel) // if reference doctype

		{
			String reference = ((RefModel) model).getSimpleRef();
			if (swaggerData.getDoctype(reference) == null) {
				throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18")); 

			}
			restParam.setReferenceDefinition(swaggerData.getDoctype(reference).getFullName());
			restParam.setDefinitionName(reference);

		} else if (model instanceof ArrayModel) { 

			restParam.setArray(true);
			Property refProp = ((ArrayModel) model).getItems();
			// The items' type string is compared with REFERENCE's type string to detect $ref
			// items.
			if (RESTParamType.REFERENCE.getType().equals(refProp.getType())) {
				String reference = ((RefProperty) refProp).getSimpleRef();

				if (swaggerData.getDoctype(reference) == null) {
					throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18")); 

				}
				restParam.setReferenceDefinition(swaggerData.getDoctype(reference).getFullName());
				restParam.setDefinitionName(reference);

			} else if (RESTParamType.INTEGER.getType().equals(refProp.getType())) {
				String format = refProp.getFormat();
				String type = refProp.getType();
				restParam.setType(RESTParamType.getRestParamType(type, format));

			} else if (RESTParamType.OBJECT.getType().equals(refProp.getType())) {
				throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.20")); 
			}

		} else if (model instanceof ModelImpl) {

			restParam.setType(RESTParamType.OBJECT);
			if (model.getProperties() != null) {

				for (Entry<String, Property> propertyEntry : model.getProperties().entrySet()) {

					RESTParam nestedParam = createRestParam(propertyEntry.getKey(), propertyEntry.getValue());

					// adding nested param in parent parameter
					restParam.addNestedProperty(nestedParam.getName(), nestedParam);
				}
			}

		} else {
			restParam.setType(RESTParamType.OBJECT);
		}
	}

	/**
	 * Returns null unless at least one of minLength, maxLength or pattern is present, with -1
	 * standing for a missing bound. For example, minLength 3 alone gives CustomizedString(3, -1,
	 * null). The parameter must be an AbstractSerializableParameter, because the code casts to it.
	 */
	private CustomizedString getCustomizedString(Parameter param) {

		int minLength = -1;
		int maxLength = -1;
		String pattern = null;
		CustomizedString string = null;
		if (((AbstractSerializableParameter<?>) param).getMinLength() != null) // check for String format
			minLength = ((AbstractSerializableParameter<?>) param).getMinLength();
		if (((AbstractSerializableParameter<?>) param).getMaxLength() != null)
			maxLength = ((AbstractSerializableParameter<?>) param).getMaxLength();
		if (param.getPattern() != null)
			pattern = param.getPattern();

		if (minLength > -1 || maxLength > -1 || pattern != null)
			string = new CustomizedString(minLength, maxLength, pattern);
		return string;

	}

	/**
	 * Deletes the generated descriptor only if it exists, so rollback after a failure before
	 * makeNode does not fail. It then removes the asset folder.
	 */
	@Override
	void rollbackSelf() throws SwaggerBuilderException {
		JournalLogger.logInfo(8, 166, swaggerData.getRADName());
		if (swaggerData.getNamespace().nodeExists(NSName.create(swaggerData.getFolder(), swaggerData.getRADName()))) {
			deleteNode(swaggerData.getPkg().getName(),
					NSName.create(swaggerData.getFolder(), swaggerData.getRADName()));

		}
		JournalLogger.logInfo(9, 166, swaggerData.getRADName());
		removeAssetFolder();

	}

	/**
	 * A failure to delete the asset folder is only logged and does not stop the rollback.
	 */
	private void removeAssetFolder() {
		try {
			deleteNode(swaggerData.getPkg().getName(), NSName.create(assetFolder));
		} catch (SwaggerBuilderException e) {
			JournalLogger.logError(0, 166, e.getMessage()); 

		}
	}

	/**
	 * The existing descriptor is copied to backupFolder before it is deleted, so
	 * rollbackRefreshSelf can restore it. Any failure records failure level 4 in swaggerData and
	 * rethrows.
	 */
	@Override
	void refreshSelf() throws SwaggerBuilderException {
		try {
			copyNode(swaggerData.getFolder() + ":" + swaggerData.getRADName(),
					backupFolder + ":" + swaggerData.getRADName());
			deleteNode(swaggerData.getPkg().getName(),
					NSName.create(swaggerData.getFolder(), swaggerData.getRADName()));
			generateRAD();

		} catch (SwaggerBuilderException e) {
			swaggerData.setFailureLevel(4);
			throw e;
		}
	}

	/**
	 * Backup removal errors are logged only, so cleanup never fails the caller.
	 */
	@Override
	void deleteBackup() {
		try {
			deleteNode(swaggerData.getPkg().getName(), NSName.create(backupFolder, swaggerData.getRADName()));
		} catch (Exception e) {
			JournalLogger.logError(0, 166, e.getMessage()); 

		}
	}

	/**
	 * Restores only when a backup node exists. Any partially regenerated descriptor is deleted
	 * first, then the backup is copied back to the original folder:name. Without a backup nothing
	 * is changed.
	 */
	@Override
	void rollbackRefreshSelf() throws SwaggerBuilderException {
		JournalLogger.logInfo(8, 166, "Rest Api Descriptor");
		if (isBackUpTaken()) {
			if (swaggerData.getNamespace()
					.nodeExists(NSName.create(swaggerData.getFolder(), swaggerData.getRADName())))
				deleteNode(swaggerData.getPkg().getName(),
						NSName.create(swaggerData.getFolder(), swaggerData.getRADName()));
			copyNode(backupFolder + ":" + swaggerData.getRADName(),
					swaggerData.getFolder() + ":" + swaggerData.getRADName());
		}
		JournalLogger.logInfo(9, 166, "Rest Api Descriptor");
	}

	/**
	 * Checks for the backup copy in the current namespace, under backupFolder with the RAD name.
	 */
	private boolean isBackUpTaken() {
		NSName backupNodeName = NSName.create(backupFolder, swaggerData.getRADName());
		return Namespace.current().nodeExists(backupNodeName);
	}
}
