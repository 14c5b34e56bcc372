/*
 * Builds the consumer REST descriptor node for an imported Swagger and saves it through the
 * server's makeNode service. generateRAD assembles the node's identity data, creates the
 * descriptor, fills in common info, definitions, security, tags and operations, attaches the
 * doctype and service names already held in swaggerData, and then invokes makeNode. Operations
 * link to services by looking up a key built from path and method, so those service entries need
 * to be recorded in swaggerData before this runs. When no operations were selected, every path and
 * method is included and that full selection is stored on the descriptor too.
 */
package com.zallador.is.rest.swagger;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.net.HTTPMethod;
import com.wm.util.JournalLogger;

import io.swagger.models.HttpMethod;
import io.swagger.models.Operation;
import io.swagger.models.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConsumerRADBuilder extends RADBuilder {

	public ConsumerRADBuilder(SwaggerData swaggerData, GenericBuilder nestedBuilder) {
		super(swaggerData, nestedBuilder);
	}

	@Override
	void generateRAD() throws SwaggerBuilderException {
		// This IData only identifies the node (name in the target folder, package, REST type,
		// consumer subtype) for NSRESTConsumerDescriptor.create; the cursor is destroyed once the
		// keys are inserted.
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", NSName.create(swaggerData.getFolder(), swaggerData.getRADName()));
		cursor.insertAfter("node_pkg", swaggerData.getPkg().getName());
		cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
		cursor.insertAfter("node_subtype", "consumerDescriptor");
		cursor.destroy();

		NSRESTConsumerDescriptor restDescriptor = NSRESTConsumerDescriptor.create(swaggerData.getNamespace(), data);
		setCommonInfo(restDescriptor);

		restDescriptor.setRESTDefinitions(getSwaggerDefinitions(true));
		setSecurityInfo(restDescriptor);

		restDescriptor.setRestTags(getSwaggerTags());

		setOperations(restDescriptor);

		// Doctype and service names are read from swaggerData at this point, so whatever earlier
		// steps recorded there is what the descriptor lists.
		restDescriptor.setGeneratedDoctypes(swaggerData.getDoctypes());
		restDescriptor.setGeneratedServices(swaggerData.getServices());

		IData restDescriptorIData = restDescriptor.getAsData();

		// LOCK_REQUIRED and the raw Swagger text are put into the IData sent to makeNode, not onto
		// the descriptor object itself.
		IDataUtil.put(restDescriptorIData.getCursor(), "LOCK_REQUIRED", "false");

		IDataUtil.put(restDescriptorIData.getCursor(), "swaggerContent", swaggerData.getSwaggerContent());

		try {/* create rad using the swagger */
			Service.doInvoke(NSName.create("wm.server.ns:makeNode"), restDescriptorIData);
			JournalLogger.logInfo(7, 166,
					restDescriptor.getNSName());
		} catch (Exception e) {/* Error while creating RAD */
			// The node type and full name are logged, then the server's message is passed on as
			// text when there is one, otherwise the exception itself is wrapped.
			JournalLogger.logError(1, 166,
					restDescriptor.getNodeTypeObj().toString(), restDescriptor.getNSName().getFullName());

			if (e.getMessage() != null) {
				throw new SwaggerBuilderException(e.getMessage());
			} else {
				throw new SwaggerBuilderException(e);
			}
		}

	}

	@Override
	protected String getBasePath(final String basePath) {
		// The consumer descriptor keeps the Swagger base path unchanged.
		return basePath;
	}

	/**
	 * Builds a path-to-operations map in path order; each operation is paired with the service
	 * stored under the key path + "_" + method.
	 */
	private void setOperations(NSRESTConsumerDescriptor restDescriptor) throws SwaggerBuilderException {

		Map<String, Collection<RESTOperation>> pathOperations = new LinkedHashMap<String, Collection<RESTOperation>>();
		// No selection: every method of every path is included, and a matching selection map is
		// built alongside so the descriptor still records which operations it covers.
		if (swaggerData.getSelectedOperations() == null || swaggerData.getSelectedOperations().isEmpty()) {

			Map<String, Collection<HTTPMethod>> selectedOperations = new LinkedHashMap<String, Collection<HTTPMethod>>();
			for (Map.Entry<String, Path> entry : swaggerData.getSwagger().getPaths().entrySet()) {
				String pathStr = entry.getKey();
				Map<HttpMethod, Operation> opMap = entry.getValue().getOperationMap();
				Collection<RESTOperation> restOperations = new ArrayList<RESTOperation>();

				Collection<HTTPMethod> httpMethods = new ArrayList<HTTPMethod>();
				for (Map.Entry<HttpMethod, Operation> operationEntry : opMap.entrySet()) {
					HttpMethod httpMethod = operationEntry.getKey();
					Operation op = operationEntry.getValue();
					// Example: path "/pets/{id}" with DELETE gives "/pets/{id}_DELETE", the key
					// under which that operation's service name is looked up.
					String opIdentifier = pathStr + "_" + httpMethod.name();
					NSName serviceName = swaggerData.getService(opIdentifier);

					RESTOperation restOperation = getRestOperation(httpMethod, op, serviceName);
					restOperations.add(restOperation);
					// Converted by enum name from Swagger's HttpMethod to the server's HTTPMethod.
					httpMethods.add(HTTPMethod.valueOf(httpMethod.name()));
				}
				selectedOperations.put(pathStr, httpMethods);
				pathOperations.put(pathStr, restOperations);
			}
			restDescriptor.setSelectedOperations(selectedOperations);
		} else {
			// The stored selection is passed on as is; operations are kept only when their method
			// is selected, and they follow the order of the path's operation map rather than the
			// selection's order.
			restDescriptor.setSelectedOperations(swaggerData.getSelectedOperations());
			for (Map.Entry<String, Collection<HTTPMethod>> entry : swaggerData.getSelectedOperations().entrySet()) {

				String pathStr = entry.getKey();
				Map<HttpMethod, Operation> opMap = swaggerData.getSwagger().getPath(pathStr).getOperationMap();
				Collection<RESTOperation> restOperations = new ArrayList<RESTOperation>();
				for (Map.Entry<HttpMethod, Operation> operationEntry : opMap.entrySet()) {
					HttpMethod httpMethod = operationEntry.getKey();
					if (entry.getValue().contains(HTTPMethod.valueOf(httpMethod.name()))) {
						Operation op = operationEntry.getValue();
						String opIdentifier = pathStr + "_" + httpMethod.name();
						NSName serviceName = swaggerData.getService(opIdentifier);

						RESTOperation restOperation = getRestOperation(httpMethod, op, serviceName);
						restOperations.add(restOperation);
					}
				}
				pathOperations.put(pathStr, restOperations);
			}
		}
		restDescriptor.setPathOperations(pathOperations);

	}

	@Override
	protected void setHostDetails(RESTGeneralInfo generalInfo) {
		// The consumer descriptor takes its host name from the Swagger host field.
		generalInfo.setHostName(swaggerData.getSwagger().getHost());
	}

}
