/*
 * Builds command-line help data for the administrative API from the resource configuration
 * registered with RequestRouter, read through reflection on each class's Resource and
 * ResourceOperation annotations. The list operation walks every registered product. It loads each
 * configured class through that product's class loader and turns the names of non-internal
 * resources into lowercase command words without spaces. The detail operation finds the class
 * whose command word matches the request. It sorts that class's annotated public methods into CRUD
 * operations and POST admin actions, and renders each one as a command string made of a verb or
 * action plus the URL path split into words.
 */
package com.zallador.is.admin.res.doc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.route.RequestRouter;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.lang.annotation.IncompleteAnnotationException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Resource(name="Command-line help", internal=true)
public class CLIHelpResource {
	/**
	 * Key for the command string in both the resource-list entries and the CRUD operation entries.
	 */
	private static final String COMMAND="command";
	
	@ResourceOperation(description="Retrieves the names of resources available in the Administrative API.",
			method="GET", url="/admin/cli/help")
	public IDataMap getAllResourceNames(IDataMap in) throws AdminAPIException {
		String[] products = RequestRouter.getRegisteredProductNames();
		IData[] prodResources = new IData[products.length];
		for(int i = 0; i < products.length; i++) {
			IData[] cmdsNames = getResourcesCommandsAndNames(products[i]);
			String displayName = RequestRouter.getProductDisplayName(products[i]);
			IData resources = IDataFactory.create(new Object[][] {
					{"product", displayName}, {"resources", cmdsNames}});
			prodResources[i] = resources;
		}
		
		return new IDataMap("api", prodResources);
	}
	
	@ResourceOperation(description="Retrieves the supported HTTP methods and administrative actions for a resource in the Administrative API.",
			method="GET", url="/admin/cli/help/{resourceType}")
	public IDataMap getOpsAndActions(IDataMap in) throws AdminAPIException {
		// If no resource's command word matches resourceType, an empty map comes back rather than
		// an error, so callers must expect the output keys to be absent.
		String resName = AdminAPIUtils.getRequiredStrParam(in, "resourceType");
		IDataMap resourceOut = new IDataMap();
		
		Class<?> resClass = getClassForResource(resName);
		
		if (resClass != null) {
			List<IData> crudOperations = new ArrayList<IData>();
			List<IData> adminActions = new ArrayList<IData>();

			// getMethods returns public methods, inherited ones included, in no guaranteed order,
			// so the order of entries in both output arrays can vary.
			Method[] methods = resClass.getMethods();
			
			for(Method method : methods) {
				gatherOpAndActionDetails(crudOperations, adminActions, method);
			}

			IData[] crudOps = crudOperations.toArray(new IData[0]);
			IData[] adminActs = adminActions.toArray(new IData[0]);

			resourceOut.put("resourceType", resName);
			resourceOut.put("crudOperations", crudOps);
			resourceOut.put("adminActions", adminActs);
		}
		return resourceOut;
	}

	/**
	 * Each configuration entry is an IData whose first key is the fully qualified class name.
	 * Internal resources are skipped, so this help resource never lists itself. A resource with an
	 * empty name still gets an entry with an empty command and a marker name, so the gap shows in
	 * the output.
	 */
	private IData[] getResourcesCommandsAndNames(String product)
			throws AdminAPIException {
		IData[] resources = RequestRouter.getResourceConfiguration(product);
		
		List<IData> resOutList = new ArrayList<IData>();
		try {
			for(int i = 0; i < resources.length; i++) {
				IDataCursor resourceCur = resources[i].getCursor();
				resourceCur.first();
				String classNm = resourceCur.getKey();
				resourceCur.destroy();
				
				// to use reflection, we need to load resource classes from the appropriate classloader
				ClassLoader productClassLoader = RequestRouter.getResourceClassLoader(product);
				Class<?> resClass = null;
				
				if(productClassLoader == null) {
					resClass = Class.forName(classNm);
				} else {
					resClass = Class.forName(classNm, true, productClassLoader);
				}
				
				Resource res = resClass.getAnnotation(Resource.class);				
				
				if (!res.internal()) {
					if(res.name() != null && !res.name().isEmpty()) {
						String cmd = getCommandFromResourceName(res.name());
						String name = res.name();
						
						resOutList.add(IDataFactory.create(new Object[][] {
								{COMMAND, cmd}, {"name", name}})); 
					} else {
						// resource has no name
						resOutList.add(IDataFactory.create(new Object[][] {
								{COMMAND, ""}, {"name", "!!! Missing resource name: " + resClass.getSimpleName()}}));
					}
				}
			}
		} catch (IncompleteAnnotationException iae) {
			// Both a bad annotation and an unloadable class surface as the same error code with
			// HTTP 500, aborting the whole listing.
			throw new AdminAPIException("30.251", HttpURLConnection.HTTP_INTERNAL_ERROR, 
					null, iae);
		} catch (ClassNotFoundException cnfe) {
			throw new AdminAPIException("30.251", HttpURLConnection.HTTP_INTERNAL_ERROR, 
					null, cnfe);
		}		

		return resOutList.toArray(new IData[0]);
	}

