/*
 * Limits doctype generation to the Swagger definitions reachable from the operations the user
 * selected. When a selection exists, each selected operation's parameters and response schemas are
 * walked through body parameters, parameter references, array items, allOf parts, object
 * properties and $ref targets, and every definition name met is collected into one set. That set
 * replaces the full definition list given to the parent naming step, and since the parent's build
 * skips any definition missing from the resulting map, only those definitions become doctypes.
 * populateRef adds a name before walking its model, so cyclic references stop.
 */
package com.zallador.is.rest.swagger;

import com.wm.lang.ns.NSName;
import com.wm.net.HTTPMethod;

import io.swagger.models.ArrayModel;
import io.swagger.models.ComposedModel;
import io.swagger.models.HttpMethod;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.RefModel;
import io.swagger.models.Response;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.RefParameter;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ConsumerDoctypeBuilder extends DoctypeBuilder {

	public ConsumerDoctypeBuilder(SwaggerData swaggerData) {
		super(swaggerData);
	}

	@Override
	protected Map<String, NSName> createDoctypesNSNames(Collection<String> definitions) {
		// With no selection, every definition name passed in is named; otherwise the argument is
		// ignored and only names reachable from the selected operations are used.
		Map<String, Collection<HTTPMethod>> selectedOpr = swaggerData.getSelectedOperations();
		if (null == selectedOpr || selectedOpr.isEmpty()) {
			return super.createDoctypesNSNames(definitions);
		}
		return super.createDoctypesNSNames(getDefinitions());	
	}

	protected Collection<String> getDefinitions() {
		// The set both removes duplicates and marks which definitions have been visited, so
		// populateRef can stop on a repeat.
		Collection<String> defNames = new HashSet<String>();
		Map<String, Collection<HTTPMethod>> selectedOpr = swaggerData.getSelectedOperations();
		for (Map.Entry<String, Collection<HTTPMethod>> oprEntry : selectedOpr.entrySet()) {
			Path path = swaggerData.getSwagger().getPath(oprEntry.getKey());
			if (oprEntry.getValue() != null) {
				for (HTTPMethod httpMethod : oprEntry.getValue()) {
					// The server's HTTPMethod is mapped to Swagger's HttpMethod by name, e.g.
					// "GET"; a selected method with no operation on that path is skipped.
					Operation op = path.getOperationMap().get(HttpMethod.valueOf(httpMethod.getName()));
					if (op == null) {
						continue;
					}
					List<Parameter> parameters = op.getParameters();
					for (Parameter parameter : parameters) {
						processParameter(defNames, parameter);
					}
					processResponseDefinitions(defNames, op.getResponses());
				}
			}
		}
		return defNames;
	}

	/**
	 * Only responses that carry a schema contribute; a response with no schema, such as an empty
	 * 204, adds nothing.
	 */
	private void processResponseDefinitions(Collection<String> defNames, Map<String, Response> responses) {
		for (Map.Entry<String, Response> responseEntry : responses.entrySet()) {
			Property property = responseEntry.getValue().getSchema();
			if (property != null) {
				populateDefinitionName(defNames, property);
			}
		}
	}

	/**
	 * Only body and reference parameters are followed; query, path, header or form parameters add
	 * no definition names here. A RefParameter is resolved from the Swagger's top-level parameters
	 * and the result processed again.
	 */
	private void processParameter(Collection<String> defNames, Parameter parameter) {
		if (parameter instanceof BodyParameter) {
			//swagger is expected to have referenceParameter or bodyParameter.
			Model model = ((BodyParameter) parameter).getSchema();
			populateFromModel(defNames, model);
		} else if (parameter instanceof RefParameter) {
			RefParameter refParameter = (RefParameter) parameter;
			Parameter nestedParam = this.swaggerData.getSwagger().getParameter(refParameter.getSimpleRef());
			processParameter(defNames, nestedParam);
		}
	}

	/**
	 * Models of any other kind add nothing; a composed model contributes every allOf part in turn.
	 */
	private void populateFromModel(Collection<String> defNames, Model model) {
		if (model instanceof RefModel) {
			populateRef(defNames, ((RefModel) model).getSimpleRef());
		} else if (model instanceof ArrayModel) {
			ArrayModel arrayModel = (ArrayModel) model;
			Property prop = arrayModel.getItems();
			populateDefinitionName(defNames, prop);
		} else if (model instanceof ComposedModel) {
			for (Model part : ((ComposedModel) model).getAllOf()) {
				populateFromModel(defNames, part);
			}
		} else if (model instanceof ModelImpl) {
			Map<String, Property> props = model.getProperties();
			if (props != null) {
				for (Map.Entry<String, Property> propertyEntry : props.entrySet()) {
					populateDefinitionName(defNames, propertyEntry.getValue());
				}
			}
		}
	}

	/**
	 * Dispatch is on the property's type string: an array of ref "Pet" recurses into its items and
	 * then adds "Pet"; primitive types such as "string" add nothing.
	 */
	private void populateDefinitionName(Collection<String> defNames, Property prop) {
		String type = prop.getType();

		if ("array".equals(type)) {
			Property arrayProp = ((ArrayProperty) prop).getItems();
			populateDefinitionName(defNames, arrayProp);
		} else if ("ref".equals(type)) {
			populateRef(defNames, ((RefProperty) prop).getSimpleRef());
		} else if ("object".equals(type) && prop instanceof ObjectProperty) {
			Map<String, Property> objProperties = ((ObjectProperty) prop).getProperties();
			if (objProperties != null) {
				for (Map.Entry<String, Property> propertyEntry : objProperties.entrySet()) {
					populateDefinitionName(defNames, propertyEntry.getValue());
				}
			}
		}
	}

	private void populateRef(Collection<String> defNames, String simpleRef) {
		// already visited definitions are skipped so that self-referencing models terminate
		if (!defNames.add(simpleRef)) {
			return;
		}
		// After the name is recorded, the definition's own model is walked so nested references,
		// e.g. Order to Customer to Address, are all collected.
		Model model = this.swaggerData.getSwagger().getDefinitions().get(simpleRef);
		populateFromModel(defNames, model);
	}

}
