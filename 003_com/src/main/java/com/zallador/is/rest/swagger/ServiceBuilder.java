/*
 * Turns the operations of a Swagger description into server services and keeps them in step with
 * it. For each path and HTTP method that has an operation, it builds a signature from the
 * operation's parameters and its "200" response, runs the implementation hook, and stores the node
 * through the server's namespace services. Build creates new services. Refresh backs up the
 * previous ones, deletes those whose path_METHOD key has gone, rewrites those still present and
 * creates the rest. The rollback methods undo either path. Shared state lives in swaggerData: the
 * Swagger model, the namespace, the package, the doctypes, and the key-to-NSName maps for current
 * and previous services.
 */
package com.zallador.is.rest.swagger;

import com.webmethods.sc.StringUtils;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.util.JournalLogger;

import io.swagger.models.ArrayModel;
import io.swagger.models.HttpMethod;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.RefModel;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.HeaderParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.QueryParameter;
import io.swagger.models.parameters.RefParameter;
import io.swagger.models.properties.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

public class ServiceBuilder extends GenericBuilder {
	static final String SERVICES = "services";
	/**
	 * Computed once per instance from the value assetFolder holds after the superclass constructor
	 * has run, so a later change to assetFolder does not move the services folder.
	 */
	private String servicesFolder = assetFolder + "." + SERVICES;

	/**
	 * Source of localized messages, such as key "166.18", used when an operation has no responses
	 * and when an array header has no items.
	 */
	protected static ResourceBundle bundle = BundleUtil.getBundle("com.wm.resources.RESTMsgBundle");

	public ServiceBuilder(SwaggerData swaggerData, GenericBuilder nestedBuilder) {
		super(swaggerData, nestedBuilder);
	}

	@SuppressWarnings("deprecation")
	@Override
	void buildSelf() throws SwaggerBuilderException {
		Swagger swagger = swaggerData.getSwagger();
		Map<String, Path> paths = swagger.getPaths();

		if (!validateOperationId()) {
			throw new SwaggerBuilderException("Duplicate Operation Id in swagger is not allowed.");
		}

		// Create root folder
		createFolder(assetFolder);

		// Create services folder
		createFolder(getServicesFolder());

		for (Entry<String, Path> pathEntry : paths.entrySet()) {
			Path pathObj = pathEntry.getValue();

			// The resource name is computed once per path and shared by all of that path's
			// methods. It only feeds the fallback service name.
			String resourceName = computeResourceName(pathEntry.getKey());

			generateService(pathEntry.getKey(), resourceName, HttpMethod.GET, pathObj.getGet());
			generateService(pathEntry.getKey(), resourceName, HttpMethod.PUT, pathObj.getPut());
			generateService(pathEntry.getKey(), resourceName, HttpMethod.POST, pathObj.getPost());
			generateService(pathEntry.getKey(), resourceName, HttpMethod.DELETE, pathObj.getDelete());
			generateService(pathEntry.getKey(), resourceName, HttpMethod.PATCH, pathObj.getPatch());
			generateService(pathEntry.getKey(), resourceName, HttpMethod.HEAD, pathObj.getHead());
			generateService(pathEntry.getKey(), resourceName, HttpMethod.OPTIONS, pathObj.getOptions());
		}
	}

	@Override
	void rollbackSelf() throws SwaggerBuilderException {
		JournalLogger.logInfo(8, 166, getServicesFolderName());
		Map<String, NSName> services = swaggerData.getServices();
		for (Iterator<String> iterator = services.keySet().iterator(); iterator.hasNext();) {
			String name = iterator.next();

			NSName nsName = services.get(name);
			deleteNode(swaggerData.getPkg().getName(), nsName);
			iterator.remove();
		}
		if (swaggerData.getNamespace().nodeExists(NSName.create(swaggerData.getFolder() + "." + getServicesFolder()))) {
			deleteNode(swaggerData.getPkg().getName(),
					NSName.create(swaggerData.getFolder() + "." + getServicesFolder()));
		}
		JournalLogger.logInfo(9, 166, getServicesFolderName());
	}