	/**
	 * Scans all products' resources in configuration order and returns the first class whose
	 * command word equals the request, or null when none match.
	 */
	private Class<?> getClassForResource(String requestedResource)
			throws AdminAPIException {
		
		Class<?> resClass = null;
		List<IData> resources = getAllResources();
		
		try {
			for(IData res : resources) {
				IDataCursor resourceCur = res.getCursor();
				resourceCur.first();
				String classNm = resourceCur.getKey();
				resourceCur.destroy();
				
				resClass = loadResourceClass(classNm);
				
				Resource resource = resClass.getAnnotation(Resource.class);
				String resName = getCommandFromResourceName(resource.name());
				
				if(requestedResource.equals(resName)) {
					return resClass;
				} else {
					// Clearing after each miss makes the final return null when the last candidate
					// does not match.
					resClass = null;
				}
			}
		} catch (ClassNotFoundException e) {
			throw new AdminAPIException("Error generating help information",
					HttpURLConnection.HTTP_INTERNAL_ERROR, null, e);
		}
		return resClass;
	}

	/**
	 * Finds which product registered this class name so the class loads through that product's
	 * loader. The first product listing it wins, and a name found in no product falls back to the
	 * default loader.
	 */
	private static Class<?> loadResourceClass(String classNm)
			throws ClassNotFoundException, AdminAPIException {
		for(String product : RequestRouter.getRegisteredProductNames()) {
			for(IData res : RequestRouter.getResourceConfiguration(product)) {
				IDataCursor cur = res.getCursor();
				cur.first();
				String key = cur.getKey();
				cur.destroy();
				if(classNm.equals(key)) {
					ClassLoader loader = RequestRouter.getResourceClassLoader(product);
					return loader == null ? Class.forName(classNm) : Class.forName(classNm, true, loader);
				}
			}
		}
		return Class.forName(classNm);
	}

	/**
	 * Flattens every product's resource configuration into one list, keeping product order.
	 */
	private static List<IData> getAllResources() throws AdminAPIException {
		List<IData> allResources = new ArrayList<IData>();
		
		String[] products = RequestRouter.getRegisteredProductNames();
		
		for(int i = 0; i < products.length; i++) {
			IData[] resources = RequestRouter.getResourceConfiguration(products[i]);
			allResources.addAll(Arrays.asList(resources));			
		}
		
		return allResources;
	}

	/**
	 * An annotated method counts as an admin action only if it is a POST (any case) and declares a
	 * Parameter named "action". Every other annotated method, including a POST without that
	 * parameter, becomes a CRUD operation, and methods without the annotation are ignored.
	 */
	private void gatherOpAndActionDetails(List<IData> ops, List<IData> actions, Method method)
			throws AdminAPIException {
		ResourceOperation resOp = method.getAnnotation(ResourceOperation.class);
		Parameter[] params = null;
		if (resOp != null) {
			//handle CRUD methods
			boolean adminAction=false;
			if (resOp.method().equalsIgnoreCase("POST")) {
				params = method.getAnnotationsByType(Parameter.class);
				
				if(params != null) {
					for(Parameter param : params) {
						if(param.name().equals("action")) {
							adminAction = true;
							break;
						}
					}
				}
			}
			if (adminAction) {
				//create action
				IData adminActions = getAdminActions(method);
				if (adminActions!=null) {
					actions.add(adminActions);
				}
			} else {
				//create CRUD op
				IData op = getCRUDOperation(method);
				
				if(op!=null) {
					ops.add(op);
				}
			}
		}
	}

	/**
	 * Drops a leading "/admin/" (7 characters) or a lone leading "/", then turns the remaining
	 * path into space-separated words after the verb. For example, GET
	 * "/admin/cli/help/{resourceType}" gives "read cli help {resourceType}". A path that reduces
	 * to empty, such as "/admin/", yields null and adds no entry.
	 */
	private IData getCRUDOperation(Method method)
			throws AdminAPIException {
		IData out = null;
		ResourceOperation resOp = method.getAnnotation(ResourceOperation.class);
		if (resOp!=null) {
			String url = null;
			if(resOp.url().startsWith("/admin/")) {
				url = resOp.url().substring(7);
			} else if(resOp.url().startsWith("/")) {
				url = resOp.url().substring(1);
			}
			if (!Strings.isEmpty(url)) {
				StringBuilder cmd = new StringBuilder(getVerbFromHttpMethod(resOp.method(), method)).append(' ').append(url.replace("/", " "));
				IDataMap operation = new IDataMap();
				operation.put(COMMAND, cmd.toString());
				operation.put("description", resOp.description());
				out = operation.getIData();
			}
		}
		return out;
	}

	/**
	 * PUT and PATCH both map to "update". Any other method, such as HEAD, fails with HTTP 500 and
	 * a message naming the declaring class and method.
	 */
	private String getVerbFromHttpMethod(String httpMethod, Method method)
			throws AdminAPIException {
		String verb;
		
		switch (httpMethod.toLowerCase()) {
			case "get":
				verb = "read";
				break;
			case "post":
				verb = "create";
				break;
			case "put":
			case "patch":
				verb = "update";
				break;
			case "delete":
				verb = "delete";
				break;
			default:
				throw new AdminAPIException("Unrecognized HTTP method " + httpMethod + " in " + 
						method.getDeclaringClass().getCanonicalName() + "." + method.getName(), 
						HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
		
		return verb;
	}

	/**
	 * Descriptions put the action parameter's text at index 0, followed by one "name: description"
	 * per other parameter in declaration order. Without an action parameter, the result is an
	 * empty IData rather than null, so the caller still adds it.
	 */
	private IData getAdminActions(Method method) throws AdminAPIException {
		IDataMap adminActions = new IDataMap();
		
		Parameter[] params = method.getAnnotationsByType(Parameter.class);
		if (params!=null) {
			String[] actions = null;
			String actionDescription = null;
			List<String> others = new ArrayList<String>();
			List<String> otherDescriptions = new ArrayList<String>();

			for(Parameter param : params) {
				if(param.name().equals("action")) {
					// If several parameters are named "action", the last one's values and
					// description are kept.
					actions = param.values();
					actionDescription = param.description();
				} else {
					getOtherQueryParams(param, others, otherDescriptions);
				}
			}

			if(actions != null) {
				// One command is built per action value. For example, action values
				// {"start","stop"} on "/admin/server/{id}" with an optional boolean "force" give
				// "start server {id} [force={boolean}]" and "stop server {id} [force={boolean}]".
				String[] commands = new String[actions.length];
				for(int i = 0; i < actions.length; i++) {
					StringBuilder sb = new StringBuilder(actions[i]);

					appendTransformedURL(sb, method);
					appendActionArgs(sb, others);

					commands[i] = sb.toString();
				}
				String[] descriptions = new String[otherDescriptions.size() + 1];

				descriptions[0] = actionDescription;

				for (int i = 0; i < otherDescriptions.size(); i++) {
					descriptions[i + 1] = otherDescriptions.get(i);
				}

				adminActions.put("commands", commands);
				adminActions.put("descriptions", descriptions);
			}
		}
		return adminActions.getIData();
	}

	/**
	 * Each argument fragment begins with a space so the fragments can be appended directly after
	 * the URL words. Optional parameters are wrapped in brackets.
	 */
	private void getOtherQueryParams(Parameter param, List<String> otherParams,
			List<String> otherDescriptions) {
		
		StringBuilder sb = new StringBuilder();
		boolean optional = !param.required();
		sb.append(' ');
		if(optional) {
			sb.append('[');
		}
		sb.append(param.name()).append("={").append(param.type()).append('}');
		if(optional) {
			sb.append(']');
		}
		otherParams.add(sb.toString());
		
		sb = new StringBuilder(param.name());
		sb.append(": ").append(param.description());
		otherDescriptions.add(sb.toString());
	}

	/**
	 * Uses the same prefix trimming as getCRUDOperation and appends nothing when the trimmed path
	 * is empty. It is only reached for methods already known to carry ResourceOperation.
	 */
	private void appendTransformedURL(StringBuilder sb, Method method) {
		ResourceOperation resOp = method.getAnnotation(ResourceOperation.class);
		
		String url = null;
		
		if(resOp.url().startsWith("/admin/")) {
			url = resOp.url().substring(7);
		} else if(resOp.url().startsWith("/")) {
			url = resOp.url().substring(1);
		}
		
		if(!Strings.isEmpty(url)) {
			sb.append(' ').append(url.replace("/", " "));
		}
		
	}

	private void appendActionArgs(StringBuilder sb, List<String> args) {
		if(args != null) {
			for(String arg : args) {
				sb.append(arg);
			}
		}
	}

	/**
	 * Splits on single spaces, rejoins without them and lowercases, so "Command-line help" becomes
	 * "command-linehelp" and "Swagger" becomes "swagger". A null or empty name gives null.
	 */
	private static String getCommandFromResourceName(String name) {
		String cmd = null;
		if(name != null && !name.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			
			if(name.indexOf(' ')>-1) {
				String[] bits = name.split(" ");
				
				for(String bit : bits) {
					sb.append(bit);
				}
				cmd = sb.toString().toLowerCase();
			} else {
				cmd = name.toLowerCase();
			}
		}
		return cmd;
	}
}