	@SuppressWarnings("deprecation")
	@Override
	void refreshSelf() throws SwaggerBuilderException {

		// Create probable assetFolder
		createFolder(assetFolder);

		// Create probable servicesfolder
		createFolder(getServicesFolder());
		// create backup folder
		String backupParentFolder = assetFolder + "." + "$backup" + "." + getServicesFolderName();
		createFolder(backupParentFolder);

		try {
			backup(swaggerData.getPrevServices(), getServicesFolderName());
		} catch (SwaggerBuilderException e) {
			swaggerData.setFailureLevel(2);
			throw e;
		}


		// Stale services are deleted before any are generated, so a name freed by a deletion is
		// seen as unused when generateServiceName checks the namespace.
		List<String> tempOperationIdentifiers = generateOperationIdentifiers();
		removeUnusedServices(tempOperationIdentifiers);
		updateOrGenerateServices();
	}

	@SuppressWarnings("deprecation")
	protected List<String> generateOperationIdentifiers() {
		List<String> operationIdentifiers = new ArrayList<String>();
		Swagger swagger = swaggerData.getSwagger();
		Map<String, Path> paths = swagger.getPaths();
		for (Iterator<String> pathIterator = paths.keySet().iterator(); pathIterator.hasNext();) {
			String pathKey = pathIterator.next();
			Path path = paths.get(pathKey);
			Map<HttpMethod, Operation> opMap = path.getOperationMap();
			for (Iterator<HttpMethod> opIterator = opMap.keySet().iterator(); opIterator.hasNext();) {
				HttpMethod method = opIterator.next();
				String opIdentifier = pathKey + "_" + method.name();
				operationIdentifiers.add(opIdentifier);
			}
		}
		return operationIdentifiers;
	}

	@SuppressWarnings("deprecation")
	protected boolean validateOperationId() {
		List<String> operationIds = new ArrayList<String>();
		Swagger swagger = swaggerData.getSwagger();
		Map<String, Path> paths = swagger.getPaths();
		for (Entry<String, Path> pathEntry : paths.entrySet()) {
			Path path = pathEntry.getValue();
			Map<HttpMethod, Operation> opMap = path.getOperationMap();
			for (Entry<HttpMethod, Operation> operationEntry : opMap.entrySet()) {
				String operationId = operationEntry.getValue().getOperationId();
				if (!StringUtils.isEmpty(operationId)) {
					if (operationIds.contains(operationId)) {
						return false;
					} else {
						operationIds.add(operationId);
					}
				}
			}

		}
		return true;
	}

	@Override
	void deleteBackup() {
		try {
			removeBackup(getServicesFolderName());
		} catch (Exception e) {
			JournalLogger.logError(0, 166, e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	protected void updateOrGenerateServices() throws SwaggerBuilderException {
		Swagger swagger = swaggerData.getSwagger();
		Map<String, Path> paths = swagger.getPaths();
		for (Iterator<String> pathIterator = paths.keySet().iterator(); pathIterator.hasNext();) {
			String pathKey = pathIterator.next();
			Path path = paths.get(pathKey);
			Map<HttpMethod, Operation> opMap = path.getOperationMap();
			for (Iterator<HttpMethod> opIterator = opMap.keySet().iterator(); opIterator.hasNext();) {
				HttpMethod method = opIterator.next();
				String opIdentifier = pathKey + "_" + method.name();
				NSName serviceNSName = swaggerData.getPrevServices().get(opIdentifier);
				String resourceName = computeResourceName(pathKey);
				if (serviceNSName != null && swaggerData.getNamespace().nodeExists(serviceNSName)
						&& serviceNSName.getFullName().startsWith(getServicesFolder())) {
					updateService(opIdentifier, pathKey, method, opMap.get(method));
				} else {
					generateService(pathKey, resourceName, method, opMap.get(method));
				}
			}

		}
	}

	/**
	 * Deletes the node of each previous key missing from the current list, but only if it still
	 * exists. The entries stay in the previous-services map, which the refresh rollback later uses
	 * to restore from backup.
	 */
	private void removeUnusedServices(List<String> operationIdentifiers) throws SwaggerBuilderException {
		for (String key : swaggerData.getPrevServices().keySet()) {
			if (!operationIdentifiers.contains(key)) {
				NSName serviceNSName = swaggerData.getPrevServices().get(key);
				NSNode node = Namespace.current().getNode(serviceNSName);
				if (node != null) {
					deleteNode(swaggerData.getPkg().getName(), serviceNSName);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void updateService(String opIdentifier, String path, HttpMethod method, Operation operation)
			throws SwaggerBuilderException {

		NSService svc = Namespace.getService(swaggerData.getPrevServices().get(opIdentifier));

        String factoryType = NSServiceFactory.getInstance().getNodeFactoryType();
        if("flow".equals(factoryType)) {
			if (svc == null || !"flow".equals(svc.getServiceType().getType())) {
	            throw new SwaggerBuilderException("Node " + swaggerData.getPrevServices().get(opIdentifier) + " already exists with an incorrect type");
	        }
        }

		svc.setSignature(getSignature(operation));

		setServiceImpl(svc, path, method, operation);

		svc.setOriginURI(swaggerData.getSourceUri());

		svc.setComment(operation.getDescription());

		IData svcData = svc.getAsData();
		// This is the negation of isLockRequired, so the default hook sends "false".
		IDataUtil.put(svcData.getCursor(), "UNLOCK_REQUIRED", Boolean.toString(!isLockRequired()));
		try {
			Service.doInvoke(NSName.create("wm.server.ns:putNode"), svcData);
		} catch (Exception e) {
			JournalLogger.logError(10, 166, svc.getNodeTypeObj().toString(),
                    svc.getNSName().getFullName());
			if (e.getMessage() != null) {
				// The exception's message is preferred. The exception itself is wrapped only when
				// it has no message.
				throw new SwaggerBuilderException(e.getMessage());
			}
			throw new SwaggerBuilderException(e);
		}

		// The rewritten service is recorded under the same key, so it joins the current services
		// that rollback would remove.
		swaggerData.setService(opIdentifier, svc.getNSName());
		
	}


	/**
	 * A null operation is a no-op, which is how methods a path lacks are skipped. Otherwise it
	 * creates a node in the services folder under a name from generateServiceName, fills it like
	 * updateService, saves it with makeNode and records it under its path_METHOD key.
	 */
	protected void generateService(String path, String resourceName, HttpMethod method, Operation getOp)
			throws SwaggerBuilderException {
		if (getOp != null) {
			String operationId = getOp.getOperationId();
			String opIdentifier = path + "_" + method.name();
			String serviceName = generateServiceName(operationId, resourceName, method);

			NSServiceFactory factory = NSServiceFactory.getInstance();
			NSService svc = (NSService) factory.createFromNodeDef(swaggerData.getPkg(),
					NSName.create(getServicesFolder(), serviceName), null);

			svc.setSignature(getSignature(getOp));

			setServiceImpl(svc, path, method, getOp);

			svc.setOriginURI(swaggerData.getSourceUri());

			svc.setComment(getOp.getDescription());

			IData svcData = svc.getAsData();
			IDataUtil.put(svcData.getCursor(), "LOCK_REQUIRED", Boolean.toString(isLockRequired()));
			try {
				Service.doInvoke(NSName.create("wm.server.ns:makeNode"), svcData);
			} catch (Exception e) {
				JournalLogger.logError(10, 166, svc.getNodeTypeObj().toString(),
		                    svc.getNSName().getFullName());
				if (e.getMessage() != null) {
					throw new SwaggerBuilderException(e.getMessage());
				}
				throw new SwaggerBuilderException(e);
			}
			JournalLogger.logDebug(5, 166, svc.getNSName());
			swaggerData.setService(opIdentifier, svc.getNSName());
		}
	}

    /**
     * Hook whose default, true, sends LOCK_REQUIRED "true" when creating a node and
     * UNLOCK_REQUIRED "false" when updating one.
     */
    protected boolean isLockRequired() {
        return true;
    }

    /**
     * Hook called after the signature is set and before the node is saved, so an override can rely
     * on the signature and its changes are persisted.
     */
    protected void setServiceImpl(NSService svc, String path, HttpMethod httpMethod, Operation getOp) throws SwaggerBuilderException {
	    // Default implementation does nothing
    };

	/**
	 * Uses the operation id, with illegal characters replaced by "_", if NSName.validateName
	 * returns an empty result for it and no node of that name exists in the services folder. An
	 * empty id skips the replacement and is left for validateName to judge. Otherwise it falls
	 * back to METHOD_resource_svcN. For example, GET on "/pets" with a taken id tries
	 * "GET_pets_svc1", then "GET_pets_svc2", and so on.
	 */
	private String generateServiceName(String operationId, String resourceName, HttpMethod method) {
		int serviceNo = 1;
		String serviceName = operationId;
		if (!StringUtils.isEmpty(serviceName) && !isValidName(serviceName)) {
			serviceName = replaceIllegalNodeChar(serviceName, "_");
		}
		if (StringUtils.isEmpty(NSName.validateName(serviceName))
				&& !swaggerData.getNamespace().nodeExists(NSName.create(getServicesFolder(), serviceName))) {
			return serviceName;
		} else {
			String strippedResName = resourceName;
			// Only a single leading slash is removed. Later slashes are left to
			// replaceIllegalNodeChar.
			if (resourceName.startsWith("/")) { // NOSONAR
				strippedResName = resourceName.substring(1);
			}
			String partialSvcName = method.name() + "_" + strippedResName + "_svc";
			partialSvcName = replaceIllegalNodeChar(partialSvcName, "_");

			// The post-increment makes the first candidate suffix 1 and moves the counter past
			// each name already taken.
			serviceName = partialSvcName + (serviceNo++);
			while (swaggerData.getNamespace().nodeExists(NSName.create(getServicesFolder(), serviceName))) { // NOSONAR
				serviceName = partialSvcName + (serviceNo++);
			}
			return serviceName;
		}

	}

	/**
	 * Input gets one field per parameter that createServiceField maps. A parameter it returns null
	 * for is left out, and each field's optional flag is the inverse of the parameter's required
	 * flag. Output comes only from the "200" response: its schema plus one field per response
	 * header. If there is no "200" entry, the output record is empty.
	 */
	protected NSSignature getSignature(Operation getOp) throws SwaggerBuilderException {
		List<Parameter> opParams = getOp.getParameters();
		NSRecord input = new NSRecord(swaggerData.getNamespace(), null, NSField.DIM_SCALAR);
		NSRecord output = new NSRecord(swaggerData.getNamespace(), null, NSField.DIM_SCALAR);

		for (Parameter opParam : opParams) {
			NSField field = createServiceField(opParam);
			if (field != null) {
				field.setOptional(!opParam.getRequired());
				(input).addField(field);
			}
		}

		Map<String, Response> responses = getOp.getResponses();
		// If no response, error
		if (responses == null || responses.isEmpty()) {
			// A missing or empty responses map is an error, but responses that lack a "200" entry
			// are accepted.
			throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18"));
		}

		// Go through responses, only '200' is used for the output
		for (Entry<String, Response> responseEntry : responses.entrySet()) {
			String httpStatus = responseEntry.getKey();
			if ("200".equals(httpStatus)) {
				Response response = responseEntry.getValue();
				Property property = response.getSchema();
				if (property != null) {
					NSField responseField = createField(property.getName(), property);
					// The field is renamed whatever the schema's own name is, so callers always
					// find the body under "_generatedResponse".
					responseField.setName("_generatedResponse");
					output.addField(responseField);
				}
				// Iterate through headers and create fields for each of those
				// and add to out doc
				processHeaders(response.getHeaders(), output);
				break;
			}
		}

		return new NSSignature(input, output); // NOSONAR

	}

	/**
	 * Each header becomes a field named by its map key. A null or empty map adds nothing.
	 */
	protected void processHeaders(Map<String, Property> headers, NSRecord record) {
		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, Property> header : headers.entrySet()) {
				record.addField(createField(header.getKey(), header.getValue()));
			}
		}
	}

	/**
	 * Dispatches on the parameter's location. A RefParameter is resolved against the description's
	 * shared parameters and then mapped recursively. Any other location yields null, which
	 * getSignature skips.
	 */
	protected NSField createServiceField(Parameter opParam) throws SwaggerBuilderException {
		NSField field = null;
		String in = opParam.getIn();
		if ("query".equals(in)) {
			field = processQuery(opParam);
		} else if ("body".equals(in)) {
			field = processBody(opParam);
		} else if ("path".equals(in)) {
			field = processPath(opParam);
		} else if ("formData".equals(in)) {
			field = processFormData(opParam);
		} else if ("header".equals(in)) {
			field = processHeaderData(opParam);
		} else if (opParam instanceof RefParameter) {
			Parameter refParameter = swaggerData.getSwagger().getParameter(((RefParameter) opParam).getSimpleRef());
			field = createServiceField(refParameter);
		}
		return field;
	}

	/**
	 * A reference model becomes a record reference to the doctype registered in swaggerData for
	 * that definition, and it fails if none is registered. An array model becomes a field of its
	 * item type with dimension 1. An inline model with properties becomes a record with one field
	 * per property. An inline model without properties becomes a scalar typed from its own type
	 * and format. Any other model type yields null.
	 */
	protected NSField processBody(Parameter opParam) throws SwaggerBuilderException {
		NSField field = null;
		Model model = ((BodyParameter) opParam).getSchema();
		if (model instanceof RefModel) {
			RefModel refModel = (RefModel) model;
			String def = refModel.getSimpleRef();
			NSName doctype = swaggerData.getDoctype(def);

			if (doctype == null) {
				throw new SwaggerBuilderException("Definition not available");
			}
			field = new NSRecordRef(swaggerData.getNamespace(), getRecordNameByModel(model, doctype, null), doctype, 0);
		} else if (model instanceof ArrayModel) {
			ArrayModel arrayModel = (ArrayModel) model;
			Property prop = arrayModel.getItems();
			
            int dim = 1;
			field = createField(getRecordNameByModel(model, null, prop), prop);
			field.setDimensions(dim);
		} else if (model instanceof ModelImpl) {
			Map<String, Property> props = ((ModelImpl) model).getProperties();
			if (props != null) {
				NSRecord record = new NSRecord(swaggerData.getNamespace(), getRecordNameByModel(model, null, null), NSField.DIM_SCALAR);
				for (Entry<String, Property> propertyEntry : props.entrySet()) {
					record.addField(createField(propertyEntry.getKey(), propertyEntry.getValue()));
				}
				field = record;
			} else {
				field = new NSField(swaggerData.getNamespace(), getRecordNameByModel(model, null, null), NSField.FIELD_STRING, NSField.DIM_SCALAR);
				setType(((ModelImpl) model).getType(), ((ModelImpl) model).getFormat(), field);
			}
		}
		return field;
	}

	/**
	 * A length limit left as -1 and a pattern left as null mean "not given", so setContentType
	 * skips that constraint.
	 */
	private NSField processPath(Parameter opParam) {
		PathParameter pathParameter = (PathParameter) opParam;
		NSField field = getField(pathParameter.getType(), pathParameter.getFormat(), pathParameter.getName(),
				pathParameter.getItems());

		int maxLength = -1, minLength = -1;
		String pattern = null;

		if (pathParameter.getMaxLength() != null) {
			maxLength = pathParameter.getMaxLength();
		}

		if (pathParameter.getMinLength() != null) {
			minLength = pathParameter.getMinLength();
		}

		if (pathParameter.getPattern() != null && !pathParameter.getPattern().isEmpty()) {
			pattern = pathParameter.getPattern();
		}

		setContentType(field, minLength, maxLength, pattern);

		return field;
	}


	private NSField processFormData(Parameter opParam) {

		FormParameter formParameter = (FormParameter) opParam;
		NSField field = getField(formParameter.getType(), formParameter.getFormat(), formParameter.getName(),
				formParameter.getItems(), formParameter);

		return field;
	}

	/**
	 * Adds the password type for the format and, for string parameters only, applies length and
	 * pattern limits.
	 */
	private NSField getField(String ptype, String format, String name, Property items, AbstractSerializableParameter formParameter) {
		NSField field = getField(ptype, format, name, items);
		setPasswordFieldType(format, field);

		if("string".equals(ptype) && formParameter != null) {

			int maxLength = -1, minLength = -1;
			String pattern = null;

			if (formParameter.getMaxLength() != null) {
				maxLength = (int)formParameter.getMaxLength();
			}

			if (formParameter.getMinLength() != null) {
				minLength = (int)formParameter.getMinLength();
			}

			if (formParameter.getPattern() != null && !formParameter.getPattern().isEmpty()) {
				pattern = formParameter.getPattern();
			}

			setContentType(field, minLength, maxLength, pattern);
		}
		
		return field;
	}

	/**
	 * Puts the given limits on a string datatype as constraints. The content type is set only when
	 * at least one limit exists, so a field with none keeps its type. An NSException is logged and
	 * the field stays unconstrained.
	 */
	private void setContentType(NSField field, int minLength, int maxLength, String pattern) {
		ContentType type;

		try {
			Datatype datatype = Datatype.create("string");
			ArrayList<Constraint> list = new ArrayList<Constraint>();

			if (minLength > -1) {
				list.add(Constraint.create(1, new String[] { minLength + "" }, true));
			}

			if (maxLength > -1) {
				list.add(Constraint.create(2, new String[] { maxLength + "" }, true));
			}

			if (pattern != null) {
				list.add(Constraint.create(3, new String[] { pattern }, true));
			}

			if(!list.isEmpty()) {
				((WmString) datatype).setConstraints(list.toArray(new Constraint[0]));
	
				type = (ContentType) datatype;
				field.setContentType(type);
			}

		} catch (NSException e) {
			JournalLogger.logError(0, 166, e.getMessage());
		}
	}

	/**
	 * An array header must declare its items, and is rejected with the same message as a missing
	 * response. Items are not passed on, so an accepted array header is typed from its own type
	 * and format.
	 */
	private NSField processHeaderData(Parameter opParam) throws SwaggerBuilderException {
		HeaderParameter headerParameter = (HeaderParameter) opParam;
		if ((headerParameter.getType().equals("array") && headerParameter.getItems() == null)) {
			throw new SwaggerBuilderException(BundleUtil.getString(bundle, "166.18"));
		}
		return getField(headerParameter.getType(), headerParameter.getFormat(), headerParameter.getName(), null);

	}

	/**
	 * Unlike path and form parameters, query parameters get no length or pattern constraints.
	 */
	private NSField processQuery(Parameter opParam) {
		QueryParameter queryParameter = (QueryParameter) opParam;
		return getField(queryParameter.getType(), queryParameter.getFormat(), queryParameter.getName(),
				queryParameter.getItems());
	}

	/**
	 * Starts as a string field and lets setType override the type. An "array" parameter gets
	 * dimension 1 and takes its type from the items when present, otherwise from its own type and
	 * format. Every other type stays scalar.
	 */
	private NSField getField(String paramType, String paramFormat, String paramName, Property property) {
		NSField field;
		int dim = 0;
		if ("array".equals(paramType)) {
			dim = 1;
			field = new NSField(swaggerData.getNamespace(), paramName, NSField.FIELD_STRING, dim);
			if (property != null) {
				setType(property.getType(), property.getFormat(), field);
				setPasswordFieldType(property.getFormat(), field);
			} else {
				setType(paramType, paramFormat, field);
				setPasswordFieldType(paramFormat, field);
			}
		} else {
			field = new NSField(swaggerData.getNamespace(), paramName, NSField.FIELD_STRING, dim);
			setType(paramType, paramFormat, field);
			setPasswordFieldType(paramFormat, field);
		}
		return field;

	}

	@Override
	void rollbackRefreshSelf() throws SwaggerBuilderException {
		JournalLogger.logInfo(8, 166, "Services");
		if (swaggerData.getFailureLevel() == 2) {
			removeBackup(getServicesFolderName());
		} else {
			removeAssets(swaggerData.getServices(), getServicesFolder());
			if (swaggerData.getNamespace().nodeExists(NSName.create(backupFolder + "." + getServicesFolderName()))) {
				copyBackFromBackup(swaggerData.getPrevServices(), getServicesFolderName());
			}
		}
		JournalLogger.logInfo(9, 166, "Services");
	}

	/**
	 * Overridable. The update check in updateOrGenerateServices and every service name lookup
	 * depend on it, so an override changes both where services go and which previous services
	 * count as updatable.
	 */
	protected String getServicesFolder() {
		return servicesFolder;
	}

	/**
	 * Hook that by default ignores its arguments, so every body parameter field is named
	 * "_generatedInput".
	 */
	protected String getRecordNameByModel(Model model, NSName doctype, Property prop) {
		return "_generatedInput";
	}

    /**
     * Names the backup subfolder, so it must stay fixed between a refresh and its rollback for the
     * backup to be found.
     */
    protected String getServicesFolderName() {
        return SERVICES;
        
    }
 
}
